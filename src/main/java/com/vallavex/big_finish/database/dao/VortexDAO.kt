/*
 * Keeps an in-memory cache of Vortex objects, keyed by persistentId, that mirrors the "vortexes"
 * table. The cache is filled once at construction from every row, and later changes are written
 * both to the table and to the cached objects. syncVortexes merges incoming data: known ids are
 * updated, and new ids are inserted and cached. The download-state methods rewrite the status and
 * path columns by id and then set the same values on the passed object. The status column holds a
 * DownloadableContent.Type ordinal, so reordering that enum changes what stored rows mean.
 */
package com.vallavex.big_finish.database.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.vallavex.big_finish.database.events.DeletedVortexEvent
import com.vallavex.big_finish.database.events.VortexesDidChangeEvent
import com.vallavex.big_finish.model.DownloadableContent
import com.vallavex.big_finish.model.Vortex
import com.vallavex.big_finish.model.VortexDate
import com.vallavex.big_finish.utils.CrashlyticsAdapter
import com.vallavex.big_finish.utils.FileHelper

import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.HashSet

import org.greenrobot.eventbus.EventBus

class VortexDAO(dbHandler: SQLiteOpenHelper) : DatabaseDAO<Vortex>(dbHandler) {

    /**
     * Each read builds a new HashSet, so changing the set leaves the cache alone, but its elements
     * are the cached objects themselves.
     */
    val vortexIssues: Set<Vortex>
        get() = HashSet(cachedData.values)

    /**
     * Runs after the superclass constructor, so dbHandler and cachedData already exist; if two
     * rows share an id, the later row overwrites the earlier one.
     */
    init {

        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Loading Vortexes.")
        for (vortex in loadVortexes()) {
            cachedData[vortex.persistentId] = vortex
        }
    }

    /**
     * Reads every row in cursor order; an empty table or a null cursor gives an empty list.
     */
    private fun loadVortexes(): List<Vortex> {

        val vortexes = ArrayList<Vortex>()

        //Select All Query
        val selectQuery = "SELECT * FROM vortexes"

        val db = dbHandler.readableDatabase
        val cursor = db.rawQuery(selectQuery, null)

        //looping through all rows and adding to list
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {

                    val id = cursor.getInt(cursor.getColumnIndex("id"))
                    val title = cursor.getString(cursor.getColumnIndex("title"))
                    val dateMillis = cursor.getLong(cursor.getColumnIndex("date"))
                    // The column holds epoch milliseconds, the same form that addVortex and
                    // updateVortex write from date.time.
                    val date = Date(dateMillis)
                    val vortexDate = VortexDate(date)

                    val blurb = cursor.getString(cursor.getColumnIndex("blurb"))
                    val imageUrl =
                        cursor.getString(cursor.getColumnIndex("image_url"))
                    val url = cursor.getString(cursor.getColumnIndex("download_url"))

                    val vortex = Vortex(id, title, vortexDate, blurb, imageUrl, url)

                    //retrieve the type of content its saved on
                    vortex.type = DownloadableContent.Type.values()[cursor.getInt(cursor.getColumnIndex("status"))]

                    val path = cursor.getString(cursor.getColumnIndex("path"))

                    vortex.path = path

                    vortexes.add(vortex)
                } while (cursor.moveToNext())
            }

            // Only the cursor is closed here; the database handle stays open.
            cursor.close()
        }

        return vortexes
    }

    /**
     * Existing entries keep their cached object, so type and path survive; only the listed fields
     * are copied over.
     */
    fun syncVortexes(vortexes: Collection<Vortex>) {
        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Syncing Vortexes")
        for (updatedVortex in vortexes) {
            // The existing vortex we have saved
            val originalVortex = cachedData[updatedVortex.persistentId]

            // Need to keep certain values (OfflineStatus, etc.) from the original.
            if (originalVortex != null) {
                // updateVortex writes only the content columns, so status and path in the table
                // stay as they are.
                updateVortex(updatedVortex)

                originalVortex.title = updatedVortex.title
                originalVortex.date = updatedVortex.date
                originalVortex.blurb = updatedVortex.blurb
                originalVortex.imageUrl = updatedVortex.imageUrl
                originalVortex.downloadURL = updatedVortex.downloadURL
            } else {
                // The incoming object itself becomes the cached instance, keeping whatever type
                // and path it arrived with.
                addVortex(updatedVortex)
                cachedData[updatedVortex.persistentId] = updatedVortex
            }
        }

        // Posted once per call, even for an empty collection; the ArrayList is a snapshot of the
        // cache, but its elements are shared.
        EventBus.getDefault().post(VortexesDidChangeEvent(ArrayList(cachedData.values)))
    }

    /**
     * Reads only the cache; an unknown id returns null with no database query.
     */
    fun getVortexIssue(id: Int): Vortex? {
        return cachedData[id]
    }

    /**
     * Stores the file's absolute path and DEVICE status for the row whose id matches, then mirrors
     * both on the object; no event is posted.
     */
    fun setVortexFile(file: File, vortex: Vortex) {
        val db = dbHandler.writableDatabase
        val args = arrayOf(vortex.persistentId.toString())

        val values = ContentValues()
        values.put("path", file.absolutePath)
        values.put("status", DownloadableContent.Type.DEVICE.ordinal)

        db.update("vortexes", values, "id = ?", args)

        vortex.path = file.absolutePath
        vortex.type = DownloadableContent.Type.DEVICE
    }

    /**
     * Only status changes, so path keeps its old value; with shouldPostEvent false no event is
     * sent, and the caller can post one itself.
     */
    fun moveVortexToDeviceList(vortex: Vortex, shouldPostEvent: Boolean) {
        val db = dbHandler.writableDatabase
        val args = arrayOf(vortex.persistentId.toString())

        val values = ContentValues()
        values.put("status", DownloadableContent.Type.DEVICE.ordinal)

        db.update("vortexes", values, "id = ?", args)

        vortex.type = DownloadableContent.Type.DEVICE

        CrashlyticsAdapter.log(
            Log.DEBUG, "BIGFINISH_TAG", "Changed vortex type to device : " + vortex.title
        )

        // The snapshot shows the new type only if the vortex passed in is the same object held in
        // cachedData.
        if (shouldPostEvent) {
            EventBus.getDefault().post(VortexesDidChangeEvent(ArrayList(cachedData.values)))
        }
    }

    /**
     * Same steps as moveVortexToDeviceList with CLOUD; the stored path is left as it was.
     */
    fun moveVortexToCloudList(vortex: Vortex, shouldPostEvent: Boolean) {
        val db = dbHandler.writableDatabase
        val args = arrayOf(vortex.persistentId.toString())

        val values = ContentValues()
        values.put("status", DownloadableContent.Type.CLOUD.ordinal)

        db.update("vortexes", values, "id = ?", args)

        vortex.type = DownloadableContent.Type.CLOUD

        CrashlyticsAdapter.log(
            Log.DEBUG, "BIGFINISH_TAG", "Changed vortex type to cloud : " + vortex.title
        )

        if (shouldPostEvent) {
            EventBus.getDefault().post(VortexesDidChangeEvent(ArrayList(cachedData.values)))
        }
    }

    fun deleteVortexFromDevice(vortex: Vortex) {
        val db = dbHandler.writableDatabase

        // Taken before path is cleared below; for a path "/a/b/file.mp3" the whole folder "/a/b"
        // is removed, not just the file.
        val vortexFolder = File(vortex.path).parentFile

        val args = arrayOf(vortex.persistentId.toString())

        val values = ContentValues()

        FileHelper.deleteRecursive(vortexFolder)

        values.put("status", DownloadableContent.Type.CLOUD.ordinal)
        values.put("path", "")

        db.update("vortexes", values, "id = ?", args)

        vortex.path = ""
        vortex.type = DownloadableContent.Type.CLOUD

        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Deleted Vortex : " + vortex.title)

        // Posts DeletedVortexEvent instead of VortexesDidChangeEvent.
        EventBus.getDefault().post(DeletedVortexEvent(vortex))
    }

    private fun updateVortex(vortex: Vortex) {
        val db = dbHandler.writableDatabase

        val cv = ContentValues()
        cv.put("title", vortex.title)
        cv.put("date", vortex.date.time)
        cv.put("blurb", vortex.blurb)
        cv.put("image_url", vortex.imageUrl)
        cv.put("download_url", vortex.downloadURL)

        db.update(
            "vortexes",
            cv,
            "id = ?",
            arrayOf(vortex.persistentId.toString())
        )

        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Updated Vortex : " + vortex.title)
    }

    private fun addVortex(vortex: Vortex) {
        val db = dbHandler.writableDatabase

        // Save Key Values
        val cv = ContentValues()
        // The explicit id matches persistentId so the "id = ?" updates find this row; insert
        // returns -1 on a conflict instead of throwing.
        cv.put("id", vortex.persistentId)
        cv.put("title", vortex.title)
        cv.put("date", vortex.date.time)
        cv.put("blurb", vortex.blurb)
        cv.put("image_url", vortex.imageUrl)
        cv.put("download_url", vortex.downloadURL)

        // Save !
        db.insert("vortexes", null, cv)

        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Added Vortex : " + vortex.title)
    }
}
