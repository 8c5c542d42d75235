/*
 * Prepares LibraryBonusContentFragment. builder().mediaId(..) stores the id in the arguments
 * bundle, and onCreate copies it into the mediaId field before super.onCreate, so the field is set
 * before any view exists. After onCreateView inflates fragment_library_bonus_content,
 * onViewCreated fires this fragment's notifier, which binds recyclerView and calls afterViews.
 * onDestroyView clears the root view and the list.
 */
package com.vallavex.big_finish.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallavex.big_finish.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds LibraryBonusContentFragment to fragment_library_bonus_content, its list on item_list, and
 * reads the mediaId argument set through builder().mediaId(..).
 */
public final class LibraryBonusContentFragment_
    extends LibraryBonusContentFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by the builder's mediaId setter and injectFragmentArguments_. Changing it on one
     * side alone would leave mediaId unset.
     */
    public final static String MEDIA_ID_ARG = "mediaId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static LibraryBonusContentFragment_.FragmentBuilder_ builder() {
        return new LibraryBonusContentFragment_.FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null outside the view lifecycle, so a lookup at that time leaves recyclerView null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_library_bonus_content, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs inside onCreate's notifier swap and before super.onCreate, so the superclass's
        // onCreate already sees mediaId.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = hasViews.internalFindViewById(R.id.item_list);
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments, or no mediaId key, the field keeps whatever value it had. A key
        // stored with a null value sets the field to null.
        if (args_ != null) {
            if (args_.containsKey(MEDIA_ID_ARG)) {
                mediaId = args_.getString(MEDIA_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LibraryBonusContentFragment>
    {

        @Override
        public LibraryBonusContentFragment build() {
            LibraryBonusContentFragment_ fragment_ = new LibraryBonusContentFragment_();
            // Arguments are attached at build time, so mediaId must be called before build for the
            // id to reach the fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

        public LibraryBonusContentFragment_.FragmentBuilder_ mediaId(String mediaId) {
            // Overwrites any earlier id; the last call before build wins.
            args.putString(MEDIA_ID_ARG, mediaId);
            return this;
        }

    }

}
