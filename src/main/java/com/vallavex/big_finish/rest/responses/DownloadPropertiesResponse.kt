/*
 * Wraps the download_info object, exposing its URL and filename directly.
 */
package com.vallavex.big_finish.rest.responses

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DownloadPropertiesResponse(
        @Json(name = "download_info")
        var downloadInfo: DownloadInfo
) {
    /**
     * Computed on each access, so it follows any reassignment of downloadInfo.
     */
    val downloadURL: String
        get() = downloadInfo.downloadUrl
    val filename: String
        get() = downloadInfo.filename
}
