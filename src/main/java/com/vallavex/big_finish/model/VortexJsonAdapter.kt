/*
 * Converts Vortex objects to and from JSON through Moshi. The type adapters are fetched once at
 * construction and shared by both directions. fromJson reads keys in any order into nullable
 * locals, builds Vortex from the six constructor values, then applies three optional inherited
 * properties. toJson writes all nine keys in a fixed order, so its output can be read back by
 * fromJson.
 */
package com.vallavex.big_finish.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VortexJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Vortex>() {
  /**
   * selectName returns the position in this list, and the when branches in fromJson depend on that
   * order; reordering names means renumbering the branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name",
      "vortex_date", "blurb", "image_url", "pdf_url", "downloadProgress", "isDownloading", "type")

  /**
   * Also used for downloadProgress.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "persistentId")

  /**
   * Used for title, blurb, imageUrl and downloadURL.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "title")

  private val vortexDateAdapter: JsonAdapter<VortexDate> =
      moshi.adapter<VortexDate>(VortexDate::class.java, emptySet(), "date")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(), "isDownloading")

  private val typeAdapter: JsonAdapter<DownloadableContent.Type> =
      moshi.adapter<DownloadableContent.Type>(DownloadableContent.Type::class.java, emptySet(),
      "type")

  /**
   * An explicit JSON null for any known key throws at once, and a missing required key throws
   * after the object ends; a repeated key overwrites the earlier value, so the last one wins.
   */
  override fun fromJson(reader: JsonReader): Vortex {
    var persistentId: Int? = null
    var title: String? = null
    var date: VortexDate? = null
    var blurb: String? = null
    var imageUrl: String? = null
    var downloadURL: String? = null
    // These three stay null when their keys are absent, which the apply block below treats as keep
    // the default.
    var downloadProgress: Int? = null
    var isDownloading: Boolean? = null
    var type: DownloadableContent.Type? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> persistentId = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'persistentId' was null at ${reader.path}")
        1 -> title = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'title' was null at ${reader.path}")
        2 -> date = vortexDateAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'date' was null at ${reader.path}")
        3 -> blurb = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'blurb' was null at ${reader.path}")
        4 -> imageUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'imageUrl' was null at ${reader.path}")
        5 -> downloadURL = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'downloadURL' was null at ${reader.path}")
        // downloadProgress, isDownloading and type are not constructor parameters, so they are
        // only held here until the object exists.
        6 -> downloadProgress = intAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'downloadProgress' was null at ${reader.path}")
        7 -> isDownloading = booleanAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'isDownloading' was null at ${reader.path}")
        8 -> type = typeAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'type' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // The object is closed before construction, so reader.path in the missing-property errors
    // points past this object.
    reader.endObject()
    // Arguments are checked in order, so the first absent one is reported; for example,
    // {"id":7,"name":"A"} fails with "Required property 'date' missing".
    return Vortex(
        persistentId = persistentId ?: throw JsonDataException(
            "Required property 'persistentId' missing at ${reader.path}"),
        title = title ?: throw JsonDataException(
            "Required property 'title' missing at ${reader.path}"),
        date = date ?: throw JsonDataException(
            "Required property 'date' missing at ${reader.path}"),
        blurb = blurb ?: throw JsonDataException(
            "Required property 'blurb' missing at ${reader.path}"),
        imageUrl = imageUrl ?: throw JsonDataException(
            "Required property 'imageUrl' missing at ${reader.path}"),
        downloadURL = downloadURL ?: throw JsonDataException(
            "Required property 'downloadURL' missing at ${reader.path}")
    ).apply {
      // When a key was absent, the property keeps whatever initial value DownloadableContent gives
      // it.
      this.downloadProgress = downloadProgress ?: this.downloadProgress
      this.isDownloading = isDownloading ?: this.isDownloading
      this.type = type ?: this.type
    }
  }

  /**
   * A null value throws instead of writing JSON null; path is never written.
   */
  override fun toJson(writer: JsonWriter, value: Vortex?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.persistentId)
    writer.name("name")
    stringAdapter.toJson(writer, value.title)
    writer.name("vortex_date")
    vortexDateAdapter.toJson(writer, value.date)
    writer.name("blurb")
    stringAdapter.toJson(writer, value.blurb)
    writer.name("image_url")
    stringAdapter.toJson(writer, value.imageUrl)
    writer.name("pdf_url")
    stringAdapter.toJson(writer, value.downloadURL)
    writer.name("downloadProgress")
    intAdapter.toJson(writer, value.downloadProgress)
    writer.name("isDownloading")
    booleanAdapter.toJson(writer, value.isDownloading)
    writer.name("type")
    typeAdapter.toJson(writer, value.type)
    writer.endObject()
  }

  /**
   * The 39 is only a capacity hint; the result is "GeneratedJsonAdapter(Vortex)".
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("Vortex").append(')')
    }
}
