/*
 * Carries one boolean refreshing flag, set once in the constructor and read through isRefreshing.
 */
package com.vallavex.big_finish.rest.events;

public class OnRefreshingReleasesEvent {
    private boolean mIsRefreshing;

    public OnRefreshingReleasesEvent(boolean isRefreshing) {
        mIsRefreshing = isRefreshing;
    }

    public boolean isRefreshing() {
        return mIsRefreshing;
    }
}
