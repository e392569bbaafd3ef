/*
 * Tracks per-exchange quote permission for the US, HK and CN servers and turns the results into
 * push registrations, symbol lists and user messages. In init it registers with NetworkManager as
 * both a sub-broker listener and a network message listener, and onCleared removes both.
 * checkSubBrokerageLogin sends a login request and processes each per-exchange response: it stores
 * the reason, push tokens and a stored-preference key, then calls reconnectUs. On the first 200
 * reply it also schedules checkSubBrokerageLoginInfo, which rebuilds the symbol list. onMessage
 * and the login callback share pushTokens and registeredFlags, so each connection key gets at most
 * one tagged-push registration until its flag is cleared.
 */
package com.drateto.function.kotlin.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.net.AppLog
import app.net.Callback
import app.net.MessageListener
import app.net.NetworkManager
import app.net.Record
import app.net.Reply
import app.net.SubBrokerListener
import app.prefs2.DebugLog
import app.prefs2.EncryptedPreferences
import com.drateto.function.kotlin.utility.Hash
import com.drateto.loginflow.FlowManager
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageLogin
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageLoginInfo
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager.ServerType
import com.drateto.telegram.kotlin.subbrokerage.SubBrokeragePushResponse
import com.drateto.telegram.publish.PublishTelegram
import com.drateto.variable.`object`.CommonInfo
import com.drateto.variable.`object`.DeviceConfig
import com.drateto.variable.utility.LoginTimerUtility
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Listener registration happens in init and is undone in onCleared, so each instance stays
 * attached to the NetworkManager singleton for exactly its own lifetime.
 */
class MainViewModel(
    private val application: Application,
    private val state: SavedStateHandle
) : AndroidViewModel(application), SubBrokerListener, MessageListener {

    /**
     * Backed by the saved-state key "SubBrokerageTimeStamp" and written back under the same key by
     * saveState.
     */
    private var timeStamp: MutableLiveData<String>? = state.getLiveData("SubBrokerageTimeStamp")
    /**
     * Receives the pushTokens Bundle whenever a login response adds tokens, and saveState persists
     * it under "SubBrokerageToken".
     */
    var token: MutableLiveData<Bundle>? = state.getLiveData("SubBrokerageToken")
        private set
    /**
     * Holds the reason of the latest login, info or push response whose auth does not contain "R";
     * a null auth counts as not containing it.
     */
    var reason: MutableLiveData<String> = state.getLiveData("SubBrokerageReason")
        private set
    /**
     * Restored from saved state but reset to false in init; it ensures that only the first
     * successful login reply schedules the delayed info check.
     */
    var againCheck: MutableLiveData<Boolean> = state.getLiveData("SubBrokerageAgainCheck")
        private set

    /**
     * Carries Bundles with "Message" and "MarketType" keys, built only by postMarketMessage.
     */
    val messageLiveData: MutableLiveData<Bundle> = MutableLiveData()
    private val mutableEvents: MutableLiveData<Any> = MutableLiveData()

    private var events: LiveData<Any> = mutableEvents

    /**
     * Keys "SSP", "HKP" and "USP" are set to true once a tagged push has been sent for that
     * connection, and removed when onMessage gets count 1 for it. Created lazily and never saved
     * to state.
     */
    var registeredFlags: Bundle? = null

    /**
     * Maps an exchange server name to its comma-joined push tokens, filled from login responses
     * and read by onMessage.
     */
    var pushTokens: Bundle? = null

    init {
        // Overwrites any restored value, so a recreated ViewModel may schedule one new delayed
        // info check.
        againCheck.value = false

        val networkManager: NetworkManager = NetworkManager.getInstance()
        // The contains check keeps a second add from registering the same instance twice.
        if (!networkManager.containsSubBrokerListener(this)) {
            networkManager.addSubBrokerListener(this)
        }

        // MessageListener 추가
        networkManager.addNetworkListener(this.toString(), this)

        val encryptedPreferences = EncryptedPreferences(application)
        // initDefault is called before any read, here and at every other EncryptedPreferences use.
        encryptedPreferences.initDefault()

        // The timer collector starts only when "FileComplete" is stored as true. It runs in
        // viewModelScope, so it ends when the ViewModel is cleared.
        if (encryptedPreferences.getBoolean3("FileComplete", false)) {
            viewModelScope.launch {
                // getOrCreate with the same scope is also used by handleEvent, so the timers
                // started there feed this flow. WarningState turns on isFetMode, TimeoutState
                // blocks retries, and every other state is ignored.
                LoginTimerUtility.getOrCreate(viewModelScope).getTimerFlow().collect {
                    when (it) {
                        LoginTimerUtility.Companion.TimerState.WarningState -> {
                            FlowManager.getInstance().isFetMode = true
                        }

                        LoginTimerUtility.Companion.TimerState.TimeoutState -> {
                            FlowManager.getInstance().setRetryBlocked(true)
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * record.name picks the connection ("SSP", "HKP" or "USP") and record.count picks the action.
     * With count 0 it registers the stored tokens for the matching ServerType once. With count 1
     * it clears the flag so a later count 0 registers again. Example: "HKP" count 0 with an HK
     * token "a,b" and no flag sets the flag and sends ("HKP", "a,b", appVersion); a repeated count
     * 0 sends nothing.
     */
    override fun onMessage(record: Record?) {
        record ?: return

        when (record.name) {
            "SSP" -> {
                when (record.count) {
                    0 -> {
                        // If no login response has supplied CN tokens yet, token is null and the
                        // flag stays unset, so the login callback can still register later.
                        val token: String? = pushTokens?.let { bundle ->
                            bundle.getString(ServerType.CN.serverName)
                        }

                        if (registeredFlags == null) {
                            registeredFlags = Bundle()
                        }

                        registeredFlags?.let {
                            // The flag is set before sending, so the check and the set together
                            // allow one send per flag lifetime.
                            if (!it.getBoolean("SSP") && token != null) {
                                it.putBoolean("SSP", true)
                                AppLog.log("RegisterSubBrokerageCN=$token")
                                PublishTelegram.getInstance().sendTaggedPush(
                                    "SSP",
                                    token,
                                    CommonInfo.appVersion
                                )
                            }
                        }
                    }

                    // Removing the key lets a later count-0 record, or a later login response,
                    // register again.
                    1 -> {
                        registeredFlags?.let {
                            if (it.getBoolean("SSP")) {
                                AppLog.log("RegisterSubBrokerageRemoveCN")
                                it.remove("SSP")
                            }
                        }
                    }

                    else -> {}
                }
            }

            "HKP" -> {
                // Same flow as the SSP branch, keyed by "HKP" and the HK server name.
                when (record.count) {
                    0 -> {
                        val token: String? = pushTokens?.let { bundle ->
                            bundle.getString(ServerType.HK.serverName)
                        }

                        if (registeredFlags == null) {
                            registeredFlags = Bundle()
                        }

                        registeredFlags?.let {
                            if (!it.getBoolean("HKP") && token != null) {
                                it.putBoolean("HKP", true)
                                AppLog.log("RegisterSubBrokerageHK=$token")
                                PublishTelegram.getInstance().sendTaggedPush(
                                    "HKP",
                                    token,
                                    CommonInfo.appVersion
                                )
                            }
                        }
                    }

                    1 -> {
                        registeredFlags?.let {
                            if (it.getBoolean("HKP")) {
                                AppLog.log("RegisterSubBrokerageRemoveHK")
                                it.remove("HKP")
                            }
                        }
                    }

                    else -> {}
                }
            }

            "USP" -> {
                // Same flow as the SSP branch, keyed by "USP" and the US server name.
                when (record.count) {
                    0 -> {
                        val token: String? = pushTokens?.let { bundle ->
                            bundle.getString(ServerType.US.serverName)
                        }

                        if (registeredFlags == null) {
                            registeredFlags = Bundle()
                        }

                        registeredFlags?.let {
                            if (!it.getBoolean("USP") && token != null) {
                                it.putBoolean("USP", true)
                                AppLog.log("RegisterSubBrokerageUS=$token")
                                PublishTelegram.getInstance().sendTaggedPush(
                                    "USP",
                                    token,
                                    CommonInfo.appVersion
                                )
                            }
                        }
                    }

                    1 -> {
                        registeredFlags?.let {
                            if (it.getBoolean("USP")) {
                                AppLog.log("RegisterSubBrokerageRemoveUS")
                                it.remove("USP")
                            }
                        }
                    }

                    else -> {}
                }
            }

            else -> {}
        }
    }

    /**
     * Only pushes whose service equals "@" plus appVersion are handled. The message is split on
     * ";" and only segments starting with "M=" are parsed. Example: "X=1;M=abc" parses "abc".
     * replace strips every "M=" in the segment, not only the leading one.
     */
    override fun onPushReceived(service: String, serverName: String, message: String) {
        if (service == "@" + CommonInfo.appVersion) {
            AppLog.log("ReceiveSubBrokeragePush=$message")

            val parserMessages: List<String> = message.split(";")

            for (string in parserMessages) {
                if (string.startsWith("M=")) {
                    val pushResponse: SubBrokeragePushResponse = SubBrokeragePushResponse.parser(string.replace("M=", ""))

                    // Runs for every parsed message, including ones with "R", so the US stock mode
                    // follows each push.
                    reconnectUs(pushResponse.cid, pushResponse.auth)

                    // Unlike the login callback, nothing here checks preferences for duplicates,
                    // so every non-"R" push posts its message again.
                    if (pushResponse.auth?.contains("R") != true) {
                        reason.value=pushResponse.reason

                        if (CommonInfo.extraBundle == null) {
                            CommonInfo.extraBundle = Bundle()
                        }

                        // Keyed by exchange name; a later response for the same exchange replaces
                        // the earlier reason.
                        CommonInfo.extraBundle.putString(pushResponse.exg, pushResponse.reason)

                        postMarketMessage(pushResponse.exg, pushResponse.reason)
                    }
                }
            }
        }
    }

    /**
     * Mirrors init: the sub-broker listener is removed only if present, and the network listener
     * is removed under the same toString key used to add it.
     */
    override fun onCleared() {
        super.onCleared()

        val networkManager: NetworkManager = NetworkManager.getInstance()
        if (networkManager.containsSubBrokerListener(this)) {
            networkManager.removeSubBrokerListener(this)
        }

        // MessageListener 제거
        networkManager.removeNetworkListener(this.toString())
    }

    /**
     * Maps auth to a mode by exact match: "N" gives "0", "R" gives "1", and "D", null or any other
     * value gives "2". Only cid "NYSE" triggers a US reconnect. Example: cid "NYSE", auth "R",
     * current mode "0" calls reConnect(US, "1", "0") and then stores "1". A combined value such as
     * "RD" maps to "2" here, even though contains checks elsewhere treat it as "R".
     */
    fun reconnectUs(cid: String?, auth: String?) {
        if(registeredFlags == null) {
            registeredFlags = Bundle()
        }

        val afterUSStockMode = when (auth) {
            "N" -> {
                "0"
            }

            "R" -> {
                "1"
            }

            "D" -> {
                "2"
            }

            else -> {
                "2"
            }
        }

        if(cid == "NYSE") {
            // The previous CommonInfo.usStockMode is passed before it is overwritten, so the manager
            // sees both the old and the new mode.
            SubBrokerageManager.reConnect(ServerType.US, afterUSStockMode, CommonInfo.usStockMode)
            CommonInfo.usStockMode = afterUSStockMode
        }
    }

    /**
     * Returns early, logging "NoQAC", when nickname is null or empty. Otherwise it builds the
     * request inside viewModelScope and handles the reply in the Callback below.
     */
    fun checkSubBrokerageLogin() {
        DebugLog.log("##### checkSubBrokerageLogin() == qac:${CommonInfo.nickname}")
        if (CommonInfo.nickname.isNullOrEmpty()) {
            AppLog.log("NoQAC")
            return
        }
        viewModelScope.launch {
            val request: SubBrokerageLogin.Request = SubBrokerageLogin.Request()
            request.exgs = CommonInfo.nickname
            request.pid =
                CommonInfo.appVersion
            // uid and hid are SHA-1 hashes of the token and the IMEI, not the raw values.
            request.uid = Hash.sha1(CommonInfo.token)
            request.org = "GPHONE"
            request.hid = Hash.sha1(DeviceConfig.imei)

            val subBrokerageLogin = SubBrokerageLogin(getApplication<Application>())
            subBrokerageLogin.send(request, object : Callback {
                override fun callback(reply: Reply?) {
                    // Only the first 200 reply while againCheck is false schedules a follow-up. It
                    // waits a random whole number of seconds from 25 to 35 (for example 30 gives
                    // 30000 ms) and then calls checkSubBrokerageLoginInfo without messages.
                    if (reply != null && reply.status == 200 && againCheck.value == false) {
                        againCheck.value=true
                        viewModelScope.launch {
                            delay((25..35).random() * 1000L)
                            checkSubBrokerageLoginInfo(false)
                        }
                    }

                    // Every parsed response is processed, whatever the reply status.
                    for (response: SubBrokerageLogin.Response in SubBrokerageLogin.parser(
                        reply!!.detail
                    )) {
                        DebugLog.log("checkSubBrokerageLogin() response == $response")
                        // A preference key equal to the exchange name records that its message was
                        // already shown.
                        val encryptedPreferences = EncryptedPreferences(application)
                        encryptedPreferences.initDefault()

                        // A non-"R" response posts its message only when the key is absent, so it
                        // appears once. An "R" response removes the key, so the next non-"R"
                        // response shows a message again.
                        if (response.auth?.contains("R") != true) {
                            reason.value=response.reason

                            if (!encryptedPreferences.contains(response.exg)) {
                                encryptedPreferences.putBoolean(response.exg, true)
                                postMarketMessage(response.exg, response.reason)
                            }
                        } else {
                            if (encryptedPreferences.contains(response.exg)) {
                                encryptedPreferences.remove(response.exg)
                            }
                        }

                        // Runs after the preference handling for every response, so the US mode
                        // follows each response in order.
                        reconnectUs(response.cid, response.auth)

                        if (CommonInfo.extraBundle == null) {
                            CommonInfo.extraBundle = Bundle()
                        }

                        // A null reason leaves any earlier extraBundle entry for that exchange
                        // unchanged.
                        if (response.reason != null) {
                            CommonInfo.extraBundle.putString(
                                response.exg,
                                response.reason
                            )
                        }

                        // Tokens are joined with commas: ["t1", "t2"] becomes "t1,t2". An empty
                        // list leaves the builder empty, so nothing is stored or registered.
                        if (response.pushtks != null) {
                            if (pushTokens == null) {
                                pushTokens = Bundle()
                            }

                            val stringBuilder: StringBuilder = StringBuilder()

                            val pushtks: List<String> = response.pushtks!!
                            val total: Int = pushtks.size

                            for (index in 0 until total) {
                                stringBuilder.append(pushtks[index])

                                if (index != pushtks.size - 1) {
                                    stringBuilder.append(",")
                                }
                            }

                            if (stringBuilder.isNotEmpty()) {
                                pushTokens!!.putString(response.exg, stringBuilder.toString())

                                // The same pushTokens Bundle instance is posted each time, with
                                // new entries added to it.
                                token?.value=pushTokens

                                val networkManager: NetworkManager =
                                    NetworkManager.getInstance()

                                // A tagged push is sent only when the matching connection is
                                // already connected. Otherwise onMessage registers later from
                                // pushTokens when that connection reports count 0.
                                if (response.exg == ServerType.US.serverName) {
                                    if (registeredFlags == null) {
                                        registeredFlags = Bundle()
                                    }

                                    registeredFlags?.let { bundle ->
                                        if (!bundle.getBoolean("USP")
                                        ) {
                                            if (networkManager.isConnected("USP")) {
                                                bundle.putBoolean("USP", true)
                                                AppLog.log(
                                                    "RegisterSubBrokerageUS:$stringBuilder"
                                                )
                                                PublishTelegram.getInstance().sendTaggedPush(
                                                    "USP",
                                                    stringBuilder.toString(),
                                                    CommonInfo.appVersion
                                                )
                                            }
                                        }
                                    }
                                } else if (response.exg == ServerType.HK.serverName) {
                                    if (registeredFlags == null) {
                                        registeredFlags = Bundle()
                                    }

                                    registeredFlags?.let { bundle ->
                                        if (!bundle.getBoolean("HKP")) {
                                            if (networkManager.isConnected("HKP")) {
                                                bundle.putBoolean("HKP", true)
                                                AppLog.log(
                                                    "RegisterSubBrokerageHK:$stringBuilder"
                                                )
                                                PublishTelegram.getInstance()
                                                    .sendTaggedPush(
                                                        "HKP",
                                                        stringBuilder.toString(),
                                                        CommonInfo.appVersion
                                                    )
                                            }
                                        }
                                    }
                                } else if (response.exg == ServerType.CN.serverName) {
                                    if (registeredFlags == null) {
                                        registeredFlags = Bundle()
                                    }

                                    registeredFlags?.let { bundle ->
                                        if (!bundle.getBoolean("SSP")) {
                                            if (networkManager.isConnected("SSP")) {
                                                bundle.putBoolean("SSP", true)
                                                AppLog.log(
                                                    "RegisterSubBrokerageCN:$stringBuilder"
                                                )
                                                PublishTelegram.getInstance().sendTaggedPush(
                                                    "SSP",
                                                    stringBuilder.toString(),
                                                    CommonInfo.appVersion
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Runs once after all responses in the reply have been handled.
                    SubBrokerageManager.connectFirst()
                }

                // Failures are ignored, so againCheck, flags and tokens stay as they were.
                override fun exception(code: Int, message: String?) {
                }
            })

        }
    }

    /**
     * Sends the same request fields as the login check but skips the nickname check. It rebuilds
     * the symbol list from pinnedCodes plus fixed codes for each exchange whose auth contains "R"
     * or "D". showMessage decides whether non-"R" reasons are posted.
     */
    fun checkSubBrokerageLoginInfo(showMessage: Boolean) {
        viewModelScope.launch {
            val request: SubBrokerageLoginInfo.Request = SubBrokerageLoginInfo.Request()
            request.exgs = CommonInfo.nickname
            request.pid =
                CommonInfo.appVersion
            request.uid = Hash.sha1(CommonInfo.token)
            request.org = "GPHONE"
            request.hid = Hash.sha1(DeviceConfig.imei)

            val subBrokerageLoginInfo: SubBrokerageLoginInfo = SubBrokerageLoginInfo(getApplication<Application>())
            subBrokerageLoginInfo.send(request, object : Callback {
                override fun callback(reply: Reply?) {
                    val responses: List<SubBrokerageLoginInfo.Response> =
                        SubBrokerageLoginInfo.parser(
                            reply!!.detail
                        )
                    DebugLog.log("checkSubBrokerageLoginInfo() responses dump start")
                    for (r: SubBrokerageLoginInfo.Response in responses) {
                        DebugLog.log("responses == $responses")
                    }
                    DebugLog.log("checkSubBrokerageLoginInfo() responses dump end")
                    // As a HashSet it keeps each code once, and its iteration order need not match
                    // pinnedCodes.
                    val source: HashSet<String> = HashSet()

                    for (index in CommonInfo.pinnedCodes.indices) {
                        source.add(CommonInfo.pinnedCodes[index])
                    }

                    for (response: SubBrokerageLoginInfo.Response in responses) {
                        reconnectUs(response.cid, response.auth)

                        // Example: a US response with auth "D" and pinnedCodes ["01"] gives the
                        // set {01, 11, 12, 13}. A null auth adds nothing.
                        if (response.auth?.contains("R") == true || response.auth?.contains("D") == true) {
                            if (response.exg == ServerType.US.serverName) {
                                if (!source.contains("11")) {
                                    source.add("11")
                                }
                                if (!source.contains("12")) {
                                    source.add("12")
                                }
                                if (!source.contains("13")) {
                                    source.add("13")
                                }
                            } else if (response.exg == ServerType.HK.serverName) {
                                if (!source.contains("09")) {
                                    source.add("09")
                                }
                            } else if (response.exg == ServerType.CN.serverName) {
                                if (!source.contains("07")) {
                                    source.add("07")
                                }
                                if (!source.contains("08")) {
                                    source.add("08")
                                }
                            }
                        }


                        // There is no preference check here, so with showMessage true every
                        // non-"R" response posts its message.
                        if (response.auth?.contains("R") != true) {
                            reason.value=response.reason
                            if (showMessage) {
                                postMarketMessage(response.exg, response.reason)
                            }
                        }
                    }

                    // The codes are joined with commas and split back into an array for
                    // setSymbols. An empty set yields one empty element.
                    val symbolBuilder: StringBuilder = StringBuilder()
                    val iterator = source.iterator()

                    while (iterator.hasNext()) {
                        symbolBuilder.append(iterator.next())

                        if (iterator.hasNext()) {
                            symbolBuilder.append(",")
                        }
                    }

                    CommonInfo.setSymbols(symbolBuilder.split(",").toTypedArray())
                }

                override fun exception(code: Int, message: String?) {
                }
            })

        }
    }

    /**
     * Dispatches on the "Event" string, and missing or unknown events are ignored. The start
     * events read their durations from preferences, defaulting to 10000 and 7000, and drive the
     * same timer whose flow init collects.
     */
    fun handleEvent(bundle: Bundle) {
        when (bundle.getString("Event")) {
            "FileUpdateStart" -> {
                val encryptedPreferences = EncryptedPreferences(application)
                encryptedPreferences.initDefault()

                LoginTimerUtility.getOrCreate(viewModelScope).startForegroundTimer(
                    encryptedPreferences.getInt(
                        "FileUpdateTime",
                        10000
                    )
                )
            }

            "GetServerStart" -> {
                val encryptedPreferences = EncryptedPreferences(application)
                encryptedPreferences.initDefault()

                LoginTimerUtility.getOrCreate(viewModelScope).startBackgroundTimer(
                    encryptedPreferences.getInt(
                        "GetServerTime",
                        7000
                    )
                )
            }

            "FileUpdateStop" -> {
                LoginTimerUtility.getOrCreate(viewModelScope).pauseForegroundTimer()
            }

            "GetServerStop" -> {
                LoginTimerUtility.getOrCreate(viewModelScope).pauseBackgroundTimer()
            }

            "LoginTimerStop" -> {
                LoginTimerUtility.getOrCreate(viewModelScope).stop()
            }
        }
    }

    // state에 데이터를 저장
    fun saveState() {
        // againCheck, registeredFlags and pushTokens (apart from the token LiveData) are not saved
        // here.
        state.set("SubBrokerageTimeStamp", timeStamp?.value)
        state.set("SubBrokerageToken", token?.value)
        state.set("SubBrokerageReason", reason.value)
    }

    /**
     * The parameter reason shadows the reason property. exg selects the ServerType name and market
     * label, and reason selects the text for EXPIRED, KICK or BAN. Any other reason leaves message
     * empty, so nothing is posted. An unknown exg still builds a message, but with an empty market
     * and MarketType. Example: the HK server name with "KICK" posts a Bundle whose text inserts 港股
     * twice and whose MarketType is "HK".
     */
    private fun postMarketMessage(exg: String?, reason: String?) {
        var message = ""
        var marketType = ""
        var market = ""

        when (exg) {
            ServerType.US.serverName -> {
                marketType = ServerType.US.name
                market = "美股"
            }

            ServerType.HK.serverName -> {
                marketType = ServerType.HK.name
                market = "港股"
            }

            ServerType.CN.serverName -> {
                marketType = ServerType.CN.name
                market = "陸股"
            }
        }

        when (reason) {
            "EXPIRED" -> {
                message = "您的即時"+market+"報價觀看權限已過期，請重新申請。"
            }

            "KICK" -> {
                message = "非專業用戶僅能同時間登入單一裝置查看" + market + "即時報價，您已於其他裝置登入，此裝置將登出即時" + market + "報價權限。"
            }

            "BAN" -> {
                message = "您的即時"+market+"報價權限已失效" + ", 詳情請洽券商。"
            }
        }

        if (message.isNotEmpty()) {
            val bundle: Bundle = Bundle()
            bundle.putString("Message", message)
            bundle.putString("MarketType", marketType)

            // setValue is LiveData's synchronous setter, which must be called on the main thread.
            messageLiveData.value=bundle
        }
    }
}
