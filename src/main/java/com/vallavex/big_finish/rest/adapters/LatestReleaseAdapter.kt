/*
 * Parses a latest-release JSON object into a LatestRelease using Moshi. It walks three known
 * sections, matched by name index: the release's own fields, the ranges it belongs to and its
 * contributors. Range ids and contributors are gathered in local collections during the walk. They
 * are attached to the result only after the outer object closes. Unknown keys at either object
 * level are skipped, and serializing writes the object's string form.
 */
package com.vallavex.big_finish.rest.adapters

import com.vallavex.big_finish.model.Contributor
import com.vallavex.big_finish.model.LatestRelease
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson
import java.text.SimpleDateFormat
import java.util.Locale

class LatestReleaseAdapter : BaseAdapter() {

    companion object {
        /**
         * selectName returns the position of the matching name in these lists, so the when
         * branches in fromJson depend on this order; reordering either list maps values to the
         * wrong fields.
         */
        val NAMES = JsonReader.Options.of("Release", "RangeInformation", "Contributors")
        val RELEASE_NAMES = JsonReader.Options.of("id",
                "blurb_short",
                "cast",
                "cover_large",
                "cover_medium",
                "director",
                "label",
                "name",
                "release_date",
                "sort_alpha",
                "starring",
                "writer")
        /**
         * SimpleDateFormat is not thread-safe, so each use gets its own instance.
         */
        val DATE_FORMATTER get() = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    }

    @FromJson
    fun fromJson(reader: JsonReader): LatestRelease {
        // persistentId stays -1 if the Release section carries no id.
        val latestRelease = LatestRelease(-1)
        val rangeIds: MutableSet<Int> = mutableSetOf()
        val contributors: MutableList<Contributor> = mutableListOf()

        reader.readObject {
            when (reader.selectName(NAMES)) {
                0 -> reader.readObject {
                    when (reader.selectName((RELEASE_NAMES))) {
                        0 -> latestRelease.persistentId = reader.nextInt()
                        1 -> latestRelease.blurb = reader.nextString()
                        2 -> latestRelease.cast = reader.nextString()
                        3 -> latestRelease.coverLargeUrl = reader.nextString()
                        4 -> latestRelease.coverMediumUrl = reader.nextString()
                        5 -> latestRelease.director = reader.nextString()
                        6 -> latestRelease.label = reader.nextString()
                        7 -> latestRelease.name = reader.nextString()
                        // Expects dates such as 2020-03-15; a string that does not match
                        // yyyy-MM-dd fails parsing and aborts the whole read.
                        8 -> latestRelease.releaseDate = DATE_FORMATTER.parse(reader.nextString())
                                ?: throw IllegalArgumentException("Unable to parse release date.")
                        9 -> latestRelease.sortAlpha = reader.nextString()
                        10 -> latestRelease.starring = reader.nextString()
                        11 -> latestRelease.writer = reader.nextString()
                        else -> reader.skipNameAndValue()
                    }
                }
                1 -> reader.readArray {
                    reader.readObject {
                        // Each array element is one object, and this loop drains all its entries,
                        // so the readObject block runs once per element; only id is kept, and the
                        // set collapses a range listed twice.
                        while (reader.hasNext()) {
                            when (reader.nextName()) {
                                "id" -> rangeIds.add(reader.nextInt())
                                else -> reader.skipValue()
                            }
                        }
                    }
                }
                2 -> reader.readArray {
                    reader.readObject {
                        // A contributor object without Label keeps the empty label; for example
                        // {"Label":"Writer","Values":["A","B"]} yields Contributor("Writer",
                        // ["A","B"]).
                        var label = ""
                        val values: MutableList<String> = mutableListOf()

                        while (reader.hasNext()) {
                            when (reader.nextName()) {
                                "Label" -> label = reader.nextString()
                                "Values" -> reader.readArray {
                                    while (reader.hasNext()) {
                                        values.add(reader.nextString())
                                    }
                                }
                                else -> reader.skipValue()
                            }
                        }

                        contributors.add(Contributor(label, values))
                    }
                }
                else -> reader.skipNameAndValue()
            }
        }

        latestRelease.rangeIds = rangeIds
        latestRelease.contributors = contributors

        return latestRelease
    }

    @ToJson
    fun toJson(latestRelease: LatestRelease): String {
        return latestRelease.toString()
    }

}
