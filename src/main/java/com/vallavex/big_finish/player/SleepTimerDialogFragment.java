/*
 * Shows a dialog for stopping playback after a set time or at the end of the current track or
 * chapter, and keeps its text and buttons in step with the shared SleepTimer. Once the views
 * exist, afterViews starts a one-thread scheduler that posts updateProgress to the Handler's
 * thread every second. Button clicks call into SleepTimer and then updateState. updateState reads
 * the current media item from the activity's MediaControllerCompat to enable the chapter button
 * and recolour the buttons. Colours arrive as a sticky PaletteEvent on the EventBus, which the
 * fragment receives only between onResume and onPause, so mThemeColors stays null until the first
 * event is delivered.
 */
package com.vallavex.big_finish.player;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.vallavex.big_finish.R;
import com.vallavex.big_finish.mediaPlayerService.SleepTimer;
import com.vallavex.big_finish.mediaPlayerService.events.PaletteEvent;
import com.vallavex.big_finish.model.Chapter;
import com.vallavex.big_finish.model.PlayableContent;
import com.vallavex.big_finish.utils.MediaIDHelper;
import com.vallavex.big_finish.utils.ThemeColors;
import com.vallavex.big_finish.utils.TimeStampStringHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_sleep_timer_dialog)
public class SleepTimerDialogFragment extends DialogFragment
{
    public static final String FRAGMENT_TAG = "FRAGMENT_TAG_SLEEP_TIMER";
    /**
     * Milliseconds between text refreshes. The first refresh runs after
     * PROGRESS_UPDATE_INITIAL_INTERVAL, so ticks land at about 100, 1100 and 2100 ms, and so on.
     */
    private static final long PROGRESS_UPDATE_INTERVAL = 1000;
    private static final long PROGRESS_UPDATE_INITIAL_INTERVAL = 100;

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * fragment; the scheduler thread posts through it so that the views are only touched on that
     * thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Shared SleepTimer instance; every button acts on it and the text reads remainingTime from
     * it.
     */
    private SleepTimer mSleepTimer = SleepTimer.getInstance();
    /**
     * One Runnable, posted again on every tick.
     */
    private final Runnable mUpdateRemainingTask = () -> updateProgress();
    /** Posts the refreshes while the views exist; shut down with them in onDestroyView. */
    private ScheduledExecutorService mProgressExecutor;
    /**
     * Null until the first PaletteEvent arrives; updateState skips all colouring while it is null,
     * because both colour helpers read the accent from it.
     */
    private ThemeColors mThemeColors;

    @ViewById(R.id.buttonOff)
    Button mButtonOff;

    @ViewById(R.id.buttonChapterEnd)
    Button mButtonChapter;

    @ViewById(R.id.buttonTrackEnd)
    Button mButtonTrack;

    @ViewById(R.id.textViewSleepTimer)
    TextView mSleepTimerTextView;

    @ViewById(R.id.buttonAddFiveMinute)
    Button mFiveMinuteButton;

    @ViewById(R.id.buttonAddTenMinute)
    Button mTenMinuteButton;

    @ViewById(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Removes the dialog's own title bar; the toolbar in the layout shows the title instead.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
    }

    @AfterViews
    void afterViews()
    {
        // Refresh the remaining-time text on the main thread once a second
        mProgressExecutor = Executors.newSingleThreadScheduledExecutor();
        // The executor thread only posts to the Handler, and the text update itself runs on the
        // Handler's thread, because views must not be changed from the executor thread.
        mProgressExecutor.scheduleAtFixedRate(() -> mHandler.post(mUpdateRemainingTask), PROGRESS_UPDATE_INITIAL_INTERVAL, PROGRESS_UPDATE_INTERVAL, TimeUnit.MILLISECONDS);

        mToolbar.inflateMenu(R.menu.sleep_timer);
        // Any item in the sleep_timer menu closes the dialog; which item was tapped is not
        // checked.
        mToolbar.setOnMenuItemClickListener(item -> {
            dismiss();
            return true;
        });

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registering hands over the last sticky PaletteEvent at once, so colours are applied on
        // each resume even when no new palette has been posted.
        EventBus.getDefault().register(this);
        mToolbar.setTitle("Sleep Timer");
    }

    @Override
    public void onPause()
    {
        // Unsubscribes before the dialog is dismissed. Because the dialog is dismissed whenever
        // the fragment pauses, a paused dialog is closed rather than shown again later.
        EventBus.getDefault().unregister(this);
        super.onPause();
        dismiss();
    }

    @Override
    public void onDestroyView()
    {
        // Stops further ticks while the views are still in place. A tick already posted finds
        // mSleepTimerTextView null once the subclass clears it, and updateProgress then does
        // nothing.
        mProgressExecutor.shutdown();
        super.onDestroyView();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPaletteDidChange(PaletteEvent event)
    {
        mThemeColors = event.getThemeColors();

        mToolbar.setBackgroundColor(mThemeColors.getAccent());

        // The chapter button's colour depends on its enabled state; updateState calls this again
        // after it may change that state.
        updateChapterButtonColor();
        mButtonTrack.setTextColor(ColorStateList.valueOf(mThemeColors.getAccent()));

        mFiveMinuteButton.setTextColor(ColorStateList.valueOf(mThemeColors.getAccent()));
        mTenMinuteButton.setTextColor(ColorStateList.valueOf(mThemeColors.getAccent()));

        View view = getView();
        if (view != null)
        {
            FragmentActivity activity = getActivity();
            if (activity != null)
            {
                // Resolving the colour resource needs a Context, so the background is set only
                // while both the view and the activity exist.
                view.setBackgroundColor(ContextCompat.getColor(activity, R.color.darkGrayBackground));
            }
        }

        // Recomputes enabled states and the Off colour now that mThemeColors is set.
        updateState();
    }

    /**
     * Accent colour when enabled, lightOverlay when disabled. Without a Context the disabled
     * colour cannot be resolved, so the text colour is left as it was.
     */
    private void updateChapterButtonColor()
    {
        if (mButtonChapter.isEnabled())
        {
            mButtonChapter.setTextColor(ColorStateList.valueOf(mThemeColors.getAccent()));
        }
        else
        {
            if (getContext() == null)
            {
                return;
            }
            mButtonChapter.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.lightOverlay)));
        }
    }

    private void updateOffButtonColor()
    {
        // Off is disabled while the mode is OFF. The enabled state is set before the Context
        // check, so it still holds when the colour cannot be resolved.
        if (mSleepTimer.getMode() == SleepTimer.Mode.OFF)
        {
            mButtonOff.setEnabled(false);
            if (getContext() == null)
            {
                return;
            }
            mButtonOff.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.lightOverlay)));
        }
        else
        {
            mButtonOff.setEnabled(true);
            mButtonOff.setTextColor(ColorStateList.valueOf(mThemeColors.getAccent()));
        }
    }

    /**
     * Brings the buttons and the text in line with the current media item and the timer. Each step
     * is skipped when its prerequisite (activity, controller, metadata, media ID, content) is
     * missing.
     */
    private void updateState()
    {
        if (getActivity() != null)
        {
            MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(getActivity());
            if (mediaController != null && mediaController.getMetadata() != null)
            {
                String mediaID = mediaController.getMetadata().getDescription().getMediaId();
                if (mediaID != null)
                {
                    PlayableContent playableContent = MediaIDHelper.getPlayableContent(getActivity(), mediaID);
                    if (playableContent != null)
                    {
                        // Chapter end is offered only for content with at least two chapters: 1
                        // chapter gives false, 3 give true. If any lookup above fails, the
                        // previous enabled state is kept.
                        mButtonChapter.setEnabled(playableContent.getChapters().size() > 1);
                    }
                }
            }

            if (mThemeColors != null)
            {
                updateChapterButtonColor();
                updateOffButtonColor();
            }
        }

        // Runs even without an activity, since the text depends only on the timer.
        updateProgress();
    }


    @Click(R.id.buttonAddFiveMinute)
    void addFiveMinutes()
    {
        mSleepTimer.addFiveMinutes();
        // Each click handler ends with updateState, so the buttons and text show the new timer at
        // once instead of up to a second later on the next tick.
        updateState();
    }

    @Click(R.id.buttonAddTenMinute)
    void addTenMinutes()
    {
        mSleepTimer.addTenMinutes();
        updateState();
    }

    @Click(R.id.buttonOff)
    void off()
    {
        mSleepTimer.end();
        updateState();
    }

    @Click(R.id.buttonTrackEnd)
    void trackEnd()
    {
        String mediaId = getMediaId();
        if (mediaId != null && getActivity() != null)
        {
            PlayableContent playableContent = MediaIDHelper.getPlayableContent(getActivity(), mediaId);
            // Uses the controller's last reported playback position, in milliseconds.
            long position = MediaControllerCompat.getMediaController(getActivity()).getPlaybackState().getPosition();
            mSleepTimer.setForEndOfTrack(position, playableContent);
        }
        updateState();
    }

    @Click(R.id.buttonChapterEnd)
    void chapterEnd()
    {
        String mediaId = getMediaId();
        if (mediaId != null && getActivity() != null)
        {
            PlayableContent playableContent = MediaIDHelper.getPlayableContent(getActivity(), mediaId);
            long position = MediaControllerCompat.getMediaController(getActivity()).getPlaybackState().getPosition();
            if (playableContent != null)
            {
                // Looks up the chapter at the current position. If there is none, the timer is
                // left unchanged and only the display refreshes.
                Chapter chapter = playableContent.getChapter(position);
                if (chapter != null)
                {
                    mSleepTimer.setForEndOfChapter(position, chapter);
                }
            }
        }
        updateState();
    }

    private void updateProgress()
    {
        if (mSleepTimerTextView != null)
        {
            // A remaining time of exactly zero counts as off; any other value is formatted by
            // TimeStampStringHelper.time into the Stopping in … text.
            if (mSleepTimer.remainingTime() != 0)
            {
                String remainingStr = "Stopping in "
                        + TimeStampStringHelper.time(mSleepTimer.remainingTime()) + "...";
                mSleepTimerTextView.setText(remainingStr);
            }
            else
            {
                mSleepTimerTextView.setText("The sleep timer is off.");
            }
        }
    }

    /**
     * Returns null when there is no activity, no controller, no metadata, no description or no
     * media ID, so callers check only one value.
     */
    private String getMediaId()
    {
        if (getActivity() == null)
        {
            return null;
        }

        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(getActivity());

        if (mediaController != null && mediaController.getMetadata() != null)
        {
            MediaDescriptionCompat mediaDescription = mediaController.getMetadata().getDescription();
            if (mediaDescription != null)
            {
                String mediaId = mediaDescription.getMediaId();
                if (mediaId != null)
                {
                    return mediaId;
                }
            }

        }

        return null;
    }

    /**
     * Public way for other classes to rerun updateState, for example so the chapter button is
     * checked again for a different item.
     */
    public void updateMediaDescription()
    {
        updateState();
    }
}
