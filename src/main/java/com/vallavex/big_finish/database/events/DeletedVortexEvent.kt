/*
 * Event that deleteVortexFromDevice posts after it clears the vortex's path.
 */
package com.vallavex.big_finish.database.events

import com.vallavex.big_finish.model.Vortex

class DeletedVortexEvent(val vortex: Vortex)
