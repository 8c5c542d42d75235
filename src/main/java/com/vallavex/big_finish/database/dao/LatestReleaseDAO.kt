/*
 * Persists the latest releases in latest_releases, with each release's range ids in the
 * latest_releases_ranges link table, all through the latestReleases property. Reading the property
 * queries both tables every time and builds new LatestRelease objects. Assigning it runs the
 * delete calls on both tables and then inserts the given list. Contributors are kept as one JSON
 * text column, converted with a Moshi adapter for List<Contributor>.
 */
package com.vallavex.big_finish.database.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.vallavex.big_finish.model.Contributor
import com.vallavex.big_finish.model.LatestRelease
import com.vallavex.big_finish.utils.CrashlyticsAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType

class LatestReleaseDAO(
    dbHandler: SQLiteOpenHelper
) : DatabaseDAO<LatestRelease>(dbHandler) {

    var moshi: Moshi = Moshi.Builder().build()
    var type: ParameterizedType = Types.newParameterizedType(List::class.java, Contributor::class.java)
    /**
     * The getter and setter share this adapter, so the JSON written by toJson is the form that
     * fromJson reads back.
     */
    var adapter: JsonAdapter<List<Contributor>> = moshi.adapter<List<Contributor>>(type)

    var latestReleases: List<LatestRelease> = emptyList()
        get() {
            val latestReleases: MutableList<LatestRelease> = ArrayList()
            val db = dbHandler.readableDatabase
            val sqlReleases = db.rawQuery("SELECT * FROM latest_releases", null)
            if (sqlReleases != null) {
                if (sqlReleases.moveToFirst()) {
                    do {
                        LatestRelease(sqlReleases.getInt("id")).let {
                            it.name = sqlReleases.getString("name")
                            it.blurb = sqlReleases.getString("blurb")
                            it.cast = sqlReleases.getString("cast_info")
                            it.coverLargeUrl = sqlReleases.getString("artwork_url_large")
                            it.coverMediumUrl = sqlReleases.getString("artwork_url_medium")
                            it.director = sqlReleases.getString("director")
                            it.label = sqlReleases.getString("label")
                            // release_date is read as epoch milliseconds through the base class
                            // getDate.
                            it.releaseDate = sqlReleases.getDate("release_date")
                            it.sortAlpha = sqlReleases.getString("sort_alpha")
                            it.starring = sqlReleases.getString("starring")
                            it.writer = sqlReleases.getString("writer")
                            // A null column, or a JSON null that fromJson turns into null, leaves
                            // contributors at the LatestRelease default.
                            sqlReleases.getStringOrNull("contributors")?.let { contribs ->
                                adapter.fromJson(contribs)?.let { parsed ->
                                    it.contributors = parsed
                                }
                            }
                            latestReleases.add(it)
                        }
                    } while (sqlReleases.moveToNext())
                }
                sqlReleases.close()
            }
            // Range ids load after the release cursor is closed, so each getRangeIds query runs
            // with no other cursor open, at a cost of one extra query per release.
            for (lr in latestReleases) {
                lr.rangeIds = getRangeIds(lr, db)
            }
            return latestReleases
        }
        set(latestReleases) {
            val db = dbHandler.writableDatabase
            // The deletes run before any insert, and the link table is included, since setRangeIds
            // writes fresh link rows for each release.
            db.delete("latest_releases", "", arrayOf())
            db.delete("latest_releases_ranges", "", arrayOf())
            for (latestRelease in latestReleases) {
                val cv = ContentValues().apply {
                    put("id", latestRelease.persistentId)
                    put("name", latestRelease.name)
                    put("blurb", latestRelease.blurb)
                    put("cast_info", latestRelease.cast)
                    put("artwork_url_large", latestRelease.coverLargeUrl)
                    put("artwork_url_medium", latestRelease.coverMediumUrl)
                    put("director", latestRelease.director)
                    put("label", latestRelease.label)
                    put("release_date", latestRelease.releaseDate)
                    put("sort_alpha", latestRelease.sortAlpha)
                    put("starring", latestRelease.starring)
                    put("writer", latestRelease.writer)
                    // Stored as one text value; for example, two contributors become a JSON array
                    // with two elements.
                    put("contributors", adapter.toJson(latestRelease.contributors))
                }
                db.insert("latest_releases", null, cv)
                // Link rows go in right after their release, one per range id; rangeIds is a Set,
                // so one release never gets duplicate pairs.
                setRangeIds(latestRelease, db)
                CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Added Latest Release : " + latestRelease.name)
            }
            field = latestReleases
        }

    /**
     * Reads column 0, the only one selected; a release with no link rows gets an empty set.
     */
    private fun getRangeIds(latestRelease: LatestRelease, db: SQLiteDatabase): Set<Int> {
        val set = mutableSetOf<Int>()
        val sql = "SELECT range_linked_id FROM latest_releases_ranges WHERE latest_release_linked_id = ?"
        val c = db.rawQuery(sql, arrayOf(latestRelease.persistentId.toString()))
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    set.add(c.getInt(0))
                } while (c.moveToNext())
            }
            c.close()
        }
        return set
    }

    private fun setRangeIds(latestRelease: LatestRelease, db: SQLiteDatabase) {
        for (rangeId in latestRelease.rangeIds) {
            val cv = ContentValues().apply {
                put("latest_release_linked_id", latestRelease.persistentId)
                put("range_linked_id", rangeId)
            }
            db.insert("latest_releases_ranges", null, cv)
        }
    }
}
