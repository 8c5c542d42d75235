/*
 * Exposes the PlayableContent an object carries, for callers that need only that.
 */
package com.vallavex.big_finish.utils

import com.vallavex.big_finish.model.PlayableContent

interface PlayableContentHolder {
    val content: PlayableContent
}
