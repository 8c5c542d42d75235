package com.vallavex.big_finish;

import com.bumptech.glide.Glide;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.mediaPlayerService.SleepTimer;
import com.vallavex.big_finish.utils.PreferenceHelper;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import org.greenrobot.eventbus.EventBus;
import com.vallavex.big_finish.mediaPlayerService.MediaPlayerService;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's Robolectric tests: the stand-in content server runs and the app points at it, MediaPlayerService is
 * bound as Android would bind it, and the process-wide singletons that Android would drop with the process are dropped
 * after each test.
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
        reset(DBHandler.class, "instance");
        reset(SleepTimer.class, "instance");
        reset(EventBus.class, "defaultInstance");
        Glide.tearDown();
    }

    /** Leaves the app as a sign-in on the stand-in server would: its token and customer id stored, onboarding seen. */
    protected static void signIn(String email, String password) throws Exception {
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
