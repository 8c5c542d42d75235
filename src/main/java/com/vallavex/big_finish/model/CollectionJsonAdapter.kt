/*
 * Converts Collection objects to and from JSON objects with Moshi. fromJson walks the object's
 * names once and matches each against a fixed option list by index. It keeps each value in a
 * nullable local, then builds the Collection, failing if any key held null or was absent. toJson
 * writes the same six keys in a fixed order. Both directions share one Int adapter and one String
 * adapter, both taken from the Moshi instance at construction.
 */
package com.vallavex.big_finish.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi JsonAdapter for the `Collection` class; every property is required and must be non-null.
 */
class CollectionJsonAdapter(moshi: Moshi) : JsonAdapter<Collection>() {

    /**
     * Index order here must match the when branches in fromJson: position 0 is id and position 5
     * is sort_alpha; selectName returns -1 for any other name.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "name", "welcome_text_short", "image_url", "group_name", "sort_alpha")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "persistentId")

    /**
     * This one String adapter serves all five text properties, not just title.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "title")

    override fun toString(): String =
        "GeneratedJsonAdapter(Collection)"

    override fun fromJson(reader: JsonReader): Collection {

        // Each local stays null until its key is read, so a null after the loop means the key
        // never appeared.
        var persistentId: Int? = null
        var title: String? = null
        var welcomeText: String? = null
        var imageURL: String? = null
        var groupTitle: String? = null
        var sortAlpha: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            // A key repeated in the input is read again, and its later value overwrites the
            // earlier one.
            when (reader.selectName(options)) {
                // An explicit JSON null fails at once with a 'was null' error, unlike an absent
                // key, which fails only after the whole object is read.
                0 -> persistentId = intAdapter.fromJson(reader) ?: throw (JsonDataException(
                    "Non-null value 'persistentId' was null at " + reader.path
                ))
                1 -> title = stringAdapter.fromJson(reader) ?: throw (JsonDataException(
                    "Non-null value 'title' was null at " + reader.path
                ))
                2 -> welcomeText = stringAdapter.fromJson(reader) ?: throw (JsonDataException(
                    "Non-null value 'welcomeText' was null at " + reader.path
                ))
                3 -> imageURL = stringAdapter.fromJson(reader) ?: throw (JsonDataException(
                    "Non-null value 'imageURL' was null at " + reader.path
                ))
                4 -> groupTitle = stringAdapter.fromJson(reader) ?: throw (JsonDataException(
                    "Non-null value 'groupTitle' was null at " + reader.path
                ))
                5 -> sortAlpha = stringAdapter.fromJson(reader) ?: throw (JsonDataException(
                    "Non-null value 'sortAlpha' was null at " + reader.path
                ))
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, including a nested object or array, so
                    // the loop resumes at the next name.
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Example: an object with every key but image_url leaves imageURL null, so construction
        // throws 'Required property imageURL missing'.
        return Collection(
            persistentId ?: throw JsonDataException(
                "Required property 'persistentId' missing at " + reader.path
            ),
            title ?: throw JsonDataException(
                "Required property 'title' missing at " + reader.path
            ),
            welcomeText ?: throw JsonDataException(
                "Required property 'welcomeText' missing at " + reader.path
            ),
            imageURL ?: throw JsonDataException(
                "Required property 'imageURL' missing at " + reader.path
            ),
            groupTitle ?: throw JsonDataException(
                "Required property 'groupTitle' missing at " + reader.path
            ),
            sortAlpha ?: throw JsonDataException(
                "Required property 'sortAlpha' missing at " + reader.path
            )
        )
    }

    override fun toJson(writer: JsonWriter, value: Collection?) {
        // Null is rejected rather than written as JSON null; per the message, callers wrap this
        // adapter with nullSafe() for nullable values.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written under their JSON names, not the Kotlin property names, in the same
        // order as the options list.
        writer.beginObject()

        writer.name("id")
        intAdapter.toJson(writer, value.persistentId)

        writer.name("name")
        stringAdapter.toJson(writer, value.title)

        writer.name("welcome_text_short")
        stringAdapter.toJson(writer, value.welcomeText)

        writer.name("image_url")
        stringAdapter.toJson(writer, value.imageURL)

        writer.name("group_name")
        stringAdapter.toJson(writer, value.groupTitle)

        writer.name("sort_alpha")
        stringAdapter.toJson(writer, value.sortAlpha)

        writer.endObject()
    }
}
