/*
 * Event object that holds one Boxset as a read-only property.
 */
package com.vallavex.big_finish.database.events

import com.vallavex.big_finish.model.Boxset

class BoxsetWasUnmountedEvent(val boxset: Boxset)
