/*
 * Links playable content to a playlist by id. Because order is declared in the body, equals and
 * copy leave it out.
 */
package com.vallavex.big_finish.model

import com.vallavex.big_finish.utils.PlayableContentHolder

data class PlaylistItem(val persistentId : Int, val playlistId : Int, override val content : PlayableContent) : PlayableContentHolder {
    var order : Int = 0
}
