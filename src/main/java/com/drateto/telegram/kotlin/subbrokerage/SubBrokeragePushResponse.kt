package com.drateto.telegram.kotlin.subbrokerage

import com.google.gson.Gson
import r7.c_2

/**
 * Field names in each annotation give the JSON keys, so renaming a property leaves its mapping
 * unchanged.
 */
class SubBrokeragePushResponse {
    @c_2("cid") var cid: String? = null
    @c_2("exg") var exg: String? = null
    @c_2("isprof") var isprof: String? = null
    @c_2("auth") var auth: String? = null
    @c_2("reason") var reason: String? = null

    companion object {
        /**
         * Any key missing from the input leaves its field null.
         */
        fun parser(data: String): SubBrokeragePushResponse =
            Gson().fromJson(data,SubBrokeragePushResponse::class.java)
    }
}
