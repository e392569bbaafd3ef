/*
 * Maps a JSON push payload to a typed object with Gson, using SerializedName to tie each field to
 * its JSON key.
 */
package com.drateto.telegram.kotlin.subbrokerage

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class SubBrokeragePushResponse {
    @SerializedName("cid") var cid: String? = null
    @SerializedName("exg") var exg: String? = null
    @SerializedName("isprof") var isprof: String? = null
    @SerializedName("auth") var auth: String? = null
    @SerializedName("reason") var reason: String? = null

    companion object {
        /**
         * Uses a new Gson for each call. Keys missing from the JSON leave their fields null, and
         * malformed JSON makes Gson throw JsonSyntaxException.
         */
        fun parser(data: String): SubBrokeragePushResponse =
            Gson().fromJson(data,SubBrokeragePushResponse::class.java)
    }
}
