/*
 * Event pairing a playlist id with that playlist's list of items.
 */
package com.vallavex.big_finish.database.events

import com.vallavex.big_finish.model.PlaylistItem

class PlaylistItemsDidChangeEvent(val playlistId: Int, val items: List<PlaylistItem>)
