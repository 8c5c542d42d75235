/*
 * Event object that carries a list of UpNextItem objects.
 */
package com.vallavex.big_finish.database.events

import com.vallavex.big_finish.model.UpNextItem

class UpNextItemsDidChangeEvent(val items: List<UpNextItem>)
