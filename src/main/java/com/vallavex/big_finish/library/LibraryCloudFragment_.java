/*
 * Concrete LibraryCloudFragment that inflates fragment_library_cloud, binds its three views by id
 * and adds the library options menu. During onCreate it installs its own notifier so that init_
 * registers this fragment as a view-change listener. onViewCreated then fires onViewChanged, which
 * looks up the views and calls afterViews. onDestroyView nulls the views, so later events see null
 * and return early. Instances come from builder(), which attaches the arguments.
 */
package com.vallavex.big_finish.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallavex.big_finish.R;
import com.vallavex.big_finish.utils.EmptyRecyclerView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LibraryCloudFragment_
    extends LibraryCloudFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, then the previous one
        // is restored, so registration lands on this fragment's notifier and nowhere else.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created or after it is destroyed.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the layout itself only when the superclass supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_library_cloud, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        refreshLayout = null;
        emptyView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Without this flag, onCreateOptionsMenu below would never be called.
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
        // View ids map to the fields the base classes read; afterViews must run after all three
        // are set, because it uses them immediately.
        recyclerView = hasViews.internalFindViewById(R.id.item_list);
        refreshLayout = hasViews.internalFindViewById(R.id.swipe_layout);
        emptyView = hasViews.internalFindViewById(R.id.empty_purchased_view);
        afterViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.library, menu);
        // Search listeners are attached whenever the menu is created, so re-creating the menu
        // attaches them to the new SearchView.
        searchMenuItem(menu.findItem(R.id.search));
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Sort and filter are consumed here; any other item goes to the superclass.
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
        extends FragmentBuilder<FragmentBuilder_, LibraryCloudFragment>
    {


        @Override
        public LibraryCloudFragment build() {
            LibraryCloudFragment_ fragment_ = new LibraryCloudFragment_();
            // args comes from the FragmentBuilder base and is attached before the fragment is
            // returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
