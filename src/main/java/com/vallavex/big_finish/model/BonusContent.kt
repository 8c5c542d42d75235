/*
 * Represents one entry of a bonus, identified by persistentId and tied to its parent through
 * bonusLinkedId. It builds MediaSession metadata and a browse item for itself, and a play queue
 * for its parent's audio entries. The metadata and the queue both load the parent through
 * DBHandler, so they need a Context and a stored parent.
 */
package com.vallavex.big_finish.model

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat

import com.vallavex.big_finish.database.DBHandler
import com.vallavex.big_finish.utils.ArtworkDiskCache

class BonusContent(
        val persistentId: Int,
        val bonusLinkedId: Int,
        fileUri: Uri) : PlayableContent(fileUri) {
    /**
     * Defaults to AUDIO; only AUDIO entries appear in Bonus.audioContent, so another type drops
     * this entry from queues and track counts.
     */
    var type = BonusContentType.AUDIO

    enum class BonusContentType(val value: Int) {
        AUDIO(0), PDF(1), IMAGE(2)
    }

    override val mediaId: String
        get() = BonusContent.MEDIA_ID_TEMPLATE + persistentId

    override fun getMetadata(context: Context): MediaMetadataCompat {
        // When this lookup returns null, the !! below throws NullPointerException.
        val bonus: Bonus? = DBHandler.getInstance(context).getBonus(bonusLinkedId)
        // The track number is the 1-based position among the parent's audio entries: index 0 gives
        // 1, and an entry not found gives -1 + 1 = 0.
        return MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, boxsetTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, bonus!!.audioContent.indexOf(this).toLong() + 1)
                .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, bonus.audioContent.size.toLong())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, fileUri.toString())
                .build()
    }

    /**
     * Each queue item's description comes from getMetadata, so every entry causes one more parent
     * lookup through DBHandler.
     */
    override fun getQueue(context: Context): List<MediaSessionCompat.QueueItem> {
        val dbHandler = DBHandler.getInstance(context)
        val bonus = dbHandler.getBonus(this)
        // The queue takes only the audio items, as the track count in the metadata does; each
        // queue id is the item's persistentId.
        val queue = ArrayList<MediaSessionCompat.QueueItem>(bonus.audioContent.size)
        bonus.audioContent.forEach { bonusContent ->
            queue.add(MediaSessionCompat.QueueItem(bonusContent.getMetadata(context).description, bonusContent.persistentId.toLong()))
        }
        return queue
    }

    override fun getMediaItem(extras: Bundle): MediaBrowserCompat.MediaItem {
        extras.putInt("android.media.extra.PLAYBACK_STATUS", getMediaItemCompletionState())
        val mediaDescription = MediaDescriptionCompat.Builder()
                .setMediaId(mediaId)
                .setTitle(title)
                .setSubtitle(artist)
                .setIconBitmap(ArtworkDiskCache.getBestArtworkBitmap(artworkCacheId))
                .setIconUri(ArtworkDiskCache.getBestArtworkUri(artworkCacheId))
                .setExtras(extras)
                .build()
        return MediaBrowserCompat.MediaItem(mediaDescription, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
    }

    override val artworkCacheId: String get() {
        // Appends the parent id so the artwork key differs from mediaId alone, e.g. persistentId 5
        // and bonusLinkedId 2 give "bonus_content=5bon-2".
        return mediaId + "bon-" + bonusLinkedId
    }

    companion object {
        const val MEDIA_ID_TEMPLATE = "bonus_content="
    }
}
