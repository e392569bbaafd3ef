/*
 * Lets the user pick a skin by swiping pages or tapping tabs, and saves the chosen skin id in
 * encrypted preferences. onCreate reads the enabled skin ids from config, and onCreateView builds
 * one page per id. It then finds the page that matches the saved id, writes that id back and
 * attaches a tab listener that saves each new selection. Each page view carries its skin id as its
 * view id, which is how a page index maps back to the stored value. The action bar's left button
 * either pops the back stack or, in fromMode, queues an event and asks the host to load the event
 * menu.
 */
package com.drateto.function

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.google.android.material.tabs.TabLayout
import com.drateto.variable.`object`.CommonInfo
import com.drateto.variable.utility.AppConfigHelper
import com.drateto.variable.utility.DisplayUtil
import com.drateto.variable.utility.SkinUtility
import com.drateto.widget.DratetoTabLayoutV2
import com.drateto.widget.DratetoViewPager
import app.navigation.BehaviorUtility
import app.prefs.PrefKeys
import app.prefs2.EncryptedPreferences
import theme.ThemeColor
import org.json.JSONException
import org.json.JSONObject

class SkinSettingFragment : BaseStockFragment() {

    private var tabLayout: DratetoTabLayoutV2? = null
    private var pageTitles: ArrayList<String>? = null
    private var pagerAdapter: SkinPagerAdapter? = null
    private var viewPager: DratetoViewPager? = null
    /**
     * A page index into pageViews, not a skin id; its skin id is pageViews[theme].id.
     */
    private var theme = 0
    private var pageViews: ArrayList<View>? = null
    private var rootView: View? = null
    private var fromMode = false
    /**
     * Skin ids in page order; the default "2,1,3,0" puts skin 2 on page 0 and skin 0 on page 3.
     * Every entry must parse as an Int, or toInt throws in onCreateView.
     */
    private lateinit var enableKeys: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val temp = AppConfigHelper.getConfig(activity).getProperty("SKIN_SETTING_ENABLE", "2,1,3,0")
        enableKeys = temp.split(",").toTypedArray()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setupActionBar(inflater, container)
        functionHost.setMenuEnabled(false)
        rootView = inflater.inflate(LayoutRes.fragment_skin_setting, container, false)
        rootView!!.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.primary))
        viewPager = rootView!!.findViewById<View>(ViewIds.viewpager) as DratetoViewPager
        tabLayout = rootView!!.findViewById<View>(ViewIds.tabs) as DratetoTabLayoutV2
        pageViews = ArrayList()
        pageTitles = ArrayList()
        pagerAdapter = SkinPagerAdapter(pageViews, pageTitles!!)
        viewPager!!.setAdapter(pagerAdapter)

        tabLayout?.apply {
            visibility = View.VISIBLE
            setupWithViewPager(viewPager, true)
            requestLayout()
        }

        val pref: EncryptedPreferences = EncryptedPreferences(activity)
        pref.initDefault()
        val temp = AppConfigHelper.getConfig(activity).getProperty("SKIN_SETTING_DEFAULT", "2")
        val defaultTheme = temp.toInt()
        // With the default keys and a saved value of 3, the loop below matches index 2, so theme
        // becomes 2.
        val savedTheme = pref.getInt(PrefKeys.SKIN_KEY, defaultTheme)
        // theme holds the page index of the saved skin id, 0 when none matches
        theme = 0
        // If no key matches, theme stays 0; if a key appears twice, the last match wins.
        for (i in enableKeys.indices) {
            if (enableKeys[i].toInt() == savedTheme){
                theme = i
            }
            val inflate = LayoutInflater.from(activity).inflate(LayoutRes.item_skin_setting_page, null)
            val skinImage: ImageView = inflate.findViewById(ViewIds.image)
            skinImage.scaleType = ImageView.ScaleType.FIT_XY

            when (enableKeys[i]) {
                "0" -> skinImage.setImageResource(DrawableRes.skin_original)
                "1" -> skinImage.setImageResource(DrawableRes.skin_rich)
                "2" -> skinImage.setImageResource(DrawableRes.skin_clear)
                "3" -> skinImage.setImageResource(DrawableRes.skin_simple)
                else -> skinImage.setImageResource(android.R.drawable.ic_dialog_info)
            }
            // Storing the skin id as the view id lets the selection handlers turn a page index
            // back into the id to persist.
            inflate.id = enableKeys[i].toInt()
            pageTitles?.add(layoutProperties.getProperty("SKIN_SETTING_${enableKeys[i]}"))
            pageViews?.add(inflate)
        }
        pagerAdapter = SkinPagerAdapter(pageViews, pageTitles!!)
        viewPager?.setAdapter(pagerAdapter)
        // 設置指示器高度
        val tabsLayout: RelativeLayout = rootView!!.findViewById(ViewIds.tabsLayout)
        // Converts 56 dp to pixels for the indicator strip's height.
        tabsLayout.layoutParams.height = DisplayUtil.toPx(activity, 56).toInt()

        tabLayout?.apply {
            visibility = View.VISIBLE
            setupWithViewPager(viewPager, true)
            setTabTextSize(DisplayUtil.toPx(activity, 14))
            setIconSize(DisplayUtil.toPx(activity, 24).toInt(), DisplayUtil.toPx(activity, 24).toInt())
            // Marks the tab at theme as checked and the others as normal.
            setTabIconResources(theme, DrawableRes.ic_rect_check_normal, DrawableRes.ic_rect_check_pressed)
            // Persists right away, so a saved id that matched no page is replaced by the first
            // page's id (2 with the defaults) even if the user never taps a tab.
            pref.putInt(PrefKeys.SKIN_KEY, pageViews!![theme].id)
        }

        // The listener is added only after this call, so the initial positioning does not go
        // through onTabSelected.
        viewPager?.setCurrentItem(theme)
        tabLayout?.addOnTabSelectedListener(tabSelectedListener)
        return rootView
    }

    private fun setupActionBar(inflater: LayoutInflater, container: ViewGroup?) {
        // fromMode decides whether the left button opens the event menu or just pops the back
        // stack.
        fromMode = configBundle.getBoolean("fromMode", false)
        val actionbarView = inflater.inflate(LayoutRes.actionbar_normal, container, false)

        val actionBar = getActionBar()
        actionBar.setDisplayShowCustomEnabled(true)
        actionBar.setDisplayShowHomeEnabled(false)
        actionBar.setBackgroundDrawable(null)
        actionBar.setCustomView(actionbarView)

        val leftJump = actionbarView.findViewWithTag<Button>("BtnLeft")
        leftJump.setText(layoutProperties.getProperty("OK", ""))
        if (fromMode) {
            leftJump.setOnClickListener(menuClickListener)
        } else {
            leftJump.setOnClickListener(View.OnClickListener { v -> onBackClicked(v) })
        }
        val titleText = actionbarView.findViewWithTag<TextView>("Text")
        // -0x1 is 0xFFFFFFFF, opaque white in ARGB.
        titleText.setTextColor(-0x1)
        titleText.setText(layoutProperties.getProperty("SKIN_SETTING_TITLE"))

        val rightJump = actionbarView.findViewWithTag<Button>("BtnRight")
        rightJump.visibility = View.GONE
    }

    private fun onBackClicked(v: View) {
        parentFragmentManager.popBackStack()
    }

    private val menuClickListener = View.OnClickListener { v: View -> openEventMenu(v) }

    private fun openEventMenu(v: View) {
        val param = JSONObject()
        try {
            param.put("showMode", CommonInfo.stockIndex)
            // Records the page index, not the stored skin id.
            param.put("theme", theme)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        BehaviorUtility.getInstance().queueEvent("First_ShowModeAndTheme",param)

        val bundle = Bundle()
        bundle.putString("FunctionType", "EventManager")
        bundle.putString("FunctionEvent", "Menu")
        functionHost.loadState(bundle)
    }

    /**
     * The tab positions follow the pager pages, so tab.position indexes pageViews directly.
     */
    private val tabSelectedListener: TabLayout.OnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            val prefs: EncryptedPreferences = EncryptedPreferences(activity)
            prefs.initDefault()
            theme = tab.position
            tabLayout?.setTabIconResources(theme, DrawableRes.ic_rect_check_normal, DrawableRes.ic_rect_check_pressed)
            // Saves the skin id of the newly selected page, for example 1 when page 1 is chosen
            // with the default keys.
            prefs.putInt(PrefKeys.SKIN_KEY, pageViews!![theme].id)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {}

        override fun onTabReselected(tab: TabLayout.Tab) {}
    }

    /**
     * Holds the same lists the fragment fills; each page view is created once and reused rather
     * than re-inflated.
     */
    private class SkinPagerAdapter(private val views: ArrayList<View>?, private val titles: ArrayList<String>) : PagerAdapter() {

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Detaches the shared view so that instantiateItem can add it again later.
            container.removeView(views!![position])
        }

        /**
         * Counts titles once views is non-null, which relies on both lists being filled in step.
         */
        override fun getCount(): Int = views?.let { titles.size } ?: 0

        override fun getPageTitle(position: Int): CharSequence = titles[position]

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(views!![position], 0)
            // Returns the view itself as the page key, so isViewFromObject can compare by
            // identity.
            return views!![position]
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
    }
}
