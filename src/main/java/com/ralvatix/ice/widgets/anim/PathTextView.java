/*
 * Centres white text at 22 sp and replays the platform fade-in each time setText(String) is
 * called. Calls that pass a CharSequence reach TextView's own setText and do not fade.
 */
package com.ralvatix.ice.widgets.anim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * Shows its text, fading each new text in.
 */
public class PathTextView extends TextView {

    public PathTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setTextSize(22);
    }

    public void setText(String text) {
        super.setText(text);
        startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
    }
}
