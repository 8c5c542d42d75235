// Stand-in for com.novoda.downloadmanager (library not served): the id of one file in a batch.
package com.novoda.downloadmanager;

public final class DownloadFileId {
    private final String rawId;

    DownloadFileId(String rawId) {
        this.rawId = rawId;
    }

    public String rawId() {
        return rawId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadFileId && ((DownloadFileId) o).rawId.equals(rawId);
    }

    @Override
    public int hashCode() {
        return rawId.hashCode();
    }
}
