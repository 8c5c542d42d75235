/*
 * Binds the fragment_library_bonus_content layout, whose root LinearLayout doubles as
 * contentLayout and contains one required RecyclerView. Both inflate overloads end in bind, which
 * checks that single child and then builds the binding.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.vallavex.big_finish.R;

public final class FragmentLibraryBonusContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final RecyclerView itemList;

  private FragmentLibraryBonusContentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull RecyclerView itemList) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.itemList = itemList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLibraryBonusContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is neither attached nor given container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLibraryBonusContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_library_bonus_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLibraryBonusContentBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root that is not a LinearLayout fails with
    // ClassCastException before item_list is checked.
    LinearLayout contentLayout = (LinearLayout) rootView;

    // With only one required child, this check is written directly instead of through a labelled
    // block. findViewById searches the root and its descendants.
    View itemList = rootView.findViewById(R.id.item_list);
    if (itemList == null) {
      String missingId = rootView.getResources().getResourceName(R.id.item_list);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // Throws ClassCastException if the view carrying item_list is not a RecyclerView.
    RecyclerView itemList1 = (RecyclerView) itemList;

    return new FragmentLibraryBonusContentBinding((LinearLayout) rootView, contentLayout, itemList1);
  }
}
