/*
 * Pairs two required strings, token and id, read from customer JSON.
 */
package com.vallavex.big_finish.rest.responses

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CustomerInfo(val token: String, val id: String)
