/*
 * Event object that carries a list of Playlist objects.
 */
package com.vallavex.big_finish.database.events

import com.vallavex.big_finish.model.Playlist

class PlaylistsDidChangeEvent(val playlists: List<Playlist>)
