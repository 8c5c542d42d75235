/*
 * Carries an error message together with the downloadable content it concerns.
 */
package com.vallavex.big_finish.download.events

import com.vallavex.big_finish.model.DownloadableContent

class DownloadErrorEvent(val message: String, val content: DownloadableContent)
