/*
 * An empty class: posting an instance is the whole event, with no data.
 */
package com.vallavex.big_finish.mediaPlayerService.events

class EndOfQueueEvent
