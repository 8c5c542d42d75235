/*
 * The form fields are set from outside this class, and afterViews then restores the remembered
 * email. Sign-in hides the form behind a progress view and posts a request. OnLogin saves the
 * token and the remember-email choice, then closes the screen. OnError brings the form back with a
 * toast so the user can retry.
 */
package com.vallavex.big_finish;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.vallavex.big_finish.rest.events.LoginEvent;
import com.vallavex.big_finish.utils.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sign-in form. The request goes out on the event bus and the answer comes back as OnLogin or
 * OnError. Success stores the session and returns RESULT_SIGNED_IN; cancel returns
 * RESULT_CANCELED.
 */
public class LoginActivity extends BaseActivity {
    private static final int RESULT_SIGNED_IN = 1111;

    protected EditText email;
    protected EditText password;
    protected SwitchCompat switchRememberEmail;
    protected View loginForm;
    protected View loginProgress;

    public LoginActivity() {
        // This is called in the constructor, so the flag is set before onCreate or any other
        // lifecycle method runs.
        setUseEventBus(true);
    }

    void afterViews() {
        PreferenceHelper preferenceHelper = PreferenceHelper.get(this);
        // The switch shows the stored choice, and the email box is filled only when that choice is
        // on.
        switchRememberEmail.setChecked(preferenceHelper.getRememberUserName());
        if (preferenceHelper.getRememberUserName()) {
            email.setText(preferenceHelper.getUserName());
        }
    }

    void onSignInClick() {
        hideKeyboard();
        // The form is hidden while waiting, so the buttons cannot be pressed again until an error
        // shows it.
        showProgress(true);
        LoginEvent.LoginRequestParameters params = new LoginEvent.LoginRequestParameters(
                email.getText().toString(), password.getText().toString());
        EventBus.getDefault().post(new LoginEvent.OnLoginRequest(params));
    }

    void onCancelClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent.OnLogin event) {
        LoginEvent.LoginResultParameters result = event.getPayload();
        PreferenceHelper preferenceHelper = PreferenceHelper.get(this);
        preferenceHelper.setToken(result.getToken());
        // The login handler passes the customer id in this field.
        preferenceHelper.setCustomerId(result.getSubscriptionLevel());
        boolean remember = switchRememberEmail.isChecked();
        preferenceHelper.setRememberUserName(remember);
        // Turning the switch off stores null, so a previously remembered email is not shown next
        // time.
        preferenceHelper.setUserName(remember ? email.getText().toString() : null);
        setResult(RESULT_SIGNED_IN);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginError(LoginEvent.OnError event) {
        // The fields keep their text, so the user only needs to correct them before retrying.
        showProgress(false);
        Toast.makeText(this, event.getMessage(), Toast.LENGTH_LONG).show();
    }

    private void showProgress(boolean show) {
        loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
        loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
