/*
 * Requests the NYSE form through the shared SubBrokerageBase HTTP helper and passes the result to
 * the given callback, which may be null.
 */
package com.drateto.telegram.kotlin.subbrokerage

import android.content.Context
import app.net.Callback
import app.net.HttpRequest

class SubBrokerageNyseForm(context: Context) : SubBrokerageBase(context) {

    val API = "public/v1/nyse/form"

    fun send(callback: Callback?) {
        val request = HttpRequest().apply {
            label = "GET"
            flags = 1
            resultType = 2
        }
        super.sendHttp(request, API, callback)
    }
}
