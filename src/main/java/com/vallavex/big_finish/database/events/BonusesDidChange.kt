/*
 * Marker event with no fields; its type alone is the message.
 */
package com.vallavex.big_finish.database.events

class BonusesDidChange
