/*
 * Wraps the fragment_latest_releases layout so callers reach its root ConstraintLayout and five
 * child views through final fields instead of repeated lookups. Both inflate overloads end in
 * bind, and a caller that already holds the inflated view can call bind directly. bind looks up
 * each required view once and passes them to the private constructor. As a result, every instance
 * holds all five non-null children, and a missing id makes bind throw instead of returning a
 * partial binding.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.vallavex.big_finish.R;
import com.vallavex.big_finish.utils.EmptyRecyclerView;

public final class FragmentLatestReleasesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout emptyLatestReleasesView;

  @NonNull
  public final TextView emptySubtitleView;

  @NonNull
  public final TextView emptyTitleView;

  @NonNull
  public final EmptyRecyclerView latestReleasesRecyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeLayout;

  private FragmentLatestReleasesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout emptyLatestReleasesView, @NonNull TextView emptySubtitleView,
      @NonNull TextView emptyTitleView, @NonNull EmptyRecyclerView latestReleasesRecyclerView,
      @NonNull SwipeRefreshLayout swipeLayout) {
    this.rootView = rootView;
    this.emptyLatestReleasesView = emptyLatestReleasesView;
    this.emptySubtitleView = emptySubtitleView;
    this.emptyTitleView = emptyTitleView;
    this.latestReleasesRecyclerView = latestReleasesRecyclerView;
    this.swipeLayout = swipeLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLatestReleasesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container-specific layout params and is
    // attached to nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLatestReleasesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater build layout params that suit
    // that parent, while the flag below decides whether to attach.
    View root = inflater.inflate(R.layout.fragment_latest_releases, parent, false);
    if (attachToParent) {
      // When attachToParent is true the parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLatestReleasesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.empty_latest_releases_view;
      ConstraintLayout emptyLatestReleasesView = rootView.findViewById(id);
      if (emptyLatestReleasesView == null) {
        break missingId;
      }

      id = R.id.emptySubtitleView;
      TextView emptySubtitleView = rootView.findViewById(id);
      if (emptySubtitleView == null) {
        break missingId;
      }

      id = R.id.emptyTitleView;
      TextView emptyTitleView = rootView.findViewById(id);
      if (emptyTitleView == null) {
        break missingId;
      }

      id = R.id.latestReleasesRecyclerView;
      EmptyRecyclerView latestReleasesRecyclerView = rootView.findViewById(id);
      if (latestReleasesRecyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_layout;
      SwipeRefreshLayout swipeLayout = rootView.findViewById(id);
      if (swipeLayout == null) {
        break missingId;
      }

      // Throws ClassCastException if the view given to bind is not itself a ConstraintLayout.
      return new FragmentLatestReleasesBinding((ConstraintLayout) rootView,
          emptyLatestReleasesView, emptySubtitleView, emptyTitleView, latestReleasesRecyclerView,
          swipeLayout);
    }
    // Reached only through a break, so id holds the first id in lookup order that was not found.
    // For example, if emptyTitleView and latestReleasesRecyclerView are both absent, the message
    // names emptyTitleView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
