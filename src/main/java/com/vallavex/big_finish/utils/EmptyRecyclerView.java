/*
 * A RecyclerView that shows a separate empty view while it has no items and hides it otherwise. An
 * adapter data observer recounts after changes, inserts and removals, and setAdapter and
 * setEmptyView also recount at once. The count comes from the optional callback when one is set,
 * otherwise from the adapter.
 */
package com.vallavex.big_finish.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {

    private EmptyRecyclerViewCallback callback;
    private View mEmptyView;

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the callbacks that change the item count are overridden; range changes and moves keep
     * the count the same.
     */
    final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            initEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            initEmptyView();

        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            initEmptyView();
        }
    };

    @SuppressWarnings("UnusedDeclaration")
    private void initEmptyView() {
        if (mEmptyView != null) {
            int count = 0;

            // The callback takes precedence over the adapter. With neither one the count is 0, so
            // the empty view shows.
            if (callback != null) {
                count = callback.getItemCount();
            } else if (getAdapter() != null) {
                count = getAdapter().getItemCount();
            }

            final boolean emptyViewVisible = (count == 0);
            mEmptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        final Adapter oldAdapter = getAdapter();
        super.setAdapter(adapter);
        if (oldAdapter != null) {
            // Unregistering stops a replaced adapter from toggling this view's empty view.
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // An empty view set before this adapter follows its items straight away.
        initEmptyView();
    }

    /**
     * Passing a null view turns off empty-view handling; a null callback goes back to the
     * adapter's count.
     */
    public void setEmptyView(View emptyView, EmptyRecyclerViewCallback callback) {
        mEmptyView = emptyView;
        this.callback = callback;
        initEmptyView();
    }

    public interface EmptyRecyclerViewCallback {
        int getItemCount();
    }
}
