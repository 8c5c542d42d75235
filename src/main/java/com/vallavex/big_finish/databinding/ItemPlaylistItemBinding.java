/*
 * Binds the item_playlist_item layout, a RelativeLayout root holding an artwork image, a
 * drag-handle image and three text views stored as title, cast and bottom. inflate builds the tree
 * and always ends in bind. bind looks the five children up in declaration order, then either
 * returns a binding with every field set or throws, naming the first missing ID.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallavex.big_finish.R;

public final class ItemPlaylistItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView artworkImageView;

  @NonNull
  public final TextView bottom;

  @NonNull
  public final TextView cast;

  @NonNull
  public final ImageView dragHandleView;

  @NonNull
  public final TextView title;

  private ItemPlaylistItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView artworkImageView, @NonNull TextView bottom, @NonNull TextView cast,
      @NonNull ImageView dragHandleView, @NonNull TextView title) {
    this.rootView = rootView;
    this.artworkImageView = artworkImageView;
    this.bottom = bottom;
    this.cast = cast;
    this.dragHandleView = dragHandleView;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlaylistItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller gets a detached RelativeLayout
    // and must add it to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlaylistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and attaching afterwards means root is the RelativeLayout itself; a
    // true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.item_playlist_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlaylistItemBinding bind(@NonNull View rootView) {
    // When a required view is missing, id holds the ID to report.
    int id;
    missingId: {
      // The lookup IDs here are snake_case (artwork_image_view, drag_handle_view) while the fields
      // are camelCase, so searching the layout for a field's name will not find its view.
      id = R.id.artwork_image_view;
      ImageView artworkImageView = rootView.findViewById(id);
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

      id = R.id.drag_handle_view;
      ImageView dragHandleView = rootView.findViewById(id);
      if (dragHandleView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // bottom, cast and title are all TextViews, so swapping them in this argument list would
      // still compile but point each field at the wrong view.
      return new ItemPlaylistItemBinding((RelativeLayout) rootView, artworkImageView, bottom, cast,
          dragHandleView, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
