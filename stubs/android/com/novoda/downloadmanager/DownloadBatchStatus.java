// Stand-in for com.novoda.downloadmanager (library not served): a snapshot of a batch's state and progress.
package com.novoda.downloadmanager;

/**
 * Holds a fixed snapshot of one batch, and the percentage is truncated from the byte counts, so
 * 999 of 1000 bytes gives 99 and a zero total gives 0.
 */
public final class DownloadBatchStatus {
    public enum Status { QUEUED, DOWNLOADING, PAUSED, WAITING_FOR_NETWORK, DOWNLOADED, ERROR }

    public static final class Title {
        private final String title;

        Title(String title) {
            this.title = title;
        }

        public String asString() {
            return title;
        }
    }

    public static final class Error {
        private final String message;

        Error(String message) {
            this.message = message;
        }

        public String message() {
            return message;
        }
    }

    private final DownloadBatchId id;
    private final Title title;
    private final Status status;
    private final long downloaded;
    private final long total;
    private final Error error;

    DownloadBatchStatus(DownloadBatchId id, String title, Status status, long downloaded, long total, String error) {
        this.id = id;
        this.title = new Title(title);
        this.status = status;
        this.downloaded = downloaded;
        this.total = total;
        this.error = error == null ? null : new Error(error);
    }

    public DownloadBatchId getDownloadBatchId() {
        return id;
    }

    public Title getDownloadBatchTitle() {
        return title;
    }

    public Status status() {
        return status;
    }

    /** Null unless the status is ERROR. */
    public Error downloadError() {
        return error;
    }

    public long bytesDownloaded() {
        return downloaded;
    }

    /** 0 while the size is not known yet. */
    public long bytesTotalSize() {
        return total;
    }

    public int percentageDownloaded() {
        return total > 0 ? (int) (100 * downloaded / total) : 0;
    }
}
