/*
 * Shows the user's playlists in a list that can be reordered by dragging and deleted by swiping or
 * long-pressing. Non-empty playlists also offer play now, next or later actions. The view model is
 * built in onCreate, the view binding is inflated in onCreateView, and the list is wired up in
 * onViewCreated, where bind subscribes to the playlists and hands each emitted list to the
 * adapter. Creating, moving, deleting and playing are all passed to the view model; the fragment
 * only shows dialogs and the list.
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

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.vallavex.big_finish.BaseFragment
import com.vallavex.big_finish.BigFinish
import com.vallavex.big_finish.R
import com.vallavex.big_finish.databinding.FragmentPlaylistsBinding
import com.vallavex.big_finish.library.LibraryActivity
import com.vallavex.big_finish.model.Playlist
import com.vallavex.big_finish.utils.EmptyRecyclerView
import com.vallavex.big_finish.utils.PlayableContentPopup
import com.vallavex.big_finish.utils.disposedBy
import com.vallavex.big_finish.viewModels.PlaylistsViewModel
import com.vallavex.big_finish.viewModels.PlaylistsViewModelFactory

class PlaylistsFragment: BaseFragment(), PlaylistListAdapter.Listener {
    private var _binding: FragmentPlaylistsBinding? = null
    /**
     * Throws when used outside the span between onCreateView and onDestroyView, because _binding
     * is null there.
     */
    private val binding get() = _binding!!

    companion object {
        const val FRAGMENT_TAG = "FRAGMENT_TAG_PLAYLISTS"
    }

    private lateinit var viewModel: PlaylistsViewModel
    private lateinit var viewModelFactory: PlaylistsViewModelFactory

    /**
     * Created once per fragment instance, so it outlives any single view; its listener is set
     * again in each onViewCreated.
     */
    private val adapter = PlaylistListAdapter()
    private var itemTouchHelper: ItemTouchHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModelFactory = PlaylistsViewModelFactory(requireContext())
        // The provider is scoped to this fragment, and the factory is needed because the view
        // model is built from a Context.
        viewModel = ViewModelProvider(this, viewModelFactory).get(PlaylistsViewModel::class.java)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPlaylistsBinding.inflate(inflater, container, false)

        // Set up the action bar.
        val activity = activity as LibraryActivity?
        activity?.setActionBarTitle(getString(R.string.nav_title_playlists))
        activity?.setDrawerEnabled(true)
        setHasOptionsMenu(true)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val itemList = binding.itemList
        // Moves are forwarded with adapter positions, and swipe deletes go through the
        // confirmation dialog. Long-press dragging is turned off, so a drag starts only when the
        // adapter calls onStartDrag.
        itemTouchHelper = object: PlaylistTouchHelperCallback(requireContext()) {
            override fun onItemMove(fromPosition: Int, toPosition: Int) { viewModel.movePlaylist(fromPosition, toPosition) }

            override fun onItemDelete(item: Playlist, position: Int) { requestDeletePlaylist(item, position) }

            override fun isLongPressDragEnabled(): Boolean {
                return false
            }
        }.run { ItemTouchHelper(this) }
        itemTouchHelper?.attachToRecyclerView(itemList)
        itemList.layoutManager = LinearLayoutManager(requireActivity())
        itemList.adapter = adapter
        // The empty view's visibility follows the adapter's item count, so an empty playlist list
        // shows the placeholder layout.
        itemList.setEmptyView(binding.emptyConstraintLayout, EmptyRecyclerView.EmptyRecyclerViewCallback(adapter::getItemCount))
        itemTouchHelper?.attachToRecyclerView(itemList)
        adapter.listener = this
        bind()
    }

    private fun bind() {
        viewModel.getPlaylists().subscribe {
            // An emission that arrives while no view exists is dropped, since reading binding then
            // would throw.
            if (_binding == null) return@subscribe
            val itemList = binding.itemList
            (itemList.adapter as PlaylistListAdapter).submitList(it)
        }.disposedBy(disposeBag)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.playlists, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Returning true marks the item as consumed; any other item falls through to the
            // superclass.
            R.id.action_create_playlist -> {
                createNewPlaylist()
                return true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onDestroyView() {
        // Cleared so the fragment keeps no reference to the destroyed view hierarchy.
        _binding = null
        super.onDestroyView()
    }

    private fun createNewPlaylist() {
        MaterialDialog.Builder(requireActivity())
            .title("New Playlist")
            .content("Enter playlist name.")
            .input("Name", null, false) { _, input ->
                val playlistName = input.toString()
                viewModel.createNewPlaylist(playlistName)
            }
            .positiveText("Create Playlist")
            .negativeText("Cancel")
            .show()
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        // Called by the adapter, which is the only way a drag starts, since long-press dragging is
        // disabled.
        itemTouchHelper?.startDrag(viewHolder)
    }

    override fun onItemClick(item: Playlist) {
        navigateToPlaylist(requireActivity().supportFragmentManager, item)
    }

    override fun onItemLongClick(view: View, item: Playlist) {
        // Only playlists that hold items get the playback popup. An empty playlist goes straight
        // to the delete confirmation.
        if (item.items.isNotEmpty()) {
            val listener = object: PlayableContentPopup.Listener<Playlist> {
                override fun onPlayNow(content: Playlist) {
                    // If the fragment has been detached by the time the popup action fires,
                    // nothing is played.
                    val activity = activity ?: return
                    val mediaController = MediaControllerCompat.getMediaController(activity)
                    viewModel.playNow(content, mediaController)
                }

                override fun onPlayNext(content: Playlist) {
                    viewModel.playNext(content)
                }

                override fun onPlayLater(content: Playlist) {
                    viewModel.playLater(content)
                }
            }
            PlayableContentPopup.Builder(requireContext(), view, item, listener)
                .setDeleteListener(object: PlayableContentPopup.DeleteListener<Playlist> {
                    override fun onDelete(content: Playlist) {
                        viewModel.deletePlaylist(content)
                    }
                })
                .build()
                .show(BigFinish.getUpNextRepo().getUpNextContent().size)

        } else {
            requestDeletePlaylist(item, 0)
        }
    }

    private fun navigateToPlaylist(fm: FragmentManager, playlist: Playlist) {
        val fragment = PlaylistItemsFragment.newInstance(playlist)
        // Using replace with addToBackStack lets Back return to this list.
        fm.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .replace(R.id.content_container, fragment, "FRAGMENT_TAG_PLAYLIST_ITEMS")
            .addToBackStack(null)
            .commit()
    }

    /**
     * If the dialog is cancelled, the row at position is rebound. This redraws a row the touch
     * helper had swiped away, so it reappears. Deletion happens only on the positive button.
     */
    private fun requestDeletePlaylist(playlist: Playlist, position: Int) {
        MaterialDialog.Builder(requireActivity())
            .title("Delete Playlist?")
            .content(playlist.name)
            .positiveText("Delete")
            .negativeText("Cancel")
            .onPositive { _,_ -> viewModel.deletePlaylist(playlist) }
            .cancelListener { adapter.notifyItemChanged(position) }
            .show()
    }
}
