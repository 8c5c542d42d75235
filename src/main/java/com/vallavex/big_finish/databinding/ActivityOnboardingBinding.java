/*
 * Wraps the onboarding screen layout and keeps direct references to five child views under its
 * ConstraintLayout root, so callers do not repeat lookups. Both inflate overloads end in bind.
 * bind searches the root's tree for each view in a fixed order and throws on the first one it
 * cannot find. Only when all five are found does bind call the private constructor, so every
 * public field is non-null. getRoot hands back the same root view so it can be set as content or
 * added to a container.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.vallavex.big_finish.R;

public final class ActivityOnboardingBinding implements ViewBinding {
  /**
   * Set once in the constructor and reachable only through getRoot, whose return type is narrowed
   * to ConstraintLayout so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonSignIn;

  @NonNull
  public final Button buttonTry;

  @NonNull
  public final LinearLayout dotsLayout;

  @NonNull
  public final TextView suggestionTextView;

  @NonNull
  public final ViewPager viewPager;

  private ActivityOnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonSignIn, @NonNull Button buttonTry,
      @NonNull LinearLayout dotsLayout, @NonNull TextView suggestionTextView,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.buttonSignIn = buttonSignIn;
    this.buttonTry = buttonTry;
    this.dotsLayout = dotsLayout;
    this.suggestionTextView = suggestionTextView;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflated root gets no layout parameters from a container and stays
   * detached.
   */
  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root rather than the parent, which
    // bind needs; a non-null parent still lets the inflater build layout parameters suited to it.
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    // Attachment happens here by hand instead; if attachToParent is true while parent is null,
    // addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.buttonSignIn;
      MaterialButton buttonSignIn = rootView.findViewById(id);
      if (buttonSignIn == null) {
        break missingId;
      }

      id = R.id.buttonTry;
      Button buttonTry = rootView.findViewById(id);
      if (buttonTry == null) {
        break missingId;
      }

      id = R.id.dotsLayout;
      LinearLayout dotsLayout = rootView.findViewById(id);
      if (dotsLayout == null) {
        break missingId;
      }

      id = R.id.suggestionTextView;
      TextView suggestionTextView = rootView.findViewById(id);
      if (suggestionTextView == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a ConstraintLayout; any other root type
      // throws ClassCastException here.
      return new ActivityOnboardingBinding((ConstraintLayout) rootView, buttonSignIn, buttonTry,
          dotsLayout, suggestionTextView, viewPager);
    }
    // getResourceName returns the full package:type/entry name. So if buttonSignIn is found but
    // buttonTry is not, the message ends in ":id/buttonTry". Later views in the order go
    // unreported until the earlier gap is filled.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
