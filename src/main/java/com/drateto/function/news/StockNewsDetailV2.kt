/*
 * Shows one entry at a time from a parcelled list of news entries, either as a themed web article
 * in a WebView (type 0) or as a YouTube video (type 1), and lets the user step to the previous or
 * next entry. The list and the starting index come from the fragment arguments or from saved
 * state. Each move runs showCurrentNews, which blanks the page, applies colours, loads the content
 * and asks the ViewModel for related data. LiveData observers set in onViewCreated then fill the
 * related-stock text, the related-stock list and a bottom action dialog for a tapped stock.
 * Orientation is locked to portrait for articles and unlocked for videos through one
 * OrientationEventListener, which lifecycle callbacks, window-change events and visibility changes
 * enable or disable.
 */
package com.drateto.function.news

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.Selection
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListPopupWindow
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.drateto.function.BaseStockFragment
import com.drateto.function.DrawableRes
import com.drateto.function.LayoutRes
import com.drateto.function.ResourceIds
import com.drateto.function.StockItemActionBinder
import com.drateto.function.ViewIds
import com.drateto.function.kernal.MainActivity
import com.drateto.variable.`object`.CommonInfo
import com.drateto.variable.`object`.EnumSet.ObserverType
import com.drateto.variable.`object`.ErrorListener
import app.prefs.PrefKeys
import com.drateto.variable.`object`.STKItem
import com.drateto.variable.`object`.news.GetNewsData
import com.drateto.variable.utility.DisplayUtil
import com.drateto.variable.utility.StockItemHelper
import com.drateto.variable.utility.ToastUtil
import com.drateto.widget.BottomWarrantDialog
import com.drateto.widget.SwitchButton

import app.prefs2.DebugLog
import app.prefs2.EncryptedPreferences
import app.stock.binding.NewsChannelDetailStockBinding
import app.stock.binding.NewsChannelDetailTitleBinding
import app.stock.binding.StockNewsDetailBinding
import databinding.StockNewsTopBinding
import app.events.OnObserverNotifyListener
import news.model.NewsEntry
import app.navigation.StockAppUtils
import app.plugin.PluginRegistry

import java.net.URLDecoder
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Fragment that also receives observer notifications, of which only WINDOW_CHANGE is acted on.
 * Every member that touches b must run after onCreateView has assigned binding.
 */
class StockNewsDetailV2 : BaseStockFragment(), OnObserverNotifyListener {

    // ========== State ==========
    private val viewModelLazy by viewModels<StockNewsDetailV2ViewModel>()
    /**
     * lateinit, so reading it before onCreateView throws.
     */
    private lateinit var binding: StockNewsDetailBinding
    /**
     * Short accessor returning binding, used throughout the class.
     */
    private val b: StockNewsDetailBinding get() = binding
    /**
     * Created only when CommonInfo.stockIndex is 0. Code that reads it with !! (updateNavButtons,
     * showCurrentNews) does so only inside that same stockIndex branch.
     */
    private var topBinding: StockNewsTopBinding? = null
    /**
     * Default preferences opened in onCreateView. They hold the font-size index under
     * "WebViewSize". The light/dark flag lives in separate "NewChannel" preferences that are
     * opened on demand.
     */
    private var prefs: EncryptedPreferences? = null

    /**
     * Entries the user pages through. position indexes into it, and currentNews is the entry at
     * that index.
     */
    private var newsList: ArrayList<GetNewsData>? = null
    private var currentNews: GetNewsData? = null
    private var position: Int = 0
    /**
     * Index into textZoomSizes. The font buttons and the check in onCreateView keep it within
     * 0..4.
     */
    private var textZoomIndex: Int = 0
    /**
     * Mirrors the player's fullscreen state as reported by its fullscreen listener.
     */
    private var fullscreen = false
    /**
     * True after the player initializes and while the fragment is resumed. onPause clears it, and
     * applyThemeColors calls the player with the video URL only while it is set.
     */
    private var playerReady = false
    /**
     * Whether the related-stock list is open. showCurrentNews resets it to false for every entry
     * shown.
     */
    private var relatedExpanded = false

    /**
     * WebView textZoom percentages. Index 2 gives 130, so text renders at 130% of its normal size.
     */
    private val textZoomSizes = intArrayOf(100, 115, 130, 145, 160)

    private var youTubeFragment: YouTubePlayerSupportFragment? = null
    /**
     * Assigned only on a non-restored initialization and null until then, so every use goes
     * through ?. or a null check.
     */
    private var youTubePlayer: YouTubePlayer? = null
    private var orientationListener: OrientationEventListener? = null

    // popups
    private var fontPopup: PopupWindow? = null
    /**
     * Share/open/copy menu built in onViewCreated and shown by onMoreClick.
     */
    private var moreMenu: ListPopupWindow? = null

    // ========== Popups ==========
    private fun showFontPopup(anchor: ImageView) {
        // Builds the font popup once and reuses it until showCurrentNews sets fontPopup to null,
        // so the layout always matches the current entry's sourceType. For sourceType 2 or 3 the
        // popup is 80 scaled units high, its guideline sits at half height and group1 is visible.
        // Otherwise it is 40 high, the guideline is at the bottom and group1 is gone. Its width is
        // half the screen.
        anchor.setImageResource(DrawableRes.bk_navibar_font_pressed)
        if (fontPopup == null) {
            fontPopup = PopupWindow().apply {
                contentView = LayoutInflater.from(activity)
                    .inflate(LayoutRes.popupwindow_news_channel_font, null)
                isOutsideTouchable = true
                isFocusable = true
                setBackgroundDrawable(BitmapDrawable())
                width = (DisplayUtil.screenWidth(activity) * 1 / 2).toInt()
                val isCustomTitle = currentNews?.sourceType == 2 || currentNews?.sourceType == 3
                val group1 = contentView.findViewById<Group>(ViewIds.group1)
                if (isCustomTitle) {
                    height = DisplayUtil.scaledFloat(activity, 80).toInt()
                    (contentView.findViewById<Guideline>(ViewIds.guideline_h1)).setGuidelinePercent(0.5f)
                    group1.visibility = View.VISIBLE
                } else {
                    height = DisplayUtil.scaledFloat(activity, 40).toInt()
                    (contentView.findViewById<Guideline>(ViewIds.guideline_h1)).setGuidelinePercent(1f)
                    group1.visibility = View.GONE
                }
                // This local prefs shadows the fragment field. That is why the font handlers below
                // reach the field through this@StockNewsDetailV2.
                val prefs = EncryptedPreferences(activity).apply { openPreferences("NewChannel") }
                val isLight = prefs.getBoolean3(PrefKeys.NEWS_LIGHT_THEME, true)
                val switchButton = contentView.findViewById<SwitchButton>(ViewIds.switch_btn)
                // The listener is removed while the stored theme is applied and attached only
                // afterwards, so applying the initial state cannot reach the handler below.
                switchButton.setOnCheckedChangeListener(null)
                if (isLight) switchButton.switchOn() else switchButton.switchOff()
                switchButton.setOnCheckedChangeListener(object : SwitchButton.CheckedChangeListener {
                    override fun onCheckedChanged(isChecked: Boolean) {
                        // Reopens "NewChannel" before writing. applyThemeColors then recolours the
                        // views and, for an article, reloads the page so the new theme parameter
                        // takes effect.
                        prefs.openPreferences("NewChannel")
                        prefs.putBoolean(PrefKeys.NEWS_LIGHT_THEME, isChecked)
                        applyThemeColors()
                    }
                })
                contentView.findViewById<View>(ViewIds.font_minus).setOnClickListener {
                    // Steps down and clamps at 0, then saves the index and applies it at once. At
                    // index 0 a further tap keeps textZoom at 100.
                    textZoomIndex--
                    if (textZoomIndex < 0) textZoomIndex = 0
                    this@StockNewsDetailV2.prefs!!.putInt("WebViewSize", textZoomIndex)
                    b.webview.settings.textZoom = textZoomSizes[textZoomIndex]
                }
                contentView.findViewById<View>(ViewIds.font_plus).setOnClickListener {
                    // Clamps at 4, the last index of textZoomSizes. From 4 a tap gives 5, which is
                    // set back to 4, and textZoom stays at 160.
                    textZoomIndex++
                    if (textZoomIndex >= 5) textZoomIndex = 4
                    this@StockNewsDetailV2.prefs!!.putInt("WebViewSize", textZoomIndex)
                    b.webview.settings.textZoom = textZoomSizes[textZoomIndex]
                }
                // Restores the normal icon that the first line of this method replaced with the
                // pressed one.
                setOnDismissListener { anchor.setImageResource(DrawableRes.bk_navibar_font_normal) }
            }
        }
        // Drops the popup below the anchor, shifted left by 70 scaled units.
        fontPopup?.showAsDropDown(anchor, (-DisplayUtil.scaledFloat(activity, 70)).toInt(), 0)
    }

    // ========== Navigation ==========
    private fun showPreviousNews() {
        // Steps back one entry and stays at 0 at the start. currentNews must be updated before
        // updateNavButtons and showCurrentNews, because showCurrentNews reads it.
        if (position == 0) position = 0 else position--
        currentNews = newsList?.get(position)
        updateNavButtons()
        showCurrentNews()
    }

    private fun showNextNews() {
        // Steps forward but never past the last index: with three entries at position 2 it stays
        // at 2. newsList must be non-null here.
        if (position == newsList!!.size - 1) position = newsList!!.size - 1 else position++
        currentNews = newsList?.get(position)
        updateNavButtons()
        showCurrentNews()
    }

    /**
     * Enables both buttons, then disables "previous" at index 0 or "next" at the last index. With
     * stockIndex 0 the buttons sit in the action-bar layout (topBinding); otherwise they sit in
     * the main layout.
     */
    private fun updateNavButtons() {
        if (CommonInfo.stockIndex == 0) {
            val tb = topBinding!!
            tb.previousTop.isEnabled = true
            tb.nextTop.isEnabled = true
            when (position) {
                0 -> tb.previousTop.isEnabled = false
                newsList!!.size - 1 -> tb.nextTop.isEnabled = false
            }
        } else {
            b.previous.isEnabled = true
            b.next.isEnabled = true
            when (position) {
                0 -> b.previous.isEnabled = false
                newsList!!.size - 1 -> b.next.isEnabled = false
            }
        }
    }

    /**
     * Themed URL of the current article, set by showCurrentNews. NewsWebViewClient compares each
     * finished page against it.
     */
    private var pendingUrl: String? = null

    /**
     * Because history is cleared once the article has loaded, canGoBack in onKeyDown only sees
     * pages the user opened from inside the article, not the about:blank page loaded before it.
     */
    private inner class NewsWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            // Once the news page itself has loaded, drop the earlier entries from the history.
            if (pendingUrl != null && pendingUrl == url) {
                pendingUrl = null
                view.clearHistory()
            }
            super.onPageFinished(view, url)
        }

        /**
         * Keeps the default handling of the error and only logs its text.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            super.onReceivedSslError(view, handler, error)
            DebugLog.log(error.toString())
        }
    }

    /**
     * Changes the URL only for sourceType 2 or 3, using the "NewChannel" theme flag. For example,
     * "a?id=1" with the light theme becomes "a?id=1&theme=light", and "a" with the dark theme
     * becomes "a?theme=dark". Other entries get the URL unchanged.
     */
    private fun appendThemeParam(url: String?): String? {
        var result = url
        if (currentNews?.sourceType == 2 || currentNews?.sourceType == 3) {
            val prefs = EncryptedPreferences(activity).apply { openPreferences("NewChannel") }
            val isLight = prefs.getBoolean3(PrefKeys.NEWS_LIGHT_THEME, true)
            // The theme parameter is joined with "&" when the URL already has a query, else with
            // "?". A null url stays null only when sourceType is not 2 or 3; otherwise the
            // result is the string "null?theme=…".
            val sep = if (result?.contains('?') == true) "&" else "?"
            result += if (isLight) "${sep}theme=light" else "${sep}theme=dark"
        }
        return result
    }

    /**
     * The related-stock text strip follows the theme for every entry. For sourceType 2 or 3 the
     * WebView and root follow it too; otherwise they stay white. It is called on first display, on
     * every entry change and on every theme switch.
     */
    private fun applyThemeColors() {
        val prefs = EncryptedPreferences(activity).apply { openPreferences("NewChannel") }
        val isLight = prefs.getBoolean3(PrefKeys.NEWS_LIGHT_THEME, true)
        if (currentNews?.sourceType == 2 || currentNews?.sourceType == 3) {
            if (isLight) {
                b.text.setBackgroundColor(0xfff2f2f2.toInt())
                b.text.setTextColor(0xff1a2125.toInt())
                b.webview.setBackgroundColor(0xffffffff.toInt())
                b.root.setBackgroundColor(0xffffffff.toInt())
            } else {
                b.text.setBackgroundColor(0xff131719.toInt())
                b.text.setTextColor(0xffc8c8c8.toInt())
                b.webview.setBackgroundColor(0xff131719.toInt())
                b.root.setBackgroundColor(0xff131719.toInt())
            }
        } else {
            if (isLight) {
                b.text.setBackgroundColor(0xfff2f2f2.toInt())
                b.text.setTextColor(0xff1a2125.toInt())
            } else {
                b.text.setBackgroundColor(0xff131719.toInt())
                b.text.setTextColor(0xffc8c8c8.toInt())
            }
            b.webview.setBackgroundColor(0xffffffff.toInt())
            b.root.setBackgroundColor(0xffffffff.toInt())
        }
        // Type 1 blanks the WebView and, once playerReady, calls the player's f with the URL. It
        // then enables the listener and unlocks rotation; when stockIndex is 2 this happens only
        // if getSavedMode() returns 1. Type 0 loads the themed URL, calls f with an empty string,
        // disables the listener and locks portrait. Any other type changes only the colours.
        // Exceptions from the player are ignored.
        when (currentNews?.type) {
            1 -> {
                b.webview.loadUrl("about:blank")
                if (playerReady) {
                    try {
                        youTubePlayer?.f(currentNews?.url)
                    } catch (_: Exception) {}
                }
                if (CommonInfo.stockIndex == 2) {
                    if (getSavedMode() == 1) {
                        orientationListener?.let { listener ->
                            if (listener.canDetectOrientation()) {
                                listener.enable()
                                activity.requestedOrientation =
                                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                            }
                        }
                    }
                } else {
                    orientationListener?.let { listener ->
                        if (listener.canDetectOrientation()) {
                            listener.enable()
                            activity.requestedOrientation =
                                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        }
                    }
                }
            }
            0 -> {
                appendThemeParam(currentNews?.url)?.let { b.webview.loadUrl(it) }
                try {
                    youTubePlayer?.f("")
                } catch (_: Exception) {}
                orientationListener?.let { listener ->
                    if (listener.canDetectOrientation()) {
                        listener.disable()
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }
            }
        }
    }

    // ========== News rendering ==========
    private fun showCurrentNews() {
        // Dropping the popup makes the next font tap rebuild it for the new entry's sourceType.
        fontPopup = null
        // Blanks the previous page first, so the old article does not stay on screen while the new
        // one loads or while a video is shown.
        b.webview.loadUrl("about:blank")
        // A newly shown news item starts with the related-stock list collapsed.
        relatedExpanded = false
        updateRelatedToggle()
        val nd = newsList!!
        // With an empty list nothing further runs, leaving the blank page and the collapsed list.
        if (nd.size <= 0) return
        // The title goes to the action-bar title when stockIndex is 0, or to the in-layout title
        // only when the page is not composite. It is URL-decoded, so '+' and %XX sequences become
        // text.
        if (CommonInfo.stockIndex == 0) {
            topBinding!!.title.text = URLDecoder.decode(currentNews?.title ?: "")
        } else if (!isComposite) {
            b.title.text = URLDecoder.decode(currentNews?.title ?: "")
        }
        // applyThemeColors starts the page load first and pendingUrl is set just after. The main
        // thread runs both before any onPageFinished callback, so that callback can compare
        // against the new value.
        applyThemeColors()
        pendingUrl = appendThemeParam(currentNews?.url)
        // Stores true under the entry's id in the "NewChannel" preferences.
        EncryptedPreferences(activity).apply {
            openPreferences("NewChannel")
            putBoolean(currentNews?.id, true)
        }
        // The ViewModel answers arrive through the observers attached in onViewCreated, not
        // through return values.
        updateVideoState()
    }

    /**
     * Builds the prefix followed by the decoded names separated by commas, with a
     * StockClickableSpan carrying each entry's key over its name. pos tracks where each name
     * starts. With the 3-character prefix, a 2-character first name spans 3..5, and the comma
     * moves pos to 6 for the next name. No separator follows the last name, and a null list leaves
     * only the prefix. The result fills the article's text strip.
     */
    private fun showRelatedStocks(kList: Array<NewsEntry>?) {
        val ssb = SpannableStringBuilder("相關：")
        var pos = ssb.length
        kList?.forEachIndexed { index, shares ->
            val name = URLDecoder.decode(shares.value)
            ssb.append(name)
            ssb.setSpan(StockClickableSpan(shares.key), pos, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            pos += name.length
            if (index != kList.size - 1) {
                ssb.append("，")
                pos += 1
            }
        }
        b.text.text = ssb
    }

    /**
     * Builds the same text as showRelatedStocks from a List, for the video's related text.
     */
    private fun showRelatedList(kList: List<NewsEntry>?) {
        val ssb = SpannableStringBuilder("相關：")
        var pos = ssb.length
        kList?.forEachIndexed { index, shares ->
            val name = URLDecoder.decode(shares.value)
            ssb.append(name)
            ssb.setSpan(StockClickableSpan(shares.key), pos, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            pos += name.length
            if (index != kList.size - 1) {
                ssb.append("，")
                pos += 1
            }
        }
        b.videoRelativeText.text = ssb
    }

    /**
     * Type 0 shows the scroll view, pauses a playing video and queries text-news info. Type 1
     * shows the video group and queries the news item. Other types change nothing, and a null
     * currentNews skips the query.
     */
    private fun updateVideoState() {
        when (currentNews?.type) {
            0 -> {
                b.groupVideo.visibility = View.GONE
                b.scrollView.visibility = View.VISIBLE
                try {
                    if (youTubePlayer?.isPlaying == true) youTubePlayer?.pause()
                } catch (_: Exception) {}
                currentNews?.let { viewModelLazy.queryTextNewsInfo(it.id) }
            }
            1 -> {
                b.groupVideo.visibility = View.VISIBLE
                b.scrollView.visibility = View.GONE
                currentNews?.let { viewModelLazy.queryNewsItem(it.id) }
            }
        }
    }

    // ========== Lifecycle ==========
    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the index and the list under the same keys onViewCreated reads from the arguments,
        // so a recreated fragment reopens on the entry the user reached.
        super.onSaveInstanceState(outState)
        outState.putInt("Position", position)
        outState.putParcelableArrayList("NewsDataList", newsList)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The arguments are used only on first creation. After recreation the saved state wins,
        // keeping any position reached by paging.
        if (savedInstanceState == null) {
            position = requireArguments().getInt("Position")
            newsList = requireArguments().getParcelableArrayList("NewsDataList")
        } else {
            position = savedInstanceState.getInt("Position")
            newsList = savedInstanceState.getParcelableArrayList("NewsDataList")
        }
        // position must lie within the list; get throws otherwise.
        currentNews = newsList?.get(position)

        if (CommonInfo.stockIndex == 0) {
            topBinding?.title?.text = URLDecoder.decode(currentNews?.title ?: "")
        }

        // The in-layout title is blank unless stockIndex is 0 and the page is not a new stock
        // detail.
        if (CommonInfo.stockIndex != 0 || isNewStockDetail) {
            b.title.text = ""
        } else {
            b.title.text = URLDecoder.decode(currentNews?.title ?: "")
        }

        // Each pick builds the themed URL of the current entry at click time. Index 0 shares it as
        // plain text through a chooser, 1 opens it through an ACTION_VIEW chooser, and 2 copies it
        // to the clipboard and shows a toast. The last entry only falls through to dismiss.
        moreMenu = ListPopupWindow(activity).apply {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setAdapter(ShareMenuAdapter())
            anchorView = functionHost.getView()
            setOnItemClickListener { _, _, menuIndex, _ ->
                val url = appendThemeParam(currentNews?.url)
                when (menuIndex) {
                    0 -> {
                        val intent = Intent().apply {
                            action = Intent.ACTION_SEND
                            putExtra(Intent.EXTRA_TEXT, url)
                            type = "text/plain"
                        }
                        startActivity(Intent.createChooser(intent, null))
                    }
                    1 -> startActivity(
                        Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(url)), null)
                    )
                    2 -> {
                        val clipboard = activity.getSystemService(
                            Context.CLIPBOARD_SERVICE
                        ) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("URL", url))
                        ToastUtil.show(activity, "\u5df2\u8907\u88fd\u9023\u7d50")
                    }
                }
                moreMenu?.dismiss()
            }
            // Turns off the fading edge and draws grey dividers, 1 scaled unit high, between
            // entries.
            listView?.apply {
                isVerticalFadingEdgeEnabled = false
                setFadingEdgeLength(0)
                setDivider(ColorDrawable(0xffc1c1c1.toInt()))
                dividerHeight = DisplayUtil.scaledFloat(activity, 1).toInt()
            }
        }

        // Composite pages show the action bar only with stockIndex 0. Standalone pages hide it and
        // make functionHost not cancelable.
        if (isComposite) {
            if (CommonInfo.stockIndex == 0) actionBar.show()
        } else {
            actionBar.hide()
            functionHost.setCancelable(false)
        }

        // Related-stock quotes replace the adapter data. The adapter exists only in the stockIndex
        // 0 layout, so elsewhere the null adapter skips this block.
        viewModelLazy.relatedStocks.observe(viewLifecycleOwner) { iNewsItems ->
            (b.recyclerView.adapter as RelatedStockAdapter?)?.run {
                setStockItems(iNewsItems as ArrayList<STKItem>)
                notifyDataSetChanged()
            }
        }
        // Article details fill the text strip and video items fill the video's related text, both
        // through the span builders above.
        viewModelLazy.newsDetail.observe(viewLifecycleOwner) { newsDetail -> showRelatedStocks(newsDetail?.entries) }
        viewModelLazy.newsItem.observe(viewLifecycleOwner) { newsItem -> showRelatedList(newsItem?.entries?.toList()) }
        // A tapped related name (StockClickableSpan calling queryStockItem) ends here in a
        // BottomWarrantDialog built from code, name and market type. When isTradable holds,
        // setupActions gets two callbacks that differ only in the action code passed to
        // performAction (2 or 3); each then hides the action bar and closes the dialog. Otherwise
        // setupItemActions is used.
        viewModelLazy.stockItem.observe(viewLifecycleOwner) { stkItem ->
            val stockInfo: Array<String?> = arrayOf(stkItem?.code, stkItem?.name, stkItem?.marketType)
            val isL2 = PluginRegistry.stockActionHandler.isTradable(stkItem)
            val bottomDialog = BottomWarrantDialog(activity, stockInfo, isL2)
            val binder = StockItemActionBinder(activity, functionHost, b.root)
            if (isL2) {
                binder.setupActions(
                    bottomDialog, stkItem?.name, stkItem?.code, stkItem?.marketType,
                    {
                        PluginRegistry.stockActionHandler.performAction(
                            activity, stkItem, 2, stkItem?.deal, false
                        )
                        actionBar.hide()
                        bottomDialog.dismiss()
                    },
                    {
                        PluginRegistry.stockActionHandler.performAction(
                            activity, stkItem, 3, stkItem?.deal, false
                        )
                        actionBar.hide()
                        bottomDialog.dismiss()
                    },
                )
            } else {
                binder.setupItemActions(
                    bottomDialog, stkItem?.name, stkItem?.code, stkItem?.marketType
                )
            }
            bottomDialog.showAtBottom()
        }

        // Initial pass for the restored entry. Unlike showCurrentNews, it neither blanks the
        // WebView nor sets pendingUrl.
        updateVideoState()
        updateNavButtons()
        applyThemeColors()
    }

    /**
     * Needs a non-null bundle carrying "AFTER_STATUS". Statuses 0 and 2 disable the listener and
     * lock portrait. Status 1 re-enables it and unlocks only while a video is shown. Each branch
     * acts only when the sensor can detect orientation, and exceptions are ignored.
     */
    override fun onObserved(e: ObserverType?, bundle: Bundle?, bundle1: Bundle?) {
        when (e) {
            ObserverType.WINDOW_CHANGE -> {
                when (bundle!!.getInt("AFTER_STATUS")) {
                    0 -> {
                        try {
                            orientationListener?.let {
                                if (it.canDetectOrientation()) {
                                    it.disable()
                                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                }
                            }
                        } catch (_: java.lang.Exception) {}
                    }
                    1 -> {
                        try {
                            if (currentNews?.type == 1) {
                                orientationListener?.let {
                                    if (it.canDetectOrientation()) {
                                        it.enable()
                                        activity.requestedOrientation =
                                            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                                    }
                                }
                            }
                        } catch (_: java.lang.Exception) {}
                    }
                    2 -> {
                        try {
                            orientationListener?.let {
                                if (it.canDetectOrientation()) {
                                    it.disable()
                                    activity.requestedOrientation =
                                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                }
                            }
                        } catch (_: java.lang.Exception) {}
                    }
                }
            }
            else -> {}
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Runs before anything else, ahead of the observers attached in onViewCreated.
        viewModelLazy.resetLiveData()
        // The default preferences must exist before the saved font index is read below.
        prefs = EncryptedPreferences(activity).also { it.initDefault() }
        shouldRegister = true
        super.onCreateView(inflater, container, savedInstanceState)
        // A stored index of 5 or more is reset to 0 and written back, keeping
        // textZoomSizes[textZoomIndex] below in range.
        textZoomIndex = prefs!!.getInt("WebViewSize", 0)
        if (textZoomIndex >= 5) {
            textZoomIndex = 0
            prefs!!.putInt("WebViewSize", textZoomIndex)
        }
        val newBinding = StockNewsDetailBinding.inflate(inflater, container, false)
        binding = newBinding

        // With stockIndex 0, the top bar with back, title, font and paging controls becomes the
        // action bar's custom view, and the layout gains the "more" row, the related-stock row and
        // the RecyclerView. With other values the in-layout back button is kept, and it reports to
        // the parent fragment through onBackClick.
        if (CommonInfo.stockIndex == 0) {
            val topBinding = StockNewsTopBinding.inflate(inflater, container, false)
            topBinding.back.text = layoutProperties.getProperty("BACK", "返回")
            topBinding.back.setOnClickListener { this.onBackButtonClick() }
            (activity as ErrorListener).onSuccess(topBinding.back)
            topBinding.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaledFloat(activity, 14))
            topBinding.font.setOnClickListener { showFontPopup(topBinding.font) }
            topBinding.previousTop.setOnClickListener { showPreviousNews() }
            topBinding.nextTop.setOnClickListener { showNextNews() }
            this.topBinding = topBinding

            actionBar.customView = topBinding.root
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            StockAppUtils.setViewBackgroundDefault(topBinding.root)
            newBinding.line.visibility = View.GONE
            val scrollViewParams = newBinding.scrollView.layoutParams as ConstraintLayout.LayoutParams
            // Anchors the scroll view's top to guidelineHorizontal1.
            scrollViewParams.topToBottom = newBinding.guidelineHorizontal1.id
            newBinding.groupNoComposite.visibility = View.VISIBLE
            newBinding.more.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaledFloat(activity, 14))
            newBinding.more.setTextColor(0xffe1e1e1.toInt())
            newBinding.more.text = "更多功能"
            val moreIcon = activity.resources.getDrawable(DrawableRes.bk_icon_tab_more_normal)
            moreIcon.setBounds(0, 0, DisplayUtil.scaledPx(activity, 36), DisplayUtil.scaledPx(activity, 36))
            newBinding.more.setCompoundDrawables(moreIcon, null, null, null)
            newBinding.more.compoundDrawablePadding = DisplayUtil.scaledPx(activity, 16)
            newBinding.more.setOnClickListener { onMoreClick() }
            newBinding.line2.layoutParams.height = DisplayUtil.scaledPx(activity, 1)
            newBinding.stock.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaledFloat(activity, 14))
            newBinding.stock.text = "相關個股"
            newBinding.stock.setTextColor(0xffe1e1e1.toInt())
            newBinding.stock.compoundDrawablePadding = DisplayUtil.scaledPx(activity, 16)
            newBinding.stock.setOnClickListener { onRelatedToggleClick() }
            newBinding.recyclerView.layoutManager = LinearLayoutManager(activity)
            newBinding.recyclerView.adapter = RelatedStockAdapter()
            // Draws the collapsed state with the normal icon before any entry is shown.
            updateRelatedToggle()
        } else {
            // A click listener makes the root clickable, so taps on empty areas are consumed by
            // this view.
            newBinding.root.setOnClickListener { }
            newBinding.back.layoutParams.width = DisplayUtil.scaledFloat(activity, 25).toInt()
            newBinding.back.layoutParams.height = DisplayUtil.scaledFloat(activity, 25).toInt()
            newBinding.back.text = ""
            newBinding.back.setBackgroundResource(DrawableRes.actionbar_back)
            newBinding.back.setOnClickListener { onBackClick() }
        }
        // These in-layout controls are wired in both layouts.
        newBinding.font.setOnClickListener { onFontClick() }
        newBinding.previous.setOnClickListener { onPreviousTopClick() }
        newBinding.next.setOnClickListener { onNextTopClick() }

        // Both related-text views use StockLinkMovementMethod, so tapping a name fires its span.
        newBinding.text.movementMethod = StockLinkMovementMethod()
        newBinding.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaledFloat(activity, 14))
        newBinding.text.text = "相關："
        // With a WebViewClient set, links open inside this WebView, and its onPageFinished drives
        // the history clearing.
        newBinding.webview.webViewClient = NewsWebViewClient()
        newBinding.webview.isFocusable = false
        newBinding.webview.settings.javaScriptEnabled = true
        newBinding.webview.settings.setDisplayZoomControls(false)
        // Applies the saved font size from the start.
        newBinding.webview.settings.textZoom = textZoomSizes[textZoomIndex]
        newBinding.webview.settings.domStorageEnabled = true
        newBinding.webview.settings.databaseEnabled = true
        newBinding.webview.settings.cacheMode = WebSettings.LOAD_DEFAULT
        newBinding.webview.settings.allowFileAccess = true
        newBinding.scrollView.setNestedWebView(newBinding.webview)
        newBinding.videoRelativeText.movementMethod = StockLinkMovementMethod()
        newBinding.videoRelativeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaledFloat(activity, 14))
        newBinding.videoRelativeText.text = "相關："
        // If the child fragment is not found, nothing initializes and youTubePlayer stays null.
        youTubeFragment =
            childFragmentManager.findFragmentById(ViewIds.youtube_player_fragment) as YouTubePlayerSupportFragment?
        youTubeFragment?.initialize(getString(ResourceIds.yt_key), YouTubeInitListener())

        // The listener is created on every onCreateView.
        orientationListener = object : OrientationEventListener(activity, 3) {
            // An angle within 10 degrees of 0 counts as upright: 5 and 355 qualify, 20 does not.
            // Rotation is unlocked only while a video is shown and portrait is currently
            // requested. With stockIndex 2, getSavedMode() must also return 1.
            override fun onOrientationChanged(orientation: Int) {
                // Device held upright: unlock a portrait-locked screen while a video is shown.
                val n = (orientation in 0..10) || (orientation >= 350)
                if (n) {
                    if (CommonInfo.stockIndex == 2) {
                        if (getSavedMode() == 1) {
                            if (currentNews?.type == 1 && activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                            }
                        }
                    } else {
                        if (currentNews?.type == 1 && activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        }
                    }
                }
            }
        }
        // Starts listening at once when the sensor can detect orientation.
        if (orientationListener!!.canDetectOrientation()) orientationListener?.enable() else orientationListener?.disable()

        return b.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * playerReady comes back only if the player initialized earlier. The listener is re-enabled
     * only for a video.
     */
    override fun onResume() {
        super.onResume()
        if (youTubePlayer != null) playerReady = true
        if (currentNews?.type == 1) {
            orientationListener?.let {
                if (it.canDetectOrientation()) it.enable()
            }
        }
    }

    override fun onPause() {
        // Pauses playback and clears playerReady, so applyThemeColors does not call the player
        // until onResume sets the flag again.
        super.onPause()
        try {
            if (youTubePlayer?.isPlaying == true) youTubePlayer?.pause()
        } catch (_: java.lang.Exception) {}
        orientationListener?.disable()
        // The listener is disabled here; onResume enables it again while a video is shown.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        playerReady = false
    }

    /**
     * Turning to landscape during a video turns player fullscreen on; any other orientation turns
     * it off. Articles ignore rotation here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (currentNews?.type == 1) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                youTubePlayer?.setFullscreen(true)
            } else {
                youTubePlayer?.setFullscreen(false)
            }
        }
    }

    /**
     * Only on standalone pages: back first closes an open more menu, then steps back in WebView
     * history. Any other case falls to the base handler.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (!isComposite) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (moreMenu?.isShowing == true) {
                    moreMenu!!.dismiss()
                    return true
                }
                if (b.webview != null && b.webview.canGoBack()) {
                    b.webview.goBack()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * When visible, the listener is enabled. When hidden, it is disabled and portrait is locked.
     * Both happen only if the sensor can detect orientation.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            orientationListener?.let {
                if (it.canDetectOrientation()) it.enable()
            }
        } else {
            orientationListener?.let {
                if (it.canDetectOrientation()) {
                    it.disable()
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        }
    }

    private inner class YouTubeInitListener : YouTubePlayer.OnInitializedListener {
        /**
         * The toast includes the result name.
         */
        override fun onInitializationFailure(eventPlayer: YouTubePlayer.Provider, result: YouTubeInitializationResult) {
            ToastUtil.show(activity, "Youtube播放異常(${result.name})")
        }

        /**
         * playerReady is set on every success, but the player is stored, handed to MainActivity
         * and configured only when not restored. The fullscreen listener records the state,
         * informs MainActivity and locks portrait when leaving fullscreen. For a video entry, the
         * URL is passed to the player's a.
         */
        override fun onInitializationSuccess(
            provider: YouTubePlayer.Provider,
            player: YouTubePlayer,
            wasRestored: Boolean,
        ) {
            playerReady = true
            if (!wasRestored) {
                youTubePlayer = player
                if (activity is MainActivity) {
                    (activity as MainActivity).setYouTubePlayer(youTubePlayer)
                }
                youTubePlayer?.run {
                    setFullscreen(false)
                    g(1)
                    setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT)
                    setOnFullscreenListener { isFullscreen ->
                        fullscreen = isFullscreen
                        if (activity is MainActivity) {
                            (activity as MainActivity).setYouTubeFullscreen(isFullscreen)
                        }
                        if (!isFullscreen) {
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        }
                    }
                    if (currentNews?.type == 1) {
                        a(currentNews?.url)
                    }
                }
            }
        }
    }

    /**
     * Four fixed labels, with the position returned as the item. The last label uses the accent
     * colour. A supplied convertView is reused as the TextView.
     */
    private class ShareMenuAdapter : BaseAdapter() {
        private val items = arrayOf("分享", "使用瀏覽器開啟", "複製連結", "取消")
        override fun getCount(): Int = items.size
        override fun getItem(position: Int): Any = position
        override fun getItemId(position: Int): Long = 0
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val tv: TextView
            val view: View
            if (convertView == null) {
                tv = TextView(parent.context)
                tv.gravity = Gravity.CENTER
                tv.setBackgroundColor(0xffd5d6d7.toInt())
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaledFloat(parent.context, 16))
                tv.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.scaledPx(parent.context, 48))
                view = tv
            } else {
                tv = convertView as TextView
                view = convertView
            }
            if (position == count - 1) {
                tv.setTextColor(0xff0c8bcf.toInt())
            } else {
                tv.setTextColor(0xff1a2125.toInt())
            }
            tv.text = items[position]
            return view
        }
    }

    // Related-stock list: a header row with the refresh time, then at most five stocks.
    private inner class RelatedStockAdapter : RecyclerView.Adapter<RelatedStockAdapter.RelatedStockViewHolder>() {
        private val viewTypeHeader = 1
        private val viewTypeStock = 2
        private var stockItems: ArrayList<STKItem>? = null

        /**
         * Stores a new list of fresh STKItem objects filled by StockItemHelper.copyItem from each
         * incoming item. null clears the list, leaving only the header.
         */
        fun setStockItems(iNewsStockInfoItems: ArrayList<STKItem>?) {
            stockItems = iNewsStockInfoItems?.let {
                val list = ArrayList<STKItem>()
                for (idx in 0 until it.size) {
                    val stockItem = STKItem()
                    StockItemHelper.copyItem(stockItem, it[idx])
                    list.add(stockItem)
                }
                list
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RelatedStockViewHolder {
            // Header rows are 28 scaled units high; stock rows are 32 high and start with the
            // error text hidden.
            if (viewType == viewTypeHeader) {
                val titleBinding = NewsChannelDetailTitleBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                titleBinding.root.layoutParams.height = DisplayUtil.scaledPx(parent.context, 28)
                titleBinding.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaledFloat(titleBinding.title.context, 12))
                titleBinding.refresh.layoutParams.width = DisplayUtil.scaledPx(titleBinding.refresh.context, 16)
                titleBinding.refresh.layoutParams.height = DisplayUtil.scaledPx(titleBinding.refresh.context, 16)
                titleBinding.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaledFloat(titleBinding.time.context, 12))
                titleBinding.root.setOnClickListener(null)
                return RelatedStockViewHolder(titleBinding.root, titleBinding)
            }
            val stockBinding = NewsChannelDetailStockBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            stockBinding.root.layoutParams.height = DisplayUtil.scaledPx(parent.context, 32)
            stockBinding.name.setStkItemKey("NAME")
            stockBinding.name.setGravity(Gravity.LEFT)
            stockBinding.name.setTextSize(DisplayUtil.scaledFloat(stockBinding.name.context, 14))
            stockBinding.price.setStkItemKey("DEAL")
            stockBinding.price.setTextSize(DisplayUtil.scaledFloat(stockBinding.price.context, 14))
            stockBinding.upDownValue.setStkItemKey("UPDN_PRICE")
            stockBinding.upDownValue.setTextSize(DisplayUtil.scaledFloat(stockBinding.upDownValue.context, 14))
            stockBinding.range.setStkItemKey("RANGE")
            stockBinding.range.setTextSize(DisplayUtil.scaledFloat(stockBinding.range.context, 14))
            stockBinding.arrow.layoutParams.width = DisplayUtil.scaledPx(stockBinding.arrow.context, 16)
            stockBinding.arrow.layoutParams.height = DisplayUtil.scaledPx(stockBinding.arrow.context, 16)
            stockBinding.error.visibility = View.INVISIBLE
            stockBinding.error.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaledFloat(stockBinding.error.context, 14))
            stockBinding.error.setTextColor(0xffff0000.toInt())
            return RelatedStockViewHolder(stockBinding.root, stockBinding)
        }

        override fun onBindViewHolder(holder: RelatedStockViewHolder, position: Int) {
            // The header shows the time of binding in GMT+08:00 as MM/dd HH:mm:ss, so each
            // notifyDataSetChanged refreshes it. Its refresh icon queries the related stocks
            // again.
            if (getItemViewType(position) == viewTypeHeader) {
                holder.getHeaderBinding()?.let { h ->
                    h.root.setBackgroundColor(0xff000000.toInt())
                    val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"), Locale.TAIWAN)
                    val currentTime: Date = calendar.time
                    val dataFormat: DateFormat = SimpleDateFormat("MM/dd HH:mm:ss", Locale.TAIWAN)
                    dataFormat.timeZone = TimeZone.getTimeZone("GMT+08:00")
                    h.time.text = dataFormat.format(currentTime)
                    h.refresh.setOnClickListener { viewModelLazy.queryRelatedStocks() }
                    h.root.setOnClickListener(null)
                }
            } else if (getItemViewType(position) == viewTypeStock) {
                holder.getItemBinding()?.let { body ->
                    body.root.setBackgroundColor(if (position % 2 == 0) 0xff191919.toInt() else 0xff131313.toInt())
                    val stockItem = stockItems!![position - 1]
                    body.name.setSTKItem(stockItem)
                    // An item without an error shows name and quote fields; an item with an error
                    // shows only its name and the error text.
                    if (stockItem.error == null) {
                        body.error.visibility = View.INVISIBLE
                        body.price.visibility = View.VISIBLE
                        body.upDownValue.visibility = View.VISIBLE
                        body.range.visibility = View.VISIBLE
                        body.arrow.visibility = View.VISIBLE
                        body.price.setSTKItem(stockItem)
                        body.upDownValue.setSTKItem(stockItem)
                        body.range.setSTKItem(stockItem)
                    } else {
                        body.error.text = stockItem.error
                        body.error.visibility = View.VISIBLE
                        body.price.visibility = View.INVISIBLE
                        body.upDownValue.visibility = View.INVISIBLE
                        body.range.visibility = View.INVISIBLE
                        body.arrow.visibility = View.INVISIBLE
                    }
                    // A tap opens the stock detail through functionHost, passing the whole list
                    // and the tapped index. Items with an error ignore the tap.
                    body.root.setOnClickListener {
                        val idx = position - 1
                        val item = stockItems?.get(idx)
                        if (item?.error == null) {
                            val detailEvent = Bundle()
                            detailEvent.putString("FunctionType", "EventManager")
                            detailEvent.putString("FunctionEvent", "StockDetail")
                            val config = Bundle()
                            config.putParcelableArrayList("ItemSet", stockItems)
                            config.putInt("ItemPosition", idx)
                            detailEvent.putBundle("Config", config)
                            functionHost.loadState(detailEvent)
                        }
                    }
                }
            }
        }

        /**
         * One header plus at most five stocks: null gives 1, three items give 4, and eight items
         * give 6, so items after the fifth are not shown.
         */
        override fun getItemCount(): Int {
            val items = stockItems
            return if (items != null) {
                if (items.size > 5) 6 else items.size + 1
            } else 1
        }

        override fun getItemViewType(position: Int): Int = if (position == 0) viewTypeHeader else viewTypeStock

        /**
         * Each holder carries only the binding its constructor received, and the other getter
         * returns null. onBindViewHolder's let therefore skips a holder of the wrong kind.
         */
        inner class RelatedStockViewHolder : RecyclerView.ViewHolder {
            private var headerBinding: NewsChannelDetailTitleBinding? = null
            private var itemBinding: NewsChannelDetailStockBinding? = null

            constructor(itemView: View, binding: NewsChannelDetailStockBinding) : super(itemView) {
                itemBinding = binding
            }

            constructor(itemView: View, binding: NewsChannelDetailTitleBinding) : super(itemView) {
                headerBinding = binding
            }

            fun getItemBinding(): NewsChannelDetailStockBinding? = itemBinding
            fun getHeaderBinding(): NewsChannelDetailTitleBinding? = headerBinding
        }
    }

    // ===== Click handlers =====
    private fun onMoreClick() {
        moreMenu?.show()
    }

    // Toggles the related-stock list and asks the ViewModel for its stocks.
    private fun onRelatedToggleClick() {
        // Every toggle, including closing, asks for the related stocks.
        relatedExpanded = !relatedExpanded
        updateRelatedToggle()
        viewModelLazy.queryRelatedStocks()
    }

    // Collapsed state clears the list, hides it and shows the normal icon.
    private fun updateRelatedToggle() {
        // Expanded shows the list with blue text and the pressed icon; collapsed uses grey text
        // and the normal icon. Both icons are 36 scaled units square.
        if (relatedExpanded) {
            b.recyclerView.visibility = View.VISIBLE
            b.stock.setTextColor(0xff0c8bcf.toInt())
            val icon = activity.resources.getDrawable(DrawableRes.bk_icon_tab_relatedprice_pressed)
            icon.setBounds(0, 0, DisplayUtil.scaledFloat(activity, 36).toInt(), DisplayUtil.scaledFloat(activity, 36).toInt())
            b.stock.setCompoundDrawables(icon, null, null, null)
        } else {
            (b.recyclerView.adapter as RelatedStockAdapter?)?.run {
                setStockItems(null)
                notifyDataSetChanged()
            }
            b.recyclerView.visibility = View.GONE
            b.stock.setTextColor(0xffe1e1e1.toInt())
            val icon = activity.resources.getDrawable(DrawableRes.bk_icon_tab_relatedprice_normal)
            icon.setBounds(0, 0, DisplayUtil.scaledFloat(activity, 36).toInt(), DisplayUtil.scaledFloat(activity, 36).toInt())
            b.stock.setCompoundDrawables(icon, null, null, null)
        }
    }

    private fun onBackClick() {
        // Reports two results to the parent in a fixed order, 10001 then 10000.
        parentFragment?.onActivityResult(10001, 1, null)
        parentFragment?.onActivityResult(10000, 0, null)
    }

    private fun onFontClick() { showFontPopup(b.font) }
    private fun onPreviousTopClick() { showPreviousNews() }
    private fun onNextTopClick() { showNextNews() }
    private fun onBackButtonClick() {
        // Composite pages also report 10000 to the parent. In both cases the back stack is popped.
        if (isComposite) {
            parentFragment?.onActivityResult(10000, 0, null)
        }
        parentFragmentManager.popBackStack()
    }

    // ===== Inner classes =====
    // Clickable name of a related stock; a click asks the ViewModel for that stock.
    private inner class StockClickableSpan(private val code: String) : ClickableSpan() {
        override fun onClick(textView: View) {
            viewModelLazy.queryStockItem(code)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Draws the span in blue without an underline.
            ds.color = 0xff24adf6.toInt()
            ds.isUnderlineText = false
        }
    }

    // Fires the span under the finger on ACTION_UP and consumes every touch event.
    private class StockLinkMovementMethod : LinkMovementMethod() {
        /**
         * Turns the touch point into a text offset by removing padding and adding scroll, then
         * finding the line and the horizontal offset. For example, x 50 with left padding 10 and
         * no scroll lands 40 pixels into the line. Spans over [off, off+1) are looked up, and only
         * ACTION_UP fires the first one. Other actions clear any selection.
         */
        override fun onTouchEvent(textView: TextView, buffer: Spannable, event: MotionEvent): Boolean {
            val action = event.action
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                var x = event.x.toInt()
                var y = event.y.toInt()
                x -= textView.totalPaddingLeft
                y -= textView.totalPaddingTop
                x += textView.scrollX
                y += textView.scrollY
                val layout = textView.layout
                val off = layout.getOffsetForHorizontal(
                    layout.getLineForVertical(y), x.toFloat()
                )
                val spans = buffer.getSpans(off, off + 1, ClickableSpan::class.java)
                if (spans.isNotEmpty() && action == MotionEvent.ACTION_UP) {
                    spans[0].onClick(textView)
                }
            } else {
                Selection.removeSelection(buffer)
            }
            return true
        }
    }
}
