/*
 * Event pairing one Bonus with a list of its BonusContent.
 */
package com.vallavex.big_finish.database.events

import com.vallavex.big_finish.model.Bonus
import com.vallavex.big_finish.model.BonusContent

class DeletedBonusEvent(val bonus: Bonus, val audioContent: List<BonusContent>)
