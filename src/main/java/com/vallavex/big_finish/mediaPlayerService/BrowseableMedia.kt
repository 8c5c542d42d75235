/*
 * Contract for browsable media: an id, an article-free title, an artwork cache id and an optional
 * MediaItem built with extras.
 */
package com.vallavex.big_finish.mediaPlayerService

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat

interface BrowseableMedia {

    val mediaId: String

    val titleWithoutArticles: String

    val artworkCacheId: String


    fun getMediaItem(extras: Bundle = Bundle()): MediaBrowserCompat.MediaItem?
}
