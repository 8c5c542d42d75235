package com.vallavex.big_finish;

import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.mediaPlayerService.SleepTimer;
import java.lang.reflect.Field;
import org.greenrobot.eventbus.EventBus;
import com.vallavex.big_finish.mediaPlayerService.MediaPlayerService;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field singleton = type.getDeclaredField(field);
        singleton.setAccessible(true);
        singleton.set(null, null);
    }
}
