/*
 * Base class for downloadable items: subclasses supply mediaId, from which both download ids are
 * derived, while type, isDownloading and downloadProgress hold mutable download state.
 */
package com.vallavex.big_finish.model

import com.novoda.downloadmanager.DownloadBatchId
import com.novoda.downloadmanager.DownloadBatchIdCreator
import com.novoda.downloadmanager.DownloadFileId
import com.novoda.downloadmanager.DownloadFileIdCreator

abstract class DownloadableContent : Downloadable {

    abstract val mediaId: String

    var type: Type =
        Type.CLOUD

    enum class Type {

        CLOUD,
        DEVICE;

        companion object {
            /**
             * 0 gives CLOUD and 1 gives DEVICE; any other value, such as 7, also falls back to
             * CLOUD.
             */
            fun fromInteger(x: Int): Type {
                return when (x) {
                    0 -> CLOUD
                    1 -> DEVICE
                    else -> CLOUD
                }
            }
        }
    }

    var isDownloading: Boolean = false
    var downloadProgress: Int = 0

    /**
     * Both ids are recomputed from mediaId on every read, so neither is cached.
     */
    val downloadFileId: DownloadFileId
        get() = DownloadFileIdCreator.createFrom(mediaId)

    val downloadBatchId: DownloadBatchId
        get() = DownloadBatchIdCreator.createSanitizedFrom(mediaId)
}
