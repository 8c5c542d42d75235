/*
 * Inflates fragment_playlists_picker and keeps typed references to its LinearLayout root and six
 * children: an AppBarLayout, a Toolbar, an EmptyRecyclerView and three views for an empty state.
 * The inflate overloads build the root and pass it to bind. bind looks up each id in a fixed order
 * and throws a NullPointerException naming the first one it cannot find. Because the constructor
 * is private and bind calls it only after all six lookups succeed, no field of an instance is ever
 * null.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.vallavex.big_finish.R;
import com.vallavex.big_finish.utils.EmptyRecyclerView;

public final class FragmentPlaylistsPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ConstraintLayout emptyConstraintLayout;

  @NonNull
  public final TextView emptySubtitleView;

  @NonNull
  public final TextView emptyTitleView;

  @NonNull
  public final EmptyRecyclerView itemList;

  @NonNull
  public final Toolbar toolbar;

  private FragmentPlaylistsPickerBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull ConstraintLayout emptyConstraintLayout,
      @NonNull TextView emptySubtitleView, @NonNull TextView emptyTitleView,
      @NonNull EmptyRecyclerView itemList, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.emptyConstraintLayout = emptyConstraintLayout;
    this.emptySubtitleView = emptySubtitleView;
    this.emptyTitleView = emptyTitleView;
    this.itemList = itemList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlaylistsPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root has no container layout params and is left detached for the caller
    // to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlaylistsPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the layout root instead of the parent. The
    // optional addView afterwards requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_playlists_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlaylistsPickerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The first lookup is appBar, so a layout lacking both appBar and toolbar reports appBar.
      id = R.id.appBar;
      AppBarLayout appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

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

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed. Its type is checked only after
      // every child has been found.
      return new FragmentPlaylistsPickerBinding((LinearLayout) rootView, appBar,
          emptyConstraintLayout, emptySubtitleView, emptyTitleView, itemList, toolbar);
    }
    // id was last set by the failing step, and getResourceName converts it to a name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
