package com.vallavex.big_finish.mediaPlayerService

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Looper
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.media.AudioAttributesCompat

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.PlayerMessage
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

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
) : ExoPlayer {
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
    private fun pause() {
        // Every pause, including those caused by focus loss, also saves the bookmark time.
        player.playWhenReady = false
        saveBookmarkTime()
    }

    // Convenient method to play after a regain in audio focus.
    private fun play() {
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

    override fun addListener(p0: Player.EventListener?) {
        player.addListener(p0)
    }

    @Deprecated("Deprecated in Java")
    override fun blockingSendMessages(vararg p0: ExoPlayer.ExoPlayerMessage?) {
        player.blockingSendMessages(*p0)
    }

    override fun createMessage(p0: PlayerMessage.Target?): PlayerMessage {
        return player.createMessage(p0)
    }

    override fun getApplicationLooper(): Looper {
        return player.applicationLooper
    }

    override fun getAudioComponent(): Player.AudioComponent? {
        return player.audioComponent
    }

    override fun getBufferedPercentage(): Int {
        return player.bufferedPercentage
    }

    override fun getBufferedPosition(): Long {
        return player.bufferedPosition
    }

    override fun getContentBufferedPosition(): Long {
        return player.contentBufferedPosition
    }

    override fun getContentDuration(): Long {
        return player.contentDuration
    }

    override fun getContentPosition(): Long {
        return player.contentPosition
    }

    override fun getCurrentAdGroupIndex(): Int {
        return player.currentAdGroupIndex
    }

    override fun getCurrentAdIndexInAdGroup(): Int {
        return player.currentAdIndexInAdGroup
    }

    override fun getCurrentManifest(): Any? {
        return player.currentManifest
    }

    override fun getCurrentPeriodIndex(): Int {
        return player.currentPeriodIndex
    }

    override fun getCurrentPosition(): Long {
        return player.currentPosition
    }

    override fun getCurrentTag(): Any? {
        return player.currentTag
    }

    override fun getCurrentTimeline(): Timeline {
        return player.currentTimeline
    }

    override fun getCurrentTrackGroups(): TrackGroupArray {
        return player.currentTrackGroups
    }

    override fun getCurrentTrackSelections(): TrackSelectionArray {
        return player.currentTrackSelections
    }

    override fun getCurrentWindowIndex(): Int {
        return player.currentWindowIndex
    }

    override fun getDuration(): Long {
        return player.duration
    }

    override fun getMetadataComponent(): Player.MetadataComponent? {
        return player.metadataComponent
    }

    override fun getNextWindowIndex(): Int {
        return player.nextWindowIndex
    }

    override fun getPlayWhenReady(): Boolean {
        return player.playWhenReady
    }

    override fun getPlaybackError(): ExoPlaybackException? {
        return player.playbackError
    }

    override fun getPlaybackLooper(): Looper {
        return player.playbackLooper
    }

    override fun getPlaybackParameters(): PlaybackParameters {
        return player.playbackParameters
    }

    override fun getPlaybackState(): Int {
        return player.playbackState
    }

    override fun getPreviousWindowIndex(): Int {
        return player.previousWindowIndex
    }

    override fun getRendererCount(): Int {
        return player.rendererCount
    }

    override fun getRendererType(p0: Int): Int {
        return player.getRendererType(p0)
    }

    override fun getRepeatMode(): Int {
        return player.repeatMode
    }

    override fun getSeekParameters(): SeekParameters {
        return player.seekParameters
    }

    override fun getShuffleModeEnabled(): Boolean {
        return player.shuffleModeEnabled
    }

    override fun getTextComponent(): Player.TextComponent? {
        return player.textComponent
    }

    override fun getTotalBufferedDuration(): Long {
        return player.totalBufferedDuration
    }

    override fun getVideoComponent(): Player.VideoComponent? {
        return player.videoComponent
    }

    override fun hasNext(): Boolean {
        return player.hasNext()
    }

    override fun hasPrevious(): Boolean {
        return player.hasPrevious()
    }

    override fun isCurrentWindowDynamic(): Boolean {
        return player.isCurrentWindowDynamic
    }

    override fun isCurrentWindowSeekable(): Boolean {
        return player.isCurrentWindowSeekable
    }

    override fun isLoading(): Boolean {
        return player.isLoading
    }

    override fun isPlayingAd(): Boolean {
        return player.isPlayingAd
    }

    override fun next() {
        player.next()
    }

    override fun prepare(p0: MediaSource?) {
        player.prepare(p0)
    }

    override fun prepare(p0: MediaSource?, p1: Boolean, p2: Boolean) {
        player.prepare(p0, p1, p2)
    }

    override fun previous() {
        player.previous()
    }

    override fun release() {
        player.release()
    }

    override fun removeListener(p0: Player.EventListener?) {
        player.removeListener(p0)
    }

    override fun retry() {
        player.retry()
    }

    override fun seekTo(p0: Int, p1: Long) {
        player.seekTo(p0, p1)
    }

    override fun seekTo(p0: Long) {
        player.seekTo(p0)
    }

    override fun seekToDefaultPosition() {
        player.seekToDefaultPosition()
    }

    override fun seekToDefaultPosition(p0: Int) {
        player.seekToDefaultPosition(p0)
    }

    @Deprecated("Deprecated in Java")
    override fun sendMessages(vararg p0: ExoPlayer.ExoPlayerMessage?) {
        player.sendMessages(*p0)
    }

    override fun setPlaybackParameters(p0: PlaybackParameters?) {
        player.setPlaybackParameters(p0)
    }

    override fun setRepeatMode(p0: Int) {
        player.repeatMode = p0
    }

    override fun setSeekParameters(p0: SeekParameters?) {
        player.setSeekParameters(p0)
    }

    override fun setShuffleModeEnabled(p0: Boolean) {
        player.setShuffleModeEnabled(p0)
    }

    override fun stop() {
        player.stop()
    }

    override fun stop(p0: Boolean) {
        player.stop(p0)
    }
}
