// Stand-in for com.novoda.downloadmanager (library not served): the folder downloads are saved under.
package com.novoda.downloadmanager;

public interface StorageRoot {
    String path();
}
