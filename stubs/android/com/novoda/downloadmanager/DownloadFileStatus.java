// Stand-in for com.novoda.downloadmanager (library not served): where one file of a batch is saved.
package com.novoda.downloadmanager;

/**
 * Pairs a file id with its saved path, and a null path reports as unknown.
 */
public final class DownloadFileStatus {
    public static final class FilePath {
        private final String path;

        FilePath(String path) {
            this.path = path;
        }

        public String path() {
            return path;
        }

        public boolean isUnknown() {
            return path == null;
        }
    }

    private final DownloadFileId fileId;
    private final FilePath localFilePath;

    DownloadFileStatus(DownloadFileId fileId, String path) {
        this.fileId = fileId;
        this.localFilePath = new FilePath(path);
    }

    public DownloadFileId downloadFileId() {
        return fileId;
    }

    public FilePath localFilePath() {
        return localFilePath;
    }
}
