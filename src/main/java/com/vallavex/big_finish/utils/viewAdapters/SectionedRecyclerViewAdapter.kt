/*
 * Turns a list of sections into one flat row list for a RecyclerView, so each section gives a
 * header row and then one row per item. Setting data rebuilds that flat list, and the row count,
 * view type and binding all read from it. A row is a header exactly when the first part of its
 * pair is non-null. Subclasses create and bind the two kinds of holder, and swapData must be used
 * when the list is replaced so the view is told to re-read every row.
 */
package com.vallavex.big_finish.utils.viewAdapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class SectionedRecyclerViewAdapter<T, DataViewHolder : RecyclerView.ViewHolder, SectionViewHolder : RecyclerView.ViewHolder> :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Header rows report view type 0 and item rows report 1.
     */
    private var viewTypeSection = 0
    private val viewTypeData = 1

    // Each section becomes a header row followed by one row per data item.
    var data: List<Section<T>> = listOf()
        set(value) {
            field = value
            // Example: section A with items a1 and a2, then section B with no items, flattens to
            // [(A, null), (null, a1), (null, a2), (B, null)], so the count is 4. An empty section
            // still gets its header row.
            flattenedData = data.flatMap { section ->
                listOf<Pair<Section<T>?, T?>>(Pair(first = section, second = null)) + section.data.map {
                    Pair(
                        first = null,
                        second = it
                    )
                }
            }
        }

    /**
     * Each pair holds either a section (header row) or an item (data row), with the other side
     * null, in the same order as the rows on screen.
     */
    private var flattenedData: List<Pair<Section<T>?, T?>> = listOf()

    /**
     * Assigns first so the flat list is rebuilt before notifyDataSetChanged makes the view ask for
     * counts and rows again.
     */
    public fun swapData(newData: List<Section<T>>) {
        data = newData
        notifyDataSetChanged()
    }

    abstract fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder
    abstract fun onCreateSectionViewHolder(parent: ViewGroup): SectionViewHolder
    abstract fun onBindDataViewHolder(holder: RecyclerView.ViewHolder, data: T)
    abstract fun onBindSectionViewHolder(
        holder: RecyclerView.ViewHolder,
        section: Section<T>
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == viewTypeSection) {
            onCreateSectionViewHolder(parent)
        } else {
            // Receives the raw view type, which for rows built here is always 1.
            onCreateDataViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemToBind = flattenedData[position]
        if (getItemViewType(position) == viewTypeSection) {
            // The non-null assertion holds because getItemViewType only reports a header when
            // first is non-null.
            onBindSectionViewHolder(holder, itemToBind.first!!)
        } else {
            onBindDataViewHolder(holder, itemToBind.second!!)
        }
    }

    fun isHeader(position: Int): Boolean {
        return getItemViewType(position) == viewTypeSection
    }

    fun isData(position: Int): Boolean {
        return getItemViewType(position) == viewTypeData
    }

    /**
     * The position must lie in 0 until getItemCount, or the list lookup throws.
     */
    override fun getItemViewType(position: Int): Int {
        return if (flattenedData[position].first == null) {
            viewTypeData
        } else {
            viewTypeSection
        }
    }

    override fun getItemCount(): Int {
        return flattenedData.size
    }
}
