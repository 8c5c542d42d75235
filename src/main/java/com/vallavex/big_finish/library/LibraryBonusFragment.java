/*
 * Bonus tab of the library. afterViews hands the bound list and empty view to the shared list
 * setup, then sets the title and drawer on the host. getBoxsets feeds that list from the host's
 * sanitized bonus boxsets.
 */
package com.vallavex.big_finish.library;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vallavex.big_finish.R;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.utils.EmptyRecyclerView;

import java.util.ArrayList;

/**
 * Bonus screen: the shared boxset list over the host's bonus boxsets.
 */
public class LibraryBonusFragment extends LibraryBoxsetListFragment {
	/**
	 * Bound by the _ subclass and set back to null in onDestroyView.
	 */
	protected EmptyRecyclerView recyclerView;

	protected View emptyView;

	protected void afterViews() {
		setupRecyclerView(recyclerView, emptyView);

		LibraryActivity activity = (LibraryActivity) getActivity();
		if (activity != null) {
			activity.setActionBarTitle(getString(R.string.nav_title_bonus));
			activity.setDrawerEnabled(true);
		}
	}

	@Override
	protected ArrayList<Boxset> getBoxsets() {
		LibraryActivity activity = (LibraryActivity) getActivity();
		if (activity == null) {
			// A detached fragment has no host to read from, so an empty list is returned instead
			// of failing.
			return new ArrayList<>(0);
		}

		return activity.getSanitizedBonusBoxsets();
	}

	@Override
	protected RecyclerView getRecyclerView() {
		return recyclerView;
	}

	@Override
	protected Type getListType() {
		return Type.BONUS;
	}
}
