/*
 * Shows the items of one playlist, lets the user reorder them by dragging, delete them by swiping,
 * rename the playlist and start playback. newInstance stores the playlist id in the arguments,
 * onCreate builds the view model from that id, and onCreateView inflates the layout and sets the
 * action bar title. onViewCreated wires the adapter, touch helper and empty view, then bind
 * subscribes to the view model's item stream and passes each list to the adapter. Taps, long
 * presses and drag handles in the adapter call back into this fragment, which hands the work to
 * the view model, using the hosting activity's media controller for playback.
 */
package com.vallavex.big_finish.playlists

import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.vallavex.big_finish.BaseFragment
import com.vallavex.big_finish.BigFinish
import com.vallavex.big_finish.R
import com.vallavex.big_finish.databinding.FragmentPlaylistItemsBinding
import com.vallavex.big_finish.library.LibraryActivity
import com.vallavex.big_finish.model.Playlist
import com.vallavex.big_finish.model.PlaylistItem
import com.vallavex.big_finish.utils.disposedBy
import com.vallavex.big_finish.utils.PlayableContentPopup
import com.vallavex.big_finish.viewModels.PlaylistItemsViewModel
import com.vallavex.big_finish.viewModels.PlaylistItemsViewModelFactory

class PlaylistItemsFragment : BaseFragment(), PlaylistItemListAdapter.Listener {
    private var _binding: FragmentPlaylistItemsBinding? = null
    /**
     * Throws if read before onCreateView has assigned _binding.
     */
    private val binding: FragmentPlaylistItemsBinding get() = _binding!!
    lateinit var viewModel: PlaylistItemsViewModel
    /**
     * Kept as a field so onStartDrag can start drags that the adapter begins, since long-press
     * dragging is turned off below.
     */
    private var itemTouchHelper: ItemTouchHelper? = null

    companion object {
        const val FRAGMENT_TAG = "FRAGMENT_TAG_PLAYLIST_ITEMS"
        const val ARG_PLAYLIST_ID = "ARG_PLAYLIST_ID"

        @JvmStatic
        fun newInstance(playlist: Playlist): PlaylistItemsFragment {
            return PlaylistItemsFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PLAYLIST_ID, playlist.persistentId)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If there are no arguments, -1 is handed to the factory unchanged.
        val playlistId = arguments?.getInt(ARG_PLAYLIST_ID) ?: -1

        val factory = PlaylistItemsViewModelFactory(requireContext(), playlistId)
        // The provider is scoped to this fragment, so it returns the same view model after a
        // configuration change.
        viewModel = ViewModelProvider(this, factory).get(PlaylistItemsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPlaylistItemsBinding.inflate(inflater, container, false)

        // Reads viewModel.playlist, which relies on onCreate having already created the view
        // model.
        updateTitle()

        (activity as LibraryActivity?)?.setDrawerEnabled(false)

        // Without this call onCreateView's menu hooks are not invoked and the rename action never
        // appears.
        setHasOptionsMenu(true)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.itemList.apply {
            val adapter = PlaylistItemListAdapter()


            val callback = object : PlaylistItemTouchHelperCallback(requireContext()) {
                override fun onItemMove(fromPosition: Int, toPosition: Int) {
                    viewModel.movePlaylistItem(fromPosition, toPosition)
                }

                // The item stays swiped until the dialog resolves: confirming hands deletion to
                // the view model, while cancelling redraws the row at its position.
                override fun onItemDelete(item: PlaylistItem, position: Int) {
                    MaterialDialog.Builder(requireActivity())
                            .title("Delete Item From Playlist?")
                            .content(item.content.title)
                            .positiveText("Delete")
                            .negativeText("Cancel")
                            .onPositive { _, _ ->
                                viewModel.deletePlaylistItem(item)
                            }
                            .cancelListener {
                                // reset the swipe state of the playlist item
                                adapter.notifyItemChanged(position)
                            }
                            .show()
                }

                // Drags start only through onStartDrag, never from a long press on the row.
                override fun isLongPressDragEnabled(): Boolean {
                    return false
                }
            }

            // Both a swipe and a drag on itemList go through this helper and the callback above.
            val itemTouchHelper = ItemTouchHelper(callback)
            itemTouchHelper.attachToRecyclerView(this)

            this@PlaylistItemsFragment.itemTouchHelper = itemTouchHelper
            setAdapter(adapter)
            // The lambda reports the adapter's item count, which the empty view uses to decide
            // when the empty layout should show.
            setEmptyView(binding.emptyConstraintLayout) {
                adapter.itemCount
            }

            // The listener is set last, after the touch helper and adapter are in place.
            adapter.listener = this@PlaylistItemsFragment
        }

        bind()
    }

    private fun bind() {
        // Each emitted list replaces the adapter's contents, and the subscription is added to
        // disposeBag from BaseFragment.
        viewModel.getPlaylistItems().subscribe { items ->
            (binding.itemList.adapter as PlaylistItemListAdapter).submitList(items)
        }.disposedBy(disposeBag)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.playlist_items, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.action_rename -> {
                renamePlaylist()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun renamePlaylist() {
        // The false flag in input disallows an empty name, so rename is only called with non-empty
        // text.
        MaterialDialog.Builder(requireActivity())
                .title("Rename")
                .input("Name", null, false) { _, input ->
                    viewModel.rename(input.toString())
                    // The title is refreshed straight away because it was set only once, in
                    // onCreateView.
                    updateTitle()
                }
                .positiveText("Save")
                .negativeText("Cancel")
                .show()
    }

    private fun updateTitle() {
        val act = activity as LibraryActivity?

        if (act != null) {
            // Falls back to a fixed title when the view model has no playlist.
            act.setActionBarTitle(viewModel.playlist?.name ?: "Unknown Playlist")
        }
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper?.startDrag(viewHolder)
    }

    override fun onItemClick(item: PlaylistItem) {
        // Nothing is played if the fragment is no longer attached to an activity.
        activity?.let {
            viewModel.playFromItemNow(item, MediaControllerCompat.getMediaController(it))
        }
    }

    override fun onItemLongClick(view: View, item: PlaylistItem) {
        val contentPopup = PlayableContentPopup.Builder(requireContext(), view, item, object : PlayableContentPopup.Listener<PlaylistItem> {
            override fun onPlayNow(content: PlaylistItem) {
                activity?.let {
                    viewModel.playNow(content, MediaControllerCompat.getMediaController(it))
                }
            }

            override fun onPlayNext(content: PlaylistItem) {
                viewModel.playNext(content)
            }

            override fun onPlayLater(content: PlaylistItem) {
                viewModel.playLater(content)
            }
        }).setDeleteListener(object : PlayableContentPopup.DeleteListener<PlaylistItem> {
            override fun onDelete(content: PlaylistItem) {
                viewModel.deletePlaylistItem(content)
            }
        }).build()

        // The popup is given how many entries are currently in the up-next queue.
        contentPopup.show(BigFinish.getUpNextRepo().getUpNextContent().size)
    }
}
