/*
 * Runs one shared sleep countdown that calls the listener's onSleep after a fixed delay or when
 * playback reaches the end of the current chapter or track. Every arming goes through
 * setSleepTimerWithDelay, which clears any pending message and posts one delayed message to
 * SleepHandler. When that message arrives, the timer is reset to OFF before the listener learns
 * which mode fired. onPlaybackStateChanged freezes the remaining time while playback is not
 * playing and re-arms the timer on resume. Seeks re-arm only the end-of-chapter and end-of-track
 * modes.
 */
package com.vallavex.big_finish.mediaPlayerService;

import android.os.Handler;
import android.os.Message;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.vallavex.big_finish.model.Chapter;
import com.vallavex.big_finish.model.PlayableContent;

import java.lang.ref.WeakReference;

public class SleepTimer {

    /**
     * Supplies the current content, chapter and position when an end-of delay must be recomputed,
     * and receives the sleep event.
     */
    public interface SleepTimerCallback {
        void onSleep(Mode mode);
        PlayableContent onRequestPlayableContent();
        Chapter onRequestChapter();
        long onRequestCurrentPosition();
    }

    public enum Mode {
        OFF,
        DELAY,
        END_OF_Chapter,
        END_OF_Track
    }

    /**
     * Set to OFF on construction and by end(); read when the message fires so onSleep learns what
     * triggered it.
     */
    private Mode mMode;
    private long mStartTime;
    /**
     * Remaining milliseconds frozen at pause; while paused, added minutes and new end-of targets
     * change this value instead of posting a message.
     */
    private long mPausedRemainingTime;
    private long mDelayMilliseconds;
    private boolean mPaused;
    private boolean mStarted;
    private SleepTimerCallback mListener;

    private static volatile SleepTimer instance;

    /**
     * Double-checked lazy creation, with instance volatile so no thread sees a half-built timer.
     */
    public static SleepTimer getInstance(){
        if (instance == null) {
            synchronized (SleepTimer.class) {
                if (instance == null) {
                    instance = new SleepTimer();
                }
            }
        }

        return instance;
    }

    private final SleepHandler mSleepHandler;
    private SleepTimer() {
        mSleepHandler = new SleepHandler(this);
        mMode = Mode.OFF;
    }

    /**
     * Holds the timer through a weak reference, so a queued message does not keep it reachable; if
     * it has been collected, the message does nothing.
     */
    private static class SleepHandler extends Handler {
        private final WeakReference<SleepTimer> mWeakReference;

        private SleepHandler(SleepTimer sleepTimer) {
            mWeakReference = new WeakReference<>(sleepTimer);
        }

        @Override
        public void handleMessage(Message msg) {
            SleepTimer sleepTimer = mWeakReference.get();
            Log.d("BIGFINISH_TAG", "Sleeping");

            if (sleepTimer != null) {
                Mode mode = sleepTimer.mMode;
                // end() runs first, so the timer already reads as OFF and stopped while the
                // listener handles the sleep.
                sleepTimer.end();

                if (sleepTimer.mListener != null) {
                    sleepTimer.mListener.onSleep(mode);
                }
            }
        }
    }

    public void setListener(SleepTimerCallback listener) {
        mListener = listener;
    }

    public void addFiveMinutes() {
        mMode = Mode.DELAY;

        if (!mPaused) {
            // Extends whatever is left: with 120000 ms remaining, the new delay is 120000 + 300000
            // = 420000 ms, and with no running timer it starts a fresh five minutes.
            long newDelayTime = remainingTime() + 300000;
            setSleepTimerWithDelay(newDelayTime);
        } else {
            mPausedRemainingTime += 300000;
        }
    }

    public void addTenMinutes() {
        mMode = Mode.DELAY;

        if (!mPaused) {
            long newDelayTime = remainingTime() + 600000;
            setSleepTimerWithDelay(newDelayTime);
        } else {
            mPausedRemainingTime += 600000;
        }
    }

    public void setForEndOfTrack(long seekTime, PlayableContent playableContent) {
        mMode = Mode.END_OF_Track;
        // With a duration of 3600000 and a position of 3000000, the delay is 600000 ms.
        long delay = playableContent.getDuration() - seekTime;

        if (!mPaused) {
            setSleepTimerWithDelay(delay);
        } else {
            mPausedRemainingTime = delay;
        }
    }

    public void setForEndOfChapter(long seekTime, Chapter chapter) {
        mMode = Mode.END_OF_Chapter;
        long delay = chapter.getEndTime() - seekTime;

        if (!mPaused) {
            setSleepTimerWithDelay(delay);
        } else {
            mPausedRemainingTime = delay;
        }
    }

    private void setSleepTimerWithDelay(long delayMilliseconds) {
        mStarted = true;
        // Only the latest delay can fire because any earlier pending message is dropped.
        mSleepHandler.removeCallbacksAndMessages(null);
        mSleepHandler.sendEmptyMessageDelayed(0, delayMilliseconds);
        // remainingTime uses the start time and delay together as delay minus wall-clock elapsed
        // time.
        mStartTime = System.currentTimeMillis();
        mDelayMilliseconds = delayMilliseconds;
    }

    private void pause() {
        if (!mPaused) {
            // Read before mPaused is set, because remainingTime returns the stored value once
            // paused.
            mPausedRemainingTime = remainingTime();
            mPaused = true;
            mSleepHandler.removeCallbacksAndMessages(null);
        }
    }

    private void resume() {
        if (mPaused) {
            mPaused = false;

            // DELAY reuses the frozen remainder; the end-of modes recompute from the listener's
            // current position; OFF re-arms nothing.
            switch (mMode) {
                case DELAY:
                    setSleepTimerWithDelay(mPausedRemainingTime);
                    break;
                case END_OF_Chapter:
                    setForEndOfChapter(mListener.onRequestCurrentPosition(), mListener.onRequestChapter());
                    break;
                case END_OF_Track:
                    setForEndOfTrack(mListener.onRequestCurrentPosition(), mListener.onRequestPlayableContent());
                    break;
            }
        }
    }

    /**
     * mPaused and mDelayMilliseconds are left as they were.
     */
    public void end() {
        mSleepHandler.removeCallbacksAndMessages(null);
        mStartTime = 0;
        mPausedRemainingTime = 0;
        mMode = Mode.OFF;
        mStarted = false;
    }

    public long elapsedTime() {
        return System.currentTimeMillis() - mStartTime;
    }

    /**
     * A paused timer gives its frozen value, a running one gives delay minus elapsed, and one
     * never started gives 0.
     */
    public long remainingTime() {
        if (mPaused) {
            return mPausedRemainingTime;
        }

        if (mStarted) {
            return mDelayMilliseconds - elapsedTime();
        }

        return 0;
    }

    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Any state other than STATE_PLAYING, such as buffering or stopped, freezes the countdown.
        if (state.getState() != PlaybackStateCompat.STATE_PLAYING) {
            // Pause
            if (!mPaused) {
                pause();
            }
        } else {
            // Resume
            if (mPaused) {
                resume();
            }
        }
    }

    public void onSeekTo(long seekTime) {
        // DELAY ignores seeks because it counts wall-clock time; the end-of modes recompute from
        // the new position.
        if (mStarted) {
            // Only concerned with seekTime if we are for part of 'X' whether it is the
            // end of chapter or the end of the track
            switch (mMode) {
                case END_OF_Chapter:
                    setForEndOfChapter(seekTime, mListener.onRequestChapter());
                    break;
                case END_OF_Track:
                    setForEndOfTrack(seekTime, mListener.onRequestPlayableContent());
                    break;
            }
        }
    }

    public Mode getMode() {
        return mMode;
    }


}
