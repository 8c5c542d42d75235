/*
 * Holds a boxset's catalogue details, its tracks, bonus items and contributors, and exposes it to
 * media browsers. Its playback status comes from the tracks. With zero or one track it is offered
 * as a playable item, otherwise as a browsable folder. copyValues refreshes descriptive fields
 * from another instance and leaves identity, tracks and bonus items untouched.
 */
package com.vallavex.big_finish.model

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat

import com.vallavex.big_finish.mediaPlayerService.BrowseableMedia
import com.vallavex.big_finish.mediaPlayerService.MediaLibrary
import com.vallavex.big_finish.utils.ArtworkDiskCache
import com.vallavex.big_finish.utils.StringHelper

import java.util.Date

data class Boxset(
        override var persistentId: Int,
        override var title: String) : DownloadableContent(), BrowseableMedia {
    var downloadFileSize: Int = 0
    /**
     * The JvmName annotations give Java callers getIsAvailableAsM4b and setIsAvailableAsM4b in
     * place of Kotlin's default accessor names for an "is" property.
     */
    @get:JvmName("getIsAvailableAsM4b")
    @set:JvmName("setIsAvailableAsM4b")
    var isAvailableAsM4b = false
    var castList = ""
    var blurb = ""
    var writer = ""
    var director = ""
    var cast = ""
    var artworkUrlMedium = ""
    var artworkUrlLarge = ""
    var pageUrl = ""
    /**
     * Holds the construction time until a value is assigned.
     */
    var releaseDate = Date()
    var purchaseDate = Date()
    var rangeIds:Set<Int> = HashSet()
    var collectionIds:Set<Int> = HashSet()
    var tracks: List<Track> = ArrayList()
    var bonusItems: List<Bonus> = ArrayList()
    var contributors: List<Contributor> = ArrayList()
    var downloadId = ""

    /**
     * True as soon as any bonus item is downloading; false for an empty bonusItems list.
     */
    val isDownloadingBonus: Boolean
        get() {
            bonusItems.forEach { bonus ->
                if (bonus.isDownloading) {
                    return true
                }
            }
            return false
        }

    override val mediaId: String
        get() = Boxset.MEDIA_ID_TEMPLATE + persistentId

    override val artworkCacheId: String get() {
        return mediaId
    }


    override fun getMediaItem(extras: Bundle): MediaBrowserCompat.MediaItem {
        extras.putInt("android.media.extra.PLAYBACK_STATUS", MediaLibrary.getMediaContainerCompletionState(tracks))
        val mediaDescription = MediaDescriptionCompat.Builder()
                .setMediaId(mediaId)
                .setTitle(title)
                .setSubtitle(castList)
                .setIconBitmap(ArtworkDiskCache.getBestArtworkBitmap(artworkCacheId))
                .setIconUri(ArtworkDiskCache.getBestArtworkUri(artworkCacheId))
                .setExtras(extras)
                .build()
        // Follows the same rule as Bonus: 1 track gives FLAG_PLAYABLE and 4 tracks give
        // FLAG_BROWSABLE.
        val mediaFlag = if (tracks.size <= 1) {
            MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
        } else {
            MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
        }
        return MediaBrowserCompat.MediaItem(mediaDescription, mediaFlag)
    }

    override val titleWithoutArticles: String get() {
        return StringHelper.removeArticle(title)
    }

    /**
     * An empty name, unlike the fixed "Bonus" that Bonus returns.
     */
    override val parentDirName: String get() {
        return ""
    }

    /**
     * Skips persistentId, tracks and bonusItems; rangeIds, collectionIds and contributors are
     * assigned by reference, so both objects then share those collections.
     */
    fun copyValues(boxset: Boxset) {
        this.title = boxset.title
        this.castList = boxset.castList
        this.blurb = boxset.blurb
        this.writer = boxset.writer
        this.director = boxset.director
        this.cast = boxset.cast
        this.downloadId = boxset.downloadId
        this.artworkUrlMedium = boxset.artworkUrlMedium
        this.artworkUrlLarge = boxset.artworkUrlLarge
        this.pageUrl = boxset.pageUrl
        this.isAvailableAsM4b = boxset.isAvailableAsM4b
        this.downloadFileSize = boxset.downloadFileSize
        this.releaseDate = boxset.releaseDate
        this.purchaseDate = boxset.purchaseDate
        this.rangeIds = boxset.rangeIds
        this.collectionIds = boxset.collectionIds
        this.contributors = boxset.contributors
    }

    /**
     * Overrides the data-class toString so that only the id and title are printed.
     */
    override fun toString(): String {
        return "[$persistentId - $title]"
    }

    companion object {
        const val MEDIA_ID_TEMPLATE = "boxset="
    }

}
