/*
 * Inflates fragment_playlists and holds typed references to its CoordinatorLayout root and four
 * children. These children use the same ids and types as in FragmentPlaylistItemsBinding: a
 * ConstraintLayout, two TextViews and an EmptyRecyclerView. inflate creates the root and delegates
 * to bind. bind resolves the ids in order and throws on the first one that is missing, so only a
 * fully populated instance is ever built.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.vallavex.big_finish.R;
import com.vallavex.big_finish.utils.EmptyRecyclerView;

public final class FragmentPlaylistsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout emptyConstraintLayout;

  @NonNull
  public final TextView emptySubtitleView;

  @NonNull
  public final TextView emptyTitleView;

  @NonNull
  public final EmptyRecyclerView itemList;

  private FragmentPlaylistsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout emptyConstraintLayout, @NonNull TextView emptySubtitleView,
      @NonNull TextView emptyTitleView, @NonNull EmptyRecyclerView itemList) {
    this.rootView = rootView;
    this.emptyConstraintLayout = emptyConstraintLayout;
    this.emptySubtitleView = emptySubtitleView;
    this.emptyTitleView = emptyTitleView;
    this.itemList = itemList;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlaylistsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no container supplies layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlaylistsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from returning the parent, so bind receives the layout
    // root. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.fragment_playlists, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlaylistsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The four lookups run in this order, so an absent empty_constraint_layout is reported
      // before any later missing id.
      id = R.id.empty_constraint_layout;
      ConstraintLayout emptyConstraintLayout = rootView.findViewById(id);
      if (emptyConstraintLayout == null) {
        break missingId;
      }

      id = R.id.empty_subtitle_view;
      TextView emptySubtitleView = rootView.findViewById(id);
      if (emptySubtitleView == null) {
        break missingId;
      }

      id = R.id.empty_title_view;
      TextView emptyTitleView = rootView.findViewById(id);
      if (emptyTitleView == null) {
        break missingId;
      }

      id = R.id.item_list;
      EmptyRecyclerView itemList = rootView.findViewById(id);
      if (itemList == null) {
        break missingId;
      }

      // If the root of the layout is not a CoordinatorLayout, this cast fails with
      // ClassCastException rather than the missing-view message.
      return new FragmentPlaylistsBinding((CoordinatorLayout) rootView, emptyConstraintLayout,
          emptySubtitleView, emptyTitleView, itemList);
    }
    // id still holds the value from the failed step, and it is turned into a resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
