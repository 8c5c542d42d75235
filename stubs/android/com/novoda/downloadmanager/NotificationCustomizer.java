// Stand-in for com.novoda.downloadmanager (library not served): lets the app decide and build the download notification.
package com.novoda.downloadmanager;

import android.app.Notification;

import androidx.core.app.NotificationCompat;

public interface NotificationCustomizer<T> {
    enum NotificationDisplayState { SINGLE_PERSISTENT_NOTIFICATION, HIDDEN_NOTIFICATION }

    NotificationDisplayState notificationDisplayState(T payload);

    Notification customNotificationFrom(NotificationCompat.Builder builder, T payload);
}
