/*
 * Keeps every row of the collections table in the inherited cachedData map, keyed by persistentId
 * and filled once at construction, and answers lookups from that map. The boxset queries only pick
 * ids in SQL and then resolve them through the cache, so a linked id with no cached collection is
 * dropped. The public write path is syncCollections, which updates or inserts each given
 * collection in both the cache and the table.
 */
package com.vallavex.big_finish.database.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.vallavex.big_finish.model.Collection
import com.vallavex.big_finish.utils.CrashlyticsAdapter
import com.vallavex.big_finish.utils.StringHelper

class CollectionDAO(dbHandler: SQLiteOpenHelper) : DatabaseDAO<Collection>(dbHandler) {
    /**
     * Runs once per instance, so construction costs one full scan of the collections table.
     */
    init {
        // Load all Collection objects from the database
        val collections = loadCollections()
        // Cache them by persistent id
        for (collection in collections) {
            cachedData[collection.persistentId] = collection
        }
    }

    fun getCollections(): List<Collection> {
        // Returns a new sorted list, not the map's own values; the order comes from
        // StringHelper.removeArticle applied to each title, not from sort_alpha.
        return cachedData.values.toList().sortedBy { StringHelper.removeArticle(it.title) }
    }

    fun getBoxsetCollections(): List<Collection> {
        val db = dbHandler.readableDatabase
        val query = "SELECT DISTINCT collections_linked_id FROM boxset_collections"
        val cursor = db.rawQuery(query, null) ?: return emptyList()

        val collectionList: MutableList<Collection> = ArrayList(0)
        if (cursor.moveToFirst()) {
            do {
                val collectionId = cursor.getInt(0)
                // Ids with no cached collection are skipped; for example, ids 4, 7 and 9 with only
                // 4 and 9 cached give two collections.
                cachedData[collectionId]?.also { collectionList.add(it) }
            } while (cursor.moveToNext())
        }
        cursor.close()

        // The SQL sets no order, so sorting happens here with the same key as getCollections().
        return collectionList.sortedBy { StringHelper.removeArticle(it.title) }
    }

    fun getCollection(id: Int): Collection? {
        return cachedData[id]
    }

    private fun loadCollections(): Set<Collection> {
        val collectionList: MutableSet<Collection> = HashSet()
        val db = dbHandler.readableDatabase
        val selectQuery = "SELECT * FROM collections"
        val cursor = db.rawQuery(selectQuery, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    val collection = Collection(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("welcome_text")),
                        cursor.getString(cursor.getColumnIndex("image_url")),
                        cursor.getString(cursor.getColumnIndex("group_title")),
                        cursor.getString(cursor.getColumnIndex("sort_alpha")),
                    )
                    collectionList.add(collection)
                    CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Loaded Collection : " + collection.title)
                } while (cursor.moveToNext())
            }
            cursor.close()
        }
        return collectionList
    }

    /**
     * Collections already stored but absent from the input are kept. Example: the cache holds ids
     * 1 and 2 and the input has 2 and 3; 2 is updated in memory and by UPDATE, 3 is inserted and
     * cached, and 1 is untouched.
     */
    fun syncCollections(collections: kotlin.collections.Collection<Collection>) {
        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Syncing Collections")
        for (newCollection in collections) {
            cachedData[newCollection.persistentId]?.also {
                // Update the cached item itself too
                it.apply {
                    title = newCollection.title
                    imageURL = newCollection.imageURL
                    welcomeText = newCollection.welcomeText
                    groupTitle = newCollection.groupTitle
                    sortAlpha = newCollection.sortAlpha
                }
                updateCollection(it)
            } ?: run {
                addCollection(newCollection)
                // Caching right after the insert makes a repeated id later in the same input take
                // the update branch.
                cachedData[newCollection.persistentId] = newCollection // Add to cached
            }
        }
    }

    /**
     * Only collections in the given group that boxset_collections links to are returned, and in
     * sort_alpha order from SQL, since ids are resolved in cursor order.
     */
    fun getCollections(groupTitle: String): List<Collection> {
        val collectionList: MutableList<Collection> = ArrayList()
        val db = dbHandler.readableDatabase
        val query = "SELECT id FROM collections WHERE group_title = ? AND id IN (SELECT DISTINCT collections_linked_id FROM boxset_collections) ORDER BY sort_alpha"
        val cursor = db.rawQuery(query, arrayOf(groupTitle)) ?: return emptyList()

        if (cursor.moveToFirst()) {
            do {
                val collectionId = cursor.getInt(0)
                cachedData[collectionId]?.also { collectionList.add(it) }
            } while (cursor.moveToNext())
        }
        cursor.close()
        return collectionList
    }

    /**
     * Reads the table directly rather than the cache, giving each group title once.
     */
    fun getCollectionGroupsForDeviceBoxsets(): List<String> {
        val collectionList: MutableList<String> = ArrayList()
        val db = dbHandler.readableDatabase
        val query = "SELECT DISTINCT group_title FROM collections WHERE id IN (SELECT DISTINCT collections_linked_id FROM boxset_collections) ORDER BY group_title"
        val cursor = db.rawQuery(query, null) ?: return emptyList()

        if (cursor.moveToFirst()) {
            do {
                collectionList.add(cursor.getString(0))
            } while (cursor.moveToNext())
        }
        cursor.close()
        return collectionList
    }

    /**
     * Writes every column except id, matched on persistentId; keep in step with addCollection and
     * loadCollections.
     */
    private fun updateCollection(updatedCollection: Collection) {
        val db = dbHandler.writableDatabase
        val cv = ContentValues().apply {
            put("title", updatedCollection.title)
            put("group_title", updatedCollection.groupTitle)
            put("image_url", updatedCollection.imageURL)
            put("welcome_text", updatedCollection.welcomeText)
            put("sort_alpha", updatedCollection.sortAlpha)
        }
        db.update("collections", cv, "id = ?", arrayOf(updatedCollection.persistentId.toString()))
        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Updated Collection : " + updatedCollection.title)
    }

    /**
     * The id column takes persistentId, so updateCollection and the boxset lookups match this same
     * row.
     */
    private fun addCollection(newCollection: Collection) {
        val db = dbHandler.writableDatabase
        val cv = ContentValues().apply {
            put("id", newCollection.persistentId)
            put("title", newCollection.title)
            put("group_title", newCollection.groupTitle)
            put("image_url", newCollection.imageURL)
            put("welcome_text", newCollection.welcomeText)
            put("sort_alpha", newCollection.sortAlpha)
        }
        db.insert("collections", null, cv)
        CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Added Collection : " + newCollection.title)
    }
}
