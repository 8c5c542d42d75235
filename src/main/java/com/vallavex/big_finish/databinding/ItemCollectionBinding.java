/*
 * Inflates or wraps the item_collection layout, a CardView root holding one image view and one
 * text view, and exposes those views as final fields. Both inflate overloads end in bind, which
 * looks each child up once and throws if either is absent. A binding that is returned therefore
 * has both views set, and callers can read them from the fields instead of repeating findViewById.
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

import com.vallavex.big_finish.R;

public final class ItemCollectionBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView collectionImageView;

  @NonNull
  public final TextView collectionTextView;

  private ItemCollectionBinding(@NonNull CardView rootView,
      @NonNull ImageView collectionImageView, @NonNull TextView collectionTextView) {
    this.rootView = rootView;
    this.collectionImageView = collectionImageView;
    this.collectionTextView = collectionTextView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed here and the view is added by hand below, so inflate returns the layout's
    // own root rather than parent, while parent still supplies layout params; a true
    // attachToParent needs a non-null parent because addView is called on it.
    View root = inflater.inflate(R.layout.item_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCollectionBinding bind(@NonNull View rootView) {
    // When a required view is missing, id holds the ID to report.
    int id;
    // Lookups run in field order and the first null breaks out, so if both views are missing only
    // the image view's ID is reported.
    missingId: {
      id = R.id.collectionImageView;
      ImageView collectionImageView = rootView.findViewById(id);
      if (collectionImageView == null) {
        break missingId;
      }

      id = R.id.collectionTextView;
      TextView collectionTextView = rootView.findViewById(id);
      if (collectionTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a CardView, even when both children
      // were found.
      return new ItemCollectionBinding((CardView) rootView, collectionImageView, collectionTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
