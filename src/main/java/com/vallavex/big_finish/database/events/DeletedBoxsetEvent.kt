/*
 * Event pairing one Boxset with a list of its Track objects.
 */
package com.vallavex.big_finish.database.events

import com.vallavex.big_finish.model.Boxset
import com.vallavex.big_finish.model.Track

class DeletedBoxsetEvent(val boxset: Boxset, val tracks: List<Track>)
