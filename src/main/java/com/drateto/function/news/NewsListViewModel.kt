package com.drateto.function.news

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.drateto.variable.`object`.news.GetNewsData
import com.drateto.variable.utility.AppConfigHelper
import com.drateto.variable.utility.ToastUtil
import app.net.Listener
import app.net.TelegramResponse
import news.NewsListRequest
import org.json.JSONObject

/**
 * Pages the news list for one code, using the last item's newsId as the cursor for the next page.
 */
class NewsListViewModel(private val application: Application) : AndroidViewModel(application) {

    val newsList = MutableLiveData<ArrayList<GetNewsData>>()

    val loadState = MutableLiveData<String>()

    private var page = 0

    /**
     * A page shorter than this size is taken as the final page.
     */
    val pageSize = 50

    val hasMore = MutableLiveData<Boolean>().apply {
        value = false
    }

    fun loadNews(code: String, loadMore: Boolean) {
        val lastId : String = if (loadMore) {
            // When no further page is known, the UI is only told to stop its load-more spinner.
            if(hasMore.value == true) {
                if (!newsList.value.isNullOrEmpty()) {
                    // The cursor is the newsId of the last loaded item, so the next page continues
                    // after it.
                    newsList.value!![newsList.value!!.size - 1].newsId!!
                } else {
                    ""
                }
            } else {
                loadState.postValue("StopGetMore")
                return
            }
        } else {
            // A fresh load assumes more pages until the response says otherwise.
            hasMore.value = true
            ""
        }

        NewsListRequest(application).requestLongTermStkNewsList(code, lastId, object : Listener {
                override fun onMessage(response: TelegramResponse) {
                    // Responses whose serial is lower than the newest one already handled are
                    // dropped, so an older reply cannot overwrite newer results.
                    if (response.requestId < page)
                        return
                    page = response.requestId
                    if (response.errorCode == 0 && response.resultCode == 0) {
                        val gson = Gson()
                        try {
                            val jsonObj = JSONObject(String(response.rawData))
                                .optJSONObject("root")
                                .getJSONArray("item")
                            val list = arrayListOf<GetNewsData>()

                            for (i in 0 until jsonObj.length()) {
                                list.add(gson.fromJson(jsonObj.getJSONObject(i).toString(), GetNewsData::class.java))
                            }

                            // Example: with pageSize 50, receiving 50 items keeps hasMore true,
                            // while 49 items sets it false.
                            if (list.size < pageSize) {
                                hasMore.postValue(false)
                            } else {
                                hasMore.postValue(true)
                            }

                            if (loadMore) {
                                if (list.isNotEmpty()) {
                                    // Appends in place to the current list; if no list exists yet,
                                    // null is posted.
                                    val temp = newsList.value
                                    temp?.addAll(list)
                                    newsList.postValue(temp)
                                }
                            } else {
                                newsList.postValue(list)
                            }
                        } catch (e: Exception) {
                            ToastUtil.show(application, response.message)
                            hasMore.postValue(false)
                            if (!loadMore)
                                newsList.postValue(arrayListOf())
                        } finally {
                            if (loadMore)
                                loadState.postValue("StopGetMore")
                            else
                                loadState.postValue("StopSwipeRefresh")
                        }
                    } else {
                        ToastUtil.show(application, response.message)
                        if (loadMore)
                            loadState.postValue("StopGetMore")
                        else
                            loadState.postValue("StopSwipeRefresh")
                    }
                }

                override fun onDisconnect() {
                    // A disconnect shows the timeout message and still stops whichever spinner
                    // started the load.
                    ToastUtil.show(application, AppConfigHelper.getMessages(application).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"))
                    if (loadMore)
                        loadState.postValue("StopGetMore")
                    else
                        loadState.postValue("StopSwipeRefresh")
                }
            })
    }
}
