// Stand-in for com.kobakei.ratethisapp (library not served): counts launches and days since install, and asks
// for a store rating once both thresholds are met.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

public final class RateThisApp {
    private static final String INSTALL_DATE = "install_date";
    private static final String LAUNCH_TIMES = "launch_times";
    private static final String OPT_OUT = "opt_out";
    private static Config config = new Config(7, 10);

    public static final class Config {
        final int daysUntilPrompt;
        final int launchTimes;

        public Config(int daysUntilPrompt, int launchTimes) {
            this.daysUntilPrompt = daysUntilPrompt;
            this.launchTimes = launchTimes;
        }
    }

    private RateThisApp() {
    }

    public static void init(Config c) {
        config = c;
    }

    public static void onStart(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit().putInt(LAUNCH_TIMES, prefs.getInt(LAUNCH_TIMES, 0) + 1);
        if (!prefs.contains(INSTALL_DATE)) editor.putLong(INSTALL_DATE, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Returns nothing here, whereas the library's method returns whether it showed the dialog.
     */
    public static void showRateDialogIfNeeded(Context context) {
        SharedPreferences prefs = prefs(context);
        long installed = prefs.getLong(INSTALL_DATE, System.currentTimeMillis());
        if (prefs.getBoolean(OPT_OUT, false) || prefs.getInt(LAUNCH_TIMES, 0) < config.launchTimes
                || System.currentTimeMillis() - installed < TimeUnit.DAYS.toMillis(config.daysUntilPrompt)) return;
        // Texts are fixed English; the library takes them from its localized string resources.
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, would you mind rating it? Thanks for your support!")
                .setPositiveButton("Rate now", (d, w) -> {
                    prefs.edit().putBoolean(OPT_OUT, true).apply();
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    } catch (ActivityNotFoundException ignored) {
                        // no store app on this device
                    }
                })
                .setNeutralButton("Later", (d, w) -> prefs.edit().putInt(LAUNCH_TIMES, 0).putLong(INSTALL_DATE, System.currentTimeMillis()).apply())
                .setNegativeButton("No, thanks", (d, w) -> prefs.edit().putBoolean(OPT_OUT, true).apply())
                .show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
    }
}
