/*
 * Keeps the up-next queue stored through db.upNextDAO in the data relay and tracks whether the
 * user has changed it in the hasModifiedUpNext preference. The public insert, delete, replace and
 * swap methods write to the DAO and update that flag. The relay is refilled when an
 * UpNextItemsDidChangeEvent arrives on EventBus, where the repository registers itself at
 * construction. When a boxset or bonus is deleted or unmounted, its content is removed from the
 * queue and an InterruptUpNextQueueEvent carrying that content is posted.
 */
package com.vallavex.big_finish.repos

import com.vallavex.big_finish.database.DBHandler
import com.vallavex.big_finish.database.events.BonusWasUnmountedEvent
import com.vallavex.big_finish.database.events.BoxsetWasUnmountedEvent
import com.vallavex.big_finish.database.events.DeletedBonusEvent
import com.vallavex.big_finish.database.events.DeletedBoxsetEvent
import com.vallavex.big_finish.database.events.InterruptUpNextQueueEvent
import com.vallavex.big_finish.database.events.UpNextItemsDidChangeEvent
import com.vallavex.big_finish.model.PlayableContent
import com.vallavex.big_finish.model.UpNextItem
import com.vallavex.big_finish.rest.ApiClient
import com.vallavex.big_finish.utils.PreferenceHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class UpNextRepository(db: DBHandler, api: ApiClient, val prefs: PreferenceHelper) : BaseListRepository<UpNextItem>(db, api) {

    init {
        publishData()
        isLoading.accept(false)
        EventBus.getDefault().register(this)
    }

    override fun refreshData() {
        publishData()
    }

    override fun publishData() {
        val items = db.upNextDAO.upNextItems
        // An empty queue counts as unmodified, so the flag resets whenever the queue is published
        // empty.
        if (items.isEmpty()) prefs.hasModifiedUpNext = false
        data.accept(items)
    }

    fun getUpNextContent(): List<PlayableContent> {
        return dataValue?.map { it.content } ?: listOf()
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

    fun insertNow(items: List<PlayableContent>) {
        // Inserting into an empty queue leaves the flag false; inserting into a queue that already
        // holds items sets it true. The same rule applies to insertNext and insertLater.
        prefs.hasModifiedUpNext = getUpNextContent().isNotEmpty()
        db.upNextDAO.insertNow(items)
    }

    fun insertNext(items: List<PlayableContent>) {
        prefs.hasModifiedUpNext = getUpNextContent().isNotEmpty()
        db.upNextDAO.insertNext(items)
    }

    fun insertLater(items: List<PlayableContent>) {
        prefs.hasModifiedUpNext = getUpNextContent().isNotEmpty()
        db.upNextDAO.insertLater(items)
    }

    fun deleteUpNextItem(item: UpNextItem) {
        prefs.hasModifiedUpNext = true
        db.upNextDAO.deleteItem(item)
    }

    /**
     * Removes the first item of the last published list without touching the flag; a null or empty
     * list does nothing.
     */
    fun deleteUpNextHead() {
        if (getUpNextContent().isEmpty()) {
            return
        }
        db.upNextDAO.deleteItem(dataValue!![0])
    }

    fun replaceUpNextItems(items: List<PlayableContent>) {
        // Replacing the whole queue counts as a fresh queue, not a user modification.
        prefs.hasModifiedUpNext = false
        db.upNextDAO.replaceUpNextItems(items)
    }

    fun swapUpNextItemOrder(fromPosition: Int, toPosition: Int) {
        // Positions index the last published list and must lie within it; the flag is set even
        // when the list is null and nothing is swapped.
        prefs.hasModifiedUpNext = true
        val fromItem = data.value?.get(fromPosition)
        val toItem = data.value?.get(toPosition)
        if (fromItem != null && toItem != null) {
            db.upNextDAO.swapItems(fromItem, toItem)
        }
    }

    /**
     * Used by the event handlers to remove content without changing the flag.
     */
    private fun deleteUpNextItem(item: PlayableContent) {
        db.upNextDAO.deleteItem(item)
    }

    @Subscribe
    fun onUpNextItemsDidChange(event: UpNextItemsDidChangeEvent) {
        publishData()
    }

    @Subscribe
    fun onBoxsetWasDeleted(event: DeletedBoxsetEvent) {
        for (track in event.tracks) {
            deleteUpNextItem(track)
        }
        // Posted once, after every track of the boxset has been removed.
        EventBus.getDefault().post(InterruptUpNextQueueEvent(event.tracks))
    }

    @Subscribe
    fun onBoxsetWasUnmounted(event: BoxsetWasUnmountedEvent) {
        for (track in event.boxset.tracks) {
            deleteUpNextItem(track)
        }
        EventBus.getDefault().post(InterruptUpNextQueueEvent(event.boxset.tracks))
    }

    @Subscribe
    fun onBonusWasDeleted(event: DeletedBonusEvent) {
        for (item in event.audioContent) {
            deleteUpNextItem(item)
        }
        EventBus.getDefault().post(InterruptUpNextQueueEvent(event.audioContent))
    }

    @Subscribe
    fun onBonusWasUnmounted(event: BonusWasUnmountedEvent) {
        for (item in event.bonus.audioContent) {
            deleteUpNextItem(item)
        }
        EventBus.getDefault().post(InterruptUpNextQueueEvent(event.bonus.audioContent))
    }
}
