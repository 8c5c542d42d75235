/*
 * Inflates the fragment_player layout and keeps typed references to its views, so callers reach
 * them through fields instead of repeated lookups. Both inflate overloads build the root view and
 * pass it to bind, which can also be called alone on a view inflated elsewhere. bind looks up
 * fourteen child ids in a fixed order and stops at the first one not found, throwing with that
 * id's resource name. Only when every id is found does it call the private constructor, so every
 * field of a returned instance is non-null. The root LinearLayout is stored twice, as rootView and
 * as playerBackground.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vallavex.big_finish.R;

public final class FragmentPlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backwardButton;

  @NonNull
  public final Button buttonPlaybackSpeed;

  @NonNull
  public final ImageButton chapterButton;

  @NonNull
  public final ProgressBar chapterProgressBar;

  @NonNull
  public final LinearLayout controlView;

  @NonNull
  public final TextView elapsedTime;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final ImageButton forwardButton;

  @NonNull
  public final ImageView playerArtworkView;

  /**
   * Holds the same object as rootView, because bind assigns the root itself here rather than
   * searching for a child.
   */
  @NonNull
  public final LinearLayout playerBackground;

  @NonNull
  public final TextView remainingTime;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final AppBarLayout test;

  @NonNull
  public final ImageButton timerButton;

  @NonNull
  public final Toolbar toolbar;

  private FragmentPlayerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backwardButton, @NonNull Button buttonPlaybackSpeed,
      @NonNull ImageButton chapterButton, @NonNull ProgressBar chapterProgressBar,
      @NonNull LinearLayout controlView, @NonNull TextView elapsedTime,
      @NonNull FloatingActionButton fab, @NonNull ImageButton forwardButton,
      @NonNull ImageView playerArtworkView, @NonNull LinearLayout playerBackground,
      @NonNull TextView remainingTime, @NonNull SeekBar seekBar, @NonNull AppBarLayout test,
      @NonNull ImageButton timerButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.backwardButton = backwardButton;
    this.buttonPlaybackSpeed = buttonPlaybackSpeed;
    this.chapterButton = chapterButton;
    this.chapterProgressBar = chapterProgressBar;
    this.controlView = controlView;
    this.elapsedTime = elapsedTime;
    this.fab = fab;
    this.forwardButton = forwardButton;
    this.playerArtworkView = playerArtworkView;
    this.playerBackground = playerBackground;
    this.remainingTime = remainingTime;
    this.seekBar = seekBar;
    this.test = test;
    this.timerButton = timerButton;
    this.toolbar = toolbar;
  }

  /**
   * Returns the root narrowed to LinearLayout, so callers can use LinearLayout methods without
   * casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container and is not attached, so
    // the caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the call returns the layout's own root rather
    // than the parent, and bind needs that root. When attachToParent is true, parent must be
    // non-null for the addView call.
    View root = inflater.inflate(R.layout.fragment_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The lookups run in the order written, so if both backwardButton and seekBar are absent,
      // the exception names backwardButton.
      id = R.id.backwardButton;
      ImageButton backwardButton = rootView.findViewById(id);
      if (backwardButton == null) {
        break missingId;
      }

      id = R.id.buttonPlaybackSpeed;
      Button buttonPlaybackSpeed = rootView.findViewById(id);
      if (buttonPlaybackSpeed == null) {
        break missingId;
      }

      id = R.id.chapter_button;
      ImageButton chapterButton = rootView.findViewById(id);
      if (chapterButton == null) {
        break missingId;
      }

      id = R.id.chapterProgressBar;
      ProgressBar chapterProgressBar = rootView.findViewById(id);
      if (chapterProgressBar == null) {
        break missingId;
      }

      id = R.id.controlView;
      LinearLayout controlView = rootView.findViewById(id);
      if (controlView == null) {
        break missingId;
      }

      id = R.id.elapsedTime;
      TextView elapsedTime = rootView.findViewById(id);
      if (elapsedTime == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.forwardButton;
      ImageButton forwardButton = rootView.findViewById(id);
      if (forwardButton == null) {
        break missingId;
      }

      id = R.id.playerArtworkView;
      ImageView playerArtworkView = rootView.findViewById(id);
      if (playerArtworkView == null) {
        break missingId;
      }

      // No lookup happens and id is not updated here. If the root is not a LinearLayout, this cast
      // throws ClassCastException instead of the missing-view error.
      LinearLayout playerBackground = (LinearLayout) rootView;

      id = R.id.remainingTime;
      TextView remainingTime = rootView.findViewById(id);
      if (remainingTime == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = rootView.findViewById(id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.test;
      AppBarLayout test = rootView.findViewById(id);
      if (test == null) {
        break missingId;
      }

      id = R.id.timer_button;
      ImageButton timerButton = rootView.findViewById(id);
      if (timerButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast again for rootView, so rootView and playerBackground end up as the same
      // view.
      return new FragmentPlayerBinding((LinearLayout) rootView, backwardButton, buttonPlaybackSpeed,
          chapterButton, chapterProgressBar, controlView, elapsedTime, fab, forwardButton,
          playerArtworkView, playerBackground, remainingTime, seekBar, test, timerButton, toolbar);
    }
    // getResourceName turns the int id into its full resource name for the message, so the failure
    // names the view instead of giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
