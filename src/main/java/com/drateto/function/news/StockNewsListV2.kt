/*
 * Shows a scrollable list of news for one stock item. The list is loaded through NewsListViewModel
 * using the item's code, and tapping a row opens the news detail. onCreateView reads the zoom
 * limits and the item, builds the header according to CommonInfo.stockIndex, and wires the font
 * buttons, scroll-based paging and pull-to-refresh. onViewCreated then observes the view model's
 * list, load state and hasMore flag, and starts the first load. NewsListAdapter renders the rows
 * plus a progress footer while more pages exist, and SectionDecoration draws the separators. A row
 * tap records the news id as read, then opens StockNewsDetailV2 either through the function host
 * or in the embedded news_detail container.
 */
package com.drateto.function.news

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.events.OnObserverNotifyListener
import app.events.SettingsStore
import app.net.AppLog
import app.prefs.PrefKeys
import app.prefs2.EncryptedPreferences
import databinding.ActionNormalBinding
import app.stock.binding.NewsChannelProgressBinding
import app.stock.binding.StockNewsListBinding
import app.stock.binding.StockNewsListItemBinding
import com.drateto.function.BaseStockFragment
import com.drateto.function.DrawableRes
import com.drateto.function.ViewIds
import com.drateto.function.ResourceIds
import com.drateto.variable.`object`.CommonInfo
import com.drateto.variable.`object`.EnumSet
import com.drateto.variable.`object`.ErrorListener
import com.drateto.variable.`object`.STKItem
import com.drateto.variable.`object`.news.GetNewsData
import com.drateto.variable.utility.AppConfigHelper
import com.drateto.variable.utility.DisplayUtil
import com.drateto.variable.utility.SqliteCacheUtil
import com.drateto.variable.utility.StockItemHelper
import app.navigation.StockAppUtils
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Registers itself with SettingsStore for WINDOW_CHANGE and WINDOW_TOUCH only when stockIndex is
 * 2. While attached, it passes every notification it receives on to the child fragment in the
 * news_detail container.
 */
class StockNewsListV2 : BaseStockFragment(), OnObserverNotifyListener {

    private var argItem: STKItem? = null

    /**
     * The item whose code is sent with every loadNews call. showItem, nextItem and previousItem
     * replace it. Each load dereferences it with !!, so it must be set before any refresh,
     * scroll-triggered load or first load.
     */
    private var mItemData: STKItem? = null
    /**
     * Latest list delivered by the view model. SingleTapListener indexes into it with the row's
     * data index and passes the whole list to the embedded detail fragment.
     */
    private var newsList: ArrayList<GetNewsData>? = null

    private val viewModel by viewModels<NewsListViewModel>()

    private lateinit var mBinding: StockNewsListBinding
    private lateinit var adapter: NewsListAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var sharePreferenceManager: EncryptedPreferences

    private var showGoogleAd = false
    /**
     * The scroll listener writes both values: lastVisiblePosition receives the adapter's item
     * count, and scrollOffset receives the index of the last visible row.
     */
    private var scrollOffset = 0
    private var lastVisiblePosition = 0
    /**
     * Stays true from a load-more request until the view model reports StopGetMore. This keeps
     * repeated scroll events from requesting the same next page again.
     */
    private var loadingMore = false
    /**
     * Copies the view model's hasMore, except in the embedded new-stock-detail layout where it is
     * forced to false. While true, the adapter adds a footer row and the scroll listener may
     * request more pages.
     */
    private var hasMore = false
    private var isFirst = true
    /**
     * Starts from the isSupport config flag, and showItem recomputes it from the item's menu codes
     * when stockIndex is 0. The first load in onViewCreated and the embedded-layout load in
     * showItem only run while it is true.
     */
    private var hasSupport = false
    /**
     * Read by CustomLayoutManager. It is false only when stockIndex is 0 in the new stock detail,
     * which freezes vertical scrolling there.
     */
    private var canScroll = true
    /**
     * Window mode taken from savedMode or from WINDOW_CHANGE notifications. A value of 2 hides the
     * group title and is the only state in which sendFrameChange notifies.
     */
    private var windowState = 0
    /**
     * Added to the base dp sizes of the title (16), channel and date (12) when not in the new
     * stock detail. It moves in steps of 2 and is clamped to zoomMin..zoomMax.
     */
    private var fontSizeOffset = 0
    private var zoomMax = 0
    private var zoomMin = 0
    /**
     * True between onAttach and onDetach. The child fragment lookups in setUserVisibleHint and
     * onObserved only run while it is true.
     */
    private var attached = false

    // 複合元件切換商品用
    private var itemList: ArrayList<STKItem>? = null
    /**
     * Position of mItemData within itemList. It is read from the composite data and written back
     * on every switch, so the stored position and item stay paired.
     */
    private var currentIndex = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        AppLog.debug("onCreateView, Fragment: "
                + StockNewsListV2::class.java.simpleName
                + " {" + this.compositeKey + "}"
        )

        // Read flags live in this store, keyed by newsId. The NewChannel store is opened before
        // the adapter can bind any row that reads from it.
        sharePreferenceManager = EncryptedPreferences(context)
        sharePreferenceManager.openPreferences("NewChannel")
        // The zoom limits come from config with defaults of 5 and -5. toInt throws if a configured
        // value is not an integer.
        zoomMax = AppConfigHelper.getConfigProperties(this.activity).getProperty("NEWS_CHANNEL_ZOOM_MAX", "5").toInt()
        zoomMin = AppConfigHelper.getConfigProperties(this.activity).getProperty("NEWS_CHANNEL_ZOOM_MIN", "-5").toInt()

        // A fresh creation copies stkItem from the config bundle into a new STKItem. On
        // recreation, only isFirst is recomputed and mItemData stays null.
        if (savedInstanceState == null) {
            isFirst = true
            mItemData = STKItem()
            if (configBundle.containsKey("stkItem")) {
                StockItemHelper.copyItem(mItemData, configBundle.getParcelable("stkItem"))
            }
        } else {
            isFirst = viewModel.newsList.value == null
        }

        // Ads are flagged only outside the new stock detail, and only when
        // GOOGLE_AD_FINANCE_NEWS_LIST equals Y, ignoring case.
        this.showGoogleAd = !this.isNewStockDetail && AppConfigHelper.getConfigProperties(context).getProperty("GOOGLE_AD_FINANCE_NEWS_LIST", "N").equals("Y", ignoreCase = true)

        mBinding = StockNewsListBinding.inflate(inflater, container, false)

        // stockIndex 0 builds a custom action bar with back, previous and next controls.
        // stockIndex 2 instead follows window-state notifications for the title group.
        if (CommonInfo.stockIndex == 0) {
            val compositeData = StockAppUtils.getCompositeData(this.compositeKey)
            try {

                // The composite data overrides the item from the config bundle and supplies the
                // item list and position. If reading it throws, the values set earlier are kept.
                mItemData = compositeData.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA)
                itemList = compositeData.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST)
                currentIndex = compositeData.getInt(PrefKeys.COMPOSITE_ITEM_POSITION)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val acb = ActionNormalBinding.inflate(LayoutInflater.from(context), null, false)

            // Back simply pops this fragment off the parent fragment manager's back stack.
            acb.btnBack.setOnClickListener {
                parentFragmentManager.popBackStack()
            }
            (this.activity as ErrorListener).onSuccess(acb.btnBack)

            StockAppUtils.setViewBackgroundDefault(acb.root)

            val title = acb.title
            title.gravity = Gravity.CENTER
            title.setTextColor(Color.WHITE)
            title.text = AppConfigHelper.getMessages(this.activity).getProperty("NEWS_LIST")

            acb.actionView.visibility = View.GONE
            acb.rightLayout.visibility = View.VISIBLE
            (acb.rightLayout.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

            val preBtn = acb.btnPageUp
            val nextBtn = acb.btnPageDown

            // Previous and next are only wired when there are at least two items to cycle through.
            // Otherwise they become INVISIBLE, which hides them while keeping their space in the
            // layout.
            if (!this.itemList.isNullOrEmpty() && this.itemList!!.size > 1) {
                preBtn.text = (preBtn.resources.getString(ResourceIds.menu_header_pre))
                preBtn.setTextColor(Color.WHITE)
                preBtn.setOnClickListener { previousItem() }

                nextBtn.text = (nextBtn.resources.getString(ResourceIds.menu_header_next))
                nextBtn.setTextColor(Color.WHITE)
                nextBtn.setOnClickListener { nextItem() }
            } else {
                preBtn.visibility = View.INVISIBLE
                nextBtn.visibility = View.INVISIBLE
            }

            // Falls back to the NEWS_LIST message when there is no item or no item name.
            mBinding.title.text = mItemData?.name ?: AppConfigHelper.getMessages(this.activity).getProperty("NEWS_LIST")

            this.actionBar.displayOptions = Gravity.CENTER_VERTICAL
            this.actionBar.customView = acb.root

            // The goto flag decides whether the custom action bar is shown. When it is not set,
            // both the bar and its custom view are hidden.
            val goto = configBundle.getBoolean("goto", false)
            if (goto) {
                this.actionBar.show()
            } else {
                this.actionBar.hide()
                this.actionBar.customView.visibility = View.GONE
            }
        } else if (CommonInfo.stockIndex == 2) {
            // The saved window mode sets the title visibility right away, and later changes arrive
            // through onObserved.
            this.windowState = this.savedMode
            SettingsStore.notifier.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE)
            SettingsStore.notifier.addObserver(this, EnumSet.ObserverType.WINDOW_TOUCH)

            if (windowState == 2) {
                mBinding.groupTitle.visibility = View.GONE
            } else {
                mBinding.groupTitle.visibility = View.VISIBLE
            }
        }

        mBinding.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(this.activity, 16))

        // Initial enabled state of the zoom buttons. With the default limits of 5 and -5 and an
        // offset of 0, neither bound is hit, so both buttons start enabled.
        if (this.fontSizeOffset == this.zoomMax) {
            mBinding.btnPlus.isEnabled = false
            mBinding.btnMinus.isEnabled = true
        } else if (this.fontSizeOffset == this.zoomMin) {
            mBinding.btnPlus.isEnabled = true
            mBinding.btnMinus.isEnabled = false
        } else {
            mBinding.btnPlus.isEnabled = true
            mBinding.btnMinus.isEnabled = true
        }

        // Example: with zoomMax 5, the offset goes 0 to 2, then 4, then 6, which is clamped to 5
        // and disables plus. Minus is re-enabled after every step because the offset has just
        // moved up.
        mBinding.btnPlus.setOnClickListener {
            fontSizeOffset += 2
            if (fontSizeOffset >= zoomMax) {
                fontSizeOffset = zoomMax
                mBinding.btnPlus.isEnabled = false
            } else {
                mBinding.btnPlus.isEnabled = true
            }

            // The new offset is saved under NEWS_CHANNEL_FONT_SIZE, and the whole list is rebound
            // so every visible row picks up the new text sizes.
            SqliteCacheUtil.saveString(activity, "NEWS_CHANNEL_FONT_SIZE", fontSizeOffset.toString())
            mBinding.btnMinus.isEnabled = true
            adapter.notifyDataSetChanged()
        }
        // Example: with zoomMin -5, the offset goes -4 to -6, which is clamped to -5 and disables
        // minus. Plus is re-enabled because there is room to grow again.
        mBinding.btnMinus.setOnClickListener {
            fontSizeOffset -= 2
            if (fontSizeOffset <= zoomMin) {
                fontSizeOffset = zoomMin
                mBinding.btnMinus.isEnabled = false
            } else {
                mBinding.btnMinus.isEnabled = true
            }

            SqliteCacheUtil.saveString(activity, "NEWS_CHANNEL_FONT_SIZE", fontSizeOffset.toString())
            mBinding.btnPlus.isEnabled = true
            adapter.notifyDataSetChanged()
        }

        this.layoutManager = CustomLayoutManager(this.activity)

        // Scrolling is blocked only when stockIndex is 0 and the fragment sits in the new stock
        // detail. All other combinations leave canScroll true.
        this.canScroll = CommonInfo.stockIndex != 0 || !this.isNewStockDetail

        mBinding.recyclerView.layoutManager = layoutManager
        mBinding.recyclerView.addItemDecoration(SectionDecoration())
        adapter = NewsListAdapter()
        mBinding.recyclerView.adapter = adapter

        // The embedded layout shows at most three rows and never pages, so it hides the title
        // group and attaches no scroll listener.
        if (CommonInfo.stockIndex == 0 && this.isNewStockDetail) {
            mBinding.groupTitle.visibility = View.GONE
            mBinding.recyclerView.isFocusable = false
        } else {
            mBinding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Example: with 20 rows and row 15 last visible, 20 <= 15 + 5 holds. If
                    // hasMore is true and no load is pending, the next page is requested.
                    lastVisiblePosition = layoutManager.itemCount
                    scrollOffset = layoutManager.findLastVisibleItemPosition()
                    if (!loadingMore && lastVisiblePosition <= scrollOffset + preloadThreshold && hasMore) {
                        // Passing true asks for the following page. loadingMore is set right after
                        // the request so later scroll callbacks skip it until StopGetMore arrives.
                        viewModel.loadNews(mItemData!!.code, true)
                        loadingMore = true
                    }
                }
            })
        }

        mBinding.swipeRefreshLayout.setOnRefreshListener {
            // Pull-to-refresh reloads from the first page. The spinner stays on until the view
            // model reports StopSwipeRefresh.
            viewModel.loadNews(mItemData!!.code, false)
        }

        mBinding.viewNotSupport.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(this.activity, 16))

        mBinding.viewNotSupport.text = AppConfigHelper.getMessages(this.activity).getProperty("FUNCTION_NOT_SUPPORT_2")

        // The isSupport flag defaults to true. When it is false, the not-supported message covers
        // the list and the first load in onViewCreated is skipped.
        if (configBundle.getBoolean("isSupport", true)) {
            mBinding.viewNotSupport.visibility = View.GONE
            hasSupport = true
        } else {
            mBinding.viewNotSupport.visibility = View.VISIBLE
            hasSupport = false
        }

        // A double tap anywhere on the root posts a window-change notification, using
        // DoubleTapListener.
        val detector = GestureDetector(activity, DoubleTapListener())

        mBinding.root.setOnTouchListener { _, event -> detector.onTouchEvent(event) }

        return mBinding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (CommonInfo.stockIndex == 0) {
            this.actionBar.hide()
        }

        // A composite fragment outside stockIndex 0 refreshes here, but only while it is marked
        // visible to the user.
        if (this.isComposite && CommonInfo.stockIndex != 0) {
            if (this.userVisibleHint) this.onRefresh()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
        // Each new list replaces newsList, is copied into the adapter, and triggers a full rebind.
        viewModel.newsList.observe(viewLifecycleOwner) { result ->
            newsList = result
            adapter.setItems(newsList)
            adapter.notifyDataSetChanged()
        }
        // StopSwipeRefresh ends the pull-to-refresh spinner and StopGetMore re-arms paging. Every
        // other state is ignored.
        viewModel.loadState.observe(viewLifecycleOwner) { state ->
            when (state) {
                "StopSwipeRefresh" -> hideRefresh()
                "StopGetMore" -> loadingMore = false
                else -> {}
            }
        }
        // A full rebind is needed here because the footer row and the item count both depend on
        // hasMore.
        viewModel.hasMore.observe(viewLifecycleOwner) { result ->
            if (CommonInfo.stockIndex == 0 && this.isNewStockDetail) {
                hasMore = false
            } else {
                hasMore = result
            }
            adapter.notifyDataSetChanged()
        }


        // Initialization Event
        if (this.isComposite) {
            if (CommonInfo.stockIndex == 0) {
                // isFirst makes sure the initial load runs only once. On recreation it is set only
                // when the view model holds no news, so a retained list is not loaded again.
                if (isFirst) {
                    isFirst = false
                    if (hasSupport) {
                        if (this.isNewStockDetail) {
                            // In the embedded layout, the first load happens only when the parent fragment
                            // host allows it. Otherwise the list waits for showItem.
                            if (requireParentFragment().isVisible) {
                                viewModel.loadNews(mItemData!!.code, false)
                            }
                        } else {
                            viewModel.loadNews(mItemData!!.code, false)
                        }
                    }
                }
            }
        } else {
            // Outside composite use, the function host is made cancelable instead of loading news
            // here.
            this.functionHost.setCancelable(true)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.attached = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        this.attached = false
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        this.argItem = STKItem()
        StockItemHelper.copyItem(this.argItem, configBundle.getParcelable("stkItem"))
    }

    /**
     * The visibility hint is forwarded to the detail fragment in the news_detail container. This
     * only happens while attached, because childFragmentManager needs a host.
     */
    override fun setUserVisibleHint(value: Boolean) {
        super.setUserVisibleHint(value)
        if (this.attached) {
            val fragment = childFragmentManager.findFragmentById(ViewIds.news_detail)
            fragment?.setUserVisibleHint(value)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10000 is the request code SingleTapListener uses when opening the detail through the
        // function host. Rebinding shows the rows that were marked read meanwhile.
        if (requestCode == 10000) {
            // 更新已讀狀態
            adapter.notifyDataSetChanged()
        } else if (requestCode == 10001) {
            // 10001 closes the embedded detail pane before rebinding the list.
            mBinding.newsDetail.visibility = View.GONE
            adapter.notifyDataSetChanged()
        }
    }

    override fun onObserved(type: EnumSet.ObserverType?, param1: Bundle?, param2: Bundle?) {
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            // For WINDOW_CHANGE, param1 must be present and carry AFTER_STATUS. Any exception
            // while updating the title visibility is swallowed.
            windowState = param1!!.getInt("AFTER_STATUS")
            try {
                if (windowState == 2) {
                    this.mBinding.groupTitle.visibility = View.GONE
                } else {
                    this.mBinding.groupTitle.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
            }
        }

        // Every notification type, not only window changes, is passed on to the detail child when
        // it implements OnObserverNotifyListener.
        if (this.attached) {
            val fragment = childFragmentManager.findFragmentById(ViewIds.news_detail)
            if (fragment is OnObserverNotifyListener) {
                fragment.onObserved(type, param1, param2)
            }
        }
    }

    override fun showItem(item: STKItem?) {
        super.showItem(item)

        try {
            if (mItemData!!.code == item!!.code) {
            }
        } catch (ignored: Exception) {
        }
        // mItemData becomes a new STKItem filled from item, so a later load uses the new code.
        mItemData = STKItem()
        StockItemHelper.copyItem(mItemData, item)

        if (CommonInfo.stockIndex == 0) {
            // With stockIndex 0, support is recomputed for each item. hasSupport becomes true only
            // when the item's menu codes contain 100023, and stays false when there are no codes.
            val menuCodes = AppConfigHelper.getMenuCodes(this.activity, mItemData!!.type, mItemData!!.marketType, mItemData!!.code)
            hasSupport = false
            if (null != menuCodes) {
                for (menuCode in menuCodes) {
                    if (menuCode == "100023") {
                        hasSupport = true
                        break
                    }
                }
            }

            mBinding.title.text = mItemData?.name
        }

        // The not-supported message is toggled only in composite use.
        if (hasSupport) {
            if (this.isComposite) {
                mBinding.viewNotSupport.visibility = View.GONE
            }
        } else {
            if (this.isComposite) {
                mBinding.viewNotSupport.visibility = View.VISIBLE
            }
        }

        if (this.isComposite) {
            // In the embedded new stock detail, loading also requires support. Every other
            // composite case loads the item's first page unconditionally.
            if (CommonInfo.stockIndex == 0 && this.isNewStockDetail) {
                if (hasSupport) {
                    viewModel.loadNews(mItemData!!.code, false)
                }
            } else {
                viewModel.loadNews(mItemData!!.code, false)
            }
        }

        // An open embedded detail belongs to the previous item, so switching items closes it.
        if (mBinding.newsDetail.visibility == View.VISIBLE) {
            mBinding.newsDetail.visibility = View.GONE
        }
    }

    // 下一支商品
    private fun nextItem() {
        // Wraps forward. Example: with 4 items, index 3 becomes 0, and index 1 becomes 2. The new
        // position and item are written to the composite data before showItem reloads.
        if (!itemList.isNullOrEmpty() && itemList!!.size > 1) {
            currentIndex = if (currentIndex == itemList!!.size - 1) 0 else currentIndex + 1
            val compositeData = StockAppUtils.getCompositeData(this.compositeKey)
            compositeData.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, currentIndex)
            mItemData = itemList!![currentIndex]
            compositeData.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, mItemData)
            showItem(mItemData)
        }
    }

    // 上一支商品
    private fun previousItem() {
        // Wraps backward by moving to size and then subtracting 1. Example: with 4 items, index 0
        // becomes 4 and then 3, and index 2 becomes 1.
        if (!itemList.isNullOrEmpty() && itemList!!.size > 1) {
            currentIndex = if (currentIndex == 0) itemList!!.size else currentIndex
            currentIndex -= 1

            val compositeData = StockAppUtils.getCompositeData(this.compositeKey)
            compositeData.putInt(PrefKeys.COMPOSITE_ITEM_POSITION, currentIndex)
            mItemData = itemList!![currentIndex]
            compositeData.putParcelable(PrefKeys.COMPOSITE_ITEM_DATA, mItemData)
            showItem(mItemData)
        }
    }

    private fun hideRefresh() {
        // Only turns the spinner off when it is actually running.
        if (mBinding.swipeRefreshLayout.isRefreshing) {
            mBinding.swipeRefreshLayout.setRefreshing(false)
        }
    }

    private fun sendFrameChange() {
        // Does nothing without a FRAME value in the config bundle. Notifies only in window mode 2,
        // after setting windowState to 0 or 1 based on that FRAME value.
        val mobileTitle = configBundle.getString("FRAME")
        if (mobileTitle == null) {
            return
        }
        if (this.windowState == 2) {
            val bundle = Bundle()
            bundle.putString("FRAME", mobileTitle)
            this.windowState = if (mobileTitle == "FRAME_UP ") 0 else 1
            SettingsStore.notifier.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null)
        }
    }

    /**
     * Works on a copy of the view model list set through setItems. Every change is followed by a
     * full notifyDataSetChanged from the fragment.
     */
    inner class NewsListAdapter : RecyclerView.Adapter<NewsListAdapter.NewsViewHolder>() {
        /**
         * View type of news rows. typeFooter marks the progress row, and any other type falls back
         * to a news row in onCreateViewHolder.
         */
        private var typeNews = 0
        private val typeNewsCount: Int
        private val typeFooter: Int

        /**
         * The adapter's own copy of the latest list. Null yields zero rows.
         */
        private var items: ArrayList<GetNewsData>? = null
        private val defaultFontSize: Int
        private var hasAdSpacing: Boolean

        /**
         * All times are parsed and formatted in GMT+08:00 with the Taiwan locale.
         */
        private var timeZone: TimeZone
        private var calendar: Calendar
        private var timestampFormat: SimpleDateFormat
        private var dateFormat: SimpleDateFormat
        /**
         * Captured once when the adapter is built, so every relative age is measured against that
         * moment rather than against the time of binding.
         */
        private var now: Date

        // 圖示
        private var articleIcon: Drawable
        private var videoIcon: Drawable

        /**
         * Parses yyyyMMddHHmmss and picks a unit by age. Example: a 45000 ms difference gives
         * 45秒前, 125000 ms gives 2分鐘前, 7200000 ms gives 2小時前, and a day or more gives yyyy/MM/dd. A
         * zero or negative difference gives 0秒前, null gives an empty string, and an unparseable
         * string is returned as is.
         */
        private fun formatRelativeTime(tDtm: String?): String {
            var timeString: String
            if (tDtm == null) {
                timeString = ""
            } else {
                timeString = tDtm
                try {
                    val timestamp = timestampFormat.parse(tDtm)
                    val diff = now.time - timestamp.time
                    if (diff <= 0) {
                        timeString = "0秒前"
                    } else if (diff < 60000) { // < 1 分鐘
                        timeString = "${diff / 1000}秒前"
                    } else if (diff < 3600000) { // < 1 小時
                        timeString = "${diff / 1000 / 60}分鐘前"
                    } else if (diff < 86400000) { // 超過一小時
                        timeString = "${diff / 1000 / 60 / 60}小時前"
                    } else {
                        timeString = dateFormat.format(timestamp)
                    }
                } catch (ignored: java.lang.Exception) {
                }
            }

            return timeString
        }

        inner class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * A holder carries exactly one of these two bindings, chosen when it is created.
             * bindNews and bindFooter therefore do nothing on a holder of the other kind.
             */
            private var newsBinding: StockNewsListItemBinding? = null
            private var footerBinding: NewsChannelProgressBinding? = null

            fun bindNews(index: Int) {
                val data = if (items != null) items!![index] else null
                // index is the data index already adjusted by onBindViewHolder. The read flag for
                // that news id comes from the encrypted preferences that SingleTapListener writes
                // to.
                val isRead = sharePreferenceManager.getBoolean(data!!.newsId, false)

                if (newsBinding != null) {

                    // The embedded layout gives each row one eighth of the screen height.
                    // Elsewhere, rows wrap their content.
                    if (CommonInfo.stockIndex == 0 && isNewStockDetail) {
                        newsBinding!!.root.layoutParams.height = (DisplayUtil.getScreenHeight(context) / 8).toInt()
                    } else {
                        newsBinding!!.root.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                    }

                    newsBinding!!.statusCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(context, 16))
                    newsBinding!!.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(context, 12))

                    // fontSizeOffset applies only outside the new stock detail. Example: an offset
                    // of 4 gives a 20 dp title and 16 dp channel and date.
                    if (isNewStockDetail) {
                        newsBinding!!.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(context, 16))
                        newsBinding!!.channel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(context, 12))
                        newsBinding!!.date.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(context, 12))
                    } else {
                        newsBinding!!.channel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(context, 12 + fontSizeOffset))
                        newsBinding!!.date.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(context, 12 + fontSizeOffset))
                        newsBinding!!.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(context, 16 + fontSizeOffset))
                    }

                    // The status type picks the label: 1 uses the pin-top background with no text,
                    // 2 shows 觀看, and 3 shows 熱門 in a color that depends on the read flag. Any
                    // other type clears both the text and the background.
                    if (data.status != null && data.status!!.type == 1) { // 置頂
                        newsBinding!!.statusText.setTextColor(-15954993)
                        newsBinding!!.statusText.setBackgroundResource(DrawableRes.bk_label_value_pin_top_n)
                        newsBinding!!.statusText.text = ""
                    } else if (data.status != null && data.status!!.type == 2) { // 觀看
                        newsBinding!!.statusText.setTextColor(-855310)
                        newsBinding!!.statusText.setBackgroundColor(0x00000000)
                        newsBinding!!.statusText.text = "觀看"
                    } else if (data.status!!.type == 3) {           // 熱門
                        if (isRead) {
                            newsBinding!!.statusText.setTextColor(-1695354126)
                        } else {
                            newsBinding!!.statusText.setTextColor(-855310)
                        }
                        newsBinding!!.statusText.setBackgroundColor(0x00000000)
                        newsBinding!!.statusText.text = "熱門"
                    } else {
                        newsBinding!!.statusText.setBackgroundColor(0x00000000)
                        newsBinding!!.statusText.text = ""
                    }

                    // statusCount shows the URL-decoded status text in the status color.
                    // Color.parseColor throws on a malformed color string.
                    newsBinding!!.statusCount.text = URLDecoder.decode(data.status.text)
                    newsBinding!!.statusCount.setTextColor(Color.parseColor(data.status.color))

                    // The channel, title and date each switch to a separate color once the news id
                    // is marked read.
                    if (isRead) {
                        newsBinding!!.channel.setTextColor(-1698661622)
                    } else {
                        newsBinding!!.channel.setTextColor(-4162806)
                    }

                    newsBinding!!.channel.text = URLDecoder.decode(data.channel)

                    if (isRead) {
                        newsBinding!!.title.setTextColor(-1712131342)
                    } else {
                        newsBinding!!.title.setTextColor(-855310)
                    }

                    newsBinding!!.title.text = URLDecoder.decode(data.title)

                    if (isRead) {
                        newsBinding!!.date.setTextColor(-1737393796)
                    } else {
                        newsBinding!!.date.setTextColor(-9340548)
                    }

                    // The date shows a relative age computed against the adapter's captured time.
                    newsBinding!!.date.text = formatRelativeTime(data.time)

                    // Source types 2 and 3 show the news icon, and all other types show the RSS
                    // icon.
                    when (data.sourceType) {

                        2, 3 -> newsBinding!!.type.setImageResource(DrawableRes.bk_icon_news_line_15)
                        else -> newsBinding!!.type.setImageResource(DrawableRes.bk_icon_rss_line_15)
                    }

                    if (isRead) {
                        newsBinding!!.isRead.setImageResource(DrawableRes.bk_icon_notify_read_black)
                    } else {
                        newsBinding!!.isRead.setImageDrawable(null)
                    }

                    // The image is requested for every row, even when the snapshot view is hidden
                    // for articles.
                    Glide.with(this@StockNewsListV2.activity).load(data.imageUrl).into(newsBinding!!.snapshot)

                    // Type 0 is an article: it hides the snapshot and lets the title reach the
                    // read marker. Type 1 is a video: it shows the snapshot and ends the title
                    // before it. Other types only clear the channel icon.
                    when (data.type) {

                        0 -> {
                            newsBinding!!.channel.setCompoundDrawables(this@NewsListAdapter.articleIcon, null, null, null)
                            val layoutParams = newsBinding!!.title.layoutParams as ConstraintLayout.LayoutParams
                            layoutParams.endToStart = ViewIds.isRead
                            newsBinding!!.snapshot.visibility = View.GONE
                        }
                        1 -> {
                            newsBinding!!.channel.setCompoundDrawables(this@NewsListAdapter.videoIcon, null, null, null)
                            val layoutParams = newsBinding!!.title.layoutParams as ConstraintLayout.LayoutParams
                            layoutParams.endToStart = ViewIds.snapshot
                            newsBinding!!.snapshot.visibility = View.VISIBLE
                        }
                        else -> {
                            newsBinding!!.channel.setCompoundDrawables(null, null, null, null)
                        }
                    }
                    // A new detector is built on every bind so that its listener carries this
                    // row's data index. The touch listener consumes an event only when the
                    // detector handles it.
                    val detector = GestureDetector(context, SingleTapListener(index))
                    newsBinding!!.root.setOnTouchListener(object : View.OnTouchListener {
                        override fun onTouch(view: View, event: MotionEvent?): Boolean {
                            // 單點
                            return event != null && detector.onTouchEvent(event)
                        }
                    })

                    // The title's tag holds the news id. SectionDecoration compares it with
                    // stickyTag to decide where to draw its header.
                    this@NewsViewHolder.itemView.setTag(index)
                    newsBinding!!.title.tag = data.newsId
                }
            }

            fun bindFooter() {
                if (footerBinding != null) {
                    // The footer takes one eighth of the screen height and drops any click
                    // listener left on a recycled view.
                    footerBinding!!.root.setOnClickListener(null)
                    footerBinding!!.root.layoutParams.height = (DisplayUtil.getScreenHeight(context) / 8).toInt()
                }
            }

            fun setNewsBinding(binding: StockNewsListItemBinding) {
                this.newsBinding = binding
                this.footerBinding = null
            }

            fun setFooterBinding(binding: NewsChannelProgressBinding) {
                this.newsBinding = null
                this.footerBinding = binding
            }
        }

        /**
         * A null list clears the rows. Otherwise the elements are copied into a new ArrayList, so
         * later changes to the caller's list do not change the adapter's rows.
         */
        fun setItems(list: ArrayList<GetNewsData>?) {
            if (list == null) {
                items = null
            } else {
                items = ArrayList()
                for (n in list.indices) {
                    items?.add(list[n])
                }
            }
        }

        fun getItems(): ArrayList<GetNewsData>? = items

        /**
         * The new stock detail shows at most three rows. Otherwise the count is the number of
         * items plus one footer while hasMore. With hasAdSpacing, one slot is added per five
         * items, so 12 items give 14 rows, or 15 with a footer.
         */
        override fun getItemCount(): Int {

            if (isNewStockDetail) {
                return if (items == null) 0 else {
                    if (items != null && items!!.size <= 3) {
                        items!!.size
                    } else {
                        3
                    }
                }
            }

            if (hasAdSpacing) {
                if (items == null) return 0
                if (items!!.size < 5) return items!!.size

                if (hasMore) {
                    // 最後一個icon
                    return items!!.size + (items!!.size / 5) + 1
                } else {
                    return items!!.size + (items!!.size / 5)
                }
            } else {
                if (items == null) return 0
                if (hasMore) {
                    // 最後一個icon
                    return items!!.size + 1
                } else {
                    return items!!.size
                }
            }
        }

        /**
         * Only the last position becomes the footer, and only while hasMore. Every other position
         * is a news row.
         */
        override fun getItemViewType(position: Int): Int {
            if (hasMore) {
                if (position == itemCount - 1) { // Footer
                    return this.typeFooter
                }
            }
            return this.typeNews
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {
            if (viewType == this.typeNews) {
                val itemBinding = StockNewsListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

                // Fixes the snapshot at 77 by 48 dp and the type icon at 16 dp square, whatever
                // the layout file declares.
                itemBinding.snapshot.layoutParams.width = DisplayUtil.dpToPx(parent.context, 77).toInt()
                itemBinding.snapshot.layoutParams.height = DisplayUtil.dpToPx(parent.context, 48).toInt()
                itemBinding.type.layoutParams.width = DisplayUtil.dpToPx(parent.context, 16).toInt()
                itemBinding.type.layoutParams.height = DisplayUtil.dpToPx(parent.context, 16).toInt()

                val holder = NewsViewHolder(itemBinding.root)
                holder.setNewsBinding(itemBinding)

                return holder

            } else if (viewType == this.typeFooter) {
                val itemBinding = NewsChannelProgressBinding.inflate(LayoutInflater.from(parent.context), parent, false)

                val holder = NewsViewHolder(itemBinding.root)
                holder.setFooterBinding(itemBinding)

                return holder
            } else {
                val itemBinding = StockNewsListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

                val holder = NewsViewHolder(itemBinding.root)
                holder.setNewsBinding(itemBinding)

                return holder
            }
        }

        override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
            val type = getItemViewType(position)
            if (type == this.typeNews) {
                // 扣除間隔所佔的位置
                val tempPosition = if (hasAdSpacing) position - (position / 6) else position
                holder.bindNews(tempPosition)
            } else if (type == this.typeFooter) {
                holder.bindFooter()
            }
        }

        init {
            this.typeNewsCount = 1
            this.typeFooter = 2

            this.defaultFontSize = 16

            this.hasAdSpacing = false

            this.timeZone = TimeZone.getTimeZone("GMT+08:00")
            this.calendar = Calendar.getInstance(this.timeZone, Locale.TAIWAN)
            this.timestampFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN)
            this.timestampFormat.timeZone = this.timeZone
            this.dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN)
            this.dateFormat.timeZone = this.timeZone
            this.now = this.calendar.time

            // A new adapter is built in every onCreateView. This clears hasMore until the view
            // model's observer sets it again.
            this@StockNewsListV2.hasMore = false

            // 圖示
            val article1 = this@StockNewsListV2.activity.resources.getDrawable(DrawableRes.news_mediaarticle_n_dark)
            // Bounds must be set explicitly because setCompoundDrawables, unlike the
            // intrinsic-bounds variant, draws a drawable at its current bounds. Both icons are
            // drawn at 16 dp square.
            article1.bounds = Rect(0, 0, DisplayUtil.dpToPx(this@StockNewsListV2.context, 16).toInt(), DisplayUtil.dpToPx(this@StockNewsListV2.context, 16).toInt())
            this.articleIcon = article1

            val video1 = this@StockNewsListV2.activity.resources.getDrawable(DrawableRes.news_mediavideo_n_dark)
            video1.bounds = Rect(0, 0, DisplayUtil.dpToPx(this@StockNewsListV2.context, 16).toInt(), DisplayUtil.dpToPx(this@StockNewsListV2.context, 16).toInt())
            this.videoIcon = video1
        }
    }

    inner class CustomLayoutManager(context: Context?) : LinearLayoutManager(context) {
        /**
         * Vertical scrolling needs both canScroll and the base manager's own permission.
         */
        override fun canScrollVertically(): Boolean {
            return canScroll && super.canScrollVertically()
        }
    }

    /**
     * Number of rows from the end at which the next page is requested. It is initialized during
     * construction, before any scroll callback can read it.
     */
    private val preloadThreshold = 5

    /**
     * Draws a thin separator below each row and, over the rows, a single rounded 上次更新到這裡 label on
     * the row whose title tag matches stickyTag.
     */
    private inner class SectionDecoration : RecyclerView.ItemDecoration() {

        private val headerText = "上次更新到這裡"
        private val dividerPaint = Paint().apply {
            this.color = -14539481
            this.flags = Paint.ANTI_ALIAS_FLAG
            this.style = Paint.Style.FILL_AND_STROKE
        }
        private val headerPaint = Paint()
        private val headerTextBounds = Rect()
        private val headerRect = RectF()
        /**
         * News id of the row that receives the label. While it is null, onDrawOver draws nothing.
         */
        private var stickyTag: String? = null

        init {
            headerPaint.textSize = DisplayUtil.dpToPxFloat(activity, 10)
            headerPaint.color = -1973791
            headerPaint.flags = Paint.ANTI_ALIAS_FLAG
            // The text bounds are measured once and used to centre the label and size its pill.
            headerPaint.getTextBounds(headerText, 0, headerText.length, headerTextBounds)
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Every row gets a 1 dp bottom gap, which is where onDraw paints its separator.
            outRect.set(0, 0, 0, DisplayUtil.dpToPx(activity, 1).toInt())
        }

        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(canvas, parent, state)
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight
            val childCount = parent.childCount
            // 畫Divider
            dividerPaint.color = -14539481
            // The color is reset here because onDrawOver switches this shared paint to the label
            // color. The last child gets no separator, and each separator starts 10 dp in from the
            // left padding.
            for (i in 0 until childCount - 1) {
                val child = parent.getChildAt(i)
                val lp = child.layoutParams as RecyclerView.LayoutParams
                val top = child.bottom + lp.bottomMargin
                val bottom = DisplayUtil.dpToPx(activity, 1).toInt() + top
                canvas.drawRect(left + DisplayUtil.dpToPxFloat(activity, 10), top.toFloat(), right.toFloat(), bottom.toFloat(), dividerPaint)
            }
        }

        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDrawOver(canvas, parent, state)
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight
            val childCount = parent.childCount
            // 畫Header
            dividerPaint.color = -15954993
            // Rows without a title view, such as the footer, never match. The row at adapter
            // position 0 is skipped even when its tag matches.
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val childChild = parent.getChildAt(i)
                var tag: String? = null
                if (childChild.findViewById<View>(ViewIds.title) != null) {
                    val titleView = parent.getChildAt(i).findViewById<View>(ViewIds.title)
                    if (titleView != null && titleView.tag != null) {
                        tag = titleView.tag as String
                    }
                }
                val parentPosition = parent.getChildAdapterPosition(child)
                if (parentPosition != 0 && stickyTag != null && tag != null && stickyTag == tag) {
                    val lp = child.layoutParams as RecyclerView.LayoutParams
                    val top = child.top
                    canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (DisplayUtil.dpToPx(activity, 1).toInt() + top).toFloat(), dividerPaint)

                    // The text is centred horizontally, and its baseline sits half the text height
                    // below the row's top. The pill extends 10 dp beyond each side of the text, 2
                    // dp above it and 4 dp below the baseline.
                    val dx = (left + right) / 2 - headerTextBounds.width() / 2
                    val dy = top + headerTextBounds.height() / 2
                    headerRect.set(dx - DisplayUtil.dpToPxFloat(activity, 10), (dy - headerTextBounds.height()) - DisplayUtil.dpToPxFloat(activity, 2),
                            dx + headerTextBounds.width() + DisplayUtil.dpToPxFloat(activity, 10), DisplayUtil.dpToPxFloat(activity, 4) + dy)
                    canvas.drawRoundRect(headerRect, DisplayUtil.dpToPx(activity, 10).toFloat(), DisplayUtil.dpToPx(activity, 10).toFloat(), dividerPaint)
                    canvas.drawText(headerText, dx.toFloat(), dy.toFloat(), headerPaint)
                    // Stops after the first match, so at most one label is drawn per frame.
                    return
                }
            }
        }
    }

    private inner class DoubleTapListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning true from onDown makes the root's touch listener claim the gesture, so the
         * later events needed to detect a double tap reach the detector.
         */
        override fun onDown(e: MotionEvent): Boolean = true
        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Without a FRAME value, the double tap is consumed but nothing is sent.
            val mobileTitle = configBundle.getString("FRAME")
            if (mobileTitle == null) {
                return true
            }

            val bundle = Bundle()
            bundle.putString("FRAME", mobileTitle)
            SettingsStore.notifier.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null)
            return true
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean = true
    }

    /**
     * position is a data index into newsList and the adapter's items. onSingleTapConfirmed fires
     * only once a double tap has been ruled out.
     */
    private inner class SingleTapListener(private val position: Int) : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // 設定已讀
            sharePreferenceManager.putBoolean(newsList!![position].newsId, true)
            // The row is marked read before opening anything. stockIndex 0 opens StockNewsDetailV2
            // through the function host with request code 10000, passing the adapter's list and
            // the tapped position.
            if (CommonInfo.stockIndex == 0) {
                val bundle = Bundle()
                val bundle2 = Bundle()
                bundle.putString("FunctionType", "EventManager")
                bundle.putString("FunctionEvent", "StockNewsDetailV2")
                bundle2.putParcelableArrayList("NewsDataList", adapter.getItems())
                bundle2.putInt("Position", position)
                bundle2.putInt("CompositeKey", this@StockNewsListV2.compositeKey)
                bundle.putBundle("Config", bundle2)

                // The new stock detail attaches the detail three fragment levels up, then notifies
                // NEWSTOCKDETAIL_SCROLLY_NOTIFY.
                if (isNewStockDetail) {
                    functionHost.attachFragment(bundle, 10000, requireParentFragment().requireParentFragment().parentFragment)

                    SettingsStore.notifier.notifyObservers(EnumSet.ObserverType.NEWSTOCKDETAIL_SCROLLY_NOTIFY, null, null)
                } else {
                    functionHost.attachFragment(bundle, 10000, parentFragment)
                }

            } else {
                if (CommonInfo.stockIndex == 2 && this@StockNewsListV2.isComposite) {
                    // In composite use with stockIndex 2, a frame change may be sent first when
                    // the window is in mode 2.
                    sendFrameChange()
                }

                // Other cases show the detail inside this fragment's news_detail container. Any
                // detail fragment already there is removed in the same transaction, so only one
                // remains.
                mBinding.newsDetail.visibility = View.VISIBLE
                val fragmentManager = childFragmentManager
                val childFragment = fragmentManager.findFragmentById(ViewIds.news_detail)
                val bundle = Bundle()
                bundle.putParcelableArrayList("NewsDataList", newsList)
                bundle.putInt("Position", position)
                bundle.putBoolean("Composite", true)
                bundle.putInt("CompositeKey", this@StockNewsListV2.compositeKey)

                val transaction = childFragmentManager.beginTransaction()
                val fragment = StockNewsDetailV2()

                if (childFragment != null) {
                    transaction.remove(childFragment)
                }
                fragment.arguments = bundle
                transaction.add(ViewIds.news_detail, fragment)
                transaction.commit()
            }
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Only composite fragments with stockIndex 2 turn a row double tap into a
            // window-change notification. Otherwise false is returned and the tap is not handled
            // here.
            if (this@StockNewsListV2.isComposite && CommonInfo.stockIndex == 2) {
                val mobileTitle = configBundle.getString("FRAME")
                if (mobileTitle == null) {
                    return true
                }

                val bundle = Bundle()
                bundle.putString("FRAME", mobileTitle)
                SettingsStore.notifier.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null)
                return true
            }
            return false
        }
    }
}
