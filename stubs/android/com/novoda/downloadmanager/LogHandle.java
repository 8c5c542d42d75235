// Stand-in for com.novoda.downloadmanager (library not served): where the download manager writes its log.
package com.novoda.downloadmanager;

public interface LogHandle {
    void v(Object... message);

    void i(Object... message);

    void d(Object... message);

    void d(Throwable cause, Object... message);

    void w(Object... message);

    void w(Throwable cause, Object... message);

    void e(Object... message);

    void e(Throwable cause, Object... message);
}
