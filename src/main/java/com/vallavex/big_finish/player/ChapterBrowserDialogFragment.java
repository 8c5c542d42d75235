/*
 * Shows the chapters of one playable item in a dialog and lets the user jump playback to a chosen
 * chapter. The media id arrives as a fragment argument. Once the views are bound, afterViews loads
 * the content, builds a ChapterRecyclerViewAdapter and highlights the chapter under the current
 * playback position. While resumed, the dialog listens on the EventBus: palette changes recolour
 * the toolbar and rows, and the end of the queue closes the dialog. A row click comes back through
 * onItemClick, which seeks the media session to the chapter start, resumes playback if needed and
 * dismisses the dialog.
 */
package com.vallavex.big_finish.player;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vallavex.big_finish.BigFinish;
import com.vallavex.big_finish.R;
import com.vallavex.big_finish.mediaPlayerService.events.EndOfQueueEvent;
import com.vallavex.big_finish.mediaPlayerService.events.PaletteEvent;
import com.vallavex.big_finish.model.Chapter;
import com.vallavex.big_finish.model.PlayableContent;
import com.vallavex.big_finish.utils.MediaIDHelper;
import com.vallavex.big_finish.utils.SimpleDividerItemDecoration;
import com.vallavex.big_finish.utils.ThemeColors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChapterBrowserDialogFragment extends DialogFragment implements ChapterRecyclerViewAdapter.OnItemClickListener {
    public static final String FRAGMENT_TAG = "FRAGMENT_TAG_CHAPTERS";

    /**
     * Media id of the content whose chapters are listed. It is filled from the "mMediaId" argument
     * before onCreate runs and stays null if that argument is absent.
     */
    String mMediaId;

    /**
     * Bound to R.id.toolbar when the view is created and set back to null when the view is
     * destroyed.
     */
    Toolbar mToolbar;

    /**
     * Bound to R.id.item_list when the view is created and set back to null when the view is
     * destroyed.
     */
    RecyclerView recyclerView;

    private ChapterRecyclerViewAdapter mAdapter;
    private PlayableContent mContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's own title bar, because the layout's toolbar carries
        // the title. Theme 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * Runs only after the toolbar and list are bound, because setupTrack and the menu setup
     * dereference both.
     */
    void afterViews() {
        setupTrack();
        mToolbar.inflateMenu(R.menu.chapters);
        // Every item in the chapters menu closes the dialog, since the listener never checks which
        // item was chosen.
        mToolbar.setOnMenuItemClickListener(item -> {
            this.dismiss();
            return true;
        });
    }

    private void setupTrack() {
        // Content is resolved only when both a media id and a context exist; otherwise mContent
        // keeps its previous value.
        if (mMediaId != null && getContext() != null) {
            mContent = MediaIDHelper.getPlayableContent(getContext(), mMediaId);
        }

        if (getActivity() != null) {
            BigFinish application = (BigFinish) getActivity().getApplication();
            // Rows start in the application's current primary colour. The sticky palette event
            // delivered on resume can replace it.
            mAdapter = new ChapterRecyclerViewAdapter(mContent, application.getThemeColors().getPrimary());
        }

        mAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        // Highlights the chapter that contains the session's current position, so the list opens
        // on what is playing. With no controller or no playback state, nothing is highlighted
        // until setCurrentChapter is called.
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(getActivity());
        if (mediaController != null) {
            PlaybackStateCompat playbackState = mediaController.getPlaybackState();
            if (playbackState != null) {
                long position = playbackState.getPosition();
                Chapter currentChapter = mContent.getChapter(position);
                mAdapter.notifyNowPlayingChapterChanged(currentChapter);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here delivers the latest sticky PaletteEvent at once, so colours are
        // reapplied on every resume. Unregistering in onPause stops events from reaching a paused
        // dialog.
        EventBus.getDefault().register(this);
        mToolbar.setTitle("Chapters");
        if(recyclerView.getAdapter() != null){
            // Rebinds every row so that colours set by the palette event just delivered are drawn.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky, so a palette posted before this dialog registered is still received.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPaletteDidChange(PaletteEvent event) {
        ThemeColors themeColors = event.getThemeColors();
        mToolbar.setBackgroundColor(themeColors.getAccent());
        mAdapter.setColor(themeColors.getPrimary());
        mAdapter.setHighlightColor(themeColors.getAccent());
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEndOfQueue(EndOfQueueEvent event) {
        this.dismiss();
    }

    /**
     * Moves the highlight when playback crosses a chapter boundary. It needs the adapter that
     * setupTrack creates.
     */
    public void setCurrentChapter(Chapter chapter) {
        mAdapter.notifyNowPlayingChapterChanged(chapter);
    }

    @Override
    public void onItemClick(Chapter chapter) {
        if (getActivity() == null) {
            this.dismiss();
            return;
        }

        // Seeks to the chapter start, using the same position scale that getChapter compares
        // against. Playback then starts only if the session is not already playing, so a paused
        // item resumes at the chapter.
        MediaControllerCompat.getMediaController(getActivity()).getTransportControls().seekTo(chapter.getBeginningTime());
        if (MediaControllerCompat.getMediaController(getActivity()).getPlaybackState().getState() != PlaybackStateCompat.STATE_PLAYING) {
            MediaControllerCompat.getMediaController(getActivity()).getTransportControls().play();
        }
        this.dismiss();
    }
}
