/*
 * Subclass that supplies the base fragment's wiring: it reads the boxset id and default tab from
 * the arguments, restores the saved tab, inflates the layout, binds recyclerView and mTabs, then
 * calls afterViews. onCreate registers this instance for view-change notices, and onViewCreated
 * fires them. onDestroyView clears the view fields, which the base handlers' null checks rely on.
 * FragmentBuilder_ is the way to create instances with arguments.
 */
package com.vallavex.big_finish.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.vallavex.big_finish.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LibraryDetailsFragment_
    extends LibraryDetailsFragment
    implements HasViews, OnViewChangedListener
{

    public final static String M_DEFAULT_TAB_POSITION_ARG = "mDefaultTabPosition";
    public final static String M_BOXSET_ID_ARG = "mBoxsetId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so that registration in init_ targets it, then puts
        // the previous one back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static LibraryDetailsFragment_ .FragmentBuilder_ builder() {
        return new LibraryDetailsFragment_ .FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the superclass supplies no view.
            contentView_ = inflater.inflate(R.layout.fragment_library_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared so event handlers arriving after the view is gone skip their work.
        recyclerView = null;
        mTabs = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Arguments are read again on every creation, so a passed default tab still wins over the
        // restored saved tab in afterViews.
        restoreSavedInstanceState_(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // View lookup must finish before afterViews, which needs both views.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.item_list));
        mTabs = ((TabLayout) hasViews.internalFindViewById(R.id.tabs));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(M_BOXSET_ID_ARG)) {
                mBoxsetId = args_.getInt(M_BOXSET_ID_ARG);
            }
            if (args_.containsKey(M_DEFAULT_TAB_POSITION_ARG)) {
                mDefaultTabPosition = args_.getInt(M_DEFAULT_TAB_POSITION_ARG);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.boxset_details, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                onPressedShareButton();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the logical tab across recreation; restore reads it back, with getInt giving 0 if
        // the key is missing.
        outState.putInt("mSavedTabPosition", mSavedTabPosition);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        mSavedTabPosition = savedInstanceState.getInt("mSavedTabPosition");
    }

    /**
     * Creates the fragment with its arguments Bundle. Values set through mBoxsetId and
     * mDefaultTabPosition are read back in injectFragmentArguments_.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LibraryDetailsFragment>
    {


        @Override
        public LibraryDetailsFragment build() {
            LibraryDetailsFragment_ fragment_ = new LibraryDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public LibraryDetailsFragment_ .FragmentBuilder_ mDefaultTabPosition(int mDefaultTabPosition) {
            args.putInt(M_DEFAULT_TAB_POSITION_ARG, mDefaultTabPosition);
            return this;
        }

        public LibraryDetailsFragment_ .FragmentBuilder_ mBoxsetId(int mBoxsetId) {
            args.putInt(M_BOXSET_ID_ARG, mBoxsetId);
            return this;
        }

    }

}
