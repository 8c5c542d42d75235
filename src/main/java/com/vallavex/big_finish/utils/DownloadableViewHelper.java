/*
 * Keeps download-related views in step with a DownloadableContent item and starts downloads. One
 * pair of methods sets visibility, enabled state and progress on optional views, and each view
 * argument may be null. attemptDownload checks connectivity, asks for external storage write
 * permission and passes the item on by its type. Boxsets and bonuses are handed on as EventBus
 * events, while Vortex issues go straight to the download librarian. Failures are reported with a
 * DownloadStoppedEvent after the item's downloading flag is cleared.
 */
package com.vallavex.big_finish.utils;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;

import at.grabner.circleprogress.CircleProgressView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vallavex.big_finish.BigFinish;
import com.vallavex.big_finish.R;
import com.vallavex.big_finish.download.events.DownloadStoppedEvent;
import com.vallavex.big_finish.model.Bonus;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.DownloadableContent;
import com.vallavex.big_finish.model.Vortex;
import com.vallavex.big_finish.rest.events.DownloadPropertiesEvent;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DownloadableViewHelper {

    /**
     * Picks one of four view states. Device content hides everything. An item that is downloading
     * shows progress and a disabled button. An idle item whose progress is anything but 10000
     * shows an enabled button and the download circle. An idle item at exactly 10000 shows an
     * enabled button and a spinning progress view.
     */
    public static void bindForDownload(DownloadableContent downloadModel,
                                       CircleProgressView progressView,
                                       View statusTextView,
                                       View cloudIcon,
                                       View downloadButton,
                                       View downloadCircle) {
        if (downloadModel == null)
            return;

        // GONE gives up layout space, while INVISIBLE keeps the progress view and circle taking up
        // their space.
        if (downloadModel.getType() == DownloadableContent.Type.DEVICE) {
            if (cloudIcon != null)
                cloudIcon.setVisibility(View.GONE);

            if (downloadButton != null)
                downloadButton.setVisibility(View.GONE);

            if (statusTextView != null)
                statusTextView.setVisibility(View.GONE);

            if (progressView != null)
                progressView.setVisibility(View.INVISIBLE);

            if (downloadCircle != null)
                downloadCircle.setVisibility(View.INVISIBLE);
        } else if (downloadModel.isDownloading()) {
            if (cloudIcon != null)
                cloudIcon.setVisibility(View.VISIBLE);

            if (downloadButton != null) {
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setEnabled(false);
            }

            if (statusTextView != null)
                statusTextView.setVisibility(View.VISIBLE);

            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
                // The stored progress is passed to the view as a float, with no scaling.
                progressView.setValue((float) downloadModel.getDownloadProgress());
            }

            if (downloadCircle != null)
                downloadCircle.setVisibility(View.INVISIBLE);
        } else {
            if (cloudIcon != null)
                cloudIcon.setVisibility(View.GONE);

            if (downloadModel.getDownloadProgress() != 10000) {
                if (statusTextView != null)
                    statusTextView.setVisibility(View.INVISIBLE);

                if (progressView != null)
                    progressView.setVisibility(View.INVISIBLE);

                if (downloadButton != null) {
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setEnabled(true);
                }

                if (downloadCircle != null)
                    downloadCircle.setVisibility(View.VISIBLE);
            } else {
                if (downloadButton != null) {
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setEnabled(true);
                }

                if (statusTextView != null)
                    statusTextView.setVisibility(View.VISIBLE);

                if (progressView != null) {
                    progressView.setVisibility(View.VISIBLE);
                    progressView.spin();
                }

                if (downloadCircle != null)
                    downloadCircle.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns false and leaves the views alone for null, non-cloud or already downloading content,
     * so callers can use the result to decide whether to go on. It only changes views and does not
     * set the item's downloading flag.
     */
    public static boolean startDownloadState(DownloadableContent downloadModel,
                                             CircleProgressView progressView,
                                             View statusTextView,
                                             View cloudIcon,
                                             View downloadButton,
                                             View downloadCircle) {
        if (downloadModel == null)
            return false;

        if (downloadModel.getType() != DownloadableContent.Type.CLOUD || downloadModel.isDownloading())
            return false;

        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            progressView.spin();
        }

        if (statusTextView != null)
            statusTextView.setVisibility(View.VISIBLE);

        if (cloudIcon != null)
            cloudIcon.setVisibility(View.GONE);

        if (downloadButton != null) {
            downloadButton.setEnabled(false);

            // Only a Button can show the waiting text; other view types are just disabled.
            if (downloadButton instanceof Button)
                ((Button) downloadButton).setText("Please Wait...");
        }

        if (downloadCircle != null)
            downloadCircle.setVisibility(View.INVISIBLE);

        return true;
    }

    /**
     * A null context returns without any dialog, event or permission request.
     */
    public static void attemptDownload(final Context context, final DownloadableContent content) {
        if (context == null)
            return;

        // With no connection the user is told, and the item's downloading flag is cleared and a
        // stop event posted so that bound views can reset.
        if (!isConnected(context)) {
            new MaterialDialog.Builder(context)
                    .content("You don't seem to have an internet connection.")
                    .positiveText("Try again later")
                    .show();

            content.setDownloading(false);
            EventBus.getDefault().post(new DownloadStoppedEvent(content));
        }

        // The download itself runs only from the permission callbacks; the rationale string is
        // shown if the user has to be asked.
        Permissions.check(context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                context.getString(R.string.external_write_rational),
                null,
                new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        // On Wi-Fi the download starts at once. On any other connection it also
                        // starts, and when cellular downloads are off the user is told it will
                        // wait for Wi-Fi. With no connection at this point, nothing happens.
                        PreferenceHelper preferenceHelper = new PreferenceHelper(context);
                        boolean allowCellularDownloads = preferenceHelper.getAllowCellularDownloads();

                        // The stored cellular preference is passed unchanged.
                        if (isConnectedToWifi(context)) {
                            download(content, allowCellularDownloads);
                        } else if (isConnected(context)) {
                            download(content, allowCellularDownloads);
                            if (!allowCellularDownloads) {
                                new MaterialDialog.Builder(context)
                                        .content("Download will be queued until you are connected to wifi.")
                                        .positiveText("OK")
                                        .cancelable(false)
                                        .show();
                            }
                        }
                    }

                    @Override
                    public void onDenied(Context context, final ArrayList<String> deniedPermissions) {
                        // Denial undoes the pending state in the same way as a missing connection.
                        content.setDownloading(false);
                        EventBus.getDefault().post(new DownloadStoppedEvent(content));
                    }
                });
    }

    /**
     * Uses the active network's type, so Wi-Fi counts only when it is the active network.
     */
    private static boolean isConnectedToWifi(Context context) {
        if (context == null)
            return false;

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return (activeNetwork != null) && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
    }

    private static boolean isConnected(Context context) {
        if (context == null)
            return false;

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // A network that is still connecting counts as connected.
        return ((networkInfo != null) && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Dispatches by runtime type. For a Vortex titled "Issue 1" the file name is "Vortex-Issue
     * 1.pdf". Content of any other type is not downloaded.
     */
    private static void download(DownloadableContent content, boolean allowCellularDownload) {
        DownloadPropertiesEvent.DownloadPropertiesParameters parameters =
                new DownloadPropertiesEvent.DownloadPropertiesParameters(content, allowCellularDownload);

        if (content instanceof Boxset) {
            EventBus.getDefault().post(new DownloadPropertiesEvent.OnStartDownloadBoxsetPropertiesEvent(parameters));
        } else if (content instanceof Bonus) {
            EventBus.getDefault().post(new DownloadPropertiesEvent.OnStartDownloadBonusPropertiesEvent(parameters));
        } else if (content instanceof Vortex) {
            String fileName = "Vortex-" + content.getTitle() + ".pdf";
            BigFinish.getDownloadLibrarian().downloadContent(content, ((Vortex) content).getDownloadURL(), fileName);
        }
    }
}
