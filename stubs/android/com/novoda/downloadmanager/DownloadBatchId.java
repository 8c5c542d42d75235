// Stand-in for com.novoda.downloadmanager (library not served): the id of a download batch.
package com.novoda.downloadmanager;

public final class DownloadBatchId {
    private final String rawId;

    DownloadBatchId(String rawId) {
        this.rawId = rawId;
    }

    public String rawId() {
        return rawId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadBatchId && ((DownloadBatchId) o).rawId.equals(rawId);
    }

    @Override
    public int hashCode() {
        return rawId.hashCode();
    }
}
