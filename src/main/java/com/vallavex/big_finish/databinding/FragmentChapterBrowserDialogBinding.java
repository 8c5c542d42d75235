/*
 * Binds the chapter browser dialog layout. Its LinearLayout root doubles as the content layout,
 * and a RecyclerView, an app bar and a toolbar are found beneath it. The inflate overloads go
 * through bind, which throws a NullPointerException naming the first of those three ids it cannot
 * find; otherwise every field is non-null.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.vallavex.big_finish.R;

public final class FragmentChapterBrowserDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the root returned by getRoot, not a separate child view, so changes to either
   * affect both.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final RecyclerView itemList;

  /**
   * Holds the AppBarLayout found under the id test.
   */
  @NonNull
  public final AppBarLayout test;

  @NonNull
  public final Toolbar toolbar;

  private FragmentChapterBrowserDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull RecyclerView itemList,
      @NonNull AppBarLayout test, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.itemList = itemList;
    this.test = test;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChapterBrowserDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChapterBrowserDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the returned view is the layout root, which bind then
    // casts to LinearLayout.
    View root = inflater.inflate(R.layout.fragment_chapter_browser_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChapterBrowserDialogBinding bind(@NonNull View rootView) {
    // The root view itself is the content layout.
    LinearLayout contentLayout = (LinearLayout) rootView;

    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The cast above runs before any lookup, so a root that is not a LinearLayout throws
    // ClassCastException before any missing child can be reported.
    missingId: {
      id = R.id.item_list;
      RecyclerView itemList = rootView.findViewById(id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.test;
      AppBarLayout test = rootView.findViewById(id);
      if (test == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // rootView is cast again for the root field, giving two references to the one view.
      return new FragmentChapterBrowserDialogBinding((LinearLayout) rootView, contentLayout,
          itemList, test, toolbar);
    }
    // If item_list is found but test is not, id still holds R.id.test and the message ends in
    // ":id/test".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
