/*
 * Backs the up-next queue screen. It reads and edits the queue through UpNextRepository, and jumps
 * playback through UpNextManager.
 */
package com.vallavex.big_finish.viewModels

import android.support.v4.media.session.MediaControllerCompat

import androidx.lifecycle.ViewModel

import com.vallavex.big_finish.model.UpNextItem
import com.vallavex.big_finish.repos.UpNextRepository
import com.vallavex.big_finish.utils.UpNextManager

import io.reactivex.Observable

class UpNextViewModel(private val repo: UpNextRepository, private val upNextManager: UpNextManager) : ViewModel() {
    fun getUpNextItems(): Observable<List<UpNextItem>> {
        return repo.dataObservable
    }

    fun deleteItem(item: UpNextItem) {
        repo.deleteUpNextItem(item)
    }

    /**
     * Positions are passed as they are to the repository, which does the reordering.
     */
    fun moveItem(fromPosition: Int, toPosition: Int) {
        repo.swapUpNextItemOrder(fromPosition, toPosition)
    }

    /**
     * Needs the media controller because skipping changes playback and not just the stored queue.
     */
    fun selectedItem(item: UpNextItem, mediaController: MediaControllerCompat) {
        upNextManager.skipToItem(item, mediaController)
    }
}
