// Stand-in for com.onesignal 3.x (push cannot reach this machine): the notification the user tapped.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
