/*
 * Renders queue items as rows showing title, artist, artwork and a time line, and forwards taps,
 * long presses and drag-handle presses to a Listener. The Listener is usually the dialog. Row
 * changes are computed with UpNextItemDiffCallback when a new list is submitted.
 */
package com.vallavex.big_finish.player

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
import com.vallavex.big_finish.model.UpNextItem
import com.vallavex.big_finish.utils.TimeStampStringHelper

class UpNextItemListAdapter :
    ListAdapter<UpNextItem, UpNextItemListAdapter.ViewHolder>(UpNextItemDiffCallback()) {

    interface Listener : OnItemClickListener<UpNextItem> {
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    }

    /**
     * When this is null, every row event is ignored.
     */
    var listener: Listener? = null

    /**
     * Captured from the parent in onCreateViewHolder, which runs before any bind, then used for
     * Glide and resources in every bind.
     */
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_playlist_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, context)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set on each bind; the click and touch listeners read it when the event fires, so a
         * recycled holder reports whatever item it currently shows.
         */
        lateinit var item: UpNextItem

        private val titleView = itemView.findViewById<TextView>(R.id.title)
        private val castView = itemView.findViewById<TextView>(R.id.cast)
        private val bottomView = itemView.findViewById<TextView>(R.id.bottom)
        private val imageView = itemView.findViewById<ImageView>(R.id.artwork_image_view)
        private val dragHandle = itemView.findViewById<View>(R.id.drag_handle_view)

        fun bind(item: UpNextItem, context: Context) {
            this.item = item

            titleView.text = item.content.title
            castView.text = item.content.artist

            // A recycled holder may still show or be loading earlier artwork, so the image is
            // blanked and any pending load is cancelled first.
            imageView.setImageBitmap(null)

            Glide
                .with(context)
                .clear(imageView)

            val placeholder =
                VectorDrawableCompat.create(
                    context.resources,
                    R.drawable.placeholder_audiobook,
                    null
                )
            // The placeholder vector shows until the artwork load finishes.
            val options = RequestOptions().placeholder(placeholder)

            Glide
                .with(context)
                .load(item.content)
                .apply(options)
                .into(imageView)

            // With a bookmark past zero the row shows the time left after the bookmark; otherwise
            // it shows the full duration.
            if (item.content.bookmarkTime > 0) {
                bottomView.text =
                    TimeStampStringHelper.remainingTime(
                        item.content.bookmarkTime,
                        item.content.duration
                    ) + " Remaining"
            } else {
                bottomView.text = TimeStampStringHelper.time(item.content.duration)
            }
        }

        init {
            itemView.setOnClickListener {
                listener?.onItemClick(item)
            }
            itemView.setOnLongClickListener { view ->
                listener?.onItemLongClick(view, item)
                // Returning true consumes the long press, so a plain click does not also fire.
                true
            }
            dragHandle.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    // Only the initial press starts the drag; the handle consumes every touch, so
                    // touching it never counts as a row click.
                    listener?.onStartDrag(this)
                }
                true
            }
        }
    }
}
