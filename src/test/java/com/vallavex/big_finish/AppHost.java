package com.vallavex.big_finish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import androidx.media.MediaBrowserServiceCompat;
import com.vallavex.big_finish.mediaPlayerService.MediaPlayerService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part that Robolectric leaves out: binds MediaPlayerService for a MediaBrowserCompat, as Android would. */
public final class AppHost {
    private AppHost() {
    }

    public static MediaPlayerService bindMediaPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        ComponentName component = new ComponentName(app, MediaPlayerService.class);
        Intent intent = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
        return service;
    }

    /** The app as Android starts it (robolectric.properties): Retrofit, told the VM is Dalvik, answers on the main thread. */
    public static class App extends BigFinish {
        @Override
        public void onCreate() {
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            try {
                Class.forName("retrofit2.Platform");
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            } finally {
                System.setProperty("java.vm.name", vm);
            }
            super.onCreate();
        }
    }
}
