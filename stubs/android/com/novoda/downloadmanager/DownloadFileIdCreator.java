// Stand-in for com.novoda.downloadmanager (library not served): makes file ids.
package com.novoda.downloadmanager;

public final class DownloadFileIdCreator {
    private DownloadFileIdCreator() {
    }

    public static DownloadFileId createFrom(String rawId) {
        return new DownloadFileId(rawId);
    }
}
