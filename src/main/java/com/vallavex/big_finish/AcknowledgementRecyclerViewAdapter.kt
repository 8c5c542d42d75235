/*
 * Shows a list of strings as RecyclerView rows inflated from item_acknowledgement and reports a
 * tapped row's string to an optional listener. Binding puts the string in both the row's TextView
 * and the holder's title, and the holder's click handler passes that title on.
 */
package com.vallavex.big_finish

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

class AcknowledgementRecyclerViewAdapter(private val data: ArrayList<String>)
    : RecyclerView.Adapter<AcknowledgementRecyclerViewAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(item: String)
    }

    private var mItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(mItemClickListener: OnItemClickListener) {
        this.mItemClickListener = mItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_acknowledgement, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = data[position]
        // Stored on the holder so a click can report the string without looking up its adapter
        // position; rebinding a recycled holder replaces it.
        holder.title = data [position]

    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(val view: View):RecyclerView.ViewHolder(view), View.OnClickListener{

        val textView: TextView =  view.findViewById(R.id.textView)
        lateinit var title: String

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // The adapter's listener is read at click time, so a listener set after rows appear
            // still gets clicks; with none set, a tap does nothing.
            mItemClickListener?.onItemClick(title)
        }
    }
}
