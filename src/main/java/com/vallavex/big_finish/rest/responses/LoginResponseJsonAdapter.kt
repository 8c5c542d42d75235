/*
 * Builds LoginResponse from a JSON object with keys Customer and login_failed, and writes it back.
 * Unlike the other response adapters here, neither key is required. After the object closes, a
 * fresh LoginResponse is created with its defaults, and only fields present in the JSON overwrite
 * them. toJson always writes both keys.
 */
package com.vallavex.big_finish.rest.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LoginResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LoginResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("Customer",
        "login_failed")

    /**
     * Typed as nullable so that a null result can be stored directly in customerInfo.
     */
    private val nullableCustomerInfoAdapter: JsonAdapter<CustomerInfo?> =
        moshi.adapter(CustomerInfo::class.java, emptySet(), "customerInfo")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "loginFailed")

    override fun toString(): String = "GeneratedJsonAdapter(LoginResponse)"

    override fun fromJson(reader: JsonReader): LoginResponse {
        var customerInfo: CustomerInfo? = null
        var loginFailed: Boolean? = null
        reader.beginObject()
        // Records that the Customer key appeared, so whatever it parsed to, even null, replaces
        // the default.
        var customerInfo_set = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    customerInfo = nullableCustomerInfoAdapter.fromJson(reader)
                    customerInfo_set = true
                }
                // login_failed may be absent, but a null result from the Boolean adapter throws
                // JsonDataException.
                1 -> loginFailed = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'loginFailed' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = LoginResponse()
        result.customerInfo = if (customerInfo_set) customerInfo else result.customerInfo
        // For example, an object holding only login_failed true gives loginFailed true and leaves
        // customerInfo at its default null.
        result.loginFailed = loginFailed ?: result.loginFailed
        return result
    }

    override fun toJson(writer: JsonWriter, value: LoginResponse?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("Customer")
        nullableCustomerInfoAdapter.toJson(writer, value.customerInfo)
        writer.name("login_failed")
        booleanAdapter.toJson(writer, value.loginFailed)
        writer.endObject()
    }
}
