/*
 * Connects VortexDetailsFragment to its layout and menu through the AndroidAnnotations runtime.
 * onCreate copies the vortexId argument into the field. onCreateView inflates
 * fragment_vortex_details, and once the view exists onViewChanged looks up every view field, wires
 * the button click and calls afterViews. The options menu supplies the delete item and routes its
 * selection to onPressedDeleteButton. FragmentBuilder_ creates instances and stores the id under
 * VORTEX_ID_ARG.
 */
package com.vallavex.big_finish.vortex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.vallavex.big_finish.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VortexDetailsFragment_
        extends VortexDetailsFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Argument key shared by FragmentBuilder_.vortexId and injectFragmentArguments_, so both must
     * use this constant.
     */
    public static final String VORTEX_ID_ARG = "vortexId";
    /**
     * Root view of the current view lifecycle; it is null outside it, and then
     * internalFindViewById returns null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one, so the registration in init_ lands on
        // it. The previous notifier is restored afterwards, leaving the static current notifier as
        // it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type decides T, so a wrong id or type fails at the
        // assignment, not here.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class gets the first chance to supply a view; the layout is inflated only when
        // it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_vortex_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every view reference is dropped, so the event handlers and updateState's null checks see
        // a destroyed view instead of stale widgets.
        contentView_ = null;
        mArtworkImageView = null;
        mTitleTextView = null;
        mDateTextView = null;
        mDescTextView = null;
        mProgressView = null;
        mDarkImageOverlay = null;
        mButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Without this flag onCreateOptionsMenu would never be called, and mDeleteMenuItem would
        // stay null.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the base class has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static VortexDetailsFragment_.FragmentBuilder_ builder() {
        return new VortexDetailsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the layout lacks that id.
        mArtworkImageView = (ImageView) hasViews.internalFindViewById(R.id.vortexArtworkImageView);
        mTitleTextView = (TextView) hasViews.internalFindViewById(R.id.vortexTitleTextView);
        mDateTextView = (TextView) hasViews.internalFindViewById(R.id.vortexDateTextView);
        mDescTextView = (TextView) hasViews.internalFindViewById(R.id.vortexDescriptionTextView);
        mProgressView = (CircleProgressView) hasViews.internalFindViewById(R.id.vortexDownloadProgress);
        mDarkImageOverlay = (ImageView) hasViews.internalFindViewById(R.id.vortexDarkImageOverlay);
        mButton = (Button) hasViews.internalFindViewById(R.id.vortexDetailsButton);
        // The click is wired only when the button exists in the layout.
        if (mButton != null) {
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VortexDetailsFragment_.this.onButtonClick();
                }
            });
        }
        // Runs last, because afterViews dereferences every field assigned above.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // When the key is missing, vortexId keeps its default of 0.
            if (args_.containsKey(VORTEX_ID_ARG)) {
                vortexId = args_.getInt(VORTEX_ID_ARG);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.vortex_details, menu);
        // Kept for later updateState calls; the same item also gets its initial visibility right
        // away.
        mDeleteMenuItem = menu.findItem(R.id.action_delete);
        onInjectedDeleteMenuItem(menu.findItem(R.id.action_delete));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The delete action consumes the event by returning true; every other item goes to the
            // base class.
            case R.id.action_delete: {
                onPressedDeleteButton();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<VortexDetailsFragment_.FragmentBuilder_, VortexDetailsFragment> {

        @Override
        public VortexDetailsFragment build() {
            VortexDetailsFragment_ fragment_ = new VortexDetailsFragment_();
            // args is the bundle from the FragmentBuilder base, filled by vortexId below.
            fragment_.setArguments(args);
            return fragment_;
        }
        public VortexDetailsFragment_.FragmentBuilder_ vortexId(int vortexId) {
            args.putInt(VORTEX_ID_ARG, vortexId);
            return this;
        }
    }
}
