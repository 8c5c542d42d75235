/*
 * Backs the playlists list. Listing, creating, deleting and reordering go through
 * PlaylistsRepository, while adding content writes straight to the DAO. Each play action hands the
 * content of every item in a playlist to UpNextManager, in playlist order. When content ids are
 * supplied, they are resolved once into playable content that can be added to a chosen playlist.
 */
package com.vallavex.big_finish.viewModels

import android.support.v4.media.session.MediaControllerCompat

import androidx.lifecycle.ViewModel

import com.vallavex.big_finish.database.DBHandler
import com.vallavex.big_finish.model.PlayableContent
import com.vallavex.big_finish.model.Playlist
import com.vallavex.big_finish.repos.PlaylistsRepository
import com.vallavex.big_finish.utils.MediaIDHelper
import com.vallavex.big_finish.utils.UpNextManager

import io.reactivex.Observable

class PlaylistsViewModel(private val repo: PlaylistsRepository, private val db: DBHandler, private val upNextManager: UpNextManager, private val contentIds: List<String>?) : ViewModel() {

    fun getPlaylists(): Observable<List<Playlist>> {
        return repo.dataObservable
    }


    fun loadPlaylists() {
        repo.refreshData()
    }

    fun createNewPlaylist(name: String) {
        repo.createPlaylist(name)
    }

    fun deletePlaylist(playlist: Playlist) {
        repo.deletePlaylist(playlist)
    }

    fun movePlaylist(fromPosition: Int, toPosition: Int) {
        repo.swapPlaylistOrder(fromPosition, toPosition)
    }

    fun addContentToPlaylist(playlist: Playlist) {
        // Without content ids, content is null and the function returns without writing anything.
        db.playlistsDAO.addContentToPlaylist(playlist, content ?: return)
    }

    fun playNow(playlist: Playlist, mc: MediaControllerCompat) {
        upNextManager.onPlayNow(playlist.items.map { it.content }, mc, false)
    }

    fun playNext(playlist: Playlist) {
        upNextManager.onPlayNext(playlist.items.map { it.content }, false)
    }

    fun playLater(playlist: Playlist) {
        upNextManager.onPlayLater(playlist.items.map { it.content }, false)
    }

    /**
     * Runs at construction. Ids that do not resolve are dropped, so three ids with one unknown id
     * give two items.
     */
    val content : List<PlayableContent>? = contentIds?.mapNotNull {
        MediaIDHelper.getPlayableContent(db, it)
    }
}
