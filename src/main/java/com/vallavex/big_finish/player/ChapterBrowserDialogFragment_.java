/*
 * Binds the chapter dialog's views and arguments using AndroidAnnotations helpers. onCreate
 * temporarily installs this fragment's OnViewChangedNotifier, registers the fragment on it and
 * copies the "mMediaId" argument into the field. onCreateView inflates the chapter browser layout.
 * onViewCreated then fires the notifier, and its onViewChanged looks up the toolbar and list
 * before calling afterViews, so the parent's setup always sees bound views. The nested builder
 * creates an instance carrying the media id.
 */
package com.vallavex.big_finish.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.vallavex.big_finish.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChapterBrowserDialogFragment_
    extends ChapterBrowserDialogFragment
    implements HasViews, OnViewChangedListener
{

    public static final String M_MEDIA_ID_ARG = "mMediaId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is installed only around init_, so that registerOnViewChangedListener
        // attaches to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that mMediaId is already set whenever the parent code
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists and after onDestroyView, so lookups outside the view
        // lifecycle yield null instead of throwing.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it supplies one and falls back to inflating the chapter
        // browser layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_chapter_browser_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the view references lets the old views be released while the fragment lives on.
        // They are bound again on the next onViewCreated.
        super.onDestroyView();
        contentView_ = null;
        mToolbar = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged for this fragment now that contentView_ is set, so
        // internalFindViewById can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ChapterBrowserDialogFragment_.FragmentBuilder_ builder() {
        return new ChapterBrowserDialogFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mToolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.item_list);
        // Called only after both fields are assigned, because afterViews dereferences them.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // Leaves mMediaId unchanged when there are no arguments or the key is missing.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(M_MEDIA_ID_ARG)) {
                mMediaId = args.getString(M_MEDIA_ID_ARG);
            }
        }
    }

    /**
     * Builds the dialog with the arguments collected so far. A key set twice keeps the last value,
     * as a Bundle does.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ChapterBrowserDialogFragment_.FragmentBuilder_, ChapterBrowserDialogFragment>
    {


        @Override
        public ChapterBrowserDialogFragment build() {
            ChapterBrowserDialogFragment_ fragment_ = new ChapterBrowserDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ChapterBrowserDialogFragment_.FragmentBuilder_ mMediaId(String mMediaId) {
            args.putString(M_MEDIA_ID_ARG, mMediaId);
            return this;
        }

    }

}
