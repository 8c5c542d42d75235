package com.vallavex.big_finish.model

import com.vallavex.big_finish.database.events.PlaylistItemsDidChangeEvent
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Registers itself on the default EventBus at construction so item changes for this playlist id
 * reach it.
 */
data class Playlist(val persistentId : Int, var items : List<PlaylistItem>){
    var order : Int = 0
    var name = ""

    private var itemsRelay : BehaviorRelay<List<PlaylistItem>> = BehaviorRelay.createDefault(items)

    init {
        EventBus.getDefault().register(this)
    }

    /**
     * Unregisters only when the object is finalized, so a playlist stays subscribed until
     * collected.
     */
    protected fun finalize(){
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onPlaylistItemsDidChange(event : PlaylistItemsDidChangeEvent) {
        // Events carry every playlist's changes; only the matching id is applied.
        if(event.playlistId != this.persistentId) return
        this.items = event.items
        itemsRelay.accept(event.items)
    }

    /**
     * Replays the latest item list to new subscribers, starting with the constructor's items.
     */
    fun getItemsObservable() : Observable<List<PlaylistItem>> {
        return itemsRelay
    }
}
