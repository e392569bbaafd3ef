/*
 * Shows a ranked list of stocks for one of twelve categories, with a two-way side choice and, for
 * most categories, a choice of day, all queried from the quote server. initLayoutSizes must run
 * first, because it sets the widths and the category tables that initViews, setupButtons and the
 * row views read. setBundle or setIntent supply the starting state that setupButtons and
 * getCommand use. Each button press or date pick changes mainIndex, subIndex or dateIndex and
 * calls requestSnapshot. telegramCallback3 parses the reply and passes it to messageHandler2,
 * which rebuilds the header titles and installs a fresh RankExpandableAdapter. The header cells
 * and every row share one scroller, so their data columns scroll together.
 */
package com.drateto.function;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import app.finance.QuoteParser;

import app.net.Listener;
import app.net.TelegramResponse;

import app.navigation.StockAppUtils;
import app.navigation.PopupHelper;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.object.nativeafter.StockinfoFinancialCMChipObject;
import com.drateto.variable.object.nativeafter.StockinfoFinancialObject;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView_V2;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

public class CmChipTrendPage extends BaseFinancialFrame {

    /**
     * Width of the leading column headed "自選", used in the header and as addLayout in each row. It
     * is set per orientation in initLayoutSizes before any view is sized.
     */
    protected int addColumnWidth;
    /**
     * Width shared by titleNameView and by each row's nameView and closeView.
     */
    protected int nameColumnWidth;
    /**
     * Day values sent as "start", kept in reverse of the server's daylist order with "/" removed.
     * They are filled from the first reply or supplied through setBundle or setIntent, and never
     * rebuilt while non-null.
     */
    private String[] dateList;      // 日期清單
    /**
     * Index into dateList, not into the popup rows; DateListAdapter converts between the two.
     * getCommand sends it only while it lies within dateList's bounds.
     */
    private int dateIndex;          // 選中日期index
    /**
     * For each category, in mainNames order, picks the row of subTypeNames and shortTypeNames: 0
     * for the buy/sell pair, 1 for the increase/decrease pair.
     */
    private int[] mainTypeIndexes;
    /**
     * Category label read from the bundle or intent. setupButtons selects the matching button once
     * and then sets this to null.
     */
    private String mainName;
    /**
     * Long side labels used in the header text, indexed as [mainTypeIndexes[mainIndex]][subIndex].
     */
    private String[][] subTypeNames;
    /**
     * Category labels. Position i is button mainButtonIds[i], row i of queryTypes and entry i of
     * mainTypeIndexes, so all four arrays must keep the same length and order.
     */
    private String[] mainNames;
    private int[] mainButtonIds;
    /**
     * mainIndex selects the category (0 to 11) and subIndex the side (typeAIndex or typeBIndex);
     * together they pick the query type in getCommand.
     */
    private int mainIndex, subIndex;

    /**
     * Labels for the two side buttons, indexed like subTypeNames.
     */
    private String[][] shortTypeNames;
    /**
     * Reply that carries the day, week and month lists for the column titles. It is reset in each
     * onDataReceived and read by populateHeaderColumns.
     */
    protected StockinfoFinancialCMChipObject cmChipObject;
    /**
     * Column indexes into the rows of queryTypes and the two legal values of subIndex.
     * messageHandler2 also compares the inherited selectedIndex with these to pick which split
     * list to show.
     */
    private final int typeAIndex = 0, typeBIndex = 1;
    /**
     * Server type code per category and side, with rows in mainNames order rather than in the
     * order of the codes. For example, mainIndex 6 with subIndex 1 gives 24.
     */
    private int[][] queryTypes = new int[][]{
            {1, 2},   /** 外資 */
            {3, 4},   /** 投信 */
            {5, 6},   /** 自營商 */
            {7, 8},   /** 法人 */
            {17, 18}, /** 大戶 */
            {19, 20}, /** 散戶 */
            {23, 24}, /** 主力 */
            {9, 10},  /** 融資 */
            {11, 12}, /** 融券 */
            {15, 16}, /** 借券 */
            {13, 14}, /** 券賣 */
            {21, 22}, /** 董監 */
    };

    /**
     * Text colors for unselected and selected buttons; the normal color also serves the header
     * cells.
     */
    private final int textColorNormal = 0xFFA3AEB2;
    private final int textColorSelected = 0xFFE1E1E1;

    private final String[] columnKeys = new String[]{"c", "g", "h", "i", "j", "k", "l"};
    /**
     * Passed on every row bind to FinanceTextView_V2 through setColumnFinanceColor and
     * setColumnRemoveSign. There is one flag per column, in the order of the adapter's seven
     * column keys.
     */
    private final boolean[] financeColorFlags = new boolean[]{false, false, true, true, true, true, true};
    private final boolean[] removeSignFlags = new boolean[]{false, false, true, true, true, true, true};

    private boolean firstLoad = true;
    /**
     * Dismissed by messageHandler2 on msgDismissDetail when it is non-null.
     */
    protected PopupWindow detailPopup;
    /**
     * Receives "005" replies from telegramCallback3 in place of the generic error path;
     * initLayoutSizes installs it.
     */
    private RcErrorListener rcErrorListener;

    /**
     * Arrows drawn under headerName: down while the date popup is closed, up while it is open, and
     * none for categories 4, 5 and 11.
     */
    protected Drawable arrowUpDrawable;
    protected Drawable arrowDownDrawable;

    protected TextView headerName;
    protected TextView addColumnView;
    /**
     * Created in initViews and anchored to the close button. Its adapter is attached once dateList
     * is known.
     */
    protected ListPopupWindow dateListPopup;
    /**
     * Shows the delayed-data notice for "005" replies. Every new request first hides it and clears
     * its text.
     */
    protected TextView errorDescView;
    /**
     * The activity cast to IFunction, or null when it doesn't implement it. It is passed to
     * PopupHelper when a row's add area is tapped.
     */
    protected IFunction functionCallback;

    //region interface

    /**
     * 錯誤回報用 Listener
     **/
    public interface RcErrorListener {
        /**
         * telegramCallback3 calls this directly, not through messageHandler2. That is why the
         * implementation in initLayoutSizes posts its view changes with runOnUiThread.
         */
        public void onError(String rc, String msg);
    }

    /**
     * Turns each server reply into a message for messageHandler2, or into a call to
     * rcErrorListener for return code "005".
     */
    protected Listener telegramCallback3 = new Listener() {

        @Override
        public void onMessage(TelegramResponse telegramResponse) {
            try {
                byte[] msg = telegramResponse.rawData;
                // The raw bytes become one string. It serves both as the source of the return code
                // and, on success, as the parser input.
                String rc = AppConfigHelper.bytesToString(msg);
                String errorMsg = ParserTelegram.parseReturnCode(rc);

                // Success needs all three conditions: no transport error, no result error and
                // return code "000". Anything else takes an error path.
                if (telegramResponse.errorCode == 0 && telegramResponse.resultCode == 0 && errorMsg.equals("000")) {
                    StockinfoFinancialObject sndo = QuoteParser.parseStockinfoFinancialCMChip(rc);

                    // Parsed data goes to messageHandler2 instead of being applied here, so every
                    // list and header change happens on the handler's thread.
                    Message message = messageHandler2.obtainMessage();
                    message.obj = sndo;
                    message.what = msgData;
                    messageHandler2.sendMessage(message);
                } else {
                    // Only "005" goes to the listener. Other codes, or "005" with no listener,
                    // become msgError text made of the code plus the response message.
                    if (null != rcErrorListener && errorMsg.equals("005")) {
                        rcErrorListener.onError(errorMsg, telegramResponse.message);
                    } else {
                        Message message = messageHandler2.obtainMessage();
                        message.obj = errorMsg + " " + telegramResponse.message;
                        message.what = msgError;
                        messageHandler2.sendMessage(message);
                    }
                }

            } catch (Exception ex) {
                // If parsing or message handling throws, the response message is shown as a toast
                // and the list is left as it was.
                ex.printStackTrace();
                ToastUtil.show(activity, telegramResponse.message);
            }
        }

        @Override
        public void onDisconnect() {         }
    };

    /**
     * Values of Message.what for messageHandler2; any other value falls to its default case.
     */
    private final int msgDismissParent = 0; // 當收到此訊息時要隱藏 PopupWindow
    private final int msgData = 1; // 當收到此訊息時，畫面要呈現的資料已準備好
    private final int msgError = 2; // 交易發生錯誤，顯示錯誤訊息
    private final int msgDismissDetail = 4; // 當收到此訊息時要隱藏 PopupWindow

    /**
     * Built with only a callback, so it uses the looper of the thread that constructs this page.
     * Every list and header change for a reply passes through here.
     */
    private Handler messageHandler2 = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgData:

                    // A null reply or a null item array leaves stks null and leads to the no-data
                    // toast. An empty adapter is still installed below, which clears the list.
                    StockinfoFinancialObject sndo = (StockinfoFinancialObject) msg.obj;
                    FinancialItem[] stks = null;
                    ArrayList<FinancialItem> stkListA, stkListB = null;

                    if (sndo != null) {
                        stks = sndo.item;
                    }

                    // A new adapter for each reply, so no rows from a previous query survive.
                    adapter = getAdapter();

                    if (stks != null && stks.length > 0) {
                        stkListA = new ArrayList<>();
                        stkListB = new ArrayList<>();

                        // Only the first item's type is checked. When it is non-null, every item
                        // is split into the "A" list and the rest, and each must then have a
                        // non-null type. An empty item array is treated as no data.
                        if (stks[0].type != null) {
                            for (int i = 0; i < stks.length; i++) {
                                if (stks[i].type.equals("A")) //上市
                                    stkListA.add(stks[i]);
                                else
                                    stkListB.add(stks[i]); //上櫃
                            }
                            // toArray fills arrays sized to each list. For example, items with
                            // types A, B, A give a typeAItems of 2 and a typeBItems of 1.
                            typeAItems = new FinancialItem[stkListA.size()];
                            typeAItems = stkListA.toArray(typeAItems);
                            typeBItems = new FinancialItem[stkListB.size()];
                            typeBItems = stkListB.toArray(typeBItems);
                            // selectedIndex comes from the base class and decides whether the A or
                            // the B list is shown; both arrays are kept in typeAItems and
                            // typeBItems.
                            if (selectedIndex == typeAIndex) { //預設上市
                                populateHeaderColumns(typeAItems);
                                adapter.setItems(typeAItems);
                            } else { //上櫃
                                populateHeaderColumns(typeBItems);
                                adapter.setItems(typeBItems);
                            }
                        } else {
                            // onDataReceived runs before the titles are built, so
                            // populateHeaderColumns reads the cmChipObject from this reply.
                            onDataReceived(sndo);

                            populateHeaderColumns(stks);
                            adapter.setItems(stks);
                        }
                    } else {
                        ToastUtil.show(activity, "查無資料");
                    }

                    // Runs even when no data arrived, so the list is cleared to the empty adapter.
                    listView.setAdapter(adapter);
                    // The group-click listener is removed while all groups are expanded and set
                    // again afterwards.
                    listView.setOnGroupClickListener(null);

                    // expand all groups
                    for (int i = 0, j = adapter.getGroupCount(); i < j; i++)
                        listView.expandGroup(i);

                    // listView的子視窗被點擊時，無反應
                    listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                        // Returning true consumes the click, so tapping a row neither collapses
                        // nor expands its group.
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                            v.setClickable(true);
                            return true;
                        }
                    });

                    // 連動
                    if (scrollOffset > 0 && adapter.getGroupCount() > scrollOffset) {
                        // Posted so the selection runs after the list has laid out the new
                        // adapter. scrollOffset comes from "FirstPos" and is applied only when the
                        // list has more groups than that offset. It is reset to 0 so later replies
                        // don't jump back.
                        listView.post(new Runnable() {

                            @Override
                            public void run() {
                                listView.setSelection(scrollOffset);
                                scrollOffset = 0;
                            }
                        });
                    }

                    break;
                // The error text from telegramCallback3 is appended to the no-data toast, and the
                // list is cleared to an empty adapter.
                case msgError:
                    String errorMag = (String) msg.obj;
                    ToastUtil.show(activity, "查無資料 " + errorMag);
                    adapter = getAdapter();
                    listView.setAdapter(adapter);
                    listView.setOnGroupClickListener(null);
                    break;
                case msgDismissDetail:
                    if (null != detailPopup)
                        detailPopup.dismiss();
                    break;
                case msgDismissParent:
                    if (null != parentPopup)
                        parentPopup.dismiss();
                    break;
                // Returning false lets the Handler's own handleMessage process unknown message
                // kinds.
                default:
                    return false;
            }

            return true;
        }
    });

    /**
     * Both constructors pass straight to BaseFinancialFrame. This page's own state is set by
     * initLayoutSizes and by setBundle or setIntent.
     */
    public CmChipTrendPage(Context context, String name, Intent intent) {
        super(context, name, intent);
    }

    public CmChipTrendPage(Context context, String name, Bundle bundle) {
        super(context, name, bundle);
    }

    //region setup methods

    protected void setupButtons() {
        // Needs the tables from initLayoutSizes and an inflated rootView. isMatch records whether
        // mainName picked a button; if it didn't, the current mainIndex keeps the selected look.
        boolean isMatch = false;
        for (int i = 0; i < mainNames.length; i++) {
            Button btn = (Button) rootView.findViewById(mainButtonIds[i]);
            btn.setTag(Integer.valueOf(i));

            // Width depends on the requested orientation; for any other value the layout's own
            // width is kept.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                btn.getLayoutParams().width = (int) DisplayUtil.getDimension(activity, 40, true);
            else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                btn.getLayoutParams().width = DisplayUtil.getPixelSize(activity, 42 - 5);
            btn.getLayoutParams().height = DisplayUtil.getPixelSize(activity, 26);
            btn.setText(mainNames[i]);

            // A match moves mainIndex to this button and sets mainName to null, so the bundle's
            // choice is applied only once.
            if (mainName != null && mainName.equals(mainNames[i])) {
                btn.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
                btn.setTextColor(textColorSelected);
                mainIndex = i;
                mainName = null;
                isMatch = true;
            } else {
                btn.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                btn.setTextColor(textColorNormal);
            }

            // The tag set above gives the clicked index, and all twelve buttons are restyled.
            // subIndex keeps its value, so switching category keeps the chosen side.
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 點擊項目切換為選取樣式
                    mainIndex = (Integer) v.getTag();
                    Button tempBtn;

                    for (int i = 0; i < mainNames.length; i++) {
                        tempBtn = (Button) rootView.findViewById(mainButtonIds[i]);
                        if (i == mainIndex) {
                            tempBtn.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
                            tempBtn.setTextColor(textColorSelected);
                        } else {
                            tempBtn.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                            tempBtn.setTextColor(textColorNormal);
                        }
                    }

                    // 改變買賣切換按鈕的字
                    DratetoButton typeBtn0 = (DratetoButton) rootView.findViewById(ViewIds.btn_type0);
                    DratetoButton typeBtn1 = (DratetoButton) rootView.findViewById(ViewIds.btn_type1);

                    // Side labels follow the new category. For example, mainIndex 4 has type index
                    // 1, so the buttons read "增" and "減".
                    typeBtn0.setText(shortTypeNames[mainTypeIndexes[mainIndex]][0]);
                    typeBtn1.setText(shortTypeNames[mainTypeIndexes[mainIndex]][1]);

                    // 關閉錯誤資訊
                    errorDescView.setVisibility(View.INVISIBLE);
                    errorDescView.setText("");

                    // Re-queries with the new category; the reply replaces the list through
                    // telegramCallback3 and messageHandler2.
                    requestSnapshot();
                }
            });
        }

        // Applies the selected look when the bundle gave no name, or a name not found in
        // mainNames.
        if (!isMatch) {
            Button newBtn = (Button) rootView.findViewById(mainButtonIds[mainIndex]);
            newBtn.setBackgroundResource(DrawableRes.btn_system_setting_custom_v3_pressed);
            newBtn.setTextColor(textColorSelected);
        }

        DratetoButton buyButton = (DratetoButton) rootView.findViewById(ViewIds.btn_type0);

        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            buyButton.getLayoutParams().width = (int) DisplayUtil.getDimension(activity, 43, true);
        else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            buyButton.getLayoutParams().width = DisplayUtil.getPixelSize(activity, 57 - 5);
        buyButton.getLayoutParams().height = DisplayUtil.getPixelSize(activity, 26);
        buyButton.setText(shortTypeNames[mainTypeIndexes[mainIndex]][0]);

        DratetoButton sellButton = (DratetoButton) rootView.findViewById(ViewIds.btn_type1);
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            sellButton.getLayoutParams().width = (int) DisplayUtil.getDimension(activity, 43, true);
        else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            sellButton.getLayoutParams().width = DisplayUtil.getPixelSize(activity, 57 - 5);
        sellButton.getLayoutParams().height = DisplayUtil.getPixelSize(activity, 26);
        sellButton.setText(shortTypeNames[mainTypeIndexes[mainIndex]][1]);

        // The selected side gets red for A or green for B. Any other subIndex leaves both buttons
        // with their layout backgrounds.
        if (subIndex == typeAIndex) {
            buyButton.setBackgroundResource(DrawableRes.btn_after_red_pressed_v2);
            buyButton.setTextColor(textColorSelected);
            sellButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            sellButton.setTextColor(textColorNormal);
        } else if (subIndex == typeBIndex) {
            sellButton.setBackgroundResource(DrawableRes.btn_after_green_pressed_v2);
            sellButton.setTextColor(textColorSelected);
            buyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            buyButton.setTextColor(textColorNormal);
        }

        // Each side button sets subIndex, restyles both buttons, clears the error notice and
        // re-queries. It re-sends even when that side was already selected.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subIndex = typeAIndex;
                DratetoButton buyBtn = (DratetoButton) rootView.findViewById(ViewIds.btn_type0);
                DratetoButton sellBtn = (DratetoButton) rootView.findViewById(ViewIds.btn_type1);
                buyBtn.setBackgroundResource(DrawableRes.btn_after_red_pressed_v2);
                buyBtn.setTextColor(textColorSelected);
                sellBtn.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                sellBtn.setTextColor(textColorNormal);

                // 關閉錯誤資訊
                errorDescView.setVisibility(View.INVISIBLE);
                errorDescView.setText("");

                requestSnapshot();
            }
        });

        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subIndex = typeBIndex;

                DratetoButton buyBtn = (DratetoButton) rootView.findViewById(ViewIds.btn_type0);
                DratetoButton sellBtn = (DratetoButton) rootView.findViewById(ViewIds.btn_type1);
                sellBtn.setBackgroundResource(DrawableRes.btn_after_green_pressed_v2);
                sellBtn.setTextColor(textColorSelected);
                buyBtn.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
                buyBtn.setTextColor(textColorNormal);

                // 關閉錯誤資訊
                errorDescView.setVisibility(View.INVISIBLE);
                errorDescView.setText("");

                requestSnapshot();
            }
        });
    }

    /**
     * Takes a comma list from labels, then overwrites the titles from index 2 onward with a list
     * from cmChipObject. Categories 4 and 5 use TITLE2 with ywlist, 11 uses TITLE3 with ymlist,
     * and all others use the default title with daylist.
     */
    @Override
    protected void populateHeaderColumns(FinancialItem[] stks) {

        if (mainIndex == 4 || mainIndex == 5) columnTitles = labels.getProperty("CM_CHIP_TREND_RANK_TITLE2").split(",");
        else if (mainIndex == 11) columnTitles = labels.getProperty("CM_CHIP_TREND_RANK_TITLE3").split(",");
        else columnTitles = this.labels.getProperty("CM_CHIP_TREND_RANK_TITLE").split(",");

        // 動態設定欄位內容
        if (mainIndex == 4 || mainIndex == 5) {
            if (cmChipObject != null && cmChipObject.ywlist != null) {
                String[] ywList = cmChipObject.ywlist.split(",");

                for (int i = 0; i < ywList.length; i++) {
                    // The first list entry gets the prefix "排名". For example, the list "p,q,r"
                    // writes titles 2 to 4 as "排名p", "q", "r". The title array must hold at least
                    // the list length plus two entries.
                    if (i == 0) columnTitles[i + 2] = "排名" + ywList[i];
                    else columnTitles[i + 2] = ywList[i];
                }
            }
        } else if (mainIndex == 11) {
            if (cmChipObject != null && cmChipObject.ymlist != null) {
                String[] ymlist = cmChipObject.ymlist.split(",");

                for (int i = 0; i < ymlist.length; i++) {
                    if (i == 0) columnTitles[i + 2] = "排名" + ymlist[i];
                    else columnTitles[i + 2] = ymlist[i];
                }
            }
        } else if (cmChipObject != null && cmChipObject.daylist != null) {
            String[] dayList = cmChipObject.daylist.split(",");

            for (int i = 0; i < dayList.length; i++) {
                // Only day entries longer than five characters are cut to the part after the first
                // "/", so "ab/cd/ef" becomes "cd/ef". With no "/", indexOf gives -1 and the whole
                // entry is kept.
                if (dayList[i].length() > 5) {
                    int spIndex = dayList[i].indexOf("/");
                    dayList[i] = dayList[i].substring(spIndex + 1);
                }

                if (i == 0) columnTitles[i + 2] = "排名" + dayList[i];
                else columnTitles[i + 2] = dayList[i];
            }
        }

        // Number of columns beyond the visible ones. For example, 7 titles with 3 visible in
        // portrait gives 4.
        scrollColumnLimit = columnTitles.length - visibleColumnCount;

        // Height is taken from the existing layout. removeAllViews drops the previous reply's
        // cells, so every title is rebuilt.
        int height = this.titleDataLayout.getLayoutParams().height;
        TextView title;

        this.titleDataLayout.removeAllViews();
        for (int i = 0; i < columnTitles.length; i++) {
            title = new TextView(activity);
            title.setTextColor(textColorNormal);
            title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            title.setBackgroundColor(0xFF182125);
            title.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, height));

            title.setTag(columnTitles[i]);

            // Index 2, the first ranked column, is drawn as a header cell in its own color; the
            // rest use setCell.
            if (i == 2) {
                DisplayUtil.setHeaderCell(title, columnTitles[i], columnWidth, DisplayUtil.getScaledSize(activity, 12), 0xFF0C8BCF);
            } else {
                DisplayUtil.setCell(title, columnTitles[i], columnWidth, DisplayUtil.getScaledSize(activity, 12));
            }
            this.titleDataLayout.addView(title);
        }
    }

    /**
     * Sets cmChipObject only when the reply is a StockinfoFinancialCMChipObject; otherwise it
     * shows the fixed header text. It then resizes and relabels the fixed name and add columns and
     * passes the reply to the base class.
     */
    @Override
    protected void onDataReceived(StockinfoFinancialObject sndo) {
        // update header category name
        cmChipObject = null;
        if (sndo instanceof StockinfoFinancialCMChipObject) {
            cmChipObject = (StockinfoFinancialCMChipObject) sndo;
        }

        if (cmChipObject != null) {
            String name;

            if (mainIndex == 4 || mainIndex == 5) {
                String[] ywList = cmChipObject.ywlist.split(",");
                if (ywList[0].length() > 5) { //長度大於5時，取 / 之後的部分
                    int spIndex = ywList[0].indexOf("/");
                    ywList[0] = ywList[0].substring(spIndex + 1);
                }

                // For example, mainIndex 0 with subIndex 1 gives "外資" + "賣超" + "前30名 " + the
                // trimmed first entry.
                if (ywList.length > 0)
                    name = mainNames[mainIndex] + subTypeNames[mainTypeIndexes[mainIndex]][subIndex] + "前30名 " + ywList[0];
                else
                    name = mainNames[mainIndex] + subTypeNames[mainTypeIndexes[mainIndex]][subIndex] + "前30名";

            } else if (mainIndex == 11) {
                String[] ymlist = cmChipObject.ymlist.split(",");

                if (ymlist[0].length() > 5) { //長度大於5時，取 / 之後的部分
                    int spIndex = ymlist[0].indexOf("/");
                    ymlist[0] = ymlist[0].substring(spIndex + 1);
                }

                if (ymlist.length > 0)
                    name = mainNames[mainIndex] + subTypeNames[mainTypeIndexes[mainIndex]][subIndex] + "前30名 " + ymlist[0];
                else
                    name = mainNames[mainIndex] + subTypeNames[mainTypeIndexes[mainIndex]][subIndex] + "前30名";

            } else {
                String[] dayList = cmChipObject.daylist.split(",");

                if (dayList[0].length() > 5) { //長度大於5時，取 / 之後的部分
                    int spIndex = dayList[0].indexOf("/");
                    dayList[0] = dayList[0].substring(spIndex + 1);
                }

                if (dayList.length > 0)
                    name = mainNames[mainIndex] + subTypeNames[mainTypeIndexes[mainIndex]][subIndex] + "前30名 " + dayList[0];
                else
                    name = mainNames[mainIndex] + subTypeNames[mainTypeIndexes[mainIndex]][subIndex] + "前30名";
            }

            // Same text pattern in all three branches; only the source list differs: ywlist,
            // ymlist or daylist.
            headerName.setText(name);
            // Categories 4, 5 and 11 have no date choice, so their header has no arrow.
            // headerName's click handler in initViews checks the same three values.
            if (mainIndex == 4 || mainIndex == 5 || mainIndex == 11)
                headerName.setCompoundDrawables(null, null, null, null);
            else
                headerName.setCompoundDrawables(null, null, null, arrowDownDrawable);

            // Built only while dateList is null. The first reply with a daylist fixes the choices,
            // unless setBundle or setIntent supplied a list. daylist is read here whatever the
            // category.
            if (dateList == null) {
                String[] stringList = cmChipObject.daylist.split(",");
                dateList = new String[stringList.length];
                for (int i = 0; i < stringList.length; i++) {
                    // Stored in reverse order with every "/" removed. The last server entry lands
                    // at index 0, which is the index getCommand sends as "start".
                    dateList[stringList.length - 1 - i] = stringList[i].replaceAll("/", "");
                }

                // The popup gets its adapter here the first time; initViews does the same when
                // dateList came from a bundle or intent.
                if (dateList != null) {
                    dateListPopup.setAdapter(new DateListAdapter(dateList));
                    dateListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            headerName.setCompoundDrawables(null, null, null, arrowDownDrawable);
                        }
                    });
                }
            }

        } else
            headerName.setText("籌碼總覽排行");

        // The fixed name and add columns are resized and relabelled on every reply, using the
        // widths from initLayoutSizes.
        LinearLayout.LayoutParams titleNameLP = (LinearLayout.LayoutParams) this.titleNameView.getLayoutParams();
        this.titleNameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleNameLP.width = nameColumnWidth;

        LinearLayout.LayoutParams nameLayoutLP = (LinearLayout.LayoutParams) addColumnView.getLayoutParams();
        nameLayoutLP.width = addColumnWidth;
        addColumnView.setBackgroundColor(0xFF182125);
        this.titleNameView.setBackgroundColor(0xFF182125);
        DisplayUtil.setHeaderCell(addColumnView, "自選", addColumnWidth, DisplayUtil.getScaledSize(activity, 12), textColorNormal);
        DisplayUtil.setHeaderCell(this.titleNameView, "商品", nameColumnWidth, DisplayUtil.getScaledSize(activity, 12), textColorNormal);

        rootView.findViewById(ViewIds.title_column_add);

        super.onDataReceived(sndo);
    }

    /**
     * Needs rootView from initViews and the sizes from initLayoutSizes. One ScrollerCompat is
     * shared by the header's data layout and, through getGroupView, by every row's right layout,
     * which keeps their horizontal positions in step.
     */
    @Override
    protected void initListView() {
        if (scroller == null) {
            scroller = ScrollerCompat.create(activity);
        }

        ((com.drateto.widget.FinanceDataLayout) rootView.findViewById(ViewIds.title_column_data)).setScroller(scroller);

        addColumnView = (TextView) rootView.findViewById(ViewIds.title_column_add);
        addColumnView.getLayoutParams().width = addColumnWidth;
        addColumnView.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 20);

        titleNameView = (TextView) rootView.findViewById(ViewIds.title_column_name);
        titleNameView.getLayoutParams().width = nameColumnWidth;
        titleNameView.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 20);

        titleDataLayout = ((com.drateto.widget.FinanceDataLayout) rootView
                .findViewById(ViewIds.title_column_data));
        // The header data area is visibleColumnCount columns wide; in portrait that is 3 ×
        // columnWidth.
        titleDataLayout.getLayoutParams().width = columnWidth * visibleColumnCount;
        titleDataLayout.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 20);

        listView = (FinanceListExpanableListView) rootView.findViewById(ViewIds.expanablelistview);
        listView.setColumnNameWidth(columnCount);
        listView.init(activity, scrollListener);
        listView.setSelected(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (listView != null) {
                    listView.getChildAt(0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Pull-down is turned off and the group indicator removed, so the groups appear as a flat
        // list.
        listView.setMaxPullDownDistance(0);
        listView.setPullDownEnable(false);
        listView.setGroupIndicator(null);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setOnGroupExpandListener(null);

    }

    /**
     * Must run after initLayoutSizes. It inflates the layout, wires the header, zoom and close
     * controls and creates the date popup before setupButtons and initListView read views from the
     * new rootView.
     */
    @Override
    public void initViews() {
        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = inflater.inflate(LayoutRes.stockinfo_financial_cm_chip_trend, null);

        DratetoButton closeBtn = (DratetoButton) rootView.findViewById(ViewIds.BtnRight);
        closeBtn.getLayoutParams().width = DisplayUtil.getPixelSize(activity, 52);
        closeBtn.setText(labels.getProperty("CLOSE"));

        // Bounds are set by hand because setCompoundDrawables, unlike the intrinsic-bounds
        // variant, draws nothing without them.
        arrowUpDrawable = getResources().getDrawable(DrawableRes.bk_icon_arrow_up_solid_5_p);
        arrowUpDrawable.setBounds(0, 0, (int) DisplayUtil.getScaledSize(activity, 8), (int) DisplayUtil.getScaledSize(activity, 8));

        arrowDownDrawable = getResources().getDrawable(DrawableRes.bk_icon_arrow_down_solid_5_p);
        arrowDownDrawable.setBounds(0, 0, (int) DisplayUtil.getScaledSize(activity, 8), (int) DisplayUtil.getScaledSize(activity, 8));

        headerName = (TextView) rootView.findViewById(ViewIds.headerName);
        headerName.setText(get_header());
        headerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only for categories with a day choice. The arrow stays up until
                // the popup's dismiss listener puts the down arrow back.
                if (mainIndex != 4 && mainIndex != 5 && mainIndex != 11) {
                    dateListPopup.show();
                    headerName.setCompoundDrawables(null, null, null, arrowUpDrawable);
                }
            }
        });

        ImageButton zoomBtn = (ImageButton) rootView.findViewById(ViewIds.BtnLeft);
        zoomBtn.getLayoutParams().width = DisplayUtil.getPixelSize(activity, 52);
        // Switches to portrait from landscape and to landscape from any other requested
        // orientation.
        zoomBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });

        openArrow = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        openArrow.setBounds(0, 0, (int) DisplayUtil.getScaledSize(activity, 15), (int) DisplayUtil.getScaledSize(activity, 12));
        closeArrow = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        closeArrow.setBounds(0, 0, (int) DisplayUtil.getScaledSize(activity, 15), (int) DisplayUtil.getScaledSize(activity, 12));
        // Button row height, passed to DisplayUtil.getPixelSize as 31 in landscape and 62 in
        // portrait.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            rootView.findViewById(ViewIds.button_layout).getLayoutParams().height = DisplayUtil.getPixelSize(activity, 31);
        } else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            rootView.findViewById(ViewIds.button_layout).getLayoutParams().height = DisplayUtil.getPixelSize(activity, 62);
        }

        // A quarter of the screen wide, and modal so it takes input focus while open.
        dateListPopup = new ListPopupWindow(activity);
        dateListPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) / 4);
        dateListPopup.setModal(true);
        dateListPopup.setAnchorView(closeBtn);

        // Runs only when setBundle or setIntent supplied dateList; otherwise onDataReceived
        // attaches the adapter after the first reply.
        if (dateList != null) {
            dateListPopup.setAdapter(new DateListAdapter(dateList));
            dateListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    headerName.setCompoundDrawables(null, null, null, arrowDownDrawable);
                }
            });
        }

        errorDescView = (TextView) rootView.findViewById(ViewIds.tv_error_desc);
        errorDescView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledSize(activity, 14));
        errorDescView.setTextColor(0xFFFFFFFF);

        // 設定 buttons
        setupButtons();
        // Sets up the header sizes, the shared scroller and the list view that messageHandler2
        // later fills.
        initListView();
    }

    /**
     * Initial header text; onDataReceived replaces it once a reply of the expected type arrives.
     */
    @Override
    protected String get_header() {
        return "籌碼總覽排行";
    }

    /**
     * 取得籌碼排行查詢指令
     */
    @Override
    protected String getCommand() {
        // Start is sent only when dateIndex lies within dateList. For example, mainIndex 1,
        // subIndex 1 and dateIndex 0 give "type=4&start=" followed by dateList[0]. Without a list,
        // the start part is left out.
        if (dateList != null && dateList.length > dateIndex && dateIndex >= 0) {
            return "FUN=GFQS;UTF8=N;QS=SpCMChipTrend;query=3&type=" + queryTypes[mainIndex][subIndex] + "&start=" + dateList[dateIndex];
        }

        return "FUN=GFQS;UTF8=N;QS=SpCMChipTrend;query=3&type=" + queryTypes[mainIndex][subIndex];
    }

    /**
     * Returns a new, empty adapter on every call; messageHandler2 and the error paths each install
     * one.
     */
    @Override
    protected BaseFinancialFrame.FinanceAdapter getAdapter() {
        return new RankExpandableAdapter();
    }

    /**
     * View references for one row, stored as the row view's tag so that recycled rows skip
     * findViewById.
     */
    private class RankRowHolder {
        RelativeLayout addLayout;
        ImageView addIcon;
        TextView nameView;
        TextView closeView;
        FinanceTextView_V2 dataView;
    }

    /**
     * One group per item and no children, so each group is one flat row. items stays null until
     * setItems is called, and a null array counts as zero groups.
     */
    public class RankExpandableAdapter extends BaseFinancialFrame.FinanceAdapter {
        private FinancialItem[] items;
        /**
         * Shadows the outer columnKeys field: rows pass these seven keys to FinanceTextView_V2
         * unless setRowTitles replaces them. The count also sets the row width.
         */
        private String[] columnKeys = new String[]{"cmchip1", "cmchip2", "h", "i", "j", "k", "l"};

        @Override
        public void setItems(FinancialItem[] items) {
            this.items = items;
        }

        /**
         * Replaces the column keys. This also changes the row width that getGroupView computes for
         * newly inflated rows.
         */
        @Override
        public void setRowTitles(String[] values) {
            this.columnKeys = values;
        }

        /**
         * getChildrenCount returns 0, so no child is ever requested or shown.
         */
        @Override
        public Object getChild(int paramInt1, int paramInt2) {
            return 0;
        }

        @Override
        public long getChildId(int paramInt1, int paramInt2) {
            return 0;
        }

        @Override
        public View getChildView(int paramInt1, int paramInt2, boolean paramBoolean, View paramView, ViewGroup paramViewGroup) {
            return paramView;
        }

        @Override
        public int getChildrenCount(int paramInt) {
            return 0;
        }

        /**
         * Returns null while no items are set. getGroupView uses the item without a check, so it
         * relies on positions below getGroupCount.
         */
        @Override
        public Object getGroup(int paramInt) {
            if (null == items) {
                return null;
            }

            return items[paramInt];
        }

        @Override
        public int getGroupCount() {
            if (null == items) {
                return 0;
            }

            return items.length;
        }

        @Override
        public long getGroupId(int paramInt) {
            return 0;
        }

        /**
         * Inflates and sizes a row only when no recycled view is given. On every call it binds the
         * colors, name, value text, data columns and scroll position.
         */
        @Override
        public View getGroupView(int groupPos, boolean paramBoolean, View convertView, ViewGroup paramViewGroup) {
            final FinancialItem item = (FinancialItem) getGroup(groupPos);
            RankRowHolder holder;

            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.list_item_finance_cm_chip, paramViewGroup, false);
                // Content descriptions carry the position at inflation time; a recycled row keeps
                // the position it was created for.
                convertView.setContentDescription("Column" + groupPos);

                holder = new RankRowHolder();

                holder.addLayout = (RelativeLayout) convertView.findViewById(ViewIds.add_layout);
                holder.addLayout.getLayoutParams().width = addColumnWidth;

                holder.addIcon = (ImageView) convertView.findViewById(ViewIds.add);
                holder.addIcon.getLayoutParams().width = DisplayUtil.getPixelSize(activity, 17);
                holder.addIcon.getLayoutParams().height = DisplayUtil.getPixelSize(activity, 17);

                FinanceRowLayout rowLayout = (FinanceRowLayout) convertView.findViewById(ViewIds.finance_list_item_row_layout);
                // Row width covers every data column plus columnCount; with seven keys it is 7 ×
                // columnWidth + columnCount.
                rowLayout.getLayoutParams().width = convertView.getLayoutParams().width = columnWidth * columnKeys.length + columnCount;
                rowLayout.getLayoutParams().height = convertView.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 40);

                holder.nameView = (TextView) convertView.findViewById(ViewIds.text_name);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.nameView.getLayoutParams();
                lp.width = nameColumnWidth;
                lp.height = DisplayUtil.getPixelSize(activity, 21);
                holder.nameView.setLayoutParams(lp);
                holder.nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledSize(activity, 14));

                holder.closeView = (TextView) convertView.findViewById(ViewIds.text_close);
                RelativeLayout.LayoutParams closeLP = (RelativeLayout.LayoutParams) holder.closeView.getLayoutParams();
                closeLP.width = nameColumnWidth;
                closeLP.height = DisplayUtil.getPixelSize(activity, 21);
                holder.closeView.setLayoutParams(closeLP);
                holder.closeView.setGravity(Gravity.LEFT);
                holder.closeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledSize(activity, 12));

                com.drateto.widget.FinanceDataLayout rightLayout = (com.drateto.widget.FinanceDataLayout) convertView.findViewById(ViewIds.right_data);
                rightLayout.setContentDescription("RightColumn" + groupPos);
                // The shared scroller ties this row's data layout to the header and to the other
                // rows.
                rightLayout.setScroller(scroller);
                rightLayout.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 40);

                holder.dataView = (FinanceTextView_V2) rightLayout.findViewById(ViewIds.right_data_textview);
                holder.dataView.setColumnWidth(columnWidth);

                convertView.setTag(holder);
            } else {
                holder = (RankRowHolder) convertView.getTag();
            }

            // set the row color: highlight the current code, alternate the rest.
            if (code != null && code.equals(item.code)) {
                holder.addLayout.setBackgroundColor(0xFF283338);
                holder.nameView.setBackgroundColor(0xFF283338);
                holder.closeView.setBackgroundColor(0xFF283338);
                holder.dataView.setBackgroundColor(0xFF283338);
            } else if (groupPos % 2 > 0) {
                holder.addLayout.setBackgroundColor(0xFF171B1E);
                holder.nameView.setBackgroundColor(0xFF171B1E);
                holder.closeView.setBackgroundColor(0xFF171B1E);
                holder.dataView.setBackgroundColor(0xFF171B1E);
            } else {
                holder.addLayout.setBackgroundColor(0xFF111416);
                holder.nameView.setBackgroundColor(0xFF111416);
                holder.closeView.setBackgroundColor(0xFF111416);
                holder.dataView.setBackgroundColor(0xFF111416);
            }

            // name
            DisplayUtil.setHeaderCell(holder.nameView, item.name, DisplayUtil.getPixelSize(activity, 90), DisplayUtil.getScaledSize(activity, 14), 0xFFE1E1E1);
            holder.nameView.setTag(item.code);
            holder.nameView.invalidate();

            // Listeners are recreated on each bind so they capture this row's item, not the item a
            // recycled view last showed. The area and its icon open the same stock action popup.
            holder.addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    STKItem stockItem = new STKItem();
                    stockItem.code = item.code;
                    stockItem.name = item.name;

                    Bundle bundle = new Bundle();
                    PopupHelper.showStockActions(activity, functionCallback, bundle, stockItem, false);
                }
            });

            holder.addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    STKItem stockItem = new STKItem();
                    stockItem.code = item.code;
                    stockItem.name = item.name;

                    Bundle bundle = new Bundle();
                    PopupHelper.showStockActions(activity, functionCallback, bundle, stockItem, false);
                }
            });

            // Value and percent are shown only when both are non-empty. For example, value "12.5"
            // and percent "-1.20" give "12.5(-1.20%)" in green.
            if (item.value != null && item.value.length() > 0 && item.percent != null && item.percent.length() > 0) {
                String valueString = item.value + "(" + item.percent + "%)";
                holder.closeView.setText(valueString);

                // Zero and dash placeholders get amber; a leading "-" gives green, and anything
                // else red.
                if (item.percent.equals("-") || item.percent.equals("--") || item.percent.equals("0") || item.percent.equals("0.00")) {
                    holder.closeView.setTextColor(0xFFFFB600);
                } else if (item.percent.startsWith("-")) {
                    holder.closeView.setTextColor(0xFF00ff00);
                } else {
                    holder.closeView.setTextColor(0xffff0000);
                }
            } else {
                holder.closeView.setText("");
            }

            // The tag holds the group position. The data view gets the item with this adapter's
            // keys and the outer flag arrays on each bind.
            holder.dataView.setTag(Integer.valueOf(groupPos));
            holder.dataView.setData(item);
            holder.dataView.setColumnKey(columnKeys);
            holder.dataView.setColumnFinanceColor(financeColorFlags);
            holder.dataView.setColumnRemoveSign(removeSignFlags);
            holder.dataView.invalidate();

            // All three branches end at the scroller's current x, because the last branch runs
            // only when scrollOffset already equals it. So each row follows the shared scroll
            // position.
            if (scrollOffset == 0) {// 一開始先設在剛才滑到的位置
                convertView.findViewById(ViewIds.right_data).scrollTo(scroller.getCurrX(), 0);
            } else if (scrollOffset != scroller.getCurrX()) {// 連動過去
                convertView.findViewById(ViewIds.right_data).scrollTo(scroller.getCurrX(), 0);
            } else {
                convertView.findViewById(ViewIds.right_data).scrollTo(scrollOffset, 0);
            }

            return convertView;

        }

        /**
         * Returns false because getGroupId gives 0 for every group.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int paramInt1, int paramInt2) {
            return true;
        }
    }

    //endregion

    //region 自訂 list adapter

    /**
     * 交易日期清單用 ListAdapter
     */
    protected class DateListAdapter extends BaseAdapter {

        /**
         * Rows in server order: the constructor reverses dateList back, so labels[i] is daylist
         * entry i without "/".
         */
        String[] labels;
        /**
         * Row drawn as current; it mirrors dateIndex.
         */
        int selectedIndex;

        public DateListAdapter(String[] list) {
            if (list != null) {
                labels = new String[list.length];
                for (int i = 0; i < list.length; i++) {
                    labels[i] = list[list.length - 1 - i];
                }
                // For example, five dates with dateIndex 0 give selectedIndex 4, the last row. A
                // dateIndex outside the list highlights no row.
                selectedIndex = list.length - 1 - dateIndex;
            } else {
                labels = new String[0];
            }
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item, parent, false);
            }

            TextView tv = (TextView) convertView.findViewById(ViewIds.textview_item);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getScaledSize(activity, 12));
            // Shows characters 4–5 and 6–7 joined by "/", so each label must be at least eight
            // characters long or substring throws.
            tv.setText(labels[position].substring(4, 6) + "/" + labels[position].substring(6, 8));

            if (position == selectedIndex) {
                tv.setBackgroundColor(0xFF0C8BCE);
            } else {
                tv.setBackgroundColor(0xFF2D3236);
            }

            // Tapping the highlighted row does nothing. Another row converts back to a dateList
            // index (for example, position 1 of 5 gives dateIndex 3), closes the popup, which
            // restores the down arrow, and re-queries.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        dateIndex = labels.length - 1 - position;
                        dateListPopup.dismiss();

                        // 關閉錯誤資訊
                        errorDescView.setVisibility(View.INVISIBLE);
                        errorDescView.setText("");

                        requestSnapshot();
                    }
                }
            });

            return convertView;
        }
    }

    //endregion

    //endregion

    //region Public Methods

    @Override
    public void initLayoutSizes() {
        // Sets every width, the category tables and the error listener that initViews,
        // setupButtons and getGroupView read, so it must run first. Landscape values come from
        // getDimension with 3 subtracted, portrait values from getPixelSize.
        skipSplit = true;
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            visibleColumnCount = 7;
            addColumnWidth = (int) DisplayUtil.getDimension(activity, 42 - 3, true);
            nameColumnWidth = (int) DisplayUtil.getDimension(activity, 113 - 3, true);
            columnCount = (int) DisplayUtil.getDimension(activity, 152 - 3, true);
            columnWidth = (int) DisplayUtil.getDimension(activity, 77 - 3, true);
        } else {
            visibleColumnCount = 3;
            addColumnWidth = DisplayUtil.getPixelSize(activity, 30);
            nameColumnWidth = DisplayUtil.getPixelSize(activity, 95);
            columnCount = DisplayUtil.getPixelSize(activity, 125);
            columnWidth = DisplayUtil.getPixelSize(activity, 65);
        }

        // Twelve categories, whose index order must match mainButtonIds, queryTypes and
        // mainTypeIndexes.
        mainNames = new String[]{"外資", "投信", "自營", "法人", "大戶", "散戶", "主力", "融資", "融券", "借券", "券賣", "董監"};
        mainButtonIds = new int[]{
                ViewIds.btn_0, ViewIds.btn_1, ViewIds.btn_2, ViewIds.btn_3,
                ViewIds.btn_4, ViewIds.btn_5, ViewIds.btn_6, ViewIds.btn_7,
                ViewIds.btn_8, ViewIds.btn_9, ViewIds.btn_10, ViewIds.btn_11
        };

        // Categories 0–3 and 6 use the buy/sell labels; 4, 5 and 7–11 use increase/decrease.
        mainTypeIndexes = new int[]{
                0, 0, 0, 0,
                1, 1, 0, 1,
                1, 1, 1, 1,};

        subTypeNames = new String[2][];
        subTypeNames[0] = new String[]{"買超", "賣超"};
        subTypeNames[1] = new String[]{"增加", "減少"};

        shortTypeNames = new String[2][];
        shortTypeNames[0] = new String[]{"買", "賣"};
        shortTypeNames[1] = new String[]{"增", "減"};

        // Static size defaults for rows, data layouts and text views are computed from the screen
        // size and visibleColumnCount before any row is inflated.
        float widthPixels = DisplayUtil.getScreenWidth(activity);
        float heightPixels = DisplayUtil.getScreenHeight(activity);
        FinanceRowLayout.initHeights(activity, widthPixels, heightPixels);
        com.drateto.widget.FinanceDataLayout.initHeights(activity, widthPixels, heightPixels);
        FinanceTextView_V2.setDefaultSizes(activity, widthPixels, heightPixels, visibleColumnCount);

        // A ClassCastException means the activity isn't an IFunction, and the callback is set to
        // null.
        try {
            functionCallback = (IFunction) activity;
        } catch (ClassCastException e) {
            functionCallback = null;
        }

        // Turns a "005" reply into a notice in errorDescView when the category has one, and into a
        // toast otherwise. Each path resets the list to an empty adapter on the UI thread.
        setRcErrorListener(new RcErrorListener() {

            @Override
            public void onError(String rcCode, String rcMsg) {
                if (rcCode != null && rcCode.equals("005")) {
                    String newMsg = "";
                    // Notices exist only for categories 0–3, 6 and 7–10. Categories 4, 5 and 11
                    // leave newMsg empty and fall through to the toast.
                    switch (mainIndex) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            newMsg = "近日資料尚未更新，預計16:50後更新，\n如有異動依系統轉檔時間而定。";
                            break;
                        case 6:
                            newMsg = "近日資料尚未更新，預計18:00後更新，\n如有異動依系統轉檔時間而定。";
                            break;
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                            newMsg = "近日資料尚未更新，預計21:30後更新，\n如有異動依系統轉檔時間而定。";
                            break;
                    }

                    if (!newMsg.isEmpty()) {
                        final String msg = newMsg;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                errorDescView.setVisibility(View.VISIBLE);
                                errorDescView.setText(msg);

                                adapter = getAdapter();
                                listView.setAdapter(adapter);
                                listView.setOnGroupClickListener(null);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(activity, "查無資料 " + rcCode + " " + rcMsg);
                                adapter = getAdapter();
                                listView.setAdapter(adapter);
                                listView.setOnGroupClickListener(null);
                            }
                        });
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(activity, "查無資料 " + rcCode + " " + rcMsg);
                            adapter = getAdapter();
                            listView.setAdapter(adapter);
                            listView.setOnGroupClickListener(null);
                        }
                    });
                }
            }

        });

    }

    /**
     * Reads the starting state; missing int keys default to 0. A null or unmatched mainName leaves
     * mainIndex as it was, and the "idcode" value is highlighted among the rows.
     */
    @Override
    public void setBundle(Bundle bundle) {
        if (bundle != null) {
            code = bundle.getString("idcode");
            mainName = bundle.getString("mainName");
            subIndex = bundle.getInt("subType", 0);
            scrollOffset = bundle.getInt("FirstPos", 0);
            // A supplied list is used as given, so it must already be in reverse server order
            // without "/", as onDataReceived builds it.
            dateList = bundle.getStringArray("dateList");
            dateIndex = bundle.getInt("dateIndex", 0);
        }
    }

    /**
     * Reads the same keys as setBundle except "FirstPos", so an intent leaves scrollOffset
     * unchanged.
     */
    @Override
    public void setIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();// 判斷 Bundle 是否存在 intent 裡面
            if (bundle != null) {
                code = bundle.getString("idcode");
                mainName = bundle.getString("mainName");
                subIndex = bundle.getInt("subType", 0);
                dateList = bundle.getStringArray("dateList");
                dateIndex = bundle.getInt("dateIndex", 0);
            }
        }
    }

    /**
     * Reads listView directly, so initListView must have run.
     */
    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    /**
     * Returns the label that setupButtons matches against a "mainName" value.
     */
    public String getMainIndexName() {
        return mainNames[mainIndex];
    }

    public int getSubIndex() {
        return subIndex;
    }

    /**
     * initLayoutSizes installs a listener through this setter; a later call replaces it.
     */
    public void setRcErrorListener(RcErrorListener rcErrorListener) {
        this.rcErrorListener = rcErrorListener;
    }

    //endregion

    //region Protected

    // Call by UI thread
    @Override
    protected void onColumnSelected(int index) {
        // 關閉錯誤資訊
        errorDescView.setVisibility(View.INVISIBLE);
        errorDescView.setText("");

        // Re-sends the query built from the current category, side and date; the reply arrives at
        // telegramCallback3.
        requestSnapshot();

    }

    @Override
    public void requestSnapshot() {
        int iRet = PublishTelegram.getInstance().sendStockQuery("S", getCommand(), telegramCallback3);

        // A negative result from sendStockQuery is turned into an error message toast.
        if (iRet < 0) {
            ToastUtil.show(activity, StockAppUtils.getErrorMessage(activity, iRet));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // In landscape, Back switches to portrait and is consumed; otherwise the key goes to
            // the base class.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    //endregion

}
