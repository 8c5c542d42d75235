/*
 * Binds the collections screen layout. Its LinearLayout root holds an app bar, a toolbar, a
 * swipe-refresh container, an EmptyRecyclerView for the list, and a ConstraintLayout with title
 * and subtitle text views. The inflate overloads feed bind, which requires all seven child views.
 * bind throws a NullPointerException naming the first id it misses; otherwise it calls the private
 * constructor, leaving every field non-null.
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

public final class FragmentCollectionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * Typed as the app's EmptyRecyclerView, so the view under collectionsRecyclerView must be that
   * class or a subclass of it.
   */
  @NonNull
  public final EmptyRecyclerView collectionsRecyclerView;

  /**
   * Found under empty_collections_view. emptyTitleView and emptySubtitleView are looked up from
   * the root by their own ids, not through this container.
   */
  @NonNull
  public final ConstraintLayout emptyCollectionsView;

  @NonNull
  public final TextView emptySubtitleView;

  @NonNull
  public final TextView emptyTitleView;

  @NonNull
  public final SwipeRefreshLayout swipeLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private; bind is its only caller and passes the root and the seven children in field order.
   */
  private FragmentCollectionsBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull EmptyRecyclerView collectionsRecyclerView,
      @NonNull ConstraintLayout emptyCollectionsView, @NonNull TextView emptySubtitleView,
      @NonNull TextView emptyTitleView, @NonNull SwipeRefreshLayout swipeLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.collectionsRecyclerView = collectionsRecyclerView;
    this.emptyCollectionsView = emptyCollectionsView;
    this.emptySubtitleView = emptySubtitleView;
    this.emptyTitleView = emptyTitleView;
    this.swipeLayout = swipeLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollectionsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root stays detached and gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCollectionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the layout root; a given parent only informs the layout
    // parameters.
    View root = inflater.inflate(R.layout.fragment_collections, parent, false);
    // Manual attachment; a true flag with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCollectionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run in field order (app bar, list, empty view, its subtitle and title, swipe layout,
    // toolbar), and that order decides which id an error names.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.collectionsRecyclerView;
      // findViewById takes its type from the assignment target, so a view of another class under
      // this id throws ClassCastException rather than reaching the null check.
      EmptyRecyclerView collectionsRecyclerView = rootView.findViewById(id);
      if (collectionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.empty_collections_view;
      ConstraintLayout emptyCollectionsView = rootView.findViewById(id);
      if (emptyCollectionsView == null) {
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

      id = R.id.swipe_layout;
      SwipeRefreshLayout swipeLayout = rootView.findViewById(id);
      if (swipeLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout; any other type throws
      // ClassCastException.
      return new FragmentCollectionsBinding((LinearLayout) rootView, appBar, collectionsRecyclerView,
          emptyCollectionsView, emptySubtitleView, emptyTitleView, swipeLayout, toolbar);
    }
    // If only swipe_layout is absent, the five earlier lookups pass, id holds R.id.swipe_layout,
    // and the message ends in ":id/swipe_layout".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
