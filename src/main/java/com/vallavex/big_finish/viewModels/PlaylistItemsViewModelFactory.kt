/*
 * Builds a PlaylistItemsViewModel for one playlist id. It uses the database from BigFinish and a
 * new UpNextManager on the given context, and throws IllegalArgumentException for any other
 * requested class.
 */
package com.vallavex.big_finish.viewModels

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.vallavex.big_finish.BigFinish
import com.vallavex.big_finish.utils.UpNextManager

@Suppress("UNCHECKED_CAST")
class PlaylistItemsViewModelFactory(
    private val context: Context,
    private val playlistId: Int
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // isAssignableFrom also accepts a requested supertype of PlaylistItemsViewModel, and
            // the unchecked cast to T relies on that check.
            modelClass.isAssignableFrom(PlaylistItemsViewModel::class.java) -> PlaylistItemsViewModel(BigFinish.getDb(), UpNextManager(context), playlistId) as T
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
