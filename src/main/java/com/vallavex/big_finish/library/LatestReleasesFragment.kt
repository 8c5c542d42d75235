/*
 * Shows the latest releases in a pull-to-refresh list fed by the latest-releases repository.
 * afterViews ties the refresh spinner to the repository's loading stream, postpones adapter setup
 * until the first global layout, sets the activity title and drawer, and asks for a refresh. Each
 * list the repository emits is sorted and handed to the adapter, and both subscriptions live in
 * disposeBag. Tapping a release opens the local details screen when the release is stored in the
 * database; otherwise it opens the release's web page.
 */
package com.vallavex.big_finish.library

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.vallavex.big_finish.BaseFragment
import com.vallavex.big_finish.BigFinish
import com.vallavex.big_finish.R
import com.vallavex.big_finish.database.DBHandler
import com.vallavex.big_finish.model.Boxset
import com.vallavex.big_finish.model.LatestRelease
import com.vallavex.big_finish.utils.EmptyRecyclerView
import com.vallavex.big_finish.utils.EqualLinearSpaceItemDecoration
import com.vallavex.big_finish.utils.ShareBoxsetIntentFactory
import com.vallavex.big_finish.utils.disposedBy
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.ViewById

@EFragment(R.layout.fragment_latest_releases)
open class LatestReleasesFragment : BaseFragment() {

    @ViewById(R.id.recyclerView)
    protected lateinit var recyclerView: EmptyRecyclerView

    @ViewById(R.id.swipeRefreshLayout)
    protected lateinit var swipeRefreshLayout: SwipeRefreshLayout

    @ViewById(R.id.emptyView)
    protected lateinit var emptyView: View

    companion object {
        const val fragmentTag = "LATEST_RELEASES_TAG"
    }

    private val repo = BigFinish.getLatestReleasesRepo()

    @AfterViews
    protected fun afterViews() {
        // set up recycler view after the first layout pass
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes setup run once; otherwise every later layout
                // pass would add another adapter, decoration and data subscription.
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                setupRecyclerView()
            }
        })

        setupSwipeRefreshLayout()

        val activity = activity as LibraryActivity?
        activity?.setActionBarTitle(getString(R.string.nav_title_latest_releases))
        activity?.setDrawerEnabled(true)

        // Runs on every afterViews, so a refresh is requested each time the views are created.
        repo.refreshData()
    }

    private fun setupRecyclerView() {
        // Assumes the fragment is still attached when the layout callback fires; activity!! throws
        // if it is not.
        val adapter = LatestReleasesRecyclerViewAdapter(activity!!)
        val layoutManager = LinearLayoutManager(activity)

        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(EqualLinearSpaceItemDecoration(24))
        recyclerView.layoutManager = layoutManager
        // The empty view's visibility is decided through this callback reading the adapter's
        // current count.
        recyclerView.setEmptyView(emptyView, object : EmptyRecyclerView.EmptyRecyclerViewCallback {
            override fun getItemCount(): Int {
                return adapter.itemCount
            }
        })

        adapter.listener = object : LatestReleasesRecyclerViewAdapter.ItemClickListener {
            override fun onItemClick(latestRelease: LatestRelease) {
                // intercept navigation click if the item is present in the database
                val boxset = DBHandler.getInstance(activity).getBoxset(latestRelease.persistentId)
                if (boxset == null) {
                    // open Big Finish website
                    val url = ShareBoxsetIntentFactory.releasePage(latestRelease.label)
                    // A release that is not stored locally has its label turned into a
                    // release-page URL, which is handed to whatever app handles ACTION_VIEW.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                } else {
                    navigateToDetailsFragment(boxset)
                }
            }
        }

        // Each emission replaces the whole adapter list. sortedByDescending is stable, so releases
        // with an equal releaseDate keep the alphabetical order from the first sort: A(date 2),
        // B(date 1), C(date 2) become A, B, C and then A, C, B.
        repo.dataObservable
                .subscribe { data ->
                    // sort alphabetically by name but latest items appear first
                    val list = data.sortedBy { it.sortAlpha }.sortedByDescending { it.releaseDate }

                    adapter.swapData(list)
                }
                .disposedBy(disposeBag)
    }

    private fun setupSwipeRefreshLayout() {
        // The spinner only mirrors the repository's loading flag, so it also spins for the refresh
        // started in afterViews, and it stops only when the repository emits false.
        repo.isLoadingObservable
                .subscribe { swipeRefreshLayout.isRefreshing = it }
                .disposedBy(disposeBag)

        swipeRefreshLayout.setOnRefreshListener {
            repo.refreshData()
        }

        // The accent colour is skipped when the fragment has no activity.
        activity?.let { swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(it, R.color.colorAccent)) }
    }

    private fun navigateToDetailsFragment(boxset: Boxset) {
        // Navigation is dropped silently if the fragment is detached.
        if (activity == null) {
            return
        }

        val fragmentManager = activity!!.supportFragmentManager
        // The same tag is used for lookup and for replace, so later clicks find and reuse this
        // single details fragment.
        val tag = "FRAGMENT_TAG_DETAILS"

        // retrieve or create fragment
        var fragment = fragmentManager.findFragmentByTag(tag)
        // A new fragment gets the id through the AndroidAnnotations builder, while an existing one
        // has mBoxsetId overwritten. The cast assumes the tagged fragment is a
        // LibraryDetailsFragment. The replace is added to the back stack, so Back returns to this
        // list.
        if (fragment == null) {
            fragment = LibraryDetailsFragment_.builder().mBoxsetId(boxset.persistentId).build()
        } else {
            (fragment as LibraryDetailsFragment).mBoxsetId = boxset.persistentId
        }

        // perform navigation
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.content_container, fragment!!, tag)
                .addToBackStack(null)
                .commit()
    }

}
