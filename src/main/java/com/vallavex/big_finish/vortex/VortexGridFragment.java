/*
 * Shows every Vortex issue in a pull-to-refresh grid. The shared VortexRepository drives it: its
 * loading flag controls the refresh spinner, and its data stream feeds a
 * VortexRecyclerViewAdapter. The grid is built only after the first layout pass, because the
 * column count and cell width come from the RecyclerView's measured width. Taps open
 * VortexDetailsFragment, artwork taps download or open an issue, and long taps on a device copy
 * offer deletion. Download and delete events ask the adapter to redraw the affected issue, and
 * subscriptions are kept in BaseFragment's dispose bag.
 */
package com.vallavex.big_finish.vortex;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vallavex.big_finish.BaseFragment;
import com.vallavex.big_finish.BigFinish;
import com.vallavex.big_finish.R;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.database.events.DeletedVortexEvent;
import com.vallavex.big_finish.library.LibraryActivity;
import com.vallavex.big_finish.model.DownloadableContent;
import com.vallavex.big_finish.model.Vortex;
import com.vallavex.big_finish.repos.VortexRepository;
import com.vallavex.big_finish.rest.events.DownloadProgressEvent;
import com.vallavex.big_finish.utils.DownloadableViewHelper;
import com.vallavex.big_finish.utils.EmptyRecyclerView;
import com.vallavex.big_finish.vortex.events.VortexDownloadComplete;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VortexGridFragment extends BaseFragment {

    public static final String FRAGMENT_TAG = "FRAGMENT_TAG_VORTEX-GRID";
    /**
     * Taken from the app-wide accessor when the fragment is constructed; every call to refreshData
     * and every subscription below goes through it.
     */
    private VortexRepository mRepo = BigFinish.getVortexRepo();
    private OnVortexGridFragmentInteractionListener mListener;

    protected EmptyRecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected View emptyView;

    public VortexGridFragment() {
        // Turns on the BaseFragment event-bus flag that the @Subscribe handlers depend on.
        setUseEventBus(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast, because onArtworkClick calls mListener without a null check.
        if (context instanceof OnVortexGridFragmentInteractionListener) {
            mListener = (OnVortexGridFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnVortexGridFragmentInteractionListener");
        }
    }

    protected void afterViews() {
        LibraryActivity activity = ((LibraryActivity) getActivity());
        if (activity != null) {
            activity.setActionBarTitle(getString(R.string.nav_title_vortex));
            activity.setDrawerEnabled(true);
        }

        // The measured width is zero before layout, so setup waits for the first global layout;
        // the listener removes itself so setup runs only once.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (recyclerView == null || recyclerView.getMeasuredWidth() == 0) return; // view may be destroyed, or leaving unmeasured, before layout runs
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setupRecyclerView();
            }
        });

        // A swipe only asks the repository to reload; the spinner is switched off by the loading
        // observable below, not here.
        refreshLayout.setOnRefreshListener(() -> mRepo.refreshData());
        // The spinner mirrors the repository's loading flag, for both manual and automatic
        // refreshes.
        Disposable disposable = mRepo.isLoadingObservable().subscribe(refreshLayout::setRefreshing);
        getDisposeBag().add(disposable);

        if (getActivity() != null)
            refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorAccent));

        // Requests fresh data every time the view is created, not only on a swipe.
        mRepo.refreshData();
    }

    private void setupRecyclerView() {
        // Example: a 1080 px wide list, a 300 px minimum column and a 16 px gutter give 3 columns
        // of (1080 - 64) / 3 = 338 px.
        int spanCount = getSpanCount();
        int spanWidth = getSpanWidth(spanCount);

        final VortexRecyclerViewAdapter listAdapter = new VortexRecyclerViewAdapter(getActivity(), spanWidth);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(listAdapter);
        // The empty view is shown or hidden from the adapter's current item count.
        recyclerView.setEmptyView(emptyView, listAdapter::getItemCount);

        listAdapter.setOnItemClickListener(new VortexRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Vortex vortex) {
                if (VortexGridFragment.this.getActivity() == null) return;
                navigateToDetails(VortexGridFragment.this.getActivity().getSupportFragmentManager(), vortex);
            }

            @Override
            public void onItemLongClick(Vortex vortex) {
                // A long press on a device copy asks to delete it; on any other issue it behaves
                // like a plain tap.
                if (vortex.getType() == DownloadableContent.Type.DEVICE) {
                    if (VortexGridFragment.this.getActivity() == null) return;
                    new MaterialDialog.Builder(VortexGridFragment.this.getActivity())
                            .title("Delete Boxset")
                            .content("Vortex " + vortex.getTitle())
                            .positiveText("Delete")
                            .onPositive((dialog, which) -> {
                                DBHandler.getInstance(VortexGridFragment.this.getActivity()).deleteVortexFromDevice(vortex);
                            })
                            .negativeText("Cancel")
                            .show();
                } else {
                    if (VortexGridFragment.this.getActivity() == null) return;
                    navigateToDetails(VortexGridFragment.this.getActivity().getSupportFragmentManager(), vortex);
                }
            }

            @Override
            public void onArtworkClick(Vortex vortex) {
                // Artwork taps on cloud issues start a download without confirmation; otherwise
                // the host opens the issue.
                if (vortex.getType() == DownloadableContent.Type.CLOUD) {
                    DownloadableViewHelper.attemptDownload(getActivity(), vortex);
                } else {
                    mListener.onShowVortex(vortex);
                }
            }
        });

        // Subscribed only after the adapter exists, so every emission replaces the adapter's data.
        Disposable disposable = mRepo.getDataObservable().subscribe(listAdapter::swapData);
        getDisposeBag().add(disposable);
    }

    public void navigateToDetails(FragmentManager fragmentManager, Vortex vortex) {
        // Reuses a details fragment that is already registered under its tag, only changing its
        // id; otherwise it builds a new one with the id as an argument.
        Fragment newFragment = fragmentManager.findFragmentByTag(VortexDetailsFragment.FRAGMENT_TAG);
        if (newFragment == null) {
            newFragment = VortexDetailsFragment_.builder().vortexId(vortex.getPersistentId()).build();
        } else {
            ((VortexDetailsFragment)newFragment).vortexId = vortex.getPersistentId();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.content_container, newFragment, VortexDetailsFragment.FRAGMENT_TAG);
        // The back-stack entry lets Back return to the grid.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private int getSpanCount() {
        if (getActivity() == null) return 1;

        int columnWidth = (int) getResources().getDimension(R.dimen.vortex_grid_min_width);
        // Integer truncation: 1080 / 300 = 3.6 gives 3 columns; a list narrower than one column,
        // or a detached fragment, gets 1.
        return Math.max(1, (int)((float)recyclerView.getMeasuredWidth() / columnWidth));
    }

    private int getSpanWidth(int spanCount) {
        // Falls back to 500 when detached.
        if (getActivity() == null) return 500;

        int gutter = (int) getResources().getDimension(R.dimen.vortex_grid_margin);
        // There are spanCount + 1 gutters, one on each outer edge and one between each pair of
        // columns.
        return (recyclerView.getMeasuredWidth() - (gutter * (spanCount + 1))) / spanCount;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressed(DownloadProgressEvent event) {
        // Events can arrive after onDestroyView has nulled recyclerView.
        if (recyclerView == null) return;

        DownloadableContent content = event.getContent();
        if (content instanceof Vortex) {
            // The adapter stays null until the first layout has run setupRecyclerView.
            VortexRecyclerViewAdapter listAdapter = (VortexRecyclerViewAdapter) recyclerView.getAdapter();
            if (listAdapter == null) return;

            listAdapter.notifyVortexIssueChanged((Vortex) content);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadComplete(VortexDownloadComplete event) {
        if (recyclerView == null) return;

        VortexRecyclerViewAdapter listAdapter = (VortexRecyclerViewAdapter) recyclerView.getAdapter();
        if (listAdapter == null) return;

        listAdapter.notifyVortexIssueChanged(event.getVortex());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeletedVortex(DeletedVortexEvent event) {
        if (recyclerView == null) return;

        VortexRecyclerViewAdapter listAdapter = (VortexRecyclerViewAdapter) recyclerView.getAdapter();
        if (listAdapter == null) return;

        listAdapter.notifyVortexIssueChanged(event.getVortex());
    }

    public interface OnVortexGridFragmentInteractionListener {
        void onShowVortex(Vortex vortex);
    }
}
