package com.drateto.telegram.kotlin.subbrokerage

import android.content.Context
import com.google.gson.Gson
import json.JsonKey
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
        @JsonKey("pid")
        lateinit var pid: String
        @JsonKey("uid")
        lateinit var uid: String
        @JsonKey("org")
        var org: String? = null
        @JsonKey("hid")
        var hid: String? = null
        @JsonKey("exgs")
        var exgs: String? = null

        override fun toString(): String {
            // Produces a readable form for logs; this is not valid JSON.
            return "{exgs:$exgs, pid:$pid, uid:$uid, org:$org, hid:$hid}"
        }
    }

    class Response {
        @JsonKey("exg")
        var exg: String? = null
        @JsonKey("cid")
        var cid: String? = null
        @JsonKey("isprof")
        var isprof: String? = null
        @JsonKey("auth")
        var auth: String? = null  // R=即時報價, D=延遲報價
        @JsonKey("reason")
        var reason: String? = null
        @JsonKey("pushtks")
        var pushtks: List<String>? = null
        @JsonKey("pid")
        var pid: String? = null

        override fun toString(): String {
            return "{exg:$exg, cid:$cid, isprof:$isprof, auth:$auth, reason:$reason, pushtks:${pushtks?.joinToString(separator = ",", prefix = "[", postfix = "]") ?: ""}, pid:$pid}"
        }
    }
}
