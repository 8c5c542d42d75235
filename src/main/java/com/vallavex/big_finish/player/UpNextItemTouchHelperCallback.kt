/*
 * Turns a swipe on a queue row into onItemDelete with that row's bound item and adapter position.
 * Concrete subclasses supply onItemDelete.
 */
package com.vallavex.big_finish.player

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.vallavex.big_finish.model.UpNextItem
import com.vallavex.big_finish.utils.ItemTouchHelperCallback

abstract class UpNextItemTouchHelperCallback(context: Context) :
    ItemTouchHelperCallback<UpNextItem>(context) {

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The helper must only be attached to a list backed by UpNextItemListAdapter, or this cast
        // throws.
        viewHolder as UpNextItemListAdapter.ViewHolder
        onItemDelete(viewHolder.item, viewHolder.adapterPosition)
    }

}
