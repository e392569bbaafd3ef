package com.drateto.telegram.kotlin.subbrokerage

import android.content.Context
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import app.net.Callback
import app.net.HttpRequest

/**
 * Queries login information with a GET, carrying every field in the query string.
 */
class SubBrokerageLoginInfo(context: Context) : SubBrokerageBase(context) {
    /**
     * Five %s slots are filled in order: pid, uid, org, hid, exgs.
     */
    val API = "public/v1/logininfo?pid=%s&uid=%s&org=%s&hid=%s&exgs=%s"
    companion object {
        fun parser(data: String): List<Response> {
            val gson = Gson()
            return gson.fromJson(data, Array<Response>::class.java).toList()
        }
    }

    fun send(request: Request, callback: Callback?) {
        val params = HttpRequest()
        params.label = "GET"
        params.flags = 1
        params.resultType = 2
        // Values are inserted without URL-encoding, and null fields become the text "null".
        val apiWithParams = String.format(
            API,
            request.pid,
            request.uid,
            request.org,
            request.hid,
            request.exgs
        )
        sendHttp(params, apiWithParams, callback)
    }

    class Request {
        @SerializedName("pid")
        lateinit var pid: String
        @SerializedName("uid")
        lateinit var uid: String
        @SerializedName("org")
        var org: String? = null
        @SerializedName("hid")
        var hid: String? = null
        @SerializedName("exgs")
        var exgs: String? = null

        override fun toString(): String {
            // Lists the fields in a different order from the API template and is used only for
            // display.
            return "exgs=$exgs&pid=$pid&uid=$uid&org=$org&hid=$hid"
        }
    }

    class Response {
        @SerializedName("exg")
        var exg: String? = null
        @SerializedName("cid")
        var cid: String? = null
        @SerializedName("isprof")
        var isprof: String? = null
        @SerializedName("auth")
        var auth: String? = null  // R=即時報價, D=延遲報價
        @SerializedName("reason")
        var reason: String? = null
        @SerializedName("loginLogID")
        var loginLogID: String? = null
        /**
         * Note the uppercase key, which sits alongside the lowercase uid used in the request.
         */
        @SerializedName("UID")
        var UID: String? = null
        @SerializedName("pid")
        var pid: String? = null

        override fun toString(): String {
            return "{exg:$exg, cid:$cid, isprof:$isprof, auth:$auth, reason:$reason, loginLogID:$loginLogID, UID:$UID, pid:$pid}"
        }
    }
}
