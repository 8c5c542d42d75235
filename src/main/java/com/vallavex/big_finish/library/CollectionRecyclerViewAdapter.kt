/*
 * Supplies section header rows and collection tiles to a SectionedRecyclerViewAdapter. The base
 * class calls the create and bind hooks with either a Collection or a Section, and this class
 * inflates the layouts and fills them in. Tiles are made square at the given width, and their
 * image is loaded with Glide. A request listener toggles the tile title: it is hidden once an
 * image arrives and shown if loading fails. Each bind attaches a click handler that passes the
 * tile's bound Collection to the current listener.
 */
package com.vallavex.big_finish.library

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.vallavex.big_finish.R
import com.vallavex.big_finish.model.Collection
import com.vallavex.big_finish.utils.viewAdapters.Section
import com.vallavex.big_finish.utils.viewAdapters.SectionedRecyclerViewAdapter

/**
 * width sets both sides of every tile, so width 300 gives 300 by 300 tiles.
 */
class CollectionRecyclerViewAdapter(val context: Context, val width: Int) :
    SectionedRecyclerViewAdapter<Collection, CollectionRecyclerViewAdapter.CollectionViewHolder, CollectionRecyclerViewAdapter.SectionViewHolder>() {
    /**
     * Read on each data bind, so a change only reaches rows bound afterwards.
     */
    var listener: ItemClickListener? = null

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): CollectionViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.item_collection, parent, false)
        return CollectionViewHolder(layout)
    }

    override fun onCreateSectionViewHolder(parent: ViewGroup): SectionViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.item_collection_header, parent, false)
        return SectionViewHolder(layout)
    }

    override fun onBindDataViewHolder(viewHolder: RecyclerView.ViewHolder, data: Collection) {
        val holder = viewHolder as CollectionViewHolder
        holder.textView.text = data.title

        // This changes the layout params the inflater created from the parent, and it relies on
        // those params being present.
        holder.view.layoutParams.width = width
        holder.view.layoutParams.height = width

        holder.collection = data

        // Clearing the old request first keeps a recycled tile from receiving an image meant for
        // its previous collection.
        Glide.with(context).clear(holder.imageView)
        holder.imageView.setImageBitmap(null)
        Glide.with(context)
            .load(data.imageURL)
            .listener(object : RequestListener<Drawable> {
                // Returning false from both callbacks leaves Glide's normal handling of the target
                // in place.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // The title acts as a text fallback when there is no image to show.
                    holder.textView.visibility = View.VISIBLE
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // INVISIBLE hides the title but keeps its space in the tile layout.
                    holder.textView.visibility = View.INVISIBLE
                    return false
                }

            })
            .into(holder.imageView)

        // A fresh click handler is set on every bind, capturing whatever listener is current at
        // that moment.
        holder.setClickListener(listener)
    }

    override fun onBindSectionViewHolder(viewHolder: RecyclerView.ViewHolder, section: Section<Collection>) {
        val holder = viewHolder as SectionViewHolder
        holder.textView.text = section.title
    }

    class CollectionViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.collectionTextView)
        val imageView: ImageView = view.findViewById(R.id.collectionImageView)
        var collection: Collection? = null

        /**
         * The listener is captured now, but collection is read at click time, so the click
         * reflects the most recently bound item. With a null listener the click does nothing.
         */
        fun setClickListener(listener: ItemClickListener?) {
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View) {
                    if (listener != null) {
                        val safeCollection = collection
                        if (safeCollection != null) {
                            listener.onItemClick(safeCollection)
                        } else {
                            throw NullPointerException()
                        }
                    }
                }
            })
        }
    }

    class SectionViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The header layout uses the same view id as the tile text.
         */
        val textView: TextView = view.findViewById(R.id.collectionTextView)
    }

    interface ItemClickListener {
        fun onItemClick(collection: Collection)
    }
}
