/*
 * Turns a JSON array of release entries into a ReleasesResponse holding a set of Boxset objects
 * for Moshi. Each array element is an object whose top-level keys are matched by index against
 * NAMES, and each match goes to one private parser that reads exactly that key's value and writes
 * fields into the Boxset being built for that element. Once the object is closed, the entry is
 * merged into the set by persistentId, preferring entries that have an m4b download. The date
 * formatters are created fresh on each access.
 */
package com.vallavex.big_finish.rest.adapters

import com.vallavex.big_finish.model.Bonus
import com.vallavex.big_finish.model.Boxset
import com.vallavex.big_finish.model.Contributor
import com.vallavex.big_finish.rest.responses.ReleasesResponse
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson
import java.text.SimpleDateFormat
import java.util.Locale

class ReleasesResponseAdapter : BaseAdapter() {

    @FromJson
    fun fromJson(reader: JsonReader): ReleasesResponse {
        val boxsets = mutableSetOf<Boxset>()
        reader.run {
            beginArray()
            while (hasNext()) {
                // Placeholder values; persistentId stays -1 unless the "Release" object carries an
                // "id", and such entries are dropped below.
                val boxset = Boxset(-1, "Unknown Title")
                beginObject()
                while (hasNext()) {
                    // The branch numbers are positions in NAMES, so reordering that list without
                    // these branches sends keys to the wrong parser.
                    when (selectName(NAMES)) {
                        0 -> parseRelease(reader, boxset)
                        1 -> parseRangeInformation(reader, boxset)
                        2 -> parseReleaseDownload(reader, boxset)
                        3 -> parseCustomerReleaseDownloadAccess(reader, boxset)
                        4 -> parseSupplementaryMedia(reader, boxset)
                        5 -> parseCollections(reader, boxset)
                        6 -> parseContributors(reader, boxset)
                        else -> {
                            reader.skipNameAndValue()
                        }
                    }
                }
                endObject()

                // A release already seen is only replaced when the earlier entry has no m4b download
                val oldBoxset = boxsets.firstOrNull { it.persistentId == boxset.persistentId }
                var addToBoxsets = true
                if (oldBoxset != null) {
                    if (oldBoxset.isAvailableAsM4b.not()) {
                        boxsets.remove(oldBoxset)
                    } else {
                        addToBoxsets = false
                    }
                }
                if (addToBoxsets && boxset.persistentId != -1) {
                    boxsets.add(boxset)
                }
            }
            endArray()
        }

        return ReleasesResponse(boxsets)
    }

    @ToJson
    fun toJson(releasesResponse: ReleasesResponse): String {
        return ""
    }

    /**
     * Fills the Boxset's descriptive fields from the "Release" object, so this object decides
     * whether the entry survives the id check in fromJson.
     */
    private fun parseRelease(reader: JsonReader, boxset: Boxset) {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(RELEASE_NAMES)) {
                0 -> boxset.persistentId = reader.nextInt()
                1 -> boxset.blurb = reader.nextString()
                2 -> boxset.castList = reader.nextString()
                3 -> boxset.artworkUrlLarge = reader.nextString()
                4 -> boxset.artworkUrlMedium = reader.nextString()
                5 -> boxset.director = reader.nextString()
                6 -> boxset.pageUrl = reader.nextString()
                7 -> boxset.title = reader.nextString()
                8 -> {
                    // SimpleDateFormat.parse throws ParseException on text it cannot read, so a
                    // malformed date aborts the whole response, not just this release.
                    val date = RELEASE_DATE_FORMATTER.parse(reader.nextString())
                        ?: throw IllegalArgumentException("Unable to parse release date.")
                    boxset.releaseDate = date
                }
                9 -> boxset.cast = reader.nextString()
                10 -> boxset.writer = reader.nextString()
                else -> {
                    reader.skipNameAndValue()
                }
            }
        }
        reader.endObject()
    }

    /**
     * Keeps only the "id" of each range object; repeated ids collapse because the result is a set.
     */
    private fun parseRangeInformation(reader: JsonReader, boxset: Boxset) {
        val rangeIds = mutableSetOf<Int>()
        reader.beginArray()
        while (reader.hasNext()) {
            reader.beginObject()
            while (reader.hasNext()) {
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "id" -> rangeIds.add(reader.nextInt())
                        else -> reader.skipValue()
                    }
                }
            }
            reader.endObject()
        }
        reader.endArray()

        boxset.rangeIds = rangeIds
    }

    private fun parseReleaseDownload(reader: JsonReader, boxset: Boxset) {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(RELEASE_DOWNLOAD_NAMES)) {
                0 -> boxset.downloadId = reader.nextString()
                1 -> boxset.downloadFileSize = reader.nextInt()
                2 -> {
                    // Any non-null "audiobook_file" value counts as available, even an empty
                    // string; only null leaves it false. The value itself is then discarded. This
                    // flag drives the duplicate rule in fromJson.
                    boxset.isAvailableAsM4b = reader.peek() != JsonReader.Token.NULL

                    reader.skipValue()
                }
                else -> {
                    reader.skipNameAndValue()
                }
            }
        }
        reader.endObject()
    }

    /**
     * Reads the purchase time from "granted" using the date-and-time pattern, which differs from
     * the release-date pattern.
     */
    private fun parseCustomerReleaseDownloadAccess(reader: JsonReader, boxset: Boxset) {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(CUSTOMER_RELEASE_DOWNLOAD_ACCESS_NAMES)) {
                0 -> {
                    val date = PURCHASE_DATE_FORMATTER.parse(reader.nextString())
                        ?: throw IllegalArgumentException("Unable to parse purchase date.")
                    boxset.purchaseDate = date
                }
                else -> {
                    reader.skipNameAndValue()
                }
            }
        }
        reader.endObject()
    }

    private fun parseSupplementaryMedia(reader: JsonReader, boxset: Boxset) {
        val bonusItems = mutableListOf<Bonus>()
        reader.beginArray()
        while (reader.hasNext()) {
            // Unlike boxsets, bonus items are kept in array order even when no "id" was read
            // (persistentId -1), and duplicates are not removed.
            val bonus = Bonus(-1,
                "Unknown Title",
                -1)
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.selectName(SUPPLEMENTARY_MEDIA_NAMES)) {
                    0 -> bonus.persistentId = reader.nextInt()
                    1 -> bonus.title = reader.nextString()
                    2 -> bonus.boxsetLinkedId = reader.nextInt()
                    3 -> bonus.description = reader.nextString()
                    else -> {
                        reader.skipNameAndValue()
                    }
                }
            }
            reader.endObject()
            bonusItems.add(bonus)
        }
        reader.endArray()

        boxset.bonusItems = bonusItems
    }

    /**
     * Expects a plain array of integers; a non-integer element makes nextInt throw.
     */
    private fun parseCollections(reader: JsonReader, boxset: Boxset) {
        val collectionIds = mutableSetOf<Int>()
        reader.beginArray()
        while (reader.hasNext()) {
            collectionIds.add(reader.nextInt())
        }
        reader.endArray()

        boxset.collectionIds = collectionIds
    }

    /**
     * Each object in the array becomes one Contributor, e.g. {"Label":"Writer","Values":["A","B"]}
     * gives Contributor("Writer", [A, B]); a missing "Label" leaves it as "".
     */
    private fun parseContributors(reader: JsonReader, boxset: Boxset) {
        val contributors = mutableListOf<Contributor>()
        reader.beginArray()
        while (reader.hasNext()) {
            reader.beginObject()
            while (reader.hasNext()) {
                val contributorValues = mutableListOf<String>()
                var contributorLabel = ""

                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "Label" -> {
                            contributorLabel = reader.nextString()
                        }
                        "Values" -> {
                            reader.beginArray()
                            while (reader.hasNext()) {
                                while (reader.hasNext()) {
                                    contributorValues.add(reader.nextString())
                                }
                            }
                            reader.endArray()
                        }
                        else -> reader.skipValue()
                    }
                }

                contributors.add(Contributor(contributorLabel, contributorValues))
            }
            reader.endObject()
        }
        reader.endArray()
        boxset.contributors = contributors
    }

    companion object {
        /**
         * Index order here is what the when branches in fromJson depend on.
         */
        val NAMES = JsonReader.Options.of(
            // Release
            "Release",
            // RangeInformation
            "RangeInformation",
            // ReleaseDownload
            "ReleaseDownload",
            // CustomerReleaseDownloadAccess
            "CustomerReleaseDownloadAccess",
            // SupplementaryMedia
            "ReleaseSupplementaryMedia",
            // Collections
            "Collections",
            // Contributors
            "Contributors"
        )

        /**
         * Positions match the branches in parseRelease; note "starring" feeds castList, "label"
         * feeds pageUrl and "name" feeds title.
         */
        val RELEASE_NAMES = JsonReader.Options.of(
            "id",
            "blurb",
            "starring",
            "cover_large",
            "cover_medium",
            "director",
            "label",
            "name",
            "release_date",
            "cast",
            "writer",
        )

        /**
         * Index 2 ("audiobook_file") sets the m4b flag used for merging duplicates.
         */
        val RELEASE_DOWNLOAD_NAMES = JsonReader.Options.of(
            "id",
            "filesize",
            "audiobook_file"
        )

        val CUSTOMER_RELEASE_DOWNLOAD_ACCESS_NAMES = JsonReader.Options.of(
            "granted"
        )

        /**
         * Positions match the branches in parseSupplementaryMedia; "releases_id" fills
         * boxsetLinkedId.
         */
        val SUPPLEMENTARY_MEDIA_NAMES = JsonReader.Options.of(
            "id",
            "name",
            "releases_id",
            "description"
        )

        /**
         * SimpleDateFormat is not thread-safe, so each use gets its own instance.
         */
        val RELEASE_DATE_FORMATTER get() = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val PURCHASE_DATE_FORMATTER get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
    }
}
