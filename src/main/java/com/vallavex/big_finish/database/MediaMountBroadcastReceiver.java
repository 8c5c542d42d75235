/*
 * Forwards each media broadcast it receives to MediaMountIntentService as queued background work,
 * copying the action and data URI into a new intent, so the receiver returns at once and leaves
 * the work to the service.
 */
package com.vallavex.big_finish.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MediaMountBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent intentService = new Intent(context, MediaMountIntentService.class);
        intentService.setAction(intent.getAction());
        intentService.setData(intent.getData());

        MediaMountIntentService.enqueueWork(context, intentService);
    }
}
