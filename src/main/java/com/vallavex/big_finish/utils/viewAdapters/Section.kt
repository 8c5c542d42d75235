/*
 * Pairs a header title with the list of items grouped under it.
 */
package com.vallavex.big_finish.utils.viewAdapters

data class Section<T>(
    val title: String,
    val data: List<T>
)
