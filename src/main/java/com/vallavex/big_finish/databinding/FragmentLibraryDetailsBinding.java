/*
 * Binds the fragment_library_details layout, whose LinearLayout root also serves as contentLayout
 * and contains a RecyclerView, a TabLayout and an AppBarLayout. Both inflate overloads funnel into
 * bind. bind casts the root, then resolves the three children in order and throws naming the first
 * id it cannot find.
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

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.vallavex.big_finish.R;

public final class FragmentLibraryDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView, because bind casts the root instead of looking up a
   * child.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final AppBarLayout test;

  private FragmentLibraryDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull RecyclerView itemList,
      @NonNull TabLayout tabs, @NonNull AppBarLayout test) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.itemList = itemList;
    this.tabs = tabs;
    this.test = test;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLibraryDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is unattached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLibraryDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_library_details, parent, false);
    if (attachToParent) {
      // When attachToParent is true a non-null parent is required, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLibraryDetailsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // The root is cast before any id is recorded. If it is not a LinearLayout, a
      // ClassCastException escapes instead of the missing-view message.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.item_list;
      RecyclerView itemList = rootView.findViewById(id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.test;
      // The field name test is kept as it stands; the lookup requires the view with id test to be
      // an AppBarLayout, or the assignment throws ClassCastException.
      AppBarLayout test = rootView.findViewById(id);
      if (test == null) {
        break missingId;
      }

      return new FragmentLibraryDetailsBinding((LinearLayout) rootView, contentLayout, itemList,
          tabs, test);
    }
    // Only a break reaches here, so id is item_list, tabs or test, whichever check failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
