/*
 * Backs the screen for one playlist. It loads the playlist once when constructed, exposes its
 * items as a stream, sends edits to the playlists DAO, and passes play requests to UpNextManager,
 * always with false as the last argument.
 */
package com.vallavex.big_finish.viewModels

import android.support.v4.media.session.MediaControllerCompat

import androidx.lifecycle.ViewModel

import com.vallavex.big_finish.database.DBHandler
import com.vallavex.big_finish.model.Playlist
import com.vallavex.big_finish.model.PlaylistItem
import com.vallavex.big_finish.utils.UpNextManager

import io.reactivex.Observable

class PlaylistItemsViewModel(private val db : DBHandler, private val upNextManager: UpNextManager, playlistId : Int) : ViewModel() {


    /**
     * Read once at construction, so later edits do not refresh this object. If it is null,
     * getPlaylistItems returns an empty Observable that emits no list.
     */
    val playlist : Playlist? = db.playlistsDAO.getPlaylist(playlistId)

    fun getPlaylistItems(): Observable<List<PlaylistItem>> {
        return playlist?.getItemsObservable() ?: Observable.empty()
    }

    fun deletePlaylistItem(item: PlaylistItem) {
        db.playlistsDAO.deletePlaylistItem(item)
    }

    /**
     * Swaps the items found at both positions in the playlist as it was loaded. It needs a
     * non-null playlist and both positions inside its item list.
     */
    fun movePlaylistItem(fromPosition: Int, toPosition: Int) {
        db.playlistsDAO.swapPlaylistItems(playlist!!.items[fromPosition], playlist.items[toPosition])
    }

    /**
     * Plays the chosen item and every item after it. If the item is not in the playlist, nothing
     * is queued.
     */
    fun playFromItemNow(item: PlaylistItem, mc: MediaControllerCompat) {
        val items = subListFromItem(item)

        if (items.isEmpty()) {
            return
        }

        upNextManager.onPlayNow(items.map { it.content }, mc, false)
    }

    fun playNow(item: PlaylistItem, mc: MediaControllerCompat) {
        upNextManager.onPlayNow(item.content, mc, false)
    }

    fun playNext(item: PlaylistItem) {
        upNextManager.onPlayNext(item.content, false)
    }

    fun playLater(item: PlaylistItem) {
        upNextManager.onPlayLater(item.content, false)
    }

    fun rename(name: String) {
        if (playlist != null)
            db.playlistsDAO.renamePlaylist(playlist, name)
    }

    /**
     * Example: for items [a, b, c, d] and item c, the index is 2 and the result is [c, d]. An item
     * that is not found gives an empty list.
     */
    private fun subListFromItem(item: PlaylistItem): List<PlaylistItem> {
        val index = playlist!!.items.indexOf(item)
        return if (index == -1) {
            emptyList()
        } else {
            playlist.items.subList(index, playlist.items.size)
        }
    }

}
