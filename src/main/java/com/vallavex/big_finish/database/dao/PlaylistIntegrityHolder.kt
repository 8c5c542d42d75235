/*
 * Holds a media id, playlist id and persistent id as one value.
 */
package com.vallavex.big_finish.database.dao

internal data class PlaylistIntegrityHolder(val mediaId: String, val playlistId: Int, val persistentId: Int)
