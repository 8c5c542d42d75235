package com.vallavex.big_finish.mediaPlayerService

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.media.AudioAttributesCompat

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.SimpleExoPlayer

// Values by which to adjust volume
private const val MEDIA_VOLUME_DEFAULT = 1.0f
private const val MEDIA_VOLUME_DUCK = 0.2f

/**
 * Wraps the player so that starting playback first asks for audio focus and stopping gives focus
 * up; every other ExoPlayer call is passed straight through to the wrapped player.
 */
class AudioFocusWrapper(
    private val audioAttributes: AudioAttributesCompat,
    private val audioManager: AudioManager,
    private val player: SimpleExoPlayer,
    private val saveBookmarkTime: () -> Unit
) : ExoPlayer by player {
    // Indicates whether we should resume playback after gaining audio focus.
    private var shouldPlayWhenReady = false

    // Implementation of AudioManager.OnAudioFocusChangeListener interface.

    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        // Called by the AudioManager on audio focus changes.
        when (focusChange) {
            // Gain of audio focus of unknown duration.
            AudioManager.AUDIOFOCUS_GAIN -> {
                // Resumes if playback was paused by a transient loss, or if playback was already
                // requested; otherwise gaining focus does not start playback.
                if (shouldPlayWhenReady || player.playWhenReady) {
                    play()
                    // Restore volume (in case previously ducking)
                    player.volume = MEDIA_VOLUME_DEFAULT
                }
                // Cleared so a later gain, after a user pause, does not restart playback.
                shouldPlayWhenReady = false;
            }
            // Loss of audio focus of unknown duration.
            AudioManager.AUDIOFOCUS_LOSS -> abandonAudioFocus()
            // Transient loss due to another app requesting audio focus.
            // Pause playback.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // Remember whether playback was on, so the matching AUDIOFOCUS_GAIN can resume it.
                shouldPlayWhenReady = player.playWhenReady
                pause()
            }
            // Transient loss of audio focus that allows ducking.
            // Lower the volume.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> player.volume = MEDIA_VOLUME_DUCK
        }
    }

    /**
     * Playback is never switched on directly: it starts only once focus is granted, and turning it
     * off also gives focus up.
     */
    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (playWhenReady) {
            requestAudioFocus()
        } else {
            abandonAudioFocus()
        }
    }

    // Convenient method to request audio focus before starting playback.
    private fun requestAudioFocus() {
        Log.d("BIGFINISH_TAG", "Requesting audio focus")
        // Request audio focus for playback.
        val result = when {
            // From API 26 the request goes through an AudioFocusRequest; older versions use the
            // stream-type call with the same listener.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> requestAudioFocusOreo()
            else -> {
                @Suppress("DEPRECATION")
                audioManager.requestAudioFocus(
                    audioFocusListener,
                    @Suppress("DEPRECATION")
                    audioAttributes.legacyStreamType,
                    AudioManager.AUDIOFOCUS_GAIN
                )
            }
        }

        // Only a granted result starts playback; a denied or delayed request leaves the player
        // paused.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Start playback after audio focus request is granted.
            play();
            // Running the gain branch here restores full volume, in case it was still lowered by
            // an earlier ducking loss.
            audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        } else {
            Log.w("BIGFINISH_TAG", "Playback not started: Audio focus request denied")
        }
    }

    // Convenient method to pause playback after an audio focus loss.
    override fun pause() {
        // Every pause, including those caused by focus loss, also saves the bookmark time.
        player.playWhenReady = false
        saveBookmarkTime()
    }

    // Convenient method to play after a regain in audio focus.
    override fun play() {
        player.playWhenReady = true
    }

    // Convenient method to abandon audio focus when playback complete.
    private fun abandonAudioFocus() {
        Log.d("BIGFINISH_TAG", "Abandoning audio focus")
        // Pause first so that playback and the bookmark are stopped and saved before focus is
        // released.
        pause()
        when {
            // The same AudioFocusRequest instance used for the request must be passed back here
            // for the abandon to match it.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> abandonAudioFocusOreo()
            else -> {
                @Suppress("DEPRECATION")
                audioManager.abandonAudioFocus(audioFocusListener)
            }
        }
    }

    // Variable to reference AudioFocusRequest used in Android O or higher.
    private val audioFocusRequest: AudioFocusRequest by lazy { buildFocusRequest() }

    // Request audio focus for Android O or higher.
    @RequiresApi(Build.VERSION_CODES.O)
    private fun requestAudioFocusOreo(): Int {
        return audioManager.requestAudioFocus(audioFocusRequest)
    }

    // Abandon audio focus for Android O of higher.
    @RequiresApi(Build.VERSION_CODES.O)
    private fun abandonAudioFocusOreo(): Int {
        return audioManager.abandonAudioFocusRequest(audioFocusRequest)
    }

    // Build the audio focus request for Android O or higher.
    @RequiresApi(Build.VERSION_CODES.O)
    private fun buildFocusRequest(): AudioFocusRequest {
        return AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).run {
            // unwrap() returns the framework AudioAttributes, only available on API 21 and higher,
            // which holds on this path.
            setAudioAttributes(audioAttributes.unwrap() as AudioAttributes)

            // Handle audio focus change here.
            setOnAudioFocusChangeListener(audioFocusListener)

            // Indicate whether the media plays on speaker when ducking is required (API level
            // 26 or higher).
            setWillPauseWhenDucked(false)
            // With setWillPauseWhenDucked(false) the system sends a ducking loss to the listener,
            // which lowers volume to 0.2 instead of pausing.
            build()
        }
    }
}
