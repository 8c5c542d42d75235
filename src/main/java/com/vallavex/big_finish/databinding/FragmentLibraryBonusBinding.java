/*
 * Holds the views of the fragment_library_bonus layout: a RelativeLayout root, an empty-state
 * ConstraintLayout, an EmptyRecyclerView list and two TextViews. The inflate overloads inflate the
 * layout and pass its root to bind. bind resolves the four children in a fixed order and either
 * builds the binding or throws naming the first id it could not find.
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

public final class FragmentLibraryBonusBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout emptyBonusView;

  /**
   * Typed as EmptyRecyclerView, so the item_list view in this layout must be that class or a
   * subclass; otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final EmptyRecyclerView itemList;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView title;

  private FragmentLibraryBonusBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout emptyBonusView, @NonNull EmptyRecyclerView itemList,
      @NonNull TextView textView2, @NonNull TextView title) {
    this.rootView = rootView;
    this.emptyBonusView = emptyBonusView;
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
  public static FragmentLibraryBonusBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false leaves the inflated root detached and without
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLibraryBonusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_library_bonus, parent, false);
    if (attachToParent) {
      // A caller that passes true must also pass a non-null parent, since addView is invoked on it
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLibraryBonusBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each break skips the remaining lookups, so later views are never searched once one is
    // missing.
    missingId: {
      id = R.id.empty_bonus_view;
      ConstraintLayout emptyBonusView = rootView.findViewById(id);
      if (emptyBonusView == null) {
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

      // Throws ClassCastException if the supplied view is not a RelativeLayout.
      return new FragmentLibraryBonusBinding((RelativeLayout) rootView, emptyBonusView, itemList,
          textView2, title);
    }
    // getResourceName turns the recorded integer id into a readable name of the form
    // package:id/name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
