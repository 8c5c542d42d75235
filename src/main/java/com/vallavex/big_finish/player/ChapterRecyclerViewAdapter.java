/*
 * Lists the chapters of one PlayableContent, each row showing a title, a length and a bar that
 * places the chapter within the whole item. The adapter tracks a single now-playing chapter.
 * Changing it rebinds only the old and new rows, and onBindViewHolder paints that row with a
 * gradient in the lightened highlight colour. A row click passes the chapter bound to that row to
 * the registered OnItemClickListener.
 */
package com.vallavex.big_finish.player;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallavex.big_finish.R;
import com.vallavex.big_finish.model.Chapter;
import com.vallavex.big_finish.model.PlayableContent;
import com.vallavex.big_finish.utils.ThemeGenerator;
import com.vallavex.big_finish.utils.TimeStampStringHelper;

import java.util.ArrayList;

public class ChapterRecyclerViewAdapter extends RecyclerView.Adapter<ChapterRecyclerViewAdapter.ViewHolder> {

    /**
     * Chapter list in display order; adapter positions index into it directly.
     */
    private final ArrayList<Chapter> mChapters;
    private final PlayableContent mContent;
    private OnItemClickListener mItemClickListener;
    /**
     * Tint for the chapter band in each bar. The setters do not redraw, so rows take a new colour
     * on their next bind.
     */
    private int mColor;
    /**
     * Stays at its default of 0 until setHighlightColor is called, and is stored already
     * lightened.
     */
    private int mHighlightColor;

    private Chapter mNowPlayingChapter;

    public ChapterRecyclerViewAdapter(PlayableContent content, int primaryColor) {
        mChapters = content.getChapters();
        mContent = content;
        mColor = primaryColor;
    }

    public void setColor(int primaryColor) {
        mColor = primaryColor;
    }
    public void setHighlightColor(int highlightColor) {
        mHighlightColor = ThemeGenerator.lightenColor(highlightColor);
    }

    public void notifyChapterChanged(Chapter c) {
        // indexOf matches with Chapter.equals. A null or unknown chapter gives -1 and is ignored,
        // which lets the first highlight pass a null old chapter safely.
        int index = mChapters.indexOf(c);
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    public void notifyNowPlayingChapterChanged(Chapter newChapter) {
        Chapter oldNowPlaying = mNowPlayingChapter;
        // Compared by reference, so passing the chapter already highlighted does nothing. Example:
        // a move from the chapter at index 1 to the one at index 2 updates the field and then
        // rebinds rows 1 and 2. Row 1 loses the gradient and row 2 gains it.
        if (oldNowPlaying != newChapter) {
            mNowPlayingChapter = newChapter;
            notifyChapterChanged(oldNowPlaying);
            notifyChapterChanged(mNowPlayingChapter);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mChapter = mChapters.get(position);
        holder.mTitleView.setText(holder.mChapter.getTitle());

        // Shows the chapter length, computed as end time minus beginning time.
        holder.mTimestampView.setText(TimeStampStringHelper.time(holder.mChapter.getEndTime() - holder.mChapter.getBeginningTime()));
        // The bar spans the whole item: the maximum is the total duration, primary progress is the
        // chapter start and secondary progress is its end. The tinted secondary band therefore
        // marks where the chapter sits. Example: in a 3600-long item, a chapter from 900 to 1800
        // shows a band over the second quarter. Values are cast to int.
        holder.mChapterLength.setMax((int) mContent.getDuration());
        holder.mChapterLength.setProgress((int) holder.mChapter.getBeginningTime());
        holder.mChapterLength.setSecondaryProgress((int) holder.mChapter.getEndTime());

        holder.mChapterLength.setSecondaryProgressTintList(ColorStateList.valueOf(mColor));

        // Identity comparison, matching notifyNowPlayingChapterChanged. The else branch clears the
        // background, because a recycled holder could otherwise keep an old gradient.
        if (mNowPlayingChapter == holder.mChapter) {
            final GradientDrawable gradient = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[] {mHighlightColor, 0});
            holder.mView.setBackground(gradient);
        } else {
            holder.mView.setBackground(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null chapter list shows zero rows.
        if (mChapters != null) {
            return mChapters.size();
        } else {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView mTitleView;
        public final TextView mTimestampView;
        public final ProgressBar mChapterLength;
        /**
         * Reassigned on every bind, so a click reports the chapter now shown rather than one from
         * before the holder was recycled.
         */
        public Chapter mChapter;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = (TextView) view.findViewById(R.id.chapter_title);
            mTimestampView = (TextView) view.findViewById(R.id.chapter_timestamp);
            mChapterLength = (ProgressBar) view.findViewById(R.id.chapter_browser_progress_bar);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored until a listener has been set.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(mChapter);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(Chapter chapter);
    }
}
