/*
 * Covers the settings screen: opened from the library drawer, its switches write PreferenceHelper
 * and its link buttons start viewing intents. The email button sends its mail intent wrapped
 * inside the started intent. Log out clears the session and the OneSignal customerId tag, and the
 * library then turns to onboarding. With the SdCardContext shadow the storage dialog moves the
 * preferred directory between app storage and the removable card. The acknowledgements list opens
 * a detail screen for the tapped entry.
 */
package com.vallavex.big_finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.onesignal.OneSignal;
import com.vallavex.big_finish.library.LibraryActivity_;
import com.vallavex.big_finish.utils.FileHelper;
import com.vallavex.big_finish.utils.PreferenceHelper;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class SettingsTest extends AppTest {

    /**
     * Application context shared by the preference and storage checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsFromTheDrawerSetSwitchesOpenLinksAndSignOut() throws Exception {
        PushTapTest.signIn();
        LibraryActivity_ library = Robolectric.buildActivity(LibraryActivity_.class).setup().get();
        ((NavigationView) library.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        ShadowActivity.IntentForResult opened = shadowOf(library).getNextStartedActivityForResult();
        assertEquals(1313, opened.requestCode);
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class, opened.intent).setup().get();
        PreferenceHelper prefs = PreferenceHelper.get(app);
        // The default Robolectric device has no removable card, so the storage row starts hidden;
        // the storage test adds one and finds it visible.
        assertEquals(View.GONE, settings.findViewById(R.id.storage_row).getVisibility());

        // One click on each switch is enough to flip it: afterwards cellular downloads are on and
        // promotional notifications are off.
        settings.findViewById(R.id.switchCellDownloads).performClick();
        settings.findViewById(R.id.switchCellPromotions).performClick();
        assertTrue(prefs.getAllowCellularDownloads());
        assertFalse(prefs.getAllowPromotionalNotifications());

        for (int button : new int[]{R.id.buttonPrivacyPolicy, R.id.buttonFacebook, R.id.buttonTwitter}) {
            settings.findViewById(button).performClick();
            assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
        }
        settings.findViewById(R.id.buttonEmail).performClick();
        // The started intent carries the real mail intent in EXTRA_INTENT, as a chooser does, so
        // the SEND action is read from the extra.
        Intent email = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());

        settings.findViewById(R.id.buttonLogOut).performClick();
        assertTrue(settings.isFinishing());
        assertNull(prefs.getToken());
        assertEquals(-1, prefs.getCustomerId());
        // OneSignal keeps its tags in a private static map, read reflectively to confirm log out
        // removed customerId.
        Field tags = OneSignal.class.getDeclaredField("tags");
        tags.setAccessible(true);
        assertFalse(((Map<?, ?>) tags.get(null)).containsKey("customerId"));
        // Hands the library the finished settings activity's result code, as Android would; the
        // library then starts onboarding.
        shadowOf(library).receiveResult(opened.intent, shadowOf(settings).getResultCode(), null);
        assertEquals(OnboardingActivity_.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = SdCardContext.class)
    public void theStorageButtonChoosesBetweenInternalStorageAndTheSdCard() {
        // Set before the activity is built, because the shadow reads this field whenever the app
        // asks for external dirs.
        SdCardContext.sdCard = ShadowEnvironment.addExternalDir("sdcard1");
        ShadowEnvironment.setExternalStorageRemovable(SdCardContext.sdCard, true);
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.storage_row).getVisibility());
        // Index 1 picks the card and index 0 app storage, as the following preferred-directory
        // asserts show.
        chooseStorage(settings, 1);
        assertEquals(SdCardContext.sdCard, FileHelper.getPreferredStorageDirectory(app));
        chooseStorage(settings, 0);
        assertEquals(app.getFilesDir(), FileHelper.getPreferredStorageDirectory(app));
    }

    @Test
    public void acknowledgementsListOpensTheTappedEntry() {
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        settings.findViewById(R.id.buttonAcknowledgements).performClick();
        AcknowledgementsActivity list = Robolectric.buildActivity(AcknowledgementsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.acknowledgementRecyclerview);
        // The row at adapter position 2 must already be laid out, or
        // findViewHolderForAdapterPosition returns null.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        AcknowledgementsDetailActivity detail = Robolectric.buildActivity(AcknowledgementsDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The detail text is the entry's name, a blank line and its license.
        assertEquals("ExoPlayer\n\nApache License 2.0", ((TextView) detail.findViewById(R.id.textView)).getText().toString());
    }

    private static void chooseStorage(SettingsActivity settings, int index) {
        settings.findViewById(R.id.buttonStorage).performClick();
        // Relies on the storage button showing its MaterialDialog at once, so the latest dialog is
        // the storage choice.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.setSelectedIndex(index);
        // The positive button applies the selection made just before.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** A device with a removable SD card beside its primary storage. */
    @Implements(className = "android.app.ContextImpl")
    public static class SdCardContext extends ShadowContextImpl {
        static File sdCard;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Two entries, the primary external files dir first and the card second, so the app
            // sees a secondary volume.
            return new File[]{getExternalFilesDir(type), sdCard};
        }
    }
}
