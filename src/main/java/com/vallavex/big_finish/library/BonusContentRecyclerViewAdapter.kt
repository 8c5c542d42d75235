/*
 * Shows a list of BonusContent in a RecyclerView using two row kinds. Audio items get an
 * album-style row with Glide-loaded cover art, duration or remaining-time text, and a gradient
 * highlight when they are the now-playing track. PDF and image items get a plain title and
 * description row. getItemViewType turns each content type into a ViewType code, and
 * onCreateViewHolder and onBindViewHolder map that code back to pick the layout and the binding.
 * Callers change the now-playing track and highlight colour through two notify methods, which
 * redraw only the affected rows; clicks go to the listener set with setOnItemClickListener.
 */
package com.vallavex.big_finish.library

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.vallavex.big_finish.R
import com.vallavex.big_finish.model.BonusContent
import com.vallavex.big_finish.model.PlayableContent
import com.vallavex.big_finish.utils.ThemeGenerator
import com.vallavex.big_finish.utils.TimeStampStringHelper

class BonusContentRecyclerViewAdapter(private val context: Context, private val values: List<BonusContent>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called, and clicks made before then are ignored.
     */
    private var mItemClickListener: OnItemClickListener? = null
    /**
     * onBindViewHolder compares each audio item to this by equality to decide its highlight; null
     * means no row is highlighted.
     */
    private var mNowPlayingTrack: BonusContent? = null
    /**
     * Stored already lightened. It stays 0 until changeHighlightColor is called, and 0 as an ARGB
     * int is fully transparent, so the gradient is invisible until then.
     */
    private var mHighlightColor: Int = 0

    /**
     * The numeric codes are what RecyclerView passes around; both onCreateViewHolder and
     * onBindViewHolder map them back by searching values().
     */
    private enum class ViewType(val type: Int) {
        Default(0),
        Audio(1),
    }

    inner class ViewHolderAudio(val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener,
        View.OnLongClickListener {

        val titleView: TextView = view.findViewById(R.id.title)
        val castView: TextView = view.findViewById(R.id.cast)
        val bottomView: TextView = view.findViewById(R.id.bottom)
        val imageView: ImageView = view.findViewById(R.id.imageView)
        /**
         * The stop button from the shared album layout is always hidden in this list.
         */
        private val stopButton: View = view.findViewById(R.id.stop_button)

        /**
         * Assigned on every bind, before the row is shown and can be clicked.
         */
        lateinit var content: BonusContent

        init {
            stopButton.visibility = View.GONE
            view.setOnClickListener(this)
            view.setOnLongClickListener(this)
        }

        override fun onClick(view: View) {
            mItemClickListener?.onItemClick(content)
        }

        /**
         * Consumes the long click only for audio items, even when no listener is set; returning
         * false for other types lets normal handling continue.
         */
        override fun onLongClick(view: View?): Boolean {
            if (view == null) {
                return false
            }

            val content = content
            if (content.type != BonusContent.BonusContentType.AUDIO) {
                return false
            }

            val listener = mItemClickListener

            if (listener != null) {
                listener.onItemLongClick(view, this.content)
            }

            return true
        }

    }

    inner class ViewHolderDefault(val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val titleView: TextView = view.findViewById(R.id.titleView)
        val descriptionView: TextView = view.findViewById(R.id.descriptionView)
        lateinit var content: BonusContent

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            mItemClickListener?.onItemClick(content)
        }
    }

    /**
     * indexOf uses equality and returns -1 for null or absent content, so those calls redraw
     * nothing.
     */
    private fun notifyContentChanged(content: BonusContent?) {
        val index = values.indexOf(content)
        if (index != -1) {
            notifyItemChanged(index)
        }
    }

    /**
     * The old track's row is redrawn first so its highlight clears. Then the new track is stored
     * and redrawn. A track that is not BonusContent clears the highlight, and the null call that
     * follows is a no-op.
     */
    fun notifyNowPlayingContentChanged(track: PlayableContent?) {

        notifyContentChanged(mNowPlayingTrack)

        if (track is BonusContent) {
            mNowPlayingTrack = track
            notifyContentChanged(track)
        } else {
            mNowPlayingTrack = null
            notifyContentChanged(null)
        }
    }

    /**
     * Only the now-playing row uses the colour, so only that row is redrawn.
     */
    fun changeHighlightColor(highlightColor: Int) {
        mHighlightColor = ThemeGenerator.lightenColor(highlightColor)

        mNowPlayingTrack?.let {
            notifyContentChanged(it)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: BonusContent)
        fun onItemLongClick(view: View, item: PlayableContent)
    }

    override fun getItemCount(): Int = values.size

    /**
     * The when expression is exhaustive over the enum, and PDF and image items share the default
     * row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (values[position].type) {
            BonusContent.BonusContentType.AUDIO -> {
                ViewType.Audio.type
            }
            BonusContent.BonusContentType.PDF -> ViewType.Default.type
            BonusContent.BonusContentType.IMAGE -> ViewType.Default.type
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, rawType: Int): RecyclerView.ViewHolder {

        // An unknown code yields null and falls through to the default layout.
        val viewType = ViewType.values().find { it.type == rawType }

        if (viewType == ViewType.Audio) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_album, parent, false)

            return ViewHolderAudio(view)
        }

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_bonus_content, parent, false)

        return ViewHolderDefault(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        val viewType = ViewType.values().find { it.type == viewHolder.itemViewType }

        if (viewType == ViewType.Default) {
            val holder = viewHolder as ViewHolderDefault
            val content = values[position]
            holder.content = content
            holder.titleView.text = content.title
            holder.descriptionView.text = content.artist
            return
        }

        if (viewType == ViewType.Audio) {
            val holder = viewHolder as ViewHolderAudio
            val content = values[position]
            holder.content = content
            holder.titleView.text = content.title

            holder.castView.text = content.artist

            // Clearing the bitmap and any pending Glide request stops a recycled row from showing
            // the previous cover or receiving a late result from an older request.
            holder.imageView.setImageBitmap(null)

            Glide.with(context).clear(holder.imageView)
            // The vector placeholder shows until the load finishes; DATA caches the original
            // source data on disk.
            val placeHolder = VectorDrawableCompat.create(context.resources, R.drawable.placeholder_audiobook, null)
            val requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(placeHolder)

            Glide.with(context)
                .load(content)
                .apply(requestOptions)
                .into(holder.imageView)

            // A bookmark above zero shows time left, otherwise the full duration. For example,
            // bookmarkTime 0 shows only the formatted duration.
            if (content.bookmarkTime > 0) {
                holder.bottomView.text =
                    TimeStampStringHelper.remainingTime(content.bookmarkTime, content.duration) + " Remaining"
            } else {
                holder.bottomView.text = TimeStampStringHelper.time(content.duration)
            }

            // The gradient runs from the highlight colour on the left to transparent on the right.
            if (mNowPlayingTrack == content) {
                val drawable = GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(
                        mHighlightColor,
                        Color.TRANSPARENT
                    )
                )
                holder.view.background = drawable
            } else {
                // Every other row is reset to white, because a recycled view may still carry a
                // gradient from earlier.
                holder.view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))
            }
        }
    }

    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        mItemClickListener = itemClickListener
    }
}
