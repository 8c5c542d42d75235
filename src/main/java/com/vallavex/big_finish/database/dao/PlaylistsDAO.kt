/*
 * Reads and writes playlists and their items in the playlists and playlist_items tables, building
 * Playlist and PlaylistItem objects whose content is resolved from each stored media_id through
 * MediaIDHelper. Reading a playlist always loads its items too, so the playlists property runs one
 * item query per playlist row. Each public write ends by posting a PlaylistsDidChangeEvent or
 * PlaylistItemsDidChangeEvent on the default EventBus carrying a list re-read from the database,
 * so subscribers see stored state rather than the objects passed in. New rows take a sort_order
 * one above the current maximum, and swaps exchange two sort_order values.
 */
package com.vallavex.big_finish.database.dao

import android.content.ContentValues
import android.database.Cursor

import com.vallavex.big_finish.database.DBHandler
import com.vallavex.big_finish.database.events.PlaylistItemsDidChangeEvent
import com.vallavex.big_finish.database.events.PlaylistsDidChangeEvent
import com.vallavex.big_finish.model.PlayableContent
import com.vallavex.big_finish.model.Playlist
import com.vallavex.big_finish.model.PlaylistItem
import com.vallavex.big_finish.utils.MediaIDHelper

import org.greenrobot.eventbus.EventBus

/**
 * appDB is kept as a property so it can be handed to MediaIDHelper.getPlayableContent when item
 * media IDs are resolved.
 */
internal class PlaylistsDAO(private val appDB: DBHandler) : DatabaseDAO<Playlist>(appDB) {

    /**
     * Recomputed on every access with a fresh query, so it reflects writes made since the last
     * read. An empty table or a null cursor gives an empty list.
     */
    val playlists: List<Playlist>
        get() {
            val playlists = ArrayList<Playlist>()
            val db = dbHandler.readableDatabase

            val query = "SELECT * FROM playlists ORDER BY sort_order ASC"
            val cursor: Cursor? = db.rawQuery(query, null)

            cursor?.let {
                if (it.moveToFirst()) {
                    do {
                        playlists.add(cursorToPlaylist(it))
                    } while (it.moveToNext())
                }
                it.close()
            }

            return playlists
        }

    /**
     * Returns null when no row has this id. The loop assigns on every row, so if several rows
     * matched, the last one in sort_order would win.
     */
    fun getPlaylist(persistentId: Int): Playlist? {
        var playlist: Playlist? = null
        val db = dbHandler.readableDatabase

        val query = "SELECT * FROM playlists WHERE id = $persistentId ORDER BY sort_order ASC"
        val cursor: Cursor? = db.rawQuery(query, null)

        cursor?.let {
            if (it.moveToFirst()) {
                do {
                    playlist = cursorToPlaylist(it)
                } while (it.moveToNext())
            }
            it.close()
        }

        return playlist
    }

    /**
     * The id is read first because the Playlist constructor needs the item list, which is loaded
     * by a second query while this cursor is still open.
     */
    private fun cursorToPlaylist(cursor: Cursor): Playlist {
        val playlistId = cursor.getInt("id")
        val playlist = Playlist(playlistId, getPlaylistItems(playlistId))
        playlist.name = cursor.getString("name")
        playlist.order = cursor.getInt("sort_order")
        return playlist
    }

    /**
     * Used by addItemToPlaylist to build the list for its change event.
     */
    private fun getPlaylistItems(playlist: Playlist): List<PlaylistItem> {
        return getPlaylistItems(playlist.persistentId)
    }

    /**
     * Rows whose media_id no longer resolves are left out of the result but stay in the table
     * until deleteMissingItems removes them. This can leave gaps in order: with stored orders 0, 1
     * and 2 where row 1 fails to resolve, the items returned have orders 0 and 2.
     */
    private fun getPlaylistItems(playlistId: Int): List<PlaylistItem> {
        val items = ArrayList<PlaylistItem>()
        val db = dbHandler.readableDatabase

        val query = "SELECT * FROM playlist_items WHERE playlist_linked_id = $playlistId ORDER BY sort_order ASC"
        val cursor: Cursor? = db.rawQuery(query, null)

        cursor?.let {
            if (it.moveToFirst()) {
                do {
                    val mediaId = it.getString("media_id")
                    val playableContent : PlayableContent? = MediaIDHelper.getPlayableContent(appDB, mediaId)
                    if (playableContent != null) {
                        val persistentId = it.getInt("id")
                        val playlistLinkedId = it.getInt("playlist_linked_id")
                        val playlistItem = PlaylistItem(persistentId, playlistLinkedId, playableContent)
                        playlistItem.order = it.getInt("sort_order")
                        items.add(playlistItem)
                    }
                } while (it.moveToNext())
            }
            it.close()
        }

        return items
    }

    fun createPlaylist(name: String) {
        //We need to find out the max plus one for sort order
        val db = dbHandler.writableDatabase

        val contentValues = ContentValues()
        var max = 0
        // MAX yields a single row, so the do-while below runs once. With existing orders 0, 1 and
        // 4 the new playlist gets 5.
        val query = "SELECT MAX(sort_order) FROM playlists"
        val cursor: Cursor? = db.rawQuery(query, null)

        cursor?.let {
            if (it.moveToFirst()) {
                do {
                    max = it.getInt(0) + 1
                } while (it.moveToNext())
            }
            it.close()
            contentValues.put("name", name)
            contentValues.put("sort_order",max)

            // The insert result is not checked, and the event below is still posted with the
            // re-read list.
            db.insert("playlists",null,contentValues)
            EventBus.getDefault().post(PlaylistsDidChangeEvent(playlists))
        }
    }

    /**
     * Remaining playlists keep their sort_order values, so a gap is left where this one was. Only
     * the playlists event is posted, not an items event.
     */
    fun deletePlaylist(playlist: Playlist) {
        val writableDB = dbHandler.writableDatabase

        //Delete the playlist
        val whereClause = "id = ?"
        val whereArgs = arrayOf(playlist.persistentId.toString())
        writableDB.delete("playlists", whereClause, whereArgs)

        //Delete the items in that playlist
        val itemsWhereClause = "playlist_linked_id = ?"
        val itemsWhereArgs = arrayOf(playlist.persistentId.toString())
        // Item rows are removed by playlist_linked_id after the playlist row itself.
        writableDB.delete("playlist_items", itemsWhereClause, itemsWhereArgs)

        EventBus.getDefault().post(PlaylistsDidChangeEvent(playlists))
    }

    /**
     * Both values come from the in-memory objects, so the first update does not change what the
     * second call reads. With a.order 2 and b.order 5, a's row gets 5 and b's gets 2. The objects
     * themselves keep their old order values, so further swaps should use the list from the posted
     * event.
     */
    fun swapPlaylists(a: Playlist, b: Playlist) {
        setPlaylistSortOrder(a, b.order)
        setPlaylistSortOrder(b, a.order)
        EventBus.getDefault().post(PlaylistsDidChangeEvent(playlists))
    }

    private fun setPlaylistSortOrder(playlist: Playlist, sortOrder: Int) {
        val writableDB = dbHandler.writableDatabase

        val contentValues = ContentValues()
        contentValues.put("sort_order", sortOrder)
        val selection = "id = ?"
        val selectionArgs = arrayOf(playlist.persistentId.toString())
        writableDB.update("playlists", contentValues, selection, selectionArgs)
    }

    /**
     * Works like swapPlaylists. The event reports only a's playlist, with its items re-read.
     */
    fun swapPlaylistItems(a: PlaylistItem, b: PlaylistItem) {
        setPlaylistItemSortOrder(a, b.order)
        setPlaylistItemSortOrder(b, a.order)
        EventBus.getDefault().post(PlaylistItemsDidChangeEvent(a.playlistId,getPlaylistItems(a.playlistId)))
    }

    private fun setPlaylistItemSortOrder(item: PlaylistItem, sortOrder: Int) {
        val writableDB = dbHandler.writableDatabase

        val contentValues = ContentValues()
        contentValues.put("sort_order", sortOrder)
        val selection = "id = ?"
        val selectionArgs = arrayOf(item.persistentId.toString())
        writableDB.update("playlist_items", contentValues, selection, selectionArgs)
    }

    /**
     * Each item is inserted separately in list order, so it gets the next sort_order and posts its
     * own event; three items mean three events.
     */
    fun addContentToPlaylist(playlist: Playlist, content: List<PlayableContent>) {
        for (item in content) {
            addItemToPlaylist(playlist, item)
        }
    }

    private fun addItemToPlaylist(playlist: Playlist, item : PlayableContent) {
        //We need to find out the max plus one for sort order
        val db = dbHandler.writableDatabase

        val contentValues = ContentValues()
        var max = 0
        // The maximum is scoped to this playlist's items. Existing orders 0 to 3 give the new item
        // order 4.
        val query = "SELECT MAX(sort_order) FROM playlist_items WHERE playlist_linked_id = ?"
        val cursor: Cursor? = db.rawQuery(query, arrayOf(playlist.persistentId.toString()))

        cursor?.let {
            if (it.moveToFirst()) {
                do {
                    max = it.getInt(0) + 1
                } while (it.moveToNext())
            }
            it.close()
            contentValues.put("media_id", item.mediaId)
            contentValues.put("playlist_linked_id", playlist.persistentId)
            contentValues.put("sort_order",max)

            db.insert("playlist_items",null,contentValues)
            EventBus.getDefault().post(PlaylistItemsDidChangeEvent(playlist.persistentId,getPlaylistItems(playlist)))
        }
    }

    fun deletePlaylistItem(item: PlaylistItem) {
        deletePlaylistItem(item.persistentId,item.playlistId)
    }

    /**
     * Remaining items in the playlist keep their sort_order values, so a gap is left. The event
     * lists the playlist's items as re-read after the delete.
     */
    private fun deletePlaylistItem(itemId: Int, playlistId: Int) {
        val writableDB = dbHandler.writableDatabase

        val whereClause = "id = ?"
        val whereArgs = arrayOf(itemId.toString())
        writableDB.delete("playlist_items", whereClause, whereArgs)

        EventBus.getDefault().post(PlaylistItemsDidChangeEvent(playlistId,getPlaylistItems(playlistId)))
    }

    /**
     * All identifiers are collected and the cursor is closed before any delete runs. Each removed
     * row posts its own PlaylistItemsDidChangeEvent through deletePlaylistItem.
     */
    fun deleteMissingItems() {
        val itemIdentifiers = getAllPlaylistItemIdentifiers()
        for (integrityItem in itemIdentifiers) {
            val playableContent : PlayableContent? = MediaIDHelper.getPlayableContent(appDB, integrityItem.mediaId)
            if (playableContent == null) {
                deletePlaylistItem(integrityItem.persistentId,integrityItem.playlistId)
            }
        }
    }

    /**
     * Media IDs are not resolved here, so unresolvable rows are included, unlike in
     * getPlaylistItems. Rows from every playlist are read.
     */
    private fun getAllPlaylistItemIdentifiers(): List<PlaylistIntegrityHolder> {
        val itemIdentifiers: MutableList<PlaylistIntegrityHolder> = mutableListOf<PlaylistIntegrityHolder>()
        val readableDB = dbHandler.readableDatabase

        val query = "SELECT * FROM playlist_items"
        val cursor: Cursor? = readableDB.rawQuery(query, null)

        cursor?.let {
            if (it.moveToFirst()) {
                do {
                    val mediaId = it.getString("media_id")
                    val playlistId = it.getInt("playlist_linked_id")
                    val persistentId = it.getInt("id")

                    itemIdentifiers.add(PlaylistIntegrityHolder(mediaId, playlistId, persistentId))
                } while (it.moveToNext())
            }
            it.close()
        }
        return itemIdentifiers
    }

    fun renamePlaylist(playlist: Playlist,name : String) {
        val db = dbHandler.writableDatabase

        val contentValues = ContentValues()
        contentValues.put("name", name)
        val selection = "id = ?"
        val selectionArgs = arrayOf(playlist.persistentId.toString())
        db.update("playlists", contentValues, selection, selectionArgs)
        // Unlike the swap methods, this also updates the caller's object so it matches the stored
        // name.
        playlist.name = name
        EventBus.getDefault().post(PlaylistsDidChangeEvent(playlists))
    }
}
