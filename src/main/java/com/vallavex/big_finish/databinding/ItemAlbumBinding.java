/*
 * Holds the eight required child views of the item_album layout in final fields. These are an
 * artwork container, title, cast and bottom text, a base image and a dark overlay image, a stop
 * button, and a circular progress view. Both inflate overloads create the layout and pass its root
 * to bind. bind searches for each child by id in field order and either returns a fully populated
 * holder or throws for the first child it cannot find.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import at.grabner.circleprogress.CircleProgressView;

import com.vallavex.big_finish.R;

public final class ItemAlbumBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout artworkImageView;

  @NonNull
  public final TextView bottom;

  @NonNull
  public final TextView cast;

  @NonNull
  public final ImageView darkImageOverlay;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageButton stopButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final CircleProgressView vortexCircleProgress;

  private ItemAlbumBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout artworkImageView, @NonNull TextView bottom, @NonNull TextView cast,
      @NonNull ImageView darkImageOverlay, @NonNull ImageView imageView,
      @NonNull ImageButton stopButton, @NonNull TextView title,
      @NonNull CircleProgressView vortexCircleProgress) {
    this.rootView = rootView;
    this.artworkImageView = artworkImageView;
    this.bottom = bottom;
    this.cast = cast;
    this.darkImageOverlay = darkImageOverlay;
    this.imageView = imageView;
    this.stopButton = stopButton;
    this.title = title;
    this.vortexCircleProgress = vortexCircleProgress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the code below so the parent only shapes layout parameters.
    // attachToParent=true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_album, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlbumBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Despite its name, artworkImageView is typed as a RelativeLayout. The view with this id
      // must be a RelativeLayout or a subclass of one, or the assignment throws
      // ClassCastException.
      id = R.id.artwork_image_view;
      RelativeLayout artworkImageView = rootView.findViewById(id);
      if (artworkImageView == null) {
        break missingId;
      }

      id = R.id.bottom;
      TextView bottom = rootView.findViewById(id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.cast;
      TextView cast = rootView.findViewById(id);
      if (cast == null) {
        break missingId;
      }

      id = R.id.darkImageOverlay;
      ImageView darkImageOverlay = rootView.findViewById(id);
      if (darkImageOverlay == null) {
        break missingId;
      }

      // The imageView and stop_button ids are also looked up by ItemBonusBinding. findViewById
      // searches only rootView and its descendants, so reusing an id across layouts does not mix
      // up the two bindings.
      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.stop_button;
      ImageButton stopButton = rootView.findViewById(id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.vortexCircleProgress;
      CircleProgressView vortexCircleProgress = rootView.findViewById(id);
      if (vortexCircleProgress == null) {
        break missingId;
      }

      // The cast requires the layout's top-level view to be a RelativeLayout.
      return new ItemAlbumBinding((RelativeLayout) rootView, artworkImageView, bottom, cast,
          darkImageOverlay, imageView, stopButton, title, vortexCircleProgress);
    }
    // Example: if the first four lookups succeed and imageView returns null, id holds
    // R.id.imageView. stop_button, title and vortexCircleProgress are skipped, and the message
    // names imageView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
