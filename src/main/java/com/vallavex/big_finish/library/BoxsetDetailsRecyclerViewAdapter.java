/*
 * Shows a boxset's detail screen in a RecyclerView. Position 0 is always the artwork and download
 * header. The rows after it depend on the selected tab: synopsis and contributors, the track list,
 * or the bonus items. The host calls the notify methods when downloads, the now-playing item, the
 * highlight colour or the tab change, and these map model objects to row positions by offsetting
 * list indexes by HEADER_COUNT, but only while the matching tab is shown. The view holders pass
 * clicks to the OnItemClickListener registered with setOnItemClickListener, and cloud download
 * clicks update their own row at once, before the listener is called.
 */
package com.vallavex.big_finish.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import at.grabner.circleprogress.CircleProgressView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.vallavex.big_finish.R;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.model.Bonus;
import com.vallavex.big_finish.model.BonusContent;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.Contributor;
import com.vallavex.big_finish.model.DownloadableContent;
import com.vallavex.big_finish.model.PlayableContent;
import com.vallavex.big_finish.model.Track;
import com.vallavex.big_finish.utils.CustomTypefaceSpan;
import com.vallavex.big_finish.utils.DownloadableViewHelper;
import com.vallavex.big_finish.utils.StringHelper;
import com.vallavex.big_finish.utils.ThemeGenerator;
import com.vallavex.big_finish.utils.TimeStampStringHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BoxsetDetailsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Values for mTabPosition, set by the constructor or notifyTabPositionChanged; they decide
     * which rows follow the header in getItemCount and getItemViewType.
     */
    public static final int TAB_POSITION_DESCRIPTION = 0;
    public static final int TAB_POSITION_TRACKS = 1;
    public static final int TAB_POSITION_BONUS = 2;

    /**
     * Callbacks the host implements; the adapter only forwards clicks here, and each call is
     * skipped while no listener is set.
     */
    public interface OnItemClickListener {
        void onItemClick(Track track);

        void onItemLongClick(View view, Track track);

        void onStopBonusDownloadClick(Bonus bonus);

        void onBonusClick(Bonus content);

        void onBonusLongClick(View view, Bonus content);

        void onDownloadClick(DownloadableContent content);

        void onCancelDownloadClick(Boxset boxset);
    }

    /**
     * Rows placed ahead of any list item, so list index i is shown at position i + HEADER_COUNT;
     * for example, the third track (index 2) sits at position 3.
     */
    private static final int HEADER_COUNT = 1;
    /**
     * Synopsis plus contributors, the rows shown under the header on the description tab.
     */
    private static final int DETAIL_COUNT = 2;

    /**
     * Synopsis and contributors share one layout and holder type but keep separate view types so
     * onBindViewHolder can fill them differently.
     */
    private static final int ITEM_VIEW_TYPE_ARTWORK = 0;
    private static final int ITEM_VIEW_TYPE_SYNOPSIS = 1;
    private static final int ITEM_VIEW_TYPE_CONTRIBUTORS = 2;
    private static final int ITEM_VIEW_TYPE_TRACK = 3;
    private static final int ITEM_VIEW_TYPE_BONUS = 4;

    private final Boxset mBoxset;
    private OnItemClickListener mItemClickListener;
    private int mTabPosition;
    private Context mContext;
    /**
     * Tracks are matched to this by reference in onBindViewHolder, while bonus rows check whether
     * their content list contains it.
     */
    private PlayableContent mNowPlayingContent;
    /**
     * Holds the lightened colour from changeHighlightColor and keeps the int default until that
     * method is first called.
     */
    private int mHighlightColor;

    /**
     * Device boxsets open on the tracks tab; all other types start on the description tab.
     */
    public BoxsetDetailsRecyclerViewAdapter(Context context, Boxset boxset) {
        mContext = context;
        mBoxset = boxset;
        mTabPosition = TAB_POSITION_DESCRIPTION;
        if (boxset.getType() == DownloadableContent.Type.DEVICE) {
            mTabPosition = TAB_POSITION_TRACKS;
        }
    }

    /**
     * Dispatches on the runtime type; a Boxset change rebinds only the header row, because its
     * download controls live there.
     */
    public void notifyDownloadableContentChanged(DownloadableContent content) {
        if (content instanceof Bonus) {
            notifyBonusChanged((Bonus) content);
        }
        if (content instanceof Boxset) {
            notifyBoxsetChanged();
        }
    }

    /**
     * The boxset's download state is drawn only in the artwork header at position 0, so that
     * single row is rebound.
     */
    public void notifyBoxsetChanged() {
        notifyItemChanged(0);
    }

    /**
     * Acts only on the tracks tab, since on other tabs HEADER_COUNT + index would point at an
     * unrelated row. A track that is not in the boxset (indexOf gives -1) is ignored.
     */
    private void notifyTrackChanged(Track track) {
        if (mTabPosition == TAB_POSITION_TRACKS) {
            int index = mBoxset.getTracks().indexOf(track);
            if (index != -1) {
                notifyItemChanged(HEADER_COUNT + index);
            }
        }
    }

    /**
     * Looks up the Bonus that owns this content through DBHandler and then refreshes that bonus
     * row. Java chooses between this and the public Bonus overload by the argument's declared
     * type.
     */
    private void notifyBonusChanged(BonusContent bonusContent) {
        if (mTabPosition == TAB_POSITION_BONUS) {
            DBHandler db = DBHandler.getInstance(mContext);
            Bonus bonus = db.getBonus(bonusContent);
            int index = mBoxset.getBonusItems().indexOf(bonus);
            if (index != -1) {
                notifyItemChanged(HEADER_COUNT + index);
            }
        }
    }

    /**
     * Saves the old item before overwriting it so both rows are rebound: the old one loses its
     * highlight and the new one gains it. Passing null only clears the previous row.
     */
    public void notifyNowPlayingTrackChanged(PlayableContent content) {
        PlayableContent lastNowPlaying = mNowPlayingContent;
        mNowPlayingContent = content;
        if (lastNowPlaying instanceof Track) {
            notifyTrackChanged((Track) lastNowPlaying);
        } else if (lastNowPlaying instanceof BonusContent) {
            notifyBonusChanged((BonusContent) lastNowPlaying);
        }
        if (content instanceof Track) {
            notifyTrackChanged((Track) content);
        } else if (content instanceof BonusContent) {
            notifyBonusChanged((BonusContent) content);
        }

    }

    /**
     * Chosen for arguments declared as Bonus. Outside the bonus tab, or for a bonus not in this
     * boxset, nothing is refreshed.
     */
    public void notifyBonusChanged(Bonus bonus) {
        if (mTabPosition == TAB_POSITION_BONUS) {
            int index = mBoxset.getBonusItems().indexOf(bonus);
            if (index != -1) {
                notifyItemChanged(HEADER_COUNT + index);
            }
        }
    }

    /**
     * Stores a lightened colour, then rebinds the now-playing row and every bonus row so their
     * gradients pick it up; each bonus call does nothing unless the bonus tab is shown.
     */
    public void changeHighlightColor(int newHighlightColor) {
        mHighlightColor = ThemeGenerator.lightenColor(newHighlightColor);
        if (mNowPlayingContent != null) {
            if (mNowPlayingContent instanceof Track) {
                notifyTrackChanged((Track) mNowPlayingContent);
            } else if (mNowPlayingContent instanceof BonusContent) {
                notifyBonusChanged((BonusContent) mNowPlayingContent);
            }
        }
        for (Bonus bonus : mBoxset.getBonusItems()) {
            notifyBonusChanged(bonus);
        }
    }

    /**
     * A full refresh is needed because switching tabs changes both the row count and the view type
     * at every position after the header.
     */
    public void notifyTabPositionChanged(int tabPosition) {
        mTabPosition = tabPosition;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Synopsis and contributors inflate the same text layout; onBindViewHolder tells them
        // apart by view type.
        switch (viewType) {
            case ITEM_VIEW_TYPE_ARTWORK:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_details_artwork, parent, false);
                return new ViewHolderArtwork(view);
            case ITEM_VIEW_TYPE_SYNOPSIS:
            case ITEM_VIEW_TYPE_CONTRIBUTORS:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_details_text, parent, false);
                return new ViewHolderText(view);
            case ITEM_VIEW_TYPE_TRACK:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_album, parent, false);
                return new ViewHolderTrack(view);

            case ITEM_VIEW_TYPE_BONUS:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_bonus, parent, false);
                return new ViewHolderBonusContent(view);
        }
        return null;
    }

    /**
     * Position 0 is always artwork. On the description tab, positions 1 and 2 are synopsis and
     * contributors; on the tracks or bonus tab, every later position is a track or bonus row.
     * Anything else falls back to artwork.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_VIEW_TYPE_ARTWORK;
        }
        if (mTabPosition == TAB_POSITION_DESCRIPTION) {
            if (position == 1) {
                return ITEM_VIEW_TYPE_SYNOPSIS;
            } else if (position == 2) {
                return ITEM_VIEW_TYPE_CONTRIBUTORS;
            }
        } else if (mTabPosition == TAB_POSITION_TRACKS) {
            return ITEM_VIEW_TYPE_TRACK;
        } else if (mTabPosition == TAB_POSITION_BONUS) {
            return ITEM_VIEW_TYPE_BONUS;
        }
        return ITEM_VIEW_TYPE_ARTWORK;
    }

    /**
     * Chooses the binding by the holder's own view type, so the cast in each case matches the
     * holder that onCreateViewHolder built for that type.
     */
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = holder.getItemViewType();
        switch (itemViewType) {
            case ITEM_VIEW_TYPE_ARTWORK:
                ViewHolderArtwork artworkHolder = (ViewHolderArtwork) holder;
                artworkHolder.mBoxset = mBoxset;
                // Clears any pending Glide request and the old bitmap first, so a recycled header
                // cannot show an image from an earlier load.
                Glide.with(mContext).clear(artworkHolder.mImageView);
                artworkHolder.mImageView.setImageBitmap(null);
                VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(
                        mContext.getResources(),
                        R.drawable.placeholder_audiobook, null);
                // The first view gets the vector placeholder; the high-quality view below loads
                // the same boxset without one. Both cache the source data on disk.
                RequestOptions options = new RequestOptions()
                        .placeholder(vectorDrawableCompat)
                        .diskCacheStrategy(DiskCacheStrategy.DATA);
                Glide.with(mContext)
                        .load(artworkHolder.mBoxset)
                        .apply(options)
                        .into(artworkHolder.mImageView);

                options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA);
                Glide.with(mContext).clear(artworkHolder.mImageViewHighQuality);
                artworkHolder.mImageViewHighQuality.setImageBitmap(null);
                Glide.with(mContext)
                        .load(artworkHolder.mBoxset)
                        .apply(options)
                        .into(artworkHolder.mImageViewHighQuality);

                // Formats with a fixed English locale, e.g. a March 2019 release reads "Released
                // March 2019" whatever the device language.
                String dateString = "Released " +
                        new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(mBoxset.getReleaseDate());
                artworkHolder.mReleaseView.setText(dateString);

                // The helper sets the progress circle, overlay and buttons from the boxset's
                // download state. For non-device boxsets, the dark overlay image is then reapplied
                // while downloading or when the progress value equals 10000.
                DownloadableViewHelper.bindForDownload(mBoxset,
                        artworkHolder.mCircleProgressView,
                        artworkHolder.mOverlayImageView,
                        artworkHolder.mCancelDownloadButton,
                        artworkHolder.mDownloadButton,
                        null);
                if (mBoxset.getType() != DownloadableContent.Type.DEVICE) {
                    if (artworkHolder.mBoxset.isDownloading()) {
                        artworkHolder.mOverlayImageView.setImageResource(R.color.albumArtDarkOverlay);
                    } else if (artworkHolder.mBoxset.getDownloadProgress() == 10000) {
                        artworkHolder.mOverlayImageView.setImageResource(R.color.albumArtDarkOverlay);
                    }
                }
                break;
            case ITEM_VIEW_TYPE_SYNOPSIS:
                ViewHolderText synopsisHolder = (ViewHolderText) holder;

                // The blurb is passed through sanitizeHtmlString before being parsed as HTML for
                // display.
                synopsisHolder.mTextView.setText(StringHelper.fromHtml(
                        StringHelper.sanitizeHtmlString(mBoxset.getBlurb())));
                break;
            case ITEM_VIEW_TYPE_CONTRIBUTORS:
                ViewHolderText contributorsHolder = (ViewHolderText) holder;
                Typeface ttfBold = ResourcesCompat.getFont(mContext, R.font.gotham_bold);
                // Builds one styled text: each contributor label is bold, in the bold font and
                // 1.15 times larger, followed by one line per value. Groups are separated by a
                // blank line, and labels with no values are skipped.
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                for (Contributor contributor : mBoxset.getContributors()) {
                    if (contributor.getValues().size() == 0) {
                        continue;
                    }
                    // The separator goes in front of every group except the first, so the text
                    // never starts with an empty line.
                    if (ssb.length() > 0) {
                        ssb.append("\n");
                    }
                    // The span covers only the label; e.g. a first label "Writer" gets spans 0 to
                    // 6, and the newline after it stays unstyled.
                    int boldStart = ssb.length();
                    int boldLength = contributor.getLabel().length();
                    ssb.append(contributor.getLabel())
                            .append("\n");
                    ssb.setSpan(new RelativeSizeSpan(1.15F),
                            boldStart, boldStart + boldLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new StyleSpan(Typeface.BOLD),
                            boldStart, boldStart + boldLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new CustomTypefaceSpan(ttfBold),
                            boldStart, boldStart + boldLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    for (String value : contributor.getValues()) {
                        ssb.append(value).append("\n");
                        // For the "Cast" label, the text before "(" is bolded. Example: "Name
                        // (Role)" ends at length L after its newline is appended, so it starts at
                        // L - 11 - 1 and the bold covers the 5 characters "Name ". Values without
                        // "(" stay plain.
                        if (contributor.getLabel().equals("Cast")) {
                            int actorNameEndIndex = value.indexOf("(");
                            if (actorNameEndIndex >= 0) {
                                int actorStart = ssb.length() - value.length() - 1;
                                int actorLength = actorNameEndIndex;
                                ssb.setSpan(new StyleSpan(Typeface.BOLD),
                                        actorStart, actorStart + actorLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ssb.setSpan(new CustomTypefaceSpan(ttfBold),
                                        actorStart, actorStart + actorLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
                contributorsHolder.mTextView.setText(ssb);
                break;
            case ITEM_VIEW_TYPE_TRACK:
                ViewHolderTrack trackHolder = (ViewHolderTrack) holder;
                // Subtracts the header row to get the track index; getItemCount keeps positions
                // within the track list on this tab.
                trackHolder.mTrack = mBoxset.getTracks().get(position - HEADER_COUNT);
                trackHolder.mTitleView.setText(trackHolder.mTrack.getTitle());
                trackHolder.mCastView.setText(trackHolder.mTrack.getArtist());
                trackHolder.mImageView.setImageBitmap(null);
                Glide.with(mContext).clear(trackHolder.mImageView);
                vectorDrawableCompat = VectorDrawableCompat.create(
                        mContext.getResources(),
                        R.drawable.placeholder_audiobook, null);
                options = new RequestOptions()
                        .placeholder(vectorDrawableCompat);
                Glide.with(mContext)
                        .load(trackHolder.mTrack)
                        .apply(options)
                        .into(trackHolder.mImageView);
                // A positive bookmark shows the time left from the bookmark to the end; otherwise
                // the full duration is shown.
                if (trackHolder.mTrack.getBookmarkTime() > 0L) {
                    String remainingTime = TimeStampStringHelper.remainingTime(
                            trackHolder.mTrack.getBookmarkTime(), trackHolder.mTrack.getDuration())
                            + " Remaining";
                    trackHolder.mBottomView.setText(remainingTime);
                } else {
                    trackHolder.mBottomView.setText(
                            TimeStampStringHelper.time(trackHolder.mTrack.getDuration()));
                }
                // Matches by reference. The playing track gets a left-to-right fade from the
                // highlight colour to transparent; all others are reset to white so recycled rows
                // lose an old highlight.
                if (mNowPlayingContent == trackHolder.mTrack) {
                    GradientDrawable gradient = new GradientDrawable(
                            GradientDrawable.Orientation.LEFT_RIGHT,
                            new int[]{mHighlightColor, Color.TRANSPARENT});
                    trackHolder.mView.setBackground(gradient);
                } else {
                    trackHolder.mView.setBackgroundColor(
                            ContextCompat.getColor(mContext, android.R.color.white));
                }
                break;
            case ITEM_VIEW_TYPE_BONUS:
                ViewHolderBonusContent bonusHolder = (ViewHolderBonusContent) holder;
                // Same header offset as tracks, applied to the bonus list that getItemCount counts
                // on this tab.
                bonusHolder.mBonus = mBoxset.getBonusItems().get(position - HEADER_COUNT);
                bonusHolder.mTitleTextView.setText(bonusHolder.mBonus.getTitle());
                // The progress circle's built-in text is hidden by drawing it in a transparent
                // colour.
                bonusHolder.mProgressBar.setTextColorAuto(false);
                bonusHolder.mProgressBar.setTextColor(Color.TRANSPARENT);

                // A bonus row is highlighted when the now-playing content is one of its items, so
                // a bonus with several items lights up for any of them.
                if (mNowPlayingContent instanceof BonusContent
                        && bonusHolder.mBonus.getContent().contains(mNowPlayingContent)) {
                    GradientDrawable gradient = new GradientDrawable(
                            GradientDrawable.Orientation.LEFT_RIGHT,
                            new int[]{mHighlightColor, Color.TRANSPARENT});
                    bonusHolder.mView.setBackground(gradient);
                } else {
                    bonusHolder.mView.setBackgroundColor(
                            ContextCompat.getColor(mContext, android.R.color.white));
                }
                bonusHolder.mDescriptionTextView.setText(StringHelper.fromHtml(
                        StringHelper.sanitizeHtmlString(bonusHolder.mBonus.getDescription())));
                bonusHolder.mDescriptionTextView.setVisibility(View.VISIBLE);
                // The helper sets the progress circle and stop button first. The download icon
                // check below reads the visibility the helper just set, so the order matters:
                // cloud bonuses show the icon only when no progress is visible, and other types
                // remove it with GONE.
                DownloadableViewHelper.bindForDownload(bonusHolder.mBonus,
                        bonusHolder.mProgressBar,
                        null,
                        bonusHolder.mStopButton,
                        null, null);
                if (bonusHolder.mBonus.getType() == DownloadableContent.Type.CLOUD) {
                    if (bonusHolder.mProgressBar.getVisibility() == View.VISIBLE) {
                        bonusHolder.mDownloadImage.setVisibility(View.INVISIBLE);
                    } else {
                        bonusHolder.mDownloadImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    bonusHolder.mDownloadImage.setVisibility(View.GONE);
                }
                break;

        }
    }

    /**
     * Description tab: header plus synopsis plus contributors, or header plus synopsis when there
     * are no contributors. Tracks tab with 5 tracks gives 6 rows. An unrecognised tab gives 0
     * rows.
     */
    @Override
    public int getItemCount() {
        int trackItemCount = 0;
        if (mTabPosition == TAB_POSITION_DESCRIPTION) {
            if(mBoxset.getContributors().size() == 0) {
                return HEADER_COUNT + 1;
            }
            return HEADER_COUNT + DETAIL_COUNT;
        } else if (mTabPosition == TAB_POSITION_TRACKS) {
            trackItemCount = mBoxset.getTracks().size();
        } else if (mTabPosition == TAB_POSITION_BONUS) {
            trackItemCount = mBoxset.getBonusItems().size();
        } else {
            return 0;
        }
        return HEADER_COUNT + trackItemCount;
    }

    /**
     * The listener may stay unset or be null; every holder checks it before forwarding a click.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * Keeps the boxset given at bind time so its click handlers act on the boxset they are
     * showing. The overlay starts as the dark colour and the progress text is made transparent at
     * creation.
     */
    private class ViewHolderArtwork extends RecyclerView.ViewHolder {
        private final TextView mReleaseView;
        private final ImageView mImageView;
        private final ImageView mImageViewHighQuality;
        private final ImageButton mCancelDownloadButton;
        private final Button mDownloadButton;
        private final ImageView mOverlayImageView;
        private final CircleProgressView mCircleProgressView;
        private Boxset mBoxset;

        ViewHolderArtwork(View view) {
            super(view);
            mReleaseView = view.findViewById(R.id.release);
            mImageView = view.findViewById(R.id.imageView);
            mImageViewHighQuality = view.findViewById(R.id.imageViewHighQuality);
            mCancelDownloadButton = view.findViewById(R.id.stopButton);
            mDownloadButton = view.findViewById(R.id.downloadButton);
            mOverlayImageView = view.findViewById(R.id.darkImageOverlay);
            mOverlayImageView.setImageResource(R.color.albumArtDarkOverlay);
            mCircleProgressView = view.findViewById(R.id.vortexCircleProgress);
            mCircleProgressView.setTextColorAuto(false);
            mCircleProgressView.setTextColor(Color.TRANSPARENT);
            // Cancel only forwards the boxset; any view changes come from later notify calls
            // rebinding the header.
            mCancelDownloadButton.setOnClickListener((view1) -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onCancelDownloadClick(mBoxset);
                }
            });
            // For a cloud boxset not yet downloading, the row is marked as downloading at once:
            // the spinner starts, the overlay shows and the button is disabled before the listener
            // is called. Other cases only forward the click, and nothing happens without a
            // listener.
            mDownloadButton.setOnClickListener((view1) -> {
                if (mItemClickListener != null) {
                    if (mBoxset.getType() == DownloadableContent.Type.CLOUD && !mBoxset.isDownloading()) {
                        mBoxset.setDownloading(true);
                        mCircleProgressView.setVisibility(View.VISIBLE);
                        mCircleProgressView.spin();
                        mOverlayImageView.setVisibility(View.VISIBLE);
                        mDownloadButton.setEnabled(false);
                    }
                    mItemClickListener.onDownloadClick(mBoxset);
                }
            });
        }
    }

    private class ViewHolderText extends RecyclerView.ViewHolder {
        private final TextView mTextView;

        private ViewHolderText(View view) {
            super(view);
            mTextView = view.findViewById(R.id.textView);

        }
    }

    /**
     * The stop button in the shared album layout is hidden for track rows. Clicks report whichever
     * track was last bound into this holder.
     */
    private class ViewHolderTrack extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final View mView;
        private final TextView mTitleView;
        private final TextView mCastView;
        private final TextView mBottomView;
        private final ImageView mImageView;
        private Track mTrack;

        ViewHolderTrack(View view) {
            super(view);
            mView = view;
            mTitleView = mView.findViewById(R.id.title);
            mCastView = mView.findViewById(R.id.cast);
            mBottomView = mView.findViewById(R.id.bottom);
            mImageView = mView.findViewById(R.id.imageView);

            mView.findViewById(R.id.stop_button).setVisibility(View.GONE);

            mView.setOnClickListener(this);
            mView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener == null) {
                return;
            }
            mItemClickListener.onItemClick(mTrack);
        }

        /**
         * Returns true only when a listener took the long press, so the press is reported as not
         * handled when none is set.
         */
        @Override
        public boolean onLongClick(View view) {
            if (mItemClickListener == null) {
                return false;
            }
            mItemClickListener.onItemLongClick(view, mTrack);
            return true;
        }
    }

    /**
     * Mirrors the track holder for bonus rows, adding a stop button that forwards the bound bonus
     * to onStopBonusDownloadClick.
     */
    private class ViewHolderBonusContent extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final View mView;
        private final TextView mTitleTextView;
        private final TextView mDescriptionTextView;
        private final CircleProgressView mProgressBar;
        private final ImageView mDownloadImage;
        private final ImageButton mStopButton;
        private Bonus mBonus;

        private ViewHolderBonusContent(View view) {
            super(view);
            mView = view;
            mTitleTextView = view.findViewById(R.id.titleView);
            mDescriptionTextView = view.findViewById(R.id.descriptionView);
            mProgressBar = view.findViewById(R.id.circular_progress_bar_bonus);
            mDownloadImage = view.findViewById(R.id.imageView);
            mStopButton = view.findViewById(R.id.stop_button);
            mStopButton.setOnClickListener((view1) -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onStopBonusDownloadClick(mBonus);
                }
            });

            mView.setOnClickListener(this);
            mView.setOnLongClickListener(this);
        }

        /**
         * Like the header's download button: a cloud bonus that is not downloading is marked as
         * downloading and starts spinning with its icon hidden before the listener hears of the
         * click.
         */
        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                if (mBonus.getType() == DownloadableContent.Type.CLOUD && !mBonus.isDownloading()) {
                    mBonus.setDownloading(true);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.spin();
                    mDownloadImage.setVisibility(View.INVISIBLE);
                }
                mItemClickListener.onBonusClick(mBonus);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onBonusLongClick(view, mBonus);
                return true;
            }
            return false;
        }
    }
}
