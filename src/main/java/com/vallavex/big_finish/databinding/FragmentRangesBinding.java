/*
 * Inflates fragment_ranges and holds typed references to its LinearLayout root and seven children.
 * These include an AppBarLayout with a Toolbar, a SwipeRefreshLayout, an EmptyRecyclerView, a
 * ConstraintLayout and two TextViews. inflate builds the root and hands it to bind. bind finds
 * each child by id in a fixed order, and at the first id it cannot find it throws with that id's
 * resource name. A constructed instance therefore always has all seven views present, along with
 * the root returned by getRoot.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.vallavex.big_finish.R;
import com.vallavex.big_finish.utils.EmptyRecyclerView;

public final class FragmentRangesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ConstraintLayout emptyRangesView;

  @NonNull
  public final EmptyRecyclerView rangesRecyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeLayout;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  private FragmentRangesBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull ConstraintLayout emptyRangesView, @NonNull EmptyRecyclerView rangesRecyclerView,
      @NonNull SwipeRefreshLayout swipeLayout, @NonNull TextView textView2, @NonNull TextView title,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.emptyRangesView = emptyRangesView;
    this.rangesRecyclerView = rangesRecyclerView;
    this.swipeLayout = swipeLayout;
    this.textView2 = textView2;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRangesBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and without layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRangesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root for bind. If attachToParent is
    // true, the parent has to be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_ranges, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRangesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The lookups run from appBar to toolbar in the order written, so the exception always names
      // the earliest id that is missing.
      id = R.id.appBar;
      AppBarLayout appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.empty_ranges_view;
      ConstraintLayout emptyRangesView = rootView.findViewById(id);
      if (emptyRangesView == null) {
        break missingId;
      }

      id = R.id.rangesRecyclerView;
      EmptyRecyclerView rangesRecyclerView = rootView.findViewById(id);
      if (rangesRecyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_layout;
      SwipeRefreshLayout swipeLayout = rootView.findViewById(id);
      if (swipeLayout == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = rootView.findViewById(id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // All seven children are found before the root is cast. A root that is not a LinearLayout
      // throws ClassCastException here rather than reaching the missing-view message.
      return new FragmentRangesBinding((LinearLayout) rootView, appBar, emptyRangesView,
          rangesRecyclerView, swipeLayout, textView2, title, toolbar);
    }
    // Only a break reaches this point. id then holds the value set by the failing step, and it is
    // turned into a resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
