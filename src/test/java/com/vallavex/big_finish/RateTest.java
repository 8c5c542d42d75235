/*
 * Checks when the library shows the rating prompt, using the RateThisApp preferences with an
 * install date eight days back. Thirteen library starts show no dialog, and neither does a start
 * on an Amazon-branded build. The next start with the brand set back to generic shows it.
 */
package com.vallavex.big_finish;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.vallavex.big_finish.library.LibraryActivity_;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

public class RateTest extends AppTest {

    @Test
    public void theRatingPromptShowsOnceDueButNeverOnAmazonDevices() {
        // installed eight days ago (the stand-in's record, as the library keeps it)
        RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)).commit();
        // Runs starts 1 to 13, thirteen launches in all, each followed by an idle so any dialog
        // would already be posted.
        for (int start = 1; start < 14; start++) {
            start();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Build.BRAND as seen by the app changes only through this shadow, so the brand check is
        // driven without a device.
        ShadowBuild.setBrand("Amazon");
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ShadowBuild.setBrand("generic");
        start();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static void start() {
        Robolectric.buildActivity(LibraryActivity_.class).setup();
        ShadowLooper.idleMainLooper();
    }
}
