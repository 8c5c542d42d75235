/*
 * Binds the item_vortex layout, a CardView root with four image views, a CircleProgressView and
 * two text views. bind resolves these seven children by ID in declaration order and also exposes
 * the root itself as vortexCardView. inflate builds the tree and always finishes in bind. A
 * missing child stops the lookups and throws with that ID's name, so a returned binding never
 * holds a null field.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import at.grabner.circleprogress.CircleProgressView;

import com.vallavex.big_finish.R;

public final class ItemVortexBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView darkImageOverlay;

  @NonNull
  public final ImageView vortexArtworkImageView;

  /**
   * This is the same object as rootView: bind sets it from the root, not from a lookup, so
   * getRoot() and this field refer to one CardView.
   */
  @NonNull
  public final CardView vortexCardView;

  @NonNull
  public final CircleProgressView vortexCircleProgress;

  @NonNull
  public final TextView vortexDateTextView;

  @NonNull
  public final ImageView vortexDownloadBanner;

  @NonNull
  public final ImageView vortexMoreImageView;

  @NonNull
  public final TextView vortexTitleTextView;

  private ItemVortexBinding(@NonNull CardView rootView, @NonNull ImageView darkImageOverlay,
      @NonNull ImageView vortexArtworkImageView, @NonNull CardView vortexCardView,
      @NonNull CircleProgressView vortexCircleProgress, @NonNull TextView vortexDateTextView,
      @NonNull ImageView vortexDownloadBanner, @NonNull ImageView vortexMoreImageView,
      @NonNull TextView vortexTitleTextView) {
    this.rootView = rootView;
    this.darkImageOverlay = darkImageOverlay;
    this.vortexArtworkImageView = vortexArtworkImageView;
    this.vortexCardView = vortexCardView;
    this.vortexCircleProgress = vortexCircleProgress;
    this.vortexDateTextView = vortexDateTextView;
    this.vortexDownloadBanner = vortexDownloadBanner;
    this.vortexMoreImageView = vortexMoreImageView;
    this.vortexTitleTextView = vortexTitleTextView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVortexBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the card gets no container layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVortexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added by hand below rather than by the inflater, which keeps root the CardView;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_vortex, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVortexBinding bind(@NonNull View rootView) {
    // When a required view is missing, id holds the ID to report.
    int id;
    missingId: {
      id = R.id.darkImageOverlay;
      ImageView darkImageOverlay = rootView.findViewById(id);
      if (darkImageOverlay == null) {
        break missingId;
      }

      id = R.id.vortexArtworkImageView;
      ImageView vortexArtworkImageView = rootView.findViewById(id);
      if (vortexArtworkImageView == null) {
        break missingId;
      }

      // The card is the root itself, so it is cast rather than looked up; this throws
      // ClassCastException if the root is not a CardView, and id is left unchanged until the next
      // lookup assigns it.
      CardView vortexCardView = (CardView) rootView;

      id = R.id.vortexCircleProgress;
      // Typed as the circleprogress library's CircleProgressView, so a different view class under
      // this ID fails with ClassCastException here.
      CircleProgressView vortexCircleProgress = rootView.findViewById(id);
      if (vortexCircleProgress == null) {
        break missingId;
      }

      id = R.id.vortexDateTextView;
      TextView vortexDateTextView = rootView.findViewById(id);
      if (vortexDateTextView == null) {
        break missingId;
      }

      id = R.id.vortexDownloadBanner;
      ImageView vortexDownloadBanner = rootView.findViewById(id);
      if (vortexDownloadBanner == null) {
        break missingId;
      }

      id = R.id.vortexMoreImageView;
      ImageView vortexMoreImageView = rootView.findViewById(id);
      if (vortexMoreImageView == null) {
        break missingId;
      }

      id = R.id.vortexTitleTextView;
      TextView vortexTitleTextView = rootView.findViewById(id);
      if (vortexTitleTextView == null) {
        break missingId;
      }

      // rootView is cast again here; since vortexCardView came from the same cast, both of these
      // constructor arguments are the same instance.
      return new ItemVortexBinding((CardView) rootView, darkImageOverlay, vortexArtworkImageView,
          vortexCardView, vortexCircleProgress, vortexDateTextView, vortexDownloadBanner,
          vortexMoreImageView, vortexTitleTextView);
    }
    // Reached only via a break, so id names the first of the seven looked-up views that was
    // missing; the root card is never reported here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
