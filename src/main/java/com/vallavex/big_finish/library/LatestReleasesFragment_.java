/*
 * Binds LatestReleasesFragment to its layout. onCreate registers this fragment with its own view
 * notifier, onCreateView inflates fragment_latest_releases unless the parent class returns a view,
 * and onViewCreated fires onViewChanged, which finds the recycler view, swipe layout and empty
 * view by id, then calls afterViews. onDestroyView clears those references, and builder() creates
 * this subclass with any arguments set.
 */
package com.vallavex.big_finish.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallavex.big_finish.R;
import com.vallavex.big_finish.utils.EmptyRecyclerView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LatestReleasesFragment_ extends LatestReleasesFragment implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this fragment's notifier current while init_ and super.onCreate run means
        // registration lands on it alone; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_latest_releases, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        swipeRefreshLayout = null;
        emptyView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the content view is set, so the lookups in onViewChanged find their
        // views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LatestReleasesFragment_.FragmentBuilder_ builder() {
        return new LatestReleasesFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((EmptyRecyclerView) hasViews.internalFindViewById(R.id.latestReleasesRecyclerView));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_layout));
        emptyView = hasViews.internalFindViewById(R.id.empty_latest_releases_view);
        afterViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, LatestReleasesFragment> {

        @Override
        public LatestReleasesFragment build() {
            // Builds this subclass, not the parent, so the view binding here is used, and passes
            // the builder's arguments.
            LatestReleasesFragment_ fragment_ = new LatestReleasesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
