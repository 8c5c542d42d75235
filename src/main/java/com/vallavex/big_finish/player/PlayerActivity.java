/*
 * Hosts the full-screen player and mirrors the media session into it. The base activity calls the
 * onUpdate hooks, and each one forwards to the PlayerFragment found in the layout. A playback
 * state that is none, stopped or null closes the activity, and the same check runs on resume.
 * Presses from the fragment and the seek bar become transport-control calls on the activity's
 * MediaControllerCompat. The last playback state seen is cached so that progress ticks can redraw
 * without querying the session.
 */
package com.vallavex.big_finish.player;

import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.appcompat.app.ActionBar;

import com.vallavex.big_finish.BaseMediaPlayerActivity;
import com.vallavex.big_finish.BigFinish;
import com.vallavex.big_finish.mediaPlayerService.events.PaletteEvent;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.PlayableContent;
import com.vallavex.big_finish.utils.MediaIDHelper;
import com.vallavex.big_finish.utils.ShareBoxsetIntentFactory;
import com.vallavex.big_finish.utils.ThemeColors;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerActivity extends BaseMediaPlayerActivity implements
        PlayerFragment.OnFragmentInteractionListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Latest state from onUpdatePlaybackState. onUpdateProgress passes it on, so it is null until
     * the first state update.
     */
    private PlaybackStateCompat mLastPlaybackState;

    /**
     * Set when the options menu is created and null before that, hence the check in
     * onUpdateMediaDescription.
     */
    MenuItem mTracksMenuItem;

    /**
     * Bound from R.id.playerFragment before afterViews runs. All the update hooks and
     * onPressedTracksButton dereference it.
     */
    PlayerFragment mPlayerFragment;

    public PlayerActivity() {
        super();
        // Asks the base activity to use the EventBus, which onPaletteDidChange depends on for its
        // events.
        setUseEventBus(true);
    }

    void afterViews() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        // Runs only when a controller is connected. A missing state, or one that is none or
        // stopped, means nothing is playing, so the player closes. Any other state keeps it open.
        if (mediaController != null) {
            PlaybackStateCompat playbackState = mediaController.getPlaybackState();

            if (playbackState != null) {
                switch (playbackState.getState()) {
                    case PlaybackStateCompat.STATE_NONE:
                        Log.d("BIGFINISH_TAG", "on resume state is none");
                        this.finish();
                        break;
                    case PlaybackStateCompat.STATE_STOPPED:
                        Log.d("BIGFINISH_TAG", "on resume state is stopped");
                        this.finish();
                        break;
                }
            } else {
                Log.d("BIGFINISH_TAG", "on resume state is null");
                this.finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPaletteDidChange(PaletteEvent event) {
        ThemeColors themeColors = event.getThemeColors();
        Window window = this.getWindow();
        // setStatusBarColor takes effect only while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set. The
        // status bar takes the palette's dark primary colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(themeColors.getPrimaryDark());
    }

    @Override
    public void onUpdatePlaybackState(PlaybackStateCompat state, boolean animate) {
        super.onUpdatePlaybackState(state, animate);
        mLastPlaybackState = state;

        // The fragment is updated before the finish check, so it receives the state even when the
        // activity is about to close.
        mPlayerFragment.updatePlaybackState(state);

        if (state != null) {
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_NONE:
                    Log.d("BIGFINISH_TAG", "on update state is none");
                    this.finish();
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                    Log.d("BIGFINISH_TAG", "on update state is stopped");
                    this.finish();
                    break;
            }
        } else {
            Log.d("BIGFINISH_TAG", "on update state is null");
            this.finish();
        }
    }

    @Override
    public void onUpdateMediaDescription(MediaMetadataCompat description) {
        super.onUpdateMediaDescription(description);
        mPlayerFragment.updateMediaDescription(description);

        // No metadata, or metadata without a media id, leaves the tracks item as it was.
        if (description == null || description.getDescription().getMediaId() == null) {
            return;
        }

        List<PlayableContent> upNext = BigFinish.getUpNextRepo().getUpNextContent();
        if (mTracksMenuItem != null) {
            // The tracks item is shown only when the up-next queue has more than one entry.
            // Example: one entry hides it and two show it.
            mTracksMenuItem.setVisible(upNext.size() > 1);
        }
    }

    @Override
    public void onUpdateDuration(MediaMetadataCompat description) {
        super.onUpdateDuration(description);
        mPlayerFragment.updateDuration(description);
    }

    @Override
    public void onUpdateProgress() {
        super.onUpdateProgress();
        // Progress ticks reuse the cached state instead of asking the session again.
        mPlayerFragment.updateProgress(mLastPlaybackState);
    }

    @Override
    public void onPressedPlayPauseButton() {
        MediaControllerCompat controllerCompat = MediaControllerCompat.getMediaController(this);

        if (controllerCompat != null) {
            PlaybackStateCompat playbackState = controllerCompat.getPlaybackState();

            if (playbackState != null) {
                // Toggles only between playing and paused. In any other state, such as buffering
                // or stopped, the press does nothing.
                if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                    MediaControllerCompat.getMediaController(this).getTransportControls().pause();
                } else if (playbackState.getState() == PlaybackStateCompat.STATE_PAUSED) {
                    MediaControllerCompat.getMediaController(this).getTransportControls().play();
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the periodic seek bar updates while the user drags, so they cannot move the thumb
        // under the finger.
        stopSeekbarUpdate();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the released position and then restarts the periodic updates. The seek bar
        // progress is used directly as the session position.
        MediaControllerCompat.getMediaController(this).getTransportControls().seekTo(seekBar.getProgress());
        scheduleSeekbarUpdate();
    }

    @Override
    public void onPressedSkipForwardButton() {
        // Skipping is requested only when the session reports some playback state.
        if (MediaControllerCompat.getMediaController(this).getPlaybackState() != null) {
            MediaControllerCompat.getMediaController(this).getTransportControls().skipToNext();
        }
    }

    @Override
    public void onPressedSkipBackwardButton() {
        if (MediaControllerCompat.getMediaController(this).getPlaybackState() != null) {
            MediaControllerCompat.getMediaController(this).getTransportControls().skipToPrevious();
        }
    }

    public void onPressedTracksButton() {
        mPlayerFragment.onPressedTracksButton();
    }

    public void onPressedShareButton() {
        // Shares the boxset that the current media id belongs to. It returns without doing
        // anything if the id or the boxset cannot be resolved.
        String mediaId = MediaControllerCompat.getMediaController(this).getMetadata().getDescription().getMediaId();
        if (mediaId == null) {
            return;
        }

        Boxset boxset = MediaIDHelper.getBoxset(this, mediaId);
        if (boxset == null) {
            return;
        }

        startActivity(Intent.createChooser(ShareBoxsetIntentFactory.create(boxset), "Share via:"));
    }
}
