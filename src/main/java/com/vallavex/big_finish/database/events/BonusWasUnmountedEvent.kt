/*
 * Event object that holds one Bonus as a read-only property.
 */
package com.vallavex.big_finish.database.events

import com.vallavex.big_finish.model.Bonus

class BonusWasUnmountedEvent(val bonus: Bonus)
