/*
 * Plays the finished video from the "video_url" extra on a loop. Confirming sets result 100 so the
 * screen that opened it can close too; the back button finishes without a result.
 */
package com.tm.face.ui.activity;

import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.tm.face.R;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.utils.Save;

/**
 * The finished video, with the watermark while ai_check_switch is on; confirming returns 100.
 */
public class PreviewVideoResultActivity extends BaseActivity {
    private VideoView video_view;

    @Override
    protected int getLayout() {
        return R.layout.activity_preview_video_result;
    }

    @Override
    protected void initView() {
        video_view = findViewById(R.id.video_view);
    }

    @Override
    protected void initData() {
        // The default of true means the watermark shows when ai_check_switch has never been saved.
        findViewById(R.id.watermark).setVisibility(Save.instance.getBoolean("ai_check_switch", true) ? View.VISIBLE : View.GONE);
        // The listener is set before setVideoURI so it is in place when preparing finishes, and
        // the video loops.
        video_view.setOnPreparedListener(mediaPlayer -> mediaPlayer.setLooping(true));
        video_view.setVideoURI(Uri.parse(getIntent().getStringExtra("video_url")));
        video_view.start();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.return_btn).setOnClickListener(v -> finish());
        findViewById(R.id.confirm_btn).setOnClickListener(v -> {
            // Result 100 is the code PreviewVideoActivity watches for to close itself.
            setResult(100);
            finish();
        });
    }
}
