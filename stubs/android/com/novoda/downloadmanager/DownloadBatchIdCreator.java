// Stand-in for com.novoda.downloadmanager (library not served): makes batch ids that are safe as folder names.
package com.novoda.downloadmanager;

public final class DownloadBatchIdCreator {
    private DownloadBatchIdCreator() {
    }

    public static DownloadBatchId createSanitizedFrom(String rawId) {
        return new DownloadBatchId(rawId.replaceAll("[:\\\\/*?|<>\"]", "_"));
    }
}
