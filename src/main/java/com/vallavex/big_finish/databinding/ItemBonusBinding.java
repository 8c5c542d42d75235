/*
 * Gives typed access to the item_bonus layout. Its six required views are a circular progress
 * view, title and description text, an image, a stop button and a Space. inflate builds the layout
 * and delegates to bind. bind resolves every child in field order and throws a
 * NullPointerException naming the first id it cannot find, so a returned instance has no null
 * fields.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import at.grabner.circleprogress.CircleProgressView;

import com.vallavex.big_finish.R;

public final class ItemBonusBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleProgressView circularProgressBarBonus;

  @NonNull
  public final TextView descriptionView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final Space space;

  @NonNull
  public final ImageButton stopButton;

  @NonNull
  public final TextView titleView;

  private ItemBonusBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleProgressView circularProgressBarBonus, @NonNull TextView descriptionView,
      @NonNull ImageView imageView, @NonNull Space space, @NonNull ImageButton stopButton,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.circularProgressBarBonus = circularProgressBarBonus;
    this.descriptionView = descriptionView;
    this.imageView = imageView;
    this.space = space;
    this.stopButton = stopButton;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBonusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBonusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent contributes only layout parameters. Passing
    // attachToParent as true adds the root explicitly and requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_bonus, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBonusBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.circular_progress_bar_bonus;
      CircleProgressView circularProgressBarBonus = rootView.findViewById(id);
      if (circularProgressBarBonus == null) {
        break missingId;
      }

      id = R.id.descriptionView;
      TextView descriptionView = rootView.findViewById(id);
      if (descriptionView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      // A Space draws nothing, yet it is a required lookup. Removing it from the layout makes bind
      // throw.
      id = R.id.space;
      Space space = rootView.findViewById(id);
      if (space == null) {
        break missingId;
      }

      id = R.id.stop_button;
      ImageButton stopButton = rootView.findViewById(id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new ItemBonusBinding((ConstraintLayout) rootView, circularProgressBarBonus,
          descriptionView, imageView, space, stopButton, titleView);
    }
    // Example: if circular_progress_bar_bonus, descriptionView, imageView and space are found but
    // stop_button is not, id holds R.id.stop_button. The message names it, and titleView is never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
