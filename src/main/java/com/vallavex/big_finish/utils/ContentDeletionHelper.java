/*
 * Asks the user to confirm deleting downloaded content, and skips the question when the database
 * holds no non-demo device items. It reads two counts from the shared DBHandler, picks the warning
 * text, then either authorizes at once or shows a dialog whose two buttons route to the listener.
 * The caller learns the outcome only through the ContentDeletionAuthorization callbacks, which may
 * fire synchronously or later from the dialog.
 */
package com.vallavex.big_finish.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vallavex.big_finish.R;
import com.vallavex.big_finish.database.DBHandler;

public class ContentDeletionHelper {

    /**
     * Both authorization paths pass true to onAuthorized, so the listener cannot tell an automatic
     * approval from one the user confirmed.
     */
    public static void requestContentDeletion(final Context context, final ContentDeletionAuthorization listener) {
        DBHandler dbHandler = DBHandler.getInstance(context);
        int nonDemoDeviceCount = dbHandler.getNonDemoDeviceCount();
        int demoDownloadCount = dbHandler.getDemoDeviceCount();

        String content = "All downloaded content will be deleted from your device. Do you wish to continue?";
        // Any demo device item switches to the longer message, which warns that demo downloads
        // will stay.
        if (demoDownloadCount > 0) {
            content = "All downloaded content will be deleted from your device. Content downloaded from the demo " +
                    "account will remain. Do you wish to continue?";
        }

        // With a non-demo device count of zero there is nothing to warn about, so onAuthorized
        // runs synchronously, before this method returns, and no dialog is shown.
        if (nonDemoDeviceCount == 0) {
            listener.onAuthorized(true);
        } else {
            new MaterialDialog.Builder(context)
                    .title("Caution")
                    .content(content)
                    .positiveText("Delete")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            listener.onAuthorized(true);
                        }
                    })
                    .negativeText("Cancel")
                    .backgroundColor(ContextCompat.getColor(context, android.R.color.white))
                    .positiveColor(ContextCompat.getColor(context, R.color.colorAccent))
                    .contentColor(ContextCompat.getColor(context, android.R.color.primary_text_light))
                    .titleColor(ContextCompat.getColor(context, android.R.color.primary_text_light))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            listener.onCanceled();
                        }
                    })
                    .show();
        }
    }

    /**
     * Receives the result of the confirmation: onAuthorized after approval, onCanceled after the
     * Cancel button.
     */
    public interface ContentDeletionAuthorization {
        void onAuthorized(boolean deleteAllDownloads);
        void onCanceled();
    }
}
