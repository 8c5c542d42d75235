/*
 * Binds the nine required views of the fragment_vortex_details layout into final fields. These are
 * a guideline, an artwork card with its image and a dark overlay image, date, title and
 * description text, a details button, and a circular download progress view. Callers either
 * inflate through the static methods or pass an existing root to bind. bind checks the views one
 * at a time in field order and stops at the first id it cannot find. The only way to get an
 * instance is through bind, so no field is ever null.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import at.grabner.circleprogress.CircleProgressView;

import com.vallavex.big_finish.R;

public final class FragmentVortexDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final CardView vortexArtworkCardView;

  @NonNull
  public final ImageView vortexArtworkImageView;

  @NonNull
  public final ImageView vortexDarkImageOverlay;

  @NonNull
  public final TextView vortexDateTextView;

  @NonNull
  public final TextView vortexDescriptionTextView;

  @NonNull
  public final Button vortexDetailsButton;

  @NonNull
  public final CircleProgressView vortexDownloadProgress;

  @NonNull
  public final TextView vortexTitleTextView;

  private FragmentVortexDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline4, @NonNull CardView vortexArtworkCardView,
      @NonNull ImageView vortexArtworkImageView, @NonNull ImageView vortexDarkImageOverlay,
      @NonNull TextView vortexDateTextView, @NonNull TextView vortexDescriptionTextView,
      @NonNull Button vortexDetailsButton, @NonNull CircleProgressView vortexDownloadProgress,
      @NonNull TextView vortexTitleTextView) {
    this.rootView = rootView;
    this.guideline4 = guideline4;
    this.vortexArtworkCardView = vortexArtworkCardView;
    this.vortexArtworkImageView = vortexArtworkImageView;
    this.vortexDarkImageOverlay = vortexDarkImageOverlay;
    this.vortexDateTextView = vortexDateTextView;
    this.vortexDescriptionTextView = vortexDescriptionTextView;
    this.vortexDetailsButton = vortexDetailsButton;
    this.vortexDownloadProgress = vortexDownloadProgress;
    this.vortexTitleTextView = vortexTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVortexDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVortexDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; the inflater never attaches here. Attaching
    // happens afterwards, and only when attachToParent is true, in which case parent must not be
    // null.
    View root = inflater.inflate(R.layout.fragment_vortex_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVortexDetailsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // A Guideline draws nothing, but it is still a required lookup. Removing it from the layout
      // makes bind throw, even though nothing visible would be lost.
      id = R.id.guideline4;
      Guideline guideline4 = rootView.findViewById(id);
      if (guideline4 == null) {
        break missingId;
      }

      id = R.id.vortexArtworkCardView;
      CardView vortexArtworkCardView = rootView.findViewById(id);
      if (vortexArtworkCardView == null) {
        break missingId;
      }

      id = R.id.vortexArtworkImageView;
      ImageView vortexArtworkImageView = rootView.findViewById(id);
      if (vortexArtworkImageView == null) {
        break missingId;
      }

      id = R.id.vortexDarkImageOverlay;
      ImageView vortexDarkImageOverlay = rootView.findViewById(id);
      if (vortexDarkImageOverlay == null) {
        break missingId;
      }

      id = R.id.vortexDateTextView;
      TextView vortexDateTextView = rootView.findViewById(id);
      if (vortexDateTextView == null) {
        break missingId;
      }

      id = R.id.vortexDescriptionTextView;
      TextView vortexDescriptionTextView = rootView.findViewById(id);
      if (vortexDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.vortexDetailsButton;
      Button vortexDetailsButton = rootView.findViewById(id);
      if (vortexDetailsButton == null) {
        break missingId;
      }

      id = R.id.vortexDownloadProgress;
      // CircleProgressView comes from the at.grabner.circleprogress library. The generic
      // findViewById result is cast on assignment, so a view of another class with this id throws
      // ClassCastException.
      CircleProgressView vortexDownloadProgress = rootView.findViewById(id);
      if (vortexDownloadProgress == null) {
        break missingId;
      }

      id = R.id.vortexTitleTextView;
      TextView vortexTitleTextView = rootView.findViewById(id);
      if (vortexTitleTextView == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. Views are passed to the constructor in the same
      // order as the fields.
      return new FragmentVortexDetailsBinding((ConstraintLayout) rootView, guideline4,
          vortexArtworkCardView, vortexArtworkImageView, vortexDarkImageOverlay, vortexDateTextView,
          vortexDescriptionTextView, vortexDetailsButton, vortexDownloadProgress,
          vortexTitleTextView);
    }
    // Example: if the first seven views are found and vortexDownloadProgress is absent, id equals
    // R.id.vortexDownloadProgress. vortexTitleTextView is never looked up, and the message names
    // the progress view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
