/*
 * Provides a two-page editor for one stock group, shown in a ViewPager. Page 0 lets the user mark
 * items for deletion, drag them into a new order, toggle speech per item and open alert settings.
 * Page 1 lists each item's alert-condition count, with per-item and delete-all removal. The state
 * lives in fields: groupItemCodes holds the order, groupItemData the items by code, alertData the
 * server's conditions per code, and deleteSet and hornSet the per-code flags. Network replies post
 * messages to one Handler, which updates alertData or calls saveGroupEdits and then refreshes both
 * list adapters, so the two pages always draw from the same arrays and bundles.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AlertCache;
import com.drateto.variable.object.AlertItemInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockSelectListener;
import com.drateto.variable.object.trade.CloudSyncOperations;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;
import com.drateto.widget.TouchInterceptorListView;

import app.auth.PhoneStore;
import app.customlist2.BaseCommonAddCustomView;
import app.customlist2.ListenerView;
import app.dialog.DialogHelper;
import app.navigation.StockAppUtils;
import app.navigation.PopupHelper;
import app.navigation.FlagStore;
import app.events.OnStockSelectedListener;
import app.net.Record;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import app.telegram.QueryBuilder;
import theme.ThemeColor;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FinanceListEditFragment extends BaseStockFragment {

    private View rootView;
    private View actionBarView;
    private TextView titleText;

    private Button rightButton;
    private LinearLayout dotLayout;
    private SwitchButton ttsSwitch, alertSwitch;

    private ViewPager viewPager;
    private TouchInterceptorListView editListView;
    private ListView alertListView;

    private PopupWindow popupWindow;

    /**
     * Each constant is a `what` code that only the handler switch at the bottom of the class
     * understands. Network callbacks send these codes instead of touching the adapters directly,
     * so list changes and saves run on the handler's looper.
     */
    private final int MSG_LOAD = 0, MSG_CLEAR = 3, MSG_DELETE_ITEM = 4, MSG_FINISH = 5, MSG_CANCEL_EDIT = 6, MSG_DELETE_SELECTED = 7;

    private EditListAdapter editAdapter;
    private AlertListAdapter alertAdapter;

    /**
     * 群組代碼
     */
    private String groupId;

    /**
     * 群組名稱
     */
    private String groupName;

    /**
     * 群組裡的商品代碼
     */
    String[] groupItemCodes;

    /**
     * 群組裡的商品資料
     */
    private Bundle groupItemData;

    /**
     * 至少有一個以上強勢通知訊號的商品集合
     */
    private Bundle alertData;

    /**
     * 待刪除的項目集合
     */
    private Bundle deleteSet;

    /**
     * 需要發聲的商品集合
     */
    private Bundle hornSet;

    /**
     * 群組頁面索引 群組頁 or 提醒頁
     */
    private int pageIndex;

    /**
     * 進入頁面時的報價發聲狀態
     */
    private boolean originalReportPrice;

    /**
     * The group name computed by saveGroupEdits and sent in the set-group-stocks request. It is
     * written nowhere else.
     */
    private String groupNameToSave = "";

    /**
     * The pieces of the current group name split on "@". It is filled only when primaryDataSource
     * reports the group as editable.
     */
    private String[] savedCodeParts;

    /**
     * edited is set by a checkbox tap, the header select toggle or a real drag move, and it gates
     * both the save-on-back path and the delete button. needsReload starts true, so the first
     * onResume loads alert data; onDestroyView sets it again so a rebuilt view reloads too.
     */
    private boolean edited = false, needsReload = true;

    /**
     * A single position and pixel offset shared by both lists. Either list's scroll listener
     * writes it and mirrors it onto the other list, and each newly created page restores from it,
     * so the rows of the two pages stay aligned.
     */
    private int scrollPosition = 0, scrollTop = 0;

    /**
     * These are set at the start of saveGroupEdits and are read again inside that request's reply
     * callback, so they must keep their values until the reply arrives.
     */
    private String accountCode = "", savedGroupKey = "";

    /**
     * busy is set true by the handler just before saveGroupEdits, and both reply paths clear it;
     * while it is true the back and delete buttons do not start another save. restoredState only
     * records which branch of onCreate ran.
     */
    private boolean busy = false,           // 是否正在處理儲存資料
                    reloadAfterSave = false, // 儲存資料後，是否留在當前群組頁面
                    restoredState = false;

    /**
     * The two listeners are built in the constructor because they capture the fragment's fields.
     * itemSelectListener is handed to the add-stock popup, and deleteAllListener is attached to
     * the action bar's right button in onCreateView.
     */
    public FinanceListEditFragment() {

        itemSelectListener = new StockSelectListener(){
            @Override
            public boolean checkItem(STKItem item, AlertItemInfo info, int position) {
                return false;
            }
            @Override
            public void onStockSelected(STKItem item, int position) {
                // popupWindow is assigned by the add button just before the popup that calls this
                // listener is shown, so it refers to that popup here.
                popupWindow.dismiss();

                PopupHelper.showStockActions(activity, functionHost, configBundle, item, false);

                // Registers a callback for when the chosen item is added to a group. The callback
                // changes this screen only when the target group is the one being edited.
                BaseCommonAddCustomView.setOnAddCustomListener(new OnStockSelectedListener() {

                    @Override
                    public void onStockSelected(String stkGid, int itemCount, STKItem stkItem, String loss_gain, String five_s) {
                        if(groupId.equals(stkGid)){
                            // The array grows by one and the new code goes last. For example,
                            // codes [A, B] with new item C become [A, B, C], and C's STKItem is
                            // stored in groupItemData under "C" so that getItem and getView can
                            // find it.
                            int previousLength = groupItemCodes.length;
                            String[] temp = groupItemCodes;
                            groupItemCodes = new String[previousLength + 1];
    
                            for(int i = 0; i < groupItemCodes.length; i++){
                                if(i == groupItemCodes.length-1){
                                    groupItemCodes[i] = stkItem.code;
                                }else{
                                    groupItemCodes[i] = temp[i];
                                }
                            }
    
                            groupItemData.putParcelable(stkItem.code, stkItem);
    
                            // The refresh goes through runOnUiThread so the adapter notifications
                            // run on the main thread, whichever thread delivers this callback.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
    
                                    editAdapter.notifyDataSetChanged();
                                    alertAdapter.notifyDataSetChanged();
                                    
                                }
                            });
                        }
                    }
                });
            }
        };

        // 刪除所有項目監聽
        deleteAllListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first. Only the positive button sends the delete request;
                // the negative button has no listener, so it just closes the dialog.
                DialogHelper.create(activity)
                .setTitle(AppConfigHelper.getMessages(activity).getProperty("MSG_NOTIFICATION", ""))
                .setMessage(AppConfigHelper.getMessages(activity).getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE_ALL_HINT", ""))
                .setPositiveButton(AppConfigHelper.getMessages(activity).getProperty("DIALOG_OK", ""), new DialogInterface.OnClickListener() { // 刪除
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        functionHost.start2();
                        // Joins every code in the group with a trailing comma. For example, [A, B,
                        // C] gives "A,B,C,", which is then sent as one delete request for all of
                        // their alert conditions.
                        StringBuilder items = new StringBuilder();
                        for (String code : groupItemCodes) {
                            items.append(code).append(",");
                        }
                        handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(
                                QueryBuilder.getInstance().buildCaDelete(items.toString(), PhoneStore.phoneNumber),
                                new Listener() {
                                    @Override
                                    public void onMessage(TelegramResponse response) {
                                        // Success needs three things: a zero transport resultCode,
                                        // a zero errorCode, and a parsed return code of "000".
                                        // Only then are all local alert entries cleared through
                                        // MSG_CLEAR.
                                        String resultCode = ParserTelegram.parseReturnCode(StockAppUtils.bytesToString(response.rawData));

                                        if(response.resultCode == 0 && response.errorCode == 0 && resultCode.equals("000")){
                                            handler.sendEmptyMessage(MSG_CLEAR);
                                        }else{
                                            // Any other return code shows the server message as a
                                            // toast, except "005", which fails without a toast.
                                            if(!resultCode.equals("005")){
                                                ToastUtil.showToast(activity, response.message);
                                            }
                                        }
                                        // Reached on every onMessage path, so the progress started
                                        // before the request is always dismissed whether the
                                        // delete succeeded or not.
                                        functionHost.dismissProgress();
                                    }
                                    @Override
                                    public void onDisconnect() {
                                        ToastUtil.showToast(activity,
                                                layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                        functionHost.dismissProgress();
                                    }
                                }));
                    }
                }).setNegativeButton(AppConfigHelper.getMessages(activity).getProperty("DIALOG_CANCEL", ""), null).show();

            }
        };
    }

    /**
     * Builds one alert-setting request for the item at the given position. It re-sends every
     * condition the item already has and appends condition type "33" at the end. On success it
     * enables the "02" notification setting and reloads all alert data, so the new count appears
     * on both pages.
     */
    private void sendAlertSettings(final int position) {
        // d and e become the type and value of the appended condition, giving the tail "33_1__"
        // followed by the count.
        String d = "33";
        String e = "1";
        StringBuilder builder = new StringBuilder();
        Bundle g = new Bundle();
        // Existing conditions are copied only when this code has a non-empty list in alertData.
        // With no list, the request carries just the appended condition.
        if((ArrayList)alertData.getParcelableArrayList(groupItemCodes[position]) != null && alertData.getParcelableArrayList(groupItemCodes[position]).size() != 0) {
            for (int i=0; i<alertData.getParcelableArrayList(groupItemCodes[position]).size(); i++) {
                Bundle bundle = (Bundle) alertData.getParcelableArrayList(groupItemCodes[position]).get(i);
                if (!alertData.isEmpty()) {
                    // Each condition is written as type_value__count with a trailing comma. For
                    // example, a bundle with type "x", value "5" and count "2" gives "x_5__2,".
                    builder.append(bundle.getString("ConditionType"))
                    .append("_")
                    .append(bundle.getString("ConditionValue"))
                    .append("__")
                    .append(bundle.getString("ConditionCount"))
                    .append(",");
                }
            }
        }
        // Closes the string with the extra condition, whose count is the decimal text of
        // Integer.MAX_VALUE. Continuing the example above, the full string is
        // "x_5__2,33_1__2147483647".
        builder.append(d)
        .append("_")
        .append(e)
        .append("__")
        .append("2147483647");
        functionHost.start2();
        handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(
        QueryBuilder.getInstance().buildCaSet(groupItemCodes[position], builder.toString(), PhoneStore.phoneNumber),
        new Listener() {
            @Override
            public void onMessage(TelegramResponse response) {
                String resultCode = ParserTelegram.parseReturnCode(StockAppUtils.bytesToString(response.rawData));

                if (response.resultCode == 0 && response.errorCode == 0 && resultCode.equals("000")) {
                    // Only the first setting whose code is "02" is switched on before the settings
                    // are saved. loadGroupData then starts its own request and dismisses the
                    // progress itself, which is why this branch does not call dismissProgress.
                    for (AlertCache.AlertSetting item : AlertCache.getInstance().getSettings()) {
                        if (item.code.equals("02")) {
                            item.enabled = true;
                            break;
                        }
                    }
                    StockAppUtils.saveNotificationSettings(activity);
                    loadGroupData();
                } else {
                    ToastUtil.showToast(activity, response.message);
                    functionHost.dismissProgress();
                }

            }
            @Override
            public void onDisconnect() {
                ToastUtil.showToast(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                functionHost.dismissProgress();
            }
        }));
    }

    private View.OnClickListener deleteAllListener;

    /**
     * Always reports two pages, and page views are built on demand by createPageView. Returning
     * POSITION_NONE from getItemPosition makes ViewPager treat every existing page as changed
     * whenever the pager adapter is notified.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createPageView(container, position);
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    /**
     * The delete-all button is enabled as soon as any code in the group has an entry in alertData.
     * It stays disabled when no code does, or when there are no codes at all. For example, codes
     * [A, B] with alertData holding only B enable it.
     */
    private void updateDeleteButton(){
        // 刪除按鈕 檢查是否有可刪除的項目
        if (groupItemCodes != null){
            boolean emptyItem = true;
            for (String code : groupItemCodes) {
                if(alertData.containsKey(code)){
                    rightButton.setEnabled(true);
                    emptyItem = false;
                }
            }
            if(emptyItem){
                rightButton.setEnabled(false);
            }
        }else{
            rightButton.setEnabled(false);
        }
    }

    /**
     * Builds page 0, the edit list, or page 1, the alert list. Each page sizes its header, creates
     * its adapter, restores the shared scroll position and links its scroll to the other page.
     * Both pages end by refreshing the delete-all button.
     */
    private View createPageView(ViewGroup container, int position){
        View view = null;
        if (0 == position) {
            view = activity.getLayoutInflater().inflate(LayoutRes.page_finance_list_edit_manager_edit_v3, container, false);


            // 設置編輯列表表頭尺寸
            int titleHeight = (int) DisplayUtil.dp(activity, 30); // 標題高度
            // The edit header has five fixed 50dp columns (select, horn, news, alert and sort),
            // and the name column takes what is left. On a 1080px-wide screen at density 3, each
            // fixed column is 150px and the name column is 1080 − 750 = 330px.
            int colWidth = (int) DisplayUtil.dp(activity, 50); // 各功能欄位寬度
            float textSize = DisplayUtil.dp(activity, 18); // 標題文字大小

            View title = view.findViewWithTag("ViewTitle"); // 取得標題檢視
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight)); // 限制標題高度

            LinearLayout.LayoutParams colParams = new LinearLayout.LayoutParams(colWidth, LinearLayout.LayoutParams.MATCH_PARENT);

            TextView selectTitle = (TextView)view.findViewWithTag("TextTitleSelect");
            TextView nameTitle = (TextView)view.findViewWithTag("TextTitleName");
            TextView newsTitle = (TextView)view.findViewWithTag("TextTitleNews");
            TextView hornTitle = (TextView)view.findViewWithTag("TextTitleHorn");
            TextView alertTitle = (TextView)view.findViewWithTag("TextTitleAlert");
            TextView sortTitle = (TextView)view.findViewWithTag("TextTitleSort");

            selectTitle.setLayoutParams(colParams);
            nameTitle.setLayoutParams(new LinearLayout.LayoutParams((int)DisplayUtil.getScreenWidth(activity) - (colWidth * 5),
                    LinearLayout.LayoutParams.MATCH_PARENT));
            hornTitle.setLayoutParams(colParams);
            newsTitle.setLayoutParams(colParams);
            alertTitle.setLayoutParams(colParams);
            sortTitle.setLayoutParams(colParams);

            DisplayUtil.setFittedText(selectTitle, layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_SELECT"), colWidth, textSize);
            // The name title's text is fitted to screen width minus four columns, while its layout
            // width above subtracts five.
            DisplayUtil.setFittedText(nameTitle, layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_NAME"),
                    (int) DisplayUtil.getScreenWidth(activity) - (colWidth * 4), textSize);

            DisplayUtil.setFittedText(hornTitle, layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_HORN"), colWidth, textSize);
            DisplayUtil.setFittedText(newsTitle, layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_NEWS"), colWidth, textSize);
            DisplayUtil.setFittedText(alertTitle, layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT"), colWidth, textSize);
            DisplayUtil.setFittedText(sortTitle, layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_SORT"), colWidth, textSize);
            
            if (groupItemCodes != null) {
                selectTitle.setOnClickListener(new View.OnClickListener() { // 表頭 刪除鈕
                    @Override
                    public void onClick(View v) {
                        edited = true;
                        // If the number of keys in deleteSet equals the number of items, every
                        // mark is cleared; otherwise every item is marked. Row checkboxes store
                        // false rather than removing a key, so unchecked rows still count toward
                        // the size. For example, with 3 items and 3 keys, one of them false, a tap
                        // clears all of them.
                        if (deleteSet.size() == groupItemCodes.length) {
                            deleteSet.clear();
                        } else {
                            for (String code : groupItemCodes) {
                                deleteSet.putBoolean(code, true);
                            }
                        }
                        editAdapter.notifyDataSetChanged();
                    }
                });
            }

            editListView = (TouchInterceptorListView)view.findViewWithTag("ListviewDrag");
            editAdapter = new EditListAdapter();
            editListView.setAdapter(editAdapter);

            // Restores the shared position so a rebuilt page opens where the user last scrolled.
            editListView.setSelectionFromTop(scrollPosition, scrollTop);
            editListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The position is taken only when scrolling changes state and a first child
                    // exists. It is then copied to the alert list so both pages show the same
                    // rows.
                    View topView = view.getChildAt(0);
                    if (topView != null) {
                        scrollPosition = view.getFirstVisiblePosition();
                        scrollTop = topView.getTop();
                        alertListView.setSelectionFromTop(scrollPosition, scrollTop);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
            });

            editListView.setDropListener(new TouchInterceptorListView.OnDropListener() {
                @Override
                public void onDrop(int from, int to) {
                    // Any negative dragPosition hides no row, because list positions start at 0.
                    // The list is refreshed only if the item moved or something was already
                    // edited.
                    editAdapter.dragPosition = -100;
                    if (from != to || edited) {
                        editAdapter.notifyDataSetChanged();
                    }
                }
            });

            editListView.setDragListener(new TouchInterceptorListView.OnDragListener() {
                @Override
                public void onDrag(int from, int to) {
                    // Called while dragging, with each step as the drag passes over a row. The
                    // array is reordered at once, and the row under the finger is hidden through
                    // dragPosition until the drop resets it.
                    if (from != to) {
                        edited = true;
                        // moveElement rewrites groupItemCodes in place, so both adapters see the
                        // new order without a copy being made.
                        moveElement(groupItemCodes, from, to);
                        editAdapter.dragPosition = to;
                        editAdapter.notifyDataSetChanged();
                        alertAdapter.notifyDataSetChanged();
                    }
                }

                // Moves one element and shifts the ones in between. For example, [A, B, C, D] with
                // from = 0 and to = 2: removing A gives [B, C, D], and inserting it at 2 gives [B,
                // C, A, D], which is written back into the same array.
                private void moveElement(Object[] x, int from, int to) {
                    ArrayList<Object> array = new ArrayList<Object>();
                    for (int i = 0; i < x.length; i++) {
                        array.add(x[i]);
                    }
                    array.add(to, array.remove(from));
                    for (int i = 0; i < x.length; i++) {
                        x[i] = array.get(i);
                    }
                }
            });
            // Else if Alert page.
        } else if (1 == position) {
            view = activity.getLayoutInflater().inflate(LayoutRes.page_finance_list_edit_manager_alert_v3, container, false);

            // 設定提醒列表表頭尺寸
            int titleHeight = (int) DisplayUtil.dp(activity, 30); // 標題高度
            // The alert header has two fixed 80dp columns, delete and condition count, around the
            // name column. On a 1080px screen at density 3, the name column gets 1080 − 2 × 240 =
            // 600px.
            int colWidth = (int) DisplayUtil.dp(activity, 80); // 刪除與條件欄位寬度
            float textSize = DisplayUtil.dp(activity, 18); // 標題文字大小

            View title = view.findViewWithTag("ViewTitle"); // 取得標題檢視
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight)); // 限制標題高度

            LinearLayout.LayoutParams colParams = new LinearLayout.LayoutParams(colWidth, LinearLayout.LayoutParams.MATCH_PARENT); // 設定刪除、提醒條件寬度

            TextView delTitle = (TextView)view.findViewWithTag("TextTitleDelete");
            TextView nameTitle = (TextView)view.findViewWithTag("TextTitleName");
            TextView condTitle = (TextView)view.findViewWithTag("TextTitleCondition");

            // 設定各個欄位寬度
            delTitle.setLayoutParams(colParams);
            nameTitle.setLayoutParams(new LinearLayout.LayoutParams((int)DisplayUtil.getScreenWidth(activity) - (colWidth * 2),
            LinearLayout.LayoutParams.MATCH_PARENT));
            condTitle.setLayoutParams(colParams);

            // 設定欄位文字
            DisplayUtil.setFittedText(delTitle, layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE"), colWidth, textSize);
            DisplayUtil.setFittedText(nameTitle, layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_NAME"),
                    (int) DisplayUtil.getScreenWidth(activity) - (colWidth * 2), textSize);
            DisplayUtil.setFittedText(condTitle, layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_NOTIFY"), colWidth, textSize);

            alertListView = (ListView)view.findViewWithTag("ListviewAlert");
            alertAdapter = new AlertListAdapter();
            alertListView.setAdapter(alertAdapter);

            // Uses the same shared position as the edit list, so switching pages keeps the same
            // rows in view.
            alertListView.setSelectionFromTop(scrollPosition, scrollTop);

            alertListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Mirror of the edit list's listener: when this list's scroll state changes,
                    // its position is copied onto the edit list.
                    View topView = view.getChildAt(0);
                    if (topView != null) {
                        scrollPosition = view.getFirstVisiblePosition();
                        scrollTop = topView.getTop();
                        editListView.setSelectionFromTop(scrollPosition, scrollTop);
                    }
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
            });

            // A row tap opens the alert editor for that item, but only when an alert file exists
            // for its market type.
            alertListView.setOnItemClickListener(alertItemClickListener);

        }
        // Runs for both pages, so the delete-all button reflects alertData each time the pager
        // rebuilds a page.
        updateDeleteButton();
        return view;
    }

    /**
     * Keeps the chrome in step with the visible page. The delete-all button shows only on the
     * alert page, the add and delete buttons only on the edit page, and the title suffix follows
     * the page.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) { }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position) {
            pageIndex = position;

            // rightButton is the delete-all action, so it is shown only on page 1. The bottom
            // button container gets the opposite visibility.
            rightButton.setVisibility(pageIndex == 1 ? View.VISIBLE : View.INVISIBLE);

            LinearLayout btnContainer = (LinearLayout)rootView.findViewById(ViewIds.androidcht_ui_finance_edit_layout);
            btnContainer.setVisibility(pageIndex != 1 ? View.VISIBLE : View.INVISIBLE);

            updatePageDots(pageIndex);

            titleText.setText(pageIndex == 0 ? groupName + " : " + layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ACTIONBAR_TITLE", "") : groupName
        + " : " + layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""));
        }
    };

    private void updatePageDots(int position) {
        // An index outside the dot children is ignored, so a bad index changes no dot.
        if (position < 0 || position >= dotLayout.getChildCount())
            return;

        // All dots are reset to gray first, then the selected one is turned white, so exactly one
        // dot shows as active.
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            dotLayout.getChildAt(i).setBackgroundResource(DrawableRes.ic_dot_gray);
        }
        dotLayout.getChildAt(position).setBackgroundResource(DrawableRes.ic_dot_white);
    }

    @Override
    public void onSaveInstanceState(Bundle config) {
        super.onSaveInstanceState(config);

        // Each key written here is read back by the restore branch of onCreate. The title is saved
        // under "TitleName", which is a different key from the "GroupName" key the fragment is
        // first opened with.
        config.putString("Gid", groupId);
        config.putString("TitleName", groupName);
        config.putStringArray("GroupItemCode", groupItemCodes);
        config.putBundle("GroupItemData", groupItemData);
        config.putBundle("AlertData", alertData);
        config.putBundle("DeleteSet", deleteSet);
        config.putBundle("HornSet", hornSet);
        config.putInt("Page", pageIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A first start takes the group from configBundle and starts with empty alert, delete and
        // horn sets on page 0. A restart takes everything, including pending delete marks, from
        // the saved bundle.
        if (null == savedInstanceState) {
            // 群組代碼
            groupId = configBundle.getString("Gid");
            // 群組名稱
            groupName = configBundle.getString("GroupName");
            // 群組商品代碼陣列
            groupItemCodes = configBundle.getStringArray("GroupItemCode");
            // 群組商品集合
            groupItemData = configBundle.getBundle("GroupItemData");
            // 強勢提醒
            alertData = new Bundle();
            // 要刪除的股票
            deleteSet = new Bundle();
            // 要發聲的股票
            hornSet = new Bundle();
            // 初始顯示第一頁
            pageIndex = 0;

            // 預設已開啟發聲的項目
            if (groupItemCodes != null) {
                // Pre-marks the items whose stored flag is already on for this group, so their
                // horn icons start lit. hornSet never holds false values, because switching an
                // item off removes its key.
                for (String code : groupItemCodes) {
                    if (FlagStore.isEnabled(activity, groupId, code)) {
                        hornSet.putBoolean(code, true);
                    }
                }
            }

            restoredState = false;
            // Snapshot of the price-speech state on entry. The TTS switch and the save reply
            // compare against it to decide whether CommonInfo.showFlag should be raised.
            originalReportPrice = CommonInfo.showHistogram;
        } else {
            groupId = savedInstanceState.getString("Gid");
            groupName = savedInstanceState.getString("TitleName");
            groupItemCodes = savedInstanceState.getStringArray("GroupItemCode");
            groupItemData = savedInstanceState.getBundle("GroupItemData");
            alertData = savedInstanceState.getBundle("AlertData");
            deleteSet = savedInstanceState.getBundle("DeleteSet");
            hornSet = savedInstanceState.getBundle("HornSet");
            pageIndex = savedInstanceState.getInt("Page");
            restoredState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView, which can then read it.
        shouldRegister = true;

        super.onCreateView(inflater, container, savedInstanceState);

        functionHost.setCancelable(false);

        /* 取得顯示用的字串 */
        layoutProperties = AppConfigHelper.getMessages(activity);

        /* 取得系統參數檔 */
        stringProperties = AppConfigHelper.getConfig(activity);

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);

        Button leftButton;

        // When stockIndex is 3, the long-button action bar is used and its views are found by id.
        // The other layout finds its views by tag and gives the left button a text label instead
        // of a back image.
        if (CommonInfo.stockIndex == 3) {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2_long_button, container, false);
            titleText = (TextView) actionBarView.findViewById(ViewIds.text);
            leftButton = (Button) actionBarView.findViewById(ViewIds.left);
            leftButton.setBackgroundResource(DrawableRes.btn_back_2);
            rightButton = (Button) actionBarView.findViewById(ViewIds.right);
        } else {
            actionBarView = inflater.inflate(LayoutRes.actionbar_normal, container, false);
            titleText = (TextView) actionBarView.findViewWithTag("Text");
            leftButton = (Button) actionBarView.findViewWithTag("BtnLeft");
            leftButton.setText(layoutProperties.getProperty("BACK", ""));
            rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
        }

        rightButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.DELETE_BUTTON_BACKGROUND));
        // Page 1 shows the delete-all button, page 0 hides it, which matches what onPageSelected
        // does later.
        rightButton.setVisibility(pageIndex == 1 ? View.VISIBLE : View.INVISIBLE);
        rightButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.ACTION_BUTTON_TEXT));
        rightButton.setText(layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE_ALL", ""));
        rightButton.setOnClickListener(deleteAllListener);

        titleText.setText(pageIndex == 0 ? groupName + " : " + layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ACTIONBAR_TITLE", "")
                : groupName + " : " + layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With unsaved edits and no save already running, back does not leave at once: it
                // clears edited and starts a save through MSG_CANCEL_EDIT. Without edits it goes
                // straight back.
                if (edited && !busy) { // 離開頁面前，先儲存編輯結果
                    edited = false;
                    handler.sendEmptyMessage(MSG_CANCEL_EDIT);
                } else {
                    activity.onBackPressed();
                }
            }
        });

        getActionBar().setCustomView(actionBarView);

        // 建立顯示檢視
        rootView = inflater.inflate(LayoutRes.fragment_finance_list_edit_manager_v3, container, false);

        TextView text;
        // Each switch label is fitted to a quarter of the screen width at 18dp text size.
        int fitWidth = (int) DisplayUtil.getScreenWidth(activity) / 4;
        float fitSize = DisplayUtil.dp(activity, 18);

        text = (TextView) rootView.findViewWithTag("TextTTS");
        DisplayUtil.setFittedText(text,
                layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_TTS", ""),
        fitWidth, fitSize);

        text = (TextView) rootView.findViewWithTag("TextAlert");
        DisplayUtil.setFittedText(text,
                layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""),
        fitWidth, fitSize);

        // 添加股票按鈕
        Button addButton = (Button) rootView.findViewById(ViewIds.androidcht_ui_finance_edit_confirm_button);
        addButton.getLayoutParams().height = (int) DisplayUtil.dp(activity, 40);

        addButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.ADD_BUTTON_BACKGROUND));
        addButton.setText(layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ADD", ""));

        addButton.setOnClickListener(new View.OnClickListener() { // 添加股票
            @Override
            public void onClick(View v) {
                // Opens the stock picker. The listener registered next through ListenerView
                // repeats the same add-to-group handling as itemSelectListener from the
                // constructor.
                popupWindow = PopupHelper.showDefaultPopup(activity, functionHost, configBundle, itemSelectListener);
                ListenerView.setListener(new StockSelectListener() {
                    @Override
                    public boolean checkItem(STKItem item, AlertItemInfo info, int position) {
                        return false;
                    }

                    @Override
                    public void onStockSelected(STKItem item, int position) {
                        popupWindow.dismiss();

                        PopupHelper.showStockActions(activity, functionHost, configBundle, item, false);

                        BaseCommonAddCustomView.setOnAddCustomListener(new OnStockSelectedListener(){

                            @Override
                            public void onStockSelected(String stkGid, int itemCount, STKItem stkItem, String loss_gain, String five_s) {
                                // An addition counts only for this group. The code is appended at
                                // the end and both adapters are refreshed on the UI thread, as in
                                // the constructor's listener.
                                if(groupId.equals(stkGid)){
                                    int previousLength = groupItemCodes.length;
                                    String[] temp = groupItemCodes;
                                    groupItemCodes = new String[previousLength + 1];
    
                                    for(int i = 0; i < groupItemCodes.length; i++){
                                        if(i == groupItemCodes.length-1){
                                            groupItemCodes[i] = stkItem.code;
                                        }else{
                                            groupItemCodes[i] = temp[i];
                                        }
                                    }
    
                                    groupItemData.putParcelable(stkItem.code, stkItem);
    
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
    
                                            editAdapter.notifyDataSetChanged();
                                            alertAdapter.notifyDataSetChanged();
    
                                        }
                                    });
                                }
    
    
                            }
                        });
                    }
                });
            }

        });

        // 刪除按鈕
        Button confirmButton = (Button) rootView.findViewById(ViewIds.androidcht_ui_finance_edit_delete_button);
        confirmButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.DELETE_BUTTON_BACKGROUND));
        confirmButton.setText(layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE", ""));
        confirmButton.getLayoutParams().height = (int) DisplayUtil.dp(activity, 40);
        confirmButton.setOnClickListener(new View.OnClickListener() { // 刪除選取的項目
            @Override
            public void onClick(View v) {
                // Deleting the marked rows needs a pending edit and no running save.
                // MSG_DELETE_SELECTED then runs the same saveGroupEdits path as leaving the
                // screen.
                if (edited && !busy) {
                    handler.sendEmptyMessage(MSG_DELETE_SELECTED);
                }
            }
        });

        // Page Indicator
        dotLayout = (LinearLayout) rootView.findViewWithTag("ViewDot");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dotLayout.getLayoutParams();
        params.height = (int) DisplayUtil.dp(activity, 14);
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;

        dotLayout.setLayoutParams(params);

        // 頁面指示點
        for (int i = 0; i < 2; i++) {
            // One dot is created per pager page. This loop count of 2 must match
            // pagerAdapter.getCount, or updatePageDots would light the wrong dot.
            ImageView image = new ImageView(activity);
            image.setBackgroundResource(DrawableRes.ic_dot_gray);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams((int) DisplayUtil.dp(activity, 8),
                    (int) DisplayUtil.dp(activity, 8));
            dotParams.leftMargin = (int) DisplayUtil.dp(activity, 4);
            dotParams.rightMargin = (int) DisplayUtil.dp(activity, 4);
            dotParams.topMargin = (int) DisplayUtil.dp(activity, 2);
            dotParams.bottomMargin = (int) DisplayUtil.dp(activity, 2);
            dotLayout.addView(image, dotParams);
        }

        updatePageDots(pageIndex);

        // The title and dots are also set here directly, so the first page shown has them even
        // when no page-selected callback runs for it.
        TextView titleText2 = titleText;
        titleText2.setText(pageIndex == 0 ? groupName + " : " + layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ACTIONBAR_TITLE", "")
        : groupName + " : " + layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""));
        ttsSwitch = (SwitchButton) rootView.findViewWithTag("SwitchTTS");

        // The switch starts from the global CommonInfo.showHistogram flag, not from anything
        // stored by this screen.
        if (CommonInfo.showHistogram) {
            ttsSwitch.switchOn();
        } else {
            ttsSwitch.switchOff();
        }

        ttsSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                // showFlag is raised only when speech is being switched on and was off on entry.
                // For example, entry false and checked true give true; entry true and checked true
                // give false; unchecking always gives false.
                CommonInfo.showFlag = (checked != originalReportPrice && checked);
                if(checked){
                    CommonInfo.showHistogram = true;
                    // The choice is stored under "REPORT_PRICE_ON" as "ON" or "OFF" right away,
                    // before any group save happens.
                    SqliteCacheUtil.saveString(activity, "REPORT_PRICE_ON", "ON");
                }else{
                    CommonInfo.showHistogram = false;
                    SqliteCacheUtil.saveString(activity, "REPORT_PRICE_ON", "OFF");
                }

            }
        });

        alertSwitch = (SwitchButton) rootView.findViewWithTag("SwitchAlert");
        // The alert switch is shown only when the AlertSetting config value is "Y", which is also
        // the default when the key is missing. Otherwise the switch and its label are hidden.
        if (stringProperties.getProperty("AlertSetting", "Y").equals("Y")) {
            boolean enabled = true;
            // Only the first setting with code "02" is checked. The switch starts off only if that
            // setting is disabled; with no such setting it starts on.
            for (AlertCache.AlertSetting item : AlertCache.getInstance().getSettings()) {
                if (item.code.equals("02")) {
                    if (!item.enabled) {
                        enabled = false;
                        alertSwitch.switchOff();
                    }
                    break;
                }
            }
            if (enabled) {
                alertSwitch.switchOn();
            }

            alertSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean checked) {
                    // Turning on enables every "02" setting at once without asking. Turning off
                    // asks for confirmation and changes the settings only on OK.
                    if (checked) {
                        for (AlertCache.AlertSetting item : AlertCache.getInstance().getSettings()) {
                            if (item.code.equals("02")) {
                                item.enabled = true;
                            }
                        }
                        StockAppUtils.saveNotificationSettings(activity);
                    } else {
                        DialogHelper.create(activity)
                                .setTitle(layoutProperties.getProperty("MSG_NOTIFICATION"))
                                .setMessage(layoutProperties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_CLOSE_HINT"))
                                .setPositiveButton(layoutProperties.getProperty("DIALOG_OK"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        for (AlertCache.AlertSetting item : AlertCache.getInstance().getSettings()) {
                                            if (item.code.equals("02")) {
                                                item.enabled = false;
                                            }
                                        }
                                        StockAppUtils.saveNotificationSettings(activity);
                                    }
                                }).setNegativeButton(layoutProperties.getProperty("DIALOG_CANCEL"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel and dismiss both turn the switch back on, so the switch
                                // does not stay off when the settings did not change.
                                alertSwitch.switchOn();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                alertSwitch.switchOn();
                            }
                        }).show();
                    }
                }
            });
        } else {
            View alertText = rootView.findViewWithTag("TextAlert");
            alertText.setVisibility(View.GONE);
            alertSwitch.setVisibility(View.GONE);
        }

        viewPager = (ViewPager) rootView.findViewWithTag("ViewPager");
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Opens the pager on pageIndex, so a restored fragment returns to the page it was on.
        viewPager.setCurrentItem(pageIndex);

        return rootView;
    }

    @Override
    protected void onDataReceived(Record record) {
        // A record count of zero starts a full alert reload. Any other count only ends the
        // progress indicator.
        if (record.count == 0) {
            loadGroupData();
        } else {
            functionHost.dismissProgress();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // Loads alert data once per created view, not on every resume, because the flag is cleared
        // here and set again only in onDestroyView.
        if(needsReload){
            needsReload = false;
            loadGroupData();
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

        // Re-arms the reload and takes the edit list's current position, so a rebuilt view reloads
        // its data and scrolls back to the same rows.
        needsReload = true;
        scrollPosition = editListView.getFirstVisiblePosition();
        View topView = editListView.getChildAt(0);
        if (topView != null) {
            scrollTop = topView.getTop();
        }
    }

    /**
     * Implementation of AlertListAdapter, using ViewHolder.
     */
    class AlertListAdapter extends BaseAdapter {
        /**
         * All sizes are computed once per adapter from the display. The delete and condition
         * columns are 80dp each, and the name column takes the rest of the screen width.
         */
        private int countWidth = (int) DisplayUtil.dp(activity, 30);
        private int countHeight = (int) DisplayUtil.dp(activity, 30);
        private int deleteIconWidth = (int) DisplayUtil.dp(activity, 30);
        private int deleteIconHeight = (int) DisplayUtil.dp(activity, 30);
        private int deleteColumnWidth = (int) DisplayUtil.dp(activity, 80);
        private int nameWidth = (int) DisplayUtil.getScreenWidth(activity) - (deleteColumnWidth * 2);

        public AlertListAdapter() {
        }

        @Override
        public int getCount() {
            // A null array or a first entry of "" counts as zero rows. That second case is the one
            // saveGroupEdits leaves behind when every item is deleted. A zero-length array (an
            // empty group's codes) counts as zero rows too.
            return (groupItemCodes != null && groupItemCodes.length > 0 && !groupItemCodes[0].isEmpty()) ? groupItemCodes.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows are looked up by code: position → groupItemCodes → STKItem in groupItemData.
            return groupItemData.getParcelable(groupItemCodes[position]);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. The adapter does not declare stable ids, so the list does
            // not track rows by id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AlertViewHolder holder = null;
            // The row is inflated and sized only on first use. Recycled rows reuse their holder,
            // so everything that depends on the item is set again below on every call.
            if (convertView == null) {
                holder = new AlertViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.list_finance_list_edit_manager_alert_v3, parent, false);

                holder.deleteIcon = (ImageView) convertView.findViewWithTag("ImageDelete");
                holder.nameView = (DratetoTextView) convertView.findViewWithTag("TextName");
                holder.subName1View = (TextView) convertView.findViewWithTag("TextNameSub1");
                holder.subName2View = (TextView) convertView.findViewWithTag("TextNameSub2");
                holder.conditionView = (TextView) convertView.findViewWithTag("TextCondition");

                holder.nameView.setStkItemKey("NAME");

                View deleteColumn = convertView.findViewWithTag("ViewDelete");
                deleteColumn.setLayoutParams(new LinearLayout.LayoutParams(deleteColumnWidth, LinearLayout.LayoutParams.MATCH_PARENT));

                View nameColumn = convertView.findViewWithTag("ViewName");
                nameColumn.setLayoutParams(new LinearLayout.LayoutParams(nameWidth, LinearLayout.LayoutParams.MATCH_PARENT));

                View conditionColumn = convertView.findViewWithTag("ViewCondition");
                conditionColumn.setLayoutParams(new LinearLayout.LayoutParams(deleteColumnWidth, LinearLayout.LayoutParams.MATCH_PARENT));

                ViewGroup.LayoutParams deleteIconParams = holder.deleteIcon.getLayoutParams();
                deleteIconParams.width = deleteIconWidth;
                deleteIconParams.height = deleteIconHeight;
                holder.deleteIcon.setLayoutParams(deleteIconParams);

                ViewGroup.LayoutParams countParams = holder.conditionView.getLayoutParams();
                countParams.width = countWidth;
                countParams.height = countHeight;
                holder.conditionView.setLayoutParams(countParams);

                convertView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dp(activity, 48)));
                convertView.setTag(holder);
            } else {
                holder = (AlertViewHolder) convertView.getTag();
            }

            // Even and odd rows take alternating skin colors, based on list position and not on
            // the item.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.ROW_EVEN_BACKGROUND));
            } else {
                convertView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.ROW_ODD_BACKGROUND));
            }

            // Without any condition for this code, the delete icon turns inert and the count badge
            // is hidden with "0". For example, a code missing from alertData or mapped to an empty
            // list takes this branch.
            if (alertData == null || alertData.getSerializable(groupItemCodes[position]) == null || alertData.getParcelableArrayList(groupItemCodes[position]).size() == 0) {
                holder.deleteIcon.setClickable(false);
                holder.deleteIcon.setImageResource(DrawableRes.img_finance_edit_func_del_n);
                holder.conditionView.setBackgroundResource(DrawableRes.ic_circle_blue);
                holder.conditionView.setVisibility(View.INVISIBLE);
                holder.conditionView.setTextColor(0x666666);

                DisplayUtil.setFittedText(holder.conditionView, "0", countWidth, DisplayUtil.dp(activity, 16));
            } else {
                holder.deleteIcon.setClickable(true);
                holder.deleteIcon.setImageResource(DrawableRes.img_finance_edit_func_del_b);
                // Deletes every alert condition of this one item on the server. On success,
                // MSG_DELETE_ITEM removes the code from alertData on the handler thread and
                // refreshes both lists.
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() { // 刪除
                    @Override
                    public void onClick(View v) {
                        functionHost.start2();
                        handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(
                                QueryBuilder.getInstance().buildCaDelete(groupItemCodes[position], PhoneStore.phoneNumber),
                                new Listener() {
                                    @Override
                                    public void onMessage(TelegramResponse response) {

                                        String resultCode = ParserTelegram.parseReturnCode(StockAppUtils.bytesToString(response.rawData));

                                        if(response.resultCode == 0 && response.errorCode == 0 && resultCode.equals("000")){

                                            Message msg = new Message();

                                            // The code is read when the reply arrives, using the
                                            // position captured when the row was bound.
                                            msg.obj = groupItemCodes[position];

                                            msg.what = MSG_DELETE_ITEM;
                                            handler.sendMessage(msg);

                                        }else{
                                            if(!resultCode.equals("005")){
                                                ToastUtil.showToast(activity, response.message);
                                            }
                                        }

                                        functionHost.dismissProgress();
                                    }

                                    @Override
                                    public void onDisconnect() {
                                        ToastUtil.showToast(
                                        activity,
                                        layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                        functionHost.dismissProgress();
                                    }
                                }));
                        }
                    });

                holder.conditionView.setBackgroundResource(DrawableRes.ic_circle_blue);
                holder.conditionView.setVisibility(View.VISIBLE);
                holder.conditionView.setTextColor(SkinUtility.getSkinColor(ThemeColor.ROW_EVEN_BACKGROUND));

                // The badge shows the number of condition bundles for this code. For example, a
                // list of 3 bundles shows "3".
                DisplayUtil.setFittedText(
                holder.conditionView,
                String.valueOf(alertData.getParcelableArrayList(groupItemCodes[position]).size()),
                countWidth, DisplayUtil.dp(activity, 16));
            }
            final DratetoTextView nameView = holder.nameView;
            holder.nameView.setTextSize(DisplayUtil.dp(activity, 18));
            holder.nameView.setGravity(Gravity.LEFT);
            // Items whose marketType is "11", "12" or "13" show their code; all others show their
            // name. The key is set on every bind because recycled rows may have held the other
            // kind.
            if(((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType != null
                    && (((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType.equals("11")
                    || ((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType.equals("12")
                    || ((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType.equals("13"))) {
                holder.nameView.setStkItemKey("CODE");
            }else{
                holder.nameView.setStkItemKey("NAME");
            }

            nameView.setSTKItem((STKItem) groupItemData.getParcelable(groupItemCodes[position]));
            nameView.invalidate();

            return convertView;
        }
    }

    /**
     * Implementation of EditListAdapter, using ViewHolder.
     */
    private class EditListAdapter extends BaseAdapter {
        /**
         * The row at this position is drawn invisible while a drag is in progress. It starts at −1
         * and is reset to −100 on drop; any negative value hides no row.
         */
        private int dragPosition = -1;

        private int hornIconSize = (int) DisplayUtil.dp(activity, 30);
        private int checkBoxSize = (int) DisplayUtil.dp(activity, 25);
        private int columnWidth = (int) DisplayUtil.dp(activity, 50);
        /**
         * Six columns share the screen width: five fixed 50dp columns plus the name. On a 1080px
         * screen at density 3, the name column is 1080 − 750 = 330px.
         */
        private int nameWidth = (int) DisplayUtil.getScreenWidth(activity) - (columnWidth * 5);

        public EditListAdapter() { }

        @Override
        public int getCount() {
            return (groupItemCodes != null && groupItemCodes.length > 0 && !groupItemCodes[0].isEmpty()) ? groupItemCodes.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return groupItemData.getParcelable(groupItemCodes[position]);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            EditViewHolder holder = null;
            if (convertView == null) {
                holder = new EditViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutRes.list_finance_list_edit_manager_edit_v3, parent, false);

                holder.deleteCheckBox = (DratetoCheckBox) convertView.findViewWithTag("ImageDelete");
                holder.hornIcon = (ImageView) convertView.findViewWithTag("ImageHorn");
                holder.moveIcon = (ImageView) convertView.findViewWithTag("ImageMove");
                holder.nameView = (DratetoTextView) convertView.findViewWithTag("TextName");
                holder.nameView.setStkItemKey("NAME");
                holder.subName1View = (TextView) convertView.findViewWithTag("TextNameSub1");
                holder.subName2View = (TextView) convertView.findViewWithTag("TextNameSub2");
                holder.newsIcon = (TextView) convertView.findViewWithTag("TextNews");
                holder.alertIcon = (TextView) convertView.findViewWithTag("TextAlert");

                View deleteColumn = convertView.findViewWithTag("ViewDelete");
                deleteColumn.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT));

                View nameColumn = convertView.findViewWithTag("ViewName");
                nameColumn.setLayoutParams(new LinearLayout.LayoutParams(nameWidth, LinearLayout.LayoutParams.MATCH_PARENT));

                View hornColumn = convertView.findViewWithTag("ViewHorn");
                hornColumn.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT));

                View newsColumn = convertView.findViewWithTag("ViewNews");
                newsColumn.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT));

                View alertColumn = convertView.findViewWithTag("ViewAlert");
                alertColumn.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT));

                View moveColumn = convertView.findViewWithTag("ViewMove");
                moveColumn.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT));

                ViewGroup.LayoutParams checkBoxParams = holder.deleteCheckBox.getLayoutParams();
                checkBoxParams.height = checkBoxParams.width = checkBoxSize;
                holder.deleteCheckBox.setLayoutParams(checkBoxParams);

                ViewGroup.LayoutParams hornIconParams = holder.hornIcon.getLayoutParams();
                hornIconParams.height = hornIconParams.width = hornIconSize;
                holder.hornIcon.setLayoutParams(hornIconParams);

                ViewGroup.LayoutParams moveIconParams = holder.moveIcon.getLayoutParams();
                moveIconParams.width = (int) DisplayUtil.dp(activity, 25);
                moveIconParams.height = (int) DisplayUtil.dp(activity, 18);
                holder.moveIcon.setLayoutParams(moveIconParams);

                ViewGroup.LayoutParams newsIconParams = holder.newsIcon.getLayoutParams();
                newsIconParams.height = newsIconParams.width = hornIconSize;
                holder.newsIcon.setLayoutParams(newsIconParams);

                ViewGroup.LayoutParams alertIconParams = holder.alertIcon.getLayoutParams();
                alertIconParams.height = alertIconParams.width = hornIconSize;
                holder.alertIcon.setLayoutParams(alertIconParams);


                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dp(activity, 48)));
                convertView.setTag(holder);
            } else {
                holder = (EditViewHolder) convertView.getTag();
            }

            // Resets the alert and news icons to their plain look, because a recycled row may
            // still show another item's state. The lines below then apply this item's state.
            holder.alertIcon.setBackgroundResource(DrawableRes.img_finance_edit_warn_add_off);
            holder.alertIcon.setVisibility(View.VISIBLE);
            holder.newsIcon.setBackgroundResource(DrawableRes.img_finance_edit_news_d);

            if (position % 2 == 0) {
                convertView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.ROW_EVEN_BACKGROUND));
            } else {
                convertView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.ROW_ODD_BACKGROUND));
            }

            holder.deleteCheckBox.setOnClickListener(new View.OnClickListener() { // 選取要刪除的項目
                @Override
                public void onClick(View v) {
                    edited = true;
                    // Flips the stored mark instead of removing the key, so an unchecked row keeps
                    // a false entry. saveGroupEdits deletes only codes whose value is true.
                    deleteSet.putBoolean(groupItemCodes[position], !deleteSet.getBoolean(groupItemCodes[position], false));
                }
            });
            // 群組內容喇叭
            if (CommonInfo.showVolumeBar){
                holder.hornIcon.setVisibility(View.VISIBLE);
                // The icon comes from hornSet, so it matches the flags loaded in onCreate or
                // restored from saved state.
                holder.hornIcon.setImageResource(hornSet.getBoolean(groupItemCodes[position], false) ?
                    DrawableRes.img_finance_edit_voice_on : DrawableRes.img_finance_edit_voice_off);
                final EditViewHolder finalHolder = holder;
                holder.hornIcon.setOnClickListener(new View.OnClickListener() { // 發聲鈕
                    @Override
                    public void onClick(View v) {
                        // Switching off always succeeds. The key is removed and the stored flag
                        // for this group and code is saved as false.
                        if (hornSet.containsKey(groupItemCodes[position])) {
                            hornSet.remove(groupItemCodes[position]);
                            finalHolder.hornIcon.setImageResource(DrawableRes.img_finance_edit_voice_off);

                            FlagStore.saveFlag(activity, groupId, groupItemCodes[position], Boolean.FALSE);
                        } else {

                            // TTS_Max_Limit must parse as an integer. Because hornSet holds only
                            // enabled items, its size is the number of items with speech on. For
                            // example, with a limit of 5, a sixth item is refused with a dialog
                            // that names the limit.
                            int count = Integer.parseInt(stringProperties.getProperty("TTS_Max_Limit"));

                            if (hornSet.size() < count ) {
                                finalHolder.hornIcon.setImageResource(DrawableRes.img_finance_edit_voice_on);
                                hornSet.putBoolean(groupItemCodes[position], true);

                                FlagStore.saveFlag(activity, groupId, groupItemCodes[position], Boolean.TRUE);

                                // 開啟發聲開關
                                if (CommonInfo.showVolumeBar) {
                                    // Enabling an item also turns the global speech switch on, so
                                    // the item's speech is not left with speech disabled overall.
                                    ttsSwitch.switchOn();
                                }
                            } else {
                                DialogHelper.createAlert(activity, String.format(layoutProperties.getProperty("TTS_REACH_MAX_LIMIT"),
                                        stringProperties.getProperty("TTS_Max_Limit")), null).show();
                            }
                        }
                    }
                });
            } else {
                holder.hornIcon.setVisibility(View.INVISIBLE);
            }

            // With conditions, the badge shows their count in the alert color. Without any, it is
            // emptied, so a recycled row does not keep another item's number.
            if (alertData != null && alertData.getSerializable(groupItemCodes[position]) != null && alertData.getParcelableArrayList(groupItemCodes[position]).size() != 0) {

                holder.alertIcon.setBackgroundResource(DrawableRes.img_finance_edit_warn_add_on);
                holder.alertIcon.setTextColor(SkinUtility.getSkinColor(ThemeColor.ALERT_COUNT_TEXT));

                DisplayUtil.setFittedText(holder.alertIcon,
                        String.valueOf(alertData.getParcelableArrayList(groupItemCodes[position]).size()),
                hornIconSize, DisplayUtil.dp(activity, 14));
            } else {
                holder.alertIcon.setBackgroundResource(DrawableRes.img_finance_edit_warn_add_off);
                holder.alertIcon.setText("");
            }

            holder.alertIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the alert editor through functionHost, passing this row's STKItem
                    // under "stkItem" inside the "Config" bundle.
                    Bundle config = new Bundle();
                    config.putString("FunctionType", "EventManager");
                    config.putString("FunctionEvent", "AlertNotification");

                    Bundle data = new Bundle();
                    data.putParcelable("stkItem", groupItemData.getParcelable(groupItemCodes[position]));

                    config.putBundle("Config", data);
                    functionHost.loadState(config);

                }
            });

            // 新聞提醒：已設定則取消，否則加入
            holder.newsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles condition type "33" for this item. If any bundle has that type, the
                    // item's conditions are re-sent without it; otherwise sendAlertSettings adds
                    // it.
                    if (alertData != null && alertData.getSerializable(groupItemCodes[position]) != null && alertData.getParcelableArrayList(groupItemCodes[position]).size() != 0) {
                        int len = alertData.getParcelableArrayList(groupItemCodes[position]).size();
                        new Bundle();
                        for (int i = 0; i < len; i++) {
                            if (((Bundle) alertData.getParcelableArrayList(groupItemCodes[position]).get(i))
                                    .getString("ConditionType").equals("33")) {
                                sendItemAlertConditions(position);
                                return;
                            }
                        }
                    }
                    sendAlertSettings(position);
                }
            });

            String alertFile = null;
            // The alert file is looked up from marketType followed by type. When marketType is
            // null, no lookup is made and alertFile stays null.
            if (((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType != null) {
                alertFile = StockAppUtils.lookupAlertValue(activity, ((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType
                        + ((STKItem) groupItemData.getParcelable(groupItemCodes[position])).type);
            }

            // Without an alert file, both the news and alert icons lose their click listeners.
            // With one, the news icon stays clickable only when hasNewsAlertItem finds code "33"
            // in the file.
            if (alertFile != null){
                holder.alertIcon.setVisibility(View.VISIBLE);
                if(hasNewsAlertItem(alertFile)){
                    holder.newsIcon.setBackgroundResource(DrawableRes.img_finance_edit_news_off);
                }else{
                    holder.newsIcon.setBackgroundResource(DrawableRes.img_finance_edit_news_d);
                    holder.newsIcon.setOnClickListener(null);
                }
            } else {
                holder.newsIcon.setBackgroundResource(DrawableRes.img_finance_edit_news_d);
                holder.newsIcon.setOnClickListener(null);
                holder.alertIcon.setOnClickListener(null);
            }

            // A "33" condition that is already set overrides the icon chosen above with the "on"
            // image. Only the first matching bundle is needed, so the loop stops there.
            if (alertData != null && alertData.getSerializable(groupItemCodes[position]) != null && alertData.getParcelableArrayList(groupItemCodes[position]).size() != 0) {
                int len = alertData.getParcelableArrayList(groupItemCodes[position]).size();
                Bundle bundle = new Bundle();
                for (int i=0; i<len; i++) {
                    bundle = (Bundle) alertData.getParcelableArrayList(groupItemCodes[position]).get(i);
                    if (bundle.getString("ConditionType").equals("33")) {
                        holder.newsIcon.setBackgroundResource(DrawableRes.img_finance_edit_news_on);
                        break;
                    }
                }

            } else {
                // With no conditions, the icon depends on the alert file alone. A null alertFile
                // makes hasNewsAlertItem return false, which gives the plain image.
                if(hasNewsAlertItem(alertFile)){
                    holder.newsIcon.setBackgroundResource(DrawableRes.img_finance_edit_news_off);
                }else{
                    holder.newsIcon.setBackgroundResource(DrawableRes.img_finance_edit_news_d);
                }
            }

            
            // The checkbox is set from deleteSet on every bind, so recycled rows show the correct
            // mark even though the click listener does not refresh the list.
            holder.deleteCheckBox.setChecked(deleteSet.getBoolean(groupItemCodes[position], false));
            final DratetoTextView nameView = holder.nameView;
            holder.nameView.setTextSize(DisplayUtil.dp(activity, 18));
            holder.nameView.setGravity(Gravity.LEFT);
            if(((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType != null
                    && (((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType.equals("11")
                    || ((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType.equals("12")
                    || ((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType.equals("13"))) {
                holder.nameView.setStkItemKey("CODE");
            }else{
                holder.nameView.setStkItemKey("NAME");
            }

            nameView.setSTKItem((STKItem) groupItemData.getParcelable(groupItemCodes[position]));
            nameView.invalidate();

            // Hides only the row currently being dragged, matching the dragPosition set by the
            // drag listener.
            convertView.setVisibility(dragPosition == position ? View.INVISIBLE : View.VISIBLE);
            return convertView;
        }
    }

    /**
     * 檢查提醒設定檔的第一個項目是否為新聞提醒。
     */
    private boolean hasNewsAlertItem(String alertFile) {
        try {
            if (alertFile == null) {
                return false;
            }
            // The file name comes from StockAppUtils.lookupAlertValue and is opened from app-private
            // storage. Any read or parse error, including a missing ITEM_NAME or ITEM_CODE text
            // node, makes this return false.
            InputStream fis = activity.openFileInput(alertFile);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Entity references are not expanded while the file is parsed.
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(fis);
            fis.close();

            // 取得根節點
            Element root = doc.getDocumentElement();
            root.normalize();

            // 遍歷 Group 節點
            NodeList markets = doc.getElementsByTagName("GROUP");
            // Only the first GROUP that has any GROUP_ITEM counts: its first item's ITEM_CODE
            // decides the answer, and the loop stops after that group. For example, if that code
            // is "33" the method returns true, and any other code returns false.
            int marketNum = markets.getLength();
            for (int i = 0; i < marketNum; i++) {
            // 取得 Group
                Element market = (Element) markets.item(i);
                NodeList items = market.getElementsByTagName("GROUP_ITEM");
                int itemNum = items.getLength();
                if (itemNum > 0) {
                    // 取得第一個項目
                    Element itemElement = (Element) items.item(0);
                    // 取得訊息輸入類型
                    StringBuilder text = new StringBuilder(itemElement.getAttribute("inputType") + ",");
                    // 取得訊息提示文字
                    String hint = itemElement.getAttribute("hint");
                    text.append(hint).append(",");
                    // 取得訊息可否編輯
                    String usage = itemElement.getAttribute("editable").equals("1") ? "Y" : "N";
                    text.append(usage).append(",");
                    // 取得訊息顯示標題
                    NodeList name = itemElement.getElementsByTagName("ITEM_NAME");
                    text.append(name.item(0).getChildNodes().item(0).getNodeValue()).append(",");
                    // 取得訊息代碼
                    NodeList code = itemElement.getElementsByTagName("ITEM_CODE");
                    String msgCode = code.item(0).getChildNodes().item(0).getNodeValue();
                    if (msgCode.equals("33")) {
                        return true;
                    }
                    break;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /* 儲存新聞以外的提醒條件，沒有條件時刪除 */
    private void sendItemAlertConditions(final int position) {
        // Re-sends this item's conditions minus every type "33" bundle. If none are left, the
        // item's conditions are deleted on the server instead. Both requests report to
        // syncCallback, which reloads alert data on success.
        StringBuilder builder = new StringBuilder();
        Bundle data = new Bundle();
        if (alertData.getParcelableArrayList(groupItemCodes[position]) == null || alertData.getParcelableArrayList(groupItemCodes[position]).size() == 0) {

        } else {
            for (int i=0; i<alertData.getParcelableArrayList(groupItemCodes[position]).size(); i++) {
                Bundle bundle = (Bundle) alertData.getParcelableArrayList(groupItemCodes[position]).get(i);
                // For example, bundles of type "33" and "x" (value "5", count "2") give "x_5__2,".
                // A single "33" bundle gives an empty string and leads to the delete request
                // below.
                if (!bundle.getString("ConditionType").equals("33")) {
                    builder.append(bundle.getString("ConditionType"))
                        .append("_")
                        .append(bundle.getString("ConditionValue"))
                        .append("__")
                        .append(bundle.getString("ConditionCount"))
                        .append(",");
                    }
            }
        }
        builder.append("");
        functionHost.start2();
        // An empty string means no conditions remain, so the delete request is used instead of
        // setting an empty list.
        if (builder.toString().length() > 0) {
            handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(
                    QueryBuilder.getInstance().buildCaSet(groupItemCodes[position], builder.toString(), PhoneStore.phoneNumber),
                    syncCallback));
        } else {
            handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(
                    QueryBuilder.getInstance().buildCaDelete(groupItemCodes[position], PhoneStore.phoneNumber),
                    syncCallback));
        }
    }

    /**
     * ViewHolder of EditListAdapter.
     */
    private class EditViewHolder {
        DratetoCheckBox deleteCheckBox;
        ImageView hornIcon, moveIcon;
        TextView newsIcon, alertIcon;
        DratetoTextView nameView;
        TextView subName1View, subName2View;
    }

    private class AlertViewHolder {
        ImageView deleteIcon;
        TextView conditionView;
        DratetoTextView nameView;
        TextView subName1View, subName2View;
    }


    /**
     * Shared reply handler for sendItemAlertConditions. On success it enables the first "02"
     * setting, saves the settings and reloads alert data; that reload dismisses the progress
     * itself.
     */
    private Listener syncCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            String resultCode = ParserTelegram.parseReturnCode(StockAppUtils.bytesToString(response.rawData));
            if (response.resultCode == 0 && response.errorCode == 0 && resultCode.equals("000")) {
                for (AlertCache.AlertSetting item : AlertCache.getInstance().getSettings()) {
                    if (item.code.equals("02")) {
                        item.enabled = true;
                        break;
                    }
                }
                StockAppUtils.saveNotificationSettings(activity);
                loadGroupData();
            } else {
                // The failure toast shows the parsed return code, while the other handlers show
                // response.message.
                ToastUtil.showToast(activity, resultCode);
                functionHost.dismissProgress();
            }
        }
        @Override
        public void onDisconnect() {
            ToastUtil.showToast(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionHost.dismissProgress();
        }
    };

    private StockSelectListener itemSelectListener;

    // 提醒項目點擊監聽
    AdapterView.OnItemClickListener alertItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
            String alertFile = null;

            // 如果有市場代碼 則查找警訊
            if (((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType != null) {
                alertFile = StockAppUtils.lookupAlertValue(activity, ((STKItem) groupItemData.getParcelable(groupItemCodes[position])).marketType);
            }

            if (alertFile != null) {
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "AlertNotification");

                Bundle data = new Bundle();
                data.putParcelable("stkItem", groupItemData.getParcelable(groupItemCodes[position]));

                config.putBundle("Config", data);
                functionHost.loadState(config);
            }
        }

    };

    /**
     * 儲存群組編輯結果，成功後更新本地端資料。
     */
    private void saveGroupEdits(){
        // Sends the group's new contents, meaning the kept codes in their current order plus the
        // removed codes, to the server. On success it applies the same change to the local arrays
        // and stores, syncs with the cloud when possible, and then posts MSG_FINISH.
        StringBuilder leaveItems = new StringBuilder(), removeItems = new StringBuilder();

        // Splits the codes by their delete mark, keeping the current order. For example, [A, B, C]
        // with B marked true gives leaveItems "A,C," and removeItems "B,". A false mark keeps the
        // item.
        for (String item : groupItemCodes) {
            if(deleteSet.containsKey(item) && deleteSet.getBoolean(item)){
                removeItems.append(item).append(",");
            }else{
                leaveItems.append(item).append(",");
            }
        }

        // The timestamp is formatted from the current time adjusted by the server time difference.
        // The same value is later passed to saveGroup and updateToPhoneDatabase.
        accountCode = StockAppUtils.formatCurrentDateTime(NetworkManager.getInstance().serverTimeDiff);
        // The key returned for the kept codes is stored in a field, because the reply callback
        // saves the group under it.
        savedGroupKey = primaryDataSource.insertStockEntry(activity, groupId, leaveItems.toString());

        if(leaveItems.length() == 0){
            // When every item is removed, "SOULD_SOUND_PLAY" is stored as "0" before the request
            // is sent.
            SqliteCacheUtil.saveString(activity, "SOULD_SOUND_PLAY", "0");
        }

        // do saving action
        StringBuilder orderedCodes = new StringBuilder();

        if(primaryDataSource.isGroupEditable(activity)){

            // Re-joins the "@"-split group name with a trailing "@" after each part. For example,
            // "a@b" becomes "a@b@". If the group is not editable, the string stays empty.
            savedCodeParts = primaryDataSource.getStockData(activity).getGroupName(false).split("@");
            for (String part : savedCodeParts) {
                orderedCodes.append(part).append("@");
            }
        }else{
            orderedCodes.append("");
        }
        boolean isOpenEditGroupName = activity.getResources().getBoolean(FlagResourceIds.IsOpenEditGroupName);

        // The condition uses the non-short-circuit &, so both flags are always evaluated before
        // concatIf receives the result.
        groupNameToSave = StockAppUtils.concatIf(
                isOpenEditGroupName & (!CommonInfo.showVolumeLine),
        savedGroupKey, orderedCodes.toString());

        String reassigned = PluginRegistry.actionHandler.translate(groupNameToSave);

        // A non-null translation replaces both the name sent to the server and the key used by the
        // local saves in the reply.
        if(reassigned != null){
            groupNameToSave = reassigned;
            savedGroupKey = reassigned;
        }

      handleResultCode(PublishTelegram.getInstance().sendStockQuery("S",
          QueryBuilder.getInstance().buildSetGroupStocks(activity, CommonInfo.appVersion, accountCode, groupNameToSave,
              primaryDataSource.formatEntry(activity, groupId, removeItems.toString())),
              new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {

            // busy is cleared on any reply, success or failure, and also in onDisconnect.
            busy = false;
            // Unlike the alert requests, only the transport resultCode and errorCode are checked
            // here; no return code is parsed.
            if(response.resultCode == 0 && response.errorCode == 0){

                primaryDataSource.saveGroup(activity, accountCode, savedGroupKey, null);

                // Raises showFlag if speech is now on and differs from its state on entry,
                // mirroring the TTS switch rule.
                if(CommonInfo.showHistogram && originalReportPrice != CommonInfo.showHistogram){
                    CommonInfo.showFlag = true;
                }

                // Drops the cached stock-name list for this app version and token, so it is built
                // again from the new group contents.
                SqliteCacheUtil.deleteCache(activity, "LIST_STK_NAME_" + CommonInfo.appVersion + "_" + CommonInfo.token);

                // split drops the trailing empty field, so "A,C," gives [A, C]. An empty
                // leaveItems gives [""], which both adapters count as zero rows.
                groupItemCodes = leaveItems.toString().split(",");
                for (String item : removeItems.toString().split(",")) {
                    groupItemData.remove(item);
                }

                // All marks are cleared because the marked items are gone. Keeping them would mark
                // items that no longer exist.
                deleteSet.clear();

                StockAppUtils.updateToPhoneDatabase(activity, accountCode, savedGroupKey);

                // If the activity can sync and performAction accepts the job, MSG_FINISH waits for
                // onSynced. Otherwise it is sent at once. Either way it is sent exactly once per
                // successful save.
                if(!(activity instanceof CloudSyncOperations) || !((CloudSyncOperations)activity).performAction(groupId, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                    
                    @Override
                    public void onSynced(boolean synced) {
                        handler.sendEmptyMessage(MSG_FINISH);
                    }
                })){
                    handler.sendEmptyMessage(MSG_FINISH);
                }

            }else{
                ToastUtil.showToast(activity, response.message);
                functionHost.dismissProgress();
            }
        }
        @Override
        public void onDisconnect() {
            busy = false;
            ToastUtil.showToast(activity,
                    layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionHost.dismissProgress();
        }
    }));
    }

    /**
     * 載入群組資料
     */
    private void loadGroupData() {
        // Fetches all alert conditions and posts them as MSG_LOAD. The request type depends on the
        // app version, and each branch uses its own parser.
        functionHost.start2();

        int cmdId = -1;

        // The versions "FEA", "FET" and "FE1" use the stock query and parseConditionList; all
        // others use the RDX query and parseConditionTerms.
        if (CommonInfo.appVersion.equals("FEA") || CommonInfo.appVersion.equals("FET") || CommonInfo.appVersion.equals("FE1")) {
            // 取得警示項目
            cmdId = PublishTelegram.getInstance().sendStockQuery("S",
                    QueryBuilder.getInstance().buildAlertQuery(""),
            new Listener() {
                @Override
                public void onMessage(TelegramResponse response) {
                    if (response.resultCode == 0 && response.errorCode == 0) {
                        // 取得既有警訊的商品
                        Message message = new Message();
                        message.what = MSG_LOAD;
                        message.obj = ParserTelegram.parseConditionList(StockAppUtils.bytesToString(response.rawData));
                        handler.sendMessage(message);
                    } else {
                        ToastUtil.showToast(activity, response.message);
                        functionHost.dismissProgress();
                    }
                    // The progress is dismissed on every reply, including the success path, before
                    // the handler has applied the data.
                    functionHost.dismissProgress();
                }

                @Override
                public void onDisconnect() {
                    ToastUtil.showToast(activity,
                            layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    functionHost.dismissProgress();
                }
            });
        } else {
            cmdId = PublishTelegram.getInstance().sendRdxGetQuery(
                    QueryBuilder.getInstance().buildCaGet("", PhoneStore.phoneNumber), new Listener() {
                        @Override
                        public void onMessage(TelegramResponse response) {
                            String resultCode = ParserTelegram.parseReturnCode(StockAppUtils.bytesToString(response.rawData));
                            // As with the other RDX calls, "000" together with zero codes counts
                            // as success, and "005" fails without a toast.
                            if (response.resultCode == 0 && response.errorCode == 0 && resultCode.equals("000")) {
                                Message msg = new Message();
                                msg.what = MSG_LOAD;
                                msg.obj = ParserTelegram.parseConditionTerms(StockAppUtils.bytesToString(response.rawData));
                                handler.sendMessage(msg);
                            } else {
                                if (!resultCode.equals("005")) {
                                    ToastUtil.showToast(activity, response.message);
                                    functionHost.dismissProgress();
                                }
                            }
                            functionHost.dismissProgress();
                        }

                        @Override
                        public void onDisconnect() {
                            ToastUtil.showToast(activity,
                                    layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            functionHost.dismissProgress();
                        }
                    });

        }

        // A negative command id means the request was not sent. Its error message is shown and no
        // reply will follow.
        if (cmdId < 0) {
            ToastUtil.showToast(activity, getErrorMessage2(cmdId));
            functionHost.dismissProgress();
        }
    }

    /**
     * Created with Handler(Callback), so it runs on the looper of the thread that constructed the
     * fragment. All state changes from network replies pass through here, which puts them in one
     * order.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            // Replaces alertData with the parsed bundle, which maps item codes to lists of
            // condition bundles, then redraws both pages and the delete-all button.
            case MSG_LOAD:
                // 取得警示項目成功，把取得的警訊紀錄下來
                alertData = (Bundle) msg.obj;

                // 更新提醒和群組列表
                editAdapter.notifyDataSetChanged();
                alertAdapter.notifyDataSetChanged();

                updateDeleteButton();
                return true;

            case MSG_DELETE_ITEM:
                // Removes only the code carried in msg.obj. The other items keep their conditions.
                alertData.remove((String)msg.obj);

                editAdapter.notifyDataSetChanged();
                alertAdapter.notifyDataSetChanged();

                updateDeleteButton();
                return true;

            // Both messages save the same way. busy blocks a second save until the reply arrives,
            // and reloadAfterSave keeps the screen open after MSG_FINISH.
            case MSG_CANCEL_EDIT:
            case MSG_DELETE_SELECTED:
                busy = true;
                reloadAfterSave = true;
                saveGroupEdits();
                return true;

            // Follows a successful delete-all: every local condition is dropped, both lists redraw
            // and the delete-all button is disabled.
            case MSG_CLEAR:
                alertData.clear();

                editAdapter.notifyDataSetChanged();
                alertAdapter.notifyDataSetChanged();

                updateDeleteButton();
                return true;

            case MSG_FINISH:
                // 移除群組資料
                secondaryDataSource.removeList(activity, groupId);
                if (!reloadAfterSave) {
                    activity.onBackPressed();
                } else {
                    edited = false;
                    editAdapter.notifyDataSetChanged();
                    alertAdapter.notifyDataSetChanged();
                }
                return true;

            default:
                return false;
            }
        }
    });
}
