/*
 * Shared Moshi JsonReader helpers for the adapters: loops over containers and skipping of entries.
 */
package com.vallavex.big_finish.rest.adapters

import com.squareup.moshi.JsonReader

open class BaseAdapter {
    inline fun JsonReader.readArray(readBlock: () -> Unit) {
        beginArray()

        // Each readBlock call must consume one element or entry, otherwise hasNext stays true
        // forever.
        while (hasNext()) {
            readBlock()
        }

        endArray()
    }

    inline fun JsonReader.readObject(readBlock: () -> Unit) {
        beginObject()

        while (hasNext()) {
            readBlock()
        }

        endObject()
    }

    /**
     * Used after selectName returns -1, which leaves the unmatched name unconsumed.
     */
    fun JsonReader.skipNameAndValue() {
        skipName()
        skipValue()
    }
}
