/*
 * Turns a swipe on a playlist row into a delete request, passing the bound item and its adapter
 * position.
 */
package com.vallavex.big_finish.playlists

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.vallavex.big_finish.model.PlaylistItem
import com.vallavex.big_finish.utils.ItemTouchHelperCallback

abstract class PlaylistItemTouchHelperCallback(context: Context)
    : ItemTouchHelperCallback<PlaylistItem>(context) {

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Only PlaylistItemListAdapter holders work here; others throw ClassCastException.
        val vh = viewHolder as PlaylistItemListAdapter.ViewHolder
        onItemDelete(vh.item, vh.adapterPosition)
    }
}
