/*
 * Dialog that lists ranges from the shared ranges repository and sets the boxset range filter from
 * the user's choice. Once views are bound, the toolbar menu is installed and the swipe-refresh
 * spinner follows the repository's loading stream. A refresh is then requested. The list itself is
 * wired up only after the first global layout, and from then on the data stream feeds the adapter
 * through swapData. Both subscriptions go into disposeBag. Picking a range or clearing the filter
 * writes PreferenceHelper ids, posts BoxsetsDidChange and dismisses the dialog.
 */
package com.vallavex.big_finish.library

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.vallavex.big_finish.BaseDialogFragment
import com.vallavex.big_finish.BigFinish
import com.vallavex.big_finish.R
import com.vallavex.big_finish.database.events.BoxsetsDidChange
import com.vallavex.big_finish.model.Range
import com.vallavex.big_finish.utils.EmptyRecyclerView
import com.vallavex.big_finish.utils.PreferenceHelper
import com.vallavex.big_finish.utils.SimpleDividerItemDecoration
import com.vallavex.big_finish.utils.disposedBy

import io.reactivex.functions.Consumer

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.ViewById
import org.greenrobot.eventbus.EventBus

@EFragment(R.layout.fragment_ranges_dialog)
open class RangesDialogFragment : BaseDialogFragment(), RangesRecyclerViewAdapter.ItemClickListener {

    companion object {
        const val fragmentTag = "RANGES_TAG"
    }

    @ViewById protected lateinit var recyclerView: EmptyRecyclerView
    @ViewById protected lateinit var emptyView: View
    @ViewById protected lateinit var swipeRefreshLayout: SwipeRefreshLayout
    @ViewById protected lateinit var toolbar: Toolbar
    private val repo = BigFinish.getRangesRepo()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Drops the dialog title and uses the device-default light dialog theme with minimum
        // width.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
    }

    @AfterViews
    protected fun afterViews() {
        setupToolbar()
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener on its first call makes setupRecyclerView run once.
                // Otherwise every layout pass would add another adapter, another divider and
                // another data subscription.
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                setupRecyclerView()
            }
        })
        setupSwipeRefreshLayout()
        // Requested last, after the loading subscription and the pull-to-refresh listener are in
        // place.
        repo.refreshData()
    }

    private fun setupToolbar() {
        toolbar.inflateMenu(R.menu.range_filter)
        toolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
                // Only the clear item is consumed. Every other item returns false.
                if (menuItem != null && menuItem.itemId == R.id.action_clear) {
                    pressedClearMenuItem()
                    return true
                }
                return false
            }
        })
    }

    private fun setupRecyclerView() {
        val adapter = RangesRecyclerViewAdapter()
        val linearLayoutManager = LinearLayoutManager(activity)
        adapter.listener = this
        // The empty view is shown or hidden according to the adapter's item count.
        recyclerView.setEmptyView(emptyView, object : EmptyRecyclerView.EmptyRecyclerViewCallback {
            override fun getItemCount(): Int {
                return adapter.itemCount
            }
        })
        recyclerView.adapter = adapter
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addItemDecoration(SimpleDividerItemDecoration(activity))
        // Every emission replaces the adapter's data. The subscription is disposed with
        // disposeBag.
        repo.dataObservable.subscribe(object : Consumer<List<Range>> {
            override fun accept(ranges: List<Range>) {
                adapter.swapData(ranges)
            }
        }).disposedBy(disposeBag)
    }

    private fun setupSwipeRefreshLayout() {
        repo.isLoadingObservable.subscribe(object : Consumer<Boolean> {
            override fun accept(isLoading: Boolean) {
                swipeRefreshLayout.isRefreshing = isLoading
            }
        }).disposedBy(disposeBag)
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                repo.refreshData()
            }
        })
        // The accent colour needs a context, so the spinner keeps its default colours when the
        // fragment is detached.
        if (activity != null) {
            swipeRefreshLayout
                    .setColorSchemeColors(
                            ContextCompat.getColor(
                                    activity as Context, R.color.colorAccent
                            )
                    )
        }
    }

    private fun pressedClearMenuItem() {
        // When detached, nothing is changed and the dialog stays open.
        if (activity == null) return
        val helper = PreferenceHelper(activity as Context)
        // Writes 0 to both the collection and range filter ids, then notifies subscribers and
        // closes.
        helper.boxsetFilterCollectionId = 0
        helper.boxsetFilterRangeId = 0
        EventBus.getDefault().post(BoxsetsDidChange())
        this.dismiss()
    }

    override fun onItemClick(range: Range) {
        if (activity == null) return
        val helper = PreferenceHelper(activity as Context)
        // The event is posted only when the stored id changes. For example, with 7 stored and
        // range 7 tapped, the dialog just closes.
        if (helper.boxsetFilterRangeId != range.persistentId) {
            helper.boxsetFilterRangeId = range.persistentId
            EventBus.getDefault().post(BoxsetsDidChange())
        }
        this.dismiss()
    }

}
