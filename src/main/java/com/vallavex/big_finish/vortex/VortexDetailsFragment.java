/*
 * Shows one Vortex issue's artwork, title, month and year, and description, with a single button
 * that downloads the PDF when the issue is cloud-only or asks the host to open it once it is on
 * the device. The issue is loaded from DBHandler by vortexId the first time afterViews runs, and
 * again when vortexId has changed.
 * VortexDetailsFragment_ binds the view fields and the delete menu item before that call. Download
 * progress, download completion and deletion arrive as EventBus events on the main thread. They
 * rebind the progress widgets, and updateState refreshes the button label and the delete item's
 * visibility.
 */
package com.vallavex.big_finish.vortex;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import at.grabner.circleprogress.CircleProgressView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.vallavex.big_finish.BaseFragment;
import com.vallavex.big_finish.R;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.database.events.DeletedVortexEvent;
import com.vallavex.big_finish.library.LibraryActivity;
import com.vallavex.big_finish.model.DownloadableContent;
import com.vallavex.big_finish.model.Vortex;
import com.vallavex.big_finish.rest.events.DownloadProgressEvent;
import com.vallavex.big_finish.utils.DownloadableViewHelper;
import com.vallavex.big_finish.utils.StringHelper;
import com.vallavex.big_finish.vortex.events.VortexDownloadComplete;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VortexDetailsFragment extends BaseFragment {

    /**
     * Tag under which the FragmentManager holds this screen, so VortexGridFragment can find and
     * reuse an existing instance instead of building a new one.
     */
    public static final String FRAGMENT_TAG = "FRAGMENT_TAG_VORTEX_DETAILS";

    /**
     * Public so the grid can retarget an already added fragment; it is read in afterViews, which
     * loads the issue when none is held or the held one has another id.
     */
    public int vortexId;
    /**
     * Loaded lazily in afterViews and kept while vortexId names it; every handler below
     * dereferences it, so none of them may run before afterViews has set it.
     */
    private Vortex vortex;

    /**
     * Full month name and four-digit year with US month names, so a date in March 2019 shows as
     * "March 2019".
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMMM yyyy", Locale.US);
    /**
     * Set when the options menu is built and null until then, which is why updateState checks it.
     */
    MenuItem mDeleteMenuItem;

    protected ImageView mArtworkImageView;

    protected TextView mTitleTextView;

    protected TextView mDateTextView;

    protected TextView mDescTextView;

    protected CircleProgressView mProgressView;
    protected ImageView mDarkImageOverlay;
    protected Button mButton;

    private OnVortexDetailsFragmentInteractionListener mListener;

    public VortexDetailsFragment() {
        // Turns on the BaseFragment event-bus flag that the @Subscribe handlers below depend on.
        setUseEventBus(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time, because onButtonClick calls mListener without a null check.
        if (context instanceof OnVortexDetailsFragmentInteractionListener) {
            mListener = (OnVortexDetailsFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnVortexDetailsFragmentInteractionListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Deletion happens only on the dialog's positive button; it returns silently when detached,
     * since the dialog needs an activity context.
     */
    public void onPressedDeleteButton() {
        if (getActivity() == null) {
            return;
        }

        new MaterialDialog.Builder(getActivity())
                .title("Delete Boxset")
                .content("Vortex " + vortex.getTitle())
                .positiveText("Delete")
                .onPositive((dialog, which) -> {
                    DBHandler.getInstance(getActivity()).deleteVortexFromDevice(vortex);
                })
                .negativeText("Cancel")
                .show();
    }

    public void onInjectedDeleteMenuItem(MenuItem item) {
        // Hides the delete action unless the issue is stored on the device.
        item.setVisible(vortex.getType() == DownloadableContent.Type.DEVICE);
    }

    protected void afterViews() {
        // Loads only when nothing is cached or vortexId was changed, so rebuilding the view for the
        // same issue keeps the same object, and onDeletedVortex's identity check goes on matching it.
        if (vortex == null || vortex.getPersistentId() != vortexId) vortex = DBHandler.getInstance(getActivity()).getVortexIssue(vortexId);

        // The cast assumes the host is a LibraryActivity; the null check only covers a detached
        // fragment.
        LibraryActivity activity = ((LibraryActivity) getActivity());
        if (activity != null) {
            activity.setActionBarTitle("Vortex " + vortex.getTitle());
            activity.setDrawerEnabled(false);
        }

        if (getActivity() != null) {
            // Cancels any earlier Glide request and blanks the view, so an old image or an
            // in-flight load cannot appear over the new artwork.
            Glide.with(getActivity()).clear(mArtworkImageView);
            mArtworkImageView.setImageBitmap(null);

            VectorDrawableCompat placeholder = VectorDrawableCompat.create(getActivity().getResources(),
                    R.drawable.placeholder_vortex,
                    null);

            // DATA keeps the downloaded source bytes in Glide's disk cache, so later loads skip
            // the network.
            RequestOptions options = new RequestOptions()
                    .placeholder(placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA);

            Glide.with(getActivity())
                    .load(vortex.getImageUrl())
                    .apply(options)
                    .into(mArtworkImageView);

            // Binds the progress circle, the dark overlay and the button to the issue's current
            // download state; the two null slots are widgets this screen lacks.
            DownloadableViewHelper.bindForDownload(vortex, mProgressView, mDarkImageOverlay,
                    null, mButton, null);
            // Forced visible after binding, whatever the helper did with the button.
            mButton.setVisibility(View.VISIBLE);
        }


        String title = "Vortex " + vortex.getTitle();
        mTitleTextView.setText(title);
        // The blurb is sanitised first and then parsed as HTML into styled text.
        mDescTextView.setText(StringHelper.fromHtml(StringHelper.sanitizeHtmlString(vortex.getBlurb())));
        mDateTextView.setText(DATE_FORMAT.format(vortex.getDate()));

        // Sets the button label and the delete item's visibility from the stored type.
        updateState();
    }

    protected void onButtonClick() {
        // A CLOUD issue starts a download; any other type is handed to the host to open.
        if (vortex.getType() == DownloadableContent.Type.CLOUD) {
            // Only a successful switch to the download state marks the issue as downloading, but
            // the download is attempted either way.
            if (DownloadableViewHelper.startDownloadState(vortex, mProgressView, mDarkImageOverlay, null, mButton, null)) {
                vortex.setDownloading(true);
            }
            DownloadableViewHelper.attemptDownload(getActivity(), vortex);
            mButton.setVisibility(View.VISIBLE);
        } else {
            mListener.onShowVortex(vortex);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressed(DownloadProgressEvent event) {
        // Any Vortex progress event rebinds this fragment's own issue; events for other content
        // types are ignored.
        if (event.getContent() instanceof Vortex) {
            DownloadableViewHelper.bindForDownload(vortex, mProgressView, mDarkImageOverlay,
                    null, mButton, null);
            mButton.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadComplete(VortexDownloadComplete event) {
        // The button is passed as null here so the helper leaves it alone; it is then shown and
        // relabelled by updateState from the issue's current type.
        DownloadableViewHelper.bindForDownload(vortex, mProgressView, mDarkImageOverlay,
                null, null, null);
        mButton.setVisibility(View.VISIBLE);
        updateState();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeletedVortex(DeletedVortexEvent event) {
        // Reference comparison: only an event carrying the very instance held here triggers an
        // update.
        if (event.getVortex() != vortex) return;
        updateState();
    }

    /**
     * Both null checks are needed, because events can run before the menu exists or after
     * onDestroyView has cleared mButton.
     */
    private void updateState() {
        if (mDeleteMenuItem != null) {
            mDeleteMenuItem.setVisible(vortex.getType() == DownloadableContent.Type.DEVICE);
        }

        if (mButton != null) {
            if (vortex.getType() == DownloadableContent.Type.DEVICE) {
                mButton.setText(R.string.vortex_read_pdf);
            } else {
                mButton.setText(R.string.vortex_download_pdf);
            }
        }
    }

    /**
     * Implemented by the host activity, which receives an issue that is already on the device and
     * should be opened.
     */
    public interface OnVortexDetailsFragmentInteractionListener {
        void onShowVortex(Vortex vortex);
    }
}
