/*
 * Login reply with optional customer data and a failure flag defaulting to false.
 */
package com.vallavex.big_finish.rest.responses

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LoginResponse {
    @Json(name = "Customer")
    var customerInfo: CustomerInfo? = null
    @Json(name = "login_failed")
    @get:JvmName("loginFailed")
    var loginFailed: Boolean = false
}
