/*
 * Event object that holds one Track as a read-only property.
 */
package com.vallavex.big_finish.database.events

import com.vallavex.big_finish.model.Track

class LoadedTrackChaptersEvent(val track: Track)
