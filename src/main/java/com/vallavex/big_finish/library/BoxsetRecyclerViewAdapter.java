/*
 * Feeds a RecyclerView with a list of boxsets preceded by one filter header row, so adapter
 * position 0 is the header and boxset i sits at position i + 1; binding and every notify call
 * apply that offset. Album rows show title, cast, Glide-loaded artwork, a gradient highlight for
 * the now-playing boxset, and a bottom label and overlay chosen by whether the boxset is on the
 * device or in the cloud. The header reads the saved range and collection filter ids from
 * PreferenceHelper, looks them up through DBHandler, and posts BoxsetsDidChange when cleared. Row,
 * artwork and stop-button clicks go to the single OnItemClickListener, if one is set.
 */
package com.vallavex.big_finish.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import at.grabner.circleprogress.CircleProgressView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.vallavex.big_finish.R;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.database.events.BoxsetsDidChange;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.Collection;
import com.vallavex.big_finish.model.DownloadableContent;
import com.vallavex.big_finish.model.Range;
import com.vallavex.big_finish.model.Track;
import com.vallavex.big_finish.utils.DownloadableViewHelper;
import com.vallavex.big_finish.utils.FileHelper;
import com.vallavex.big_finish.utils.PreferenceHelper;
import com.vallavex.big_finish.utils.ThemeGenerator;
import com.vallavex.big_finish.utils.TimeStampStringHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BoxsetRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Variables
    private ArrayList<Boxset> mValues;

    /**
     * Compared by reference in onBindViewHolder, so only the exact instance passed to
     * notifyNowPlayingBoxsetChanged is highlighted.
     */
    private Boxset mNowPlayingBoxset;

    /**
     * Holds the already lightened colour from changeHighlightColor and stays 0 until that is first
     * called.
     */
    private int mHighlightColor;

    private Context mContext;

    // View types. Position 0 is the filter header.
    private static final int VIEW_RANGE_SPINNER = 0;
    private static final int VIEW_ALBUM = 1;

    // Click Listeners
    private OnItemClickListener mItemClickListener;

    /**
     * A null list becomes an empty one, so getItemCount still returns 1 for the header.
     */
    public BoxsetRecyclerViewAdapter(Context context, ArrayList<Boxset> items) {

        mContext = context;

        if (items != null) {
            mValues = items;
        }
        else {
            mValues = new ArrayList<Boxset>(0);
        }
    }

    /**
     * Rebinds every row, header included.
     */
    public void swapData(ArrayList<Boxset> boxsetArrayList) {

        mValues = boxsetArrayList;
        notifyDataSetChanged();
    }

    /**
     * Finds the boxset with indexOf, so it relies on Boxset equality; the removal is reported at
     * index + 1 to skip the header, and a boxset not in the list is ignored.
     */
    public void removeBoxset(Boxset boxset) {

        // Find index path.
        int index = mValues.indexOf(boxset);

        if (index != -1) {
            // Remove from collection.
            mValues.remove(boxset);
            // Update view.
            notifyItemRemoved(index + 1);
        }
    }

    /**
     * Returns the list index, not the adapter position: add 1 before using it with the
     * RecyclerView, and -1 means absent.
     */
    public int indexOfBoxset(Boxset boxset) {

        return mValues.indexOf(boxset);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        RecyclerView.ViewHolder rtnViewHolder = null;

        if (viewType == VIEW_ALBUM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
            rtnViewHolder = new AlbumViewHolder(view);
        }
        else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_boxset_filter, parent, false);
            rtnViewHolder = new RangeViewHolder(view);
        }

        return rtnViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder inHolder, int position) {

        if (inHolder instanceof AlbumViewHolder) {
            // Position 1 maps to list index 0, because position 0 is the header.
            final AlbumViewHolder holder = (AlbumViewHolder) inHolder;

            // Get the model to be used to populate the UI.
            holder.mBoxset = mValues.get(position - 1);

            // Set views.
            holder.mTitleView.setText(holder.mBoxset.getTitle());
            holder.mCastView.setText(holder.mBoxset.getCastList());

            // Art - Clear any previous image load.
            Glide.with(mContext).clear(holder.mImageView);

            // Clearing the pending Glide request and the bitmap keeps a recycled holder from
            // showing the previous boxset's artwork until the new load arrives.
            holder.mImageView.setImageBitmap(null);

            // Load the artwork.
            GradientDrawable gd;

            VectorDrawableCompat placeholderCompat = VectorDrawableCompat.create(mContext.getResources(), R.drawable.placeholder_audiobook, null);

            // DiskCacheStrategy.DATA caches the fetched source data on disk rather than
            // transformed results.
            RequestOptions options = new RequestOptions()
                    .placeholder(placeholderCompat)
                    .diskCacheStrategy(DiskCacheStrategy.DATA);

            Glide.with(mContext)
                    .load(holder.mBoxset)
                    .apply(options)
                    .into(holder.mImageView);

            // The now-playing row fades left to right from the highlight colour to transparent;
            // other rows are reset to white, so a recycled holder loses an old highlight.
            if (mNowPlayingBoxset == holder.mBoxset) {

                gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mHighlightColor, Color.TRANSPARENT});
                holder.mView.setBackground(gd);
            }
            else {
                holder.mView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
            }

            // Bind if downloading.
            DownloadableViewHelper.bindForDownload(holder.mBoxset,
                    holder.mCircleProgressView,
                    holder.mOverlayImageView,
                    holder.mStopButton,
                    null,
                    null);

            if (holder.mBoxset.getType() == DownloadableContent.Type.DEVICE) {

                holder.mOverlayImageView.setImageResource(R.color.albumArtDarkOverlay);

                // Bottom view.
                if (holder.mBoxset.getTracks().size() == 1) {
                    Track track = holder.mBoxset.getTracks().get(0);

                    // A bookmark time above 0 gives the remaining-time label; 0 or less shows the
                    // track's full duration.
                    if (track.getBookmarkTime() > 0) {
                        String bottomLabel = TimeStampStringHelper.remainingTime(track.getBookmarkTime(), track.getDuration()) + " Remaining";
                        holder.mBottomView.setText(bottomLabel);
                    }
                    else {
                        holder.mBottomView.setText(TimeStampStringHelper.time(track.getDuration()));
                    }
                }
                else {
                    // Zero or several tracks give a count: 3 tracks shows "3 Items", an empty
                    // track list "0 Items".
                    int trackCount = holder.mBoxset.getTracks().size();
                    String bottomLabel = String.valueOf(trackCount) + " Items";
                    holder.mBottomView.setText(bottomLabel);
                }
            }
            else {

                // Bottom view.
                if (holder.mBoxset.isDownloading() == false && holder.mBoxset.isDownloadingBonus() == true) {
                    // The bonus message replaces the size only while the main download is stopped
                    // and the bonus is still downloading.
                    holder.mBottomView.setText(R.string.BoxsetDownloadingBonusTest);
                }
                else {
                    holder.mBottomView.setText(FileHelper.readableDownloadSize(holder.mBoxset.getDownloadFileSize()));
                }

                // Show progress view.
                if (holder.mBoxset.isDownloading()) {
                    holder.mOverlayImageView.setImageResource(R.color.albumArtDarkOverlay);
                }
                else {
                    // Any progress value other than exactly 10000 shows the download banner and
                    // forces the overlay visible; exactly 10000 gets the dark overlay.
                    if (holder.mBoxset.getDownloadProgress() != 10000)
                    {
                        holder.mOverlayImageView.setImageResource(R.drawable.download_banner);
                        holder.mOverlayImageView.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.mOverlayImageView.setImageResource(R.color.albumArtDarkOverlay);
                    }
                }
            }

        }
        else {

            // The header is rebuilt from stored preferences on every bind, so rebinding position 0
            // refreshes it.
            final PreferenceHelper prefs = new PreferenceHelper(mContext);
            DBHandler dbHandler = DBHandler.getInstance(mContext);
            RangeViewHolder holder = (RangeViewHolder) inHolder;

            // With neither filter id set, the header collapses and its labels keep their old text.
            if (prefs.getBoxsetFilterCollectionId() == 0 && prefs.getBoxsetFilterRangeId() == 0) {
                holder.setHidden(true);
                return;
            }

            holder.setHidden(false);

            // The labels stay empty if the stored id has no matching database row.
            String titleLabel = "";
            String subtitleLabel = "";

            // Attempt Range.
            if (prefs.getBoxsetFilterRangeId() != 0) {
                Range range = dbHandler.getRange(prefs.getBoxsetFilterRangeId());
                if (range != null) {
                    titleLabel = "Filtering by Range:";
                    subtitleLabel = range.getName();
                }
            }

            // Collection.
            if (prefs.getBoxsetFilterCollectionId() != 0) {
                // Collection is checked after range, so when both ids are set and both rows exist
                // the collection labels win.
                Collection collection = dbHandler.getCollection(prefs.getBoxsetFilterCollectionId());
                if (collection != null) {
                    titleLabel = "Filtering by Collection:";
                    subtitleLabel = collection.getTitle();
                }
            }

            holder.titleTextView.setText(titleLabel);
            holder.subtitleTextView.setText(subtitleLabel);

            holder.clearFilterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Resetting both ids to 0 hides the header on its next bind; the adapter does
                    // not refresh itself here but posts BoxsetsDidChange on the default EventBus.
                    prefs.setBoxsetFilterRangeId(0);
                    prefs.setBoxsetFilterCollectionId(0);

                    EventBus.getDefault().post(new BoxsetsDidChange());
                }
            });
        }

    }

    @Override
    public int getItemCount() {

        // Add one more for the Filtered By: View.
        return mValues.size() + 1;
    }

    /**
     * Counts boxsets only, unlike getItemCount, which adds the header.
     */
    public int getBoxsetCount() {
        return mValues.size();
    }

    /**
     * A boxset not found in the list is ignored.
     */
    public void notifyBoxsetChanged(Boxset boxset) {

        int index = mValues.indexOf(boxset);

        if (index != -1) {

            // Get the index path
            notifyItemChanged(index + 1);
        }
    }

    /**
     * The field is set first because onBindViewHolder reads it; then the old row is rebound to
     * drop its highlight and the new row to draw it. Passing null clears the highlight.
     */
    public void notifyNowPlayingBoxsetChanged(Boxset boxset) {

        Boxset oldBoxset = mNowPlayingBoxset;
        mNowPlayingBoxset = boxset;

        notifyBoxsetChanged(oldBoxset);
        notifyBoxsetChanged(mNowPlayingBoxset);
    }

    /**
     * Only the now-playing row uses this colour, so only that row is rebound.
     */
    public void changeHighlightColor(int color) {

        mHighlightColor = ThemeGenerator.lightenColor(color);

        if (mNowPlayingBoxset != null) {
            notifyBoxsetChanged(mNowPlayingBoxset);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header even when the list is empty.
        return position == 0 ? VIEW_RANGE_SPINNER : VIEW_ALBUM;
    }

    /**
     * The click handlers read mBoxset, set in onBindViewHolder, so they act on whichever boxset
     * the row shows when clicked.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public final View mView;
        public final TextView mTitleView;
        public final TextView mCastView;
        public final TextView mBottomView;
        public final ImageView mImageView;
        public final ImageView mOverlayImageView;
        public final CircleProgressView mCircleProgressView;
        public final ImageButton mStopButton;
        private final View mImageContainer;

        // Model
        private Boxset mBoxset;

        public AlbumViewHolder(View view) {
            super(view);

            // Capture the view that we are going to handle clicks on.
            mView = view;
            mTitleView = view.findViewById(R.id.title);
            mCastView = view.findViewById(R.id.cast);
            mBottomView = view.findViewById(R.id.bottom);

            mImageView = view.findViewById(R.id.imageView);
            mOverlayImageView = view.findViewById(R.id.darkImageOverlay);

            mCircleProgressView = view.findViewById(R.id.vortexCircleProgress);
            // Turning off the automatic text colour and making the text transparent keeps the
            // progress circle from drawing a label.
            mCircleProgressView.setTextColorAuto(false);
            mCircleProgressView.setTextColor(Color.TRANSPARENT);

            mStopButton = view.findViewById(R.id.stop_button);
            mStopButton.setOnClickListener(inView -> {

                if (mItemClickListener != null) {
                    mItemClickListener.onStopButtonClick(inView, mBoxset);
                }
            });

            mView.setOnClickListener(this);
            mView.setOnLongClickListener(this);

            mImageContainer = view.findViewById(R.id.artwork_image_view);
            // With a listener set, tapping the artwork of a cloud boxset that is not downloading
            // marks it downloading and shows the spinner and dark overlay at once, before the
            // listener runs; other boxsets pass straight through.
            mImageContainer.setOnClickListener(view1 -> {

                if (mItemClickListener != null) {

                    if (mBoxset.getType() == DownloadableContent.Type.CLOUD && !mBoxset.isDownloading())
                    {
                        mBoxset.setDownloading(true);
                        mCircleProgressView.setVisibility(View.VISIBLE);
                        mCircleProgressView.spin();

                        mOverlayImageView.setVisibility(View.VISIBLE);
                        mOverlayImageView.setImageResource(R.color.albumArtDarkOverlay);
                    }

                    mItemClickListener.onArtworkClick(view1, mBoxset);
                }
            });
        }

        @Override
        public void onClick(View v) {

            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, mBoxset);
            }
        }

        @Override
        public boolean onLongClick(View v) {

            // Only device boxsets take a long press, marking the row selected and informing the
            // listener; returning false for other types leaves the press unconsumed.
            if (mBoxset.getType() == DownloadableContent.Type.DEVICE) {
                mView.setSelected(true);
                mItemClickListener.onItemLongClick(v, mBoxset);
                return true;
            }
            else {
                return false;
            }
        }
    }

    public class RangeViewHolder extends RecyclerView.ViewHolder {

        public final View view;

        public final TextView titleTextView;
        public final TextView subtitleTextView;

        public final ImageButton clearFilterButton;

        public RangeViewHolder(@NonNull View view) {
            super(view);

            this.view = view;

            titleTextView = view.findViewById(R.id.filterTextView);
            subtitleTextView = view.findViewById(R.id.filterSubtitleTextView);

            clearFilterButton = view.findViewById(R.id.clearFilterButton);
        }

        /**
         * Hiding uses GONE plus a 1-pixel height instead of removing the item, so position 0 stays
         * the header and the +1 offset holds; showing restores wrap-content height.
         */
        public void setHidden(boolean value) {

            if (value) {
                itemView.setVisibility(View.GONE);
                itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 1));
            }
            else {
                itemView.setVisibility(View.VISIBLE);
                itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Existing holders pick up the new listener too, because they read this field at click time.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Boxset boxset);
        void onItemLongClick(View view, Boxset boxset);
        void onArtworkClick(View view, Boxset boxset);
        void onStopButtonClick(View view, Boxset boxset);
    }
}
