/*
 * Holds one collection record read from JSON, mapping each snake_case key named in @Json onto a
 * Kotlin property; all six values are non-null.
 */
package com.vallavex.big_finish.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Collection (

    @Json(name = "id")
    val persistentId: Int,

    @Json(name = "name")
    var title: String,

    @Json(name = "welcome_text_short")
    var welcomeText: String,

    @Json(name = "image_url")
    var imageURL: String,

    @Json(name = "group_name")
    var groupTitle: String,

    @Json(name = "sort_alpha")
    var sortAlpha: String
)
