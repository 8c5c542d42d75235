package com.vallavex.big_finish;

import androidx.core.app.JobIntentService;
import com.bumptech.glide.Glide;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.mediaPlayerService.SleepTimer;
import com.vallavex.big_finish.utils.PreferenceHelper;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import android.widget.EditText;
import org.greenrobot.eventbus.EventBus;
import com.vallavex.big_finish.mediaPlayerService.MediaPlayerService;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

/**
 * Base of the app's Robolectric tests: the stand-in content server runs and the app points at it, MediaPlayerService is
 * bound as Android would bind it, and the process-wide singletons that Android would drop with the process are dropped
 * after each test, once the app's background work has ended or its downloads are stopped, so none runs into the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startContentServer() throws Exception {
        StandInServer.start();
    }

    protected MediaPlayerService service;

    @Before
    public void bindMediaPlayerService() {
        service = AppHost.bindMediaPlayerService();
    }

    @After
    public void endProcess() throws Exception {
        HostJobScheduler.awaitWork();
        if (BigFinish.getDownloadLibrarian() != null) BigFinish.getDownloadLibrarian().stopAllDownloads();
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        reset(DBHandler.class, "instance");
        reset(SleepTimer.class, "instance");
        reset(EventBus.class, "defaultInstance");
        Glide.tearDown();
    }

    /** Lets the app run (its main looper and clock, and its other threads) until the condition holds, for up to 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Fills the login form and signs in, until the form closes or shows the server's failure. */
    public static LoginActivity_ signIn(LoginActivity_ login, String email, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.buttonSignIn).performClick();
        waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return login;
    }

    /** Leaves the app as a sign-in on the stand-in server would: its token and customer id stored, onboarding seen. */
    public static void signIn(String email, String password) throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL(System.getProperty("content.host") + "/apiv3/login.json").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write(("data[Customer][email_address]=" + email + "&data[Customer][password]=" + password).getBytes());
        String body = new String(login.getInputStream().readAllBytes());
        PreferenceHelper prefs = PreferenceHelper.get(RuntimeEnvironment.getApplication());
        prefs.setToken(body.replaceAll(".*\"token\":\"(\\w+)\".*", "$1"));
        prefs.setCustomerId(Integer.parseInt(body.replaceAll(".*\"id\":\"(\\d+)\".*", "$1")));
        prefs.setFirstTimeLaunch(false);
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field singleton = type.getDeclaredField(field);
        singleton.setAccessible(true);
        singleton.set(null, null);
    }
}
