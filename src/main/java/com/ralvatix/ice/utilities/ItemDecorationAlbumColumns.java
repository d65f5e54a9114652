/*
 * Adds the same inset on every side of each grid child, so neighbouring tiles end up two insets
 * apart while the grid's outer edge gets one.
 */
package com.ralvatix.ice.utilities;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Even spacing around the tiles of a grid.
 */
public class ItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {

    private final int mSpacing;

    public ItemDecorationAlbumColumns(Context context) {
        // 4 dp converted to pixels for the screen's density and truncated to int, e.g. 8 px at
        // density 2.0.
        mSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mSpacing, mSpacing, mSpacing, mSpacing);
    }
}
