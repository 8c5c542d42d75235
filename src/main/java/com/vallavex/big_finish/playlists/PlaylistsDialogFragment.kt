/*
 * Shows a dialog that lists the user's playlists so the content given to newInstance can be added
 * to one of them. newInstance stores the content's media IDs as a serializable argument, and
 * onCreate reads them back to build the view model through its factory. onViewCreated sets up an
 * adapter that cannot be rearranged and subscribes to the view model's playlists, sending each
 * emitted list to the adapter. Tapping a playlist adds the content and dismisses the dialog. The
 * toolbar menu opens a name prompt for creating a new playlist.
 */
package com.vallavex.big_finish.playlists

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.vallavex.big_finish.BaseDialogFragment
import com.vallavex.big_finish.R
import com.vallavex.big_finish.databinding.FragmentPlaylistsPickerBinding
import com.vallavex.big_finish.model.PlayableContent
import com.vallavex.big_finish.model.Playlist
import com.vallavex.big_finish.utils.EmptyRecyclerView
import com.vallavex.big_finish.utils.disposedBy
import com.vallavex.big_finish.viewModels.PlaylistsViewModel
import com.vallavex.big_finish.viewModels.PlaylistsViewModelFactory

import java.io.Serializable

class PlaylistsDialogFragment : BaseDialogFragment(), PlaylistListAdapter.Listener, Toolbar.OnMenuItemClickListener {

    private var _binding: FragmentPlaylistsPickerBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, while _binding is non-null.
     */
    private val binding get() = _binding!!

    private lateinit var viewModel: PlaylistsViewModel
    private lateinit var viewModelFactory: PlaylistsViewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments this yields null, which is passed straight to the factory.
        val contentList = arguments?.getSerializable(ARG_CONTENT) as List<String>?
        viewModelFactory = PlaylistsViewModelFactory(requireContext(), contentList)
        viewModel = ViewModelProvider(this, viewModelFactory).get(PlaylistsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPlaylistsPickerBinding.inflate(inflater, container, false)
        setHasOptionsMenu(true)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = binding.itemList
        val adapter = PlaylistListAdapter()
        list.layoutManager = LinearLayoutManager(requireActivity())
        list.adapter =  adapter
        // The empty view's visibility is judged from the adapter's item count.
        list.setEmptyView(binding.emptyConstraintLayout, EmptyRecyclerView.EmptyRecyclerViewCallback(adapter::getItemCount))
        // Takes effect because no holder exists yet, since rows are only created once bind submits
        // a list.
        adapter.enableRearranging = false
        adapter.listener = this
        bind()
        setupToolbar()
    }

    private fun bind() {
        // Each emitted list replaces the adapter's contents through ListAdapter diffing, and the
        // subscription is added to disposeBag.
        viewModel.getPlaylists().subscribe {
            val adapter = binding.itemList.adapter as PlaylistListAdapter
            adapter.submitList(it)
        }.disposedBy(disposeBag)
    }

    private fun setupToolbar() {
        binding.toolbar.title = "Playlists"
        binding.toolbar.inflateMenu(R.menu.playlists)
        binding.toolbar.setOnMenuItemClickListener(this)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_create_playlist -> {
                createNewPlaylist()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroyView() {
        // Dropping the binding lets the view hierarchy be released while the fragment itself lives
        // on.
        _binding = null
        super.onDestroyView()
    }

    fun show(manager: FragmentManager) {
        // Removing any fragment already under FRAGMENT_TAG keeps at most one picker shown through
        // this method.
        manager.findFragmentByTag(FRAGMENT_TAG)?.let {
            manager.beginTransaction().remove(it).commit()
        }
        show(manager, FRAGMENT_TAG)
    }

    private fun createNewPlaylist() {
        MaterialDialog.Builder(requireActivity())
            .title("New Playlist")
            .content("Enter playlist name.")
            .input("Name", null, false) { _, input ->
                this.viewModel.createNewPlaylist(input.toString())
            }
            .positiveText("Create Playlist")
            .negativeText("Cancel")
            .show()
    }

    override fun onItemClick(item: Playlist) {
        viewModel.addContentToPlaylist(item)
        dismiss()
    }

    /**
     * Long clicks and drags do nothing here, since the picker's rows cannot be rearranged.
     */
    override fun onItemLongClick(view: View, item: Playlist) {
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
    }

    companion object {
        private const val ARG_CONTENT = "ARG_CONTENT"
        const val FRAGMENT_TAG = "FRAGMENT_TAG_PLAYLISTS_PICKER"

        @JvmStatic
        fun newInstance(content: List<PlayableContent>): PlaylistsDialogFragment {
            val args = Bundle()
            val fragment = PlaylistsDialogFragment()
            // For two content items this stores a two-element list of their media IDs, which
            // onCreate reads back as List<String>.
            args.putSerializable(ARG_CONTENT, content.map { it.mediaId } as Serializable)
            fragment.arguments = args
            return fragment
        }
    }
}
