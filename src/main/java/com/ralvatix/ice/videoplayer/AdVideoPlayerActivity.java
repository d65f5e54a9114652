/*
 * Points the layout's VideoView at the named file in the ads folder and starts it at once. The end
 * of playback and any touch both lead to one close, which returns RESULT_OK to the caller.
 */
package com.ralvatix.ice.videoplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.ralvatix.ice.R;
import com.ralvatix.ice.utilities.ParamDefaults;

/**
 * Plays a video ad (extra "filepath", the ad's file name) and closes when it ends or is tapped.
 */
public class AdVideoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_video);
        VideoView video = (VideoView) findViewById(R.id.ad_video);
        video.setVideoPath(ParamDefaults.ADS_DIRECOTY + getIntent().getStringExtra("filepath"));
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                close();
            }
        });
        video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                close();
                // Returning true consumes the event, so no other handler sees it. Any touch event,
                // including the first down, closes the ad.
                return true;
            }
        });
        video.start();
    }

    private void close() {
        setResult(RESULT_OK);
        finish();
    }
}
