/*
 * Drives the now-playing screen: artwork, title, seek bar, elapsed and remaining time, chapter
 * progress, the speed label and theme colours. The host activity pushes media session data in
 * through updatePlaybackState, updateDuration, updateMediaDescription and updateProgress. Button
 * taps go back out through OnFragmentInteractionListener, or as a custom action on the activity's
 * MediaControllerCompat. mNowPlayingContent is set from incoming metadata and nulled by
 * clearDisplay, and it decides whether chapter UI and the up-next dialog are offered. Child
 * dialogs are registered under fixed tags so later metadata changes can find, refresh, reopen or
 * dismiss them.
 */
package com.vallavex.big_finish.player;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vallavex.big_finish.BaseFragment;
import com.vallavex.big_finish.BigFinish;
import com.vallavex.big_finish.R;
import com.vallavex.big_finish.database.events.LoadedTrackChaptersEvent;
import com.vallavex.big_finish.mediaPlayerService.MediaSessionListener;
import com.vallavex.big_finish.mediaPlayerService.PlaybackRate;
import com.vallavex.big_finish.mediaPlayerService.events.PaletteEvent;
import com.vallavex.big_finish.model.Chapter;
import com.vallavex.big_finish.model.PlayableContent;
import com.vallavex.big_finish.utils.MediaIDHelper;
import com.vallavex.big_finish.utils.ThemeColors;
import com.vallavex.big_finish.utils.ThemeGenerator;
import com.vallavex.big_finish.utils.TimeStampStringHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Views are bound by AndroidAnnotations, so any of them may still be null when the public update
 * methods run early; most UI writes below are guarded for that.
 */
@EFragment(R.layout.fragment_player)
public class PlayerFragment extends BaseFragment {
    public static final String FRAGMENT_TAG = "FRAGMENT_TAG_PLAYER";
    @ViewById(R.id.toolbar)
    Toolbar mToolbar;
    @ViewById(R.id.seekBar)
    SeekBar mSeekBar;
    @ViewById(R.id.chapterProgressBar)
    protected ProgressBar mChapterProgressBar;
    @ViewById(R.id.playerArtworkView)
    ImageView mArtworkView;
    @ViewById(R.id.fab)
    FloatingActionButton mPlayPauseButton;
    @ViewById(R.id.remainingTime)
    TextView mRemainingTimeStamp;
    @ViewById(R.id.elapsedTime)
    TextView mElapsedTimeStamp;
    @ViewById(R.id.controlView)
    View controlView;
    @ViewById(R.id.buttonPlaybackSpeed)
    protected Button mSpeedButton;
    @ViewById(R.id.chapter_button)
    ImageButton chapterButton;
    @ViewById(R.id.playerBackground)
    View backgroundView;
    /**
     * Host activity that receives play/pause and skip taps; assigned in onAttach and nulled again
     * in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Only assigned when the toolbar carries its own menu, that is, outside PlayerActivity;
     * otherwise it stays null and its visibility updates are skipped.
     */
    private MenuItem mTracksMenuItem;
    /**
     * Content resolved from the current metadata's media ID; null means nothing is loaded, and
     * chapter lookups, the chapter button and the tracks dialog all depend on it.
     */
    private PlayableContent mNowPlayingContent;

    public PlayerFragment() {
        // Required empty public constructor
        setUseEventBus(true);
    }

    /**
     * Runs once views are injected and wires the seek bar directly to the host activity, so drag
     * and seek handling lives there, not here.
     */
    @AfterViews
    void afterViews() {
        if (!(getActivity() instanceof SeekBar.OnSeekBarChangeListener)) {

            FragmentActivity listener = getActivity();

            // Fallback text for the exception message when the fragment has no activity at this
            // point.
            String listenerString = "Unknown Activity";
            if (listener != null) {
                listenerString = listener.toString();
            }
            throw new RuntimeException(listenerString
                    + " must implement OnSeekBarChangeListener");
        } else {
            mSeekBar.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener) getActivity());
        }

        // In PlayerActivity the toolbar becomes the activity's action bar; anywhere else the menu
        // is inflated on the toolbar itself.
        if (getActivity() instanceof PlayerActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(mToolbar);
        } else {
            //not visible when run in PlayerActivity
            mToolbar.inflateMenu(R.menu.player);
            mTracksMenuItem = mToolbar.getMenu().findItem(R.id.action_tracks);
            // Every menu item click opens the up-next list, whichever item was tapped, and always
            // reports the click as handled.
            mToolbar.setOnMenuItemClickListener(item -> {
                onPressedTracksButton();
                return true;
            });
        }
    }

    /**
     * Does nothing until some content has been resolved, so the up-next dialog is never opened for
     * an empty player.
     */
    public void onPressedTracksButton() {
        if (mNowPlayingContent != null) {
            new UpNextDialogFragment().show(getChildFragmentManager());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Sticky, so the latest published palette is delivered as soon as the fragment registers, not
     * only on the next change. Progress tints use a darkened accent so the filled track stands
     * apart from the plain-accent thumb and button.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPaletteDidChange(PaletteEvent event) {

        ThemeColors themeColors = event.getThemeColors();

        backgroundView.setBackgroundColor(themeColors.getBackgroundDark());
        controlView.setBackgroundColor(themeColors.getPrimary());
        mToolbar.setBackgroundColor(themeColors.getPrimary());
        mPlayPauseButton.setBackgroundTintList(ColorStateList.valueOf(themeColors.getAccent()));
        mSeekBar.setProgressTintList(ColorStateList.valueOf(ThemeGenerator.darkenColor(themeColors.getAccent())));
        mSeekBar.getThumb().setTintList(ColorStateList.valueOf(themeColors.getAccent()));
        mChapterProgressBar.setProgressTintList(ColorStateList.valueOf(ThemeGenerator.darkenColor(themeColors.getAccent())));
    }

    @Click(R.id.fab)
    void onClickedPlayPauseButton() {
        mListener.onPressedPlayPauseButton();
    }

    @Click(R.id.forwardButton)
    void onClickedForwardButton() {
        mListener.onPressedSkipForwardButton();
    }

    @Click(R.id.backwardButton)
    void onClickedBackwardButton() {
        mListener.onPressedSkipBackwardButton();
    }

    @Click(R.id.chapter_button)
    void onClickedChapterButton() {
        showChapterBrowser(mNowPlayingContent.getMediaId());
    }

    /**
     * The tag is what updateMediaDescription, clearDisplay and
     * updateChapterBrowserNowPlayingChapter use to find this dialog again.
     */
    private void showChapterBrowser(String mediaId) {
        ChapterBrowserDialogFragment_
                .builder()
                .mMediaId(mediaId)
                .build()
                .show(getChildFragmentManager(), ChapterBrowserDialogFragment.FRAGMENT_TAG);
    }

    @Click(R.id.timer_button)
    void onClickedTimerButton() {
        showSleepTimer();
    }

    /**
     * The speed is not changed here; the media session is asked to step it, and the new rate
     * returns in the playback state, where updatePlaybackState relabels this button.
     */
    @Click(R.id.buttonPlaybackSpeed)
    protected void onClickedPlaybackSpeedButton() {
        PlaybackStateCompat.CustomAction action = new PlaybackStateCompat
                .CustomAction
                .Builder(
                MediaSessionListener.CUSTOM_ACTION_INCREMENT_SPEED,
                "increment speed",
                android.R.drawable.ic_media_play)
                .build();

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // With no controller attached to the activity the tap is silently dropped.
        if (MediaControllerCompat.getMediaController(activity) != null) {
            MediaControllerCompat.getMediaController(getActivity()).getTransportControls().sendCustomAction(action, null);
        }
    }

    /**
     * Shown under its tag so metadata changes can refresh it and clearDisplay can dismiss it.
     */
    private void showSleepTimer() {
        SleepTimerDialogFragment_
                .builder()
                .build()
                .show(getChildFragmentManager(), SleepTimerDialogFragment.FRAGMENT_TAG);
    }

    /**
     * A null state wipes the screen. Playing only swaps the button icon, because moving the
     * position is left to updateProgress; paused also snaps both bars to the stored position. Any
     * other state clears the display but still falls through to the speed label.
     */
    public void updatePlaybackState(PlaybackStateCompat playbackState) {
        if (playbackState == null) {
            clearDisplay();
            return;
        }

        switch (playbackState.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                if (mPlayPauseButton != null) {
                    VectorDrawableCompat d = VectorDrawableCompat.create(getResources(), R.drawable.ic_pause_white_24dp, null);
                    mPlayPauseButton.setImageDrawable(d);
                    break;
                }
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                if (mPlayPauseButton != null) {
                    VectorDrawableCompat d = VectorDrawableCompat.create(getResources(), R.drawable.ic_play_arrow_white_24dp, null);
                    mPlayPauseButton.setImageDrawable(d);
                }
                if (mSeekBar != null) {
                    // Progress is in milliseconds, the same unit as the max set from the metadata
                    // duration in updateDuration.
                    mSeekBar.setProgress((int) playbackState.getPosition());
                }
                if (mChapterProgressBar != null) {
                    updateChapterProgress(playbackState.getPosition());

                }
                break;
            default:
                clearDisplay();
                Log.d("BIGFINISH_TAG", "Unhandled state " + playbackState.getState());
        }

        // Exact float comparison against four known rates; any other rate leaves the previous
        // label in place.
        if (mSpeedButton != null) {
            float playbackRate = playbackState.getPlaybackSpeed();

            if (playbackRate == PlaybackRate.NORMAL.getValue()) {
                mSpeedButton.setText(getString(R.string.playback_speed_1x));
            } else if (playbackRate == PlaybackRate.ONE_AND_ONE_QUARTER.getValue()) {
                mSpeedButton.setText(getString(R.string.playback_speed_1_25x));
            } else if (playbackRate == PlaybackRate.DOUBLE.getValue()) {
                mSpeedButton.setText(getString(R.string.playback_speed_2x));
            } else if (playbackRate == PlaybackRate.THREE_QUARTERS.getValue()) {
                mSpeedButton.setText(getString(R.string.playback_speed_0_75x));
            }
        }
    }

    /**
     * Sets the seek bar range to the track length in milliseconds; a missing duration key reads as
     * 0.
     */
    public void updateDuration(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }

        int duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        if (mSeekBar != null) {
            mSeekBar.setMax(duration);
        }
    }

    /**
     * Returns when not added, because the child fragment manager used next is only available while
     * attached.
     */
    public void updateMediaDescription(MediaMetadataCompat metadata) {
        if (!isAdded()) {
            return;
        }

        // Dialogs are looked up before the metadata check so they can be refreshed for the new
        // media below.
        ChapterBrowserDialogFragment chapterBrowser =
                (ChapterBrowserDialogFragment) getChildFragmentManager().findFragmentByTag(ChapterBrowserDialogFragment.FRAGMENT_TAG);

        SleepTimerDialogFragment sleepTimerFragment =
                (SleepTimerDialogFragment) getChildFragmentManager().findFragmentByTag(SleepTimerDialogFragment.FRAGMENT_TAG);

        if (metadata != null) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            String mediaId = metadata.getDescription().getMediaId();
            if (mediaId == null) {
                return;
            }
            // Replaces the current content; the chapter lookups and the artwork request below use
            // this new value.
            mNowPlayingContent = MediaIDHelper.getPlayableContent(context, mediaId);

            if (mArtworkView != null) {
                // Cancels any artwork load still running for the previous track so it cannot land
                // on top of the new image.
                Glide.with(context).clear(mArtworkView);

                Bitmap bitmap = metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
                if (bitmap != null) {
                    mArtworkView.setImageBitmap(bitmap);
                } else {
                    VectorDrawableCompat placeholder = VectorDrawableCompat.create(context.getResources(), R.drawable.placeholder_audiobook, null);
                    RequestOptions options = new RequestOptions()
                            .placeholder(placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.DATA);
                    // Without embedded art, the content object itself is passed to Glide as the
                    // load model, showing the placeholder until it arrives.
                    Glide.with(context).load(mNowPlayingContent).apply(options).into(mArtworkView);
                }
            }
            if (mToolbar != null) {
                mToolbar.setTitle(metadata.getDescription().getTitle());
            }

            if (mTracksMenuItem != null) {
                List<PlayableContent> upNextContent = BigFinish.getUpNextRepo().getUpNextContent();
                // The tracks entry appears only when the up-next queue holds two or more items.
                mTracksMenuItem.setVisible(upNextContent.size() > 1);
            }

            // Uses the controller's last stored position, without the elapsed-time projection that
            // updateProgress applies.
            updateChapterProgress(getPosition());

            if (chapterButton != null) {
                if (shouldShowChapters()) {
                    chapterButton.setVisibility(View.VISIBLE);
                } else {
                    chapterButton.setVisibility(View.INVISIBLE);
                }
            }

            // An open chapter browser is closed and reopened with the new media ID so it lists the
            // new chapters, but only if the new content has chapters worth showing.
            if (chapterBrowser != null) {
                chapterBrowser.dismiss();
                if (shouldShowChapters()) {
                    showChapterBrowser(mediaId);
                }
            }

            if (sleepTimerFragment != null) {
                sleepTimerFragment.updateMediaDescription();
            }
        } else {
            clearDisplay();
        }
    }

    /**
     * True only for real chapter splits. Example: no chapters gives false; one chapter beginning
     * at 0 covers the whole track and gives false; one chapter beginning at 5000 ms, or two
     * chapters, gives true.
     */
    private boolean shouldShowChapters() {
        boolean shouldShowChapters = false;
        if (mNowPlayingContent != null) {
            ArrayList<Chapter> chapters = mNowPlayingContent.getChapters();
            if (chapters.size() > 0 && !(chapters.size() == 1 && chapters.get(0).getBeginningTime() == 0)) {
                shouldShowChapters = true;
            }
        }
        return shouldShowChapters;
    }

    /**
     * Resets the player to its empty look and dismisses every child dialog, since they would
     * otherwise describe content that is no longer loaded.
     */
    private void clearDisplay() {
        ChapterBrowserDialogFragment chapterBrowser =
                (ChapterBrowserDialogFragment) getChildFragmentManager().findFragmentByTag(ChapterBrowserDialogFragment.FRAGMENT_TAG);

        UpNextDialogFragment nextDialogFragment =
                (UpNextDialogFragment) getChildFragmentManager().findFragmentByTag(UpNextDialogFragment.FRAGMENT_TAG);

        SleepTimerDialogFragment sleepTimerFragment =
                (SleepTimerDialogFragment) getChildFragmentManager().findFragmentByTag(SleepTimerDialogFragment.FRAGMENT_TAG);
        mNowPlayingContent = null;

        if (mArtworkView != null) {
            mArtworkView.setImageBitmap(null);
        }
        if (mToolbar != null) {
            mToolbar.setTitle(null);
        }
        if (chapterButton != null) {
            chapterButton.setVisibility(View.INVISIBLE);
        }
        if (mTracksMenuItem != null) {
            mTracksMenuItem.setVisible(false);
        }
        if (chapterBrowser != null) {
            chapterBrowser.dismiss();
        }
        if (nextDialogFragment != null) {
            nextDialogFragment.dismiss();
        }
        if (sleepTimerFragment != null) {
            sleepTimerFragment.dismiss();
        }
    }

    /**
     * Projects the position forward from the last session update unless paused. Example: stored
     * 60000 ms, updated 2000 ms ago, speed 1.25 gives 60000 + 2500 = 62500 ms.
     */
    public void updateProgress(PlaybackStateCompat playbackState) {
        if (playbackState == null) {
            return;
        }

        long position = playbackState.getPosition();
        if (playbackState.getState() != PlaybackStateCompat.STATE_PAUSED) {
            long timeDelta = SystemClock.elapsedRealtime() -
                    playbackState.getLastPositionUpdateTime();
            position += (int) timeDelta * playbackState.getPlaybackSpeed();
        }

        if (mSeekBar != null) {
            mSeekBar.setProgress((int) position);
            // Remaining time is measured against the seek bar max and shown with a leading minus
            // sign.
            String remainingTime = "-" + TimeStampStringHelper.remainingTime(position, mSeekBar.getMax());
            mRemainingTimeStamp.setText(remainingTime);
            mElapsedTimeStamp.setText(TimeStampStringHelper.time(position));

            updateChapterProgress(position);
        }
    }

    /**
     * Finds the chapter holding the position and shows its progress, but hides the bar and
     * subtitle when the chapter title matches the content title, ignoring case. Example: chapter
     * 30000–90000 ms at position 45000 gives max 60000 and progress 15000.
     */
    private void updateChapterProgress(long position) {
        if (mNowPlayingContent == null) {
            mChapterProgressBar.setVisibility(View.GONE);
            mChapterProgressBar.setProgress(0);
            return;
        }

        Chapter chapter = mNowPlayingContent.getChapter(position);

        // The open browser is told the current chapter even when it is null, so it can drop its
        // highlight.
        updateChapterBrowserNowPlayingChapter(chapter);

        if (chapter != null && !chapter.getTitle().toLowerCase().equals(mNowPlayingContent.getTitle().toLowerCase())) {
            if (mToolbar != null) {
                mToolbar.setSubtitle(chapter.getTitle());
            }
            if (mChapterProgressBar != null) {
                mChapterProgressBar.setVisibility(View.VISIBLE);

                int chapterLength = (int) chapter.getEndTime() - (int) chapter.getBeginningTime();
                int chapterPosition = (int) position - (int) chapter.getBeginningTime();

                mChapterProgressBar.setMax(chapterLength);
                mChapterProgressBar.setProgress(chapterPosition);
            }
        } else {
            if (mChapterProgressBar != null) {
                mChapterProgressBar.setVisibility(View.GONE);
                mChapterProgressBar.setProgress(0);
            }
            if (mToolbar != null) {
                mToolbar.setSubtitle(null);
            }
        }
    }

    /**
     * Returns 0 when there is no activity, controller or playback state yet.
     */
    private long getPosition() {
        long position = 0;
        if (getActivity() != null) {
            MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(getActivity());
            if (mediaController != null) {
                PlaybackStateCompat playbackState = mediaController.getPlaybackState();
                if (playbackState != null) {
                    position = playbackState.getPosition();
                }
            }
        }
        return position;
    }

    /**
     * Keeps an open chapter browser's current-chapter marker in step with playback.
     */
    private void updateChapterBrowserNowPlayingChapter(Chapter chapter) {
        ChapterBrowserDialogFragment chapterBrowser =
                (ChapterBrowserDialogFragment) getChildFragmentManager()
                        .findFragmentByTag(ChapterBrowserDialogFragment.FRAGMENT_TAG);

        if (chapterBrowser != null) {
            chapterBrowser.setCurrentChapter(chapter);
        }
    }

    /**
     * Chapters load separately from the metadata, so the chapter button is re-evaluated once the
     * current track's chapters arrive. Events for other tracks skip that step, but chapter
     * progress is refreshed on every event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadedChapterMetadata(LoadedTrackChaptersEvent event) {

        if (event.getTrack().equals(mNowPlayingContent) && chapterButton != null) {
            if (shouldShowChapters()) {
                chapterButton.setVisibility(View.VISIBLE);
            } else {
                chapterButton.setVisibility(View.INVISIBLE);
            }
        }
        updateChapterProgress(getPosition());
    }

    /**
     * Must be implemented by the context this fragment attaches to, or onAttach throws.
     */
    public interface OnFragmentInteractionListener {
        void onPressedPlayPauseButton();

        void onPressedSkipForwardButton();

        void onPressedSkipBackwardButton();
    }
}
