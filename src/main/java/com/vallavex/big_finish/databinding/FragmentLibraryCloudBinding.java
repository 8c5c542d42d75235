/*
 * Gives typed access to the fragment_library_cloud layout: a RelativeLayout root holding an
 * empty-state ConstraintLayout, an EmptyRecyclerView, a SwipeRefreshLayout and two TextViews. The
 * inflate overloads inflate the layout and delegate to bind. bind checks the five children in
 * declaration order and constructs the binding only when all are present; otherwise it throws
 * NullPointerException naming the first missing id.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.vallavex.big_finish.R;
import com.vallavex.big_finish.utils.EmptyRecyclerView;

public final class FragmentLibraryCloudBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout emptyPurchasedView;

  @NonNull
  public final EmptyRecyclerView itemList;

  /**
   * Looked up by swipe_layout, the same id name used for the swipe container in the
   * latest-releases layout; each binding resolves it only within its own root.
   */
  @NonNull
  public final SwipeRefreshLayout swipeLayout;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView title;

  private FragmentLibraryCloudBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout emptyPurchasedView, @NonNull EmptyRecyclerView itemList,
      @NonNull SwipeRefreshLayout swipeLayout, @NonNull TextView textView2,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.emptyPurchasedView = emptyPurchasedView;
    this.itemList = itemList;
    this.swipeLayout = swipeLayout;
    this.textView2 = textView2;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLibraryCloudBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLibraryCloudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to derive layout params here; attachment happens separately below
    // when requested.
    View root = inflater.inflate(R.layout.fragment_library_cloud, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLibraryCloudBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The label lets any failed lookup jump straight to the error code after the block, with id
    // still set to the view that was not found.
    missingId: {
      id = R.id.empty_purchased_view;
      ConstraintLayout emptyPurchasedView = rootView.findViewById(id);
      if (emptyPurchasedView == null) {
        break missingId;
      }

      id = R.id.item_list;
      EmptyRecyclerView itemList = rootView.findViewById(id);
      if (itemList == null) {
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

      // Throws ClassCastException if the view given to bind is not a RelativeLayout.
      return new FragmentLibraryCloudBinding((RelativeLayout) rootView, emptyPurchasedView,
          itemList, swipeLayout, textView2, title);
    }
    // For example, if every child exists except textView2, the checks for emptyPurchasedView,
    // itemList and swipeLayout pass, and the message names textView2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
