/*
 * Exercises push-notification taps end to end: each tap builds an open result whose additionalData
 * holds an onTap action and ids, and hands it to the opened handler the app registered with
 * OneSignal. The test waits for the LibraryActivity_ launch that the handler starts and feeds that
 * intent to a single LibraryActivity_ controller. The controller is created on the first show and
 * receives each later tap as a new intent. The tests then check the fragment in content_container,
 * the selected tab, the action bar title or the download state. Taps that need library rows call
 * signIn first so the database already holds the releases.
 */
package com.vallavex.big_finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.library.LatestReleasesFragment;
import com.vallavex.big_finish.library.LibraryActivity_;
import com.vallavex.big_finish.library.LibraryBonusFragment;
import com.vallavex.big_finish.library.LibraryCloudFragment;
import com.vallavex.big_finish.library.LibraryDetailsFragment;
import com.vallavex.big_finish.library.LibraryDeviceFragment;
import com.vallavex.big_finish.library.LibraryDownloadingFragment;
import com.vallavex.big_finish.model.DownloadableContent;
import com.vallavex.big_finish.playlists.PlaylistsFragment;
import com.vallavex.big_finish.rest.events.ReleasesEvent;
import com.vallavex.big_finish.utils.PreferenceHelper;
import com.vallavex.big_finish.vortex.VortexGridFragment;
import io.reactivex.plugins.RxJavaPlugins;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Taps on push notifications, delivered to the handler BigFinish registers with the payload the push service carries. */
public class PushTapTest extends AppTest {

    /**
     * Shared application context, used for the database, permissions and the started-activity
     * queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until the first show; later taps reuse this activity through newIntent, so a test's
     * taps all land on one activity instance.
     */
    private ActivityController<LibraryActivity_> controller;

    @Test
    public void aReleaseTapOpensTheReleaseOnTheTabItNames() throws Exception {
        signIn();
        // The bonus option selects tab 2, the same index that downloadBonus lands on further down.
        show(tap("{onTap:navToRelease,id:'101',option:bonus}"));
        assertEquals(2, ((LibraryDetailsFragment) shown()).getSelectedTabPosition());
        assertEquals("The Lantern Keeper", controller.get().getSupportActionBar().getTitle());
    }

    /**
     * The 300dp-tall screen fits only a few rows, so the last visible position shows whether the
     * list scrolled to the release.
     */
    @Test
    @Config(qualifiers = "h300dp")
    public void aReleaseTapFromAnotherListScrollsThePurchasedListItShowsToTheRelease() throws Exception {
        signIn();
        show(tap("{onTap:navToLatestReleases}"));
        List<RecyclerView> shownLists = new ArrayList<>();
        // Registered after the first tap and non-recursive, so it only records item lists of
        // purchased-list fragments whose views the second tap creates.
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager manager, Fragment fragment, View view, Bundle state) {
                if (fragment instanceof LibraryCloudFragment) shownLists.add(view.findViewById(R.id.item_list));
            }
        }, false);
        show(tap("{onTap:navToRelease,id:'103',option:details}"));
        // Row 3 being the last visible row on the short screen means the list was scrolled to
        // bring release 103 into view.
        assertEquals(3, ((LinearLayoutManager) shownLists.get(0).getLayoutManager()).findLastVisibleItemPosition());
    }

    @Test
    public void eachListValueOpensItsList() throws Exception {
        // Pairs of onTap value and the fragment class expected in content_container; this test
        // never signs in, so these list taps must work with no library loaded.
        Object[][] lists = {{"navToLatestReleases", LatestReleasesFragment.class}, {"navToVortexList", VortexGridFragment.class},
                {"navToPurchased", LibraryCloudFragment.class}, {"navToDevice", LibraryDeviceFragment.class},
                {"navToPlaylists", PlaylistsFragment.class}, {"navToBonuses", LibraryBonusFragment.class},
                {"navToDownloading", LibraryDownloadingFragment.class}};
        for (Object[] list : lists) {
            show(tap("{onTap:" + list[0] + "}"));
            // The onTap value is the failure message, so a failing row names itself.
            assertTrue((String) list[0], ((Class<?>) list[1]).isInstance(shown()));
        }
    }

    @Test
    public void downloadTapsOpenTheirItemAndStartItsDownload() throws Exception {
        signIn();
        // Granted up front so the download taps are not held by a runtime storage permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DBHandler db = DBHandler.getInstance(app);
        show(tap("{onTap:downloadRelease,id:'101'}"));
        // A downloadRelease tap on a purchased release opens tab 0; after release 103 is marked
        // DEVICE below, the same tap opens tab 1.
        assertEquals(0, ((LibraryDetailsFragment) shown()).getSelectedTabPosition());
        waitFor(() -> started(db.getBoxset(101)));

        // Mutates the cached boxset before the tap, so the handler sees release 103 as already on
        // the device.
        db.getBoxset(103).setType(DownloadableContent.Type.DEVICE);
        show(tap("{onTap:downloadRelease,id:'103'}"));
        assertEquals(1, ((LibraryDetailsFragment) shown()).getSelectedTabPosition());

        show(tap("{onTap:downloadBonus,id:'101',bonusId:'501'}"));
        assertEquals(2, ((LibraryDetailsFragment) shown()).getSelectedTabPosition());
        waitFor(() -> started(db.getBonus(501)));

        // Vortex taps set the action bar title from the issue id, e.g. id '2' gives "Vortex Issue
        // 2".
        show(tap("{onTap:navToVortex,id:'2'}"));
        assertEquals("Vortex Issue 2", controller.get().getSupportActionBar().getTitle());
        show(tap("{onTap:downloadVortex,id:'3'}"));
        assertEquals("Vortex Issue 3", controller.get().getSupportActionBar().getTitle());
        waitFor(() -> started(db.getVortexIssue(3)));
    }

    @Test
    public void anUnknownIdOpensNothingAndDoesNotCrash() throws Exception {
        signIn();
        List<Throwable> crashes = new ArrayList<>();
        // Collects errors RxJava would otherwise rethrow; reset in finally so later tests get the
        // default handling back.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            DBHandler db = DBHandler.getInstance(app);
            // Called on the handler directly rather than through tap, because tap waits for a
            // library launch and would time out when none comes.
            handler().notificationOpened(result("{onTap:navToRelease,id:'999',option:details}"));
            handler().notificationOpened(result("{onTap:downloadVortex,id:'99'}"));
            waitFor(() -> !BigFinish.getReleasesRepo().isLoadingObservable().blockingFirst() && db.getVortexIssue(1) != null);
            // Gives late background work time to fail, then idles so any error it posts reaches
            // the crash list before the asserts.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertEquals(List.of(), crashes);
            assertEquals(null, shadowOf(app).getNextStartedActivity());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    /** Signs in as alice through the login screen, as after onboarding's sign-in choice, and loads her library. */
    static void signIn() throws Exception {
        // Marks onboarding as done, so later LibraryActivity_ launches go straight to the library
        // instead of OnboardingActivity_.
        PreferenceHelper.get(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        ActivityController<LoginActivity_> login = Robolectric.buildActivity(LoginActivity_.class).setup();
        signIn(login.get(), "alice@example.com", "lantern42");
        // Takes the login activity through its full teardown so it stays out of later activity
        // checks.
        login.pause().stop().destroy();
        // Requests a releases load, then polls until boxset 101 exists; getBoxset returns null
        // until then, which keeps waitFor polling.
        EventBus.getDefault().post(new ReleasesEvent.OnStartReleasesRequest(new ReleasesEvent.ReleaseRequestParameters(false, false)));
        waitFor(() -> DBHandler.getInstance(RuntimeEnvironment.getApplication()).getBoxset(101));
    }

    /**
     * Each round idles the main looper, runs check and sleeps 50 ms, so it gives up after 200
     * rounds, about ten seconds. Only null keeps it polling: any non-null result, a Boolean false
     * included, is returned at once.
     */
    static <T> T waitFor(Supplier<T> check) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            T value = check.get();
            if (value != null) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static boolean started(DownloadableContent content) {
        // Counts a download as started when it is running, has any progress, or the item is
        // already of DEVICE type.
        return content.isDownloading() || content.getDownloadProgress() > 0 || content.getType() == DownloadableContent.Type.DEVICE;
    }

    private static OneSignal.NotificationOpenedHandler handler() throws Exception {
        // OneSignal keeps the registered handler in a private static field, read reflectively so a
        // tap goes through the same handler as a real push.
        Field field = OneSignal.class.getDeclaredField("openedHandler");
        field.setAccessible(true);
        return (OneSignal.NotificationOpenedHandler) field.get(null);
    }

    private static OSNotificationOpenResult result(String data) throws Exception {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        // org.json parses the lenient form the tests use, so
        // "{onTap:navToRelease,id:'101',option:bonus}" gives onTap "navToRelease", id "101" and
        // option "bonus".
        result.notification.payload.additionalData = new JSONObject(data);
        return result;
    }

    /** Taps a notification and returns the library launch it makes. */
    private Intent tap(String data) throws Exception {
        handler().notificationOpened(result(data));
        return waitFor(() -> {
            Intent next;
            // Drains the started-activity queue, skipping other launches, and returns the first
            // LibraryActivity_ intent; null makes waitFor try again.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(LibraryActivity_.class.getName())) return next;
            }
            return null;
        });
    }

    private void show(Intent intent) {
        if (controller == null) controller = Robolectric.buildActivity(LibraryActivity_.class, intent).setup();
        else controller.pause().newIntent(intent).resume();
        // Lets posted fragment transactions finish before shown() reads the container.
        ShadowLooper.idleMainLooper();
    }

    private Fragment shown() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.content_container);
    }
}
