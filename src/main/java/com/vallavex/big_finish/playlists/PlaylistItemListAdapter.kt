/*
 * Shows playlist entries in a RecyclerView list, diffed by PlaylistItemDiffCallback so that
 * submitted lists redraw only changed rows. Each ViewHolder sends clicks, long clicks and
 * drag-handle touches to the shared listener, along with the item it last bound.
 * onCreateViewHolder stores the parent's context. onBindViewHolder then passes that context to
 * bind for resources and image loading, so a holder must be created before any bind.
 */
package com.vallavex.big_finish.playlists

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.vallavex.big_finish.OnItemClickListener
import com.vallavex.big_finish.R
import com.vallavex.big_finish.model.PlaylistItem
import com.vallavex.big_finish.utils.TimeStampStringHelper

class PlaylistItemListAdapter
    : ListAdapter<PlaylistItem, PlaylistItemListAdapter.ViewHolder>(PlaylistItemDiffCallback()) {
    // Set from the parent in every onCreateViewHolder call; reading it before the first holder is
    // created throws.
    private lateinit var context: Context

    var listener: Listener? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val castView: TextView = itemView.findViewById(R.id.cast)
        private val bottomView: TextView = itemView.findViewById(R.id.bottom)
        private val imageView: ImageView = itemView.findViewById(R.id.artwork_image_view)
        private val dragHandle: View = itemView.findViewById(R.id.drag_handle_view)

        /**
         * Set in bind; the click handlers read it, so they assume the holder has been bound first.
         */
        lateinit var item: PlaylistItem

        init {
            itemView.setOnClickListener {
                listener?.onItemClick(item)
            }
            itemView.setOnLongClickListener {
                listener?.onItemLongClick(it, item)
                true
            }
            // Only the initial press starts a drag, and returning true consumes every event, so
            // the handle's own touch handling is skipped.
            dragHandle.setOnTouchListener { _, motionEvent ->
                if ( motionEvent.actionMasked == MotionEvent.ACTION_DOWN )
                    listener?.onStartDrag(this)
                true
            }
        }

        fun bind(item: PlaylistItem, context: Context) {
            this.item = item
            titleView.text = item.content.title
            castView.text = item.content.artist
            // Clearing the old bitmap and any pending Glide request keeps a recycled holder from
            // showing or receiving the previous item's artwork.
            imageView.setImageBitmap(null)
            Glide.with(context).clear(imageView)
            val placeHolder = VectorDrawableCompat.create(context.resources,
                    R.drawable.placeholder_audiobook, null)
            val requestOptions = RequestOptions().placeholder(placeHolder)
            Glide.with(context).load(item.content).apply(requestOptions).into(imageView)
            // A positive bookmark means playback has started, so the remaining time is shown
            // instead of the full duration.
            if (item.content.bookmarkTime > 0)
                bottomView.text = "${TimeStampStringHelper.remainingTime(item.content.bookmarkTime,
                item.content.duration)} Remaining"
            else
                bottomView.text = TimeStampStringHelper.time(item.content.duration)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_playlist_item, parent, false)
        context = parent.context
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)!!
        holder.bind(item, context)
    }

    interface Listener : OnItemClickListener<PlaylistItem> {
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    }
}
