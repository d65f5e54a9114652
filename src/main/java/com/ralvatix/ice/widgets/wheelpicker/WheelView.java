/*
 * Fills the NumberPicker with labels from a NumericWheelAdapter, so the picker's value is the item
 * index and its shown text is the adapter's number. Changes made by the user, through the picker's
 * value listener, and changes made in code, through setCurrentItem, both reach the registered
 * OnWheelChangedListeners. scroll animates an index offset and sets every intermediate item, so
 * listeners hear each step of a spin.
 */
package com.ralvatix.ice.widgets.wheelpicker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.NumberPicker;

import com.ralvatix.ice.widgets.wheelpicker.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items built on the platform's NumberPicker; items are counted from 0.
 */
public class WheelView extends NumberPicker {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private int itemsCount;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocks focus from reaching the picker's inner text field, so the wheel cannot be typed
        // into.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifyChangingListeners(oldVal, newVal);
            }
        });
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        itemsCount = adapter.getItemsCount();
        String[] labels = new String[itemsCount];
        for (int i = 0; i < itemsCount; i++) {
            labels[i] = adapter.getItemText(i);
        }
        // The old labels are cleared first, so the picker never pairs the new range with an old,
        // shorter labels array.
        setDisplayedValues(null);
        setMinValue(0);
        // NumberPicker rejects a negative maximum, so the adapter must have at least one item.
        setMaxValue(itemsCount - 1);
        setDisplayedValues(labels);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        int old = getValue();
        setValue(index);
        // setValue does not call the picker's own value listener, so this is the only notice
        // listeners get of a change made in code. setValue wraps or clamps an index outside the
        // range, so the value read back can differ from the one given.
        if (getValue() != old) {
            notifyChangingListeners(old, getValue());
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setCyclic(boolean isCyclic) {
        setWrapSelectorWheel(isCyclic);
    }

    /**
     * Spins the given number of items over the given time and lands on the resulting item.
     */
    public void scroll(final int items, int timeMs) {
        final int start = getValue();
        // Yields every whole offset from 0 to items, with the steps slowing toward the end.
        ValueAnimator animator = ValueAnimator.ofInt(0, items);
        animator.setDuration(timeMs);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The modulo wraps the offset: starting at 7 on a 10-item wheel, a 25-item spin
                // ends on (7 + 25) % 10 = 2. itemsCount comes from setViewAdapter, so an adapter
                // must be set before scroll, or the modulo divides by zero.
                setCurrentItem((start + (Integer) animation.getAnimatedValue()) % itemsCount);
            }
        });
        animator.start();
    }

    public void setWheelForeground(int resource) {
        setBackgroundResource(resource);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        // Listeners are called in the order they were added, and one added twice hears each change
        // twice.
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }
}
