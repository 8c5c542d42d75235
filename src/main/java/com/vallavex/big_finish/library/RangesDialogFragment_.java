/*
 * Subclass of RangesDialogFragment that inflates the fragment_ranges layout when the parent
 * supplies no view, then binds the recycler view, swipe layout, toolbar and empty view and calls
 * afterViews. onCreate registers this instance on its own OnViewChangedNotifier, onCreateView
 * keeps the root view, and onViewCreated fires that notifier so onViewChanged can look views up
 * inside the kept root. onDestroyView clears every bound reference, and instances come from
 * builder(), which attaches the argument bundle.
 */
package com.vallavex.big_finish.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallavex.big_finish.R;
import com.vallavex.big_finish.utils.EmptyRecyclerView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RangesDialogFragment_
  extends RangesDialogFragment
  implements HasViews, OnViewChangedListener
{

    /**
     * Root view used by internalFindViewById; null before onCreateView and after onDestroyView, so
     * lookups in those windows return null.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is swapped in around init_ so the registration in init_ lands on
        // onViewChangedNotifier_; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null) ? null :contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only when the parent returns null is fragment_ranges inflated, with attachToRoot false
        // because the fragment manager adds the view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_ranges, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super so the fragment holds no destroyed views; the next onViewCreated
        // binds them again.
        contentView_ = null;
        recyclerView = null;
        swipeRefreshLayout = null;
        toolbar = null;
        emptyView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = (EmptyRecyclerView) hasViews.internalFindViewById(R.id.rangesRecyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_layout);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        emptyView = hasViews.internalFindViewById(R.id.empty_ranges_view);
        // Runs after all four fields are assigned; an id absent from the layout leaves its field
        // null.
        afterViews();
    }

    public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, RangesDialogFragment>
    {


        @Override
        public RangesDialogFragment build() {
            RangesDialogFragment_ fragment_ = new RangesDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
