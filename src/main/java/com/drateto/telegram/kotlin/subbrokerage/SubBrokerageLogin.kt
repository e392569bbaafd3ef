package com.drateto.telegram.kotlin.subbrokerage

import android.content.Context
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import app.net.AppLog
import app.net.Callback
import app.net.HttpRequest
import app.prefs2.FileStorage

/**
 * Posts login data as a JSON body to the login API on one of the shared endpoints.
 */
class SubBrokerageLogin(context: Context) : SubBrokerageBase(context) {
    val API = "public/v1/login"
    companion object {
        /**
         * The server answers with a JSON array, one Response per entry; the result is returned as
         * a List.
         */
        fun parser(data: String): List<Response> {
            val gson = Gson()
            return gson.fromJson(data, Array<Response>::class.java).toList()
        }
    }

    fun send(request: Request, callback: Callback?) {
        val gson = Gson()
        val params = HttpRequest()
        params.label = "POST"
        // The flags and result type are passed to the HTTP layer as given, without being
        // interpreted here.
        params.flags = 1
        params.resultType = 2
        val body = gson.toJson(request)
        AppLog.log(body)
        // The request is serialized with Gson, logged, then sent as UTF-8 bytes.
        params.body = FileStorage.getUtf8Bytes(body)
        sendHttp(params, API, callback)
    }

    /**
     * pid and uid are lateinit and must be set before send, or Gson serialization fails; the
     * others may stay null.
     */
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
            // Produces a readable form for logs; this is not valid JSON.
            return "{exgs:$exgs, pid:$pid, uid:$uid, org:$org, hid:$hid}"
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
        @SerializedName("pushtks")
        var pushtks: List<String>? = null
        @SerializedName("pid")
        var pid: String? = null

        override fun toString(): String {
            return "{exg:$exg, cid:$cid, isprof:$isprof, auth:$auth, reason:$reason, pushtks:${pushtks?.joinToString(separator = ",", prefix = "[", postfix = "]") ?: ""}, pid:$pid}"
        }
    }
}
