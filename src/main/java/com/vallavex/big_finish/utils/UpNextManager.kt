/*
 * Manages the Up Next playlist held in UpNextRepository and starts playback through a
 * MediaControllerCompat. Play requests arrive as a media ID or as content lists, and can pass
 * through two optional dialogs: one asks whether to resume from the most recently played track,
 * and one asks whether to clear a playlist the user has edited. The dialogs hand their result to
 * callbacks, so repository writes and playback can happen after the public method has returned.
 * Playing now always pauses first, then writes the repository, then sends the play-up-next custom
 * action, and finally notifies the listener.
 */
package com.vallavex.big_finish.utils

import android.content.Context
import android.support.v4.media.session.MediaControllerCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.vallavex.big_finish.BigFinish
import com.vallavex.big_finish.R
import com.vallavex.big_finish.database.DBHandler
import com.vallavex.big_finish.mediaPlayerService.MediaSessionListener
import com.vallavex.big_finish.model.PlayableContent
import com.vallavex.big_finish.model.UpNextItem
import com.vallavex.big_finish.repos.UpNextRepository

class UpNextManager(val context: Context) {

    /**
     * All reads and writes of the playlist go through this shared repository, which is also where
     * the media session reads the playlist from.
     */
    private val repo: UpNextRepository = BigFinish.getUpNextRepo()
    private var listener: Listener? = null

    fun getListener(): Listener? {
        return this.listener
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * The listener is stored only when playback really starts, so it stays unchanged when the
     * request is ignored.
     */
    fun playFromMediaId(mediaId: String,
                        mediaController: MediaControllerCompat,
                        tryToResume: Boolean, listener: Listener?) {
        // get previous playlist
        val upNext = repo.getUpNextContent()
        // get new playlist
        val newItems = contentForMediaId(context, mediaId)
        // Unknown IDs (null) and empty collections are ignored, as is a playlist whose media IDs
        // already match the current one in the same order.
        if (newItems != null && newItems.isNotEmpty()) {
            if (!isIdentical(upNext, newItems)) {
                setListener(listener)
                onPlayNow(newItems, mediaController, tryToResume)
            }
        }
    }

    fun onPlayNow(content: PlayableContent,
                  mediaController: MediaControllerCompat,
                  tryToResume: Boolean) {
        onPlayNow(listOf(content), mediaController, tryToResume)
    }

    /**
     * With tryToResume the content may first be trimmed by the resume dialog, and playback starts
     * only once the user has answered.
     */
    fun onPlayNow(content: List<PlayableContent>,
                  mediaController: MediaControllerCompat,
                  tryToResume: Boolean) {
        if (tryToResume) {
            requestResumeOrRestart(content) { onPlayNow(it, mediaController) }
        }
        else {
            onPlayNow(content, mediaController)
        }
    }

    private fun onPlayNow(content: List<PlayableContent>,
                          mediaController: MediaControllerCompat) {
        // The pause, the repository write and the custom action all run inside the callback, so
        // nothing changes until the clear question is answered. A clear value of false keeps the
        // existing items and inserts the content at the front.
        requestClearUpNext { clear ->
            // pause because UpNext is updating
            mediaController.transportControls.pause()
            // clear existing playlist
            if (clear) repo.replaceUpNextItems(content)
            else repo.insertNow(content)
            // ask channel to play the up next playlist
            mediaController.transportControls.sendCustomAction(
                    MediaSessionListener.CUSTOM_ACTION_PLAY_UP_NEXT, null)
            listener?.onPlaying()
        }
    }

    fun onPlayNext(content: PlayableContent, tryToResume: Boolean) {
        onPlayNext(listOf(content), tryToResume)
    }

    fun onPlayNext(content: List<PlayableContent>, tryToResume: Boolean) {
        if (tryToResume) {
            // ask if user wants to resume playback from where they left off
            requestResumeOrRestart(content) { repo.insertNext(it) }
        }
        else {
            // add content to the playlist
            repo.insertNext(content)
        }
    }

    fun onPlayLater(content: PlayableContent, tryToResume: Boolean) {
        onPlayLater(listOf(content), tryToResume)
    }

    fun onPlayLater(content: List<PlayableContent>, tryToResume: Boolean) {
        if (tryToResume) {
            // ask if user wants to resume playback from where they left off
            requestResumeOrRestart(content) { repo.insertLater(it) }
        }
        else {
            // add content to the playlist
            repo.insertLater(content)
        }
    }

    /**
     * Rebuilds the playlist from the chosen item to the end, matched by persistentId, so items
     * before it are dropped. For example, skipping to B in A, B, C leaves B, C.
     */
    fun skipToItem(item: UpNextItem, mediaController: MediaControllerCompat) {
        val items: List<UpNextItem> = repo.dataValue ?: emptyList()
        var index = -1
        for (i in items.indices) {
            if (items[i].persistentId == item.persistentId) {
                index = i
                break
            }
        }
        // If the item is no longer in the playlist, playback is left untouched and nothing is
        // paused.
        if (index == -1) return
        val content = items.subList(index, items.size).map { it.content }
        // pause because UpNext is updating
        mediaController.transportControls.pause()
        // clear existing playlist
        repo.replaceUpNextItems(content)
        // ask channel to play the up next playlist
        mediaController.transportControls.sendCustomAction(
                MediaSessionListener.CUSTOM_ACTION_PLAY_UP_NEXT, null)
        listener?.onPlaying()
    }

    /**
     * The callback receives either the full list or the tail that starts at the most recently
     * played entry.
     */
    private fun requestResumeOrRestart(content: List<PlayableContent>,
                                       callback: (List<PlayableContent>) -> Unit) {
        if (content.size > 1) {
            // find the most recent track
            var last: PlayableContent? = null
            for (track in content) {
                // The strict comparison keeps the first entry when lastPlayed values tie. For
                // values 5, 9, 3 the second entry is chosen.
                if (last == null || last.lastPlayed < track.lastPlayed) {
                    last = track
                }
            }
            // return immediately if unsuitable
            val index = content.indexOf(last)
            // If the latest entry is already first, trimming would change nothing, so no dialog is
            // shown.
            if (index == 0) return callback(content)
            // request resume playback or restart from beginning
            MaterialDialog.Builder(context)
                    .content(R.string.request_resume_or_restart_content_prefix)
                    .positiveText(R.string.request_resume_or_restart_response_positive)
                    .negativeText(R.string.request_resume_or_restart_response_negative)
                    .onPositive { _, _ -> callback(content.subList(index, content.size)) }
                    .onNegative { _, _ -> callback(content) }
                    .show()
        }
        else {
            // A single entry or an empty list has nothing to trim.
            callback(content)
        }
    }

    /**
     * The dialog is shown only after the user has edited Up Next. Otherwise the playlist is
     * cleared without asking.
     */
    private fun requestClearUpNext(callback: (clear: Boolean) -> Unit) {
        // get preferences
        val prefs = PreferenceHelper.get(context)
        // request clear up next playlist
        if (prefs.hasModifiedUpNext) {
            // Positive keeps the edited playlist by passing false to the callback, and negative
            // clears it by passing true.
            MaterialDialog.Builder(context)
                    .content(R.string.request_clear_up_next_content)
                    .positiveText(R.string.request_clear_up_next_response_positive)
                    .negativeText(R.string.request_clear_up_next_response_negative)
                    .onPositive { _, _ -> callback(false) }
                    .onNegative { _, _ -> callback(true) }
                    .show()
        }
        else callback(true)
    }

    /**
     * Called after playback of the Up Next playlist has been requested.
     */
    interface Listener {
        fun onPlaying()
    }

    companion object {
        @JvmStatic
        fun contentForMediaId(context: Context, mediaId: String): List<PlayableContent>? {
            val dbHandler = DBHandler.getInstance(context)
            if (MediaIDHelper.isTrackId(mediaId)) {
                // get the track
                val track = dbHandler.getTrack(MediaIDHelper.extractDatabaseId(mediaId))
                // get the associated boxset
                val boxset = dbHandler.getBoxset(track)
                // get the next track
                val index = boxset.tracks.indexOf(track)
                return boxset.tracks.subList(index, boxset.tracks.size)
            }
            else if (MediaIDHelper.isBoxsetId(mediaId)) {
                // get the boxset
                val boxset = dbHandler.getBoxset(MediaIDHelper.extractDatabaseId(mediaId))
                // A missing boxset yields null, which playFromMediaId treats as nothing to play.
                return boxset?.tracks
            }
            else if (MediaIDHelper.isBonusContentId(mediaId)) {
                // get the bonus item
                val bonusContent = dbHandler.getBonusContent(MediaIDHelper.extractDatabaseId(mediaId))
                // get the associated bonus
                val bonus = dbHandler.getBonus(bonusContent)
                // get the next bonus item
                val index = bonus.audioContent.indexOf(bonusContent)
                return bonus.audioContent.subList(index, bonus.audioContent.size)
            }
            else if (MediaIDHelper.isBonusId(mediaId)) {
                // get the bonus
                val bonus = dbHandler.getBonus(MediaIDHelper.extractDatabaseId(mediaId))
                return bonus.audioContent
            }
            return null
        }

        @JvmStatic
        fun isIdentical(oldPlaylist: List<PlayableContent>,
                        newPlaylist: List<PlayableContent>): Boolean {
            if (oldPlaylist.size != newPlaylist.size) return false
            for (i in oldPlaylist.indices) {
                if (oldPlaylist[i].mediaId != newPlaylist[i].mediaId) return false
            }
            return true
        }
    }

}
