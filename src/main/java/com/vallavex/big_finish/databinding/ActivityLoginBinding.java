/*
 * Binds the activity_login layout to typed fields for its ten child views: the form containers,
 * email and password fields, the remember-email switch, the sign-in and cancel buttons, an image
 * and a progress bar. inflate creates the view tree from the layout and passes it to bind. bind
 * looks up each child by ID in a fixed order and builds the binding only if every lookup succeeds.
 * Otherwise it throws an exception that names the first view it could not find.
 */
package com.vallavex.big_finish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.vallavex.big_finish.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonSignIn;

  @NonNull
  public final EditText email;

  @NonNull
  public final LinearLayout formLogin;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final FrameLayout loginForm;

  @NonNull
  public final ProgressBar loginProgress;

  @NonNull
  public final EditText password;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final SwitchCompat switchRememberEmail;

  /**
   * The constructor is private, so every instance comes from bind after all ten views have been
   * found non-null.
   */
  private ActivityLoginBinding(@NonNull CoordinatorLayout rootView, @NonNull Button buttonCancel,
      @NonNull Button buttonSignIn, @NonNull EditText email, @NonNull LinearLayout formLogin,
      @NonNull ImageView imageView2, @NonNull FrameLayout loginForm,
      @NonNull ProgressBar loginProgress, @NonNull EditText password, @NonNull ScrollView scrollView,
      @NonNull SwitchCompat switchRememberEmail) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonSignIn = buttonSignIn;
    this.email = email;
    this.formLogin = formLogin;
    this.imageView2 = imageView2;
    this.loginForm = loginForm;
    this.loginProgress = loginProgress;
    this.password = password;
    this.scrollView = scrollView;
    this.switchRememberEmail = switchRememberEmail;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false for attaching, and attachment is done by addView instead. parent may
    // be null only when attachToParent is false.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and each one overwrites id before it checks. For example, if
    // both buttons are found but email is not, the break leaves id equal to R.id.email, and the
    // exception reports email even if later views are also missing.
    missingId: {
      id = R.id.buttonCancel;
      Button buttonCancel = rootView.findViewById(id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonSignIn;
      Button buttonSignIn = rootView.findViewById(id);
      if (buttonSignIn == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = rootView.findViewById(id);
      if (email == null) {
        break missingId;
      }

      id = R.id.formLogin;
      LinearLayout formLogin = rootView.findViewById(id);
      if (formLogin == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = rootView.findViewById(id);
      if (imageView2 == null) {
        break missingId;
      }

      // Layout IDs with underscores, login_form and login_progress, are read through their own
      // R.id names but stored in camel-case fields.
      id = R.id.login_form;
      FrameLayout loginForm = rootView.findViewById(id);
      if (loginForm == null) {
        break missingId;
      }

      id = R.id.login_progress;
      ProgressBar loginProgress = rootView.findViewById(id);
      if (loginProgress == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = rootView.findViewById(id);
      if (password == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.switchRememberEmail;
      SwitchCompat switchRememberEmail = rootView.findViewById(id);
      if (switchRememberEmail == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout. If all ten lookups succeed but the root has another
      // type, this cast throws ClassCastException.
      return new ActivityLoginBinding((CoordinatorLayout) rootView, buttonCancel, buttonSignIn,
          email, formLogin, imageView2, loginForm, loginProgress, password, scrollView,
          switchRememberEmail);
    }
    // getResourceName turns the failing integer ID into its full resource name, so the message
    // names the view and not a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
