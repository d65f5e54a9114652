/*
 * Inflates the controller layout into this frame and drives it from the MediaPlayerControl given
 * to setMediaPlayer. show makes the bar visible, refreshes the times, the seek bar and the
 * play/pause icon, and schedules mHide to hide the bar after the timeout. A later show cancels any
 * hide that is still pending. The seek bar runs from 0 to 1000 and is mapped to the player's
 * duration in both directions. setAnchorView moves the bar into a parent at full width, pinned to
 * the bottom.
 */
package com.ralvatix.ice.videoplayer;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvatix.ice.R;

import java.util.Locale;

/**
 * The player controls shown over a surface: play/pause, the position and a seek bar.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * The operations the controller needs from whatever plays the media; here the play/pause
     * button and seek bar call into it.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();
    }

    private static final int DEFAULT_TIMEOUT = 3000;
    private MediaPlayerControl mPlayer;
    private final ImageButton mPauseButton;
    private final SeekBar mProgress;
    private final TextView mCurrentTime;
    private final TextView mEndTime;
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.media_controller, this, true);
        mPauseButton = (ImageButton) findViewById(R.id.controller_pause);
        mProgress = (SeekBar) findViewById(R.id.controller_progress);
        mCurrentTime = (TextView) findViewById(R.id.controller_time_current);
        mEndTime = (TextView) findViewById(R.id.controller_time);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The click listener uses mPlayer directly, so setMediaPlayer must have been
                // called before the button can be tapped.
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                updatePausePlay();
            }
        });
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the progress changes made by setProgress, which would
                // otherwise seek the player to the spot it is already at.
                if (fromUser && mPlayer != null) {
                    // Progress is in thousandths of the duration: 250 on a 200000 ms track seeks
                    // to 50000 ms. The long cast keeps duration × progress from overflowing int
                    // once a track is longer than about 35 minutes.
                    mPlayer.seekTo((int) ((long) mPlayer.getDuration() * progress / 1000));
                    setProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Stays hidden until show is called.
        setVisibility(GONE);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    public void setAnchorView(ViewGroup view) {
        // addView throws if the view already has a parent, so the bar is detached from its current
        // parent first.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        view.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public ImageButton getPauseEvent() {
        return mPauseButton;
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    public void show(int timeout) {
        setVisibility(VISIBLE);
        setProgress();
        updatePausePlay();
        // Cancelling first keeps an older hide from firing early. A timeout of 0 or less leaves
        // the bar visible with no hide scheduled.
        removeCallbacks(mHide);
        if (timeout > 0) {
            postDelayed(mHide, timeout);
        }
    }

    public void updatePausePlay() {
        // Shows the pause icon only while the player is playing; with no player set yet, it shows
        // play.
        boolean playing = mPlayer != null && mPlayer.isPlaying();
        mPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        mPauseButton.setContentDescription(playing ? "Pause" : "Play");
    }

    private void setProgress() {
        if (mPlayer == null) {
            return;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (duration > 0) {
            // A duration of 0 or less leaves the thumb where it is rather than dividing by zero.
            // For example, 30000 ms into 120000 ms gives 250.
            mProgress.setProgress((int) (1000L * position / duration));
        }
        // The buffer percentage (0–100) is scaled to the bar's 0–1000 range.
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mCurrentTime.setText(stringForTime(position));
        mEndTime.setText(stringForTime(duration));
    }

    private String stringForTime(int timeMs) {
        // Minutes are not wrapped into hours, so 3725000 ms shows as 62:05.
        int seconds = timeMs / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
