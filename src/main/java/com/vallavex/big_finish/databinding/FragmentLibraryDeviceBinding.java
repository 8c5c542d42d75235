/*
 * Wraps the fragment_library_device layout: a RelativeLayout root with an empty-state
 * ConstraintLayout, an EmptyRecyclerView and two TextViews. The inflate overloads inflate the
 * layout and hand the root to bind. bind resolves the four children in order and returns a fully
 * populated binding, or throws NullPointerException with the name of the first id that is absent.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.vallavex.big_finish.R;
import com.vallavex.big_finish.utils.EmptyRecyclerView;

public final class FragmentLibraryDeviceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout emptyDeviceView;

  /**
   * Must be an EmptyRecyclerView in the layout, since bind assigns the item_list lookup to that
   * type and a mismatched view throws ClassCastException.
   */
  @NonNull
  public final EmptyRecyclerView itemList;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView title;

  private FragmentLibraryDeviceBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout emptyDeviceView, @NonNull EmptyRecyclerView itemList,
      @NonNull TextView textView2, @NonNull TextView title) {
    this.rootView = rootView;
    this.emptyDeviceView = emptyDeviceView;
    this.itemList = itemList;
    this.textView2 = textView2;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLibraryDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLibraryDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying the parent with attachToRoot false lets the inflater create layout params matching
    // that parent without adding the view to it.
    View root = inflater.inflate(R.layout.fragment_library_device, parent, false);
    if (attachToParent) {
      // Calling with attachToParent true and a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLibraryDeviceBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break at any check stops the remaining lookups and carries the current id to the error
    // path.
    missingId: {
      id = R.id.empty_device_view;
      ConstraintLayout emptyDeviceView = rootView.findViewById(id);
      if (emptyDeviceView == null) {
        break missingId;
      }

      id = R.id.item_list;
      EmptyRecyclerView itemList = rootView.findViewById(id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = rootView.findViewById(id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException if the supplied root is not a RelativeLayout.
      return new FragmentLibraryDeviceBinding((RelativeLayout) rootView, emptyDeviceView, itemList,
          textView2, title);
    }
    // For example, with empty_device_view present but item_list missing, the loop of checks stops
    // at the second lookup and the message names item_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
