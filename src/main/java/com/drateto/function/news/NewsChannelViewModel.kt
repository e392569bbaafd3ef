package com.drateto.function.news

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.drateto.telegram.parser.ParserTelegram
import com.drateto.telegram.publish.PublishTelegram
import com.drateto.variable.`object`.EnumSet
import com.drateto.variable.`object`.STKItem
import com.drateto.variable.utility.AppConfigHelper
import app.customlist.CustomGroupManager
import app.customlist.CustomListUtility
import app.net.Listener
import app.net.NetworkManager
import app.net.TelegramResponse
import app.prefs2.EncryptedPreferences
import app.telegram.QueryBuilder

/**
 * Holds the group names, each group's stock codes and the latest quotes, all exposed as LiveData
 * for the news channel screen.
 */
class NewsChannelViewModel(private val application: Application) : AndroidViewModel(application) {

    val groupNames = MutableLiveData<Array<String>>()
    val channelStocks = MutableLiveData<Bundle>()
    val quotes = MutableLiveData<Bundle>()

    /**
     * Read once at construction, so selectGroup positions index the groups as they were when this
     * ViewModel was created.
     */
    private var channelIds: List<String?>? = CustomListUtility.getAllListNames(application, EnumSet.CustomListType.ALL)

    private var subscribedCodes: HashSet<String>

    init {
        // Read in the same ALL list-type order as channelIds, so a position in groupNames lines up
        // with a position in channelIds.
        groupNames.value = CustomListUtility.getAllListCodes(application, EnumSet.CustomListType.ALL).toTypedArray()

        val preference = EncryptedPreferences(application)
        preference.openPreferences("NewChannel")
        subscribedCodes = HashSet()
        // The stored value is a comma-joined list of codes; splitting "A,B,A" yields the set {A,
        // B}.
        if (preference.contains("NewsChannelEditSubscribe")) {
            val subscribeGroupValue: String = preference.getString("NewsChannelEditSubscribe", "")
            if (subscribeGroupValue.isNotEmpty()) {
                val subCodeArray = subscribeGroupValue.split(",")
                subCodeArray.forEach {
                    if (!subscribedCodes.contains(it)) {
                        subscribedCodes.add(it)
                    }
                }
            }
        }
        // Writes the set straight back, so the stored string ends up with duplicates and empty
        // entries dropped.
        saveSubscribes()

        // 初始呼叫 quotes
        refreshQuotes()
    }

    /** 是否尚未訂閱 */
    fun isNotSubscribed(code: String): Boolean {
        // The stored set holds codes that are not subscribed, so absence from it means subscribed.
        return !subscribedCodes.contains(code)
    }

    /** 選擇群組，查詢及回應商品資料 */
    fun selectGroup(pos: Int): Bundle {
        // A null channelIds falls back to an empty group id; a position outside the list still
        // throws.
        val gid = channelIds?.get(pos) ?: ""
        val data = CustomGroupManager.getGroupStringArray(application, gid)
        return Bundle().apply {
            putString("gid", gid)
            putStringArray("data", data)
        }.also { channelStocks.value = it }
    }

    /** 取得最新商品報價 */
    fun getQuote(code: String) = quotes.value?.getParcelable<STKItem>(code)

    /** 刷新報價 (查詢) */
    fun refreshQuotes() {
        // 取得所有商品及去除重複項目
        val quoteCodes = StringBuilder()
        // Re-reads the group list here rather than using channelIds, so groups added since
        // construction are included in the query.
        CustomListUtility.getAllListNames(application, EnumSet.CustomListType.ALL).let {
            // 取得代號群件字串，並去除重複項目
            val groupValue = StringBuilder().apply {
                for (n in 0.until(it.size)) {
                    append(CustomGroupManager.getGroupValue(it[n]))
                    // No comma is appended while the builder is still empty, so leading empty
                    // groups do not produce a leading comma.
                    if (n != it.size - 1 && isNotEmpty())
                        append(",")
                }
            }.toString()
            val contentSplit = groupValue.split(",")
            val quoteSet = HashSet<String>()
            // Splitting an empty string would yield one empty code; this guard keeps that code out
            // of the query.
            if (groupValue.isNotEmpty()) {
                contentSplit.forEach {
                    if (!quoteSet.contains(it)) {
                        quoteSet.add(it)
                        // Each code is followed by a comma, so "A,B" becomes "A,B," including the
                        // trailing separator.
                        quoteCodes.append(it).append(",")
                    }
                }
            }
        }
        requestQuotes(quoteCodes.toString())
    }

    private fun requestQuotes(codes: String) {
        val publish = PublishTelegram.getInstance()
        // An empty service type means no exchange service could be resolved for these codes, and
        // nothing is sent.
        val serviceType = publish.getExchangeServiceType(codes, true)
        if (serviceType == "")
            return
        if (!NetworkManager.getInstance().isConnected("S") || codes.isEmpty())
            return

        // Requests only the three listed field groups for every code in one query.
        val telegram = QueryBuilder.getInstance().buildCommonStockQuery(codes, "0001,0005,0009")
        
        publish.sendStockQuery(serviceType, telegram, object : Listener {
            override fun onMessage(response: TelegramResponse) {
                // The response bytes are copied before parsing.
                val data = AppConfigHelper.copyAll(response.rawData)
                val parserData = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, data)
                
                val bundle = Bundle().apply {
                    parserData.items.forEach {
                        // Quotes are keyed by stock code, which is how getQuote looks them up; a
                        // repeated code keeps its last item.
                        putParcelable(it.code, it)
                    }
                }
                // postValue is used because this callback can run off the main thread.
                quotes.postValue(bundle)
            }

            override fun onDisconnect() {
            }
        })
    }

    /** 儲存訂閱資料 */
    fun saveSubscribes() {
        val groupValue = StringBuilder()
        // Empty codes are skipped; a trailing comma is still possible if the last array entry is
        // empty.
        if (subscribedCodes.isNotEmpty()) {
            val subCodeArray = subscribedCodes.toTypedArray()
            for (n in subCodeArray.indices) {
                if (subCodeArray[n].isEmpty())
                    continue
                groupValue.append(subCodeArray[n])
                if (n != subCodeArray.size - 1)
                    groupValue.append(",")
            }
        }
        val preference = EncryptedPreferences(application)
        preference.openPreferences("NewChannel")
        preference.putString("NewsChannelEditSubscribe", groupValue.toString())
    }

    /** 設定商品訂閱狀態 */
    fun setSubscribed(code: String, setSubscribe: Boolean) {
        // Subscribing removes the code from the stored set and unsubscribing adds it, matching the
        // inverted meaning used by isNotSubscribed.
        if (setSubscribe) {
            if (subscribedCodes.contains(code)) {
                subscribedCodes.remove(code)
            }
        } else {
            if (!subscribedCodes.contains(code))
                subscribedCodes.add(code)
        }
        saveSubscribes()
    }
}
