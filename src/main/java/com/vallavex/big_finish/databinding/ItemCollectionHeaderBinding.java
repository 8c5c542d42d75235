/*
 * Wraps the item_collection_header layout, a LinearLayout root with one text view. inflate builds
 * the layout and passes its root to bind, which finds the text view or throws, so a returned
 * binding never holds a null view.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallavex.big_finish.R;

public final class ItemCollectionHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView collectionTextView;

  private ItemCollectionHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView collectionTextView) {
    this.rootView = rootView;
    this.collectionTextView = collectionTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCollectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCollectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the code below rather than the inflater, which keeps root as the
    // inflated LinearLayout that bind casts; attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.item_collection_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCollectionHeaderBinding bind(@NonNull View rootView) {
    // When a required view is missing, id holds the ID to report.
    int id;
    missingId: {
      id = R.id.collectionTextView;
      TextView collectionTextView = rootView.findViewById(id);
      if (collectionTextView == null) {
        break missingId;
      }

      return new ItemCollectionHeaderBinding((LinearLayout) rootView, collectionTextView);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the message, and
    // throws Resources.NotFoundException if the ID has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
