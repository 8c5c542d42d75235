package com.vallavex.big_finish.model

import com.squareup.moshi.JsonClass

/**
 * Property names are capitalised; ContributorJsonAdapter reads and writes these exact names.
 */
@JsonClass(generateAdapter = true)
data class Contributor (
    val Label: String,
    val Values: List<String>
)
