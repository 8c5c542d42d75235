/*
 * Binds the item_details_artwork layout, a ConstraintLayout root whose eight children include
 * three image views, a download button, a stop button, a text view, a nested ConstraintLayout and
 * a CircleProgressView. inflate builds the layout and hands its root to bind. bind resolves every
 * child by ID in a fixed order, then either returns a binding with all fields set or throws,
 * naming the first ID it could not find. Callers reach the children through the public fields and
 * the root through getRoot.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import at.grabner.circleprogress.CircleProgressView;

import com.vallavex.big_finish.R;

public final class ItemDetailsArtworkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field is a ConstraintLayout found under R.id.artwork_image_view, not an ImageView, so
   * image calls cannot be made on it directly.
   */
  @NonNull
  public final ConstraintLayout artworkImageView;

  @NonNull
  public final ImageView darkImageOverlay;

  @NonNull
  public final Button downloadButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageViewHighQuality;

  @NonNull
  public final TextView release;

  @NonNull
  public final ImageButton stopButton;

  @NonNull
  public final CircleProgressView vortexCircleProgress;

  private ItemDetailsArtworkBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout artworkImageView, @NonNull ImageView darkImageOverlay,
      @NonNull Button downloadButton, @NonNull ImageView imageView,
      @NonNull ImageView imageViewHighQuality, @NonNull TextView release,
      @NonNull ImageButton stopButton, @NonNull CircleProgressView vortexCircleProgress) {
    this.rootView = rootView;
    this.artworkImageView = artworkImageView;
    this.darkImageOverlay = darkImageOverlay;
    this.downloadButton = downloadButton;
    this.imageView = imageView;
    this.imageViewHighQuality = imageViewHighQuality;
    this.release = release;
    this.stopButton = stopButton;
    this.vortexCircleProgress = vortexCircleProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDetailsArtworkBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout root's layout_ attributes are not turned into layout params,
    // because the inflater has no container to build them for.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDetailsArtworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root instead of parent, which the
    // ConstraintLayout cast in bind relies on.
    View root = inflater.inflate(R.layout.item_details_artwork, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDetailsArtworkBinding bind(@NonNull View rootView) {
    // When a required view is missing, id holds the ID to report.
    int id;
    // Eight lookups in field order; reaching the return below means none of them was null.
    missingId: {
      id = R.id.artwork_image_view;
      // findViewById is generic, so its result is cast to the declared type here; a view of
      // another class under this ID throws ClassCastException rather than taking the missing-view
      // path.
      ConstraintLayout artworkImageView = rootView.findViewById(id);
      if (artworkImageView == null) {
        break missingId;
      }

      id = R.id.darkImageOverlay;
      ImageView darkImageOverlay = rootView.findViewById(id);
      if (darkImageOverlay == null) {
        break missingId;
      }

      id = R.id.downloadButton;
      Button downloadButton = rootView.findViewById(id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.imageViewHighQuality;
      ImageView imageViewHighQuality = rootView.findViewById(id);
      if (imageViewHighQuality == null) {
        break missingId;
      }

      id = R.id.release;
      TextView release = rootView.findViewById(id);
      if (release == null) {
        break missingId;
      }

      id = R.id.stopButton;
      ImageButton stopButton = rootView.findViewById(id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.vortexCircleProgress;
      CircleProgressView vortexCircleProgress = rootView.findViewById(id);
      if (vortexCircleProgress == null) {
        break missingId;
      }

      return new ItemDetailsArtworkBinding((ConstraintLayout) rootView, artworkImageView,
          darkImageOverlay, downloadButton, imageView, imageViewHighQuality, release, stopButton,
          vortexCircleProgress);
    }
    // Reached only through a break, so id holds the first missing view's ID; for example, if
    // stopButton and vortexCircleProgress are both absent, only stopButton is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
