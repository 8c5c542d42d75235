/*
 * Maps DownloadPropertiesResponse to and from a JSON object whose single key download_info holds a
 * nested object. Parsing hands that nested object to the DownloadInfo adapter obtained from Moshi,
 * so its errors surface here unchanged, and other keys are skipped. A missing or null
 * download_info raises JsonDataException. toJson writes just that one key, leaving the derived
 * downloadURL and filename out of the output.
 */
package com.vallavex.big_finish.rest.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DownloadPropertiesResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<DownloadPropertiesResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("download_info")

    /**
     * The nested object is parsed and written by whatever adapter Moshi returns for DownloadInfo.
     */
    private val downloadInfoAdapter: JsonAdapter<DownloadInfo> =
        moshi.adapter(DownloadInfo::class.java, emptySet(), "downloadInfo")

    override fun toString(): String = "GeneratedJsonAdapter(DownloadPropertiesResponse)"

    override fun fromJson(reader: JsonReader): DownloadPropertiesResponse {
        var downloadInfo: DownloadInfo? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> downloadInfo = downloadInfoAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'downloadInfo' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DownloadPropertiesResponse(
            downloadInfo = downloadInfo ?: throw JsonDataException("Required property 'downloadInfo' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: DownloadPropertiesResponse?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("download_info")
        downloadInfoAdapter.toJson(writer, value.downloadInfo)
        writer.endObject()
    }
}
