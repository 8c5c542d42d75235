package com.vallavex.big_finish.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

import com.vallavex.big_finish.mediaPlayerService.MediaPlayerService;

/**
 * Builds notification action intents that hand a media button press to MediaPlayerService, whose
 * onStartCommand passes it on to the media session.
 */
public class MediaStyleHelper {

    public static PendingIntent getActionIntent(Context context, int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setClass(context, MediaPlayerService.class);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        // The key code is the request code, so each button keeps its own PendingIntent.
        return PendingIntent.getService(context, keyCode, intent, flags);
    }
}
