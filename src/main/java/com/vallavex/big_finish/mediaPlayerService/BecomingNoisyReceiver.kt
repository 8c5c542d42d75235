package com.vallavex.big_finish.mediaPlayerService

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat

/**
 * Detects changes in headphone status.
 *
 * Stop playback if the audio output begins "becoming noisy." The most common example of
 * audio becoming noisy is when the user disconnects their headphones.
 *
 * The intent action, [AudioManager.ACTION_AUDIO_BECOMING_NOISY] is only broadcast when a App's
 * user is using the "local" output. So, when a user routes and listens to audio from a remote
 * device, like a Chromecast or Android TV device, hearing the sound from the local output device
 * (e.g., a speaker or headset) isn't possible anyway.
 */
internal class BecomingNoisyReceiver(
    private val context: Context,
    sessionToken: MediaSessionCompat.Token
) : BroadcastReceiver() {
    /**
     * Tracks registration so repeated register or unregister calls do not add a second
     * registration or throw for a missing one.
     */
    private var registered = false
    private val noisyIntentFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
    /**
     * Pausing goes through the media session's transport controls, so it follows the same path as
     * any other pause request.
     */
    private val controller = MediaControllerCompat(context, sessionToken)

    fun register() {
        if (!registered) {
            context.registerReceiver(this, noisyIntentFilter)
            registered = true
        }
    }

    fun unregister() {
        if (registered) {
            // Any exception from unregistering is printed and ignored, and the flag is reset
            // either way.
            try{
                context.unregisterReceiver(this)
            } catch (e: Exception){
                e.printStackTrace()
            }
            registered = false
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Only the becoming-noisy action leads to a pause; any other action is ignored.
        if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
            controller.transportControls.pause()
        }
    }
}
