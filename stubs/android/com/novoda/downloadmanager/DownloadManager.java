// Stand-in for com.novoda.downloadmanager (library not served): downloads batches over HTTP (OkHttp) one at a
// time on a background thread, reporting progress on the given handler and in a notification.
package com.novoda.downloadmanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.novoda.downloadmanager.DownloadBatchStatus.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloadManager {
    private static final String CHANNEL_ID = "download_manager";
    private static final long NETWORK_RETRY_MS = 3000;

    private final Context context;
    private final Handler handler;
    private final int notificationIcon;
    private final LogHandle log;
    private final NotificationCustomizer<DownloadBatchStatus> customizer;
    private final NotificationManagerCompat notifications;
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Batches live only in this map, so they are gone when the process ends; the library instead
     * stores its batches in a database and restores them after a restart.
     */
    private final Map<DownloadBatchId, Job> jobs = new LinkedHashMap<>();
    private final List<DownloadBatchStatusCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile ConnectionType connectionType;

    private static final class Job {
        final Batch batch;
        volatile Status status = Status.QUEUED;
        volatile long downloaded;
        volatile long total;
        volatile String error;
        volatile boolean deleted;
        volatile Call call;

        Job(Batch batch) {
            this.batch = batch;
        }

        DownloadBatchStatus snapshot() {
            return new DownloadBatchStatus(batch.id, batch.title, status, downloaded, total, error);
        }
    }

    DownloadManager(Context context, Handler handler, int notificationIcon, LogHandle log,
                    ConnectionType connectionType, NotificationCustomizer<DownloadBatchStatus> customizer) {
        this.context = context;
        this.handler = handler;
        this.notificationIcon = notificationIcon;
        this.log = log;
        this.connectionType = connectionType;
        this.customizer = customizer;
        notifications = NotificationManagerCompat.from(context);
        notifications.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                NotificationManagerCompat.IMPORTANCE_LOW).setName("Downloads").build());
    }

    public void addDownloadBatchCallback(DownloadBatchStatusCallback callback) {
        callbacks.add(callback);
    }

    /** A batch whose id is already known is not downloaded again. */
    public void download(Batch batch) {
        Job job = new Job(batch);
        synchronized (jobs) {
            if (jobs.containsKey(batch.id)) return;
            jobs.put(batch.id, job);
        }
        report(job);
        executor.execute(() -> run(job));
    }

    /** Stops the batch if it is running, forgets it and deletes its files. */
    public void delete(DownloadBatchId id) {
        Job job;
        synchronized (jobs) {
            job = jobs.remove(id);
        }
        if (job == null) return;
        job.deleted = true;
        Call call = job.call;
        if (call != null) call.cancel();
        handler.post(() -> notifications.cancel(id.hashCode()));
        executor.execute(() -> {
            for (Batch.FileEntry f : job.batch.files) {
                f.file.delete();
                f.file.getParentFile().delete();
            }
            if (log != null) log.d("deleted batch", id.rawId());
        });
    }

    public List<DownloadBatchStatus> getAllDownloadBatchStatuses() {
        List<DownloadBatchStatus> list = new ArrayList<>();
        synchronized (jobs) {
            for (Job job : jobs.values()) list.add(job.snapshot());
        }
        return list;
    }

    public void getAllDownloadBatchStatuses(AllBatchStatusesCallback callback) {
        List<DownloadBatchStatus> list = getAllDownloadBatchStatuses();
        handler.post(() -> callback.onReceived(list));
    }

    /** Null when no batch has that id or the batch has no file with that id. */
    public DownloadFileStatus getDownloadFileStatusWithMatching(DownloadBatchId batchId, DownloadFileId fileId) {
        Job job;
        synchronized (jobs) {
            job = jobs.get(batchId);
        }
        if (job == null) return null;
        for (Batch.FileEntry f : job.batch.files) {
            if (f.id.equals(fileId)) return new DownloadFileStatus(f.id, f.file.getAbsolutePath());
        }
        return null;
    }

    /** Takes effect for batches waiting for a network and for the next batch to start. */
    public void updateAllowedConnectionType(ConnectionType type) {
        connectionType = type;
    }

    private void run(Job job) {
        try {
            while (!job.deleted && !networkAllowed()) {
                if (job.status != Status.WAITING_FOR_NETWORK) {
                    job.status = Status.WAITING_FOR_NETWORK;
                    report(job);
                }
                Thread.sleep(NETWORK_RETRY_MS);
            }
            for (Batch.FileEntry f : job.batch.files) {
                if (job.deleted) return;
                fetch(job, f);
            }
            if (job.deleted) return;
            job.status = Status.DOWNLOADED;
            if (log != null) log.d("downloaded batch", job.batch.id.rawId());
        } catch (Exception e) {
            if (job.deleted) return;
            job.status = Status.ERROR;
            job.error = e.getMessage() != null ? e.getMessage() : e.toString();
            if (log != null) log.e(e, "download failed", job.batch.id.rawId());
        }
        report(job);
    }

    private void fetch(Job job, Batch.FileEntry f) throws IOException {
        File dir = f.file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        job.status = Status.DOWNLOADING;
        report(job);
        Call call = client.newCall(new Request.Builder().url(f.url).build());
        job.call = call;
        // Each file is requested from its first byte with no Range header, so an interrupted file
        // starts over; the library resumes a partial file by asking only for the bytes it still
        // lacks.
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + f.url);
            ResponseBody body = response.body();
            if (body.contentLength() > 0) job.total += body.contentLength();
            byte[] buffer = new byte[64 * 1024];
            long lastReport = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(f.file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    job.downloaded += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= 500) {
                        lastReport = now;
                        report(job);
                    }
                }
            }
        }
    }

    private boolean networkAllowed() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return false;
        return connectionType == ConnectionType.ALL || !cm.isActiveNetworkMetered();
    }

    private void report(Job job) {
        DownloadBatchStatus status = job.snapshot();
        handler.post(() -> {
            if (job.deleted) return;
            for (DownloadBatchStatusCallback callback : callbacks) callback.onUpdate(status);
            notifyStatus(status);
        });
    }

    private void notifyStatus(DownloadBatchStatus status) {
        if (customizer == null) return;
        int id = status.getDownloadBatchId().hashCode();
        if (customizer.notificationDisplayState(status) == NotificationCustomizer.NotificationDisplayState.HIDDEN_NOTIFICATION) {
            notifications.cancel(id);
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(notificationIcon)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        notifications.notify(id, customizer.customNotificationFrom(builder, status));
    }
}
