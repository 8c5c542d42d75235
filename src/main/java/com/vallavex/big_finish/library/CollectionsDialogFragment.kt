/*
 * Shows collections in a two-column grid dialog and lets the user pick one as the boxset filter or
 * clear that filter. A subclass must assign the lateinit views before calling afterViews.
 * afterViews wires the toolbar, defers building the grid until the first layout pass, binds the
 * refresh spinner to the repo's loading state and starts a refresh. Each Rx subscription is added
 * to disposeBag. Picking or clearing writes to PreferenceHelper, posts BoxsetsDidChange on the
 * default EventBus, then dismisses.
 */
package com.vallavex.big_finish.library

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.vallavex.big_finish.BaseDialogFragment
import com.vallavex.big_finish.BigFinish
import com.vallavex.big_finish.R
import com.vallavex.big_finish.database.events.BoxsetsDidChange
import com.vallavex.big_finish.model.Collection
import com.vallavex.big_finish.utils.EmptyRecyclerView
import com.vallavex.big_finish.utils.PreferenceHelper
import com.vallavex.big_finish.utils.disposedBy
import org.greenrobot.eventbus.EventBus

open class CollectionsDialogFragment : BaseDialogFragment(), CollectionRecyclerViewAdapter.ItemClickListener {
    companion object {
        const val fragmentTag = "COLLECTIONS_TAG"
    }

    private val repo = BigFinish.getCollectionsRepo()
    protected lateinit var toolbar: Toolbar
    protected lateinit var recyclerView: EmptyRecyclerView
    protected lateinit var emptyView: View
    protected lateinit var swipeRefreshLayout: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
    }

    /**
     * Call only after toolbar, recyclerView, emptyView and swipeRefreshLayout are set, because
     * each setup step dereferences them.
     */
    protected fun afterViews() {
        setupToolbar()
        // The span width depends on the measured width, so wait for the first layout pass
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // A global layout listener fires on every layout pass, so it removes itself
                    // first to build the adapter and layout manager only once.
                    recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    setupRecyclerView()
                }
            })

        setupSwipeRefreshLayout()

        // Loaded sections reach the grid through the observable subscribed in setupRecyclerView,
        // and the loading flag drives the spinner.
        repo.refreshData()
    }

    private fun setupToolbar() {
        toolbar.title = "Collections"

        toolbar.inflateMenu(R.menu.collection_filter)
        toolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
                menuItem ?: return false

                if (menuItem.itemId == R.id.action_clear) {
                    pressedClearMenuItem()
                    return true
                }
                return false
            }
        })
    }

    private fun setupRecyclerView() {
        val spanCount = 2
        val width = getSpanWidth(spanCount)
        val adapter = CollectionRecyclerViewAdapter(activity!!, width)
        val layoutManager = GridLayoutManager(activity, spanCount)

        adapter.listener = this
        recyclerView.adapter = adapter
        // The empty view is chosen from the adapter's current item count.
        recyclerView.setEmptyView(emptyView) { adapter.itemCount }
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Header rows take 2 spans, the full row when spanCount is 2, so each section
                // title sits alone above its items.
                return if (adapter.isHeader(position)) 2 else 1
            }
        }
        recyclerView.layoutManager = layoutManager

        // Each emission replaces the adapter's whole data set, so refreshes and repo updates need
        // no manual diffing here.
        repo.getSectionedCollectionsObservable()
            .subscribe { sections ->
                adapter.swapData(sections)
            }.disposedBy(disposeBag)
    }

    private fun setupSwipeRefreshLayout() {
        repo.isLoadingObservable
            .subscribe {
                // The spinner follows the repo's loading state, whether the load came from
                // afterViews or from a pull-to-refresh.
                swipeRefreshLayout.isRefreshing = it
            }
            .disposedBy(disposeBag)

        swipeRefreshLayout.setOnRefreshListener {
            repo.refreshData()
        }

        if (activity != null) {
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(activity!!, R.color.colorAccent))
        }
    }

    private fun getSpanWidth(spanCount: Int): Int {
        if (activity == null) {
            return 500
        }

        val margin =
          resources.getDimension(R.dimen.collection_grid_margin).toInt()
        // Leaves spanCount + 1 margins, one on each outer edge and one between columns. With a
        // measured width of 1000 and a margin of 20, this gives (1000 - 3 * 20) / 2 = 470.
        return (recyclerView.measuredWidth - ((spanCount + 1) * margin)) / spanCount
    }

    private fun pressedClearMenuItem() {
        if (activity == null) return

        val preferences = PreferenceHelper(activity!!)
        // Clearing sets both the collection and the range filter ids to 0, then posts one change
        // event for both.
        preferences.boxsetFilterCollectionId = 0
        preferences.boxsetFilterRangeId = 0

        EventBus.getDefault().post(BoxsetsDidChange())

        dismiss()
    }

    override fun onItemClick(collection: Collection) {
        if (activity == null) return

        val preferences = PreferenceHelper(activity!!)
        // The event is posted only when the selected id differs, so picking the current collection
        // again triggers no reload. The dialog is dismissed either way.
        if (preferences.boxsetFilterCollectionId != collection.persistentId) {
            preferences.boxsetFilterCollectionId = collection.persistentId
            EventBus.getDefault().post(BoxsetsDidChange())
        }

        dismiss()
    }
}
