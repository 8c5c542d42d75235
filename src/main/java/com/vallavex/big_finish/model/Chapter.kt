/*
 * An immutable chapter: a title with beginning and end times held as Long values.
 */
package com.vallavex.big_finish.model

data class Chapter(
        val title: String,
        val beginningTime: Long,
        val endTime: Long)
