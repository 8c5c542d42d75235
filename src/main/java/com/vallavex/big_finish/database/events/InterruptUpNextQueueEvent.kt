/*
 * Event that carries a list of PlayableContent items as a property.
 */
package com.vallavex.big_finish.database.events

import com.vallavex.big_finish.model.PlayableContent

class InterruptUpNextQueueEvent(val content: List<PlayableContent>)
