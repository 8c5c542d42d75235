/*
 * Reads and writes DownloadInfo as a JSON object with three string fields. fromJson accepts the
 * keys in any order and ignores unknown keys, holding each value in a nullable local until the
 * object closes. Only then are all three checked, so both a null value and an absent key end in
 * JsonDataException. toJson writes filename, extension and download_url in that order and rejects
 * a null value.
 */
package com.vallavex.big_finish.rest.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DownloadInfoJsonAdapter(moshi: Moshi) : JsonAdapter<DownloadInfo>() {

    /**
     * Keys are matched by position: 0 filename, 1 extension, 2 download_url, which must agree with
     * the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("filename",
        "extension",
        "download_url")

    /**
     * One String adapter serves all three fields, since each is a non-null string.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "filename")

    override fun toString(): String = "GeneratedJsonAdapter(DownloadInfo)"

    override fun fromJson(reader: JsonReader): DownloadInfo {
        var filename: String? = null
        var extension: String? = null
        var downloadUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> filename = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'filename' was null at ${reader.path}")
                1 -> extension = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'extension' was null at ${reader.path}")
                // The JSON key is download_url, but error messages name the Kotlin property
                // downloadUrl.
                2 -> downloadUrl = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'downloadUrl' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, an object holding only filename and extension throws here, naming
        // downloadUrl.
        return DownloadInfo(
            filename = filename ?: throw JsonDataException("Required property 'filename' missing at ${reader.path}"),
            extension = extension ?: throw JsonDataException("Required property 'extension' missing at ${reader.path}"),
            downloadUrl =
                downloadUrl ?: throw JsonDataException("Required property 'downloadUrl' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: DownloadInfo?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("filename")
        stringAdapter.toJson(writer, value.filename)
        writer.name("extension")
        stringAdapter.toJson(writer, value.extension)
        writer.name("download_url")
        stringAdapter.toJson(writer, value.downloadUrl)
        writer.endObject()
    }
}
