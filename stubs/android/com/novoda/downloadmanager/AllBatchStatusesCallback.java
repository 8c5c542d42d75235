// Stand-in for com.novoda.downloadmanager (library not served): receives the status of every batch.
package com.novoda.downloadmanager;

import java.util.List;

public interface AllBatchStatusesCallback {
    void onReceived(List<DownloadBatchStatus> downloadBatchStatuses);
}
