// Stand-in for com.onesignal 3.x (push cannot reach this machine): a received notification.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
