/*
 * Holds one Vortex item as mapped from its JSON keys and extends DownloadableContent, supplying a
 * media id built from persistentId and the fixed directory name "Vortex".
 */
package com.vallavex.big_finish.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Vortex(
    @Json(name = "id")
    override var persistentId: Int,
    @Json(name = "name")
    override var title: String,
    @Json( name = "vortex_date")
    var date: VortexDate,
    @Json(name = "blurb")
    var blurb: String,
    @Json(name = "image_url")
    var imageUrl: String,
    @Json(name = "pdf_url")
    var downloadURL: String,
): DownloadableContent() {

    /**
     * VortexJsonAdapter never reads or writes this; it starts empty.
     */
    @Transient
    var path: String = ""

    override val mediaId: String
        get() {
            // For example, persistentId 42 yields "vortex=42".
            return "vortex=${this.persistentId}"
        }

    override val parentDirName: String
        get() = "Vortex"



}
