package com.vallavex.big_finish.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vallavex.big_finish.R;

/**
 * RecyclerView divider item decoration.
 *
 * This class adds dividers between items
 *
 * @see RecyclerView
 * @see RecyclerView.ItemDecoration
 */
public class BoxsetDetailsDividerItemDecoration extends RecyclerView.ItemDecoration {

    //
    // Private member variables
    //

    private Drawable mDivider;
    /**
     * Kept for converting the inset from dp to pixels on every draw.
     */
    private Context mContext;

    //
    // Public methods
    //

    /**
     * Initialize the divider item decorator.
     *
     * @param context The context used to load the divider drawable and resources.
     */
    public BoxsetDetailsDividerItemDecoration(Context context) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider);
        mContext = context;
    }

    //
    // Base class RecyclerView.ItemDecoration overrides
    //

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Dividers are inset by 16dp on both sides.
        int dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, mContext.getResources().getDisplayMetrics());
        // Insets are the same for every child, so they are computed once per draw.
        int left = dividerPadding;
        int right = parent.getWidth() - dividerPadding;

        int childCount = parent.getChildCount();
        // Only attached children are visited, so a divider is drawn under every visible item,
        // including the last.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts below the bottom margin and is as tall as the drawable's
            // intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }
}
