/*
 * Shows a stock's information menu: a horizontal strip of function tabs, a popup for switching
 * between groups of tabs, and a web view that renders the chosen function's page. loadMenuConfig
 * reads the group codes and labels from string properties, choosing stock-specific keys through
 * resolveKey, and builds index-aligned name, code and item tables for each group. initTables then
 * finds the group and position of functionId2 and copies that group's row into menuIds, menuNames
 * and menuItems. Taps on the strip or the popup post message 0 to handler6, which sets the current
 * function, refreshes the highlight and requests its page. saveResponse stores response text in
 * params, readLstFile fills a template's 0x1F-delimited keys from params, and showLocalPage loads
 * the resulting HTML.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.events.SettingsStore;
import app.navigation.BehaviorUtility;
import app.navigation.StockAppUtils;
import app.net.NetworkManager;
import app.net.Record;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoWebView;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class StockInfoMenuFragment3 extends BaseWebAfterView {

    private RecyclerView recyclerView;
    private TextView centerBar;
    private DratetoWebView webView;
    private View rootView;
    private RelativeLayout actionLayout;
    private LinearLayout webViewLayout;
    private TextView noSupportText;
    private TextView backText;
    /**
     * Stock whose menus and pages are shown; its code, market type and type pick the property keys
     * in resolveKey.
     */
    private STKItem stkItem;
    /**
     * Stock code sent with page requests and "stockInfoContent" events; showItem sets it from
     * stkItem.code.
     */
    private String stkId = "";
    /**
     * Code of the current function. initTables searches the tables for it, and MenuAdapter
     * highlights the strip item whose id equals it.
     */
    private String functionId2;
    /**
     * Row of codeTable holding the current function, and its position in that row. If initTables
     * can't find functionId2, both keep their earlier values.
     */
    private int groupIndex = 0;
    private int itemIndex = 0;
    /**
     * 14 dp in pixels, set in onCreateView and used for the strip, popup rows, centerBar and, one
     * pixel smaller, the back text.
     */
    private int textSize;
    /**
     * Arrow icons for centerBar: openDrawable while the popup is hidden, closeDrawable while it is
     * shown.
     */
    private Drawable openDrawable;
    private Drawable closeDrawable;

    /**
     * Group labels shown in centerBar and the popup, in the same order as the rows of codeTable.
     */
    private String[] groupNames;
    /**
     * Row i of each table holds group i's names, codes and item strings, index-aligned so that one
     * position refers to one function in all three.
     */
    private String[][] nameTable;
    private String[][] codeTable;
    private String[][] itemTable;
    /**
     * Copies of the current group's row. handler6 reads all three lists at the same position, so
     * they must have equal lengths.
     */
    private ArrayList<String> menuNames;
    private ArrayList<String> menuIds;
    private ArrayList<String> menuItems;
    private MenuAdapter menuAdapter;
    private ListPopupWindow functionPopup;
    /**
     * True for warrant items; it selects the key-value parsing in saveResponse and the
     * AppConfigHelper file source in readLstFile.
     */
    private boolean useKeyValueFormat;

    private final int baseFlags;

    public StockInfoMenuFragment3() {
        super();
        baseFlags = 0;
    }

    /**
     * Returns the most specific existing property key for suffix, trying the stock code, then
     * market type plus type, then underscore plus type, then market type, and finally the bare
     * suffix. For example, with code "A1" and suffix "X_Code", "A1_X_Code" wins if that property
     * exists. The bare suffix is returned without checking it. item must not be null. A null field
     * shows up as "null" inside the key, because of Java string concatenation.
     */
    private String resolveKey(STKItem item, String suffix) {
        String key;

        key = item.code + "_" + suffix;

        if (hasStringProperty(key)) {
            return key;
        }

        key = item.marketType + item.type + "_" + suffix;
        if (hasStringProperty(key)) {
            return key;
        }

        key = "_" + item.type + "_" + suffix;
        if (hasStringProperty(key)) {
            return key;
        }

        key = item.marketType + "_" + suffix;
        if (hasStringProperty(key)) {
            return key;
        }

        key = suffix;

        return key;
    }

    /**
     * The inner break only leaves the inner loop, so the outer loop keeps scanning. If the same
     * code sits in several groups, the last such group and its first matching position win.
     */
    private void initTables() {

        for (int i = 0; i < codeTable.length; i++) {
            for (int j = 0; j < codeTable[i].length; j++) {
                if (codeTable[i][j].equals(functionId2)) {
                    groupIndex = i;
                    itemIndex = j;
                    break;
                }
            }
        }
        // groupIndex may still hold a value from earlier, larger tables. If it points past the
        // last row, both indexes fall back to the first item of the first group.
        if (groupIndex > codeTable.length - 1) {
            groupIndex = 0;
            itemIndex = 0;
        }
        // Each list is a fresh ArrayList over the chosen row, so handler6 and MenuAdapter read
        // plain lists rather than the table arrays.
        menuIds = new ArrayList<String>(Arrays.asList(codeTable[groupIndex]));
        menuNames = new ArrayList<String>(Arrays.asList(nameTable[groupIndex]));
        menuItems = new ArrayList<String>(Arrays.asList(itemTable[groupIndex]));
    }

    /**
     * Builds the key prefix. Warrant items use plain "DETAIL_MENU". If detailMenuVersion is above
     * 1, the prefix gets "_V2" when the first LoginType entry is "Y", or "_V" plus the version
     * otherwise. For example, version 3 with LoginType "N" reads "DETAIL_MENU_V3_Code" and
     * "DETAIL_MENU_V3_Name".
     */
    private void loadMenuConfig() {
        String prefix = "DETAIL_MENU";

        if (stkItem != null && stkItem.type != null && com.drateto.variable.object.StockTypes.isWarrantItem(activity, stkItem.type))
            useKeyValueFormat = true;
        else {
            if (SettingsStore.detailMenuVersion > 1) {
                useKeyValueFormat = false;
                String[] split = getStringArray2("LoginType");

                if (split != null && split.length > 0 && split[0].equals("Y")) {
                    prefix += "_V2";
                } else {
                    prefix += "_V" + Integer.toString(SettingsStore.detailMenuVersion);
                }
            } else
                useKeyValueFormat = false;
        }

        String menuGroupKey = prefix + "_Code";
        String labelNameKey = prefix + "_Name";

        String[] codeArray = getStringArray2(resolveKey(stkItem, menuGroupKey));
        String[] labelArray = getStringArray2(resolveKey(stkItem, labelNameKey));

        // In key-value format the groups keep their stored order. Otherwise codes and labels are
        // rotated the same way, for example [A,B,C] becomes [B,C,A], so they stay aligned. The
        // rotation reads element 0, so both arrays need at least one entry.
        if (useKeyValueFormat)
            groupNames = labelArray;
        else {
            // Move the first group to the end
            ArrayList<String> arrList = new ArrayList<String>(Arrays.asList(codeArray));
            arrList.add(codeArray[0]);
            arrList.remove(0);
            codeArray = arrList.toArray(new String[arrList.size()]);
            arrList.clear();

            arrList = new ArrayList<String>(Arrays.asList(labelArray));
            arrList.add(labelArray[0]);
            arrList.remove(0);
            groupNames = arrList.toArray(groupNames = new String[arrList.size()]);
        }

        final int groupSize = codeArray.length;
        nameTable = new String[groupSize][];
        codeTable = new String[groupSize][];
        itemTable = new String[groupSize][];

        String name;
        String code;
        String item;

        // Each group code G leads to the keys G_Name, G_Code and G_Item, each resolved for the
        // current stock.
        for (int i = 0; i < groupSize; i++) {
            name = codeArray[i] + "_Name";
            nameTable[i] = getStringArray2(resolveKey(stkItem, name));

            code = codeArray[i] + "_Code";
            codeTable[i] = getStringArray2(resolveKey(stkItem, code));

            item = codeArray[i] + "_Item";
            itemTable[i] = getStringArray2(resolveKey(stkItem, item));
        }
    }

    /**
     * Stores the same keys that onCreate and loadArguments read back.
     */
    @Override
    public void onSaveInstanceState(Bundle instate) {
        super.onSaveInstanceState(instate);
        instate.putParcelable("stkItem", stkItem);
        instate.putString("functionItem", functionItem);
        instate.putString("functionName", functionName);
        instate.putString("functionID", functionId2);
        instate.putString("stkID", stkId);
    }

    /**
     * Rebuilds the menus from properties, since showItem may have changed the stock, then points
     * the popup and strip at the new data. If getV1NewDefaultFunctions for this stock lists
     * "StockInfoMenu", the current item is selected through handler6. Otherwise only the
     * not-supported text is shown.
     */
    @Override
    public void showLoading() {
        loadMenuConfig();
        initTables();
        functionPopup.setAdapter(new PopupAdapter(groupNames));
        if (groupIndex > groupNames.length)
            groupIndex = 0;
        centerBar.setText(groupNames[groupIndex]);
        menuAdapter.updateData(menuNames, menuIds);
        String[] stockDetailV1Functions = StockAppUtils.getV1NewDefaultFunctions(activity, stkItem);
        if (Arrays.asList(stockDetailV1Functions).contains("StockInfoMenu")) {
            initTables();
            centerBar.setVisibility(View.VISIBLE);
            webViewLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            noSupportText.setVisibility(View.GONE);
            // The message carries itemIndex boxed as an Integer, which handler6 unboxes as the
            // position.
            Message msg = handler6.obtainMessage();
            msg.what = 0;
            msg.obj = itemIndex;
            handler6.sendMessage(msg);
        } else {
            centerBar.setVisibility(View.GONE);
            webViewLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            noSupportText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the same keys that onSaveInstanceState writes, then queues a "stockInfoContent" event
     * with the function code and stock id.
     */
    public void loadArguments(Bundle bundle) {
        configBundle = bundle;
        stkItem = (STKItem) bundle.getParcelable("stkItem");
        functionItem = bundle.getString("functionItem");
        functionName = bundle.getString("functionName");
        functionId2 = bundle.getString("functionID");
        stkId = bundle.getString("stkID");
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", functionId2);
            obj.put("stk_id", stkId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BehaviorUtility.getInstance().queueEvent("stockInfoContent", obj);
    }

    /**
     * Only swaps the stock. The menus are rebuilt on the next showLoading.
     */
    @Override
    public void showItem(STKItem item) {
        stkItem = item;
        stkId = stkItem.code;
    }

    /**
     * A record with count 0 repeats the page request for the current stock and function; any other
     * record ends the progress dialog.
     */
    @Override
    protected void onDataReceived(Record record) {
        if (record.count == 0) {
            requestFunctionPage(stkId, queryType, functionId2);
        } else
            functionHost.dismissProgressDialog();
    }

    /**
     * in is null on first creation; otherwise the fields saved by onSaveInstanceState are
     * restored.
     */
    @Override
    public void onCreate(Bundle in) {
        super.onCreate(in);
        if (in != null) {
            stkItem = (STKItem) in.getParcelable("stkItem");
            functionItem = in.getString("functionItem");
            functionName = in.getString("functionName");
            functionId2 = in.getString("functionID");
            stkId = in.getString("stkID");
        }
    }

    /**
     * Handles only what == 0, where obj is a position in the current group's lists. The position
     * must be within menuItems, or get throws. Other message codes return false and are left
     * unhandled.
     */
    Handler handler6 = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int position = ((Integer) msg.obj).intValue();
                    functionItem = menuItems.get(position);
                    functionName = menuNames.get(position);
                    functionId2 = menuIds.get(position);
                    itemIndex = position;
                    recyclerView.scrollToPosition(itemIndex);
                    // Rebinding every strip item moves the highlight, since each item compares its
                    // id with the new functionId2.
                    menuAdapter.notifyDataSetChanged();
                    // The page is requested only while the "S" connection is up, but the event
                    // below is queued either way.
                    if (NetworkManager.getInstance().isConnected("S")) {
                        requestFunctionPage(stkId, queryType, functionId2);
                    }
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("code", functionId2);
                        obj.put("stk_id", stkId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BehaviorUtility.getInstance().queueEvent("stockInfoContent", obj);
                    return true;
            }
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);
        textSize = DisplayUtil.dpToPx(activity, 14);

        rootView = inflater.inflate(LayoutRes.stockinfo_content, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.Recyclerview);
        actionLayout = (RelativeLayout) rootView.findViewById(ViewIds.action_layout);
        webViewLayout = (LinearLayout) rootView.findViewById(ViewIds.webViewLayout);
        noSupportText = (TextView) rootView.findViewById(ViewIds.function_no_support);
        noSupportText.setText(layoutProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));

        // The tables must exist before centerBar's text, the popup adapter and the strip adapter
        // below read them.
        loadMenuConfig();
        initTables();

        actionLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 28);
        backText = (TextView) rootView.findViewById(ViewIds.Text_Back);
        backText.setContentDescription("返回");
        backText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1);
        backText.setText(getLayoutProperties(activity).getProperty("BACK"));
        // The back text takes one sixth of the screen width.
        backText.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity) / 6;
        backText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports request code 1026 with result code 0 and no data to the parent
                // fragment's onActivityResult.
                getParentFragment().onActivityResult(1026, 0, null);
            }
        });

        centerBar = (TextView) rootView.findViewById(ViewIds.center_bar);
        // setCompoundDrawables uses the drawable bounds as given, so both icons get a 15 dp square
        // first.
        openDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        openDrawable.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15), DisplayUtil.dpToPx(activity, 15));
        closeDrawable = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        closeDrawable.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15), DisplayUtil.dpToPx(activity, 15));
        centerBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        centerBar.setText(groupNames[groupIndex]);
        centerBar.setCompoundDrawables(null, null, openDrawable, null);
        centerBar.setCompoundDrawablePadding(DisplayUtil.dpToPx(activity, 5));
        centerBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Worked example: with a 1080 px screen, a 600 px bar and 15 dp at 45 px, the
                // offset is 300 + 45 - 360 = -15.
                functionPopup.setHorizontalOffset(centerBar.getWidth() / 2 + DisplayUtil.dpToPx(activity, 15) - (int) DisplayUtil.getScreenWidth(activity) / 3);
                functionPopup.show();
                centerBar.setCompoundDrawables(null, null, closeDrawable, null);
            }
        });

        // functionPopup belongs to this instance. The centerBar click listener
        // reaches it only through this field, so it has to be set before the first click.
        functionPopup = new ListPopupWindow(activity);
        // Two thirds of the screen, for example 720 px on a 1080 px screen, which the offset
        // formula relies on.
        functionPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) * 2 / 3);
        functionPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Modal, so the popup takes focus; when it closes, the dismiss listener below restores the
        // open arrow.
        functionPopup.setModal(true);
        functionPopup.setAnchorView(centerBar);
        // Offsets the popup, which is two thirds of the screen wide, so it sits under the right
        // end of centerBar near the arrow icon. getWidth may still be 0 here, before layout has
        // run, so the offset is set again on each click.
        functionPopup.setHorizontalOffset(centerBar.getWidth() / 2 + DisplayUtil.dpToPx(activity, 15) - (int) DisplayUtil.getScreenWidth(activity) / 3);
        functionPopup.setAdapter(new PopupAdapter(groupNames));
        functionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                centerBar.setCompoundDrawables(null, null, openDrawable, null);
            }
        });

        // Strip height matches the 28 dp action bar above it.
        recyclerView.getLayoutParams().height = DisplayUtil.dpToPx(activity, 28);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        menuAdapter = new MenuAdapter(menuNames, menuIds);
        recyclerView.setAdapter(menuAdapter);
        // Brings into view the item initTables found for functionId2.
        recyclerView.scrollToPosition(itemIndex);

        webView = new DratetoWebView(activity);
        webView.setBackgroundColor(Color.BLACK);
        // An osVersion of "1" turns on zoom controls and both scroll bars; any other value turns
        // all three off.
        if (CommonInfo.osVersion.equals("1")) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);
        }
        else {
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MenuWebViewClient());
        webView.setWebChromeClient(new MenuChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        // -1 is MATCH_PARENT, so the web view fills webViewLayout in both directions.
        webViewLayout.addView(webView, new LinearLayout.LayoutParams(-1, -1));
        return rootView;
    }

    /**
     * The web view is detached from its layout before being destroyed. Setting the field to null
     * makes a second call skip this block.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            if (webViewLayout != null) {
                webViewLayout.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Loads content as HTML with getBaseUrl as base, so relative links in the page resolve against
     * it.
     */
    @Override
    protected void showLocalPage(String content) {
        webView.loadDataWithBaseURL(getBaseUrl(), content, "text/html", "utf-8", null);
    }

    @Override
    protected String readLstFile(String path) {

        if (useKeyValueFormat) {
            // Key-value pages come through AppConfigHelper; a null result means no page.
            byte[] cache = AppConfigHelper.readFileBytes(activity, path);

            if (cache == null)
                return null;

            StringBuffer buffer = new StringBuffer();
            // Bytes are decoded with the platform default charset.
            String content = new String(cache).replaceAll("#", "");
            String[] raw = new String[2];

            int start = 0;
            int index = content.indexOf(31);

            // Segments between 0x1F markers are keys replaced by their values
            while (index != -1) {
                int split = content.indexOf(31, index + 1);

                if (split != -1) {
                    raw[0] = content.substring(start, index);
                    raw[1] = content.substring(index + 1, split);

                    if (params.containsKey(raw[1]))
                        raw[1] = params.get(raw[1]).toString();
                    else
                        raw[1] = "";

                    buffer.append(raw[0]);
                    buffer.append(raw[1].replaceAll("%", "％"));

                    start = split + 1;
                    index = content.indexOf(31, start);
                } else {
                    // A marker with no closing partner ends the scan; the text around it is
                    // kept as it is, without the marker.
                    raw[0] = content.substring(start, index);
                    raw[1] = content.substring(index + 1);
                    buffer.append(raw[0]);
                    buffer.append(raw[1]);

                    start = content.length();
                    // index is set to -1, so the loop exits.
                    index = -1;
                }
            }

            // Appends the text after the last closing marker, or the whole content when it has no
            // markers.
            if (start < content.length()) {
                buffer.append(content.substring(start));
            }
            byte[] file2 = AppConfigHelper.readFileBytes(activity, "CSS.lst");
            String css = file2 != null ? new String(file2) : "";

            // The result is "<html>", then the CSS.lst text (empty when that file is absent), then
            // the filled content, then "</body></html>".
            return new StringBuffer().append("<html>").append(css).append(buffer.toString()).append("</body></html>").toString();
        } else {
            FileInputStream fileInputStream = null;
            byte[] cache = null;

            try {
                // Files live under the "web" entry of the app's private files directory, with path
                // relative to it.
                File webCacheDir = activity.getFileStreamPath("web");
                File file = new File(webCacheDir.getAbsolutePath(), path);
                fileInputStream = new FileInputStream(file);
                cache = new byte[fileInputStream.available()];
                fileInputStream.read(cache);
                fileInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A file that couldn't be opened leaves cache null, so no page is built.
            if (cache == null) {
                return null;
            }

            StringBuffer buffer = new StringBuffer();
            String content = new String(cache).replaceAll("#", "");
            String[] raw = new String[2];

            int start = 0;
            int index = content.indexOf(31);

            while (index != -1) {
                int split = content.indexOf(31, index + 1);

                if (split != -1) {
                    raw[0] = content.substring(start, index);
                    raw[1] = content.substring(index + 1, split);

                    if (params.containsKey(raw[1])) {
                        raw[1] = params.get(raw[1]).toString();
                    } else {
                        raw[1] = "--";
                    }

                    buffer.append(raw[0]);
                    buffer.append(raw[1].replaceAll("%", "％"));

                    start = split + 1;
                    index = content.indexOf(31, start);
                } else {
                    raw[0] = content.substring(start, index);
                    raw[1] = content.substring(index + 1);
                    buffer.append(raw[0]);
                    buffer.append(raw[1]);

                    start = content.length();
                    index = -1;
                }
            }

            if (start < content.length()) {
                buffer.append(content.substring(start));
            }

            return buffer.toString();
        }
    }

    /**
     * In key-value format each line is cut after its last NUL character, trimmed and split at the
     * first '='. For example, "x\0price=12.5" stores price → "12.5". "vol=" stores vol → "--", and
     * a line with no '=' maps the whole line to "--".
     */
    @Override
    protected void saveResponse(String response) {

        if (useKeyValueFormat) {
            final String[] lineArray = response.split(String.valueOf('\n'));

            for (int i = 0; i < lineArray.length; i++) {
                String lineSource;
                int index = lineArray[i].lastIndexOf(0);

                if (index != -1)
                    lineSource = lineArray[i].substring(index + 1);
                else
                    lineSource = lineArray[i];

                final String[] keyValue = lineSource.trim().split("=", 2);

                if (keyValue.length < 2)
                    params.put(keyValue[0], "--");
                else {
                    if (keyValue[1].equals(""))
                        keyValue[1] = "--";
                    params.put(keyValue[0], keyValue[1]);
                }
            }
            // String.split drops trailing empty strings, so a response of just "\n" yields no
            // lines and no "info" entry.
            if (lineArray.length > 0)
                params.put("info", CommonInfo.exchangeName);
        } else {
            // If "result=" occurs, the trimmed text after its first occurrence is stored, so "ok
            // result= X" gives "X". If only "result" occurs, the whole response is stored. Without
            // either, params is left unchanged.
            int index;
            if (response.length() > 0 && (index = response.indexOf("result=")) > -1) {
                String str = response.substring(index + "result=".length()).trim();
                params.put("result", str);
                params.put("info", CommonInfo.exchangeName);
            } else if (response.length() > 0 && (index = response.indexOf("result")) > -1) {
                params.put("result", response);
                params.put("info", CommonInfo.exchangeName);
            }
        }
    }

    /**
     * Lists group names in the popup and highlights the row at groupIndex.
     */
    private class PopupAdapter extends BaseAdapter {

        String[] labels;

        public PopupAdapter(String[] l) {
            labels = l;
        }

        @Override
        public int getCount() {
            return labels.length;
        }

        @Override
        public Object getItem(int position) {
            return labels[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View container, ViewGroup parent) {
            if (container == null) {
                // A recycled row is reused; only its text, size, background and listener are
                // reset.
                container = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item, parent, false);
            }
            TextView textItem = (TextView) container.findViewById(ViewIds.textview_item);
            textItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textItem.setText(labels[position]);

            if (position == groupIndex) {
                textItem.setBackgroundColor(0xff0c8bce);
            } else {
                textItem.setBackgroundColor(0xff2d3236);
            }

            textItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the current group only closes the popup. Otherwise functionId2
                    // becomes the group's first code, and initTables looks it up; it lands in the
                    // last group holding that code. Message 0 then selects position 0.
                    if (groupIndex != position) {
                        groupIndex = position;
                        functionId2 = codeTable[position][0];
                        centerBar.setText(groupNames[position]);
                        itemIndex = 0;
                        initTables();
                        menuAdapter.updateData(menuNames, menuIds);
                        Message msg = handler6.obtainMessage();
                        msg.what = 0;
                        msg.obj = 0;
                        handler6.sendMessage(msg);
                    }
                    functionPopup.dismiss();
                }
            });
            return container;
        }

    }

    /**
     * Holds the lists it is given, not copies. updateData swaps the references and rebinds every
     * item.
     */
    private class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {

        ArrayList<String> names;
        ArrayList<String> ids;

        public MenuAdapter(ArrayList<String> names, ArrayList<String> ids) {
            this.names = names;
            this.ids = ids;
        }

        @Override
        public void onBindViewHolder(final MenuViewHolder holder, int position) {
            String label = names.get(position);
            holder.label.setText(label);
            // Only the item whose id equals functionId2 gets the selected colours; all others get
            // the default pair.
            if (ids.get(position).equals(functionId2)) {
                holder.label.setBackgroundColor(0xff5b6164);
                holder.label.setTextColor(0xffe0e0e0);
            } else {
                holder.label.setBackgroundColor(0xff1a2125);
                holder.label.setTextColor(0xff848f93);
            }
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message msg = handler6.obtainMessage();
                    msg.what = 0;
                    // The position captured at bind time is valid because every data change
                    // rebinds all items through notifyDataSetChanged.
                    msg.obj = position;
                    handler6.sendMessage(msg);
                }
            });
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int p) {
            View rowItem = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.stockinfomenu_item, parent, false);
            return new MenuViewHolder(rowItem);
        }

        public void updateData(ArrayList<String> nameList, ArrayList<String> idList) {
            names = nameList;
            ids = idList;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return names.size();
        }

    }

    /**
     * Each label wraps its text horizontally, fills the strip's height and is centered, with 6 dp
     * of horizontal padding.
     */
    public class MenuViewHolder extends RecyclerView.ViewHolder {

        public TextView label;
        int padding = DisplayUtil.dpToPx(activity, 6);

        public MenuViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(ViewIds.text);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            label.setLayoutParams(params);
            label.setGravity(Gravity.CENTER);
            label.setPadding(padding, 0, padding, 0);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * Handles every link in the page itself. The loading flag makes a call that starts while
     * another is still running return false, so the WebView handles that URL.
     */
    private class MenuWebViewClient extends WebViewClient {

        private boolean loading = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // loading is cleared again once a link has been handled, so each link navigation is
            // handled here.
            if (loading) {
                return false;
            }

            loading = true;

            int index;
            String tel = "tel:";
            // Any URL containing "tel:" opens the dialer with the trimmed text after it.
            if ((index = url.indexOf(tel)) > -1) {
                loading = false;
                String number = url.substring(index + tel.length()).trim();
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));

                return true;
            }

            // The last path segment is split on commas, and the first field chooses the action.
            // For example, ".../01,ABCDxyz" gives MarketType "ABCD" and FunctionName "xyz". Field
            // counts aren't checked, so a short segment throws on params[1] or params[2].
            String redirectTo = url.substring(url.lastIndexOf("/") + 1);
            String[] params = redirectTo.split(",");

            // "02" opens the stock detail view for the single code in params[1].
            if (params[0].equals("02")) {
                functionHost.showFullScreenProgress(null);

                Bundle bundle2 = new Bundle();
                bundle2.putString("FunctionType", "EventManager");
                bundle2.putString("FunctionEvent", "StockDetail");

                Bundle config = new Bundle();
                ArrayList<STKItem> itemSet = new ArrayList<STKItem>();

                STKItem item = new STKItem();
                item.code = params[1];
                itemSet.add(item);
                config.putParcelableArrayList("ItemSet", itemSet);
                config.putInt("ItemPosition", 0);
                bundle2.putBundle("Config", config);
                functionHost.loadState(bundle2);

            } else if (params[0].equals("01")) {

                functionHost.showFullScreenProgress(null);
                Bundle tempArgv = new Bundle();
                tempArgv.putString("MarketType", params[1].substring(0, 4));
                tempArgv.putString("FunctionName", URLDecoder.decode(params[1].substring(4)));
                sendEventManagerEvent("FinanceListManager", tempArgv);
                functionHost.dismissProgressDialog();

            } else if (params[0].equals("07")) {

                functionHost.showFullScreenProgress(null);
                Bundle tempArgv = new Bundle();
                tempArgv.putString("MarketType", params[1]);
                tempArgv.putString("FunctionName", URLDecoder.decode(params[2]));
                sendEventManagerEvent("FinanceListManager", tempArgv);
                functionHost.dismissProgressDialog();

            } else if (params[0].equals("08")) {
                functionHost.showFullScreenProgress(null);
                Bundle tempArgv = new Bundle();
                ArrayList<String> itemList = new ArrayList<String>();
                itemList.add(params[1]);
                tempArgv.putStringArrayList("functionIDs", itemList);

                ArrayList<String> nameList = new ArrayList<String>();
                nameList.add(URLDecoder.decode(params[2]));
                tempArgv.putStringArrayList("functionNames", nameList);
                sendEventManagerEvent("OptionTFrame", tempArgv);
                functionHost.dismissProgressDialog();
            }

            loading = false;
            // Returning true stops the WebView from loading the URL itself, even when the first
            // field matches no action.
            return true;
        }
    }

    /**
     * Shows the full-screen progress while a page loads and dismisses it at 100 percent.
     */
    private class MenuChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            functionHost.showFullScreenProgress(null);
            if (progress < 100) {
                functionHost.showFullScreenProgress(null);
            } else if (progress >= 100) {
                functionHost.dismissProgressDialog();
            }
            super.onProgressChanged(view, progress);
        }
    }

}
