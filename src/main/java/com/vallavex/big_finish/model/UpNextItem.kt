/*
 * Wraps playable content as an up-next entry with a mutable position.
 */
package com.vallavex.big_finish.model

import com.vallavex.big_finish.utils.PlayableContentHolder

data class UpNextItem(val persistentId : Int, override val content : PlayableContent) : PlayableContentHolder {
    var order : Int = 0
}
