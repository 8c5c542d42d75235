/*
 * Walks the sign-in flow through the library's started-for-result activities. next checks the
 * class and request code of the activity the library started and builds it from that intent.
 * returnResult passes the finished activity's result back to the library, which then starts the
 * next screen. The request codes seen are 1111 for onboarding, 1212 for login chosen from
 * onboarding, 1414 for login on a later launch, 1515 for login after an expired token and 1313 for
 * settings. Other tests check stored session values, the server's failure toast and what sign-out
 * removes from the database.
 */
package com.vallavex.big_finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.EditText;
import androidx.viewpager.widget.ViewPager;
import com.afollestad.materialdialogs.DialogAction;
import com.google.android.material.navigation.NavigationView;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.library.LibraryActivity_;
import com.vallavex.big_finish.utils.PreferenceHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    /**
     * Preferences the library reads for first-launch state, token and customer id.
     */
    private final PreferenceHelper prefs = PreferenceHelper.get(RuntimeEnvironment.getApplication());

    /** Follows the activity that the library started for a result, checking its class and request code. */
    private static <T extends Activity> T next(Activity from, Class<T> type, int requestCode) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // Built from the very intent the library sent, so the new activity sees the same extras.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private static void returnResult(Activity library, Activity finished) {
        assertTrue(finished.isFinishing());
        // Passing the finished activity's own intent lets Robolectric match it to the pending
        // request code; the data is null.
        shadowOf(library).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), null);
    }

    @Test
    public void firstRunShowsOnboardingWhoseSignInLeadsToLoginAndACancelledLoginBackToOnboarding() {
        // No setFirstTimeLaunch(false) here, so a fresh library launch starts onboarding under
        // 1111.
        LibraryActivity_ library = Robolectric.buildActivity(LibraryActivity_.class).setup().get();
        OnboardingActivity_ onboarding = next(library, OnboardingActivity_.class, 1111);
        ViewPager pager = onboarding.findViewById(R.id.viewPager);
        // Moving to page 2 shows the pager holds at least three pages.
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());

        onboarding.findViewById(R.id.buttonSignIn).performClick();
        returnResult(library, onboarding);
        LoginActivity_ login = next(library, LoginActivity_.class, 1212);

        login.findViewById(R.id.buttonCancel).performClick();
        returnResult(library, login);
        // A cancelled login sends the library back to onboarding under the same request code 1111.
        next(library, OnboardingActivity_.class, 1111);
    }

    @Test
    public void tryLeavesOnboardingForTheLibraryWithoutSigningIn() {
        LibraryActivity_ library = Robolectric.buildActivity(LibraryActivity_.class).setup().get();
        OnboardingActivity_ onboarding = next(library, OnboardingActivity_.class, 1111);
        onboarding.findViewById(R.id.buttonTry).performClick();
        returnResult(library, onboarding);

        // After Try the library starts nothing further, and onboarding no longer counts as due.
        assertNull(shadowOf(library).getNextStartedActivityForResult());
        assertFalse(OnboardingActivity.shouldShow(library));
    }

    @Test
    public void signingInStoresTheSessionAndLoadsThePurchasedListAndRemembersTheEmail() throws Exception {
        prefs.setFirstTimeLaunch(false);
        LibraryActivity_ library = Robolectric.buildActivity(LibraryActivity_.class).setup().get();
        // With first launch done and no token, the library goes straight to login under 1414.
        LoginActivity_ login = next(library, LoginActivity_.class, 1414);
        ((androidx.appcompat.widget.SwitchCompat) login.findViewById(R.id.switchRememberEmail)).setChecked(true);

        signIn(login, "alice@example.com", "lantern42");
        // A successful login finishes with result code 1111 and stores customer id 1001 for this
        // account.
        assertEquals(1111, shadowOf(login).getResultCode());
        assertEquals(1001, prefs.getCustomerId());
        returnResult(library, login);
        waitFor(() -> BigFinish.getDb().getBoxsets().size() == 3);

        // A fresh login screen prefills the email because the remember switch was on during
        // sign-in.
        LoginActivity_ again = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        assertEquals("alice@example.com", ((EditText) again.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFormShowsTheServersFailureAndStaysOnTheForm() throws Exception {
        // Two cases, a wrong password and an empty form, both expected to produce the same failure
        // text.
        for (String[] pair : new String[][] {{"alice@example.com", "wrong"}, {"", ""}}) {
            // Cleared each round so the toast read below comes from this attempt.
            ShadowToast.reset();
            LoginActivity_ login = signIn(Robolectric.buildActivity(LoginActivity_.class).setup().get(), pair[0], pair[1]);
            assertEquals("Email or password is incorrect.\nPlease try again.", ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());
            assertNull(prefs.getToken());
        }
    }

    @Test
    public void anExpiredTokenOpensLoginAndTheLibraryReloadsAfterIt() throws Exception {
        prefs.setFirstTimeLaunch(false);
        // An expired token makes the next releases request fail, clear the token and have the
        // library open login.
        prefs.setToken("expired");
        LibraryActivity_ library = Robolectric.buildActivity(LibraryActivity_.class).setup().get();
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.vallavex.big_finish.rest.events.ReleasesEvent.OnStartReleasesRequest(
                new com.vallavex.big_finish.rest.events.ReleasesEvent.ReleaseRequestParameters(false, false)));
        waitFor(() -> shadowOf(library).peekNextStartedActivityForResult() != null);
        assertNull(prefs.getToken());

        // Login opened for the expired token uses 1515; signing in as the second account then
        // reloads that account's library.
        LoginActivity_ login = signIn(next(library, LoginActivity_.class, 1515), "bob@example.com", "harbour7");
        returnResult(library, login);
        waitFor(() -> BigFinish.getDb().getBoxsets().size() == 2);
    }

    @Test
    public void aReleaseLookupWithAnExpiredTokenEndsInAnError() throws Exception {
        prefs.setToken("expired");
        List<Throwable> errors = new ArrayList<>();
        // The lookup's error goes to the list; with the expired token the lookup also clears the
        // stored token.
        BigFinish.getReleasesRepo().findRelease(101).subscribe(boxset -> { }, errors::add);
        waitFor(() -> !errors.isEmpty());
        assertNull(prefs.getToken());
    }

    @Test
    public void signingOutTakesTheDownloadedReleasesTracksAndBonusesOutOfThePlayableContent() throws Exception {
        DBHandler db = Steps.signInWithDownloads(101);
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        settings.findViewById(R.id.buttonLogOut).performClick();
        Steps.answer(null, DialogAction.POSITIVE);
        assertTrue(settings.isFinishing());
        // Sign-out leaves nothing playable, removes bonus 501 and empties both the tracks and
        // boxset_bonus tables.
        assertEquals(Set.of(), db.getPlayableContent());
        assertNull(db.getBonus(501));
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "tracks")
                + DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "boxset_bonus"));
    }

    @Test
    public void signingOutFromSettingsClearsTheSessionAndReturnsToOnboarding() throws Exception {
        prefs.setFirstTimeLaunch(false);
        prefs.setToken("token");
        prefs.setCustomerId(1001);
        LibraryActivity_ library = Robolectric.buildActivity(LibraryActivity_.class).setup().get();
        ((NavigationView) library.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        SettingsActivity_ settings = next(library, SettingsActivity_.class, 1313);

        settings.findViewById(R.id.buttonLogOut).performClick();
        // Log out clears the token and resets the customer id to -1 before the library sees the
        // result.
        assertNull(prefs.getToken());
        assertEquals(-1, prefs.getCustomerId());
        returnResult(library, settings);
        next(library, OnboardingActivity_.class, 1111);
    }
}
