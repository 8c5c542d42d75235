/*
 * Converts Vortex dates to and from "yyyy-MM-dd" strings for Moshi. Text that cannot be parsed
 * raises IllegalArgumentException, and one shared formatter handles both directions.
 */
package com.vallavex.big_finish.rest.adapters

import com.vallavex.big_finish.model.VortexDate
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.text.SimpleDateFormat
import java.util.Locale

class VortexDateAdapter : BaseAdapter() {

    @FromJson
    fun fromJson(dateString: String): VortexDate {
        return DATE_FORMATTER.parse(dateString)
            ?.let { VortexDate(it) }
            ?: throw IllegalArgumentException("Invalid Vortex Date")
    }

    @ToJson
    fun toJson(date: VortexDate): String {
        return DATE_FORMATTER.format(date)
    }

    companion object {
        /**
         * Unlike the release adapter's getters, this is a single instance shared by every call.
         */
        val DATE_FORMATTER = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    }
}
