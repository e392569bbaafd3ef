/*
 * Shows a paged list of funds fetched with the "AFList" query, filtered either by category
 * arguments or by a search key. loadPage sends the request through FondationQuery. The reply
 * callback parses JSON into five-string rows and then only posts to pageHandler, which refreshes
 * the adapter, shows the empty-state text or queries again. The arrows change currentPage before
 * loading, and a timeout rolls that change back. A row tap either opens the fund's detail or, when
 * a PreviousPage argument is present, appends the fund to the user's saved selection on the server
 * and in encrypted preferences, then pops back.
 */
package com.drateto.function.fondation;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.function.BaseStockFragment;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.ListHolder;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;

import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import app.prefs2.EncryptedPreferences;
import app.telegram.TelegramLoginSender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FondationListFragment2 extends BaseStockFragment {

    private View contentView;
    private RecyclerView recyclerView;
    private FondationListAdapter adapter;

    private TextView  noDataText;
    private TextView pageNumText;

    /**
     * 1-based page index sent as "Page"; the arrow handlers change it before loadPage, and
     * onTimeout undoes that change.
     */
    private int currentPage;
    /**
     * Total row count from the reply's "tcnts"; with 20 rows per page it bounds the next arrow and
     * gives the page count in refreshPage.
     */
    private int totalCount;
    private int titleTextSize, itemPadding;

    /**
     * The first four are filters used when queryType is 0; skey is the search key used otherwise.
     */
    private String ctype = "", cid = "", funtype = "", area = "", skey = "";
    private int queryType = 0;
    /**
     * Rows of five strings: index 0 is the fund code used on taps, and 1 to 4 fill the four
     * columns. It stays null until a reply with data arrives, which onDataReceived relies on to
     * retry the first load.
     */
    private ArrayList<String[]> items;
    /**
     * When non-null, a tap adds the fund to the saved selection instead of opening its detail, and
     * its value picks the back-stack entry to return to.
     */
    private String previousPage = null;
    /**
     * isActive gates handler-driven re-queries; goingNext and goingPrevious record which arrow
     * moved currentPage so a timeout can move it back.
     */
    private boolean isActive = true, goingNext, goingPrevious;

    /**
     * True from loadPage until a reply with data or a timeout; onDataReceived starts no second
     * load while it holds.
     */
    private boolean isLoading = false;
    /**
     * Comma-joined fund codes read from FondationListHelper when the view is built; taps check
     * duplicates against it, and a saved selection is built by appending to it.
     */
    private String selectedStocks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentPage = 1;

        titleTextSize = (int) DisplayUtil.dpToPxFloat(activity, 12);
        itemPadding = (int) DisplayUtil.dpToPxFloat(activity, 2);

        // QueryType 0 reads the four category filters; any other value reads QuerySkey instead.
        queryType = getArguments().getInt("QueryType");
        if (queryType == 0) {
            ctype = getArguments().getString("ctype");
            cid = getArguments().getString("cid");
            funtype = getArguments().getString("funtype");
            area = getArguments().getString("area");
        }
        else {
            skey = getArguments().getString("QuerySkey");
        }

        if(getArguments() != null){
            previousPage = getArguments().getString("PreviousPage");
        }
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);
        NetworkManager networkManager = NetworkManager.getInstance();
        if (!networkManager.isConnected("braum")) {
            networkManager.connectServer("braum");
        }
        isActive = true;
        // Resetting items to null marks that no page has loaded yet for this view.
        items = null;
        selectedStocks = FondationListHelper.getFondationList(activity);
        goingNext = false;
        goingPrevious = false;

        // ActionBar
        View view = inflater.inflate(LayoutRes.fondation_item_actionbar, container, false);
        ImageView imageView = (ImageView) view.findViewById(ViewIds.title_img);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMargins(0, DisplayUtil.dpToPx(activity, 5), 0, DisplayUtil.dpToPx(activity, 5));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });

        TextView textView = (TextView) view.findViewById(ViewIds.title_txt);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 15));
        textView.setText("基金列表");
        view.findViewById(ViewIds.shape).setVisibility(View.GONE);
        getActionBar().setCustomView(view);
        contentView = inflater.inflate(LayoutRes.fragment_fondation_list, container, false);

        // PageSelect
        LinearLayout linearLayout = (LinearLayout) contentView.findViewById(ViewIds.pageSelect);
        linearLayout.setVisibility(View.VISIBLE);
        linearLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 27);

        ImageView img_previous = contentView.findViewById(ViewIds.img_previous);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_previous.getLayoutParams();
        params.width = DisplayUtil.dpToPx(activity, 20);

        img_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 1 is the lowest; the flag lets onTimeout restore the page if the request
                // fails.
                if (currentPage == 1)
                    return;
                --currentPage;
                goingPrevious = true;

                loadPage(currentPage);
            }
        });

        noDataText = contentView.findViewById(ViewIds.noDataTxt);
        noDataText.setVisibility(View.GONE);
        noDataText.setPadding(0, DisplayUtil.dpToPx(activity, 5), 0, DisplayUtil.dpToPx(activity, 5));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));

        pageNumText = contentView.findViewById(ViewIds.pageNum);
        pageNumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) pageNumText.getLayoutParams();
        params1.setMargins(DisplayUtil.dpToPx(activity, 4), 0, DisplayUtil.dpToPx(activity, 4), 0);

        ImageView img_next = contentView.findViewById(ViewIds.img_next);
        params = (LinearLayout.LayoutParams) img_next.getLayoutParams();
        params.setMargins(0, 0, DisplayUtil.dpToPx(activity, 4), 0);
        params.width = DisplayUtil.dpToPx(activity, 20);

        img_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops when the current page already covers the total: with totalCount 45, page 2
                // gives 40 and may advance, while page 3 gives 60 and stops.
                if ((currentPage * 20) >= totalCount)
                    return;

                ++currentPage;
                goingNext = true;

                loadPage(currentPage);
            }
        });

        // 標題
        View titleLayout = contentView.findViewById(ViewIds.title_layout);
        titleLayout.setPadding(0, (int) DisplayUtil.dpToPxFloat(activity, 3), 0, (int) DisplayUtil.dpToPxFloat(activity, 5));

        TextView title1 = contentView.findViewById(ViewIds.title1);
        title1.setText("基金名稱");
        title1.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        TextView title2 = contentView.findViewById(ViewIds.title2);
        title2.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        TextView title3 = contentView.findViewById(ViewIds.title3);
        title3.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        title3.setPadding(0, 0, (int) DisplayUtil.dpToPxFloat(activity, 3), 0);

        TextView title4 = contentView.findViewById(ViewIds.title4);
        title4.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        // recyclerView
        recyclerView = (RecyclerView) contentView.findViewById(ViewIds.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        adapter = new FondationListAdapter();

        FondationListHelper helper = new FondationListHelper(activity, recyclerView);
        // position is used directly as an index into items.
        helper.setItemClickListener(new FondationListHelper.ItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if(previousPage != null) {
                    // selectedStocks is the stored comma-joined list; when it is empty, no
                    // entries are taken, so the new array gets one slot.
                    String[] selectedStklist = selectedStocks.trim().isEmpty() ? new String[0] : selectedStocks.split(",");
                    int listLength = selectedStklist != null ? selectedStklist.length + 1 : 1;

                    List<String> selectedStockTmp = Arrays.asList(selectedStklist);

                    // ctm holds the existing codes in order plus the tapped code last: with
                    // selectedStocks "A,B" and code "C", ctm is [A, B, C]; with an empty selection
                    // it is [C].
                    final String[] ctm = new String[listLength];
                    // A code already in the selection is refused with a toast, and nothing is
                    // sent.
                    if(selectedStockTmp.contains(items.get(position)[0])) {
                        ToastUtil.showMessage(activity, "自選已有該商品");
                        return;
                    }
                    else {
                        for(int i = 0; listLength > i; ++i) {
                            if(i != listLength - 1)
                                ctm[i] = selectedStklist[i];
                            else
                                ctm[i] = items.get(position)[0];
                        }
                        submitSelection(ctm);
                    }
                }
                else {
                    // Without previousPage, the tap asks the host to open the detail frame for
                    // this fund, passing its code as "Stk".
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "FundationItemDetailFrame");

                    Bundle cfg = new Bundle();
                    cfg.putString("Stk", items.get(position)[0]);
                    bundle.putBundle("Config", cfg);

                    functionHost.attachFragment(bundle, 0, getParentFragment());
                }
            }
        });

        loadPage(currentPage);

        return contentView;
    }

    /**
     * With nothing on the parent's back stack, or when configBundle marks this as the first view,
     * it asks the event manager for the menu instead of popping.
     */
    private void navigateBack() {
        if (getParentFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            sendEventManagerEvent("Menu", bundle);
        } else {
            if (configBundle.getBoolean("firstView", false)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                sendEventManagerEvent("Menu", bundle);
            } else
                getParentFragmentManager().popBackStack();
        }
    }

    /**
     * Does nothing unless the "braum" server is connected. Otherwise it sends the full list under
     * "list" as telegram 154 and, when the reply arrives, updates the saved selection and pops
     * back.
     */
    private void submitSelection(final String[] ctm) {
        if(NetworkManager.getInstance().isConnected("braum")) {
            // A single null slot becomes an empty string, so the JSON list carries a string in
            // that slot.
            if (ctm.length == 1 && ctm[0] == null) {
                ctm[0] = "";
            }

            JSONObject bodyJSON = new JSONObject();
            JSONArray list = new JSONArray(Arrays.asList(ctm));
            try {
                bodyJSON.put("list", list);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            TelegramLoginSender.sendWithFsn(154, bodyJSON, TelegramLoginSender.currentTimestamp(),
                    new Listener() {
                        @Override
                        public void onMessage(TelegramResponse response) {
                            JsonObject json = JsonParser.parseString(response.content).getAsJsonObject();
                            String code = json.get("code") == null ? null : json.get("code").getAsString();
                            // Only the success code "00000" updates the local copy, which is keyed
                            // by the user id plus "_FondationList".
                            if (code != null && code.equals("00000")) {
                                EncryptedPreferences sp = new EncryptedPreferences(activity);
                                sp.initDefault();
                                String fsn = PluginRegistry.stockService.getUserId();
                                if(ctm.length == 1)
                                    sp.putString(fsn + "_FondationList", ctm[0]);
                                else {
                                    // With several entries, the saved string is the old selection
                                    // plus the new last code, so "A,B" and "C" give "A,B,C".
                                    String _ctm = !selectedStocks.trim().isEmpty() ? selectedStocks + "," + ctm[ctm.length - 1] : ctm[ctm.length - 1];
                                    sp.putString(fsn + "_FondationList", _ctm);
                                }
                            }
                            String msg = json.get("message") == null ? null : json.get("message").getAsString();
                            // The return navigation runs whatever code came back; a refusal's
                            // message replaces the success toast.
                            ToastUtil.showMessage(activity, !(code != null && code.equals("00000")) && msg != null ? msg : "新增自選完成！");
                            // Pops back to the named entry and keeps it: the edit screen when
                            // previousPage is "FondationListEdit", and the fund info screen
                            // otherwise.
                            getParentFragmentManager().popBackStack((previousPage.equals("FondationListEdit") ? EnumSet.EventType.FONDATION_LIST_EDIT : EnumSet.EventType.FUNDATION_INFO).name(), 0);
                        }

                        @Override
                        public void onDisconnect() {
                            // A disconnect returns to the same screen without saving and without a
                            // toast.
                            getParentFragmentManager().popBackStack((previousPage.equals("FondationListEdit") ? EnumSet.EventType.FONDATION_LIST_EDIT : EnumSet.EventType.FUNDATION_INFO).name(), 0);
                        }
                    });
        }
    }

    /**
     * Builds the AFList parameters from the query type, adds the bank id and page, and sends them;
     * the reply callback never touches views itself and only posts messages to pageHandler.
     */
    private void loadPage(int page) {
        HashMap<String, String> params = new HashMap<>();
        String bankId = CommonInfo.getBankId();

        isLoading = true;
        // queryType values other than 0 and 1 send only BankID and Page.
        if(queryType == 0) {
            params.put("cid", cid);
            params.put("area", area);
            params.put("ctype", ctype);
            params.put("funtype", funtype);
        }
        else if(queryType == 1) {
            params.put("skey", skey);
        }
        params.put("BankID", bankId);
        params.put("Page", String.valueOf(page));

        functionHost.start2();
        FondationQuery.sendQuery(
                "AFList",
                params,
                functionHost,
                activity,
                paused,
                layoutProperties,
                new FondationQuery.ResponseListener() {

                    @Override
                    public void onResult(ListHolder holder) {
                        // A reply without data asks the handler to query again; isLoading and the
                        // arrow flags stay set meanwhile.
                        if (holder.name == null) pageHandler.sendEmptyMessage(0);
                        else {
                            isLoading = false;
                            goingNext = false;
                            goingPrevious = false;
                            // items is replaced before the count check, so even an empty result
                            // leaves it non-null and onDataReceived will not reload.
                            items = new ArrayList<>();
                            JsonObject dataObj = JsonParser.parseString(holder.name).getAsJsonObject();
                            JsonObject root = dataObj.getAsJsonObject("root");
                            totalCount = root.get("tcnts").getAsInt();

                            // Zero results show the empty-state text, while the adapter rows and
                            // page label keep their previous values.
                            if (totalCount == 0) {
                                pageHandler.sendEmptyMessage(2);
                                return;
                            }
                            JsonArray jsonArray = root.getAsJsonArray("item");
                            for (int i = 0; jsonArray.size() > i; ++i) {
                                JsonObject item = jsonArray.get(i).getAsJsonObject();
                                // Fields are kept in the order stk, n, c1, c2, c3; the adapter
                                // shows indexes 1 to 4.
                                String[] s = new String[5];
                                s[0] = (item.get("stk") != null && !item.get("stk").getAsString().trim().equals("")) ? item.get("stk").getAsString() : "--";
                                // Each remaining field falls back to "--" when absent or blank.
                                s[1] = (item.get("n") != null && !item.get("n").getAsString().trim().equals("")) ? item.get("n").getAsString() : "--";
                                s[2] = (item.get("c1") != null && !item.get("c1").getAsString().trim().equals("")) ? item.get("c1").getAsString() : "--";
                                s[3] = (item.get("c2") != null && !item.get("c2").getAsString().trim().equals("")) ? item.get("c2").getAsString() : "--";
                                s[4] = (item.get("c3") != null && !item.get("c3").getAsString().trim().equals("")) ? item.get("c3").getAsString() : "--";
                                items.add(s);
                            }
                            pageHandler.sendEmptyMessage(1);
                        }
                    }
                },
                new FondationQuery.TimeoutListener() {
                    @Override
                    public void onTimeout() {
                        // Undoes the arrow's page change, so currentPage still names the last page
                        // that was shown.
                        isLoading = false;
                        if(goingNext)
                            --currentPage;
                        else if(goingPrevious)
                            ++currentPage;

                        goingNext = false;
                        goingPrevious = false;
                    }
                }
        );
    }

    private void refreshPage() {
        // Ceiling of totalCount over 20: 45 rows give 2 full pages plus 1, so 3.
        int pageCnt =
                (totalCount / 20) + ((totalCount % 20 != 0) ? 1 : 0);
        int temp = items.size();
        // The adapter receives the rows from 0 to the row count, taken through
        // FondationListHelper.copyRange.
        adapter.setItems(FondationListHelper.copyRange(items, 0, temp, 4));

        pageNumText.setText(currentPage + "/" + pageCnt);
    }

    /**
     * Carries UI work for loadPage: 0 re-queries while active, 1 shows new rows, 2 shows the
     * empty-state text, and -1 clears queued messages and stops the indicator. It is bound to the
     * looper of the thread that constructs the fragment.
     */
    android.os.Handler pageHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0: // 重新查詢
                    if (!isActive)
                        return;
                    loadPage(currentPage);
                    break;
                case 1:
                    refreshPage();
                    // The adapter is attached again on every page load, and the notify call then
                    // redraws all rows.
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    functionHost.onStop2();
                    break;
                case 2:
                    noDataText.setVisibility(View.VISIBLE);
                    break;
                case -1:
                    this.removeCallbacksAndMessages(null);
                    functionHost.onStop2();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDataReceived(Record record) {
        super.onDataReceived(record);
        // A record with count 0 triggers a fresh load of the current page, but only before any
        // page has loaded and while no load is running; queued messages are dropped first so a
        // pending re-query cannot duplicate it.
        if (record.count == 0) {
            if (items == null && !isLoading) {
                pageHandler.removeCallbacksAndMessages(null); // 清除所有message event
                loadPage(currentPage);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
        // Drops the "braum" server on pause; onResume reconnects it.
        if (NetworkManager.getInstance().hasSocket("braum"))
            NetworkManager.getInstance().removeServer("braum");
        // Message -1 clears queued re-queries and stops the loading indicator.
        if (pageHandler != null)
            pageHandler.sendEmptyMessage(-1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restoring isActive lets handler re-queries run again.
        isActive = true;
        NetworkManager networkManager = NetworkManager.getInstance();
        if (!networkManager.hasSocket("braum")) {
            networkManager.connectServer("braum");
        }
    }

    /**
     * Shows the rows set by refreshPage; setItems must run before the list is drawn, because
     * getItemCount reads the list directly.
     */
    public class FondationListAdapter extends RecyclerView.Adapter {
        ArrayList<String[]> items;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.fundation_frame_recyclerview_item, parent, false);
            return new FondationViewHolder(v);
        }

        public void setItems(ArrayList<String[]> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FondationViewHolder viewHolder = (FondationViewHolder) holder;
            // Even and odd rows alternate between two dark backgrounds.
            if (position % 2 == 0) {
                viewHolder.getItemLayout().setBackgroundColor(Color.parseColor("#151a1d"));
            } else {
                viewHolder.getItemLayout().setBackgroundColor(Color.parseColor("#0f1315"));
            }
            viewHolder.getText1().setText(items.get(position)[1]);
            viewHolder.getText2().setText(items.get(position)[2]);
            viewHolder.getText3().setText(items.get(position)[3]);
            // The fourth column shows only the text after the first '/': "x/y" shows "y", and text
            // with no '/' is shown whole because indexOf gives -1.
            if (items.get(position)[4].equals("--")) {
                viewHolder.getText4().setText(items.get(position)[4]);
            } else {
                String a = items.get(position)[4];
                viewHolder.getText4().setText(a.substring(a.indexOf('/') + 1, a.length()));
            }
        }
    }

    private class FondationViewHolder extends RecyclerView.ViewHolder
    {
        private TextView text1, text2, text3, text4;
        private LinearLayout itemLayout;
        /**
         * 13dp converted to pixels, shared by all four columns.
         */
        int textSize = DisplayUtil.dpToPx(activity, 13);
        public FondationViewHolder(View itemView)
        {
            super(itemView);
            text1 = itemView.findViewById(ViewIds.item1);
            text2 = itemView.findViewById(ViewIds.item2);
            text3 = itemView.findViewById(ViewIds.item3);
            text4 = itemView.findViewById(ViewIds.item4);
            itemLayout = itemView.findViewById(ViewIds.item_layout);
            text1.setPadding((int) DisplayUtil.dpToPxFloat(activity, 5), 0, 0, 0);
            text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            text3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            text4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            text3.setPadding(0, 0, (int) DisplayUtil.dpToPxFloat(activity, 10), 0);
            itemLayout.setPadding(0, (int) DisplayUtil.dpToPxFloat(activity, 5), 0, (int) DisplayUtil.dpToPxFloat(activity, 5));
        }

        public LinearLayout getItemLayout() {
            return itemLayout;
        }

        public TextView getText1() {
            return text1;
        }

        public TextView getText2() {
            return text2;
        }

        public TextView getText3() {
            return text3;
        }

        public TextView getText4() {
            return text4;
        }
    }
}
