/*
 * Reads a JSON object into a Contributor and writes one back, under the keys "Label" and "Values".
 * fromJson matches each key against a fixed options list and reads its value with a string or
 * list-of-strings adapter. Both values must be present and non-null, or a JsonDataException
 * carrying the reader path is thrown.
 */
package com.vallavex.big_finish.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Moshi JsonAdapter for the `Contributor` class, under the capitalised names of its properties.
 */
class ContributorJsonAdapter(moshi: Moshi) : JsonAdapter<Contributor>() {

    /**
     * selectName returns the key's position in this list, so 0 and 1 must stay in step with the
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Label", "Values")

    /**
     * The last argument names the property in Moshi's error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "Label")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "Values")

    override fun toString(): String = "GeneratedJsonAdapter(Contributor)"

    override fun fromJson(reader: JsonReader): Contributor {
        var label: String? = null
        var values: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key gives -1 and is skipped with its value. A repeated key overwrites the
            // earlier value, so the last one wins.
            when (reader.selectName(options)) {
                0 -> label = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'Label' was null at " + reader.path)
                1 -> values = listOfStringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'Values' was null at " + reader.path)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The missing-key checks run after endObject, so a missing key is only reported once the
        // whole object has been read.
        return Contributor(
            label ?: throw JsonDataException("Required property 'Label' missing at " + reader.path),
            values ?: throw JsonDataException("Required property 'Values' missing at " + reader.path)
        )
    }

    override fun toJson(writer: JsonWriter, value: Contributor?) {
        // A null Contributor throws instead of writing JSON null; nullSafe() is the route for
        // nullable values.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Label")
        stringAdapter.toJson(writer, value.Label)
        writer.name("Values")
        listOfStringAdapter.toJson(writer, value.Values)
        writer.endObject()
    }
}
