/*
 * Holds the views of the item_chapter layout: a progress bar and the chapter's timestamp and title
 * text views, under a RelativeLayout root. inflate creates the layout and delegates to bind, which
 * checks the three children in order. bind throws a NullPointerException naming the first child
 * that cannot be found, so an instance is only built when all three exist.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallavex.big_finish.R;

public final class ItemChapterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar chapterBrowserProgressBar;

  @NonNull
  public final TextView chapterTimestamp;

  @NonNull
  public final TextView chapterTitle;

  private ItemChapterBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar chapterBrowserProgressBar, @NonNull TextView chapterTimestamp,
      @NonNull TextView chapterTitle) {
    this.rootView = rootView;
    this.chapterBrowserProgressBar = chapterBrowserProgressBar;
    this.chapterTimestamp = chapterTimestamp;
    this.chapterTitle = chapterTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the parent only sets layout parameters. The manual
    // addView below runs only for attachToParent=true and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_chapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChapterBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.chapter_browser_progress_bar;
      ProgressBar chapterBrowserProgressBar = rootView.findViewById(id);
      if (chapterBrowserProgressBar == null) {
        break missingId;
      }

      id = R.id.chapter_timestamp;
      TextView chapterTimestamp = rootView.findViewById(id);
      if (chapterTimestamp == null) {
        break missingId;
      }

      id = R.id.chapter_title;
      TextView chapterTitle = rootView.findViewById(id);
      if (chapterTitle == null) {
        break missingId;
      }

      // This cast requires a RelativeLayout root and throws ClassCastException otherwise.
      return new ItemChapterBinding((RelativeLayout) rootView, chapterBrowserProgressBar,
          chapterTimestamp, chapterTitle);
    }
    // Example: if chapter_browser_progress_bar is found and chapter_timestamp is not, id holds
    // R.id.chapter_timestamp. The message names the timestamp, and chapter_title is never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
