/*
 * Turns a swipe on a playlist row into a delete request, leaving the other touch behaviour and
 * onItemDelete to the base callback and subclasses.
 */
package com.vallavex.big_finish.playlists

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.vallavex.big_finish.model.Playlist
import com.vallavex.big_finish.utils.ItemTouchHelperCallback

abstract class PlaylistTouchHelperCallback(context: Context) : ItemTouchHelperCallback<Playlist>(context) {

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The cast assumes the list uses PlaylistListAdapter holders.
        val viewHolder = viewHolder as PlaylistListAdapter.ViewHolder
        onItemDelete(viewHolder.playlist, viewHolder.adapterPosition)
    }

}
