/*
 * Binds StoreFragment's views each time its view is created. onCreate registers the fragment on
 * its own notifier, and onCreateView inflates fragment_store unless the superclass already
 * returned a view. onViewCreated then fires the notifier, so onViewChanged looks up webView and
 * progressBar and runs afterViews. onDestroyView clears those references, which is what makes
 * canGoBack report false between view lifecycles.
 */
package com.vallavex.big_finish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds StoreFragment to fragment_store (webView, progressBar) and calls afterViews.
 */
public final class StoreFragment_
    extends StoreFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so a lookup at those times
        // yields null fields rather than throwing.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_store, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The fragment instance can outlive its view, so the bound views are dropped here together
        // with the root view.
        webView = null;
        progressBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static StoreFragment_.FragmentBuilder_ builder() {
        return new StoreFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = hasViews.internalFindViewById(R.id.webView);
        progressBar = hasViews.internalFindViewById(R.id.progressBar);
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, StoreFragment>
    {

        @Override
        public StoreFragment build() {
            // Builds the subclass, not StoreFragment, so the bindings above exist. The argument
            // bundle collected by the builder is attached before the fragment is returned.
            StoreFragment_ fragment_ = new StoreFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
