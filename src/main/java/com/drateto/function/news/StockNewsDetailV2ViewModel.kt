/*
 * Fetches a news article's detail and item by id, the quotes of the stocks listed in that detail,
 * and the quote of a single stock code, posting each parsed result to its own LiveData. Every
 * network reply arrives through a Listener callback, and only replies whose result code and error
 * code are both zero are parsed. queryRelatedStocks reads newsDetail's current value, so it sends
 * a query only after queryTextNewsInfo has posted a detail that has entries.
 */
package com.drateto.function.news

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.MutableLiveData

import app.navigation.BehaviorUtility
import app.dialog.DialogHelper
import app.net.Listener
import app.net.TelegramResponse
import app.prefs2.EncryptedPreferences
import app.telegram.QueryBuilder

import com.google.gson.Gson
import com.drateto.telegram.parser.ParserTelegram
import com.drateto.telegram.publish.PublishTelegram
import com.drateto.variable.`object`.STKItem
import com.drateto.variable.utility.AppConfigHelper
import com.drateto.variable.utility.ToastUtil

import kotlinx.coroutines.launch

import news.NewsInfoRequest
import news.VideoClickRequest
import news.model.NewsResponse

import org.json.JSONException
import org.json.JSONObject

class StockNewsDetailV2ViewModel(private val application: Application) : AndroidViewModel(application) {

    /**
     * Holds a true flag under each news id passed to queryTextNewsInfo; initDefault runs once when
     * the view model is created.
     */
    private val newsLoader = EncryptedPreferences(application)
    var newsDetail = MutableLiveData<NewsResponse>()
        private set
    var newsItem = MutableLiveData<NewsResponse>()
        private set
    var relatedStocks = MutableLiveData<List<STKItem>>()
        private set
    var stockItem = MutableLiveData<STKItem>()
        private set

    init {
        newsLoader.initDefault()
    }

    /**
     * Swaps in fresh LiveData instances, so observers attached to the old ones get no further
     * values and must subscribe again; relatedStocks keeps its instance.
     */
    fun resetLiveData() {
        newsDetail = MutableLiveData<NewsResponse>()
        newsItem = MutableLiveData<NewsResponse>()
        stockItem = MutableLiveData<STKItem>()
    }

    fun queryNewsItem(newsId: String?) {
        // A null id returns before any request is made and before any value is posted.
        if (newsId == null) return
        VideoClickRequest(application).requestClickVideo(newsId, object : Listener {
            override fun onMessage(telegramData: TelegramResponse) {
                if (telegramData.resultCode == 0 && telegramData.errorCode == 0) {
                    val gson = Gson()
                    try {
                        val jsonObject = JSONObject(String(telegramData.rawData))
                        // The article is read from root.item[0]; if root, item or index 0 is
                        // missing, this is null.
                        val item = jsonObject
                            .optJSONObject("root")
                            ?.optJSONArray("item")
                            ?.optJSONObject(0)
                        // Gson returns null for a null string, so a missing path posts null, while
                        // malformed JSON posts null through the catch.
                        val news = gson.fromJson(item?.toString(), NewsResponse::class.java)
                        newsItem.postValue(news)
                    } catch (e: JSONException) {
                        newsItem.postValue(null)
                    }

                }
            }

            override fun onDisconnect() {

            }
        })

    }

    fun queryRelatedStocks() {
        // This is the value already set on the main thread; a postValue still pending is not yet
        // visible here, and with no detail or no entries nothing is sent.
        val newsResponse = newsDetail.value
        if (newsResponse != null) {
            val entry = newsResponse.entries
            if (entry != null && entry.size != 0) {
                // Joins the entry keys with commas and no trailing separator, so keys A, B and C
                // give "A,B,C".
                var builder = StringBuilder()
                for (i in entry.indices) {
                    builder.append(entry[i].key)
                    if (i != entry.size - 1) {
                        builder.append(",")
                    }
                }
                PublishTelegram.getInstance()
                    .sendStockQuery(
                        "S",
                        QueryBuilder.getInstance().buildCommonStockQuery(builder.toString(), null),
                        object : Listener {
                            // Like the other callbacks, only a reply with zero result and status
                            // codes is parsed and posted.
                            override fun onMessage(telegramData: TelegramResponse) {
                                if (telegramData.resultCode == 0 && telegramData.errorCode == 0) {
                                    val result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(telegramData.rawData))
                                    // A reply with non-zero codes leaves relatedStocks unchanged,
                                    // and a disconnect is ignored.
                                    relatedStocks.postValue(result.items)
                                }
                            }

                            override fun onDisconnect() {

                            }

                        }
                    )
            }
        }
    }


    fun queryStockItem(code: String) {
        PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildCommonStockQuery(code, null), object : Listener {
            override fun onMessage(telegramData: TelegramResponse) {
                if (telegramData.resultCode == 0 && telegramData.errorCode == 0) {
                    val list = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(telegramData.rawData)).items
                    // An empty or null item list posts null, and when several items come back,
                    // only the first one is kept.
                    val detailItem = list?.firstOrNull()
                    stockItem.postValue(detailItem)
                } else {
                    // On failure the server's own message is shown as a toast, and stockItem is
                    // not updated.
                    ToastUtil.showMessage(application, telegramData.message)
                }
            }

            override fun onDisconnect() {
                // The timeout text is looked up by key in the app's message properties, the same
                // text queryTextNewsInfo shows.
                ToastUtil.showMessage(application, AppConfigHelper.getMessages(application).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"))
            }
        })
    }

    fun queryTextNewsInfo(newsId: String?) {
        if (newsId == null) return
        // The flag is stored before the request is sent, so it is set even if the request fails or
        // never answers.
        newsLoader.putBoolean(newsId, true)
        NewsInfoRequest(application).requestNewsInfo(newsId, BehaviorUtility.getInstance().getUid(), object : Listener {
            override fun onMessage(telegramData: TelegramResponse) {
                if (telegramData.resultCode == 0 && telegramData.errorCode == 0) {
                    val gson = Gson()
                    try {
                        val jsonObject = JSONObject(String(telegramData.rawData))
                        val jsonItem = jsonObject
                            .optJSONObject("root")
                            ?.optJSONArray("item")
                            ?.optJSONObject(0)
                        val response = gson.fromJson(jsonItem?.toString(), NewsResponse::class.java)
                        newsDetail.postValue(response)
                    } catch (e: JSONException) {
                        newsDetail.postValue(null)
                    }

                } else {
                    // viewModelScope runs on the main dispatcher, so the error dialog is created
                    // and shown on the main thread whichever thread delivered the reply.
                    viewModelScope.launch {
                        DialogHelper.createDialog(application, telegramData.message).show()
                    }
                }
            }

            override fun onDisconnect() {
                ToastUtil.showMessage(application, AppConfigHelper.getMessages(application).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"))
            }
        })
    }
}
