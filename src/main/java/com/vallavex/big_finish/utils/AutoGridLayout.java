/*
 * Grid layout that picks its column count from the available width. Each measure pass divides the
 * inner width by a configured column width, and falls back to the XML columnCount when no column
 * width is set or the width is zero.
 */
package com.vallavex.big_finish.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

import com.vallavex.big_finish.R;

public class AutoGridLayout extends GridLayout {

    private int columnWidth;
    private int defaultColumnCount;

    public AutoGridLayout(Context context) {
        super(context);
        init(null, 0);
    }

    public AutoGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AutoGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    /**
     * The custom columnWidth defaults to 0, which turns off width-based columns, and the platform
     * columnCount attribute defaults to 10.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.AutoGridLayout, defStyle, 0);

        TypedArray sa = null;
        try {
            columnWidth =  a.getDimensionPixelSize(R.styleable.AutoGridLayout_columnWidth, 0);

            int[] systemAttrs = { android.R.attr.columnCount };

            sa = getContext().obtainStyledAttributes(attrs, systemAttrs, defStyle, 0);
            defaultColumnCount = sa.getInt(0, 10);

        } finally {
            a.recycle();
            if (sa != null) {
                sa.recycle();
            }
        }

        // The grid starts at one column, and onMeasure changes it to the computed or default count
        // before measuring.
        setColumnCount(1);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        final int specWidth = View.MeasureSpec.getSize(widthSpec);

        // The count is set before measuring, and only when it changes, since each set requests a
        // layout.
        if(columnWidth > 0 && specWidth > 0) {
            // For example, a width of 1000 px with 20 px padding on each side and a column width
            // of 240 gives 960 / 240 = 4 columns; an inner width narrower than one column still
            // yields 1.
            final int columnCount = Math.max(1, (specWidth - getPaddingRight() - getPaddingLeft()) / columnWidth);

            if (columnCount != getColumnCount()) setColumnCount(columnCount);
        } else if (defaultColumnCount != getColumnCount()) {
            setColumnCount(defaultColumnCount);
        }

        super.onMeasure(widthSpec, heightSpec);
    }

}
