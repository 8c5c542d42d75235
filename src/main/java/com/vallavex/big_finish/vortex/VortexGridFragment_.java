/*
 * Binds VortexGridFragment to the fragment_vortex layout. onCreate registers this fragment with
 * its own view-change notifier, and onViewCreated fires it. onViewChanged then looks up the
 * recycler, the refresh layout and the empty view, and calls afterViews, which needs all three.
 * onDestroyView drops those references, which the event handlers' null checks rely on.
 * FragmentBuilder_ creates instances with whatever arguments were set on it.
 */
package com.vallavex.big_finish.vortex;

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

public final class VortexGridFragment_
        extends VortexGridFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ registers, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the base class supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_vortex, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Nulling recyclerView also makes a layout listener that is still pending return early.
        recyclerView = null;
        refreshLayout = null;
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

    public static VortexGridFragment_.FragmentBuilder_ builder() {
        return new VortexGridFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = (EmptyRecyclerView) hasViews.internalFindViewById(R.id.vortexRecyclerView);
        refreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_layout);
        emptyView = hasViews.internalFindViewById(R.id.empty_vortex_view);
        // Called only after all three fields are assigned, since afterViews uses recyclerView and
        // refreshLayout directly.
        afterViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<VortexGridFragment_.FragmentBuilder_, VortexGridFragment> {

        @Override
        public VortexGridFragment build() {
            VortexGridFragment_ fragment_ = new VortexGridFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
