/*
 * Converts CustomerInfo to and from a JSON object with string fields token and id. fromJson
 * collects both fields in any order, skipping unknown names, and builds the object only after the
 * closing brace, so a missing or null field raises JsonDataException. toJson writes both fields in
 * a fixed order.
 */
package com.vallavex.big_finish.rest.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CustomerInfoJsonAdapter(moshi: Moshi) : JsonAdapter<CustomerInfo>() {
    /**
     * Indexes returned by selectName follow this order: 0 for token, 1 for id.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("token", "id")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "token")

    override fun toString(): String = "GeneratedJsonAdapter(CustomerInfo)"

    override fun fromJson(reader: JsonReader): CustomerInfo {
        var token: String? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null value fails at once, and a later duplicate key overwrites the earlier
                // value.
                0 -> token = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'token' was null at ${reader.path}")
                1 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reached only after endObject; for example, an object holding only token gets here with
        // id still null and throws.
        return CustomerInfo(
            token = token ?: throw JsonDataException("Required property 'token' missing at ${reader.path}"),
            id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: CustomerInfo?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value.token)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.endObject()
    }
}
