/*
 * Gives typed access to the fragment_vortex layout: a swipe-to-refresh container, an
 * EmptyRecyclerView list, and an empty-state group holding a title and a subtitle. Inflation and
 * binding follow one path. Either inflate overload creates the views and calls bind, and bind can
 * also wrap a root that was inflated elsewhere. All five children are required, so bind throws
 * instead of returning a holder with a null field.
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

public final class FragmentVortexBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptySubtitleView;

  @NonNull
  public final TextView emptyTitleView;

  @NonNull
  public final ConstraintLayout emptyVortexView;

  @NonNull
  public final SwipeRefreshLayout swipeLayout;

  @NonNull
  public final EmptyRecyclerView vortexRecyclerView;

  private FragmentVortexBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptySubtitleView, @NonNull TextView emptyTitleView,
      @NonNull ConstraintLayout emptyVortexView, @NonNull SwipeRefreshLayout swipeLayout,
      @NonNull EmptyRecyclerView vortexRecyclerView) {
    this.rootView = rootView;
    this.emptySubtitleView = emptySubtitleView;
    this.emptyTitleView = emptyTitleView;
    this.emptyVortexView = emptyVortexView;
    this.swipeLayout = swipeLayout;
    this.vortexRecyclerView = vortexRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVortexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVortexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater from attaching while still letting parent resolve the
    // root's layout parameters. Manual attachment follows only when the caller asks for it.
    View root = inflater.inflate(R.layout.fragment_vortex, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVortexBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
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

      id = R.id.empty_vortex_view;
      ConstraintLayout emptyVortexView = rootView.findViewById(id);
      if (emptyVortexView == null) {
        break missingId;
      }

      id = R.id.swipe_layout;
      SwipeRefreshLayout swipeLayout = rootView.findViewById(id);
      if (swipeLayout == null) {
        break missingId;
      }

      id = R.id.vortexRecyclerView;
      // findViewById is generic, so the assignment checks the class. A view with this id that is
      // not an EmptyRecyclerView throws ClassCastException instead of breaking out.
      EmptyRecyclerView vortexRecyclerView = rootView.findViewById(id);
      if (vortexRecyclerView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new FragmentVortexBinding((ConstraintLayout) rootView, emptySubtitleView,
          emptyTitleView, emptyVortexView, swipeLayout, vortexRecyclerView);
    }
    // Example: if emptySubtitleView and emptyTitleView are found but empty_vortex_view is absent,
    // id still holds R.id.empty_vortex_view. The message names that view, and swipe_layout and
    // vortexRecyclerView are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
