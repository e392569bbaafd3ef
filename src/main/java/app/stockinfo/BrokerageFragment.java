/*
 * Shows one stock's broker-branch ranking as a tab panel of a parent fragment: a frequency picker,
 * buy/sell tabs, an info line and a list capped at five rows with a "see more" footer.
 * onCreateView builds and styles every view, then registers for STOCK_AFTER_NOTIFY_OTHER. Tab
 * clicks and frequency changes go out through setFrequencyTitle and come back through onObserved,
 * which copies the indexes into the inherited fields. The chosen buy or sell tab is also kept in a
 * preference that updateTabButtons reads. updateInfoPanel repaints the header and list from
 * pointTotalData after data arrives.
 */
package app.stockinfo;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.events.StockObserver;
import app.events.SettingsStore;
import app.navigation.StockAppUtils;
import app.net.AppLog;
import com.drateto.function.R;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoButton;

/**
 * Most fields used here (listView, frequencyNames, pointTotalData, mainTabType, subTabType and the
 * like) are inherited; this subclass supplies the views, colors and event wiring for them.
 */
public class BrokerageFragment extends BrokerBuySellPaidFragment implements
        StockObserver {
    /**
     * Prefix for preference keys, so the tab choice is stored under keyPrefix + "subTabType";
     * every read and write goes through the same concatenation.
     */
    private static String keyPrefix = "e";
    private TextView descriptionText;
    /**
     * Copied from configBundle in onCreateView and passed on under "fun_id" when "see more" opens
     * the full list.
     */
    private String funId;
    /**
     * Set from the "changetab" config flag in onCreateView and cleared in onViewCreated, so the
     * support check there runs at most once per flag.
     */
    boolean changeTab = false;

    @Override
    public void hideLoading() {
        super.hideLoading();
        // After the inherited hide, broadcasts a scroll notice with no payload to anything
        // registered for NEWSTOCKDETAIL_SCROLLY_NOTIFY.
        SettingsStore.helper.dispatch(ObserverType.NEWSTOCKDETAIL_SCROLLY_NOTIFY, null, null);
    }

    // Shows at most five rows, each a sixth of the list height.
    private class BrokerageListAdapter extends AgentListAdapter{
        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View view = super.getView(arg0, arg1, arg2);
            LayoutParams params = view.getLayoutParams();
            // The height is derived from the list's current height, so a 600px list gives rows of
            // 100px each.
            params.height = listView.getHeight() / 6;
            return view;
        }

        @Override
        public int getCount() {
            // With 12 records only 5 rows are built; with 3 records all 3 appear.
            return Math.min(super.getCount(), 5);
        }
    }

    @Override
    public void onViewCreated(View arg0, Bundle arg1) {
        super.onViewCreated(arg0, arg1);
        // onCreateView has already read changeTab from the config, so the check depends on that
        // order; it also needs a resumed parent.
        if(changeTab && getParentFragment() != null
            && getParentFragment().isResumed()) {
            changeTab = false;
            // Picks between the content layout and the not-supported view; only the supported
            // branch resets to the first main tab and reloads the stock.
            if(StockAppUtils.hasCachedFunction(activity, stockItem, "100054")) {
                contentLayout.setVisibility(View.VISIBLE);
                notSupportView.setVisibility(View.GONE);
                mainTabType = 0;
                onStockChanged();
            } else {
                contentLayout.setVisibility(View.GONE);
                notSupportView.setVisibility(View.VISIBLE);
            }
        }
    }

    private View.OnClickListener seeMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// The parent fragment is told first with request code 1002, result code 0 and no
        	// intent, before the new state is loaded.
        	getParentFragment().onActivityResult(1002, 0, null);
            Bundle bundle = new Bundle();
            bundle.putString("FunctionEvent", "NewStockDetail_NativeSpBroker");
            bundle.putString("FunctionType", "EventManager");

            Bundle config = new Bundle();
            config.putString("stkID", stockCode);
            config.putParcelable("stkItem", stockItem);
            config.putBoolean("isSeeMore", true);
            config.putBoolean("NewStockDetail", false);
            config.putBoolean("back", true);
            config.putString("fun_id", funId);
            config.putInt("CompositeKey", compositeKey);
            // The nested "Config" bundle carries the stock, this panel's fun_id and compositeKey,
            // with isSeeMore set so the next state opens the full list.
            bundle.putBundle("Config", config);

            functionHost.loadState(bundle);
        }
    };

    @Override
    protected void updateInfoPanel() {
        // With no data, the date and title are cleared rather than left showing the previous
        // stock's values.
        if (pointTotalData != null) {
            infoDate.setText(pointTotalData.date);
            // The title color follows its text: a buy marker is checked first, then a sell marker,
            // and anything else gets a third color, so a title holding both gets the buy color.
            if (pointTotalData.title.contains("買")) {
                infoTitle.setTextColor(-5308416);
            } else if (pointTotalData.title.contains("賣")) {
                infoTitle.setTextColor(-16743424);
            } else {
                infoTitle.setTextColor(-5736448);
            }
            infoTitle.setText(pointTotalData.title);
        } else {
            infoDate.setText("");
            infoTitle.setText("");
        }
        frequencyText.setText(frequencyNames[frequencyIndex]);
        listTabArrow.setVisibility(View.VISIBLE);

        //update listview title
        String[] optionKeys = listTitleOptions[listTitleIndex].split(",");
        // Each option string is comma-separated; with "A,B,C" the first three columns show A, B
        // and C and the fourth is hidden. Columns beyond the four views are ignored.
        for (int i = 0; i < listSubjectViews.length; i++) {
            listSubjectViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,12));
            listSubjectViews[i].setTextColor(-6050126);
            if(mainTabType == 0){
                listSubjectViews[i].setBackgroundColor(-15195867);
                listSubjectViews[i].setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
            }else if(mainTabType == 1){
                listSubjectViews[i].setBackgroundColor(-16184821);
                listSubjectViews[i].setGravity(Gravity.CENTER);
            }
            if (i >= optionKeys.length) {
                listSubjectViews[i].setVisibility(View.GONE);
            } else {
                listSubjectViews[i].setVisibility(View.VISIBLE);
                listSubjectViews[i].setText(optionKeys[i]);
            }

        }

        // Only main tab 0 rebinds and refreshes the list; other main tab values leave the
        // adapter's data unchanged.
        if(mainTabType == 0){
            listMainTitle.getLayoutParams().width = DisplayUtil.scaledPx(activity, 75);
            listMainTitle.setText("券商分點");
            listView.setAdapter(agentListAdapter);
            agentListAdapter.setData(pointTotalData);
            agentListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The empty body replaces the inherited loading display, so nothing appears while loading,
     * while hideLoading still runs its inherited code.
     */
    @Override
    public void showLoading() {

    }

    /**
     * Reads the same three keys that setFrequencyTitle writes, so fragments registered for this
     * type follow the selection one of them broadcast.
     */
    @Override
    public void onObserved(ObserverType type, Bundle data, Bundle broadcasterCfg) {
        if (type == ObserverType.STOCK_AFTER_NOTIFY_OTHER) {
            // Bundle.getInt returns 0 for a missing key, so an incomplete bundle resets the index
            // to the first option.
            listTitleIndex = data.getInt("listviewTitleIndex");
            frequencyIndex = data.getInt("sel_index");
            frequencyText.setText(frequencyNames[frequencyIndex]);
            descriptionText.setText(frequencyTexts[frequencyIndex]);
            // The "mainTabType" key carries the buy/sell choice, not the main tab.
            subTabType = data.getInt("mainTabType");
            // updateTabButtons rereads the stored preference, so the value just received only
            // counts when no preference has been saved yet.
            updateTabButtons();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.info("onCreateView, Fragment: " + getClass().getSimpleName() + " {" + compositeKey + "}");
        // configBundle must be set before the view is created; both values are read here, ahead of
        // onViewCreated.
        funId = configBundle.getString("fun_id");
        changeTab = configBundle.getBoolean("changetab", false);
        //load properties
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        mainTabType = 0;//固定

        // The fragment owns rootView; all later lookups search inside it.
        rootView = inflater.inflate(R.layout.native_brokerage_buy_sell_paid_classical,container, false);

        rootView.setBackgroundColor(-15657962);

        LinearLayout tabLayout = (LinearLayout)rootView.findViewById(R.id.tab_layout);
        tabLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity,30);

        frequencyTexts = activity.getResources().getStringArray(R.array.frequency_text);

        frequencyText = (TextView) rootView.findViewById(R.id.spinner_item_text);
        frequencyText.setBackgroundColor(-13880779);
        frequencyText.setTextColor(-1973791);
        frequencyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  DisplayUtil.dpToPx(activity,13));
        frequencyText.getLayoutParams().width = DisplayUtil.scaledPx(activity, 85);
        frequencyText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                frequencyPopup.show();
                frequencyText.setCompoundDrawables(null, null, frequencyArrowClose, null);
                frequencyText.setTextColor(-15954993);
            }
        });
        // setCompoundDrawables draws with each drawable's own bounds, so each arrow gets explicit
        // bounds before it is attached to the text view.
        frequencyArrowOpen = getResources().getDrawable(R.drawable.stockinfo_btn_open);
        frequencyArrowOpen.setBounds(0, 0, DisplayUtil.dpToPx(activity,15), DisplayUtil.dpToPx(activity, 12));
        frequencyArrowClose = getResources().getDrawable(R.drawable.stockinfo_btn_close);
        frequencyArrowClose.setBounds(0, 0, DisplayUtil.dpToPx(activity,15), DisplayUtil.dpToPx(activity, 12));

        frequencyPopup = new ListPopupWindow(activity);
        // Half the screen width, for example 540px on a 1080px screen.
        frequencyPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) / 2);
        frequencyPopup.setModal(true);
        frequencyPopup.setAnchorView(frequencyText);
        frequencyPopup.setHorizontalOffset(DisplayUtil.dpToPx(activity, 12));
        frequencyText.setText(frequencyNames[frequencyIndex]);
        frequencyText.setCompoundDrawables(null, null, frequencyArrowOpen, null);
        // The popup adapter gets the same frequencyNames array that frequencyText shows, so the
        // list positions line up with frequencyIndex.
        frequencyPopup.setAdapter(new FrequencyPopupAdapter(frequencyNames, true));
        frequencyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                frequencyText.setCompoundDrawables(null, null, frequencyArrowOpen, null);
                frequencyText.setTextColor(-1973791);
            }

        });

        infoLayout = (LinearLayout)rootView.findViewById(R.id.info_layout);

        infoDate = (TextView)rootView.findViewById(R.id.info_date);
        infoDate.setTextColor(-256);
        infoDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,13));

        descriptionText = (TextView)rootView.findViewById(R.id.info_description);

        descriptionText.setText(frequencyTexts[frequencyIndex]);
        descriptionText.setTextColor(-1973791);
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,13));

        infoTitle = (TextView)rootView.findViewById(R.id.info_title);
        infoTitle.setTextColor(-256);
        infoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,15));


        buyTab = (DratetoButton)rootView.findViewById(R.id.tab_buy);
        buyTab.setText("買超券商");
        buyTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,  DisplayUtil.dpToPx(activity,13));
        buyTab.setTextColor(-6050126);
        buyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repaints from the stored choice first; the lines after it then override the
                // colors for the newly picked buy tab.
                updateTabButtons();

                buyTab.setTextColor(-1973791);
                sellTab.setTextColor(-6050126);
                sellTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);

                subTabType = 0;
                // The choice is saved before reloading so updateTabButtons and later views read
                // the new value.
                setPrefInt(keyPrefix + "subTabType", subTabType);

                // Reload the data for the new tab, then broadcast the current indexes so listeners
                // stay in step.
                onStockChanged();
                setFrequencyTitle(frequencyIndex);
            }
        });

        sellTab = (DratetoButton)rootView.findViewById(R.id.tab_sell);
        sellTab.setText("賣超券商");
        sellTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,  DisplayUtil.dpToPx(activity,13));
        sellTab.setTextColor(-6050126);
        sellTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTabButtons();

                sellTab.setTextColor(-1973791);
                buyTab.setTextColor(-6050126);
                buyTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                // Same sequence as the buy tab, with 1 marking the sell side.
                subTabType = 1;
                setPrefInt(keyPrefix + "subTabType", subTabType);
                onStockChanged();
                setFrequencyTitle(frequencyIndex);
            }
        });
        // Shows the saved tab state before any click.
        updateTabButtons();

        listTitleLayout = (LinearLayout)rootView.findViewById(R.id.list_title);
        listTitleLayout.getLayoutParams().height =  DisplayUtil.dpToPx(activity,18);

        listMainTitle = (TextView)rootView.findViewById(R.id.list_main_title);
        listMainTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,12));
        listMainTitle.setTextColor(-6050126);
        listMainTitle.setBackgroundColor(-16184821);
        listMainTitle.getLayoutParams().width = DisplayUtil.scaledPx(activity, 75);
        listMainTitle.setText("券商分點");

        // Holds exactly four header columns; updateInfoPanel loops over this same array.
        listSubjectViews = new TextView[4];

        listSubject1 = (TextView)rootView.findViewById(R.id.list_subject1);
        listSubject2 = (TextView)rootView.findViewById(R.id.list_subject2);
        listSubject3 = (TextView)rootView.findViewById(R.id.list_subject3);
        listSubject4 = (TextView)rootView.findViewById(R.id.list_subject4);
        listSubjectViews[0] = listSubject1;
        listSubjectViews[1] = listSubject2;
        listSubjectViews[2] = listSubject3;
        listSubjectViews[3] = listSubject4;

        // Same header layout pass as in updateInfoPanel, run once here so the headers are right
        // before any data arrives.
        String[] optionKeys = listTitleOptions[listTitleIndex].split(",");
        for (int i = 0; i < listSubjectViews.length; i++) {
            listSubjectViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,12));
            listSubjectViews[i].setTextColor(-6050126);
            if(mainTabType == 0){
                listSubjectViews[i].setBackgroundColor(-15195867);
                listSubjectViews[i].setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
            }else if(mainTabType == 1){
                listSubjectViews[i].setBackgroundColor(-16184821);
                listSubjectViews[i].setGravity(Gravity.CENTER);
            }
            if (i >= optionKeys.length) {
                listSubjectViews[i].setVisibility(View.GONE);
            } else {
                listSubjectViews[i].setVisibility(View.VISIBLE);
                listSubjectViews[i].setText(optionKeys[i]);
            }
        }

        listTabArrow = (ImageView)rootView.findViewById(R.id.listview_title_tab_arrow);
        listTabArrow.setBackgroundColor(-15195867);
        listTitleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The column picker opens only on main tab 0, the only tab whose list
                // updateInfoPanel refills.
                if (mainTabType == 0) {
                    listTitlePopup.show();
                    listTabArrow.setImageDrawable(listArrowClose);
                }
            }
        });
        listArrowOpen = getResources().getDrawable(R.drawable.stockinfo_btn_open);
        listArrowOpen.setBounds(0, 0, DisplayUtil.dpToPx(activity,15), DisplayUtil.dpToPx(activity,12));
        listArrowClose = getResources().getDrawable(R.drawable.stockinfo_btn_close);
        listArrowClose.setBounds(0, 0, DisplayUtil.dpToPx(activity,15), DisplayUtil.dpToPx(activity,12));
        listTitlePopup = new ListPopupWindow(activity);
        // Screen width minus the scaled width of the fixed main-title column, so the popup covers
        // only the subject columns next to it.
        listTitlePopup.setWidth((int) DisplayUtil.getScreenWidth(activity) - DisplayUtil.scaledPx(activity,75));
        listTitlePopup.setModal(true);
        // Anchored to the first subject column so the popup opens beside the main title.
        listTitlePopup.setAnchorView(listSubject1);
        listTitlePopup.setAdapter(new ListTitlePopupAdapter(listTitleOptions, false));
        listTitlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                listTabArrow.setImageDrawable(listArrowOpen);
            }
        });
        listView = (ListView)rootView.findViewById(R.id.basedata_listview);
        // The capped adapter replaces the inherited agentListAdapter, so updateInfoPanel fills
        // this one.
        agentListAdapter = new BrokerageListAdapter();
        LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater2.inflate(R.layout.diagram_footer, null, false);
        footerView.setOnClickListener(seeMoreClickListener);
        footerView.findViewById(R.id.notification_patent_text).setVisibility(View.GONE);
        TextView hintMessage = (TextView)footerView.findViewById(R.id.hint_message);
        hintMessage.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        hintMessage.getLayoutParams().height = DisplayUtil.dpToPx(activity,32);
        hintMessage.setGravity(Gravity.CENTER);
        hintMessage.setTextColor(-8089709);
        hintMessage.setText(AppConfigHelper.getMessages(activity).getProperty("SEE_MORE"));
        hintMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,12));
        // The footer is added before setAdapter, which older ListView releases require for footers
        // to appear.
        listView.addFooterView(footerView);
        listView.setAdapter(agentListAdapter);
        // Not focusable, so the list itself does not take focus.
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);

        contentLayout = (LinearLayout)rootView.findViewById(R.id.content_layout);

        noDataText = (TextView)rootView.findViewById(R.id.no_data_text);
        noDataText.setText(layoutProperties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  DisplayUtil.dpToPx(activity,16));

        notSupportView = rootView.findViewById(R.id.view_not_support);
        notSupportView.setBackgroundColor(-16777216);
        ((TextView)notSupportView.findViewById(R.id.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
        ((TextView)notSupportView.findViewById(R.id.text)).setText(layoutProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));

        // Registered as the last step, after every view used by onObserved exists; onDestroyView
        // removes it.
        SettingsStore.helper.register(this, ObserverType.STOCK_AFTER_NOTIFY_OTHER);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView so a destroyed view no longer gets events.
        SettingsStore.helper.unregister(this, ObserverType.STOCK_AFTER_NOTIFY_OTHER);
    }

    private void updateTabButtons() {
        // The current value is only the fallback; a saved preference always takes priority.
        subTabType = getPrefInt(keyPrefix+"subTabType", subTabType);
        // Zero paints the buy tab as pressed; any other value selects the sell tab.
        if(subTabType == 0){
            buyTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            buyTab.setTextColor(-1973791);
            sellTab.setTextColor(-6050126);
            sellTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        } else {
            sellTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            sellTab.setTextColor(-1973791);
            buyTab.setTextColor(-6050126);
            buyTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        }
    }

    @Override
    protected void setFrequencyTitle(int selIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt("listviewTitleIndex", listTitleIndex);
        bundle.putInt("sel_index", selIndex);
        // Stored under "mainTabType" although the value is the buy/sell choice; onObserved reads
        // it back into subTabType.
        bundle.putInt("mainTabType", subTabType);
        // Sent with no broadcaster config; receivers get only this bundle.
        SettingsStore.helper.dispatch(ObserverType.STOCK_AFTER_NOTIFY_OTHER, bundle, null);
    }

}
