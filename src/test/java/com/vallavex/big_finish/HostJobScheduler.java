package com.vallavex.big_finish;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import androidx.core.app.JobIntentService;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * The host's part that Robolectric leaves out for JobIntentService (enable with @Config(shadows = ...)): work enqueued
 * with the JobScheduler is handed to a new instance of its service on a background thread, as Android would. The work
 * ends with the test, as it would with the app's process ({@link #awaitWork}).
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class HostJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final List<Thread> threads = new CopyOnWriteArrayList<>();

    /** Lets the work handed out so far finish, so that none of it runs on into the next test. */
    public static void awaitWork() throws InterruptedException {
        for (Thread thread : threads) thread.join(10_000);
        threads.clear();
    }

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem work) {
        try {
            Service service = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(Service.class)).create().get();
            Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            Thread thread = new Thread(() -> {
                try {
                    handle.invoke(service, work.getIntent());
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
            });
            threads.add(thread);
            thread.start();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return super.enqueue(job, work);
    }
}
