/*
 * VortexDAO posts this with a snapshot list of every cached vortex.
 */
package com.vallavex.big_finish.database.events

import com.vallavex.big_finish.model.Vortex

class VortexesDidChangeEvent(val vortexes: List<Vortex>)
