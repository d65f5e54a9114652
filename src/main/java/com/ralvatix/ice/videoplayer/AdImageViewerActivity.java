/*
 * Decodes the named file from the ads folder into the layout's image view and schedules a close
 * after SHOW_TIME. Both the timer and a tap go through close, which returns RESULT_OK to the
 * caller either way.
 */
package com.ralvatix.ice.videoplayer;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.ralvatix.ice.R;
import com.ralvatix.ice.utilities.ParamDefaults;

/**
 * Shows an image ad (extra "filepath", the ad's file name) and closes after a few seconds or
 * when tapped.
 */
public class AdImageViewerActivity extends Activity {

    private static final long SHOW_TIME = 5000;
    private final Handler mHandler = new Handler();
    private final Runnable mClose = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_image);
        ImageView image = (ImageView) findViewById(R.id.ad_image);
        // decodeFile returns null when the file is missing or cannot be decoded, which leaves the
        // view empty until close.
        image.setImageBitmap(BitmapFactory.decodeFile(ParamDefaults.ADS_DIRECOTY + getIntent().getStringExtra("filepath")));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        mHandler.postDelayed(mClose, SHOW_TIME);
    }

    private void close() {
        // Removing the pending close means that a tap followed by the timer does not finish the
        // activity a second time.
        mHandler.removeCallbacks(mClose);
        setResult(RESULT_OK);
        finish();
    }
}
