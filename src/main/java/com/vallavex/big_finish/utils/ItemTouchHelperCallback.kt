package com.vallavex.big_finish.utils

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Rows are dragged up and down to reorder and swiped sideways to delete; subclasses say what a
 * move and a delete do.
 */
abstract class ItemTouchHelperCallback<T>(protected val context: Context) : ItemTouchHelper.Callback() {

    abstract fun onItemMove(fromPosition: Int, toPosition: Int)

    abstract fun onItemDelete(item: T, position: Int)

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.START or ItemTouchHelper.END)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }
}
