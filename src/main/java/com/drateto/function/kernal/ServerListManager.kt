/*
 * Picks a getServer host for the current carrier, sends the request, and applies the reply to the
 * login flow settings and the open sockets. Everything lives in companion state: load calls
 * prepareServers to fill serverUrls and serverIndex, then request calls buildUrl to move to the
 * next host and send the call. A failed call retries the next host until every URL has been tried,
 * then replays the cached reply. handleResponse saves the host index, parses the reply, caches it
 * and, for carrier 0, calls syncServerIps to point each socket at the new IPs.
 */
package com.drateto.function.kernal

import android.app.Activity
import android.content.Context
import app.auth.CarrierSession
import app.auth.StorageFacade
import com.google.gson.Gson
import com.drateto.function.FlagResourceIds
import com.drateto.loginflow.FlowManager
import com.drateto.loginflow.GetServerBackData
import com.drateto.loginflow.NetworkUtils
import com.drateto.loginflow.NetworkUtils.DebugLog
import com.drateto.loginflow.NetworkUtils.LoginCallback
import com.drateto.loginflow.`object`.GSGroup
import com.drateto.variable.`object`.CommonInfo
import com.drateto.variable.`object`.DeviceConfig
import com.drateto.variable.utility.AppConfigHelper
import app.login.LoginManager
import app.navigation.StockAppUtils
import app.net.Callback
import app.net.HttpRequest
import app.net.NetworkManager
import app.net.OkHttpGetTask
import app.net.Reply
import app.net.ThreadPool
import app.plugin.PluginRegistry
import app.prefs2.EncryptedPreferences

/**
 * ServerListManager — Resolves the getServer host list per carrier, rotates across
 * the hosts and applies the returned server settings.
 */
class ServerListManager {
    /**
     * All fields are process-wide and shared by every caller, so a second load overwrites the host
     * list and index that a running request still reads.
     */
    companion object ServerRequester {
        /**
         * Goes up once for each URL buildUrl builds. onFailure compares it with serverUrls.size to
         * decide whether another host may be tried.
         */
        @JvmStatic
        var requestCount: Int = 0

        /**
         * Last loaded server group. prepareServers and loadServerUrls set it, and request reads
         * its timeout.
         */
        @JvmStatic
        var group: GSGroup? = null
        /**
         * Host list filled by load. buildUrl needs it non-null and non-empty: null throws, and an
         * empty array makes the modulo divide by zero.
         */
        @JvmStatic
        var serverUrls: Array<String>? = null
        /**
         * Counts replies that were parsed and applied in a row. prepareServers reads the stored
         * value, and at 3 or more it starts again from the first host.
         */
        @JvmStatic
        var sameIpCount: Int = 0

        /**
         * -1 means the next buildUrl picks index 0.
         */
        @JvmStatic
        var serverIndex: Int = -1
        /**
         * Parser for the reply. The HTTP success path makes a new one, and the cache fallback
         * makes one only if it is still null.
         */
        @JvmStatic
        var serverBackData: GetServerBackData? = null
        /** Keys under which the last used server index is stored. */
        @JvmStatic
        var domainIndexKeys = arrayOf("ChinaDomainIndex", "InternetDomainIndex", "CHTDomainIndex", "FETDomainIndex",
            "VIBODomainIndex", "QMADomainIndex", "TCCDomainIndex")
            /**
             * handleResponse writes only indices 0 to 3, chosen by carrier name.
             */
            private set

        @JvmStatic
        fun fetchServers(context: Context, listener: ServerListener?) {
            load(context, listener)
        }

        interface ServerListener

        /**
         * An empty stored JSON, or JSON that Gson cannot parse, falls back to
         * GSGroup(carrierType). The shared group is therefore never null once this returns.
         */
        private fun loadServerUrls(context: Context, carrierType: Int): Array<String>? {
            val prefs = EncryptedPreferences(context).apply { initDefault() }
            val gsJson = prefs.getString("GS_ServerList_$carrierType", "")
            if (gsJson.length == 0) {
                group = GSGroup(carrierType)
            } else {
                group = parseGroup(gsJson)
                if (group == null) group = GSGroup(carrierType)
            }
            return group!!.randomList
        }

        private fun parseGroup(json: String): GSGroup? = try { Gson().fromJson(json, GSGroup::class.java) } catch (e: Exception) { null }

        /**
         * Runs only after a successful carrier-0 reply. It walks the sockets that have a server
         * name in the reply's tlsIpMap.
         */
        private fun syncServerIps() {
            val nm = NetworkManager.getInstance()
            val sockets = nm.sockets
            val ipMap = serverBackData!!.tlsIpMap
            for (socket in sockets) {
                // A socket whose server has no list in the response is left as it is.
                val ipList = ipMap.get(socket.serverName) ?: continue
                // A connected socket keeps its connection if it is named p, IPA or IPB, or if its
                // next IP is in the new list.
                var found = false
                if (socket.isConnected) {
                    if (socket.serverName.equals("p") || socket.serverName.equals("IPA") || socket.serverName.equals("IPB")) found = true
                    if (!found && ipList != null) {
                        for (i in ipList.indices) { if (socket.nextIp().equals(ipList.get(i))) { found = true; break } }
                    }
                }
                if (found) {
                    nm.putServerIps(socket.serverName, ipList)
                } else {
                    // Drops the IP the socket would try next from the new list before
                    // re-registering it, so the reconnect moves to another address.
                    for (i in ipList.indices) { if (ipList.get(i) == socket.nextIp()) { ipList.removeAt(i); break } }
                    nm.putServerIps(socket.serverName, ipList)
                    nm.removeServer(socket.serverName)
                    // 未連線或連線中的 IP 不在新清單內，移除後重新連線
                    nm.connectServer(socket.serverName)
                }
            }
        }

        /**
         * Converts the group timeout from seconds to milliseconds: a timeout of 5 becomes 5000. A
         * missing group or a value of 0 or less gives 0.
         */
        private fun request(context: Context, sma: String?, listener: ServerListener?) {
            val timeoutMs = if (group != null) (if (group!!.timeout > 0) group!!.timeout * 1000 else 0) else 0
            val url = buildUrl(context, sma).toString()
            val cb = object : LoginCallback {
                override fun onSuccess(detail: String, data: ByteArray?) {
                    // Carrier 0 maps to INTERNET, 1 to CHT and 2 to FET. Any other carrier gives
                    // "", which handleResponse treats as index 0. Passing "3G" sends the reply
                    // through the raw-bytes parse.
                    val carrierStr = if (CarrierSession.getCarrierType() == 0) "INTERNET" else if (CarrierSession.getCarrierType() == 1) "CHT" else if (CarrierSession.getCarrierType() == 2) "FET" else ""
                    handleResponse(context, carrierStr, null, StorageFacade.decodeBase64(detail), "3G")
                }

                override fun onFailure(code: String, msg: String) {
                    DebugLog.log("onHttpException:" + code + "," + msg)
                    // Example with 3 URLs: the first call leaves requestCount at 1, so a failure
                    // retries, and so does the failure at 2. The failure at 3 falls back to the
                    // cache. Retries pass a null listener.
                    if (requestCount < serverUrls!!.size) { sameIpCount = 0; request(context, sma, null) } else {
                        // 在 OnHttpException 取在 cache 裡的資料
                        val prefs = EncryptedPreferences(context).apply { initDefault() }
                        // Stored by handleResponse after a successful parse. An empty entry is
                        // still passed through decodeBase64 and parseFromBytes.
                        val content = prefs.getString("getServerCache_" + CarrierSession.getCarrierType(), "")
                        if (serverBackData == null) serverBackData = GetServerBackData()
                        val carrierStr = if (CarrierSession.getCarrierType() == 0) "INTERNET" else if (CarrierSession.getCarrierType() == 1) "CHT" else if (CarrierSession.getCarrierType() == 2) "FET" else ""
                        handleResponse(context, carrierStr, null, StorageFacade.decodeBase64(content), "3G")
                    }
                }
            }
            requestServer(context, url, false, timeoutMs, cb)
        }

        private fun requestServer(context: Context, url: String, post: Boolean, timeoutMs: Int, callback: LoginCallback?) {
            // With no network the failure is reported at once with code -99, and nothing is
            // queued. The callback must not be null here.
            if (!StockAppUtils.isNetworkAvailable(context)) { callback!!.onFailure("-99", AppConfigHelper.getMessages(context).getProperty("NO_APN_SETTING")); return }
            val req = HttpRequest().apply {
                this.url = url
                this.connectTimeout = timeoutMs
                // The POST branch sets flags 1 and resultType 3, and GET sets 0 and 2. request
                // always sends GET.
                if (post) { this.flags = 1; resultType = 3 } else { this.flags = 0; resultType = 2 }
                this.userAgent = CommonInfo.getAccountName()
                this.callback = object : Callback {
                    // A fresh GetServerBackData is created on success; the cache fallback in
                    // request's callback creates one when no request has ever succeeded, so
                    // cached data can still be parsed.
                    override fun callback(r: Reply) { serverBackData = GetServerBackData(); callback?.onSuccess(r.detail, r.payload) }
                    override fun exception(code: Int, msg: String) { callback?.onFailure(code.toString(), msg) }
                }
            }
            // The reply arrives on a pool thread, so handleResponse and syncServerIps run off the
            // calling thread.
            ThreadPool.execute(OkHttpGetTask(req))
        }

        /**
         * Carrier 0 prefers the server list stored under the app version key and takes each
         * entry's uri in order. Carriers 1 and 2 read their stored group. Any other carrier gets
         * null URLs and index key 0.
         */
        fun prepareServers(context: Context): Array<String>? {
            val gSdata = StorageFacade.getBytes(context, CommonInfo.appVersion + "_GETSERVER_IP")
            var urls: Array<String>? = null
            val content = if (gSdata != null) StorageFacade.encodeBase64(gSdata!!) else null
            var domainIndexKey = 0
            if (CarrierSession.getCarrierType() == 0) {
                if (content != null && content != "") {
                    group = GSGroup(content)
                    val serverList = ArrayList<String>()
                    for (i in group!!.serverlist.indices) { serverList.add(group!!.serverlist.get(i).uri) }
                    urls = serverList.toTypedArray()
                } else urls = loadServerUrls(context, CarrierSession.getCarrierType())
                domainIndexKey = 1
            } else if (CarrierSession.getCarrierType() == 1) { urls = loadServerUrls(context, CarrierSession.getCarrierType()); domainIndexKey = 2 } else if (CarrierSession.getCarrierType() == 2) { urls = loadServerUrls(context, CarrierSession.getCarrierType()); domainIndexKey = 3 }
            val domainIndexData = StorageFacade.getBytes(context, domainIndexKeys[domainIndexKey])
            if (domainIndexData != null) {
                val prefs = EncryptedPreferences(context).apply { initDefault() }
                sameIpCount = prefs.getInt("GS_SameIpCount", 0)
                // The stored index is read back through encodeBase64, the inverse of the
                // decodeBase64 call in handleResponse, and lowered by one. If 2 was saved,
                // serverIndex becomes 1, and buildUrl's increment brings it back to host 2, so the
                // last host that worked is tried first.
                if (sameIpCount >= 3) { sameIpCount = 0; serverIndex = -1 } else serverIndex = StorageFacade.encodeBase64(domainIndexData).toInt() - 1
            } else serverIndex = -1
            return urls
        }

        /**
         * Parameters are URL-encoded, except m when sma is given, which is appended as passed.
         */
        fun buildQuery(context: Context, sma: String?): String {
            val sb = StringBuilder()
            sb.append("?p=").append(NetworkUtils.urlEncode("G:" + CommonInfo.appVersion))
            sb.append("&h=").append(NetworkUtils.urlEncode(DeviceConfig.deviceInfo ?: ""))
            sb.append("&u=").append(NetworkUtils.urlEncode("G:" + CommonInfo.getAccountName()))
            sb.append("&v=").append(NetworkUtils.urlEncode("G:" + PluginRegistry.stockService.getCompanyCode() + CommonInfo.getSessionId()))
            sb.append("&dev=phone")
            // Appends true or false from comparing CommonInfo.timeout with 100002.
            sb.append("&single=").append((CommonInfo.timeout == 100002))
            sb.append("&s=1")
            if (sma != null && sma.length > 0) {
                sb.append("&m=").append(sma)
            } else {
                // The a parameter and the uid-based m are sent only when no sma is given. Carrier
                // 1 sends Android and every other carrier sends Android2.
                if (CarrierSession.getCarrierType() == 1) sb.append("&a=").append("Android")
                else sb.append("&a=").append("Android2")
                val uidData = StorageFacade.getFileBytes(context, "uid")
                if (uidData != null) sb.append("&m=").append(StorageFacade.encodeBase64(uidData!!))
            }
            sb.append("&app_ver=").append(CommonInfo.getScreenWidth())
            return sb.toString()
        }

        /**
         * Build the server URL with query parameters.
         */
        fun buildUrl(context: Context, sma: String?): StringBuilder {
            requestCount++
            serverIndex++
            serverIndex = serverIndex % serverUrls!!.size
            val sb = StringBuilder()
            sb.append(serverUrls!![serverIndex])
            sb.append(buildQuery(context, sma))
            return sb
        }

        /**
         * Handle server getServer response.
         * @param chargeMode carrier identifier (CHINA / INTERNET / CHT / FET)
         * @param sma response text (for WEB/DSP)
         * @param gsdata raw response bytes
         * @param authenticateMode WEB, DSP or any other mode for raw bytes
         */
        fun handleResponse(context: Context, chargeMode: String, sma: String?, gsdata: ByteArray?, authenticateMode: String) {
            // The carrier names map to indices 0 to 3. Any other name, including "", keeps index
            // 0.
            val result = gsdata
            // 切換主機位置記錄
            var domainIndexKey = 0
            if ("CHINA".equals(chargeMode, ignoreCase = true)) {
                domainIndexKey = 0
            } else if ("INTERNET".equals(chargeMode, ignoreCase = true)) {
                domainIndexKey = 1
            } else if ("CHT".equals(chargeMode, ignoreCase = true)) {
                domainIndexKey = 2
            } else if ("FET".equals(chargeMode, ignoreCase = true)) {
                domainIndexKey = 3
            }
            // The index is saved before parsing, so it is kept even when the reply later fails to
            // parse.
            StorageFacade.putBytes(context, domainIndexKeys[domainIndexKey], StorageFacade.decodeBase64(serverIndex.toString()))
            // 更新本機tlsServerList
            val settings = FlowManager.getInstance().settings
            if (settings.activity == null) {
                // Needs an Activity context whenever the flow settings have no activity yet. Any
                // other Context type fails the cast.
                LoginManager.applyFlowSettings(context as Activity)
            }
            settings.imei = DeviceConfig.deviceInfo ?: ""
            if (!authenticateMode.equals("WEB", ignoreCase = true)) {
                if (!authenticateMode.equals("DSP", ignoreCase = true)) {
                    // A null parser or a failed parse returns early, so the cache, the counter and
                    // the sockets are left alone. DSP also needs a non-null sma, because it is
                    // parsed as UTF-8 bytes.
                    val data = serverBackData ?: return
                    if (data.parseFromBytes(settings, result) == false) return
                } else {
                    val data = serverBackData ?: return
                    if (data.parseFromBytes(settings, sma!!.toByteArray(Charsets.UTF_8)) == false) return
                }
            } else {
                val data = serverBackData ?: return
                if (data.parseFromText(settings, sma) == false) return
            }
            // 有拿到新的主機位置，儲存到 cache
            val prefs = EncryptedPreferences(context).apply { initDefault() }
            // WEB and DSP cache the reply text as it came in, and any other mode caches the raw
            // bytes through encodeBase64. request's fallback reads this same key.
            if (authenticateMode.equals("WEB", ignoreCase = true)) prefs.putString("getServerCache_" + CarrierSession.getCarrierType(), sma)
            else if (authenticateMode.equals("DSP", ignoreCase = true)) prefs.putString("getServerCache_" + CarrierSession.getCarrierType(), sma)
            else prefs.putString("getServerCache_" + CarrierSession.getCarrierType(), StorageFacade.encodeBase64(result))
            // Persisted so that prepareServers can reset to the first host after 3 saved replies.
            sameIpCount++
            prefs.putInt("GS_SameIpCount", sameIpCount)
            prefs.putString("ClientIP", serverBackData?.clientIp ?: null)
            // Only carrier 0 updates the token and resyncs sockets. Other carriers stop after
            // caching.
            if (CarrierSession.getCarrierType() == 0) {
                // 更新伺服器 IP 並重新連線
                if (CarrierSession.getAccountId() != null) CommonInfo.token = CarrierSession.getAccountId()
                syncServerIps()
            }
        }

        fun load(context: Context, listener: ServerListener?) {
            serverUrls = prepareServers(context)
            val wifi = NetworkUtils.isWifiConnected(context)
            // && binds tighter than ||, so a request goes out when TelecomForceWifi is set, or
            // when TelecomForceCell is not set and Wi-Fi is connected. Even then only carrier 0
            // sends one.
            if (context.resources.getBoolean(FlagResourceIds.TelecomForceWifi) || !context.resources.getBoolean(FlagResourceIds.TelecomForceCell) && wifi) {
                if (CarrierSession.getCarrierType() == 0) { request(context, null, listener) }
            }
        }
    }
}
