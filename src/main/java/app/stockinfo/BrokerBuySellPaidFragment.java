package app.stockinfo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import app.navigation.StockAppUtils;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import com.drateto.function.R;
import com.drateto.telegram.parser.RDXParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeCMPointAgentData;
import com.drateto.variable.object.nativeafter.NativeCMPointTotalData;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;

/**
 * The paid brokers' entry and exit page (menu code "paid01"): the brokers that bought (subTabType
 * 0) or sold (1) the most of one stock over a chosen period (frequencyIndex), with one of the
 * column sets of listTitleOptions (listTitleIndex). The reply is the broker totals that
 * RDXParser.parseAgentTotal reads. BrokerageFragment shows the same data as a short panel.
 */
public class BrokerBuySellPaidFragment extends NativeStockPage {
    private static final String prefPrefix = "BrokerBuySellPaid";
    // The broker totals query (分點進出), sent like the other SpCM queries of the chip pages.
    private static final String queryName = "SpCMAgent";
    private static final int MSG_DATA = 0;

    protected String stockCode = "";
    protected View rootView;
    protected LinearLayout contentLayout;
    protected View notSupportView;
    protected LinearLayout infoLayout;
    protected TextView infoDate;
    protected TextView infoTitle;
    protected DratetoButton buyTab;
    protected DratetoButton sellTab;
    protected TextView frequencyText;
    protected ListPopupWindow frequencyPopup;
    protected Drawable frequencyArrowOpen;
    protected Drawable frequencyArrowClose;
    protected LinearLayout listTitleLayout;
    protected TextView listMainTitle;
    protected TextView listSubject1;
    protected TextView listSubject2;
    protected TextView listSubject3;
    protected TextView listSubject4;
    protected TextView[] listSubjectViews;
    protected ImageView listTabArrow;
    protected ListPopupWindow listTitlePopup;
    protected Drawable listArrowOpen;
    protected Drawable listArrowClose;
    protected ListView listView;
    protected AgentListAdapter agentListAdapter;

    // 0 lists the brokers one by one, the only mode with a column picker.
    protected int mainTabType = 0;
    // 0 the buying brokers, 1 the selling brokers.
    protected int subTabType = 0;
    protected int frequencyIndex = 0;
    protected int listTitleIndex = 0;
    protected String[] frequencyNames;
    protected String[] frequencyTexts;
    // Each entry is the titles of one column set, comma separated.
    protected String[] listTitleOptions;
    protected NativeCMPointTotalData pointTotalData;
    private int requestId = -1;

    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != MSG_DATA) {
                return false;
            }
            pointTotalData = (NativeCMPointTotalData) msg.obj;
            if (rootView == null) {
                return true;
            }
            boolean empty = pointTotalData == null || pointTotalData.agentDatas == null
                    || pointTotalData.agentDatas.size() == 0;
            if (noDataText != null) {
                noDataText.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
            updateInfoPanel();
            return true;
        }
    });

    private Listener dataCallback = new Listener() {
        @Override
        public void onMessage(TelegramResponse response) {
            functionHost.dismissProgress();
            // Only the reply to the latest request is drawn.
            if (response.requestId != requestId) {
                return;
            }
            NativeCMPointTotalData data = null;
            if (response.resultCode == 0 && response.errorCode == 0 && response.content != null
                    && response.content.indexOf("000") > 0) {
                data = RDXParser.parseAgentTotal(response.content);
            } else if (response.message != null) {
                ToastUtil.showToast(activity, response.message);
            }
            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_DATA, data));
        }

        @Override
        public void onDisconnect() {
            functionHost.dismissProgress();
            ToastUtil.showToast(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_DATA, null));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frequencyNames = activity.getResources().getStringArray(R.array.brokerage_frequency_names);
        frequencyTexts = activity.getResources().getStringArray(R.array.frequency_text);
        listTitleOptions = activity.getResources().getStringArray(R.array.brokerage_list_titles);
        frequencyIndex = getPrefIntLimited(prefPrefix + "frequencyIndex", 0, frequencyNames.length - 1);
        listTitleIndex = getPrefIntLimited(prefPrefix + "listTitleIndex", 0, listTitleOptions.length - 1);
        subTabType = getPrefInt(prefPrefix + "subTabType", 0);
        if (stockItem != null && stockItem.code != null) {
            stockCode = stockItem.code;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
        rootView = inflater.inflate(R.layout.native_brokerage_buy_sell_paid, container, false);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        notSupportView = rootView.findViewById(R.id.view_not_support);
        ((TextView) notSupportView.findViewById(R.id.text)).setText(layoutProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
        noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
        noDataText.setText(layoutProperties.getProperty("LISTVIEW_NO_DATA"));

        infoLayout = (LinearLayout) rootView.findViewById(R.id.info_layout);
        infoDate = (TextView) rootView.findViewById(R.id.info_date);
        infoTitle = (TextView) rootView.findViewById(R.id.info_title);
        ((TextView) rootView.findViewById(R.id.info_description)).setText(frequencyTexts[frequencyIndex]);

        frequencyArrowOpen = activity.getResources().getDrawable(R.drawable.stockinfo_btn_open);
        frequencyArrowOpen.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15), DisplayUtil.dpToPx(activity, 12));
        frequencyArrowClose = activity.getResources().getDrawable(R.drawable.stockinfo_btn_close);
        frequencyArrowClose.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15), DisplayUtil.dpToPx(activity, 12));
        frequencyText = (TextView) rootView.findViewById(R.id.spinner_item_text);
        frequencyText.setText(frequencyNames[frequencyIndex]);
        frequencyText.setCompoundDrawables(null, null, frequencyArrowOpen, null);
        frequencyPopup = new ListPopupWindow(activity);
        frequencyPopup.setModal(true);
        frequencyPopup.setAnchorView(frequencyText);
        frequencyPopup.setAdapter(new FrequencyPopupAdapter(frequencyNames, true));
        frequencyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                frequencyText.setCompoundDrawables(null, null, frequencyArrowOpen, null);
            }
        });
        frequencyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frequencyPopup.show();
                frequencyText.setCompoundDrawables(null, null, frequencyArrowClose, null);
            }
        });

        buyTab = (DratetoButton) rootView.findViewById(R.id.tab_buy);
        buyTab.setText("買超券商");
        sellTab = (DratetoButton) rootView.findViewById(R.id.tab_sell);
        sellTab.setText("賣超券商");
        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subTabType = view == buyTab ? 0 : 1;
                setPrefInt(prefPrefix + "subTabType", subTabType);
                paintTabs();
                onStockChanged();
            }
        };
        buyTab.setOnClickListener(tabListener);
        sellTab.setOnClickListener(tabListener);
        paintTabs();

        listTitleLayout = (LinearLayout) rootView.findViewById(R.id.list_title);
        listMainTitle = (TextView) rootView.findViewById(R.id.list_main_title);
        listMainTitle.setText("券商分點");
        listSubject1 = (TextView) rootView.findViewById(R.id.list_subject1);
        listSubject2 = (TextView) rootView.findViewById(R.id.list_subject2);
        listSubject3 = (TextView) rootView.findViewById(R.id.list_subject3);
        listSubject4 = (TextView) rootView.findViewById(R.id.list_subject4);
        listSubjectViews = new TextView[]{listSubject1, listSubject2, listSubject3, listSubject4};
        listTabArrow = (ImageView) rootView.findViewById(R.id.listview_title_tab_arrow);
        listArrowOpen = activity.getResources().getDrawable(R.drawable.stockinfo_btn_open);
        listArrowClose = activity.getResources().getDrawable(R.drawable.stockinfo_btn_close);
        listTabArrow.setImageDrawable(listArrowOpen);
        listTitlePopup = new ListPopupWindow(activity);
        listTitlePopup.setModal(true);
        listTitlePopup.setAnchorView(listSubject1);
        listTitlePopup.setAdapter(new ListTitlePopupAdapter(listTitleOptions, false));
        listTitlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listTabArrow.setImageDrawable(listArrowOpen);
            }
        });
        listTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mainTabType == 0) {
                    listTitlePopup.show();
                    listTabArrow.setImageDrawable(listArrowClose);
                }
            }
        });

        listView = (ListView) rootView.findViewById(R.id.basedata_listview);
        agentListAdapter = new AgentListAdapter();
        listView.setAdapter(agentListAdapter);
        updateInfoPanel();
        return rootView;
    }

    private void paintTabs() {
        buyTab.setBackgroundResource(subTabType == 0 ? R.drawable.btn_system_setting_custom_v2_pressed : R.drawable.btn_system_setting_custom_v2);
        sellTab.setBackgroundResource(subTabType == 1 ? R.drawable.btn_system_setting_custom_v2_pressed : R.drawable.btn_system_setting_custom_v2);
    }

    @Override
    public void showItem(STKItem item) {
        super.showItem(item);
        stockCode = item.code != null ? item.code : "";
    }

    /**
     * Called when the page is shown: loads the data when the stock has the broker function
     * ("100054"), otherwise shows the not-supported view.
     */
    @Override
    public void showLoading() {
        super.showLoading();
        if (StockAppUtils.hasCachedFunction(activity, stockItem, "100054")) {
            contentLayout.setVisibility(View.VISIBLE);
            notSupportView.setVisibility(View.GONE);
            onStockChanged();
        } else {
            contentLayout.setVisibility(View.GONE);
            notSupportView.setVisibility(View.VISIBLE);
            functionHost.dismissProgress();
        }
    }

    /**
     * Asks for the broker totals of the current stock, side (type 1 buy, 2 sell) and period (d,
     * one-based).
     */
    @Override
    protected void onStockChanged() {
        String cmd = QueryBuilder.getInstance().concatPair(queryName, stockCode)
                + "&type=" + (subTabType + 1) + "&d=" + (frequencyIndex + 1);
        requestId = PublishTelegram.getInstance().sendStockQuery("S", cmd, dataCallback);
        handleResultCode(requestId);
    }

    /** Shows the date and title of the totals, and the column titles and rows of the list. */
    protected void updateInfoPanel() {
        if (pointTotalData != null) {
            infoDate.setText(pointTotalData.date);
            infoTitle.setText(pointTotalData.title);
        } else {
            infoDate.setText("");
            infoTitle.setText("");
        }
        frequencyText.setText(frequencyNames[frequencyIndex]);
        String[] titles = listTitleOptions[listTitleIndex].split(",");
        for (int i = 0; i < listSubjectViews.length; i++) {
            listSubjectViews[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            if (i >= titles.length) {
                listSubjectViews[i].setVisibility(View.GONE);
            } else {
                listSubjectViews[i].setVisibility(View.VISIBLE);
                listSubjectViews[i].setText(titles[i]);
            }
        }
        if (mainTabType == 0) {
            agentListAdapter.setData(pointTotalData);
            agentListAdapter.notifyDataSetChanged();
        }
    }

    /** Shows the chosen period's name. */
    protected void setFrequencyTitle(int selIndex) {
        frequencyText.setText(frequencyNames[selIndex]);
        ((TextView) rootView.findViewById(R.id.info_description)).setText(frequencyTexts[selIndex]);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        uiHandler.removeCallbacksAndMessages(null);
    }

    /** The values of one broker for the columns of a column set (listTitleIndex). */
    protected String[] columnValues(NativeCMPointAgentData agent, int titleIndex) {
        switch (titleIndex) {
            case 1:
                return new String[]{agent.averageBuyPriceStr, agent.averageSellPriceStr, agent.netProfitStr};
            case 2:
                return new String[]{agent.buyTransctionCountStr, agent.sellTransctionCountStr,
                        agent.averageBuyVolStr, agent.averageSellVolStr};
            default:
                return new String[]{agent.netBuySellStr, agent.buyStr, agent.sellStr, agent.dealWeightStr};
        }
    }

    /** The brokers of the totals, one row each: the name and the values of the column set. */
    protected class AgentListAdapter extends BaseAdapter {
        private ArrayList<NativeCMPointAgentData> agents;

        public void setData(NativeCMPointTotalData data) {
            agents = data != null ? data.agentDatas : null;
        }

        @Override
        public int getCount() {
            return agents != null ? agents.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return agents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.native_brokerage_buy_sell_item, parent, false);
            }
            TextView[] columns = new TextView[]{(TextView) view.findViewById(R.id.item_q1),
                    (TextView) view.findViewById(R.id.item_q2), (TextView) view.findViewById(R.id.item_q3),
                    (TextView) view.findViewById(R.id.item_q4)};
            NativeCMPointAgentData agent = agents.get(position);
            ((TextView) view.findViewById(R.id.item_subject)).setText(agent.agentName);
            String[] values = columnValues(agent, listTitleIndex);
            for (int i = 0; i < columns.length; i++) {
                columns[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                if (i < values.length) {
                    columns[i].setVisibility(View.VISIBLE);
                    columns[i].setText(values[i]);
                } else {
                    columns[i].setVisibility(View.GONE);
                }
            }
            return view;
        }
    }

    /** Popup rows of a list of labels; the current choice is highlighted. */
    private abstract class OptionPopupAdapter extends BaseAdapter {
        protected String[] labels;
        protected boolean enabled;

        OptionPopupAdapter(String[] labels, boolean enabled) {
            this.labels = labels;
            this.enabled = enabled;
        }

        protected abstract int selectedIndex();

        protected abstract void onChosen(int position);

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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.listpopup_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.textview_item);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
            textView.setText(labels[position]);
            textView.setBackgroundColor(position == selectedIndex() ? 0xFF0C8BCE : 0xFF2D3236);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Choosing the current entry only closes the popup.
                    if (position != selectedIndex()) {
                        onChosen(position);
                        notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }
    }

    /** Chooses the period: the list is asked for again and the choice is passed on. */
    protected class FrequencyPopupAdapter extends OptionPopupAdapter {
        public FrequencyPopupAdapter(String[] labels, boolean enabled) {
            super(labels, enabled);
        }

        @Override
        protected int selectedIndex() {
            return frequencyIndex;
        }

        @Override
        protected void onChosen(int position) {
            frequencyIndex = position;
            setPrefInt(prefPrefix + "frequencyIndex", frequencyIndex);
            frequencyPopup.dismiss();
            onStockChanged();
            setFrequencyTitle(frequencyIndex);
        }
    }

    /** Chooses the column set of the list; the rows are drawn again from the data at hand. */
    protected class ListTitlePopupAdapter extends OptionPopupAdapter {
        public ListTitlePopupAdapter(String[] labels, boolean enabled) {
            super(labels, enabled);
        }

        @Override
        protected int selectedIndex() {
            return listTitleIndex;
        }

        @Override
        protected void onChosen(int position) {
            listTitleIndex = position;
            setPrefInt(prefPrefix + "listTitleIndex", listTitleIndex);
            listTitlePopup.dismiss();
            updateInfoPanel();
            setFrequencyTitle(frequencyIndex);
        }
    }
}
