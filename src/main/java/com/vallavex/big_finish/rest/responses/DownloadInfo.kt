/*
 * Describes a downloadable file by name, extension and URL, mapped from JSON key download_url.
 */
package com.vallavex.big_finish.rest.responses

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DownloadInfo(
        val filename: String,
        val extension: String,
        @Json(name = "download_url")
        val downloadUrl: String
)
