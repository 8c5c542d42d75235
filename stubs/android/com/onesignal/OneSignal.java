// Stand-in for com.onesignal.OneSignal 3.x (push cannot reach this machine): keeps the registered open handler
// and the user's tags in memory.
package com.onesignal;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OneSignal {
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static final class Builder {
        private NotificationOpenedHandler handler;

        private Builder() {
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            openedHandler = handler;
        }
    }

    private static final Map<String, String> tags = new ConcurrentHashMap<>();
    private static volatile NotificationOpenedHandler openedHandler;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /**
     * Only keeps the tag in this process's memory and logs it, while the real SDK sends tags to
     * the OneSignal servers.
     */
    public static void sendTag(String key, String value) {
        tags.put(key, value);
        Log.d("OneSignal", "tag " + key + "=" + value);
    }

    public static void deleteTag(String key) {
        tags.remove(key);
        Log.d("OneSignal", "tag " + key + " deleted");
    }
}
