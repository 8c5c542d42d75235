/*
 * Models a bonus item, linked to a boxset by boxsetLinkedId, as downloadable, browsable media
 * whose entries are BonusContent items of mixed types. Only the audio entries count toward its
 * playback status, and they decide whether a browser shows it as one playable item or as a folder.
 * Its media id, a fixed prefix plus persistentId, also keys its artwork in ArtworkDiskCache.
 */
package com.vallavex.big_finish.model

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat

import com.vallavex.big_finish.mediaPlayerService.BrowseableMedia
import com.vallavex.big_finish.mediaPlayerService.MediaLibrary
import com.vallavex.big_finish.utils.ArtworkDiskCache
import com.vallavex.big_finish.utils.StringHelper

data class Bonus(
        override var persistentId: Int,
        override var title: String,
        var boxsetLinkedId: Int) : DownloadableContent(), BrowseableMedia {
    var description = ""
    var content = ArrayList<BonusContent>()


    /**
     * Builds a new list on each read, keeping only AUDIO entries in their original order; the list
     * is empty when there are none.
     */
    val audioContent: ArrayList<BonusContent>
        get() {
            val audioTracks = ArrayList<BonusContent>()
            content.forEach { content ->
                if (content.type == BonusContent.BonusContentType.AUDIO) {
                    audioTracks.add(content)
                }
            }
            return audioTracks
        }

    override val mediaId: String
        get() = Bonus.MEDIA_ID_TEMPLATE + persistentId

    override fun getMediaItem(extras: Bundle): MediaBrowserCompat.MediaItem {
        extras.putInt("android.media.extra.PLAYBACK_STATUS", MediaLibrary.getMediaContainerCompletionState(audioContent))
        val mediaDescription = MediaDescriptionCompat.Builder()
                .setMediaId(mediaId)
                .setTitle(title)
                .setSubtitle(description)
                .setIconBitmap(ArtworkDiskCache.getBestArtworkBitmap(mediaId))
                .setIconUri(ArtworkDiskCache.getBestArtworkUri(mediaId))
                .setExtras(extras)
                .build()
        // With zero or one audio entry the item plays directly; with more it becomes a folder,
        // e.g. 3 audio entries give FLAG_BROWSABLE.
        val mediaFlag = if (audioContent.size <= 1) {
            MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
        } else {
            MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
        }
        return MediaBrowserCompat.MediaItem(mediaDescription, mediaFlag)
    }

    override val titleWithoutArticles: String get() {
        return StringHelper.removeArticle(title)
    }

    override val artworkCacheId: String get() {
        return mediaId
    }

    override val parentDirName: String get() {
        return "Bonus"
    }

    companion object {
        const val MEDIA_ID_TEMPLATE = "bonus="
    }

}
