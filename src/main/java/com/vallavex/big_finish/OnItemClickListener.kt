/*
 * Callback contract for taps and long presses on a typed item.
 */
package com.vallavex.big_finish

import android.view.View

interface OnItemClickListener<T> {
    fun onItemClick(item: T)
    fun onItemLongClick(view: View, item: T)
}
