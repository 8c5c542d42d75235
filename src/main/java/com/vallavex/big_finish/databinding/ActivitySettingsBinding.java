/*
 * Binds the settings screen layout to sixteen typed child references plus its CoordinatorLayout
 * root. Inflation goes through the two inflate overloads into bind. bind finds each child by id in
 * a fixed order and aborts with a NullPointerException naming the first id it does not find. The
 * private constructor runs only when all sixteen lookups succeed, so every final field can be used
 * without a null check.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.vallavex.big_finish.R;

public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Kept private; getRoot is the only accessor and returns it typed as CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Button buttonAcknowledgements;

  @NonNull
  public final ImageButton buttonEmail;

  @NonNull
  public final ImageButton buttonFacebook;

  @NonNull
  public final Button buttonLogOut;

  @NonNull
  public final Button buttonPrivacyPolicy;

  @NonNull
  public final Button buttonStorage;

  @NonNull
  public final ImageButton buttonTwitter;

  @NonNull
  public final TextView copyright;

  @NonNull
  public final FrameLayout copyrightFrame;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final LinearLayout socialLayout;

  /**
   * Looked up under the id storage_row, while every other field here is found under an id spelled
   * like the field. Renaming either the field or the id means changing bind as well.
   */
  @NonNull
  public final TableRow storageRow;

  @NonNull
  public final SwitchCompat switchCellDownloads;

  @NonNull
  public final SwitchCompat switchCellPromotions;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null. The parameter order must match the call at the end of bind.
   */
  private ActivitySettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull Button buttonAcknowledgements,
      @NonNull ImageButton buttonEmail, @NonNull ImageButton buttonFacebook,
      @NonNull Button buttonLogOut, @NonNull Button buttonPrivacyPolicy,
      @NonNull Button buttonStorage, @NonNull ImageButton buttonTwitter,
      @NonNull TextView copyright, @NonNull FrameLayout copyrightFrame, @NonNull ImageView logo,
      @NonNull NestedScrollView scroll, @NonNull LinearLayout socialLayout,
      @NonNull TableRow storageRow, @NonNull SwitchCompat switchCellDownloads,
      @NonNull SwitchCompat switchCellPromotions) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.buttonAcknowledgements = buttonAcknowledgements;
    this.buttonEmail = buttonEmail;
    this.buttonFacebook = buttonFacebook;
    this.buttonLogOut = buttonLogOut;
    this.buttonPrivacyPolicy = buttonPrivacyPolicy;
    this.buttonStorage = buttonStorage;
    this.buttonTwitter = buttonTwitter;
    this.copyright = copyright;
    this.copyrightFrame = copyrightFrame;
    this.logo = logo;
    this.scroll = scroll;
    this.socialLayout = socialLayout;
    this.storageRow = storageRow;
    this.switchCellDownloads = switchCellDownloads;
    this.switchCellPromotions = switchCellPromotions;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root itself; the parent, when given, only shapes
    // the layout parameters.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // Attaching after inflation; with attachToParent true the parent must be non-null, or addView
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each failed lookup jumps out of this labeled block to the error path while id still holds
    // the resource that was not found.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.buttonAcknowledgements;
      Button buttonAcknowledgements = rootView.findViewById(id);
      if (buttonAcknowledgements == null) {
        break missingId;
      }

      id = R.id.buttonEmail;
      ImageButton buttonEmail = rootView.findViewById(id);
      if (buttonEmail == null) {
        break missingId;
      }

      id = R.id.buttonFacebook;
      ImageButton buttonFacebook = rootView.findViewById(id);
      if (buttonFacebook == null) {
        break missingId;
      }

      id = R.id.buttonLogOut;
      Button buttonLogOut = rootView.findViewById(id);
      if (buttonLogOut == null) {
        break missingId;
      }

      id = R.id.buttonPrivacyPolicy;
      Button buttonPrivacyPolicy = rootView.findViewById(id);
      if (buttonPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.buttonStorage;
      Button buttonStorage = rootView.findViewById(id);
      if (buttonStorage == null) {
        break missingId;
      }

      id = R.id.buttonTwitter;
      ImageButton buttonTwitter = rootView.findViewById(id);
      if (buttonTwitter == null) {
        break missingId;
      }

      id = R.id.copyright;
      TextView copyright = rootView.findViewById(id);
      if (copyright == null) {
        break missingId;
      }

      id = R.id.copyrightFrame;
      FrameLayout copyrightFrame = rootView.findViewById(id);
      if (copyrightFrame == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = rootView.findViewById(id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.socialLayout;
      LinearLayout socialLayout = rootView.findViewById(id);
      if (socialLayout == null) {
        break missingId;
      }

      id = R.id.storage_row;
      TableRow storageRow = rootView.findViewById(id);
      if (storageRow == null) {
        break missingId;
      }

      id = R.id.switchCellDownloads;
      SwitchCompat switchCellDownloads = rootView.findViewById(id);
      if (switchCellDownloads == null) {
        break missingId;
      }

      id = R.id.switchCellPromotions;
      SwitchCompat switchCellPromotions = rootView.findViewById(id);
      if (switchCellPromotions == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeed. The cast requires the layout root to be a
      // CoordinatorLayout; any other type throws ClassCastException.
      return new ActivitySettingsBinding((CoordinatorLayout) rootView, appBar,
          buttonAcknowledgements, buttonEmail, buttonFacebook, buttonLogOut, buttonPrivacyPolicy,
          buttonStorage, buttonTwitter, copyright, copyrightFrame, logo, scroll, socialLayout,
          storageRow, switchCellDownloads, switchCellPromotions);
    }
    // For example, if buttonEmail is absent, id was last set to R.id.buttonEmail, and the message
    // ends in ":id/buttonEmail". Because appBar, buttonAcknowledgements and the rest are checked
    // in a fixed order, only the earliest gap is reported per call.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
