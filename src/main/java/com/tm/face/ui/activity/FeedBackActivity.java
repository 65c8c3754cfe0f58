/*
 * Collects feedback text and hands it to a mail app through an ACTION_SENDTO mailto intent. The
 * subject is the app name plus a fixed suffix, and the screen closes once the intent is sent.
 */
package com.tm.face.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.tm.face.R;
import com.tm.face.root.AppConfig;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.utils.ToastUtils;

/**
 * Feedback: the text goes to the mail app, addressed to the feedback address of the settings.
 */
public class FeedBackActivity extends BaseActivity {
    private EditText content;

    @Override
    protected int getLayout() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        content = findViewById(R.id.content);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        findViewById(R.id.return_btn).setOnClickListener(v -> finish());
        findViewById(R.id.send_btn).setOnClickListener(v -> {
            // Trimmed, so text made only of spaces counts as empty and shows a toast instead of
            // opening mail.
            String text = content.getText().toString().trim();
            if (text.isEmpty()) {
                ToastUtils.show(this, "请输入反馈内容");
                return;
            }
            // The address comes from the feedback_mail entry of config.properties, loaded through
            // AppConfig.getConfig.
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AppConfig.getConfig().get("feedback_mail")))
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " 问题反馈")
                    .putExtra(Intent.EXTRA_TEXT, text));
            // Closes as soon as the mail app is started, whether or not the mail is actually sent.
            finish();
        });
    }
}
