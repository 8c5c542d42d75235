/*
 * Base RecyclerView holder that forwards taps and long presses on the whole row to an optional
 * listener, passing the item last given to bind. When a listener is set, bind must run before any
 * click because item is lateinit.
 */
package com.vallavex.big_finish.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vallavex.big_finish.OnItemClickListener

abstract class ItemViewHolder<T : Any>(itemView: View, listener: OnItemClickListener<T>?) : RecyclerView.ViewHolder(itemView) {
    lateinit var item: T

    init {
        itemView.setOnClickListener {
            listener?.onItemClick(item)
        }

        itemView.setOnLongClickListener {
            listener?.onItemLongClick(it, item)

            // Reports the long press as consumed even with no listener, so no ordinary click
            // follows it.
            return@setOnLongClickListener true
        }
    }

    fun bind(item: T) {
        this.item = item
    }
}
