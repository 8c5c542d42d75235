package com.vallavex.big_finish.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same space, in pixels, around the rows of a vertical list: above the first row, between
 * rows, below the last row and at both sides.
 */
public class EqualLinearSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public EqualLinearSpaceItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = mSpace;
        outRect.right = mSpace;
        outRect.bottom = mSpace;
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? mSpace : 0;
    }
}
