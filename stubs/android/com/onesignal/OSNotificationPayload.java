// Stand-in for com.onesignal 3.x (push cannot reach this machine): the data a notification carries.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    /** Null when the notification has no additional data. */
    public JSONObject additionalData;
}
