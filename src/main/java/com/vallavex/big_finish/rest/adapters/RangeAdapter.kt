/*
 * Reads a JSON object that maps numeric-string keys to range names into a Ranges holder, keeping
 * the key order; writing is not supported.
 */
package com.vallavex.big_finish.rest.adapters

import com.vallavex.big_finish.model.Range
import com.vallavex.big_finish.rest.responses.Ranges
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

class RangeAdapter : BaseAdapter() {

    @FromJson
    fun fromJson(reader: JsonReader): Ranges {
        val ranges = Ranges()
        val rangeList: MutableList<Range> = mutableListOf()

        reader.readObject {
            while (reader.hasNext()) {
                // For {"3":"Name"} this adds Range(3, "Name"); a key that is not an integer throws
                // NumberFormatException and ends parsing.
                val id = reader.nextName().toInt()
                val name = reader.nextString()
                rangeList.add(Range(id, name))
            }
        }

        ranges.values = rangeList

        return ranges
    }

    @ToJson
    fun toJson(ranges: Ranges): String {
        // Serialization is not supported; always yields an empty string
        return ""
    }

}
