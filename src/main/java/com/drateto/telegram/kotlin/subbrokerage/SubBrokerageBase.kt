package com.drateto.telegram.kotlin.subbrokerage

import android.content.Context
import app.net.AppLog
import app.net.Callback
import app.net.HttpClient
import app.net.HttpRequest
import app.net.Reply
import app.prefs2.EncryptedPreferences
import kotlin.random.Random

open class SubBrokerageBase(var context: Context) {
    companion object {
        /**
         * Shared by every instance, so the endpoint list is loaded from preferences at most once
         * per process unless it is still missing.
         */
        var url: List<String>? = null
    }
    private val SEND_TIME_INTERVAL = 3000L
    var tryCount = 3
    var lastSendTime = 0L
    private var firstSendIndex = -1
    private var nowSendIndex = -1

    fun initUrl() {
        val preferences = EncryptedPreferences(context)
        preferences.initDefault()
        if (preferences.contains("qac")) {
            val qac = preferences.getString("qac", "")
            // The stored value is a comma-separated list of base URLs; each API path is appended
            // to one of them.
            url = qac.split(",")
        }
    }

    fun sendHttp(params: HttpRequest, api: String, callback: Callback?) {
        if (url == null) {
            initUrl()
            if (url == null)
                return
        }
        if (firstSendIndex == -1) {
            // A random starting endpoint spreads the first requests across servers; -1 means no
            // rotation is in progress.
            firstSendIndex = Random.nextInt(0, url!!.size)
            nowSendIndex = firstSendIndex
        }
        params.url = url!![nowSendIndex] + api
        val http = HttpClient()
        params.connectTimeout = 5000
        params.callback = object: Callback {
            override fun callback(reply: Reply?) {
                // On any reply the rotation is reset, so the next request picks a fresh random
                // start.
                firstSendIndex = -1
                AppLog.log("(${reply?.status})${reply?.detail}")
                callback?.callback(reply)
            }

            override fun exception(code: Int, message: String) {
                // Waits until at least 3000 ms have passed since the last send before trying the
                // next endpoint.
                while (System.currentTimeMillis() - lastSendTime < SEND_TIME_INTERVAL) {
                    // 和上次傳送要間隔3秒
                }
                nowSendIndex++
                if (nowSendIndex > url!!.size)
                    nowSendIndex = 0
                // Returning to the starting index means every endpoint has been tried, so the
                // error is passed to the caller.
                if (nowSendIndex == firstSendIndex) {
                    // 用盡所有網址了
                    firstSendIndex = -1
                    nowSendIndex = -1
                    callback?.exception(code, message)
                } else {
                    Thread {
                        http.send(params)
                    }.start()
                }
            }
        }
        Thread {
            http.send(params)
        }.start()
        // Stamped after the thread starts; the retry delay is measured from this time.
        lastSendTime = System.currentTimeMillis()
    }
}
