/*
 * Shows playlists in a RecyclerView by name, diffing submitted lists with PlaylistDiffCallback.
 * Each row sends clicks, long clicks and drag-handle presses to the single listener, which is also
 * responsible for starting a drag. A row reads enableRearranging only when its holder is created.
 */
package com.vallavex.big_finish.playlists

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.vallavex.big_finish.OnItemClickListener
import com.vallavex.big_finish.R
import com.vallavex.big_finish.model.Playlist

class PlaylistListAdapter : ListAdapter<Playlist, PlaylistListAdapter.ViewHolder>(PlaylistDiffCallback()) {

    var listener: Listener? = null
    /**
     * Must be set before the first holders are created, because existing rows keep the handle
     * visibility they were built with.
     */
    var enableRearranging = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_playlist, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val dragHandle: View = itemView.findViewById(R.id.drag_handle_view)
        /**
         * Assigned in bind, so the click handlers use whichever playlist was bound last as holders
         * are reused.
         */
        lateinit var playlist: Playlist

        init {
            dragHandle.visibility = if (enableRearranging) View.VISIBLE else View.GONE
            itemView.setOnClickListener {
                listener?.onItemClick(playlist)
            }
            itemView.setOnLongClickListener {
                listener?.onItemLongClick(it, playlist)
                true
            }
            dragHandle.setOnTouchListener { _, event ->
                if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
                    listener?.onStartDrag(this)
                }
                true
            }
        }

        fun bind(playlist: Playlist) {
            this.playlist = playlist
            titleView.text = playlist.name
        }
    }

    interface Listener : OnItemClickListener<Playlist>{
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    }
}
