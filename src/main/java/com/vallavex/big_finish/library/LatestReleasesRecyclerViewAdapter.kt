/*
 * Binds LatestRelease items to list rows and adds to each row data looked up in DBHandler at bind
 * time: the range name, and whether a matching boxset is stored and of which type. swapData
 * replaces the whole list and redraws every row. Cover art is loaded with Glide from a
 * configurable content host. Each bind stores the release on its ViewHolder and installs the
 * adapter's current listener, so a click reports the release that the row shows at that moment.
 */
package com.vallavex.big_finish.library

import android.content.Context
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
import com.vallavex.big_finish.database.DBHandler
import com.vallavex.big_finish.model.DownloadableContent
import com.vallavex.big_finish.model.LatestRelease
import com.vallavex.big_finish.utils.StringHelper

class LatestReleasesRecyclerViewAdapter(val context: Context) : RecyclerView.Adapter<LatestReleasesRecyclerViewAdapter.ViewHolder>() {

    /**
     * Only ever replaced as a whole through swapData; getItemCount and every bind read from it.
     */
    var data = listOf<LatestRelease>()
    /**
     * Read at bind time, so a new listener reaches only rows bound after it is set.
     */
    var listener: ItemClickListener? = null

    fun swapData(newData: List<LatestRelease>) {
        data = newData
        // No diff is computed, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = inflater.inflate(R.layout.item_latest_release, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val latestRelease = data[position]

        // Every bind of a row queries the database again, here for the boxset and below for the
        // range.
        val boxset = DBHandler.getInstance(context).getBoxset(latestRelease.persistentId)
        val label = latestRelease.contributors.firstOrNull()?.Label
        // Only the first contributor group is shown, with its values joined as ["X", "Y"] → "X &
        // Y"; both are null when there are no contributors.
        val values = latestRelease.contributors.firstOrNull()?.Values?.joinToString(" & ")

        val blurb = StringHelper.fromHtml(StringHelper.sanitizeHtmlString(data[position].blurb))
        // Only the first range id is looked up; with no id or no match the range text becomes
        // empty below.
        val range = data[position].rangeIds.firstOrNull()?.let { DBHandler.getInstance(context).getRange(it) }

        val placeholder = VectorDrawableCompat.create(context.resources, R.drawable.placeholder_audiobook, null)
        val options = RequestOptions()
                .placeholder(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
        // The host comes from the content.host system property, falling back to the Big Finish
        // site, with coverMediumUrl appended under /img/release/. DiskCacheStrategy.DATA keeps the
        // downloaded original on disk.
        val url = "${System.getProperty("content.host", "https://www.bigfinish.com")}/img/release/${data[position].coverMediumUrl}"

        holder.latestRelease = latestRelease
        holder.titleTextView.text = data[position].name
        holder.contributorsLabelTextView.text = label
        holder.contributorsValuesTextView.text = values

        // The contributor views are hidden when there is no label and shown when there is one,
        // whatever the recycled view had.
        if (label.isNullOrEmpty()) {
            holder.contributorsLabelTextView.visibility = View.GONE
            holder.contributorsValuesTextView.visibility = View.GONE
        } else {
            holder.contributorsLabelTextView.visibility = View.VISIBLE
            holder.contributorsValuesTextView.visibility = View.VISIBLE
        }

        holder.blurbTextView.text = blurb
        holder.rangeTextView.text = range?.name ?: ""

        // load artwork
        Glide.with(context).clear(holder.artworkImageView)
        // Clearing the pending request and the old bitmap keeps a recycled row from showing the
        // previous release's cover while the placeholder waits for the new one.
        holder.artworkImageView.setImageBitmap(null)
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(holder.artworkImageView)

        // show whether the release is ready to listen to or to download
        if (boxset == null) {
            // The message is hidden for releases that are not stored locally; it must be reset
            // here because rows are recycled.
            holder.messageView.visibility = View.GONE
        } else {
            holder.messageView.visibility = View.VISIBLE

            // DEVICE content gets the green play icon and "ready to listen", and every other type
            // gets the blue download icon and "ready to download".
            if (boxset.type == DownloadableContent.Type.DEVICE) {
                holder.messageIconTextView.text = context.getString(R.string.fa_play_circle)
                holder.messageIconTextView.setTextColor(ContextCompat.getColor(context, R.color.green_800))
                holder.messageTextView.text = context.getString(R.string.latest_release_ready_to_listen)
            } else {
                holder.messageIconTextView.text = context.getString(R.string.fa_arrow_circle_down_solid)
                holder.messageIconTextView.setTextColor(ContextCompat.getColor(context, R.color.blue_800))
                holder.messageTextView.text = context.getString(R.string.latest_release_ready_to_download)
            }
        }

        // Rebinding replaces the row's previous click handler.
        holder.setClickListener(listener)
    }

    /**
     * View lookups happen once per holder and are reused across binds. latestRelease is set on
     * every bind, before the row can be clicked.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        lateinit var latestRelease: LatestRelease
        val rangeTextView: TextView = view.findViewById(R.id.rangeTextView)
        val titleTextView: TextView = view.findViewById(R.id.titleTextView)
        val contributorsLabelTextView: TextView = view.findViewById(R.id.contributorTextView)
        val contributorsValuesTextView: TextView = view.findViewById(R.id.contributorValuesTextView)
        val artworkImageView: ImageView = view.findViewById(R.id.artworkImageView)
        val blurbTextView: TextView = view.findViewById(R.id.blurbTextView)

        val messageView: View = view.findViewById(R.id.latestReleaseMessageLayout)
        val messageTextView: TextView = view.findViewById(R.id.latestReleaseMessageTextView)
        val messageIconTextView: TextView = view.findViewById(R.id.latestReleaseIconTextView)

        fun setClickListener(listener: ItemClickListener?) {
            // latestRelease is read when the click happens, so the handler reports whatever
            // release was bound last.
            view.setOnClickListener {
                listener?.onItemClick(latestRelease)
            }
        }
    }

    /**
     * Implemented by the fragment to choose between opening local details and opening the web
     * page.
     */
    interface ItemClickListener {
        fun onItemClick(latestRelease: LatestRelease)
    }

}
