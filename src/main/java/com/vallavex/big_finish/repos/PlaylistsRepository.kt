/*
 * Republishes the user's playlists from the database and forwards create, delete and reorder
 * requests to the playlists DAO. It registers itself on the default EventBus when constructed.
 * Through that bus it prunes playlist entries whose content was deleted or unmounted, and
 * republishes when it receives PlaylistsDidChangeEvent. No network is used; refreshData only
 * rereads the database.
 */
package com.vallavex.big_finish.repos

import com.vallavex.big_finish.database.DBHandler
import com.vallavex.big_finish.database.events.BonusWasUnmountedEvent
import com.vallavex.big_finish.database.events.BoxsetWasUnmountedEvent
import com.vallavex.big_finish.database.events.DeletedAllBoxsets
import com.vallavex.big_finish.database.events.DeletedBonusEvent
import com.vallavex.big_finish.database.events.DeletedBoxsetEvent
import com.vallavex.big_finish.database.events.PlaylistsDidChangeEvent
import com.vallavex.big_finish.model.Playlist
import com.vallavex.big_finish.rest.ApiClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PlaylistsRepository(db: DBHandler, api: ApiClient) : BaseListRepository<Playlist>(db, api) {

    init {
        publishData()
        isLoading.accept(false)
        EventBus.getDefault().register(this)
    }

    override fun refreshData() {
        publishData()
    }

    override fun publishData() {
        data.accept(db.playlistsDAO.playlists)
    }

    /**
     * Mutations write to the DAO only; the relay changes when publishData runs, for example on
     * PlaylistsDidChangeEvent or refreshData.
     */
    fun createPlaylist(name: String) {
        db.playlistsDAO.createPlaylist(name)
    }

    fun deletePlaylist(playlist: Playlist) {
        db.playlistsDAO.deletePlaylist(playlist)
    }

    fun swapPlaylistOrder(fromPosition: Int, toPosition: Int) {
        // Positions index the last published list, so they must be within its bounds; a null relay
        // value skips the swap.
        val fromPlaylist: Playlist? = data.value?.get(fromPosition)
        val toPlaylist: Playlist? = data.value?.get(toPosition)
        if(fromPlaylist != null && toPlaylist != null) {
            db.playlistsDAO.swapPlaylists(fromPlaylist, toPlaylist)
        }
    }

    @Subscribe
    fun onBoxsetWasDeleted(event: DeletedBoxsetEvent) {
        // Each removal event leads to the same cleanup of items that no longer exist.
        db.playlistsDAO.deleteMissingItems()
    }

    @Subscribe
    fun onBoxsetWasUnmounted(event: BoxsetWasUnmountedEvent) {
        db.playlistsDAO.deleteMissingItems()
    }

    @Subscribe
    fun onBonusWasDeleted(event: DeletedBonusEvent) {
        db.playlistsDAO.deleteMissingItems()
    }

    @Subscribe
    fun onBonusWasUnmounted(event: BonusWasUnmountedEvent) {
        db.playlistsDAO.deleteMissingItems()
    }

    @Subscribe
    fun onDeletedAllBoxsets(event: DeletedAllBoxsets) {
        db.playlistsDAO.deleteMissingItems()
    }

    @Subscribe
    fun onPlaylistsDidChange(event: PlaylistsDidChangeEvent) {
        publishData()
    }
}
