/*
 * Holds the NYSE order endpoint path and the field holders for its request and response.
 */
package com.drateto.telegram.kotlin.subbrokerage

import android.content.Context

class SubBrokerageNyseOrder(context: Context) : SubBrokerageBase(context) {

    val API = "public/v1/nyse/order"

    class Request {
        /**
         * uid and pid must be assigned before they are read, or Kotlin throws
         * UninitializedPropertyAccessException. hid, offset and limit may stay null.
         */
        lateinit var uid: String
        lateinit var pid: String
        var hid: String? = null
        var offset: String? = null
        var limit: String? = null

    }
    class Response {
        var uid: String? = null
        var pid: String? = null
        var orderNo: String? = null
        var cid: String? = null
}}
