/*
 * Holds the video list, the selected index and the selected item as LiveData so they outlive the
 * fragment's view, and sends the click request for a video id. VideoListCallback handles the
 * response and reads the root object's item array only when both the result and error codes are 0.
 */
package com.drateto.function.news

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.net.Listener
import app.net.TelegramResponse
import com.google.gson.Gson
import com.drateto.variable.`object`.news.GetVideoData
import news.VideoClickRequest
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

class VideoChannelViewModel : ViewModel() {
    val videoList = MutableLiveData<ArrayList<GetVideoData>>()
    val position = MutableLiveData<Int>()
    val mVideoItem = MutableLiveData<GetVideoData>()

    class VideoListCallback :
        Listener {
        override fun onMessage(telegramData: TelegramResponse) {

            if (telegramData.resultCode == 0 && telegramData.errorCode == 0) {
                val gson: Gson = Gson()
                // A JSON error is printed and otherwise ignored, leaving every LiveData unchanged.
                try {
                    val root = JSONObject(String(telegramData.rawData)).optJSONObject("root")
                    val itemJSONArray = root.getJSONArray("item")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        override fun onDisconnect() {

        }
    }

    fun loadVideoList(activity: Activity, id: String) {
        val videoClickRequest = VideoClickRequest(activity)
        // Each call builds a new request and a new callback instance.
        videoClickRequest.requestClickVideo(id, VideoListCallback())
    }
}
