/*
 * The activity connects a MediaBrowserCompat to the service in onStart and drops the connection in
 * onStop. On connect it builds a controller from the session token and registers one callback. It
 * then pushes the current state and metadata through the same open hooks that the callback uses
 * later. A Handler on the main looper reposts one Runnable to drive the progress hook, and the
 * playback-state hook decides when that chain runs.
 */
package com.vallavex.big_finish

import android.content.ComponentName
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.vallavex.big_finish.mediaPlayerService.MediaPlayerService

/**
 * Connects to MediaPlayerService while started, sets the activity's MediaControllerCompat, and
 * turns the session's callbacks into the onUpdate hooks. While playing, onUpdateProgress ticks
 * once a second.
 */
abstract class BaseMediaPlayerActivity : BaseActivity() {

    private lateinit var mediaBrowser: MediaBrowserCompat
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The runnable calls the hook and then posts itself again. One post therefore starts a chain
     * that runs every PROGRESS_UPDATE_INTERVAL ms until removeCallbacks cancels it.
     */
    private val progressTick = object : Runnable {
        override fun run() {
            onUpdateProgress()
            handler.postDelayed(this, PROGRESS_UPDATE_INTERVAL)
        }
    }

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            onUpdatePlaybackState(state, true)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            onUpdateMediaDescription(metadata)
            onUpdateDuration(metadata)
        }
    }

    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            // The controller is set on the activity before the callback is registered, so hooks
            // reached from here can already find it through getMediaController.
            val controller = MediaControllerCompat(this@BaseMediaPlayerActivity, mediaBrowser.sessionToken)
            MediaControllerCompat.setMediaController(this@BaseMediaPlayerActivity, controller)
            controller.registerCallback(controllerCallback)
            // The current session state is shown at once, without animation.
            onUpdatePlaybackState(controller.playbackState, false)
            // Metadata is pushed here only when present, but a null from the callback later still
            // reaches both hooks.
            controller.metadata?.let {
                onUpdateMediaDescription(it)
                onUpdateDuration(it)
            }
            onMediaControllerConnected()
        }

        override fun onConnectionSuspended() {
            MediaControllerCompat.getMediaController(this@BaseMediaPlayerActivity)?.unregisterCallback(controllerCallback)
            stopSeekbarUpdate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The browser is built here and not in onStart, so every start and stop pairs connect with
        // disconnect on the same browser.
        mediaBrowser = MediaBrowserCompat(this, ComponentName(this, MediaPlayerService::class.java), connectionCallback, null)
    }

    override fun onStart() {
        super.onStart()
        mediaBrowser.connect()
    }

    override fun onStop() {
        super.onStop()
        stopSeekbarUpdate()
        // Ticks stop and the callback is removed before disconnecting, so no later state change
        // from this controller reaches the hooks.
        MediaControllerCompat.getMediaController(this)?.unregisterCallback(controllerCallback)
        mediaBrowser.disconnect()
    }

    /**
     * The state is null when the session has none. Progress ticks run only while playing.
     */
    open fun onUpdatePlaybackState(state: PlaybackStateCompat?, animate: Boolean) {
        // An override must call super to keep the ticks in step with the playback state. A null
        // state counts as not playing and stops them.
        if (state?.state == PlaybackStateCompat.STATE_PLAYING) {
            scheduleSeekbarUpdate()
        } else {
            stopSeekbarUpdate()
        }
    }

    open fun onUpdateMediaDescription(metadata: MediaMetadataCompat?) {}

    open fun onUpdateDuration(metadata: MediaMetadataCompat?) {}

    open fun onUpdateProgress() {}

    protected open fun onMediaControllerConnected() {}

    /**
     * The first tick is posted, so it runs after the calling hook has finished.
     */
    protected fun scheduleSeekbarUpdate() {
        // Removing the pending tick first keeps a second call from starting a second chain that
        // would tick twice a second.
        stopSeekbarUpdate()
        handler.post(progressTick)
    }

    protected fun stopSeekbarUpdate() {
        handler.removeCallbacks(progressTick)
    }

    companion object {
        private const val PROGRESS_UPDATE_INTERVAL = 1000L
    }
}
