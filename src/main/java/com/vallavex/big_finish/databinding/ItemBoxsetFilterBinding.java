/*
 * Wraps the item_boxset_filter layout: a clear-filter image button and two text views for the
 * filter and its subtitle. Both inflate overloads pass their root to bind. bind resolves the three
 * children in order and returns a holder only when all of them exist.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.vallavex.big_finish.R;

public final class ItemBoxsetFilterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton clearFilterButton;

  @NonNull
  public final TextView filterSubtitleTextView;

  @NonNull
  public final TextView filterTextView;

  private ItemBoxsetFilterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton clearFilterButton, @NonNull TextView filterSubtitleTextView,
      @NonNull TextView filterTextView) {
    this.rootView = rootView;
    this.clearFilterButton = clearFilterButton;
    this.filterSubtitleTextView = filterSubtitleTextView;
    this.filterTextView = filterTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBoxsetFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBoxsetFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters during inflation. When attachToParent is true,
    // the root is added afterwards, and a null parent would throw at addView.
    View root = inflater.inflate(R.layout.item_boxset_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBoxsetFilterBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // clearFilterButton is checked first. If it is missing, the exception names it, and neither
      // text view is looked up.
      id = R.id.clearFilterButton;
      ImageButton clearFilterButton = rootView.findViewById(id);
      if (clearFilterButton == null) {
        break missingId;
      }

      id = R.id.filterSubtitleTextView;
      TextView filterSubtitleTextView = rootView.findViewById(id);
      if (filterSubtitleTextView == null) {
        break missingId;
      }

      id = R.id.filterTextView;
      TextView filterTextView = rootView.findViewById(id);
      if (filterTextView == null) {
        break missingId;
      }

      // The top-level view must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ItemBoxsetFilterBinding((ConstraintLayout) rootView, clearFilterButton,
          filterSubtitleTextView, filterTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
