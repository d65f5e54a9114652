/*
 * start cancels any running bounce, takes the colour from a resource and runs a 600 ms animator
 * from 0 to 1 and back without end. Each animated value is stored in height and triggers a redraw,
 * and onDraw turns that fraction into the ball's vertical position. finish leaves the last frame
 * drawn, while finishVisiable also hides the view.
 */
package com.ralvatix.ice.widgets.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ball that bounces up and down in the given colour until it is finished.
 */
public class JumpBall extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * Bounce fraction from 0 to 1: at 0 the ball rests on the bottom edge, and at 1 it touches the
     * top.
     */
    private float height;

    public JumpBall(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stays hidden until start is called.
        setVisibility(INVISIBLE);
    }

    public void start(int colorRes) {
        // Cancelling the old animator first keeps two animators from writing height at the same
        // time.
        finish();
        paint.setColor(getResources().getColor(colorRes));
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(600);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                height = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Stops the ball and hides it. */
    public void finishVisiable() {
        finish();
        setVisibility(INVISIBLE);
    }

    /** Stops the ball where it is. */
    public void finish() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 8f;
        // The centre moves between (bottom − radius) and (top + radius). In an 80 × 80 view the
        // radius is 10, so height 0.5 gives y = 80 − 10 − 0.5 × 60 = 40.
        float y = getHeight() - radius - height * (getHeight() - 2 * radius);
        canvas.drawCircle(getWidth() / 2f, y, radius, paint);
    }
}
