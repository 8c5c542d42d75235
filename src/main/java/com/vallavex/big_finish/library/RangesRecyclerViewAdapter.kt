/*
 * Shows a list of Range items as one-line text rows in a RecyclerView and reports row taps.
 * swapData replaces the whole list and redraws it. Each bind stores that row's Range on its holder
 * and attaches the current listener, so a tap passes the holder's Range to the listener.
 */
package com.vallavex.big_finish.library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.vallavex.big_finish.model.Range

class RangesRecyclerViewAdapter : RecyclerView.Adapter<RangesRecyclerViewAdapter.ViewHolder>() {
    private var ranges: List<Range> = listOf()
    var listener: ItemClickListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The built-in one-line layout supplies the text1 view that ViewHolder looks up.
        val view = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return ranges.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.range = ranges[position]
        holder.textView.text = ranges[position].name
        // The listener is attached again on every bind, so a listener set later only applies once
        // rows are rebound.
        holder.setClickListener(listener)
    }

    fun swapData(ranges: List<Range>) {
        this.ranges = ranges
        // Every row is redrawn because no per-item differences are worked out.
        this.notifyDataSetChanged()
    }

    class ViewHolder constructor(val view: View) : RecyclerView.ViewHolder(view) {
        var range: Range? = null
        val textView = view.findViewById<TextView>(android.R.id.text1)

        fun setClickListener(listener: ItemClickListener?) {
            view.setOnClickListener {
                listener?.onItemClick(range!!)
            }
        }
    }

    interface ItemClickListener {
        fun onItemClick(range: Range)
    }
}
