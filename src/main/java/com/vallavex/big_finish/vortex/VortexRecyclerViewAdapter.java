/*
 * Shows a list of Vortex items as rows in a RecyclerView, each with a "Vortex"-prefixed title, a
 * month-and-year date, artwork loaded through Glide and download-state views set through
 * DownloadableViewHelper. The whole list is replaced by swapData, or one row is refreshed by
 * notifyVortexIssueChanged, which finds the row by its list position. Each VortexViewHolder keeps
 * the item it was last bound to. Its click handlers pass that item to the one OnItemClickListener,
 * so taps before any bind or before a listener is set do nothing.
 */
package com.vallavex.big_finish.vortex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import at.grabner.circleprogress.CircleProgressView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.vallavex.big_finish.R;
import com.vallavex.big_finish.model.Vortex;
import com.vallavex.big_finish.utils.DownloadableViewHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VortexRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Starts empty so getItemCount returns 0 before the first swapData; swapData then stores the
     * caller's list reference itself.
     */
    private List<? extends Vortex> mVortexes = new ArrayList<>();
    /**
     * Formats dates as the full English month name plus a four-digit year, e.g. a date in March
     * 2015 becomes "March 2015"; one instance is shared by every holder.
     */
    private SimpleDateFormat mDateFormatter = new SimpleDateFormat("MMMM yyyy", Locale.US);
    /**
     * Width in pixels set on each artwork view when its holder is created; the rest of the row
     * keeps its layout width.
     */
    private int mWidth;

    public interface OnItemClickListener {
        void onItemClick(Vortex vortex);

        void onItemLongClick(Vortex vortex);

        void onArtworkClick(Vortex vortex);
    }

    private OnItemClickListener mItemClickListener;

    VortexRecyclerViewAdapter(Context context, int itemWidth) {
        mContext = context;
        mWidth=itemWidth;
    }

    public void swapData(List<? extends Vortex> data) {
        mVortexes = data;
        notifyDataSetChanged();
    }

    /**
     * Finds the item with List.indexOf, so the match follows Vortex equality; an item missing from
     * the current list is ignored rather than refreshing some other row.
     */
    void notifyVortexIssueChanged(Vortex updatedIssue) {
        int index = mVortexes.indexOf(updatedIssue);
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    /**
     * Returns -1 when the item is not in the current list.
     */
    int indexOfVortex(Vortex issue) {
        return mVortexes.indexOf(issue);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_vortex, parent, false);
        VortexViewHolder viewHolder = new VortexViewHolder(view);
        // Changing the width on the view's existing LayoutParams before it is attached means the
        // first layout pass already uses mWidth.
        ViewGroup.LayoutParams layoutParams = viewHolder.artworkImageView.getLayoutParams();
        layoutParams.width = mWidth;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Vortex issue = mVortexes.get(position);
        ((VortexViewHolder) holder).bindTo(issue);
    }

    @Override
    public int getItemCount() {
        return mVortexes.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public class VortexViewHolder extends RecyclerView.ViewHolder {
        final TextView textViewTitle;
        final TextView textViewDate;
        private Vortex vortex;
        final ImageView artworkImageView;
        final CircleProgressView progressView;
        final ImageView darkImageOverlay;
        final ImageView downloadBannerOverlay;

        VortexViewHolder(View itemView) {
            super(itemView);
            textViewDate = itemView.findViewById(R.id.vortexDateTextView);
            textViewTitle = itemView.findViewById(R.id.vortexTitleTextView);
            artworkImageView = itemView.findViewById(R.id.vortexArtworkImageView);
            progressView = itemView.findViewById(R.id.vortexCircleProgress);
            darkImageOverlay = itemView.findViewById(R.id.darkImageOverlay);
            downloadBannerOverlay = itemView.findViewById(R.id.vortexDownloadBanner);

            artworkImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemClickListener != null && vortex != null) {
                        // When startDownloadState returns true, the item is marked as downloading
                        // before the listener hears of the tap; the listener is called whether or
                        // not it returned true.
                        if (DownloadableViewHelper.startDownloadState(vortex, progressView, darkImageOverlay, null, null, downloadBannerOverlay)) {
                            vortex.setDownloading(true);
                        }
                        mItemClickListener.onArtworkClick(vortex);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemClickListener != null && vortex != null) {
                        mItemClickListener.onItemClick(vortex);
                    }
                }
            });

            // Returning true consumes the long press once the listener has been told; with no
            // listener or no bound item, false lets the press go unhandled.
            artworkImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mItemClickListener != null && vortex != null) {
                        mItemClickListener.onItemLongClick(vortex);
                        return true;
                    }
                    return false;
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mItemClickListener != null && vortex != null) {
                        mItemClickListener.onItemLongClick(vortex);
                        return true;
                    }
                    return false;
                }
            });

        }

        /**
         * Runs from onBindViewHolder each time a holder is reused, so every view must be reset
         * here from the new item.
         */
        void bindTo(Vortex vortex) {
            this.vortex = vortex;
            String title = "Vortex " + vortex.getTitle();
            textViewTitle.setText(title);
            textViewDate.setText(mDateFormatter.format(vortex.getDate()));

            // Clearing the old Glide request and bitmap stops an image still loading for this
            // holder's previous item from appearing on the new row.
            Glide.with(mContext)
                    .clear(artworkImageView);
            artworkImageView.setImageBitmap(null);

            VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(mContext.getResources(), R.drawable.placeholder_vortex, null);
            // DiskCacheStrategy.DATA keeps the fetched source data on disk rather than resized
            // results; the vector placeholder shows until the load finishes.
            RequestOptions options = new RequestOptions()
                    .placeholder(vectorDrawable)
                    .diskCacheStrategy(DiskCacheStrategy.DATA);

            Glide.with(mContext)
                    .load(vortex.getImageUrl())
                    .apply(options)
                    .into(artworkImageView);

            // Sets the progress view, dark overlay and banner from the item's current download
            // state, with the same two null arguments as the artwork click handler.
            DownloadableViewHelper.bindForDownload(vortex, progressView, darkImageOverlay, null, null, downloadBannerOverlay);
        }
    }
}
