/*
 * Tells the list adapter how to diff queue items: rows with the same persistentId count as one
 * row, so moves animate, and fully equal items are not rebound.
 */
package com.vallavex.big_finish.player

import androidx.recyclerview.widget.DiffUtil
import com.vallavex.big_finish.model.UpNextItem

class UpNextItemDiffCallback : DiffUtil.ItemCallback<UpNextItem>() {
    override fun areItemsTheSame(oldItem: UpNextItem, newItem: UpNextItem): Boolean {
        return oldItem.persistentId == newItem.persistentId
    }

    override fun areContentsTheSame(oldItem: UpNextItem, newItem: UpNextItem): Boolean {
        return oldItem == newItem
    }
}
