/*
 * Shows which station is how far away, taken from two intent extras, and loops the alarm sound
 * while the screen is open. The stop button closes the screen, and onDestroy releases the player
 * that onCreate made.
 */
package com.ralvatix.ice.broadcastreceiver;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvatix.ice.R;

/**
 * Opened when the train nears a stop whose alarm is set: shows the stop and the alarm, sounds
 * the alarm and closes on its button.
 */
public class AlarmActivity extends Activity {

    private MediaPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        String type = getIntent().getStringExtra("alrm_type");
        String station = getIntent().getStringExtra("alrm_station");
        ((TextView) findViewById(R.id.alarm_text)).setText("Station " + station + " is " + type + " away");
        Button stop = (Button) findViewById(R.id.alarm_stop);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // MediaPlayer.create returns null when the sound cannot be prepared; the screen then still
        // shows its text, only silently.
        mPlayer = MediaPlayer.create(this, R.raw.alarm);
        if (mPlayer != null) {
            mPlayer.setLooping(true);
            mPlayer.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (mPlayer != null) {
            // Releasing stops the looping sound, which would otherwise go on after the screen
            // closes; clearing the field keeps a second release from happening.
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }
}
