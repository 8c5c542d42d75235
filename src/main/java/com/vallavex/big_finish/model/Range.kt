/*
 * A named range that shows up as a browsable folder in the media browser. Its "range=" media id
 * also serves as its artwork cache key.
 */
package com.vallavex.big_finish.model

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import com.vallavex.big_finish.mediaPlayerService.BrowseableMedia
import com.vallavex.big_finish.utils.StringHelper

data class Range(val persistentId : Int, var name : String) : BrowseableMedia {
    /**
     * persistentId never changes, so the lazy value stays fixed. For example, id 7 gives
     * "range=7".
     */
    override val mediaId: String by lazy { "range=$persistentId" }

    override fun getMediaItem(extras : Bundle): MediaBrowserCompat.MediaItem {
        val description = MediaDescriptionCompat.Builder()
                .setMediaId(mediaId)
                .setTitle(name)
                .setExtras(extras)
                .build()
        // FLAG_BROWSABLE marks the item as something clients open to list children, not something
        // they play.
        return MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE)
    }

    override val titleWithoutArticles: String
        get() = StringHelper.removeArticle(name)

    override val artworkCacheId: String
        get() = mediaId
}
