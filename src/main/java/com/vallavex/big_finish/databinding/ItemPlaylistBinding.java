/*
 * Wraps the item_playlist layout, a ConstraintLayout root with a drag-handle image and a title
 * text view. bind resolves the two children by ID, and both inflate overloads route through it. A
 * binding is returned only when both views were found; otherwise bind throws.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.vallavex.big_finish.R;

public final class ItemPlaylistBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView dragHandleView;

  @NonNull
  public final TextView title;

  private ItemPlaylistBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView dragHandleView, @NonNull TextView title) {
    this.rootView = rootView;
    this.dragHandleView = dragHandleView;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from parent, while attaching
    // is left to the addView call below.
    View root = inflater.inflate(R.layout.item_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlaylistBinding bind(@NonNull View rootView) {
    // When a required view is missing, id holds the ID to report.
    int id;
    missingId: {
      // The drag handle is checked first, so when both IDs are absent the error names
      // drag_handle_view.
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

      // The root is cast to ConstraintLayout only here, so a root of another class throws
      // ClassCastException even though both children were found.
      return new ItemPlaylistBinding((ConstraintLayout) rootView, dragHandleView, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
