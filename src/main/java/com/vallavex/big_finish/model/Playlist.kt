package com.vallavex.big_finish.model

import com.vallavex.big_finish.database.events.PlaylistItemsDidChangeEvent
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.lang.ref.WeakReference

/**
 * Registers a listener on the default EventBus at construction so item changes for this playlist
 * id reach it. The listener holds the playlist weakly, so the bus does not keep it alive.
 */
data class Playlist(val persistentId : Int, var items : List<PlaylistItem>){
    var order : Int = 0
    var name = ""

    private var itemsRelay : BehaviorRelay<List<PlaylistItem>> = BehaviorRelay.createDefault(items)

    private val listener = ItemsListener(WeakReference(this))

    init {
        EventBus.getDefault().register(listener)
    }

    /**
     * Unregisters the listener when the object is finalized, so a playlist stays subscribed until
     * collected.
     */
    protected fun finalize(){
        EventBus.getDefault().unregister(listener)
    }

    class ItemsListener(private val playlist : WeakReference<Playlist>) {
        @Subscribe
        fun onPlaylistItemsDidChange(event : PlaylistItemsDidChangeEvent) {
            playlist.get()?.onPlaylistItemsDidChange(event)
        }
    }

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
