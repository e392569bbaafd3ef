/*
 * Shows a brokerage form in a WebView that is loaded from one host picked at random from the
 * comma-separated "qac" entry in encrypted preferences. When a page from that same host finishes
 * loading, the code calls the page's setPreFormData with nine URL-encoded values. The page answers
 * through the "external" JavaScript bridge: notify parses a query-style string into the shared
 * params bundle and acts on its "cmd" value. onCreateView assigns webView before onViewCreated
 * uses it, following the normal fragment lifecycle order.
 */
package com.drateto.function.kotlin.subbrokerage

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import cache.CacheUtil
import app.prefs2.EncryptedPreferences
import com.drateto.function.BaseStockFragment
import com.drateto.function.LayoutRes
import com.drateto.function.ViewIds
import com.drateto.variable.`object`.CommonInfo
import com.drateto.variable.`object`.DeviceConfig
import java.net.URLDecoder
import java.net.URLEncoder
import kotlin.random.Random
import kotlinx.coroutines.launch

open class SubBrokerageOrder : BaseStockFragment() {
    private lateinit var layout: View
    protected lateinit var webView: WebView
    protected val params = Bundle()
    /**
     * Host of the chosen form URL; it stays null when "qac" is absent, and onPageFinished then
     * injects nothing.
     */
    private var formHost: String? = null

    override fun onResume() {
        super.onResume()
        if (actionBar.isShowing) {
            actionBar.hide()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val preference = EncryptedPreferences(requireContext())
        preference.initDefault()

        if (preference.contains("qac")) {
            val qac = preference.getString("qac", "")
            val hosts: List<String> = qac.split(",")
            if (hosts.isNotEmpty()) {
                // The upper bound is exclusive, so for "a,b,c" the index is 0, 1 or 2.
                val index = Random.nextInt(0, hosts.size)
                formHost = Uri.parse(hosts.get(index)).host
                // The path is appended with no separator, so a stored entry ending in "/" gives
                // ".../public/v1/uss/form".
                webView.loadUrl(hosts.get(index) + "public/v1/uss/form")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        layout = LayoutInflater.from(activity).inflate(LayoutRes.fragment_sub_brokerage_order, container, false)

        webView = layout.findViewById(ViewIds.webView) as WebView

        // Exposes this fragment's @JavascriptInterface methods to page script under the name
        // external.
        webView.addJavascriptInterface(this, "external")
        webView.clearCache(true)
        webView.clearHistory()

        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Only pages whose host equals formHost receive the form values; pages on any
                // other host get nothing.
                if (formHost == null || url == null || Uri.parse(url).host != formHost) return

                val token = CacheUtil.getValue(2)
                // The beta flag is sent as the single letter Y or N.
                val beta = if (CacheUtil.isEnabled(2)) "Y" else "N"

                // Hand the prefilled form values to the page script
                val str = String.format(
                        "'%s','%s','%s','%s','%s','%s','%s','%s','%s'",
                        URLEncoder.encode(CommonInfo.appVersion),
                        URLEncoder.encode(CommonInfo.token),
                        URLEncoder.encode(token ?: ""),
                        URLEncoder.encode(DeviceConfig.setting11),
                        URLEncoder.encode("GPHONE"),
                        URLEncoder.encode(Build.VERSION.SDK_INT.toString()),
                        URLEncoder.encode(DeviceConfig.deviceModel),
                        URLEncoder.encode(beta),
                        URLEncoder.encode(configBundle.getString("wvprops", ""))
                )

                // Each argument is URL-encoded, which turns a quote into %27, so no value can end
                // its single-quoted literal early.
                view?.loadUrl("javascript:setPreFormData($str)")
            }
        }

        functionHost.setCancelable(false)

        return layout
    }

    override fun shouldAdjustSoftInput(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()

        if (webView != null) {
            if (layout != null) {
                if ((layout != null) and (layout is ViewGroup)) {
                    (layout as ViewGroup).removeView(webView)
                }
            }

            // The view is detached from the layout first, then its state is cleared and it is
            // destroyed.
            webView.removeAllViews()
            webView.clearHistory()
            webView.clearCache(true)
            webView.destroy()
        }

    }

    /**
     * Page script calls this on a WebView bridge thread rather than the main thread, so UI work is
     * launched in viewLifecycleOwner.lifecycleScope.
     */
    @JavascriptInterface
    open fun notify(data: String?) {
        if (data != null) {

            // For "cmd=openNewPage&url=https%3A%2F%2Fx", params gets cmd and url; a bare "flag" is
            // stored as flag="", and only the text between the first and second "=" is kept as the
            // value.
            val pairs = data.split("&")
            // Keys from earlier calls stay in params, but cmd is removed so that a call without
            // one reads as "".
            params.remove("cmd")

            for (pair in pairs) {
                val bundle = pair.split("=");
                if (bundle.size > 1) {
                    params.putString(bundle[0], bundle[1])
                } else {
                    params.putString(bundle[0], "")
                }
            }

            val cmd: String? = params.getString("cmd", "")

            if (cmd == "back") {
                viewLifecycleOwner.lifecycleScope.launch {
                    goBack()
                }
            } else if (cmd == "openNewPage") {
                val url = params.getString("url")
                viewLifecycleOwner.lifecycleScope.launch {
                    val path = URLDecoder.decode(url)
                    // normalizeScheme lowercases the scheme, so "HTTPS" passes; any scheme other
                    // than http or https is dropped.
                    val uri: Uri = Uri.parse(path).normalizeScheme()
                    if (uri.scheme != "http" && uri.scheme != "https") return@launch
                    val it = Intent(Intent.ACTION_VIEW, uri)
                    activity.startActivity(it)
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    fun goBack() {
        // With an empty back stack, a "Menu" event carrying Back=false is sent instead of popping.
        if (parentFragmentManager.backStackEntryCount == 0) {
            val bundle = Bundle()
            bundle.putBoolean("Back", false)
            sendEventManagerEvent("Menu", bundle)

        } else {
            parentFragmentManager.popBackStack()
        }
    }
}
