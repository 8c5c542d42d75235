/*
 * Stores the up-next queue in the up_next table and exposes it as UpNextItem objects ordered by
 * sort_order. Insertions add rows with no sort order through addItem and splice the new items into
 * a copy of the current queue at the head, after the head or at the tail. recreateSortOrder then
 * rewrites sort_order for that whole list as 0 to n-1. After a change an UpNextItemsDidChangeEvent
 * with a re-read queue is posted on the default EventBus; both deleteItem overloads and
 * clearUpNextItems post only when a row was actually removed.
 */
package com.vallavex.big_finish.database.dao

import android.content.ContentValues
import android.database.Cursor

import com.vallavex.big_finish.database.DBHandler
import com.vallavex.big_finish.database.events.UpNextItemsDidChangeEvent
import com.vallavex.big_finish.model.PlayableContent
import com.vallavex.big_finish.model.UpNextItem
import com.vallavex.big_finish.utils.MediaIDHelper

import org.greenrobot.eventbus.EventBus

internal class UpNextDAO(private val appDB: DBHandler) : DatabaseDAO<UpNextItem>(appDB) {

    /**
     * Re-queried on every access. Rows whose media_id fails to resolve are skipped here, so the
     * insert methods, which start from this list, do not renumber them.
     */
    val upNextItems: List<UpNextItem>
        get() {
            val upNextItems = ArrayList<UpNextItem>()
            val db = dbHandler.readableDatabase

            val query = "SELECT * FROM up_next ORDER BY sort_order ASC"
            val cursor: Cursor? = db.rawQuery(query, null)

            cursor?.let {
                if (it.moveToFirst()) {
                    do {
                        val id = it.getInt("id")
                        val mediaId = it.getString("media_id")
                        val playableContent : PlayableContent? = MediaIDHelper.getPlayableContent(appDB, mediaId)
                        if (playableContent != null){
                            val upNextItem = UpNextItem(id, playableContent)
                            upNextItem.order = it.getInt("sort_order")
                            upNextItems.add(upNextItem)
                        }
                    } while (it.moveToNext())
                }
                it.close()
            }

            return upNextItems
        }

    fun insertNow(item: PlayableContent) {
        insertNow(listOf(item))
    }

    fun insertNext(item: PlayableContent) {
        insertNext(listOf(item))
    }

    fun insertLater(item: PlayableContent) {
        insertLater(listOf(item))
    }

    /**
     * Iterating in reverse and inserting each item at 0 keeps the given order at the head: A, B
     * added to X, Y gives A, B, X, Y.
     */
    fun insertNow(items: List<PlayableContent>) {
        // The snapshot is taken before addItem creates the new rows. The local name shadows the
        // property, which is why the event re-reads it through this.
        val upNextItems = upNextItems.toMutableList()
        for (item in items.reversed()) {
            val upNextItem = addItem(item)
            upNextItems.add(0, upNextItem)
        }
        recreateSortOrder(upNextItems)
        EventBus.getDefault().post(UpNextItemsDidChangeEvent(this.upNextItems))
    }

    fun insertNext(items: List<PlayableContent>) {
        val upNextItems = upNextItems.toMutableList()
        // Index 1 puts the items straight after the current head; an empty queue takes them at
        // index 0. With items A, B and queue X, Y the result is X, A, B, Y.
        val index = minOf(1, upNextItems.size)
        for (item in items.reversed()) {
            val upNextItem = addItem(item)
            upNextItems.add(index, upNextItem)
        }
        recreateSortOrder(upNextItems)
        EventBus.getDefault().post(UpNextItemsDidChangeEvent(this.upNextItems))
    }

    /**
     * New items go to the tail in the given order.
     */
    fun insertLater(items: List<PlayableContent>) {
        val upNextItems = upNextItems.toMutableList()
        for (item in items) {
            val upNextItem = addItem(item)
            upNextItems.add(upNextItem)
        }
        recreateSortOrder(upNextItems)
        EventBus.getDefault().post(UpNextItemsDidChangeEvent(this.upNextItems))
    }

    /**
     * The values are read from the objects, as in the playlist swap. The objects' order fields are
     * not changed.
     */
    fun swapItems(a: UpNextItem, b: UpNextItem) {
        setUpNextItemSortOrder(a, b.order)
        setUpNextItemSortOrder(b, a.order)
        EventBus.getDefault().post(UpNextItemsDidChangeEvent(upNextItems))
    }

    /**
     * Other rows keep their sort_order, so the gap stays until the next insert renumbers the
     * queue.
     */
    fun deleteItem(item: UpNextItem) {
        val db = dbHandler.writableDatabase
        val recordsDeleted = db.delete("up_next", "id = ?", arrayOf(item.persistentId.toString()))
        if (recordsDeleted > 0) {
            EventBus.getDefault().post(UpNextItemsDidChangeEvent(upNextItems))
        }
    }

    /**
     * Matches on media_id, so every queue row for this content is removed, including duplicates.
     */
    fun deleteItem(item: PlayableContent) {
        val db = dbHandler.writableDatabase
        val recordsDeleted = db.delete("up_next", "media_id = ?", arrayOf(item.mediaId))
        if (recordsDeleted > 0) {
            EventBus.getDefault().post(UpNextItemsDidChangeEvent(upNextItems))
        }
    }

    /**
     * The old rows are deleted before any new row is added. If addItem throws part way through,
     * the rows already inserted stay without a sort_order and no event is posted.
     */
    fun replaceUpNextItems(items: List<PlayableContent>) {
        val db = dbHandler.writableDatabase
        db.execSQL("DELETE FROM up_next")

        val addedItems = ArrayList<UpNextItem>()
        for (item in items) {
            addedItems.add(addItem(item))
        }

        // The new rows are numbered from 0 in the given order.
        recreateSortOrder(addedItems)

        EventBus.getDefault().post(UpNextItemsDidChangeEvent(upNextItems))
    }

    fun clearUpNextItems() {
        val db = dbHandler.writableDatabase
        val recordsDeleted = db.delete("up_next", "", arrayOf())
        // Clearing an already empty queue sends no event.
        if (recordsDeleted > 0) {
            EventBus.getDefault().post(UpNextItemsDidChangeEvent(upNextItems))
        }
    }

    // Adds an item to the up_next table and returns the corresponding UpNextItem object
    private fun addItem(item: PlayableContent): UpNextItem {
        // The row is created without a sort_order, so every caller follows up with
        // recreateSortOrder.
        val db = dbHandler.writableDatabase
        val contentValues = ContentValues()
        contentValues.put("media_id", item.mediaId)
        val insertedId = db.insert("up_next", null, contentValues).toInt()

        // SQLiteDatabase.insert returns -1 on failure. The exception stops the calling insert
        // method before it renumbers the queue or posts its event.
        if (insertedId != -1) {
            return UpNextItem(insertedId, item)
        } else {
            throw IllegalArgumentException("Failed to insert UpNextItem into database.")
        }
    }

    /**
     * Runs one update per item. A, B, X, Y get orders 0, 1, 2 and 3.
     */
    private fun recreateSortOrder(items: List<UpNextItem>) {
        for ((index, item) in items.withIndex()) {
            setUpNextItemSortOrder(item, index)
        }
    }

    /**
     * Only the stored row changes. item.order is left as it was.
     */
    private fun setUpNextItemSortOrder(item: UpNextItem, sortOrder: Int) {
        val db = dbHandler.writableDatabase

        val contentValues = ContentValues()
        contentValues.put("sort_order", sortOrder)
        db.update("up_next", contentValues, "id = ?", arrayOf(item.persistentId.toString()))
    }
}
