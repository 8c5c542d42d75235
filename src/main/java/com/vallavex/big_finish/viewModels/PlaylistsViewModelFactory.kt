/*
 * Builds a PlaylistsViewModel from the playlists repository and database held by BigFinish, plus a
 * new UpNextManager on the context. It throws IllegalArgumentException for any other class.
 */
package com.vallavex.big_finish.viewModels

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.vallavex.big_finish.BigFinish
import com.vallavex.big_finish.utils.UpNextManager

@Suppress("UNCHECKED_CAST")
class PlaylistsViewModelFactory(
    private val context: Context,
    private val contentIds: List<String>? = null
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            modelClass.isAssignableFrom(PlaylistsViewModel::class.java) -> PlaylistsViewModel(
                BigFinish.getPlaylistsRepo(),
                BigFinish.getDb(),
                UpNextManager(context),
                contentIds
            ) as T

            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
