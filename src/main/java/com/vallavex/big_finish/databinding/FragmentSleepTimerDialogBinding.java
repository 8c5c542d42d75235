/*
 * Inflates fragment_sleep_timer_dialog and keeps typed references to its views: five Buttons, a
 * TextView, an AppBarLayout, a Toolbar and a LinearLayout. inflate builds the root and passes it
 * to bind. bind looks up eight child ids in a fixed order and throws on the first one missing. It
 * assigns the root itself to contentLayout without a lookup, so contentLayout and rootView are the
 * same object. Because the private constructor is reached only after every lookup succeeds, all
 * fields of an instance are non-null.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.vallavex.big_finish.R;

public final class FragmentSleepTimerDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonAddFiveMinute;

  @NonNull
  public final Button buttonAddTenMinute;

  @NonNull
  public final Button buttonChapterEnd;

  @NonNull
  public final Button buttonOff;

  @NonNull
  public final Button buttonTrackEnd;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final AppBarLayout test;

  @NonNull
  public final TextView textViewSleepTimer;

  @NonNull
  public final Toolbar toolbar;

  private FragmentSleepTimerDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonAddFiveMinute, @NonNull Button buttonAddTenMinute,
      @NonNull Button buttonChapterEnd, @NonNull Button buttonOff, @NonNull Button buttonTrackEnd,
      @NonNull LinearLayout contentLayout, @NonNull AppBarLayout test,
      @NonNull TextView textViewSleepTimer, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.buttonAddFiveMinute = buttonAddFiveMinute;
    this.buttonAddTenMinute = buttonAddTenMinute;
    this.buttonChapterEnd = buttonChapterEnd;
    this.buttonOff = buttonOff;
    this.buttonTrackEnd = buttonTrackEnd;
    this.contentLayout = contentLayout;
    this.test = test;
    this.textViewSleepTimer = textViewSleepTimer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSleepTimerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no container layout params and leaves it unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSleepTimerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout root, which bind needs.
    // When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_sleep_timer_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSleepTimerDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The five button lookups come first, so a missing button is reported before a missing test,
      // textViewSleepTimer or toolbar.
      id = R.id.buttonAddFiveMinute;
      Button buttonAddFiveMinute = rootView.findViewById(id);
      if (buttonAddFiveMinute == null) {
        break missingId;
      }

      id = R.id.buttonAddTenMinute;
      Button buttonAddTenMinute = rootView.findViewById(id);
      if (buttonAddTenMinute == null) {
        break missingId;
      }

      id = R.id.buttonChapterEnd;
      Button buttonChapterEnd = rootView.findViewById(id);
      if (buttonChapterEnd == null) {
        break missingId;
      }

      id = R.id.buttonOff;
      Button buttonOff = rootView.findViewById(id);
      if (buttonOff == null) {
        break missingId;
      }

      id = R.id.buttonTrackEnd;
      Button buttonTrackEnd = rootView.findViewById(id);
      if (buttonTrackEnd == null) {
        break missingId;
      }

      // contentLayout is the root itself, so no id is checked and id keeps the previous step's
      // value. A root that is not a LinearLayout throws ClassCastException here, before the
      // remaining lookups run.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.test;
      AppBarLayout test = rootView.findViewById(id);
      if (test == null) {
        break missingId;
      }

      id = R.id.textViewSleepTimer;
      TextView textViewSleepTimer = rootView.findViewById(id);
      if (textViewSleepTimer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast again for rootView, so rootView and contentLayout are the same view.
      return new FragmentSleepTimerDialogBinding((LinearLayout) rootView, buttonAddFiveMinute,
          buttonAddTenMinute, buttonChapterEnd, buttonOff, buttonTrackEnd, contentLayout, test,
          textViewSleepTimer, toolbar);
    }
    // id holds the value set by the step that failed, and it is turned into a resource name for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
