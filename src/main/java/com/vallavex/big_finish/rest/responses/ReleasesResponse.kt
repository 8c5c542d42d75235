/*
 * Holds the set of boxsets returned by a releases request.
 */
package com.vallavex.big_finish.rest.responses

import com.vallavex.big_finish.model.Boxset

class ReleasesResponse(val boxsets: Set<Boxset>)
