/*
 * Wraps a single downloadable content item as an event payload, nothing more.
 */
package com.vallavex.big_finish.download.events

import com.vallavex.big_finish.model.DownloadableContent

class DownloadStoppedEvent(val content: DownloadableContent)
