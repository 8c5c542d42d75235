/*
 * Binds the activity_acknowledgements_detail layout to typed fields. inflate creates the view tree
 * and passes it to bind, which looks up the app bar and text view by ID and stores them with the
 * root CoordinatorLayout. If either view is absent, bind throws with that view's resource name.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.vallavex.big_finish.R;

public final class ActivityAcknowledgementsDetailBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final TextView textView;

  private ActivityAcknowledgementsDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull TextView textView) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.textView = textView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAcknowledgementsDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAcknowledgementsDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached by the inflater. When attachToParent is true, the manual addView
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_acknowledgements_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAcknowledgementsDetailBinding bind(@NonNull View rootView) {
    int id;
    // The app bar is checked first, then the text view. If both are missing, the error names
    // appBar, since id still holds that ID when the block is left.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout; another root type fails this cast with
      // ClassCastException.
      return new ActivityAcknowledgementsDetailBinding((CoordinatorLayout) rootView, appBar,
          textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
