/*
 * Shows the queued items that follow the one now playing, in a dialog where rows can be dragged to
 * reorder, swiped to delete or tapped to jump to that item. The view model is created in onCreate,
 * and the binding is inflated in onCreateView. onViewCreated wires the list, adapter and touch
 * helper, then calls bind, which subscribes to the view model's queue and pushes each update into
 * the adapter. The subscription is tied to disposeBag.
 */
package com.vallavex.big_finish.player

import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallavex.big_finish.BaseDialogFragment
import com.vallavex.big_finish.databinding.FragmentUpNextItemsBinding
import com.vallavex.big_finish.model.UpNextItem
import com.vallavex.big_finish.utils.disposedBy
import com.vallavex.big_finish.viewModels.UpNextViewModel
import com.vallavex.big_finish.viewModels.UpNextViewModelFactory

class UpNextDialogFragment : BaseDialogFragment(), UpNextItemListAdapter.Listener {

    /**
     * Set only between onCreateView and onDestroyView, so binding throws if it is read outside
     * that window.
     */
    private var _binding: FragmentUpNextItemsBinding? = null
    private val binding: FragmentUpNextItemsBinding
        get() = _binding!!

    private lateinit var viewModel: UpNextViewModel

    private var itemTouchHelper: ItemTouchHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel =
            ViewModelProvider(this, UpNextViewModelFactory(requireContext()))[UpNextViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentUpNextItemsBinding.inflate(inflater, container, false)
        val view = binding.root
        setHasOptionsMenu(true)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.apply {
            title = "Up Next"
        }
        binding.itemList.apply {
            val dataAdapter = UpNextItemListAdapter()
            itemTouchHelper = ItemTouchHelper(object : UpNextItemTouchHelperCallback(requireContext()) {
                override fun onItemMove(fromPosition: Int, toPosition: Int) {
                    // The list leaves out the first queue entry, so each row index is shifted by
                    // one: dragging row 0 to row 2 moves queue entry 1 to entry 3.
                    viewModel.moveItem(fromPosition + 1, toPosition + 1)
                }

                override fun onItemDelete(item: UpNextItem, position: Int) {
                    // Deletion goes by item rather than by position, so no offset is needed here.
                    viewModel.deleteItem(item)
                }

            })
            itemTouchHelper?.attachToRecyclerView(this)

            layoutManager = LinearLayoutManager(requireActivity())
            adapter = dataAdapter.also {
                // The adapter reports taps, long presses and drag-handle touches back to this
                // fragment.
                it.listener = this@UpNextDialogFragment
            }
        }

        bind()
    }

    private fun bind() {
        viewModel.getUpNextItems().subscribe { upNextItems ->

            // The first entry is the item currently playing, so it is left out of the list
            val filteredItems = upNextItems.drop(1)

            // The dialog closes once nothing is queued after the current item, but the empty list
            // is still submitted below.
            if(filteredItems.isEmpty()) {
                dismiss()
            }

            (binding.itemList.adapter as UpNextItemListAdapter).submitList(filteredItems)

        }.disposedBy(disposeBag)
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        // Called when a drag handle is pressed, so the drag starts at once instead of waiting for
        // a long press.
        itemTouchHelper?.startDrag(viewHolder)
    }

    override fun onItemClick(item: UpNextItem) {
        activity?.let {
            // Uses the media controller attached to the host activity, and does nothing if the
            // fragment has no activity.
            viewModel.selectedItem(item, MediaControllerCompat.getMediaController(it))

            dismiss()
        }
    }

    override fun onItemLongClick(view: View, item: UpNextItem) {

    }

    override fun onDestroyView() {
        // Clearing the binding stops the fragment from holding views after they are destroyed.
        _binding = null
        super.onDestroyView()
    }

    /**
     * Any fragment already registered under the tag is removed first, so repeated calls do not
     * stack dialogs under the same tag.
     */
    fun show(manager: FragmentManager) {
        val prev = manager.findFragmentByTag(FRAGMENT_TAG)
        if (prev != null) {
            manager.beginTransaction().remove(prev).commit()
        }
        show(manager, FRAGMENT_TAG)
    }

    companion object {

        const val FRAGMENT_TAG = "FRAGMENT_TAG_UP_NEXT"

    }

}
