/*
 * Tells DiffUtil that two playlists are the same entry when their persistentId matches.
 */
package com.vallavex.big_finish.playlists

import androidx.recyclerview.widget.DiffUtil

import com.vallavex.big_finish.model.Playlist

class PlaylistDiffCallback : DiffUtil.ItemCallback<Playlist>() {
    override fun areItemsTheSame(oldItem: Playlist, newItem: Playlist): Boolean {
        return oldItem.persistentId == newItem.persistentId
    }

    override fun areContentsTheSame(oldItem: Playlist, newItem: Playlist): Boolean {
        // Only the name is compared, so other field changes don't cause a rebind.
        return oldItem.name == newItem.name
    }
}
