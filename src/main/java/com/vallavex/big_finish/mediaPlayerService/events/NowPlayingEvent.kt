/*
 * Wraps one nullable PlayableContent, so receivers must handle null.
 */
package com.vallavex.big_finish.mediaPlayerService.events

import com.vallavex.big_finish.model.PlayableContent

class NowPlayingEvent(val nowPlayingContent: PlayableContent?)
