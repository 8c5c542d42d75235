/*
 * Binds the item_latest_release layout, a CardView root with an artwork image, six text views, a
 * font icon view and a LinearLayout message area. inflate builds the view tree and passes its root
 * to bind. bind looks up all nine children in the order the fields are declared, and returns a
 * binding only when each one was found. Otherwise it throws with the resource name of the first
 * missing ID. The binding holds nothing but these final references.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.vallavex.big_finish.R;

import info.androidhive.fontawesome.FontTextView;

public final class ItemLatestReleaseBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView artworkImageView;

  @NonNull
  public final TextView blurbTextView;

  @NonNull
  public final TextView contributorTextView;

  @NonNull
  public final TextView contributorValuesTextView;

  /**
   * Typed as the fontawesome library's FontTextView, so if the layout puts a plain TextView under
   * this ID, the lookup fails with ClassCastException.
   */
  @NonNull
  public final FontTextView latestReleaseIconTextView;

  /**
   * The message layout and the message text view are found by separate lookups, so bind only needs
   * both IDs to exist somewhere under the root, not one nested inside the other.
   */
  @NonNull
  public final LinearLayout latestReleaseMessageLayout;

  @NonNull
  public final TextView latestReleaseMessageTextView;

  @NonNull
  public final TextView rangeTextView;

  @NonNull
  public final TextView titleTextView;

  private ItemLatestReleaseBinding(@NonNull CardView rootView,
      @NonNull ImageView artworkImageView, @NonNull TextView blurbTextView,
      @NonNull TextView contributorTextView, @NonNull TextView contributorValuesTextView,
      @NonNull FontTextView latestReleaseIconTextView,
      @NonNull LinearLayout latestReleaseMessageLayout,
      @NonNull TextView latestReleaseMessageTextView, @NonNull TextView rangeTextView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.artworkImageView = artworkImageView;
    this.blurbTextView = blurbTextView;
    this.contributorTextView = contributorTextView;
    this.contributorValuesTextView = contributorValuesTextView;
    this.latestReleaseIconTextView = latestReleaseIconTextView;
    this.latestReleaseMessageLayout = latestReleaseMessageLayout;
    this.latestReleaseMessageTextView = latestReleaseMessageTextView;
    this.rangeTextView = rangeTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLatestReleaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the CardView comes back unattached and without layout
    // params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLatestReleaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; if it were, inflate would return parent instead of
    // the CardView that bind expects.
    View root = inflater.inflate(R.layout.item_latest_release, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLatestReleaseBinding bind(@NonNull View rootView) {
    // When a required view is missing, id holds the ID to report.
    int id;
    // With nine lookups, a layout missing several IDs reports only the earliest one in this order;
    // for example, missing rangeTextView and titleTextView gives an error naming rangeTextView
    // alone.
    missingId: {
      id = R.id.artworkImageView;
      ImageView artworkImageView = rootView.findViewById(id);
      if (artworkImageView == null) {
        break missingId;
      }

      id = R.id.blurbTextView;
      TextView blurbTextView = rootView.findViewById(id);
      if (blurbTextView == null) {
        break missingId;
      }

      id = R.id.contributorTextView;
      TextView contributorTextView = rootView.findViewById(id);
      if (contributorTextView == null) {
        break missingId;
      }

      id = R.id.contributorValuesTextView;
      TextView contributorValuesTextView = rootView.findViewById(id);
      if (contributorValuesTextView == null) {
        break missingId;
      }

      id = R.id.latestReleaseIconTextView;
      FontTextView latestReleaseIconTextView = rootView.findViewById(id);
      if (latestReleaseIconTextView == null) {
        break missingId;
      }

      id = R.id.latestReleaseMessageLayout;
      LinearLayout latestReleaseMessageLayout = rootView.findViewById(id);
      if (latestReleaseMessageLayout == null) {
        break missingId;
      }

      id = R.id.latestReleaseMessageTextView;
      TextView latestReleaseMessageTextView = rootView.findViewById(id);
      if (latestReleaseMessageTextView == null) {
        break missingId;
      }

      id = R.id.rangeTextView;
      TextView rangeTextView = rootView.findViewById(id);
      if (rangeTextView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = rootView.findViewById(id);
      if (titleTextView == null) {
        break missingId;
      }

      // Six of these arguments are TextViews, so a swap in this list or in the constructor still
      // compiles but binds a field to the wrong view; keep the two orders in step.
      return new ItemLatestReleaseBinding((CardView) rootView, artworkImageView, blurbTextView,
          contributorTextView, contributorValuesTextView, latestReleaseIconTextView,
          latestReleaseMessageLayout, latestReleaseMessageTextView, rangeTextView, titleTextView);
    }
    // getResourceName gives the ID's declared name, so the message shows the layout ID as written
    // rather than as a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
