/*
 * Purchased-boxset screen: a pull-to-refresh list of cloud boxsets built on the shared list
 * behavior. After the views are bound, afterViews wires the list, the refresh gesture and the
 * action bar. Pulling posts a releases request on the event bus, and the sticky refreshing event
 * drives the spinner.
 */
package com.vallavex.big_finish.library;

import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallavex.big_finish.R;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.rest.events.OnRefreshingReleasesEvent;
import com.vallavex.big_finish.rest.events.ReleasesEvent;
import com.vallavex.big_finish.utils.EmptyRecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LibraryCloudFragment extends LibraryBoxsetListFragment {
	public final static String FRAGMENT_TAG = "FRAGMENT_TAG_PURCHASED";

	/**
	 * These views are assigned during view binding and set back to null in onDestroyView, so they
	 * are null outside the view lifecycle.
	 */
	protected EmptyRecyclerView recyclerView;

	protected SwipeRefreshLayout refreshLayout;

	protected View emptyView;

	//************************* INIT **************************//
	protected void afterViews() {
		setupRecyclerView(recyclerView, emptyView);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				ReleasesEvent.ReleaseRequestParameters params = new ReleasesEvent.ReleaseRequestParameters(false, false);
				// Both request parameters are false; the refresh result arrives as events, not as
				// a return value.
				EventBus.getDefault().post(new ReleasesEvent.OnStartReleasesRequest(params));
			}
		});

		if (getActivity() != null) {
			refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorAccent));
		}

		LibraryActivity activity = (LibraryActivity) getActivity();
		if (activity != null) {
			activity.setActionBarTitle(getString(R.string.nav_title_purchased));
			activity.setDrawerEnabled(true);
		}

		// Applies a scroll requested before the views existed, then clears it so it runs only
		// once.
		if (mBoxsetToScrollTo != null) {
			scrollToContent(mBoxsetToScrollTo);
			mBoxsetToScrollTo = null;
		}
	}

	//************************* MAIN **************************//
	@Override
	protected ArrayList<Boxset> getBoxsets() {
		LibraryActivity activity = (LibraryActivity) getActivity();
		if (activity == null) {
			// A detached fragment yields an empty list, so loadData swaps in nothing.
			return new ArrayList<>(0);
		}

		return activity.getSanitizedCloudBoxsets();
	}

	@Override
	protected RecyclerView getRecyclerView() {
		return recyclerView;
	}

	@Override
	protected Type getListType() {
		return Type.CLOUD;
	}

	//************************* NOTIFICATIONS **************************//
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onRefreshedReleases(OnRefreshingReleasesEvent event) {
		// Sticky, so a refresh already running when this fragment registers shows the spinner at
		// once.
		refreshLayout.setRefreshing(event.isRefreshing());
	}

	//************************* SEARCH **************************//
	@Override
	protected void searchMenuItem(MenuItem item) {
		super.searchMenuItem(item);
	}

	//************************* SORT & FILTER **************************//
	@Override
	protected void onSortOptionsItem() {
		super.onSortOptionsItem();
	}

	@Override
	protected void filterMenuItem(MenuItem item) {
		super.filterMenuItem(item);
	}
}
