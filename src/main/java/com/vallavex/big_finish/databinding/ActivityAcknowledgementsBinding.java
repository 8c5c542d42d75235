/*
 * Binds the activity_acknowledgements layout to typed fields. inflate builds the view tree and
 * hands it to bind, which finds the recycler view and app bar by ID and keeps them with the root
 * CoordinatorLayout. A layout lacking either view makes bind throw instead of returning a partial
 * binding.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.vallavex.big_finish.R;

public final class ActivityAcknowledgementsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView acknowledgementRecyclerview;

  @NonNull
  public final AppBarLayout appBar;

  private ActivityAcknowledgementsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView acknowledgementRecyclerview, @NonNull AppBarLayout appBar) {
    this.rootView = rootView;
    this.acknowledgementRecyclerview = acknowledgementRecyclerview;
    this.appBar = appBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAcknowledgementsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAcknowledgementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; attaching is done by addView below, so parent
    // must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_acknowledgements, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAcknowledgementsBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the ID that
    // failed, so the message below names the first missing view. A full match returns inside the
    // block.
    missingId: {
      id = R.id.acknowledgementRecyclerview;
      RecyclerView acknowledgementRecyclerview = rootView.findViewById(id);
      if (acknowledgementRecyclerview == null) {
        break missingId;
      }

      id = R.id.appBar;
      AppBarLayout appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      // bind requires the root view to be a CoordinatorLayout; any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new ActivityAcknowledgementsBinding((CoordinatorLayout) rootView,
          acknowledgementRecyclerview, appBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
