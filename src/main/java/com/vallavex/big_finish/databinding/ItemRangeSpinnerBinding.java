/*
 * Wraps the item_range_spinner layout, a LinearLayout root holding one Spinner. inflate builds the
 * layout and delegates to bind, which finds the spinner by ID and casts the root, or throws if the
 * spinner is missing.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallavex.big_finish.R;

public final class ItemRangeSpinnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner rangeSpinner;

  private ItemRangeSpinnerBinding(@NonNull LinearLayout rootView, @NonNull Spinner rangeSpinner) {
    this.rootView = rootView;
    this.rangeSpinner = rangeSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRangeSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRangeSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout params here; attaching happens below, so root stays the
    // LinearLayout that bind casts.
    View root = inflater.inflate(R.layout.item_range_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRangeSpinnerBinding bind(@NonNull View rootView) {
    // When a required view is missing, id holds the ID to report.
    int id;
    missingId: {
      id = R.id.rangeSpinner;
      // A view under this ID that is not a Spinner throws ClassCastException at this assignment,
      // rather than the missing-view error below.
      Spinner rangeSpinner = rootView.findViewById(id);
      if (rangeSpinner == null) {
        break missingId;
      }

      return new ItemRangeSpinnerBinding((LinearLayout) rootView, rangeSpinner);
    }
    // Only one lookup precedes this point, so an error reached here always names rangeSpinner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
