/*
 * Hooks LibraryBonusFragment into the fragment lifecycle. onCreate registers it on its own
 * notifier and turns on its options menu. onCreateView inflates fragment_library_bonus unless the
 * superclass returns a view, and onViewCreated fires the notifier so onViewChanged binds the list
 * and empty view and calls afterViews. onDestroyView clears the bound views, and the menu
 * callbacks route sort and filter to the base list fragment.
 */
package com.vallavex.big_finish.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.vallavex.big_finish.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds LibraryBonusFragment to fragment_library_bonus and adds the library options menu, as
 * LibraryCloudFragment_ does for the purchased list.
 */
public final class LibraryBonusFragment_
    extends LibraryBonusFragment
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
        // Null before onCreateView and after onDestroyView, which leaves both bound fields null if
        // a lookup happens then.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            contentView_ = inflater.inflate(R.layout.fragment_library_bonus, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        emptyView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Without this the host never calls onCreateOptionsMenu or onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = hasViews.internalFindViewById(R.id.item_list);
        // Each list screen has its own empty-view id; this one comes from the bonus layout.
        emptyView = hasViews.internalFindViewById(R.id.empty_bonus_view);
        afterViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.library, menu);
        // The search item is handed over right after inflation, before super adds anything to the
        // menu.
        searchMenuItem(menu.findItem(R.id.search));
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Sort and filter are consumed here by returning true; any other item falls through to
        // super.
        if (itemId == R.id.sort) {
            onSortOptionsItem();
            return true;
        }
        if (itemId == R.id.filter) {
            filterMenuItem(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LibraryBonusFragment>
    {

        @Override
        public LibraryBonusFragment build() {
            // Returns the subclass so these bindings and the menu exist.
            LibraryBonusFragment_ fragment_ = new LibraryBonusFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
