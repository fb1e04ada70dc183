/*
 * Builds its layout in code rather than from a resource: a black FrameLayout holding one VideoView
 * that fills it. It then hands the path from the launching intent to that view, attaches a
 * MediaController for pause and seek, and starts at once. The player is stopped when the activity
 * is destroyed.
 */
package com.lorviro;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video file given under VIDEO_URL full screen; back closes it.
 */
public class ImagePagerVideo extends Activity {
    public static final String VIDEO_URL = "video_url";
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(this);
        root.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);
        mVideoView.setMediaController(new MediaController(this));
        // The path comes from the intent extra named by VIDEO_URL, so the launcher must put the
        // file's path under that exact key.
        mVideoView.setVideoPath(getIntent().getStringExtra(VIDEO_URL));
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the superclass tears the activity down, so the player is not
        // left running behind a finished screen.
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}
