package com.drateto.function;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import theme.ThemeColor;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;

import java.util.ArrayList;

public class FinanceListManager extends BaseStockFragment {
    private androidx.core.widget.ScrollerCompat refreshLayout;
    private Bundle savedState;
    private Bundle itemBundle;
    private Bundle configBundle3;
    private String category;
    private String[] codes;
    private String[] optionValues;
    private String[] filterNames;
    private NCData ncData;
    private ArrayList<STKItem> displayItems;
    private View headerView;
    private View rootView;
    private TextView countText;
    private ExpandableListView customExpandableList;
    private CustomGroupAdapter customAdapter;
    private String groupId;
    private final int maxRetries;
    private boolean fullRedraw;
    private final int codeFontFactor;
    private int displayMode;
    private boolean pageActive;
    private int listPosition;
    private boolean headerExpanded;
    private boolean crossExchangeEnabled;
    private boolean internationalFlag;
    private boolean customMode;
    private boolean internationalAltMode;
    private boolean canEditGroup;
    private int pageSize;
    private int pageIndex;
    private boolean fieldQueryMode;
    private boolean itemDataReceived;
    private boolean itemQueryPending;
    private int highlightIndex;
    private boolean serviceEQueryMode;
    private String exchangeCode;
    private Listener pushQueryCallback;
    private Handler uiHandler;
    private Handler timerHandler;
    private Handler deleteHandler;
    private Handler detailHandler;

    private void requestItemData(final STKItem item) {
        if (item == null)
            return ;

        String queryText;
        // With no NCData or an empty index list, the query carries blank field, title, end time
        // and last-index arguments; otherwise the labels are concatenated in order into one field
        // string and the last entry of indexes is sent, so indexes must be non-empty on that
        // branch.
        if (this.ncData == null || ncData.indexes.isEmpty()) {
            queryText = QueryBuilder.getInstance().BuildNCEXQuery(true, item.code, item.marketType, "", "", "", "");
        } else {
            StringBuilder field = new StringBuilder();
            for (int index = 0; index < ncData.labels.size(); index++) {
                field.append(ncData.labels.get(index));
            }
            queryText = QueryBuilder.getInstance().BuildNCEXQuery(true, item.code, item.marketType, String.valueOf(field), ncData.title, String.valueOf(ncData.endTime), String.valueOf(ncData.indexes.get(ncData.indexes.size() - 1)));
        }
        final PublishTelegram publishTelegram = PublishTelegram.getInstance();
        // The returned sequence is kept in highlightIndex; a negative value means the query was
        // not sent, and it is handled after the call rather than in the callback.
        highlightIndex = publishTelegram.sendStockQuery(publishTelegram.getExchangeServiceType(item.code, true), queryText, new Listener() {
            @Override
            public void onMessage(TelegramResponse telegramResponse) {
                // Clear the pending flag before any branch so a failed or mismatched reply still
                // allows the next query.
                itemQueryPending = false;
                if (useUiHandler) {
                    uiHandler.sendEmptyMessage(1);
                } else {
                    functionHost.dismissProgressDialog();
                }
                // Only a reply with both result and status codes at zero is parsed; any other
                // reply dismisses the progress indicator and schedules nothing, so the item is not
                // polled again from here.
                if (telegramResponse.resultCode == 0 && telegramResponse.statusCode == 0) {
                    byte[] responseData = AppConfigHelper.copyAll(telegramResponse.content);
                    try {
                        // Only the first parsed record is used; an empty result throws and is
                        // handled by the five-second retry below.
                        NCData data = (NCData) ParserTelegram.parseNCData(item, responseData).get(0);
                        // A reply for a different symbol is treated as stale: the cached NCData is
                        // dropped so the next query is rebuilt from scratch, and a retry is
                        // scheduled sooner.
                        if (item.code.equals(data.symbol)) {
                            Message message = Message.obtain();
                            // Message codes come from configBundle3 keyed by item code, so each
                            // item has its own what value and removeCallbacksAndMessages only
                            // cancels that item's pending refresh.
                            message.what = configBundle3.getInt(item.code);
                            message.obj = data;
                            timerHandler.sendMessage(message);

                            // Cancel any refresh already queued for this item before scheduling
                            // the next, so only one timer per item is ever outstanding.
                            detailHandler.removeCallbacksAndMessages(configBundle3.getInt(item.code));
                            itemDataReceived = true;
                            Message message1 = Message.obtain();
                            message1.what = configBundle3.getInt(item.code);
                            message1.obj = item;
                            // After a good reply the item is refreshed again in 60 seconds; the
                            // failure paths use 5 seconds.
                            detailHandler.sendMessageDelayed(message1, 60 * 1000);
                        } else {
                            detailHandler.removeCallbacksAndMessages(configBundle3.getInt(item.code));
                            ncData = null;
                            itemDataReceived = true;
                            Message message = Message.obtain();
                            message.what = configBundle3.getInt(item.code);
                            message.obj = item;
                            detailHandler.sendMessageDelayed(message, 5 * 1000);
                        }
                    } catch (Exception exception) {
                        detailHandler.removeCallbacksAndMessages(configBundle3.getInt(item.code));
                        itemDataReceived = true;
                        Message message = Message.obtain();
                        message.what = configBundle3.getInt(item.code);
                        message.obj = item;
                        detailHandler.sendMessageDelayed(message, 5 * 1000);
                    }
                }
            }

            @Override
            public void onDisconnect() {
                itemQueryPending = false;
                if (useUiHandler) {
                    uiHandler.sendEmptyMessage(1);
                } else {
                    functionHost.dismissProgressDialog();
                }
                detailHandler.removeCallbacksAndMessages(configBundle3.getInt(item.code));
                itemDataReceived = true;
                Message message = Message.obtain();
                message.what = configBundle3.getInt(item.code);
                message.obj = item;
                detailHandler.sendMessageDelayed(message, 5 * 1000);
            }
        });

        // A negative sequence means the send was refused; report it and dismiss progress here,
        // since no callback will arrive to do so.
        if (highlightIndex < 0) {
            handleResultCode(highlightIndex);
            if (useUiHandler) {
                uiHandler.sendEmptyMessage(1);
            } else {
                functionHost.dismissProgressDialog();
            }
        }
    }

    /**
     * Expands every group, then either defers the custom-group load to the UI handler or sends a
     * paged range query for the current category.
     */
    private void requestListData()
    {
        if (customExpandableList != null)
        {
        // Groups are expanded every time data is requested so that rows stay visible after a
        // reload.
        for(int z = 0 ; z < customAdapter.getGroupCount() ; z++)
         customExpandableList.expandGroup(z);
        }

        if (configBundle.getBoolean("Custom", false))
        {
            // Custom groups load through UI handler message 11 after 100 ms instead of a network
            // range query.
            uiHandler.sendEmptyMessageDelayed(11,100);
        }
        else if (category != null) {
            functionHost.showProgressDialog();
            int sequence;
            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            if (fieldQueryMode) {
                String serviceType = publishTelegram.getCodeServiceType(category, true);
                // The start offset is pageIndex times pageSize; for example page 2 with a page
                // size of 20 starts at item 40 and asks for 20 items.
                sequence = publishTelegram.sendStockQuery(serviceType, QueryBuilder.getInstance().BuildRangeQuery(this.category, "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN", pageIndex * pageSize, pageSize), pushQueryCallback);
            } else if (serviceEQueryMode) {
                // This mode always sends to service type "E" instead of the type derived from the
                // category.
                sequence = PublishTelegram.getInstance().sendStockQuery("E", QueryBuilder.getInstance().BuildRangeDefault(category, pageIndex * pageSize, pageSize), pushQueryCallback);
            } else {
                sequence = PublishTelegram.getInstance().sendStockQuery(publishTelegram.getCodeServiceType(category, true), QueryBuilder.getInstance().BuildRangeDefault(category, pageIndex * pageSize, pageSize), pushQueryCallback);
            }
            // The sequence is handed to handleResultCode whether or not the send succeeded;
            // replies arrive through pushQueryCallback.
            handleResultCode(sequence);
        }
    }

    /**
     * Builds the custom action bar view for one of three modes: custom group, hot list, or the
     * default list with international and custom variants. The view is attached only at the end.
     */
    private void setupActionBar(LayoutInflater inflater, ViewGroup container){
        getActionBar().G();
        getActionBar().A(true);
        getActionBar().B(false);
        getActionBar().v(null);

        // In custom-group mode the title is the saved group name for groupId and tapping it
        // toggles the header group panel.
        if (configBundle.getBoolean("Custom", false)){
            rootView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);

            rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.primary));

            countText = (TextView) rootView.findViewById(ViewIds.text);
            countText.setText(savedState.getString(groupId));
            Drawable countTextIcon = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
            countTextIcon.setBounds(0, 0, (int) DisplayUtil.pxToDp(activity, 16), (int) DisplayUtil.pxToDp(activity, 16));
            countText.setCompoundDrawablePadding((int) DisplayUtil.pxToDp(activity, 5));
            countText.setCompoundDrawables(null, null, countTextIcon, null);
            countText.setTextColor(Color.WHITE);

            rootView.findViewById(ViewIds.right_two).setBackgroundResource(DrawableRes.icon_simple_quote);
            rootView.findViewById(ViewIds.right_two).setVisibility(View.VISIBLE);
            // Action buttons start disabled and are expected to be enabled once list data is
            // ready.
            rootView.findViewById(ViewIds.right_two).setEnabled(false);
            rootView.findViewById(ViewIds.right_two).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchListMode();
                }
            });

            ((Button) rootView.findViewById(ViewIds.right)).setBackgroundResource(DrawableRes.btn_actionbar_setting);
            ((Button) rootView.findViewById(ViewIds.right)).setVisibility(View.VISIBLE);
            ((Button) rootView.findViewById(ViewIds.right)).setEnabled(false);
            ((Button) rootView.findViewById(ViewIds.right)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // canEditGroup is cleared before opening the editor, so a second tap cannot
                    // open it twice until the flag is set again.
                    if (canEditGroup){
                        canEditGroup = false;
                        Bundle d = new Bundle();
                        d.putString("FunctionType", "EventManager");
                        d.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle configBundle = new Bundle();
                        configBundle.putString("Gid", groupId);
                        configBundle.putString("GroupName", savedState.getString(groupId));
                        // The editor receives the current codes and item bundle as they are at tap
                        // time.
                        configBundle.putStringArray("GroupItemCode", codes);
                        configBundle.putParcelable("GroupItemData", itemBundle);
                        d.putBundle("Config", configBundle);

                        functionHost.doFunctionEvent(d);
                    }
                }
            });

            countText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The header panel's visibility, arrow icon and title colour all follow
                    // headerExpanded; the three must be changed together.
                    headerExpanded = !headerExpanded;
                    if (headerExpanded) {
                        Drawable countTextIcon = activity.getResources().getDrawable(DrawableRes.btn_more_up_v3);
                        countTextIcon.setBounds(0, 0, (int) DisplayUtil.pxToDp(activity, 16), (int) DisplayUtil.pxToDp(activity, 16));
                        countText.setCompoundDrawables(null, null, countTextIcon, null);
                        countText.setTextColor(-16732417);
                        headerView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.VISIBLE);

                    } else {
                        Drawable countTextIcon = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
                        countTextIcon.setBounds(0, 0, (int) DisplayUtil.pxToDp(activity, 16), (int) DisplayUtil.pxToDp(activity, 16));
                        countText.setCompoundDrawables(null, null, countTextIcon, null);
                        countText.setTextColor(Color.WHITE);

                        headerView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });

            countText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On touch down the title briefly shows the colour of the opposite state as
                    // press feedback; returning false lets the click listener still receive the
                    // tap.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (headerExpanded)
                            ((TextView)v).setTextColor(Color.WHITE);
                        else
                            ((TextView)v).setTextColor(-16732417);
                    }
                    return false;
                }
            });
        }
        else if (configBundle.getBoolean("Hot", false)) {
            rootView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);

            rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.primary));

            countText = (TextView) rootView.findViewById(ViewIds.text);

            countText.setText(configBundle.getString("FunctionName"));
            countText.setTextColor(Color.WHITE);

            Drawable countTextIcon = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
            countTextIcon.setBounds(0, 0, (int) DisplayUtil.pxToDp(activity, 16), (int) DisplayUtil.pxToDp(activity, 16));
            countText.setCompoundDrawablePadding((int) DisplayUtil.pxToDp(activity, 5));
            countText.setCompoundDrawables(null, null, countTextIcon, null);

            rootView.findViewById(ViewIds.right_two).setBackgroundResource(DrawableRes.icon_simple_quote);
            rootView.findViewById(ViewIds.right_two).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.right_two).setEnabled(false);
            rootView.findViewById(ViewIds.right_two).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchListMode();
                }
            });

            ((Button) rootView.findViewById(ViewIds.right)).setBackgroundResource(DrawableRes.btn_actionbar_setting);
            ((Button) rootView.findViewById(ViewIds.right)).setVisibility(View.INVISIBLE);
            ((Button) rootView.findViewById(ViewIds.right)).setEnabled(false);
            ((Button) rootView.findViewById(ViewIds.right)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canEditGroup){
                        canEditGroup = false;
                        Bundle d = new Bundle();
                        d.putString("FunctionType", "EventManager");
                        d.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle configBundle = new Bundle();
                        configBundle.putString("Gid", groupId);
                        configBundle.putString("GroupName", savedState.getString(groupId));
                        configBundle.putStringArray("GroupItemCode", codes);
                        configBundle.putParcelable("GroupItemData", itemBundle);
                        d.putBundle("Config", configBundle);

                        functionHost.doFunctionEvent(d);
                    }
                }
            });

            countText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    headerExpanded = !headerExpanded;
                    if (headerExpanded) {
                        Drawable countTextIcon = activity.getResources().getDrawable(DrawableRes.btn_more_up_v3);
                        countTextIcon.setBounds(0, 0, (int) DisplayUtil.pxToDp(activity, 16), (int) DisplayUtil.pxToDp(activity, 16));
                        countText.setCompoundDrawables(null, null, countTextIcon, null);
                        countText.setTextColor(-16732417);
                        headerView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.VISIBLE);

                    } else {
                        Drawable countTextIcon = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
                        countTextIcon.setBounds(0, 0, (int) DisplayUtil.pxToDp(activity, 16), (int) DisplayUtil.pxToDp(activity, 16));
                        countText.setCompoundDrawables(null, null, countTextIcon, null);
                        countText.setTextColor(Color.WHITE);
                        headerView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });

            countText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (headerExpanded)
                            ((TextView)v).setTextColor(Color.WHITE);
                        else
                            ((TextView)v).setTextColor(-16732417);
                    }
                    return false;
                }
            });
        } else {
            // Only international lists with cross exchange enabled use the long-button layout;
            // every other case uses the normal layout.
            if (internationalFlag && crossExchangeEnabled)
                rootView = inflater.inflate(LayoutRes.actionbar_normal_v2_long_button, container, false);
            else if (customMode || internationalAltMode){

                rootView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
            } else
                rootView = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);


            countText = (TextView) rootView.findViewById(ViewIds.text);

            // Outside custom and hot modes the header group panel is always visible and has no
            // toggle.
            headerView.findViewById(ViewIds.finance_list_manager_header_group).setVisibility(View.VISIBLE);

            if (configBundle.getBoolean("Internation", false))
                countText.setText(layoutProperties.getProperty("INTERNATIONAL_TITLE"));
            else
                countText.setText(configBundle.getString("FunctionName"));

            Button rightButton = (Button) rootView.findViewById(ViewIds.right);

            // For international lists the right slot moves to right_two so the right slot can hold
            // the cross-exchange button.
            if (internationalFlag) {
                rightButton.setVisibility(View.GONE);
                rightButton = (Button) rootView.findViewById(ViewIds.right_two);
                rightButton.setVisibility(View.VISIBLE);
            }
            if (internationalFlag){
                if (crossExchangeEnabled){
                    Button intlSetting = (Button) rootView.findViewById(ViewIds.right);
                    intlSetting.setVisibility(View.VISIBLE);
                    intlSetting.setEnabled(false);
                    intlSetting.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.accent));
                    //获取TXT配置
                    intlSetting.setText(layoutProperties.getProperty("CrossExchangeFragment", "交叉匯率"));

                    intlSetting.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Leaving for another screen marks the page inactive first.
                            pageActive = false;
                            Bundle d = new Bundle();
                            d.putString("FunctionType", "EventManager");
                            d.putString("FunctionEvent", "CrossExchangeV2");
                            Bundle configBundle = new Bundle();

                            // The cross-exchange screen receives the currently displayed items
                            // together with this screen's market type and name.
                            configBundle.putParcelableArrayList("ItemSet", displayItems);
                            configBundle.putString("MarketType",  FinanceListManager.this.configBundle.getString("MarketType"));
                            configBundle.putString("FunctionName",  FinanceListManager.this.configBundle.getString("FunctionName"));

                            configBundle.putString("InternationalGroupCode", exchangeCode);

                            d.putBundle("Config", configBundle);

                            functionHost.doFunctionEvent(d);
                        }
                    });
                }
                rightButton.setBackgroundResource(DrawableRes.btn_actionbar_setting);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setEnabled(false);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageActive = false;
                        // Each list variant reads its own pair of cached keys; the stored value is
                        // split on commas into option values and display names, and both arrays go
                        // to the editor.
                        String originalStringA = SqliteCacheUtil.loadString(activity,"CUSTOMERINTERNATIONLIST0501");
                        optionValues = originalStringA.split(",");

                        String showStringA = SqliteCacheUtil.loadString(activity,"SHOWINTERNATIONLIST0501");
                        filterNames = showStringA.split(",");

                        Bundle b = new Bundle();
                        b.putString("FunctionType", "EventManager");
                        b.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle c = new Bundle();

                        c.putStringArray("OrignalInternationalName",optionValues);
                        c.putStringArray("ShowInternationalName",filterNames);

                        c.putString("InternationalGroupCode", exchangeCode);
                        b.putBundle("Config", c);

                        functionHost.doFunctionEvent( b);
                    }
                });

                // In international mode the list-mode toggle sits in right_three because right and
                // right_two are already used.
                rootView.findViewById(ViewIds.right_three).setBackgroundResource(DrawableRes.icon_simple_quote);
                rootView.findViewById(ViewIds.right_three).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.right_three).setEnabled(false);
                rootView.findViewById(ViewIds.right_three).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchListMode();
                    }
                });
            }
            else if (customMode){
                rightButton.setBackgroundResource(DrawableRes.btn_actionbar_setting);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setEnabled(false);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageActive = false;
                        String originalString = SqliteCacheUtil.loadString(activity,"CUSTOMERINTERNATIONLIST");
                        optionValues = originalString.split(",");

                        String showString = SqliteCacheUtil.loadString(activity,"SHOWINTERNATIONLIST");
                        filterNames = showString.split(",");

                        Bundle b = new Bundle();
                        b.putString("FunctionType", "EventManager");
                        b.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle c = new Bundle();


                        c.putStringArray("OrignalInternationalName",optionValues);
                        c.putStringArray("ShowInternationalName",filterNames);

                        c.putString("InternationalGroupCode", exchangeCode);
                        b.putBundle("Config", c);

                        functionHost.doFunctionEvent(b);
                    }
                });

                rootView.findViewById(ViewIds.right_two).setBackgroundResource(DrawableRes.icon_simple_quote);
                rootView.findViewById(ViewIds.right_two).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.right_two).setEnabled(false);
                rootView.findViewById(ViewIds.right_two).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchListMode();
                    }
                });
            }
            else if(internationalAltMode){
                rightButton.setBackgroundResource(DrawableRes.btn_actionbar_setting);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setEnabled(false);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageActive = false;
                        String originalString = SqliteCacheUtil.loadString(activity,"CUSTOMERINTERNATIONLIST0504");
                        optionValues = originalString.split(",");

                        String showString = SqliteCacheUtil.loadString(activity,"SHOWINTERNATIONLIST0504");
                        filterNames = showString.split(",");

                        Bundle b = new Bundle();
                        b.putString("FunctionType", "EventManager");
                        b.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle c = new Bundle();


                        c.putStringArray("OrignalInternationalName",optionValues);
                        c.putStringArray("ShowInternationalName",filterNames);

                        c.putString("InternationalGroupCode", exchangeCode);
                        b.putBundle("Config", c);

                        functionHost.doFunctionEvent(b);
                    }
                });

                rootView.findViewById(ViewIds.right_two).setBackgroundResource(DrawableRes.icon_simple_quote);
                rootView.findViewById(ViewIds.right_two).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.right_two).setEnabled(false);
                rootView.findViewById(ViewIds.right_two).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchListMode();
                    }
                });
            }
            else{
                // In the plain case the right slot holds only the list-mode toggle, with no
                // settings editor.
                rightButton.setBackgroundResource(DrawableRes.icon_simple_quote);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setEnabled(false);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchListMode();
                    }
                });
            }

        }
        // The finished view is installed only after every branch has set rootView.
        getActionBar().w(rootView);

    }
}
