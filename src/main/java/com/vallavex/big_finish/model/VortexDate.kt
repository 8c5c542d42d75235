/*
 * Gives a Date a distinct type by copying its millisecond timestamp.
 */
package com.vallavex.big_finish.model

import java.util.Date

class VortexDate(date: Date):Date(date.time) {

}
