/*
 * Holds one latest release. Only persistentId takes part in the data class equals, hashCode and
 * copy, because every other field is declared in the class body.
 */
package com.vallavex.big_finish.model

import java.util.Date

data class LatestRelease(

    var persistentId: Int
) {

    /**
     * Reading any lateinit field before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sortAlpha: String

    lateinit var label: String

    var rangeIds: Set<Int> = setOf()

    lateinit var starring: String

    lateinit var name: String

    lateinit var blurb: String

    lateinit var coverMediumUrl: String

    lateinit var coverLargeUrl: String

    lateinit var releaseDate: Date

    lateinit var director: String

    lateinit var writer: String

    lateinit var cast: String

    var contributors: List<Contributor> = listOf()
}
