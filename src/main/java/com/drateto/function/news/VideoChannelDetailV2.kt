/*
 * Shows one video from a list that arrives through configBundle or saved state, playing it in an
 * embedded YouTube player fragment under an action bar with back, previous and next buttons. The
 * list, the index and the current item live in VideoChannelViewModel. The prev and next buttons
 * change the index, one observer turns the index into the current item, and a second observer
 * refreshes the buttons and plays that item. onCreate must fill the view model before onCreateView
 * reads the title. playVideo reaches the player only once initialization has stored it, and an
 * orientation listener together with fullscreen tracking coordinates screen rotation with the
 * player.
 */
package com.drateto.function.news

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.hardware.SensorManager
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.drateto.function.BaseStockFragment
import com.drateto.function.R
import com.drateto.function.kernal.MainActivity
import com.drateto.variable.`object`.CommonInfo
import com.drateto.variable.`object`.ErrorListener
import com.drateto.variable.`object`.news.GetVideoData
import com.drateto.variable.utility.DisplayUtil
import com.drateto.variable.utility.ToastUtil
import app.navigation.StockAppUtils
import app.prefs2.EncryptedPreferences
import binding.ActionBarBinding
import app.stock.binding.YoutubeBinding
import app.widget.sound.SoundFiles
import java.net.URLDecoder
import java.util.ArrayList

class VideoChannelDetailV2 : BaseStockFragment() {
    private lateinit var mBinding: YoutubeBinding
    private lateinit var mActionBarBinding: ActionBarBinding
    /**
     * Set from the isFullscreen flag in the lambda handed to the player during initialization;
     * onKeyDown consumes Back while it is true.
     */
    private var fullscreen: Boolean = false
    private var playerFragment: YouTubePlayerSupportFragment? = null
    private var player: YouTubePlayer? = null
    private var orientationListener: OrientationEventListener? = null
    private var TAG = "VideoChannelDetailV2"

    private val mViewModel: VideoChannelViewModel by viewModels()

    /**
     * Saves the list and index under the same keys configBundle uses, so onCreate reads either
     * source the same way; null values are simply left out.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mViewModel.videoList.value?.let { outState.putParcelableArrayList("VideoData", it) }
        mViewModel.position.value?.let { outState.putInt("VideoPosition", it) }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val savedData: ArrayList<GetVideoData>?
        val position: Int

        // A fresh start reads its arguments from configBundle; after recreation the saved bundle
        // is used, since it holds the index reached through prev and next.
        if (savedInstanceState == null) {
            savedData = configBundle.getParcelableArrayList("VideoData")
            // getInt yields 0 when the key is absent, so a missing index selects the first video.
            position = configBundle.getInt("VideoPosition")
        } else {
            savedData = savedInstanceState.getParcelableArrayList("VideoData")
            position = savedInstanceState.getInt("VideoPosition")
        }
        mViewModel.videoList.value = savedData
        mViewModel.position.value = position
        // position must be a valid index into the list or get throws; a null list leaves the item
        // null and the title blank.
        val selected = savedData?.get(position)
        mViewModel.mVideoItem.value = selected
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        shouldRegister = true
        super.onCreateView(inflater, container, savedInstanceState)
        // Rotation is unlocked while this screen is shown; onDestroy locks it back to portrait.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        mBinding = YoutubeBinding.inflate(inflater, container, false)
        // ActionBar
        mActionBarBinding = ActionBarBinding.inflate(inflater, container, false)
        val back = mActionBarBinding.backButton
        back.text = SoundFiles.loadMessages(activity).getProperty("BACK", "返回")
        back.setOnClickListener(this::onBackClicked)
        val title = mActionBarBinding.titleText
        if (isComposite) {
            // INVISIBLE hides the title but keeps its space in the bar.
            title.visibility = View.INVISIBLE
        }
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14).toFloat())
        // Titles are decoded from URL encoding before display; a missing item shows an empty
        // title.
        title.text = URLDecoder.decode(mViewModel.mVideoItem.value?.title ?: "")

        mActionBarBinding.prevButton.setOnClickListener(this::onPrevClicked)
        mActionBarBinding.nextButton.setOnClickListener(this::onNextClicked)
        actionBar.setCustomView(mActionBarBinding.root)
        actionBar.setDisplayOptions(16)
        StockAppUtils.setViewBackgroundDefault(mActionBarBinding.root)

        (activity as ErrorListener).onSuccess(mActionBarBinding.backButton)

        functionHost.setCancelable(false)

        // Any earlier listener is disabled before being replaced, so a repeated onCreateView does
        // not leave two listeners running.
        orientationListener?.disable()
        orientationListener = object : OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
                override fun onOrientationChanged(orientation: Int) {
                    // Readings within about ten degrees of upright count as upright: 5 and 355
                    // match, 20 does not, and ORIENTATION_UNKNOWN (-1) fails both tests.
                    if ((0 <= orientation && orientation < 11) || orientation >= 350) {
                        // 裝置轉回直立且目前鎖定直向時，解除方向鎖定
                        if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    }
                }
            }
        orientationListener?.let { listener ->
            if (listener.canDetectOrientation())
                listener.enable()
            else
                listener.disable()
        }

        return mBinding.root
    }

    override fun onDestroy() {
        player?.release()
        // Restores the portrait lock released in onCreateView and stops the sensor listener so it
        // does not outlive the fragment.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        orientationListener?.disable()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout must contain a YouTubePlayerSupportFragment with this id, or the cast fails.
        val frag = childFragmentManager.findFragmentById(R.id.youtube_player_fragment) as YouTubePlayerSupportFragment
        frag.initialize(frag.getString(R.string.yt_key), object : YouTubePlayer.OnInitializedListener {

            override fun onInitializationFailure(
                provider: YouTubePlayer.Provider?,
                errorReason: YouTubeInitializationResult?
            ) {
                ToastUtil.showToast(
                    frag.activity,
                    "Youtube播放異常(" + errorReason?.name + ')'
                )
                Log.e(TAG, "Youtube Player View initialization failed")
            }
            override fun onInitializationSuccess(
                provider: YouTubePlayer.Provider?,
                player: YouTubePlayer?,
                wasRestored: Boolean
            ) {
                // Stored first so playVideo, onConfigurationChanged and onKeyDown can reach the
                // player, restored or not.
                this@VideoChannelDetailV2.player = player
                // When the library reports a restored player, the setup below and the first video
                // load are skipped.
                if (!wasRestored) {

                    if (frag.activity is MainActivity) {
                        val mainActivity = frag.activity as MainActivity
                        mainActivity.setYouTubePlayer(this@VideoChannelDetailV2.player)
                    }

                    player?.let { p ->
                        p.c(false)
                        p.g(1)
                        p.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT)
                        p.d { isFullscreen: Boolean ->
                            fullscreen = isFullscreen
                            if (frag.activity is MainActivity) {
                                val mainActivity = frag.activity as MainActivity
                                mainActivity.setYouTubeFullscreen(isFullscreen)
                            }
                            // Leaving fullscreen locks the activity to portrait; the orientation
                            // listener unlocks it again once the device is held upright.
                            if (!isFullscreen)
                                frag.activity?.let { it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT }
                        }
                        // The current item is handed over here because the mVideoItem observer may
                        // already have fired while player was still null.
                        mViewModel.mVideoItem.value?.let { item ->
                            p.a(item.videoId)
                        }
                    }
                }
            }
        })
        playerFragment = frag

        // Turns each index change into a new current item; without a list the change does nothing,
        // and an out-of-range index throws.
        mViewModel.position.observe(viewLifecycleOwner) { index ->
            val list = mViewModel.videoList.value
            if (list != null)
                mViewModel.mVideoItem.value = list[index]
        }

        // Fires for the initial item once the view starts and again after each prev or next step.
        mViewModel.mVideoItem.observe(viewLifecycleOwner) { selected ->
            updateNavButtons()
            if (selected != null) playVideo(selected)
        }
    }

    /**
     * Marks the video id as true in the NewChannel preferences, updates the title, shows a toast
     * only when CommonInfo.stockIndex is 0, passes the id to the player if it exists, then reports
     * the url id.
     */
    private fun playVideo(data: GetVideoData) {
        val prefs = EncryptedPreferences(activity)
        prefs.openPreferences("NewChannel")
        prefs.putBoolean(data.videoId, true)

        mActionBarBinding.titleText.text = URLDecoder.decode(data.title)
        if (CommonInfo.stockIndex == 0) {
            ToastUtil.showToast(activity, URLDecoder.decode(data.title))
        }
        player?.a(data.videoId)
        loadVideoUrl(data.urlId)
    }

    private fun updateNavButtons() {
        val count = mViewModel.videoList.value?.size ?: 0
        // Both buttons are re-enabled first so an earlier state does not stick. With 3 videos,
        // index 0 disables prev, index 2 disables next and index 1 enables both; a single video
        // disables both.
        mActionBarBinding.nextButton.isEnabled = true
        mActionBarBinding.prevButton.isEnabled = true
        val pos = mViewModel.position.value
        if (pos == 0) {
            mActionBarBinding.prevButton.isEnabled = false
        }
        if (pos == count - 1) {
            mActionBarBinding.nextButton.isEnabled = false
        }
    }

    private fun onBackClicked(view: View?) {
        // In composite mode the parent receives request 100 with RESULT_CANCELED and no data
        // before the back stack pops.
        if (isComposite) {
            val intent: Intent? = null
            parentFragment?.onActivityResult(100, Activity.RESULT_CANCELED, intent)
        }
        parentFragmentManager.popBackStack()
    }

    /**
     * Steps back, wrapping from 0 to the last index: with 4 videos, 0 becomes 3. A missing index
     * counts as 0; without a list nothing changes.
     */
    private fun onPrevClicked(view: View?) {
        var index = mViewModel.position.value ?: 0
        val list = mViewModel.videoList.value
        if (list != null)
            if (index == 0)
                mViewModel.position.value = list.size - 1
            else
                mViewModel.position.value = --index
    }

    /**
     * Steps forward, wrapping from the last index to 0: with 4 videos, 3 becomes 0.
     */
    private fun onNextClicked(view: View?) {
        var index = mViewModel.position.value ?: 0
        val list = mViewModel.videoList.value
        if (list != null)
            if (index == list.size - 1)
                mViewModel.position.value = 0
            else
                mViewModel.position.value = ++index
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        player?.let { p ->
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                p.c(true)
            } else {
                p.c(false)
            }
        }
    }

    /**
     * Each played video is reported to the server by id. That id is also passed back with request
     * code 10001, either to the parent fragment when composite or to the target fragment when it opened this screen with code
     * 10001.
     */
    private fun loadVideoUrl(urlId: String) {
        mViewModel.loadVideoList(activity, urlId)
        if (isComposite) {
            val intent = Intent()
            intent.putExtra("UrlID", urlId)
            parentFragment?.onActivityResult(10001, Activity.RESULT_CANCELED, intent)
        } else if (targetFragment != null && targetRequestCode == 10001) {
            val intent = Intent()
            intent.putExtra("UrlID", urlId)
            targetFragment?.onActivityResult(10001, Activity.RESULT_CANCELED, intent)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed only while fullscreen; otherwise it goes to the base handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK && fullscreen) {
            player?.c(false)
            true
        } else super.onKeyDown(keyCode, event)
    }
}
