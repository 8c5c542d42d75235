/*
 * Shows the items of one bonus as a list and passes taps on to the hosting activity. After the
 * views are bound, the bonus is looked up from the mediaId argument and its content fills a
 * BonusContentRecyclerViewAdapter. Sticky palette and now-playing events then restyle the rows on
 * the main thread. A tap is routed by content type to the OnFragmentInteractionListener that the
 * host must implement. A long press opens a popup that queues the content through UpNextManager or
 * adds it to a playlist. The host must also be a LibraryActivity, because the title is set through
 * that cast.
 */
package com.vallavex.big_finish.library

import android.content.Context
import android.support.v4.media.session.MediaControllerCompat
import android.view.ContextMenu
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.vallavex.big_finish.BaseFragment
import com.vallavex.big_finish.BigFinish
import com.vallavex.big_finish.R
import com.vallavex.big_finish.mediaPlayerService.events.NowPlayingEvent
import com.vallavex.big_finish.mediaPlayerService.events.PaletteEvent
import com.vallavex.big_finish.model.Bonus
import com.vallavex.big_finish.model.BonusContent
import com.vallavex.big_finish.model.PlayableContent
import com.vallavex.big_finish.playlists.PlaylistsDialogFragment
import com.vallavex.big_finish.utils.MediaIDHelper
import com.vallavex.big_finish.utils.PlayableContentPopup
import com.vallavex.big_finish.utils.SimpleDividerItemDecoration
import com.vallavex.big_finish.utils.UpNextManager

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.FragmentArg
import org.androidannotations.annotations.ViewById
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class LibraryBonusContentFragment : BaseFragment(), BonusContentRecyclerViewAdapter.OnItemClickListener {

    companion object {
        const val FRAGMENT_TAG = "FRAGMENT_TAG_BONUS_CONTENT"
    }

    /**
     * Set at construction, so the flag already holds before any lifecycle callback runs.
     */
    init {
        useEventBus = true
    }

    /**
     * Supplied as a fragment argument and must resolve to a bonus, otherwise afterViews throws.
     */
    @FragmentArg lateinit var mediaId: String
    @ViewById protected lateinit var recyclerView: RecyclerView
    private lateinit var bonus: Bonus
    private var mListener: OnFragmentInteractionListener? = null

    @AfterViews
    fun afterViews() {
        // The !! throws NullPointerException when no bonus matches mediaId, so the fragment cannot
        // open without valid bonus data.
        bonus = MediaIDHelper.getBonus(requireContext(), mediaId)!!

        // toMutableList gives the adapter its own copy, so later changes to bonus.content do not
        // reach the list.
        recyclerView.adapter = BonusContentRecyclerViewAdapter(requireContext(), bonus.content.toMutableList()).apply {
            setOnItemClickListener(this@LibraryBonusContentFragment)
        }
        recyclerView.addItemDecoration(SimpleDividerItemDecoration(activity))

        (activity as LibraryActivity).setActionBarTitle(bonus.title)
    }

    override fun onResume() {
        super.onResume()
        // Redraws every row on return, so rows reflect anything that changed while the fragment
        // was paused.
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time rather than at the first tap when the host lacks the callbacks.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() +
                    " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Sticky delivery means the last posted palette is applied as soon as the fragment registers,
     * not only on the next change.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPaletteDidChange(event: PaletteEvent) {
        (recyclerView.adapter as BonusContentRecyclerViewAdapter)
                .changeHighlightColor(event.themeColors.accent)
    }

    /**
     * Sticky as well, so the item already playing is marked at once when the list appears.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onNowPlayingEvent(event: NowPlayingEvent) {
        (recyclerView.adapter as BonusContentRecyclerViewAdapter)
                .notifyNowPlayingContentChanged(event.nowPlayingContent)
    }

    override fun onItemClick(item: BonusContent) {
        when (item.type) {
            BonusContent.BonusContentType.AUDIO -> {
                // The index is a position in bonus.audioContent, not in the full content list, so
                // non-audio items are not counted. indexOf returns -1 if the item is absent from
                // that list.
                val index = bonus.audioContent.indexOf(item)
                mListener?.onSelectedAudio(this.bonus, item, index)
            }
            BonusContent.BonusContentType.PDF -> mListener?.onSelectedPDF(item)
            BonusContent.BonusContentType.IMAGE -> mListener?.onSelectedImage(item)
            else -> {}
        }
    }

    override fun onItemLongClick(view: View, item: PlayableContent) {
        // Each action builds a fresh UpNextManager on the current activity and is skipped when the
        // fragment is no longer attached.
        val listener = object : PlayableContentPopup.Listener<PlayableContent> {
            override fun onPlayNow(content: PlayableContent) {
                activity?.let {
                    UpNextManager(it).onPlayNow(content, MediaControllerCompat.getMediaController(it), false)
                }
            }

            override fun onPlayNext(content: PlayableContent) {
                activity?.let {
                    UpNextManager(it).onPlayNext(content, false)
                }
            }

            override fun onPlayLater(content: PlayableContent) {
                activity?.let {
                    UpNextManager(it).onPlayLater(content, false)
                }
            }
        }

        val builder = PlayableContentPopup.Builder<PlayableContent>(requireContext(), view, item, listener)
                .setPlaylistListener(object : PlayableContentPopup.PlaylistListener<PlayableContent> {
                    override fun onAddToPlaylist(content: PlayableContent) {
                        val fragment = PlaylistsDialogFragment.newInstance(listOf(content))
                        fragment.show(parentFragmentManager)
                    }
                })

        val playableContentPopup = builder.build()
        // The popup is given the current size of the up-next queue.
        val upNextItemCount = BigFinish.getUpNextRepo().getUpNextContent().size
        playableContentPopup.show(upNextItemCount)
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        // Only inflates the shared playable-content menu. Nothing in this class handles its
        // selections.
        val inflater = requireActivity().menuInflater
        inflater.inflate(R.menu.context_menu_playable, menu)
    }

    /**
     * Must be implemented by the host context, as enforced in onAttach.
     */
    interface OnFragmentInteractionListener {
        fun onSelectedPDF(bonusContent: BonusContent)
        fun onSelectedImage(bonusContent: BonusContent)
        fun onSelectedAudio(bonus: Bonus, bonusContent: BonusContent, index: Int)
    }
}
