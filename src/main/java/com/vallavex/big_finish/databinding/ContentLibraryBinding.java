/*
 * Binds the library content layout, whose children are partly optional. An app bar, a content
 * container and a toolbar must be present. Ten other views, namely the mini player pieces, a
 * divider, a guideline and the player container and overlay, are stored as null when absent. The
 * inflate overloads route into bind, which throws only when a required view is missing. The root
 * is held as a plain View without a cast, so a root of any type is accepted. Callers must
 * null-check the @Nullable fields before use.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vallavex.big_finish.R;

public final class ContentLibraryBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final FrameLayout contentContainer;

  /**
   * First of the optional references: bind stores whatever findViewById returns, including null,
   * for this field and the nine fields after it.
   */
  @Nullable
  public final FrameLayout divider;

  @Nullable
  public final Guideline guideline;

  @Nullable
  public final LinearLayout miniPlayer;

  @Nullable
  public final ImageView miniPlayerArtView;

  @Nullable
  public final TextView miniPlayerChapter;

  @Nullable
  public final FloatingActionButton miniPlayerFab;

  @Nullable
  public final ProgressBar miniPlayerProgressBar;

  @Nullable
  public final TextView miniPlayerTitle;

  @Nullable
  public final FrameLayout playerContainer;

  @Nullable
  public final FrameLayout playerOverlay;

  /**
   * Required again, unlike the ten fields just above; bind checks it last.
   */
  @NonNull
  public final Toolbar toolbar;

  private ContentLibraryBinding(@NonNull View rootView, @NonNull AppBarLayout appBar,
      @NonNull FrameLayout contentContainer, @Nullable FrameLayout divider,
      @Nullable Guideline guideline, @Nullable LinearLayout miniPlayer,
      @Nullable ImageView miniPlayerArtView, @Nullable TextView miniPlayerChapter,
      @Nullable FloatingActionButton miniPlayerFab, @Nullable ProgressBar miniPlayerProgressBar,
      @Nullable TextView miniPlayerTitle, @Nullable FrameLayout playerContainer,
      @Nullable FrameLayout playerOverlay, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.contentContainer = contentContainer;
    this.divider = divider;
    this.guideline = guideline;
    this.miniPlayer = miniPlayer;
    this.miniPlayerArtView = miniPlayerArtView;
    this.miniPlayerChapter = miniPlayerChapter;
    this.miniPlayerFab = miniPlayerFab;
    this.miniPlayerProgressBar = miniPlayerProgressBar;
    this.miniPlayerTitle = miniPlayerTitle;
    this.playerContainer = playerContainer;
    this.playerOverlay = playerOverlay;
    this.toolbar = toolbar;
  }

  /**
   * Returned as a plain View, since bind accepts a root of any type and never casts it.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so root is the layout's own top view; attaching, if asked
    // for, follows via addView and fails with NullPointerException when parent is null.
    View root = inflater.inflate(R.layout.content_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentLibraryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing;
    // the views in between are optional and may be null.
    int id;
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.content_container;
      FrameLayout contentContainer = rootView.findViewById(id);
      if (contentContainer == null) {
        break missingId;
      }

      // Optional lookups pass their id straight to findViewById and leave id untouched, so id
      // still names the last required view checked.
      FrameLayout divider = rootView.findViewById(R.id.divider);

      Guideline guideline = rootView.findViewById(R.id.guideline);

      LinearLayout miniPlayer = rootView.findViewById(R.id.mini_player);

      ImageView miniPlayerArtView = rootView.findViewById(R.id.mini_player_art_view);

      TextView miniPlayerChapter = rootView.findViewById(R.id.mini_player_chapter);

      FloatingActionButton miniPlayerFab = rootView.findViewById(R.id.mini_player_fab);

      ProgressBar miniPlayerProgressBar = rootView.findViewById(R.id.mini_player_progress_bar);

      TextView miniPlayerTitle = rootView.findViewById(R.id.mini_player_title);

      FrameLayout playerContainer = rootView.findViewById(R.id.player_container);

      FrameLayout playerOverlay = rootView.findViewById(R.id.player_overlay);

      // id is assigned before this lookup so that a missing toolbar, not content_container, is
      // named in the exception.
      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // rootView goes into the binding exactly as passed, with no cast.
      return new ContentLibraryBinding(rootView, appBar, contentContainer, divider, guideline,
          miniPlayer, miniPlayerArtView, miniPlayerChapter, miniPlayerFab, miniPlayerProgressBar,
          miniPlayerTitle, playerContainer, playerOverlay, toolbar);
    }
    // With appBar and content_container present but no toolbar, the message ends in ":id/toolbar";
    // a missing optional view never leads here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
