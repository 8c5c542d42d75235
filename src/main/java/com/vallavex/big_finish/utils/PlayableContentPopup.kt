/*
 * Shows a popup menu of playback actions for one item of any type and routes the chosen action to
 * callbacks. A Builder gathers the context, anchor view, item and required playback listener, plus
 * optional playlist and delete listeners. build copies these into a new popup. Each show call then
 * decides which entries appear and displays the menu.
 */
package com.vallavex.big_finish.utils

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import com.vallavex.big_finish.R

/**
 * The constructor is private, so instances come only from Builder.build.
 */
class PlayableContentPopup<T> private constructor(builder: Builder<T>) {
    private var listener: Listener<T> = builder.listener
    private var playlistListener: PlaylistListener<T>? = builder.playlistListener
    private var deleteListener: DeleteListener<T>? = builder.deleteListener
    private val context: Context = builder.context
    private val anchor: View = builder.anchor
    private val content: T = builder.content

    fun show(queueCount: Int) {
        val menu = PopupMenu(context, anchor)
        menu.inflate(R.menu.playable_content_options)
        // The add-to-playlist and delete entries appear only when their listener was set on the
        // Builder.
        menu.menu.findItem(R.id.action_add_to_playlist).isVisible = playlistListener != null
        // Play later needs at least two queued items and play next needs at least one. For
        // example, a queueCount of 1 shows play next but hides play later, and 0 hides both.
        menu.menu.findItem(R.id.action_play_later).isVisible = queueCount > 1
        menu.menu.findItem(R.id.action_play_next).isVisible = queueCount > 0
        menu.menu.findItem(R.id.action_delete).isVisible = deleteListener != null
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_play_now -> {
                    listener.onPlayNow(content)
                    return@setOnMenuItemClickListener true
                }
                R.id.action_play_later -> {
                    listener.onPlayLater(content)
                    return@setOnMenuItemClickListener true
                }
                R.id.action_play_next -> {
                    listener.onPlayNext(content)
                    return@setOnMenuItemClickListener true
                }
                R.id.action_add_to_playlist -> {
                    playlistListener?.onAddToPlaylist(content)
                    return@setOnMenuItemClickListener true
                }
                R.id.action_delete -> {
                    deleteListener?.onDelete(content)
                    return@setOnMenuItemClickListener true
                }
                else -> return@setOnMenuItemClickListener false
            }
        }
        menu.show()
    }

    interface Listener<T> {
        fun onPlayNow(content: T)
        fun onPlayLater(content: T)
        fun onPlayNext(content: T)
    }

    interface PlaylistListener<T> {
        fun onAddToPlaylist(content: T)
    }

    interface DeleteListener<T> {
        fun onDelete(content: T)
    }

    /**
     * Required values come in through the constructor. The optional listeners are set through
     * chained setters that return this same Builder.
     */
    class Builder<T>(
            val context: Context,
            val anchor: View,
            val content: T,
            val listener: Listener<T>
    ) {
        var playlistListener: PlaylistListener<T>? = null
            private set
        var deleteListener: DeleteListener<T>? = null
            private set

        fun setPlaylistListener(listener: PlaylistListener<T>): Builder<T> {
            playlistListener = listener

            return this
        }

        fun setDeleteListener(listener: DeleteListener<T>): Builder<T> {
            deleteListener = listener

            return this
        }

        /**
         * Each call makes a new popup that reads the Builder's values as they are at that moment.
         */
        fun build(): PlayableContentPopup<T> {
            return PlayableContentPopup(this)
        }
    }
}
