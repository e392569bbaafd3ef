/*
 * Shows a user's fund records in two tabs, unrealized (selectedTab 0) and realized (1), each with
 * a currency filter and totals. onCreateView restores both lists from an encrypted preferences
 * cache, binds them at once, then asks the "braum" server for fresh data; unrealized items trigger
 * a second query for the latest net values. List changes go through uiHandler messages: what 0
 * queries net values, 1 and 2 filter and rebind the unrealized or realized rows, and 3 shows the
 * totals the adapter computed. Column widths measured while binding are shared by the header row
 * and every item row, whose horizontal scrolls are kept in step.
 */
package com.drateto.function.fondation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;
import android.text.method.ArrowKeyMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.function.BaseStockFragment;
import com.drateto.function.R;
import com.drateto.variable.object.ListHolder;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;

import app.net.NetworkManager;
import app.net.Listener;
import app.net.Record;
import app.net.TelegramResponse;
import app.prefs2.EncryptedPreferences;
import app.telegram.TelegramLoginSender;
import pagedata.ItemPage;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FondationRealizedProfitCalculatorManager extends BaseStockFragment {

    /**
     * Page modes sent to the detail page as "PageMode": modeAdd keeps the int default 0, modeEdit
     * is 1 and modeDetail is 2.
     */
    public static int modeAdd;
    public static int modeEdit = 1;
    public static int modeDetail = 2;
    /**
     * Static, so once the disclaimer dialog has appeared it stays suppressed for every instance of
     * this fragment for the rest of the process.
     */
    public static boolean disclaimerShown;

    private View rootView;
    private TextView totalGainLostText;
    private TextView totalRewardText;
    private LinearLayout titleGroupLayout;
    private ConstraintLayout spinnerLayout;
    private ConstraintLayout instructionLayout;
    private ConstraintLayout rewardLayout;
    private ConstraintLayout titleLayout;
    private RecyclerView recyclerView;
    private StatementAdapter adapter;
    private CustomizeScrollView headScrollView;
    private Button unrealizedTabButton;
    private Button realizedTabButton;
    private Button addButton;
    private TextView currencyText;
    private PopupWindow popupWindow;

    /**
     * Both flags are set in onCreateView. When a bind message sees a flag set and the tab has more
     * than one currency entry, the selection moves from index 0 ("全部") to index 1, the first real
     * currency. Message 1 clears the unrealized flag and message 2 clears the realized one.
     */
    private boolean resetUnrealizedCurrency;
    private boolean resetRealizedCurrency;
    /**
     * When true, onCreateView hides the currency picker and instruction text, message 3 no longer
     * swaps the instruction and reward layouts, and showDisclaimer may open its dialog.
     */
    public boolean instructionHidden = false;
    /**
     * Package-visible because RowMenuController and the menu handlers read it directly; only the
     * two tab buttons change it here.
     */
    int selectedTab = 0; // 0:未實現, 1:已實現
    private int baseTextSize = 13;
    /**
     * Measured pixel widths for columns 1 and up, stored at index column - 1; column 0, the fund
     * name, is never measured. measureCell only ever raises a value, so a column keeps its widest
     * width even after the wide row is gone.
     */
    private float[] columnWidths = new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Counts consecutive net-value responses without data. Failures one to five re-post message 0,
     * and the sixth shows a toast and stops retrying. Any response with data resets it to 0.
     */
    private int retryCount = 0;
    /**
     * Index into unrealizedCurrencies; 0 selects "全部", which means no currency filter.
     */
    private int unrealizedCurrencyIndex = 0;
    private int realizedCurrencyIndex = 0;

    /**
     * Each row is a map keyed by field name, such as "idx", "fundID" and "currency". Unrealized
     * rows also carry "NowValue" and "NowValueDate", which fetchNowValues fills in.
     */
    private ArrayList<HashMap<String, String>> unrealizedList = new ArrayList<>();
    private ArrayList<HashMap<String, String>> realizedList = new ArrayList<>();
    /**
     * The current tab's rows after currency filtering; adapter positions and the menu classes
     * index into it. filterList may swap the list object, so callers read the field each time
     * instead of keeping a reference.
     */
    ArrayList<HashMap<String, String>> filteredList = new ArrayList<>();
    /**
     * Once the fragment is set up, entry 0 is "全部". Real currencies follow in first-seen order
     * without repeats, as the add-record methods ensure.
     */
    private ArrayList<String> unrealizedCurrencies = new ArrayList<>();
    private ArrayList<String> realizedCurrencies = new ArrayList<>();

    /**
     * Column titles. Index 0 is the fund name, and each later index lines up with
     * columnWidths[index - 1] and with the value lists the adapter builds.
     */
    private String[] unrealizedHeaders = new String[]{"基金名稱", "幣別", "買入時間", "買入單位", "買入淨值", "最新淨值", "日期", "投資金額", "參考現值", "投資損益", "報酬率"};
    private String[] realizedHeaders = new String[]{"基金名稱", "幣別", "賣出日期", "賣出單位", "賣出淨值", "投資損益", "報酬率"};

    /**
     * Last value passed to setUserVisibleHint; showDisclaimer needs it true.
     */
    private boolean isVisible = false;
    /**
     * Height of the popup content, measured on a first showing. It is nonzero only between that
     * measurement and the second show, which uses it to lift the popup and then resets it to 0.
     */
    private int popupOffset = 0;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the fragment. Network and query callbacks send messages here instead of touching
     * lists and views themselves.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // msg.obj holds the comma-joined fund IDs and arg1 holds the tab that was current
                // when the message was sent.
                case 0:
                    // 查詢最新淨值
                    fetchNowValues((String) msg.obj, msg.arg1);
                    break;

                // The first bind after onCreateView moves the selection to the first real
                // currency; a size above 1 means at least one currency exists besides "全部".
                case 1:
                    // 未實現

                    if (resetUnrealizedCurrency && unrealizedCurrencies.size() > 1) {
                        unrealizedCurrencyIndex = 1;
                    }

                    resetUnrealizedCurrency = false;

                    // The picker label follows the selection. The steps below must run in order:
                    // filtering rebuilds filteredList, binding measures column widths, and
                    // renderHeaders then applies those widths.
                    if (unrealizedCurrencyIndex == 0) {

                        currencyText.setText("全部");
                    } else if (unrealizedCurrencies.size() > 0) {
                        currencyText.setText(unrealizedCurrencies.get(unrealizedCurrencyIndex));
                    }

                    // 過濾選擇的幣別
                    filterList();

                    // 讓adapter綁定資料
                    adapter.bindUnrealizedRows(filteredList, msg.arg1);

                    // 更新標題
                    renderHeaders();
                    break;

                // Besides its own flag, this message also applies a pending unrealized reset,
                // though only the realized flag is cleared here.
                case 2:
                    // 已實現

                    if (resetUnrealizedCurrency && unrealizedCurrencies.size() > 1) {
                        unrealizedCurrencyIndex = 1;
                    }

                    if (resetRealizedCurrency && realizedCurrencies.size() > 1) {
                        realizedCurrencyIndex = 1;
                    }

                    resetRealizedCurrency = false;

                    if (realizedCurrencyIndex == 0) {
                        currencyText.setText("全部");
                    } else if (realizedCurrencies.size() > 0) {
                        currencyText.setText(realizedCurrencies.get(realizedCurrencyIndex));
                    }

                    // 過濾選擇的幣別
                    filterList();

                    // 讓adapter綁定資料
                    adapter.bindRealizedRows(filteredList, msg.arg1);

                    // 更新標題
                    renderHeaders();
                    break;

                // msg.obj is "" when there are no rows, or "total@rate" from postSummary. For
                // example, "-120.50@-3.25" shows a green "-120.50" and a green "-3.25%".
                case 3:
                    // 更新 ＡＤＡＰＴＥＲ 後的 總損益 和 總報酬率
                    String[] result = ((String) msg.obj).split("@");
                    String lost;
                    String reward;
                    char[] lostChar;
                    char[] rewardChar;

                    if (((String) msg.obj).equals("")) {
                        totalGainLostText.setText("");
                        totalRewardText.setText("");
                    } else {
                        lost = result[0];
                        reward = result[1];
                        lostChar = lost.toCharArray();
                        rewardChar = reward.toCharArray();

                        // Colour depends on the sign: a leading '-' gives green, exactly "0.00"
                        // gives white and anything else gives red. The adapter applies the same
                        // rule to each row's last two cells.
                        if (lostChar[0] == '-') {
                            totalGainLostText.setTextColor(Color.GREEN);
                        } else if (lost.equals("0.00")) {
                            totalGainLostText.setTextColor(Color.WHITE);
                        } else {
                            totalGainLostText.setTextColor(Color.RED);
                        }

                        if (rewardChar[0] == '-') {
                            totalRewardText.setTextColor(Color.GREEN);
                        } else if (reward.equals("0.00")) {
                            totalRewardText.setTextColor(Color.WHITE);
                        } else {
                            totalRewardText.setTextColor(Color.RED);
                        }
                        totalGainLostText.setText(lost);
                        totalRewardText.setText(reward + "%");
                    }

                    // While the instruction area is enabled, it shows only with "全部" selected on
                    // the current tab; choosing a single currency swaps it for the totals layout.
                    if (!instructionHidden) {
                        if ((selectedTab == 0 && unrealizedCurrencyIndex == 0) || (selectedTab == 1 && realizedCurrencyIndex == 0)) {
                            instructionLayout.setVisibility(View.VISIBLE);
                            rewardLayout.setVisibility(View.GONE);
                        } else {
                            instructionLayout.setVisibility(View.GONE);
                            rewardLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
            }
        }
    };

    /**
     * Column 0 and empty values are skipped. Every other cell goes to measureCell, so columnWidths
     * ends with the widest value or header text seen for each column.
     */
    private void measureColumnWidths(ArrayList<String> listValues, int selectedTab) {
        for (int c = 0; listValues.size() > c; c++) {
            if (c == 0) {
                continue;
            }

            if (listValues.get(c).length() > 0) {
                measureCell(c, listValues.get(c), selectedTab);
            }
        }
    }

    /**
     * 下拉選單
     */
    final void showPopupList(String popupTitle, final String[] values, final PopupItemListener popupItemListener) {
        // Only one popup can be open at a time. While popupWindow is set, further calls return at
        // once, until its dismiss listener clears it.
        if (popupWindow != null) {
            return;
        }

        View contentView = LayoutInflater.from(activity).inflate(R.layout.fondation_popup_layout, null);
        TextView title = (contentView.findViewById(R.id.title));
        title.setPadding(0, DisplayUtil.dpToPx(activity, 3), 0, DisplayUtil.dpToPx(activity, 3));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, baseTextSize));
        title.setText(popupTitle);
        Button cancelButton = (contentView.findViewById(R.id.cancel_btn));
        ((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 26);
        ((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).topMargin = DisplayUtil.dpToPx(activity, 6);
        ((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).bottomMargin = DisplayUtil.dpToPx(activity, 6);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, baseTextSize));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        ListView listView = (contentView.findViewById(R.id.popup_listview));
        // Lists with more than six entries get a fixed height of 29% of the screen height and
        // scroll. Shorter lists keep the height the layout gives them.
        if (values.length > 6) {
            listView.getLayoutParams().height = (int) (DisplayUtil.getScreenHeight(activity) * 0.29);
        }
        listView.setAdapter(new PopupListAdapter(activity, values));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller's listener runs before dismiss, so a showPopupList call made from
                // inside it would be ignored while popupWindow is still set.
                popupItemListener.onItemSelected(position);
                popupWindow.dismiss();
            }
        });

        // getParentFragment() must be non-null here. Its view is dimmed together with this
        // fragment's view and the action bar's custom view.
        final View parentView = getParentFragment().getView();

        popupWindow = new PopupWindow(contentView);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field allows the next showPopupList, and all three dimmed views
                // return to full opacity. This also runs when the first, measuring pass is
                // dismissed.
                popupWindow = null;
                getActionBar().getCustomView().setAlpha(1.0f);
                FondationRealizedProfitCalculatorManager.this.rootView.setAlpha(1.0f);
                parentView.setAlpha(1.0f);
            }
        });
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);

        int[] location = new int[2];
        rootView.getLocationInWindow(location);
        // top is rootView's bottom edge in window coordinates.
        int top = location[1] + rootView.getHeight();

        // Placement takes two passes. With no stored height, the popup is shown at rootView's
        // bottom edge so its content gets laid out. The layout listener records the height,
        // dismisses the popup and calls this method again. The second call shows it at top -
        // popupOffset, so its bottom meets rootView's bottom edge. For example, with a bottom edge
        // at 1800 px and content 600 px high, the second show uses y = 1200.
        if (popupOffset == 0) {
            // 先量測選單高度，再重新顯示在標題上方
            popupWindow.showAtLocation(rootView, Gravity.TOP, 0, top);

            contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    popupOffset = contentView.getHeight();
                    popupWindow.dismiss();

                    showPopupList(popupTitle, values, popupItemListener);
                }
            });
        } else {
            // Dimming happens only on this second pass. Resetting popupOffset makes the next popup
            // measure itself again, since its item count may differ.
            popupWindow.showAtLocation(rootView, Gravity.TOP, 0, top - popupOffset);
            popupOffset = 0;

            // 半透明
            getActionBar().getCustomView().setAlpha(0.15f);
            FondationRealizedProfitCalculatorManager.this.rootView.setAlpha(0.15f);
            parentView.setAlpha(0.15f);
        }

    }

    /**
     * 表格標題
     */
    private void renderHeaders() {
        // Rebuilds the header row from scratch on each call. Column 0 reuses the fixed
        // fondation_name view from the layout. Columns 1 and up are new TextViews added to
        // titleGroupLayout, each with width columnWidths[h - 1] once measured, or WRAP_CONTENT
        // while it is still 0.
        titleGroupLayout.removeAllViews();

        String[] headers;

        if (selectedTab == 0) {
            headers = unrealizedHeaders;
        } else {
            headers = realizedHeaders;
        }

        for (int h = 0; headers.length > h; h++) {
            TextView titleTxt;
            if (h == 0) {
                titleTxt = rootView.findViewById(R.id.fondation_name);
                titleTxt.setPadding(DisplayUtil.dpToPxInt(activity, 8), DisplayUtil.dpToPxInt(activity, 2), DisplayUtil.dpToPxInt(activity, 8), DisplayUtil.dpToPxInt(activity, 2));
            } else {
                titleTxt = new TextView(activity);
                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Header cells share the same widths and side margins as the row cells built in
                // onBindViewHolder, so columns line up.
                float tmpWidth = columnWidths[h - 1];

                if (tmpWidth > 0) {
                    layoutparams.width = (int) tmpWidth;
                }

                layoutparams.leftMargin = DisplayUtil.dpToPxInt(activity, 6);
                layoutparams.rightMargin = DisplayUtil.dpToPxInt(activity, 6);
                titleTxt.setLayoutParams(layoutparams);
                titleGroupLayout.addView(titleTxt);
                titleTxt.setPadding(0, DisplayUtil.dpToPxInt(activity, 2), 0, DisplayUtil.dpToPxInt(activity, 2));
            }

            if (h != 0) {
                if (columnWidths[h - 1] != 0) {
                    titleTxt.getLayoutParams().width = (int) columnWidths[h - 1];
                }
            }

            titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
            titleTxt.setTextColor(Color.parseColor("#949595"));
            titleTxt.setText(headers[h]);
            titleTxt.setGravity(Gravity.CENTER);
            titleTxt.getPaint().setFakeBoldText(true);
        }
    }

    /**
     * 刪除已實現，idx 為 null 時刪除全部
     */
    final void deleteRealizedRecord(String idx, int selectedTab) {
        // 向主機查詢連線狀態
        NetworkManager manager = NetworkManager.getInstance();

        // A request goes out only while "braum" is connected. Otherwise the user sees a toast and
        // a reconnect starts, and no list change or callback follows.
        if (manager.isConnected("braum")) {
            // 伺服器已連線, 開始要資料

            JSONObject param = new JSONObject();
            String[] delList;

            // null means every row in realizedList, not just the filtered ones. For example, three
            // realized rows in two currencies all go into delList even while one currency is
            // selected.
            if (idx == null) {
                delList = new String[realizedList.size()];

                int count = 0;

                for (HashMap<String, String> l : realizedList) {
                    delList[count] = l.get("idx");
                    count += 1;
                }
            } else {
                delList = new String[]{idx};
            }

            JSONArray arr = new JSONArray(Arrays.asList(delList));

            try {
                param.put("delList", arr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Copied into an effectively final local so the callback removes exactly the IDs that
            // were sent.
            final String[] deleteIds = delList;
            int telNo = 162;

            TelegramLoginSender.sendWithMemberId(telNo, param, new Listener() {
                @Override
                public void onMessage(TelegramResponse telegramResponse) {
                    // Local rows are removed for any response that reaches onMessage; the code and
                    // message fields do not change that path.
                    JsonObject root = JsonParser.parseString(new String(telegramResponse.rawData)).getAsJsonObject();

                    if (root.get("code") != null) {
                        root.get("code").getAsString();
                    }

                    if (root.get("message") != null) {
                        root.get("message").getAsString();
                    }

                    // Each ID removes the first row that has it. clear() empties the map first, so
                    // filteredList, which may share the same map objects after a "全部" filter, also
                    // sees it empty.
                    for (String id : deleteIds) {
                        for (int j = 0; realizedList.size() > j; j++) {
                            if (realizedList.get(j).get("idx").equals(id)) {
                                realizedList.get(j).clear();
                                realizedList.remove(j);
                                break;
                            }
                        }
                    }

                    // 更新下拉幣別選單
                    ArrayList<String> tmpCurrencies = new ArrayList<>();
                    // The currency list is rebuilt from the remaining rows in first-seen order,
                    // starting with "全部".
                    tmpCurrencies.add("全部");

                    for (HashMap<String, String> r : realizedList) {
                        String currency = r.get("currency");
                        if (tmpCurrencies.contains(currency)) {
                            continue;
                        }
                        tmpCurrencies.add(currency);
                    }

                    // The list is replaced only when the count changed, for example when the last
                    // row of some currency was deleted. The selection then resets to the first
                    // real currency, or to "全部" when none remain. With an unchanged count, the old
                    // list and selection stay.
                    if (realizedCurrencies.size() != tmpCurrencies.size()) {
                        realizedCurrencies.clear();
                        realizedCurrencies = tmpCurrencies;
                        realizedCurrencyIndex = realizedCurrencies.size() > 1 ? 1 : 0;
                    }

                    // selectedTab here is the method parameter, the tab current when the delete
                    // was requested, not the field's value now.
                    if (selectedTab == 1) {
                        Message msg = new Message();
                        msg.arg1 = selectedTab;
                        msg.what = 2;

                        uiHandler.sendMessage(msg);
                    }

                    // The cache is rewritten whichever tab is showing, so it matches the in-memory
                    // list after the delete.
                    saveRealizedCache();
                }

                @Override
                public void onDisconnect() {
                    // paused is inherited; while it is set, the disconnect toast is suppressed.
                    if (paused) {
                        return;
                    }

                    ToastUtil.showToast(activity, "無法連接伺服器");
                }
            });
        } else {
            ToastUtil.showToast(activity, "無法連接伺服器");

            // 重新連接伺服器
            NetworkManager networkManager = NetworkManager.getInstance();
            if (!networkManager.isConnected("braum")) {
                networkManager.connectServer("braum");
            }
        }
    }

    /**
     * 刪除未實現
     */
    final void deleteUnrealizedRecord(String idx, int selectedTab) {
        // Single-row counterpart of deleteRealizedRecord. It uses the same connection check,
        // offline fallback, currency rebuild and cache save, keyed by one idx.
        NetworkManager manager = NetworkManager.getInstance();
        if (manager.isConnected("braum")) {
            JSONObject param = new JSONObject();

            String[] delList = new String[]{idx};
            JSONArray arr = new JSONArray(Arrays.asList(delList));

            try {
                param.put("delList", arr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int telNo = 159;

            TelegramLoginSender.sendWithMemberId(telNo, param, new Listener() {
                @Override
                public void onMessage(TelegramResponse telegramResponse) {
                    JsonObject root = JsonParser.parseString(new String(telegramResponse.rawData)).getAsJsonObject();

                    if (root.get("code") != null) {
                        root.get("code").getAsString();
                    }

                    if (root.get("message") != null) {
                        root.get("message").getAsString();
                    }

                    // The loop stops at the first match, so when idx values repeat only one row is
                    // removed.
                    for (int j = 0; unrealizedList.size() > j; j++) {
                        String id = unrealizedList.get(j).get("idx");

                        if (id.equals(idx)) {
                            // 刪除相同 idx
                            unrealizedList.get(j).clear();
                            unrealizedList.remove(j);
                            break;
                        }
                    }

                    // 更新下拉幣別選單
                    ArrayList<String> tmpCurrencies = new ArrayList<>();
                    tmpCurrencies.add("全部");

                    for (HashMap<String, String> r : unrealizedList) {
                        String currency = r.get("currency");
                        if (tmpCurrencies.contains(currency)) {
                            continue;
                        }
                        tmpCurrencies.add(currency);
                    }

                    // Same rule as the realized case: the list is replaced and the selection reset
                    // only when the number of currencies changed.
                    if (unrealizedCurrencies.size() != tmpCurrencies.size()) {
                        unrealizedCurrencies.clear();
                        unrealizedCurrencies = tmpCurrencies;
                        unrealizedCurrencyIndex = unrealizedCurrencies.size() > 1 ? 1 : 0;
                    }

                    // The rebind uses the tab captured at request time; saving the cache below
                    // does not depend on it.
                    if (selectedTab == 0) {
                        Message msg = new Message();
                        msg.arg1 = selectedTab;
                        msg.what = 1;

                        uiHandler.sendMessage(msg);
                    }

                    saveUnrealizedCache();
                }

                @Override
                public void onDisconnect() {
                    if (paused) {
                        return;
                    }

                    ToastUtil.showToast(activity, "無法連接伺服器");
                }
            });
        } else {
            ToastUtil.showToast(activity, "無法連接伺服器");

            // 重新連接伺服器
            NetworkManager networkManager = NetworkManager.getInstance();
            if (!networkManager.isConnected("braum")) {
                networkManager.connectServer("braum");
            }
        }
    }

    /**
     * 向主機要最新的資料
     */
    private void reloadData() {
        // Refreshes only the tab on screen; onDataReceived calls it for a "braum" record with
        // count 0.
        if (selectedTab == 0) {
            fetchUnrealizedProfit();
        } else {
            fetchRealizedProfit();
        }
    }

    /**
     * 向主機要已實現資料
     */
    private void fetchRealizedProfit() {
        // Does nothing while disconnected. Unlike the delete methods, it neither toasts nor
        // reconnects; onCreateView starts the connection instead.
        if (NetworkManager.getInstance().isConnected("braum")) {
            final EncryptedPreferences prefs = new EncryptedPreferences(activity);
            prefs.initDefault();

            // The stored fusn is sent with the request and replaced by the response's title, so
            // each request carries the value from the previous response.
            String fusn = prefs.getString("RealizedProfitList_FUSN", "00000000000000");

            int tel_no = 161;

            JSONObject param = new JSONObject();

            try {
                param.put("fusn", fusn);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TelegramLoginSender.sendWithMemberId(tel_no, param, new Listener() {
                @Override
                public void onMessage(TelegramResponse telegramResponse) {
                    JsonObject root = JsonParser.parseString(new String(telegramResponse.rawData)).getAsJsonObject();
                    // Gson maps the whole response onto ItemPage. Without an items list, the
                    // current rows and cache stay as they are.
                    ItemPage itemPage = new Gson().fromJson(root, ItemPage.class);

                    if (itemPage != null) {
                        if (itemPage.getTitle() != null) {
                            prefs.putString("RealizedProfitList_FUSN", itemPage.getTitle());
                        }

                        // Clearing comes first, so the rows, the currency list and the cache
                        // written afterwards hold exactly the response's items, and the selection
                        // falls back to "全部".
                        if (itemPage.getItems() != null) {
                            // 清空舊容器
                            clearRealized();
                            // 更新新資料
                            loadRealizedFromResponse(itemPage);
                            // 儲存最新的已實現資料到cache
                            saveRealizedCache();
                        }
                    }

                    // The UI rebinds only if the realized tab is on screen when the response
                    // arrives; otherwise the rows wait for the next tab switch.
                    if (selectedTab == 1) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = selectedTab;

                        uiHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onDisconnect() {
                    if (paused) {
                        return;
                    }

                    ToastUtil.showToast(activity, "無法連接伺服器");
                }
            });
        }
    }

    /**
     * 向主機要未實現資料
     */
    private void fetchUnrealizedProfit() {
        // Same connection guard as fetchRealizedProfit: nothing is sent while disconnected.
        if (NetworkManager.getInstance().isConnected("braum")) {
            final EncryptedPreferences prefs = new EncryptedPreferences(activity);
            prefs.initDefault();

            // Same round-trip as the realized fetch: the stored value is sent, and the response's
            // "fusn" field, when present, replaces it.
            String fusn = prefs.getString("UnrealizedProfit_FUSN", "00000000000000");

            int tel_no = 157;

            JSONObject param = new JSONObject();

            try {
                param.put("fusn", fusn);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            TelegramLoginSender.sendWithMemberId(tel_no, param, new Listener() {
                @Override
                public void onMessage(TelegramResponse telegramResponse) {
                    JsonObject root = JsonParser.parseString(new String(telegramResponse.rawData)).getAsJsonObject();
                    String latestFusn;
                    JsonArray items = null;

                    if (root.get("code") != null) {
                        root.get("code").getAsString();
                    }

                    if (root.get("message") != null) {
                        root.get("message").getAsString();
                    }

                    // A missing "fusn" leaves the stored value unchanged.
                    if (root.get("fusn") == null) {
                        latestFusn = null;
                    } else {
                        latestFusn = root.get("fusn").getAsString();
                    }

                    if (latestFusn != null) {
                        prefs.putString("UnrealizedProfit_FUSN", latestFusn);
                    }

                    // A missing "item" keeps the current rows. An empty array clears them and
                    // saves an empty cache.
                    if (root.get("item") != null) {
                        items = root.get("item").getAsJsonArray();
                    }

                    StringBuilder code_builder = new StringBuilder("");

                    if (items != null) {
                        clearUnrealized();

                        if (items.size() > 0) {
                            for (int u = 0; items.size() > u; u++) {
                                JsonObject obj = items.get(u).getAsJsonObject();
                                String buyPrice;
                                String buyUnit;
                                String fundID;
                                String companyID;
                                String buyFee;
                                String companyName;
                                String buyDate;
                                String currency;
                                String idx;
                                String fundName;
                                String nowValue;
                                String nowValueDate;

                                // Each missing field becomes "--", so every row map has all twelve
                                // keys.
                                if (obj.get("buyPrice") == null) {
                                    buyPrice = "--";
                                } else {
                                    buyPrice = obj.get("buyPrice").getAsString();
                                }

                                if (obj.get("buyUnit") == null) {
                                    buyUnit = "--";
                                } else {
                                    buyUnit = obj.get("buyUnit").getAsString();
                                }

                                if (obj.get("fundID") == null) {
                                    fundID = "--";
                                } else {
                                    fundID = obj.get("fundID").getAsString();
                                }

                                if (obj.get("companyID") == null) {
                                    companyID = "--";
                                } else {
                                    companyID = obj.get("companyID").getAsString();
                                }

                                if (obj.get("buyFee") == null) {
                                    buyFee = "--";
                                } else {
                                    buyFee = obj.get("buyFee").getAsString();
                                }

                                if (obj.get("companyName") == null) {
                                    companyName = "--";
                                } else {
                                    companyName = obj.get("companyName").getAsString();
                                }

                                if (obj.get("buyDate") == null) {
                                    buyDate = "--";
                                } else {
                                    buyDate = obj.get("buyDate").getAsString();
                                }

                                if (obj.get("currency") == null) {
                                    currency = "--";
                                } else {
                                    currency = obj.get("currency").getAsString();
                                }

                                if (obj.get("idx") == null) {
                                    idx = "--";
                                } else {
                                    idx = obj.get("idx").getAsString();
                                }

                                if (obj.get("fundName") == null) {
                                    fundName = "--";
                                } else {
                                    fundName = obj.get("fundName").getAsString();
                                }

                                // Net values start as "1" with date "--"; fetchNowValues
                                // overwrites them for each fund ID the query returns.
                                nowValue = "1";
                                nowValueDate = "--";

                                addUnrealizedRecord(buyPrice, buyUnit, fundID, companyID, buyFee, companyName, buyDate, currency, idx, fundName, nowValue, nowValueDate);
                                // Fund IDs are joined by commas for the net-value query. Three
                                // items A, B and C give "A,B,C", because no separator follows the
                                // last item.
                                code_builder.append(fundID);

                                if (items.size() > 1 && items.size() - 1 != u) {
                                    code_builder.append(",");
                                }
                            }
                        } else {
                            // 儲存快取
                            saveUnrealizedCache();
                        }
                    }

                    // 查詢最新淨值
                    Message msg = new Message();
                    // Message 0 is sent after every response, even one with no items. An empty
                    // code string then makes fetchNowValues post a rebind straight away without
                    // querying.
                    msg.what = 0;
                    msg.obj = code_builder.toString();
                    msg.arg1 = selectedTab;

                    uiHandler.sendMessage(msg);
                }

                @Override
                public void onDisconnect() {
                    if (paused) {
                        return;
                    }

                    ToastUtil.showToast(activity, "無法連接伺服器");
                }
            });
        }
    }

    /**
     * 開啟詳細內容頁
     *
     * @param actionMode   操作模式
     * @param recyPosition 列表中的位置，新增時為 -1
     */
    final void openDetail(int actionMode, int recyPosition) {
        // Builds the bundle the function host uses to open the detail page. FunctionType and
        // FunctionEvent pick the target, and "Config" carries PageMode plus, for edit or detail,
        // the row's fields. Add mode never reads recyPosition, so the -1 passed with it is
        // accepted.
        Bundle fBundle = new Bundle();

        fBundle.putString("FunctionType", "EventManager");
        fBundle.putString("FunctionEvent", "FondationRealizedProfitCalculator");

        Bundle args = new Bundle();
        args.putInt("PageMode", actionMode);

        // recyPosition indexes filteredList, the list the visible rows were built from.
        if (actionMode == modeEdit || actionMode == modeDetail) {
            args.putString("FundName", filteredList.get(recyPosition).get("fundName"));
            args.putString("FundID", filteredList.get(recyPosition).get("fundID"));
            args.putString("CompanyName", filteredList.get(recyPosition).get("companyName"));
            args.putString("CompanyID", filteredList.get(recyPosition).get("companyID"));
            args.putString("Currency", filteredList.get(recyPosition).get("currency"));
            args.putString("BuyUnit", filteredList.get(recyPosition).get("buyUnit"));

            // Detail mode sends the original buy price; edit mode sends the row's latest net value
            // under the same "BuyPrice" key.
            if (actionMode == modeDetail) {
                args.putString("BuyPrice", filteredList.get(recyPosition).get("buyPrice"));
            } else {
                args.putString("BuyPrice", filteredList.get(recyPosition).get("NowValue"));
            }

            args.putString("BuyFee", filteredList.get(recyPosition).get("buyFee"));
            args.putString("Idx", filteredList.get(recyPosition).get("idx"));

        }

        fBundle.putBundle("Config", args);

        functionHost.attachFragment(fBundle, 0, getParentFragment());
    }

    /**
     * 過濾畫面上需要呈現的資料
     */
    private void filterList() {
        // Rebuilds filteredList for the current tab. With a currency chosen, the existing list is
        // refilled with copies of the matching row maps. With "全部", the field is replaced by a
        // shallow clone of the tab's list, which shares the row maps.
        if (filteredList.size() > 0) {
            filteredList.clear();
        }

        ArrayList<HashMap<String, String>> originalList;

        if (selectedTab == 0) {
            // clone() returns Object, hence the unchecked casts; the clone is shallow, so it holds
            // the same maps as the source list.
            originalList = (ArrayList<HashMap<String, String>>) this.unrealizedList.clone();
        } else {
            originalList = (ArrayList<HashMap<String, String>>) this.realizedList.clone();
        }

        // A row is kept when its currency equals the entry at the selected index. With ["全部", A,
        // B] and index 1, only rows in currency A remain.
        if (selectedTab == 0) {
            if (unrealizedCurrencyIndex != 0) {
                for (HashMap<String, String> l : originalList) {
                    if (!l.get("currency").equals(unrealizedCurrencies.get(unrealizedCurrencyIndex))) {
                        continue;
                    }
                    filteredList.add((HashMap<String, String>) l.clone());
                }
            } else {
                // No copying here, so later clear() calls on these row maps also show up through
                // filteredList.
                filteredList = originalList;
            }
        } else {
            if (realizedCurrencyIndex != 0) {
                for (HashMap<String, String> l : originalList) {
                    if (!l.get("currency").equals(realizedCurrencies.get(realizedCurrencyIndex))) {
                        continue;
                    }
                    filteredList.add((HashMap<String, String>) l.clone());
                }
            } else {
                filteredList = originalList;
            }
        }
    }

    /**
     * 清空已實現
     */
    private void clearRealized() {
        // Empties every row map before dropping the rows, resets the selection to "全部" and leaves
        // that as the only currency entry, ready for loadRealizedFromResponse.
        for (HashMap<String, String> l : realizedList) {
            l.clear();
        }

        realizedList.clear();

        realizedCurrencyIndex = 0;

        realizedCurrencies.clear();
        realizedCurrencies.add("全部");
    }

    /**
     * 清空未實現
     */
    private void clearUnrealized() {
        // Unrealized counterpart of clearRealized, called only when a response carries an "item"
        // array.
        for (HashMap<String, String> l : unrealizedList) {
            l.clear();
        }

        unrealizedList.clear();

        unrealizedCurrencyIndex = 0;

        unrealizedCurrencies.clear();
        unrealizedCurrencies.add("全部");
    }

    /**
     * 儲存已實現快取
     */
    private void saveRealizedCache() {
        // Writes realizedList as one string: rows joined by "@", and 16 fields per row joined by
        // ",". Field order must match the indexes onCreateView's parser uses, from buyPrice first
        // to sellFee last.
        EncryptedPreferences prefs = new EncryptedPreferences(activity);
        prefs.initDefault();

        StringBuilder builder = new StringBuilder("");
        int row = 0;

        for (HashMap<String, String> l : realizedList) {
            builder.append(l.get("buyPrice"));
            builder.append(",");
            builder.append(l.get("reward"));
            builder.append(",");
            builder.append(l.get("buyFee"));
            builder.append(",");
            builder.append(l.get("companyName"));
            builder.append(",");
            builder.append(l.get("buyDate"));
            builder.append(",");
            builder.append(l.get("sellPrice"));
            builder.append(",");
            builder.append(l.get("buyUnit"));
            builder.append(",");
            builder.append(l.get("fundID"));
            builder.append(",");
            builder.append(l.get("companyID"));
            builder.append(",");
            builder.append(l.get("sellUnit"));
            builder.append(",");
            builder.append(l.get("gainLost"));
            builder.append(",");
            builder.append(l.get("currency"));
            builder.append(",");
            builder.append(l.get("sellDate"));
            builder.append(",");
            builder.append(l.get("idx"));
            builder.append(",");
            builder.append(l.get("fundName"));
            builder.append(",");
            builder.append(l.get("sellFee"));

            // The separator goes only between rows: two rows give "r0@r1", and a single row has
            // none.
            if (realizedList.size() > 1 && (realizedList.size() - 1) != row) {
                builder.append("@");
            }

            row += 1;
        }

        // An empty list stores "", which onCreateView treats as having no cache.
        prefs.putString("RealizedProfitList", builder.toString());
        builder.setLength(0);
    }

    /**
     * 儲存未實現快取
     */
    private void saveUnrealizedCache() {
        // Same layout as saveRealizedCache, with 12 fields per row. It ends with NowValue and
        // NowValueDate, so the last known net values are restored after a restart.
        EncryptedPreferences prefs = new EncryptedPreferences(activity);
        prefs.initDefault();

        StringBuilder builder = new StringBuilder("");
        int row = 0;

        for (HashMap<String, String> l : unrealizedList) {
            builder.append(l.get("buyPrice"));
            builder.append(",");
            builder.append(l.get("buyUnit"));
            builder.append(",");
            builder.append(l.get("fundID"));
            builder.append(",");
            builder.append(l.get("companyID"));
            builder.append(",");
            builder.append(l.get("buyFee"));
            builder.append(",");
            builder.append(l.get("companyName"));
            builder.append(",");
            builder.append(l.get("buyDate"));
            builder.append(",");
            builder.append(l.get("currency"));
            builder.append(",");
            builder.append(l.get("idx"));
            builder.append(",");
            builder.append(l.get("fundName"));
            builder.append(",");
            builder.append(l.get("NowValue"));
            builder.append(",");
            builder.append(l.get("NowValueDate"));

            if (unrealizedList.size() > 1 && (unrealizedList.size() - 1) != row) {
                builder.append("@");
            }

            row += 1;
        }

        prefs.putString("UnrealizedProfitList", builder.toString());
        builder.setLength(0);
    }

    /**
     * 查詢最新淨值
     *
     * @param code        以逗號分隔的基金代碼
     * @param selectedTab 查詢時所在的頁籤
     */
    private void fetchNowValues(final String code, final int selectedTab) {
        // With no fund IDs, no query is made. A rebind is posted only if the request came from the
        // unrealized tab.
        if (code.equals("")) {
            if (selectedTab == 0) {
                Message msg = new Message();
                msg.arg1 = selectedTab;
                // 未實現
                msg.what = 1;

                uiHandler.sendMessage(msg);
            }
            return;
        }

        // The "AFList" query gets every fund ID in one comma-joined "stks" value.
        HashMap<String, String> params = new HashMap<>();

        params.put("stks", code);
        params.put("pagecnts", "0");

        // The progress overlay appears before the query starts; the timeout path below closes it.
        functionHost.showFullScreenProgress(null);
        FondationQuery.sendQuery("AFList", params, functionHost, activity, paused, layoutProperties, new FondationQuery.ResponseListener() {
            @Override
            public void onResult(ListHolder list) {
                Message msg = new Message();
                msg.arg1 = selectedTab;

                // A missing list.name counts as a failure and re-posts message 0 with the same
                // code. After five such retries, the sixth consecutive failure shows a toast and
                // stops.
                if (list.name == null) {
                    retryCount += 1;
                    if (retryCount > 5) {
                        ToastUtil.showToast(activity, "伺服器資料異常");
                        return;
                    }

                    msg.what = 0;
                    msg.obj = code;

                    uiHandler.sendMessage(msg);
                } else {
                    retryCount = 0;
                    JsonObject obj = JsonParser.parseString(list.name).getAsJsonObject();
                    JsonObject r = obj.getAsJsonObject("root");

                    // Results go into tmp keyed by fund ID as "value@date". A blank value becomes
                    // "0", and a blank ID or date becomes "--".
                    if (r.get("tcnts").getAsInt() != 0) {
                        JsonArray arr = r.getAsJsonArray("item");
                        if (arr != null && arr.size() > 0) {
                            HashMap<String, String> tmp = new HashMap<>();
                            for (int j = 0; arr.size() > j; j++) {
                                JsonObject o = arr.get(j).getAsJsonObject();
                                String fundID;
                                String value;
                                String date;

                                // Blank means null or only whitespace after trim(); both get the
                                // same fallback.
                                if (o.get("stk") == null || o.get("stk").getAsString().trim().equals("")) {
                                    fundID = "--";
                                } else {
                                    fundID = o.get("stk").getAsString();
                                }

                                if (o.get("c2") == null || o.get("c2").getAsString().trim().equals("")) {
                                    value = "0";
                                } else {
                                    value = o.get("c2").getAsString();
                                }

                                if (o.get("c3") == null || o.get("c3").getAsString().trim().equals("")) {
                                    date = "--";
                                } else {
                                    date = o.get("c3").getAsString();
                                }

                                // If the same fund ID appears twice, the later entry wins.
                                tmp.put(fundID, value + "@" + date);
                            }

                            // Rows whose fund ID is not in the response get NowValue "1" and date
                            // "--". When the response has no items, the loop is skipped and rows
                            // keep their previous values.
                            for (HashMap<String, String> l : unrealizedList) {
                                if (tmp.containsKey(l.get("fundID"))) {
                                    String[] nowValues = tmp.get(l.get("fundID")).split("@");
                                    l.put("NowValue", nowValues[0]);
                                    l.put("NowValueDate", nowValues[1]);
                                } else {
                                    l.put("NowValue", "1");
                                    l.put("NowValueDate", "--");
                                }

                            }
                        }
                    }

                    // 儲存快取
                    saveUnrealizedCache();

                    // The cache is saved before the rebind. The rebind is posted only when the
                    // query came from the unrealized tab.
                    msg.what = 1;
                    // 要更新ＵＩ
                    if (selectedTab == 0) {
                        uiHandler.sendMessage(msg);
                    }
                }
            }
        }, new FondationQuery.TimeoutListener() {
            @Override
            public void onTimeout() {
                // 儲存快取
                saveUnrealizedCache();
                // On timeout, the current rows are cached with whatever net values they hold and
                // the overlay closes; the toast is skipped while paused.
                functionHost.dismissProgressDialog();

                if (paused) {
                    return;
                }

                ToastUtil.showToast(activity, "無法連接伺服器");
            }
        });
    }

    /**
     * Uses the same 12dp size that measureCell measures with, so summary and header text match the
     * cell widths.
     */
    private void setHeaderTextSize(TextView view) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
    }

    /**
     * 新增已實現資料到容器內
     */
    private void addRealizedRecord(String buyPrice, String reward, String buyFee, String companyName, String buyDate, String sellPrice, String buyUnit, String fundID, String companyID, String sellUnit, String gainLost, String currency, String sellDate, String idx, String fundName, String sellFee) {
        // Stores the 16 values under the keys saveRealizedCache writes. A currency seen for the
        // first time is appended to realizedCurrencies.
        HashMap<String, String> data = new HashMap<>();

        data.put("buyPrice", buyPrice);
        data.put("reward", reward);
        data.put("buyFee", buyFee);
        data.put("companyName", companyName);
        data.put("buyDate", buyDate);
        data.put("sellPrice", sellPrice);
        data.put("buyUnit", buyUnit);
        data.put("fundID", fundID);
        data.put("companyID", companyID);
        data.put("sellUnit", sellUnit);
        data.put("gainLost", gainLost);
        data.put("currency", currency);
        data.put("sellDate", sellDate);
        data.put("idx", idx);
        data.put("fundName", fundName);
        data.put("sellFee", sellFee);

        realizedList.add(data);
        // Keeps the picker list free of repeats; the selected index itself is not changed here.
        if (!realizedCurrencies.contains(currency)) {
            realizedCurrencies.add(currency);
        }
    }

    /**
     * 初始化已實現資料
     */
    private void loadRealizedFromResponse(ItemPage items) {
        // Appends each item in response order through addRealizedRecord without clearing first,
        // which is why fetchRealizedProfit calls clearRealized beforehand.
        if (items.getItems().size() > 0) {
            for (int r = 0; items.getItems().size() > r; r++) {
                addRealizedRecord(items.getItems().get(r).getBuyPrice(), items.getItems().get(r).getReward(), items.getItems().get(r).getBuyFee(), items.getItems().get(r).getCompanyName(), items.getItems().get(r).getBuyDate(), items.getItems().get(r).getSellPrice(), items.getItems().get(r).getBuyUnit(), items.getItems().get(r).getFundID(), items.getItems().get(r).getCompanyID(), items.getItems().get(r).getSellUnit(), items.getItems().get(r).getGainLost(), items.getItems().get(r).getCurrency(), items.getItems().get(r).getSellDate(), items.getItems().get(r).getIdx(), items.getItems().get(r).getFundName(), items.getItems().get(r).getSellFee());
            }
        }
    }

    /**
     * 新增未實現資料到容器內
     */
    private void addUnrealizedRecord(String buyPrice, String buyUnit, String fundID, String companyID, String buyFee, String companyName, String buyDate, String currency, String idx, String fundName, String nowValue, String nowValueDate) {
        // Stores the 12 values under the keys saveUnrealizedCache and bindUnrealizedRows read, and
        // appends a currency seen for the first time.
        HashMap<String, String> data = new HashMap<>();

        data.put("buyPrice", buyPrice);
        data.put("buyUnit", buyUnit);
        data.put("fundID", fundID);
        data.put("companyID", companyID);
        data.put("buyFee", buyFee);
        data.put("companyName", companyName);
        data.put("buyDate", buyDate);
        data.put("currency", currency);
        data.put("idx", idx);
        data.put("fundName", fundName);
        data.put("NowValue", nowValue);
        data.put("NowValueDate", nowValueDate);

        unrealizedList.add(data);
        if (!unrealizedCurrencies.contains(currency)) {
            unrealizedCurrencies.add(currency);
        }
    }

    private void showDisclaimer() {
        // The dialog opens once per process, and only when instructionHidden is true, the page is
        // visible and an activity exists. Both onViewCreated and setUserVisibleHint call this, so
        // whichever call finds all conditions met first opens it.
        if (instructionHidden && isVisible && !disclaimerShown && activity != null) {
            // The flag is set before showing, so a later call from the other callback cannot open
            // a second dialog.
            disclaimerShown = true;

            final FondationListHelper.FondationDialog dialog = new FondationListHelper.FondationDialog(activity);

            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            dialog.hideButton(2);
            dialog.setButtonText(1, "確定");
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.TOP;
            // The dialog's top sits one quarter of the screen height below the top edge.
            lp.y = (int) (DisplayUtil.getScreenHeight(activity) / 4.0f);

            dialog.setMessage("因計算基準之不同，計算結果與實際情況可能有落差。本功能僅供參考，本公司不對您依此進行之投資決策負責任何法律責任。");
            dialog.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * 量測欄位內容與標題的寬度，保留每欄最大值
     */
    private void measureCell(int column, String value, int selectedTab) {
        // Measures the value and the column's header with the same 12dp paint. The wider of the
        // two then competes with the stored width. For example, a value of 80 px and a header of
        // 56 px give 80, which is stored only if it exceeds columnWidths[column - 1].
        TextView textView = new TextView(activity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        textView.setText(value);
        TextPaint paint = textView.getPaint();
        float valueWidth = Layout.getDesiredWidth(textView.getText().toString(), 0, textView.getText().length(), paint);

        if (selectedTab == 0) {
            textView.setText(unrealizedHeaders[column]);
        } else {
            textView.setText(realizedHeaders[column]);
        }

        float headerWidth = Layout.getDesiredWidth(textView.getText().toString(), 0, textView.getText().length(), paint);

        // When the value is not wider than the header, the header width is used, so a column is
        // never narrower than its title.
        if (!(valueWidth > headerWidth)) {
            valueWidth = headerWidth;
        }

        // column is at least 1 here, because measureColumnWidths skips column 0.
        if (valueWidth > columnWidths[column - 1]) {
            columnWidths[column - 1] = valueWidth;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showDisclaimer();
    }

    @Override
    protected void onDataReceived(Record data) {
        super.onDataReceived(data);

        // A "braum" record with count 0 reloads the tab on screen.
        if (data.count == 0 && data.name.equals("braum")) {
            // 伺服器連接狀態
            reloadData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset flags so that the first bind of each tab picks the first real currency.
        // shouldRegister is set before the inherited onCreateView runs.
        resetUnrealizedCurrency = true;
        resetRealizedCurrency = true;
        shouldRegister = true;

        super.onCreateView(inflater, container, savedInstanceState);

        NetworkManager manager = NetworkManager.getInstance();
        // The fetches at the end of this method send nothing while disconnected, so the connection
        // is started here.
        if (!manager.isConnected("braum")) {
            manager.connectServer("braum");
        }

        // 清空容器
        for (HashMap<String, String> l : unrealizedList) {
            l.clear();
        }

        // The lists belong to the fragment instance and outlive its view, so each view creation
        // empties them and reloads from the cache.
        unrealizedList.clear();
        unrealizedCurrencies.clear();

        unrealizedCurrencies.add("全部");

        for (HashMap<String, String> l : realizedList) {
            l.clear();
        }

        realizedList.clear();
        realizedCurrencies.clear();

        realizedCurrencies.add("全部");

        EncryptedPreferences prefs = new EncryptedPreferences(activity);
        prefs.initDefault();

        // "" means no cache, so no rows are added and the list holds only "全部".
        String unrealizedCache = prefs.getString("UnrealizedProfitList", "");

        if (!unrealizedCache.equals("")) {
            // 將舊資料初始化
            // 格式
            // buyPrice,buyUnit,fundID,companyID,buyFee,companyName,buyDate,currency,
            // idx,fundName,NowValue,NowValueDate
            String[] unrealizedCaches = unrealizedCache.split("@");

            for (String str : unrealizedCaches) {
                // Each cached row goes to addUnrealizedRecord in the order it was written, which
                // also rebuilds the currency list.
                String[] tmp = str.split(",");
                addUnrealizedRecord(tmp[0], tmp[1], tmp[2], tmp[3], tmp[4], tmp[5], tmp[6], tmp[7], tmp[8], tmp[9], tmp[10], tmp[11]);
            }
        }

        String realizedCache = prefs.getString("RealizedProfitList", "");

        if (!realizedCache.equals("")) {
            // 將舊資料初始化
            // 格式
            // 0buyPrice,1reward,2buyFee,3companyName,4buyDate,5sellPrice,6buyUnit,7fundID,
            // 8companyID,9sellUnit,10gainLost,11currency,12sellDate,13idx,14fundName,15sellFee
            String[] realizedCaches = realizedCache.split("@");

            // Same restoring path for realized rows, with 16 fields each.
            for (String str : realizedCaches) {
                String[] tmp = str.split(",");
                addRealizedRecord(tmp[0], tmp[1], tmp[2], tmp[3], tmp[4], tmp[5], tmp[6], tmp[7], tmp[8], tmp[9], tmp[10], tmp[11], tmp[12], tmp[13], tmp[14], tmp[15]);
            }
        }

        // Views are looked up only after the caches load, and the first bind below shows cached
        // rows before any server answer.
        rootView = inflater.inflate(R.layout.fondation_statement_of_income_fragment, container, false);
        totalGainLostText = rootView.findViewById(R.id.totalGainLost);
        totalRewardText = rootView.findViewById(R.id.totalReward);
        titleGroupLayout = rootView.findViewById(R.id.groupLayout);
        instructionLayout = rootView.findViewById(R.id.instructionLayout);
        rewardLayout = rootView.findViewById(R.id.rewardLayout);
        spinnerLayout = rootView.findViewById(R.id.spinnerLayout);
        // Offers the current tab's currency list. Choosing the entry already selected only updates
        // the label. Otherwise the new index is stored and that tab's bind message is posted.
        spinnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] popupItems;

                if (selectedTab == 0) {
                    popupItems = unrealizedCurrencies.toArray(new String[unrealizedCurrencies.size()]);
                } else {
                    popupItems = realizedCurrencies.toArray(new String[realizedCurrencies.size()]);
                }

                final String[] items = popupItems;

                showPopupList("請選擇幣別", popupItems, new PopupItemListener() {
                    @Override
                    public void onItemSelected(int index) {
                        if (selectedTab == 0) {
                            currencyText.setText(items[index]);

                            // Returns after relabelling, so choosing the same currency skips
                            // filtering and rebinding.
                            if (index == unrealizedCurrencyIndex) {
                                return;
                            }

                            unrealizedCurrencyIndex = index;

                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = selectedTab;

                            uiHandler.sendMessage(msg);
                        } else {
                            currencyText.setText(items[index]);

                            if (index == realizedCurrencyIndex) {
                                return;
                            }

                            realizedCurrencyIndex = index;

                            Message msg = new Message();
                            msg.what = 2;
                            msg.arg1 = selectedTab;

                            uiHandler.sendMessage(msg);
                        }
                    }
                });
            }
        });
        unrealizedTabButton = rootView.findViewById(R.id.left_bt);
        unrealizedTabButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, baseTextSize));

        realizedTabButton = rootView.findViewById(R.id.right_bt);
        realizedTabButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, baseTextSize));

        addButton = rootView.findViewById(R.id.add_btn);
        addButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 26);
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, baseTextSize));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add mode needs no row, so -1 is passed as the position.
                openDetail(modeAdd, -1);
            }
        });

        // Tab styling and the add button follow selectedTab, which keeps its value when the view
        // is recreated. Only the unrealized tab offers adding.
        if (selectedTab == 0) {
            FondationListHelper.styleButton(unrealizedTabButton, Color.parseColor("#192024"));
            FondationListHelper.styleButton(realizedTabButton, Color.parseColor("#0F1315"));
            addButton.setVisibility(View.VISIBLE);
        } else {
            FondationListHelper.styleButton(unrealizedTabButton, Color.parseColor("#0F1315"));
            FondationListHelper.styleButton(realizedTabButton, Color.parseColor("#192024"));
            addButton.setVisibility(View.GONE);
        }

        unrealizedTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab == 0) {
                    return;
                }

                selectedTab = 0;

                FondationListHelper.styleButton(unrealizedTabButton, Color.parseColor("#192024"));
                FondationListHelper.styleButton(realizedTabButton, Color.parseColor("#0F1315"));
                addButton.setVisibility(View.VISIBLE);

                // Switching to a tab fetches from the server only when that tab has no rows yet;
                // otherwise the rows are rebound from memory.
                if (unrealizedList.size() == 0) {
                    fetchUnrealizedProfit();
                } else {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = selectedTab;
                    uiHandler.sendMessage(msg);
                }
            }
        });

        realizedTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab == 1) {
                    return;
                }

                selectedTab = 1;

                FondationListHelper.styleButton(unrealizedTabButton, Color.parseColor("#0F1315"));
                FondationListHelper.styleButton(realizedTabButton, Color.parseColor("#192024"));
                addButton.setVisibility(View.GONE);

                // The same rule applies to the realized tab: an empty list triggers a fetch,
                // otherwise message 2 rebinds.
                if (realizedList.size() == 0) {
                    fetchRealizedProfit();
                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = selectedTab;

                    uiHandler.sendMessage(msg);
                }
            }
        });

        TextView priceTypeTitle = (rootView.findViewById(R.id.priceTypeTitle));
        priceTypeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxInt(activity, 12));

        currencyText = rootView.findViewById(R.id.priceType);
        currencyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxInt(activity, 13));
        currencyText.setPadding(0, DisplayUtil.dpToPxInt(activity, 2), 0, DisplayUtil.dpToPxInt(activity, 2));

        TextView instruction = rootView.findViewById(R.id.instructionTxt);
        instruction.setPadding(0, DisplayUtil.dpToPxInt(activity, 1), 0, DisplayUtil.dpToPxInt(activity, 1));

        // The instruction text and currency picker are hidden together; the guideline change and
        // scrolling text apply only when they are visible.
        if (instructionHidden) {
            instruction.setVisibility(View.GONE);
            spinnerLayout.setVisibility(View.GONE);
            priceTypeTitle.setVisibility(View.GONE);
        } else {
            ((Guideline) rootView.findViewById(R.id.guideline1)).setGuidelinePercent(0.925f);
            instruction.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        }

        ((ImageView) rootView.findViewById(R.id.down_img)).getLayoutParams().height = DisplayUtil.dpToPxInt(activity, 11);

        titleLayout = rootView.findViewById(R.id.title_layout_slide);
        ((ConstraintLayout.LayoutParams) titleLayout.getLayoutParams()).topMargin = DisplayUtil.dpToPxInt(activity, 6);

        recyclerView = rootView.findViewById(R.id.fondation_recyclerView);
        ((ConstraintLayout.LayoutParams) recyclerView.getLayoutParams()).bottomMargin = DisplayUtil.dpToPxInt(activity, 4);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new StatementAdapter(activity);
        // The controller gets this fragment so it can read filteredList and selectedTab and open
        // row menus.
        adapter.setRowClickListener(new RowMenuController(FondationRealizedProfitCalculatorManager.this));
        // Rows report their horizontal scroll here, and the header's scroll view moves to the same
        // x.
        adapter.setScrollSyncListener(new ScrollSyncListener() {
            @Override
            public void onScrollSync(int scrollX, int scrollY) {
                if (headScrollView != null) {
                    headScrollView.scrollTo(scrollX, 0);
                }
            }
        });

        headScrollView = rootView.findViewById(R.id.headScrollView);
        // Scrolling the header moves every bound row to the same x, which keeps header and rows
        // aligned in both directions.
        headScrollView.setViewListener(new CustomizeScrollView.ScrollChangeListener() {
            @Override
            public void onScrollChange(int x, int y, int oldX, int oldY) {
                for (StatementViewHolder holder : adapter.getHolders()) {
                    holder.getScrollView().scrollTo(x, 0);
                }
            }
        });

        // During vertical scrolling, rows that have just been bound are snapped to the adapter's
        // last known x.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                for (StatementViewHolder holder : adapter.getHolders()) {
                    holder.getScrollView().scrollTo(adapter.getScrollX(), 0);
                }

            }
        });

        // Setting the adapter before binding lets notifyDataSetChanged reach the RecyclerView.
        recyclerView.setAdapter(adapter);

        // 過濾選擇的幣別
        filterList();
        // 讓adapter綁定資料
        if (selectedTab == 0) {
            // Binding runs before renderHeaders so the header cells get the widths measured from
            // the cached rows.
            adapter.bindUnrealizedRows(filteredList, selectedTab);
        } else {
            adapter.bindRealizedRows(filteredList, selectedTab);
        }

        setHeaderTextSize((TextView) rootView.findViewById(R.id.total_title));
        setHeaderTextSize((TextView) rootView.findViewById(R.id.totalPercent_title));
        setHeaderTextSize((TextView) rootView.findViewById(R.id.instructionText));
        setHeaderTextSize(instruction);
        setHeaderTextSize(totalGainLostText);
        setHeaderTextSize(totalRewardText);

        renderHeaders();

        // fetchUnrealizedProfit 內會呼叫 fetchNowValues
        fetchUnrealizedProfit();
        // Both tabs are requested whichever one is showing. Each response rebinds only its own
        // tab, and only if that tab is on screen.
        fetchRealizedProfit();

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Stored before showDisclaimer runs, since the disclaimer requires the page to be visible.
        isVisible = isVisibleToUser;

        showDisclaimer();
    }

    interface PopupItemListener {
        void onItemSelected(int index);
    }

    /**
     * Adapter for the popup's list of strings. getItem and getItemId return null and 0 because
     * clicks are reported by position through onItemClick.
     */
    private class PopupListAdapter extends BaseAdapter {
        Context context;
        String[] values;

        public PopupListAdapter(Context context, String[] values) {
            super();
            this.context = context;
            this.values = values;
        }

        @Override
        public int getCount() {
            return values.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(FondationRealizedProfitCalculatorManager.this.requireContext()).inflate(R.layout.fondation_popup_listview_item, parent, false);

            TextView textview = (view.findViewById(R.id.popup_listview_txt));
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, baseTextSize));
            textview.setText(values[position]);

            return view;
        }
    }

    /**
     * Turns row maps into string lists. Column 0 is the fund name, and the last two columns are
     * profit and return rate. Binding also measures column widths, posts the totals as message 3
     * and resets the holder list used to keep rows' horizontal scrolls in step.
     */
    private class StatementAdapter extends RecyclerView.Adapter<StatementViewHolder> {
        private Context context;
        private ArrayList<ArrayList<String>> rows = new ArrayList<>();
        private RowClickListener rowClickListener;
        private ScrollSyncListener scrollSyncListener;
        /**
         * Holders bound since the last rebind; scroll syncing iterates over them, and both bind
         * methods clear them.
         */
        private List<StatementViewHolder> holders = new ArrayList<>();

        /**
         * Last x reported by a row scroll. Newly laid-out rows and rows brought in by vertical
         * scrolling are moved to it.
         */
        private int scrollX = 0;

        public StatementAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public StatementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            StatementViewHolder holder = new StatementViewHolder(LayoutInflater.from(this.context).inflate(R.layout.fondation_statementofincome_manager_recyclerview_item, parent, false));

            // Each layout pass moves the row's scroll view to the shared scrollX, so recycled rows
            // line up with the rest.
            holder.getScrollView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    ((CustomizeScrollView) v).scrollTo(scrollX, 0);
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(final StatementViewHolder holder, final int position) {
            // A holder is listed once even when it is rebound for another position.
            if (!holders.contains(holder)) {
                holders.add(holder);
            }

            holder.getNameText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time is what RowMenuController uses to index
                    // filteredList.
                    rowClickListener.onRowClick(position);
                }
            });

            View root = holder.getRootLayout();

            // Rows alternate background colour by position parity.
            if (position % 2 == 0) {
                root.setBackgroundColor(Color.parseColor("#0F1315"));
            } else if (position % 2 != 0) {
                root.setBackgroundColor(Color.parseColor("#151A1D"));
            }

            ViewGroup groupLayout = holder.getGroupLayout();
            // Value cells are rebuilt on every bind, because a recycled holder may have shown the
            // other tab's column count.
            groupLayout.removeAllViews();
            ArrayList<String> listValues = rows.get(position);

            for (int j = 0; listValues.size() > j; j++) {
                TextView valueTxt;
                if (j == 0) {
                    valueTxt = holder.getNameText();
                    valueTxt.setPadding(DisplayUtil.dpToPxInt(activity, 8), DisplayUtil.dpToPxInt(activity, 6), DisplayUtil.dpToPxInt(activity, 8), DisplayUtil.dpToPxInt(activity, 6));
                } else {
                    valueTxt = new TextView(activity);
                    LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Cells use the same columnWidths entries and margins as renderHeaders.
                    float tmpWidth = columnWidths[j - 1];

                    if (tmpWidth > 0) {
                        layoutparams.width = (int) columnWidths[j - 1];
                    }

                    layoutparams.leftMargin = DisplayUtil.dpToPxInt(activity, 6);
                    layoutparams.rightMargin = DisplayUtil.dpToPxInt(activity, 6);
                    valueTxt.setLayoutParams(layoutparams);
                    groupLayout.addView(valueTxt);
                    valueTxt.setPadding(0, DisplayUtil.dpToPxInt(activity, 2), 0, DisplayUtil.dpToPxInt(activity, 2));
                }

                valueTxt.setGravity(Gravity.CENTER);
                valueTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));

                String value = listValues.get(j);

                // The last two cells, profit and rate, are coloured by sign: '-' gives green, zero
                // gives white and anything else gives red. Zero means "0.00" for profit and
                // "0.00%" for the rate, so "-15.20" is green, "0.00%" is white and "3.10%" is red.
                if (j == listValues.size() - 1 || j == listValues.size() - 2) {
                    if (value.charAt(0) == '-') {
                        valueTxt.setTextColor(Color.GREEN);
                    } else if ((j == listValues.size() - 2 && value.equals("0.00")) || (j == listValues.size() - 1 && value.equals("0.00%"))) {
                        valueTxt.setTextColor(Color.WHITE);
                    } else {
                        valueTxt.setTextColor(Color.RED);
                    }
                } else {
                    valueTxt.setTextColor(Color.WHITE);
                }

                valueTxt.setText(value);
            }

            // Scrolling one row moves every other bound row to the same x, then the header through
            // the sync listener. scrollX is saved only when that listener is set.
            holder.getScrollView().setViewListener(new CustomizeScrollView.ScrollChangeListener() {
                @Override
                public void onScrollChange(int x, int y, int oldX, int oldY) {
                    for (StatementViewHolder h : holders) {
                        if (h != holder) {
                            h.getScrollView().scrollTo(x, 0);
                        }
                    }

                    if (scrollSyncListener != null) {
                        scrollSyncListener.onScrollSync(x, y);
                        scrollX = x;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        public void setScrollSyncListener(ScrollSyncListener scrollSyncListener) {
            this.scrollSyncListener = scrollSyncListener;
        }

        public void setRowClickListener(RowClickListener l) {
            this.rowClickListener = l;
        }

        public List<StatementViewHolder> getHolders() {
            return holders;
        }

        public int getScrollX() {
            return scrollX;
        }

        public void bindRealizedRows(ArrayList<HashMap<String, String>> originalList, int selectedTab) {
            // Per row, cost is sellUnit × sellPrice − gainLost, and the total rate is the sum of
            // gainLost × 100 divided by the sum of costs, rounded half-up to 2 places. For
            // example, 100 units sold at 12 with gainLost 200 give a cost of 1200 − 200 = 1000,
            // and a rate of 20.00 on its own.
            holders.clear();
            rows.clear();

            BigDecimal totalGainLost = null;
            BigDecimal totalRate = null;

            if (originalList.size() > 0) {
                // Repeats filterList's currency check, so given filteredList it excludes nothing
                // further.
                boolean isFiltered = realizedCurrencyIndex != 0;

                totalGainLost = new BigDecimal("0");
                BigDecimal totalCost = new BigDecimal("0");

                for (HashMap<String, String> l : originalList) {
                    if (isFiltered && !l.get("currency").equals(realizedCurrencies.get(realizedCurrencyIndex))) {
                        continue;
                    }

                    BigDecimal tmpAllEstimatedProfit = new BigDecimal("0");
                    ArrayList<String> listValues = new ArrayList<>();
                    listValues.add(l.get("fundName"));
                    listValues.add(l.get("currency"));
                    listValues.add(l.get("sellDate"));

                    // 賣出單位
                    String sellUnit = l.get("sellUnit");

                    listValues.add(sellUnit);
                    // The running value starts at 0, so add-then-multiply simply yields sellUnit ×
                    // sellPrice.
                    tmpAllEstimatedProfit = tmpAllEstimatedProfit.add(new BigDecimal(sellUnit));

                    // 賣出淨值
                    String sellPrice = l.get("sellPrice");
                    listValues.add(sellPrice);
                    tmpAllEstimatedProfit = tmpAllEstimatedProfit.multiply(new BigDecimal(sellPrice));

                    // 投資損益
                    String gainLost = l.get("gainLost");
                    BigDecimal grossLoss = new BigDecimal(gainLost);
                    listValues.add(grossLoss.toString());
                    tmpAllEstimatedProfit = tmpAllEstimatedProfit.subtract(grossLoss);

                    // 報酬率
                    String reward = l.get("reward");

                    // The reward is shown as received with "%" appended; it is not recomputed from
                    // the row's values.
                    listValues.add(reward + "%");

                    rows.add(listValues);

                    measureColumnWidths(listValues, selectedTab);

                    totalGainLost = totalGainLost.add(grossLoss);

                    totalCost = totalCost.add(tmpAllEstimatedProfit);
                }

                // Uses the summed costs of the rows bound in this call, so a filtered view gets
                // the rate for its currency alone.
                totalRate = totalGainLost.multiply(new BigDecimal("100")).divide(totalCost, 2, BigDecimal.ROUND_HALF_UP);
            }

            // An empty list sends "", so message 3 blanks both totals.
            postSummary(totalGainLost == null ? "" : totalGainLost.toString(), totalRate != null ? totalRate.toString() : "");

            notifyDataSetChanged();
        }

        public void bindUnrealizedRows(ArrayList<HashMap<String, String>> originalList, int selectedTab) {
            // Per row, cost is buyUnit × buyPrice + buyFee at 2 places, shown truncated to a whole
            // number. Current value is buyUnit × NowValue at 2 places. Profit is value − truncated
            // cost, and rate is profit × 100 / truncated cost, or "0.00" when that cost is 0. For
            // example, 10 units at 12.5 with a fee of 3.7 cost 128.70, shown as 128. A NowValue of
            // 13.2 gives 132.00, a profit of 4.00 and a rate of 3.13.
            holders.clear();
            rows.clear();

            BigDecimal totalGainLost = null;
            BigDecimal totalRate = null;

            if (originalList.size() > 0) {
                totalGainLost = new BigDecimal("0");
                BigDecimal allTotalCost = new BigDecimal("0");

                boolean isFiltered = unrealizedCurrencyIndex != 0;

                for (HashMap<String, String> l : originalList) {
                    if (isFiltered && !l.get("currency").equals(unrealizedCurrencies.get(unrealizedCurrencyIndex))) {
                        continue;
                    }

                    ArrayList<String> listValues = new ArrayList<>();
                    listValues.add(l.get("fundName"));
                    listValues.add(l.get("currency"));
                    listValues.add(l.get("buyDate"));

                    // 買入單位
                    String buyUnit = l.get("buyUnit");

                    listValues.add(buyUnit);

                    // 買入淨值
                    String buyPrice = l.get("buyPrice");
                    listValues.add(buyPrice);
                    BigDecimal unitPrice = new BigDecimal(buyPrice);

                    // 最新淨值
                    String nowValue = l.get("NowValue");
                    listValues.add(nowValue);

                    // 日期
                    listValues.add(l.get("NowValueDate"));

                    // 投資金額
                    String buyFee = l.get("buyFee");
                    BigDecimal tmpBuyFee = new BigDecimal(buyFee);
                    // buyUnit, buyPrice and buyFee must parse as decimals here; BigDecimal throws
                    // on any other text.
                    BigDecimal dBuyPrice = (new BigDecimal(buyUnit)).multiply(unitPrice);
                    dBuyPrice = dBuyPrice.add(tmpBuyFee);
                    dBuyPrice = dBuyPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
                    // The total cost adds the 2-place cost, while each row's profit and rate use
                    // the truncated one.
                    allTotalCost = allTotalCost.add(dBuyPrice);
                    listValues.add(dBuyPrice.setScale(0, RoundingMode.DOWN).toString());

                    // 參考現值
                    BigDecimal currentValue = new BigDecimal(buyUnit);
                    currentValue = currentValue.multiply(new BigDecimal(nowValue));
                    currentValue = currentValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                    listValues.add(currentValue.toString());

                    // 投資損益(參考現值 - 投資金額)
                    currentValue = currentValue.subtract(new BigDecimal(dBuyPrice.setScale(0, RoundingMode.DOWN).toString())).setScale(2, BigDecimal.ROUND_HALF_UP);
                    // The total profit is the sum of the rows' displayed profits.
                    totalGainLost = totalGainLost.add(currentValue);
                    listValues.add(currentValue.toString());

                    // 報酬率 = (投資損益 / 投資金額) * 100
                    BigDecimal tmpBigDecimal = new BigDecimal(dBuyPrice.setScale(0, RoundingMode.DOWN).toString());
                    // A truncated cost of 0 shows "0.00" for the rate instead of dividing.
                    String tmpR = tmpBigDecimal.compareTo(new BigDecimal("0")) == 0 ? "0.00" : (new BigDecimal(currentValue + "")).multiply(new BigDecimal("100")).divide(tmpBigDecimal, 2, BigDecimal.ROUND_HALF_UP).toString();
                    listValues.add(tmpR + "%");

                    // 加入容器
                    rows.add(listValues);

                    // 保存每個欄位的最大寬度
                    measureColumnWidths(listValues, selectedTab);
                }

                // Total rate is the total profit × 100 / the sum of 2-place costs, rounded half-up
                // to 2 places.
                totalRate = totalGainLost.multiply(new BigDecimal("100")).divide(allTotalCost, 2, BigDecimal.ROUND_HALF_UP);
            }

            postSummary(totalGainLost == null ? "" : totalGainLost.toString(), totalRate != null ? totalRate.toString() : "");

            notifyDataSetChanged();
        }

        private void postSummary(String t1, String p1) {
            // Packs both totals as "total@rate" for message 3, or "" when either is empty, so the
            // handler splits on "@".
            Message msg = new Message();
            msg.what = 3;

            if (t1.equals("") || p1.equals("")) {
                msg.obj = "";
            } else {
                msg.obj = t1 + "@" + p1;
            }

            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Holds one row's views: a fixed name cell, a group of value cells rebuilt on each bind, and
     * the custom scroll view used for syncing.
     */
    private class StatementViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout rootLayout;
        public LinearLayout groupLayout;
        public TextView nameText;
        public CustomizeScrollView scrollView;

        public StatementViewHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.root_layout);
            groupLayout = itemView.findViewById(R.id.item_groupLayout);
            nameText = itemView.findViewById(R.id.fondation_name);
            scrollView = itemView.findViewById(R.id.scrollView);
        }

        public LinearLayout getGroupLayout() {
            return groupLayout;
        }

        public ConstraintLayout getRootLayout() {
            return rootLayout;
        }

        public CustomizeScrollView getScrollView() {
            return scrollView;
        }

        public TextView getNameText() {
            return nameText;
        }
    }

    /**
     * HorizontalScrollView that forwards each scroll change to a single listener and slows flings;
     * the header and every row use it to stay aligned.
     */
    public static class CustomizeScrollView extends HorizontalScrollView {
        private ScrollChangeListener viewListener;

        public CustomizeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public CustomizeScrollView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        @Override
        public void fling(int velocityX) {
            // Fling speed is cut to a fifth, so a flick of 5000 px/s scrolls as if it were 1000
            // px/s.
            super.fling(velocityX / 5);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);

            if (viewListener != null) {
                viewListener.onScrollChange(l, t, oldl, oldt);
            }
        }

        public void setViewListener(ScrollChangeListener viewListener) {
            this.viewListener = viewListener;
        }

        public interface ScrollChangeListener {
            /**
             * Called with the new x and y first, then the old x and y, as onScrollChanged passes
             * them.
             */
            void onScrollChange(int srcX, int srcY, int x, int y);
        }
    }

    /**
     * Receives the adapter position of a tapped fund-name cell.
     */
    public interface RowClickListener {
        void onRowClick(int position);
    }

    /**
     * Receives a row's new scroll offset so the header can follow it.
     */
    public interface ScrollSyncListener {
        void onScrollSync(int scrollX, int scrollY);
    }
}
