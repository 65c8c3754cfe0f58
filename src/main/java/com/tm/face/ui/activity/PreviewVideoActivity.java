/*
 * Plays the template video from the "video_url" extra on a loop and shows its title and author.
 * The make button opens FaceSelectActivity with theme_url, active_id and id, and waits for its
 * result.
 */
package com.tm.face.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

import com.tm.face.R;
import com.tm.face.ui.activity.base.BaseActivity;

/**
 * A template: its title, its author and its video; "做同款" goes on to the face photos, and a
 * finished job (result 100) closes this screen too.
 */
public class PreviewVideoActivity extends BaseActivity {
    private VideoView video_view;

    @Override
    protected int getLayout() {
        return R.layout.activity_preview_video;
    }

    @Override
    protected void initView() {
        video_view = findViewById(R.id.video_view);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.user_name)).setText(getIntent().getStringExtra("userName"));
        // Looping is set on each prepare, so the preview repeats until the screen closes.
        video_view.setOnPreparedListener(mediaPlayer -> mediaPlayer.setLooping(true));
        video_view.setVideoURI(Uri.parse(getIntent().getStringExtra("video_url")));
        video_view.start();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.return_btn).setOnClickListener(v -> finish());
        // Request code 100. The three extras are copied straight from this screen's own intent, so
        // they are null if the sender left them out.
        findViewById(R.id.make_btn).setOnClickListener(v -> startActivityForResult(new Intent(this, FaceSelectActivity.class)
                .putExtra("theme_url", getIntent().getStringExtra("theme_url"))
                .putExtra("active_id", getIntent().getStringExtra("active_id"))
                .putExtra("id", getIntent().getStringExtra("id")), 100));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked: any screen started from here that reports 100 closes
        // this preview as well, and any other result keeps it open.
        if (resultCode == 100) finish();
    }
}
