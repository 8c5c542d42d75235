// Stand-in for com.novoda.downloadmanager (library not served): receives each change of a batch.
package com.novoda.downloadmanager;

public interface DownloadBatchStatusCallback {
    void onUpdate(DownloadBatchStatus downloadBatchStatus);
}
