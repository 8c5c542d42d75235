/*
 * Tells DiffUtil that two playlist entries are the same row when their persistentId matches.
 */
package com.vallavex.big_finish.playlists

import androidx.recyclerview.widget.DiffUtil

import com.vallavex.big_finish.model.PlaylistItem

class PlaylistItemDiffCallback : DiffUtil.ItemCallback<PlaylistItem>() {
    override fun areItemsTheSame(oldItem: PlaylistItem, newItem: PlaylistItem): Boolean {
        return oldItem.persistentId == newItem.persistentId
    }

    override fun areContentsTheSame(oldItem: PlaylistItem, newItem: PlaylistItem): Boolean {
        // Relies on PlaylistItem's equals, so any field it compares marks the row as changed.
        return oldItem == newItem
    }
}
