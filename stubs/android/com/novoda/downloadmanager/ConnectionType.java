// Stand-in for com.novoda.downloadmanager (library not served): which networks downloads may use.
package com.novoda.downloadmanager;

public enum ConnectionType { ALL, UNMETERED }
