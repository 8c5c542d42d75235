/*
 * Supplies the view handling that the annotations on SleepTimerDialogFragment ask for. It inflates
 * fragment_sleep_timer_dialog when the base class returns no view, looks up each annotated view
 * once the view exists, wires the clicks to the base class's methods and then calls afterViews.
 * onCreate registers this fragment with its own OnViewChangedNotifier, onViewCreated fires that
 * notifier, and onViewChanged does the binding, so binding happens only after inflation.
 * onDestroyView clears every view field after the base class has stopped its scheduler.
 */
package com.vallavex.big_finish.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vallavex.big_finish.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SleepTimerDialogFragment_
    extends SleepTimerDialogFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * Holds this fragment as its listener; notifyViewChanged in onViewCreated leads to
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers through the static registerOnViewChangedListener, which uses whichever
        // notifier is current. This fragment's notifier is therefore swapped in around the call,
        // and the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so a lookup made outside the view's
        // lifetime returns null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if(contentView_ == null) {
            // Inflated without attaching to the container, because the fragment manager adds the
            // returned view itself.
            contentView_ = inflater.inflate(R.layout.fragment_sleep_timer_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The base class runs first, so it shuts down the scheduler while the fields are still
        // set. Clearing them afterwards releases the views and makes updateProgress skip its work.
        super.onDestroyView();
        contentView_ = null;
        mButtonOff = null;
        mButtonChapter = null;
        mButtonTrack = null;
        mSleepTimerTextView = null;
        mFiveMinuteButton = null;
        mTenMinuteButton = null;
        mToolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Builder whose build returns this subclass with the collected arguments, so the view binding
     * and click wiring come with it.
     */
    public static SleepTimerDialogFragment_.FragmentBuilder_ builder() {
        return new SleepTimerDialogFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mButtonOff = ((Button) hasViews.internalFindViewById(R.id.buttonOff));
        mButtonChapter = ((Button) hasViews.internalFindViewById(R.id.buttonChapterEnd));
        mButtonTrack = ((Button) hasViews.internalFindViewById(R.id.buttonTrackEnd));
        mSleepTimerTextView = ((TextView) hasViews.internalFindViewById(R.id.textViewSleepTimer));
        mFiveMinuteButton = ((Button) hasViews.internalFindViewById(R.id.buttonAddFiveMinute));
        mTenMinuteButton = ((Button) hasViews.internalFindViewById(R.id.buttonAddTenMinute));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // Each listener is attached only if its view exists in the layout.
        if (mFiveMinuteButton != null) {
            mFiveMinuteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SleepTimerDialogFragment_.this.addFiveMinutes();
                }
            });
        }
        if (mTenMinuteButton != null) {
            mTenMinuteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SleepTimerDialogFragment_.this.addTenMinutes();
                }
            });
        }
        if (mButtonOff != null) {
            mButtonOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SleepTimerDialogFragment_.this.off();
                }
            });
        }
        if (mButtonTrack != null) {
            mButtonTrack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SleepTimerDialogFragment_.this.trackEnd();
                }
            });
        }
        if (mButtonChapter != null) {
            mButtonChapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SleepTimerDialogFragment_.this.chapterEnd();
                }
            });
        }
        // Called last, once every field is bound, because afterViews uses mToolbar.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SleepTimerDialogFragment_.FragmentBuilder_, SleepTimerDialogFragment>
    {


        @Override
        public SleepTimerDialogFragment build() {
            SleepTimerDialogFragment_ fragment_ = new SleepTimerDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
