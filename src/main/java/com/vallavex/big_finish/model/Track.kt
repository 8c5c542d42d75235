/*
 * A boxset track whose metadata, browser item and queue come from its own fields plus its boxset,
 * fetched through DBHandler. getMetadata takes the track number and track count from the boxset's
 * track list. getQueue calls getMetadata for every track in the boxset, so building a queue looks
 * the boxset up again for each track.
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
import java.util.ArrayList

class Track(val persistentId: Int, val boxsetLinkedId : Int, fileUri : Uri) : PlayableContent(fileUri){

    override val mediaId: String by lazy { "track=$persistentId" }

    override fun getMetadata(context: Context): MediaMetadataCompat {
        // An unknown boxset id throws here instead of producing metadata without track numbers.
        val linkedBoxset = DBHandler.getInstance(context).getBoxset(boxsetLinkedId) ?: throw NullPointerException()
        return MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, boxsetTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, linkedBoxset.tracks.indexOf(this).toLong() + 1)
                .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, linkedBoxset.tracks.size.toLong())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, fileUri.toString())
                .build()
    }

    override fun getMediaItem(extras: Bundle): MediaBrowserCompat.MediaItem {
        // Writes into the caller's bundle in place, and that same bundle is attached to the
        // description below.
        extras.putInt("android.media.extra.PLAYBACK_STATUS", this.getMediaItemCompletionState())
        val description = MediaDescriptionCompat.Builder()
                .setMediaId(this.mediaId)
                .setTitle(this.title)
                .setIconBitmap(ArtworkDiskCache.getBestArtworkBitmap(this.artworkCacheId))
                .setIconUri(ArtworkDiskCache.getBestArtworkUri(this.artworkCacheId))
                .setExtras(extras)
                .build()
        return MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
    }

    override val artworkCacheId: String
        get() = mediaId + "box-$boxsetLinkedId"

    override fun getQueue(context: Context) : List<MediaSessionCompat.QueueItem> {
        val linkedBoxset = DBHandler.getInstance(context).getBoxset(this)
        val queue = ArrayList<MediaSessionCompat.QueueItem>(linkedBoxset.tracks.size)
        linkedBoxset.tracks.forEach {
            // The queue id is the track's persistentId, which lets a selected queue item be
            // matched back to its track.
            queue.add(MediaSessionCompat.QueueItem(it.getMetadata(context).description, it.persistentId.toLong()))
        }
        return queue
    }
}
