/*
 * Each switch reads its stored value once and then writes changes as they happen. The cellular
 * switch writes through the download librarian, and the promotions switch writes straight to
 * preferences. The same token check picks both the button label and what the button does. With no
 * token it returns RESULT_SIGN_IN at once; with a token it asks about content deletion and then
 * clears the account. The storage dialog lists internal storage first and SD cards after, and
 * storing null for index 0 keeps the default location.
 */
package com.vallavex.big_finish;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.utils.ContentDeletionHelper;
import com.vallavex.big_finish.utils.DebugHelper;
import com.vallavex.big_finish.utils.FileHelper;
import com.vallavex.big_finish.utils.PreferenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Download, notification and storage settings plus sign in/out and links. Started for a result:
 * RESULT_SIGNED_OUT makes the library rerun the onboarding and login check, RESULT_SIGN_IN opens
 * login directly.
 */
public class SettingsActivity extends BaseActivity {
    private static final int RESULT_SIGNED_OUT = 1111;
    private static final int RESULT_SIGN_IN = 1212;
    private static final String FACEBOOK_URL = "https://www.facebook.com/audiostore.example";
    private static final String TWITTER_URL = "https://twitter.com/audiostore_example";

    protected SwitchCompat switchCellDownloads;
    protected SwitchCompat switchCellPromotions;
    protected View storageRow;
    protected Button buttonLogOut;

    void afterViews() {
        final PreferenceHelper preferenceHelper = PreferenceHelper.get(this);
        // The listeners are set after the initial state so showing the screen changes nothing.
        switchCellDownloads.setChecked(preferenceHelper.getAllowCellularDownloads());
        switchCellDownloads.setOnCheckedChangeListener((button, isChecked) ->
                BigFinish.getDownloadLibrarian().setAllowCellularDownloads(isChecked));
        switchCellPromotions.setChecked(preferenceHelper.getAllowPromotionalNotifications());
        switchCellPromotions.setOnCheckedChangeListener((button, isChecked) ->
                preferenceHelper.setAllowPromotionalNotifications(isChecked));
        // There is nothing to choose without a removable volume.
        storageRow.setVisibility(FileHelper.getSDCardDirs(this).isEmpty() ? View.GONE : View.VISIBLE);
        if (preferenceHelper.getToken() == null) {
            buttonLogOut.setText("Sign In");
        }
    }

    void onStorageClick() {
        // Changing the download folder during a download is refused, and the stored path stays
        // unchanged.
        if (BigFinish.getDownloadLibrarian().isDownloading()) {
            Toast.makeText(this, "The storage location cannot be changed while downloading.", Toast.LENGTH_LONG).show();
            return;
        }
        final List<File> dirs = new ArrayList<>();
        dirs.add(FileHelper.getDefaultStorageDirectory(this));
        dirs.addAll(FileHelper.getSDCardDirs(this));
        List<String> names = new ArrayList<>();
        for (File dir : dirs) {
            // Names run parallel to dirs, and the first entry is always internal storage. With one
            // card the list reads Internal Storage, then SD Card followed by that card's path.
            names.add(names.isEmpty() ? "Internal Storage" : "SD Card (" + dir.getAbsolutePath() + ")");
        }
        new MaterialDialog.Builder(this)
                .title("Download Location")
                .items(names)
                .itemsCallbackSingleChoice(dirs.indexOf(FileHelper.getPreferredStorageDirectory(this)), (dialog, itemView, which, text) -> {
                    // No stored path means the default internal location.
                    PreferenceHelper.get(this).setStoragePath(which == 0 ? null : dirs.get(which).getAbsolutePath());
                    return true;
                })
                .positiveText("OK")
                .show();
    }

    void onLogOutClick() {
        if (PreferenceHelper.get(this).getToken() == null) {
            setResult(RESULT_SIGN_IN);
            finish();
            return;
        }
        ContentDeletionHelper.requestContentDeletion(this, new ContentDeletionHelper.ContentDeletionAuthorization() {
            @Override
            public void onAuthorized(boolean deleteAllDownloads) {
                // Downloads are stopped before the database delete and the session reset below.
                BigFinish.getDownloadLibrarian().stopAllDownloads();
                // -1 is no customer: every boxset except the demo account's is removed.
                DBHandler.getInstance(SettingsActivity.this).deleteUnauthorizedBoxsets(null, -1);
                PreferenceHelper preferenceHelper = PreferenceHelper.get(SettingsActivity.this);
                preferenceHelper.setToken(null);
                preferenceHelper.setCustomerId(-1);
                // Setting this back to true makes OnboardingActivity.shouldShow return true again.
                preferenceHelper.setFirstTimeLaunch(true);
                setResult(RESULT_SIGNED_OUT);
                finish();
            }

            @Override
            public void onCanceled() {
            }
        });
    }

    void onAcknowledgementsClick() {
        startActivity(new Intent(this, AcknowledgementsActivity.class));
    }

    void onPrivacyPolicyClick() {
        // The path is appended to STORE_URL as it is, with no separator added.
        openUrl(StoreFragment.STORE_URL + "privacy-policy");
    }

    void onEmailClick() {
        DebugHelper.emailDebugInfo(this);
    }

    void onFacebookClick() {
        openUrl(FACEBOOK_URL);
    }

    void onTwitterClick() {
        openUrl(TWITTER_URL);
    }

    private void openUrl(String url) {
        try {
            // With no app to handle ACTION_VIEW, startActivity throws ActivityNotFoundException,
            // and the toast is shown instead of a crash.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No app can open " + url, Toast.LENGTH_LONG).show();
        }
    }
}
