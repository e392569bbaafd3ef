/*
 * Shows a list of quotes for a saved set of stock codes, with a footer button and tappable rows.
 * onCreateView loads the comma-joined codes from stored preferences, connects "braum" if needed,
 * builds the adapter and sends an fsn request. A reply may replace the codes and the saved fsn,
 * and then loadFondationQuotes sends an "AFList" query. The parsed FondationListData reaches the
 * adapter through uiHandler message 1. The network callbacks, the handler and onDataReceived share
 * isRequesting, emptyReplyCount and the list fields; tapping a row opens a detail page, and the
 * footer button opens a query page.
 */
package com.drateto.function.fondation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import app.prefs2.DebugLog;
import app.prefs2.EncryptedPreferences;
import app.telegram.TelegramLoginSender;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.function.BaseStockFragment;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.ListHolder;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import model.FondationListData;

public class FondationListFragment extends BaseStockFragment {

    /**
     * Pixel size for the four column titles, converted from 12 dp in onCreate; Android calls
     * onCreate before onCreateView, so it is set by the time the titles use it.
     */
    private int textSizePx;

    private RecyclerView recyclerView;
    private FondationListAdapter adapter;
    private View rootView;

    /**
     * Comma-joined codes sent as the "stks" parameter. onCreateView fills it from preferences, and
     * a non-empty fsn reply list replaces it. If it is empty or blank, loadFondationQuotes skips
     * the query and only refreshes the list.
     */
    private String stockCodesText = "";
    /**
     * Holds the same codes in the same order as stockCodesText, and the adapter holds this same
     * list object. A tapped row's position is used directly as an index into it.
     */
    private ArrayList<String> stockCodes = new ArrayList<>();
    /**
     * Each row is read as name, price, change and volume at indexes 0 to 3. The adapter gets this
     * same list object, so the clear and addAll in updateData also change what the tap handler
     * checks.
     */
    private ArrayList<ArrayList<String>> dataRows = new ArrayList<>();
    /**
     * Last parsed quote reply. It is null before the first reply and is reset in onCreateView;
     * onDataReceived reads null as "no data yet".
     */
    private FondationListData fondationData = null;


    private boolean isRequesting = false;
    /**
     * Counts quote results in a row that have no body; any result with a body resets it to 0.
     */
    private int emptyReplyCount = 0;


    // 0: query the quotes again, 1: refresh the list
    Handler uiHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that creates the fragment, so
        // posting here moves work from the network callbacks onto that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadFondationQuotes();
                    break;
                case 1:
                    // When fondationData is still null, as on the empty-codes path, updateData
                    // only clears the rows, so the list shows just the footer.
                    adapter.updateData(fondationData);
                    functionHost.dismissProgressDialog();
                    break;
            }
        }

    };

    /**
     * Sends nothing when "braum" is not connected. On a reply it stores the new fsn and code list
     * when they are present, then always goes on to loadFondationQuotes.
     */
    private void requestFondationList() {

        if (NetworkManager.getInstance().isConnected("braum")) {

            // This fsn is sent with the request and logged with the reply; any fsn that comes back
            // in the reply is stored separately.
            final String fsn = com.drateto.function.fondation.FondationListHelper.getFsn(activity);


            // Stops a second fsn request while one is in flight. The flag is cleared on
            // disconnect, when there are no codes to quote, after a quote result is parsed, and
            // after the sixth quote result in a row with no body.
            if (!isRequesting) {
                isRequesting = true;
                TelegramLoginSender.sendFsnRequest(fsn, new Listener() {

                    @Override
                    public void onMessage(TelegramResponse response) {

                        // Each of code, message, fsn and list is read only if its key is present,
                        // so a missing key yields null instead of an exception.
                        JsonObject jsonObj = JsonParser.parseString(response.content).getAsJsonObject();


                        String code = jsonObj.get("code") == null ? null : jsonObj.get("code").getAsString();
                        String message = jsonObj.get("message") == null ? null : jsonObj.get("message").getAsString();
                        String currentFsn = jsonObj.get("fsn") == null ? null : jsonObj.get("fsn").getAsString();

                        EncryptedPreferences fsnPref = new EncryptedPreferences(activity);
                        fsnPref.preloadAllKeys();
                        String userId = PluginRegistry.stockService.getUserId();

                        // The returned fsn is saved under the user id followed by "_FSN", so the
                        // stored value follows the current user.
                        if (!TextUtils.isEmpty(currentFsn)) {
                            fsnPref.putString(userId + "_FSN", currentFsn);
                        }


                        JsonArray list = jsonObj.get("list") == null ? null : jsonObj.get("list").getAsJsonArray();

                        DebugLog.log("getFondationList callback == {code:" + code
                                + ",message:" + message
                                + ",fsn:" + fsn
                                + ",list:" + (list == null ? "[]" : list.toString())
                                + "}");


                        // Only a non-empty list replaces the codes; otherwise the codes loaded in
                        // onCreateView stay. Example: list ["A","B","C"] gives stockCodes [A, B,
                        // C] and the text "A,B,C", saved under the user id plus "_FondationList".
                        if (list != null && list.size() > 0) {


                            stockCodes.clear();

                            StringBuilder stockBuilder = new StringBuilder();
                            for (int i = 0; i < list.size(); i++) {
                                stockCodes.add(list.get(i).getAsString());
                                stockBuilder.append(list.get(i).getAsString());
                                if (i != list.size() - 1) {
                                    stockBuilder.append(",");
                                }
                            }

                            fsnPref.putString(userId + "_FondationList", stockBuilder.toString());
                            stockCodesText = stockBuilder.toString();
                        }

                        // Runs whether or not the codes changed, so the quotes always follow the
                        // reply.
                        loadFondationQuotes();

                    }

                    @Override
                    public void onDisconnect() {
                        // Clearing the flag lets a later onDataReceived or onCreateView send the
                        // request again.
                        isRequesting = false;
                        ToastUtil.show(activity, "無法連接伺服器");
                    }

                });
            }
        }
    }


    /**
     * Called after each fsn reply and again for each message 0 retry, so every retry repeats the
     * whole query with the current stockCodesText.
     */
    private void loadFondationQuotes() {

        // The second test also covers the empty string, since "".trim() has length 0. Message 1
        // then pushes whatever fondationData holds.
        if (stockCodesText.equals("") || stockCodesText.trim().length() == 0) {
            isRequesting = false;
            uiHandler.sendEmptyMessage(1);
            return;
        }


        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("stks", stockCodesText);
        parameters.put("pagecnts", "0");


        // The progress is shown again on each retry. Message 1, a timeout or the sixth reply with
        // no body dismisses it.
        functionHost.showFullScreenProgress(null);
        FondationQuery.sendQuery("AFList", parameters, functionHost, activity,
                paused, layoutProperties, new FondationQuery.ResponseListener() {


                    @Override
                    public void onResult(ListHolder listHolder) {
                        String jsonString = listHolder.name;

                        if (jsonString == null) {
                            // A result with no body is retried by posting message 0, which runs
                            // loadFondationQuotes again. Failures 1 to 5 resend; the sixth ends
                            // the request and its progress and shows a toast.
                            if (++emptyReplyCount > 5) {
                                emptyReplyCount = 0;
                                isRequesting = false;
                                functionHost.onStop2();
                                functionHost.dismissProgressDialog();
                                if (!paused) ToastUtil.show(activity, "伺服器資料異常");
                                return;
                            }
                            uiHandler.sendEmptyMessage(0);

                        } else {
                            // A reply with a body ends the run of failures, so the next run of
                            // empty replies again gets six tries.
                            emptyReplyCount = 0;

                            JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
                            Gson gson = new Gson();

                            // Gson maps the object onto FondationListData; updateData later takes
                            // the rows from its getItems.
                            fondationData = gson.fromJson(jsonObject, FondationListData.class);

                            isRequesting = false;
                            // Drops any pending message 0 retry or older refresh before posting
                            // the refresh. Without this, a queued retry could send the query again
                            // after the data has arrived.
                            uiHandler.removeCallbacksAndMessages(null);
                            uiHandler.sendEmptyMessage(1);
                        }

                    }
                }, new FondationQuery.TimeoutListener() {

                    @Override
                    public void onTimeout() {
                        // A timeout does not retry. It only clears the flag and the progress, and
                        // the toast is skipped while the fragment is paused.
                        isRequesting = false;
                        functionHost.dismissProgressDialog();
                        if (paused) return;

                        ToastUtil.show(activity, "無法連接伺服器");
                    }
                });

    }


    @Override
    protected void onDataReceived(Record record) {
        super.onDataReceived(record);



        // Sends the fsn request when a record with count 0 arrives from "braum" and no quote data
        // has been parsed yet; isRequesting keeps repeated records from stacking up requests.
        if (record.count == 0 && record.name.equals("braum") && fondationData == null) {
            requestFondationList();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        textSizePx = DisplayUtil.dpToPx(activity, 12);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);


        NetworkManager network = NetworkManager.getInstance();


        // If the link is not up by the time requestFondationList runs at the end of this method,
        // that call sends nothing, and the onDataReceived path can send the request later.
        if (!network.isConnected("braum")) {
            network.connectServer("braum");
        }

        // Resetting the data lets onDataReceived request again and makes the list start empty for
        // the new view.
        fondationData = null;
        dataRows.clear();


        PluginRegistry.stockService.getUserId();


        EncryptedPreferences fondationPref = new EncryptedPreferences(activity);
        fondationPref.preloadAllKeys();
        stockCodesText = com.drateto.function.fondation.FondationListHelper.getFondationList(activity);
        // An empty stockCodesText gives one empty code, because splitting "" returns a one-element
        // array.
        String[] codes = stockCodesText.split(",");
        if (codes.length > 0) {
            stockCodes.clear();
            for (String code : codes) {
                stockCodes.add(code);
            }
        }

        rootView = inflater.inflate(LayoutRes.fragment_fondation_list, container, false);


        View titleLayout = rootView.findViewById(ViewIds.title_layout);
        // Top and bottom padding of 3 dp and 5 dp around the header row.
        titleLayout.setPadding(0, DisplayUtil.dpToPx(activity, 3), 0, DisplayUtil.dpToPx(activity, 5));


        TextView title1 = (TextView) rootView.findViewById(ViewIds.title1);
        title1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        TextView title2 = (TextView) rootView.findViewById(ViewIds.title2);
        title2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        TextView title3 = (TextView) rootView.findViewById(ViewIds.title3);
        title3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        // Only the third title gets 3 dp of right padding.
        title3.setPadding(0, 0, DisplayUtil.dpToPx(activity, 3), 0);
        TextView title4 = (TextView) rootView.findViewById(ViewIds.title4);
        title4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);


        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter shares dataRows and stockCodes with the fragment, so the fragment never
        // passes it copies of either.
        adapter = new FondationListAdapter(dataRows);
        adapter.setStockCodes(stockCodes);
        // This must be set before setAdapter, because the footer holder reads the listener when it
        // is created.
        adapter.setOnQueryClickListener(new OnQueryClickListener() {

            @Override
            public void onQueryClick() {

                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FondationQuery");
                Bundle configBundle = new Bundle();
                configBundle.putString("PreviousPage", "FondationListManager");
                bundle.putBundle("Config", configBundle);


                // Opens the query event with the parent fragment, marking this list as the
                // previous page in its config.
                functionHost.attachFragment(bundle, 0, getParentFragment());
            }
        });
        recyclerView.setAdapter(adapter);


        // A single tap finds the row under the touch point, and any position below dataRows.size()
        // opens that code's detail page. Example: with 3 rows, positions 0 to 2 open details and
        // position 3 is the footer, which is ignored.
        final GestureDetector tapDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {


            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());


                if (childView != null) {


                    int index = recyclerView.getChildLayoutPosition(childView);


                    if (index < dataRows.size()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "FundationItemDetailFrame");

                        Bundle configBundle = new Bundle();
                        configBundle.putString("Stk", stockCodes.get(index));
                        bundle.putBundle("Config", configBundle);


                        functionHost.attachFragment(bundle, 0, getParentFragment());
                    }
                }

                // The SimpleOnGestureListener default returns false, so the tap is not consumed
                // and the footer button still receives its click.
                return super.onSingleTapUp(e);
            }
        });


        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {


            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {


                // Every event goes through the detector so it can follow the gesture, but the list
                // only intercepts when the detector reports that it handled the event.
                if (tapDetector.onTouchEvent(e)) return true;

                return false;
            }


            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });


        requestFondationList();


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the "braum" socket when the view goes away; the next onCreateView reconnects.
        if(NetworkManager.getInstance().hasSocket("braum")){
            NetworkManager.getInstance().removeServer("braum");
        }

    }

    // RecyclerView
    public class FondationListAdapter extends RecyclerView.Adapter {


        /**
         * This is the fragment's dataRows object, passed in by the constructor.
         */
        private ArrayList<ArrayList<String>> dataRows;
        /**
         * A row is type 0 and the single footer is type 1.
         */
        private int normalViewType = 0;
        private int footerViewType = 1;

        private OnQueryClickListener queryClickListener;
        private ArrayList<String> stockCodes;

        public FondationListAdapter(ArrayList<ArrayList<String>> rows) {
            dataRows = rows;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final Context context = parent.getContext();
            // Both view types inflate the same item layout; the footer holder hides the row part
            // and shows the button part.
            final View view = LayoutInflater.from(context).inflate(LayoutRes.fundation_frame_recyclerview_item, parent, false);

            if (viewType == normalViewType) {
                return new FondationViewHolder(view, false);

            } else {
                FondationViewHolder viewHolder = new FondationViewHolder(view, true);
                // The footer holder takes whatever listener is set at this moment; a listener set
                // later does not reach holders that already exist.
                viewHolder.setQueryClickListener(queryClickListener);


                return viewHolder;
            }
        }


        public void setOnQueryClickListener(OnQueryClickListener listener) {
            queryClickListener = listener;
        }

        public void setStockCodes(ArrayList<String> codes) {
            stockCodes = codes;
        }


        /**
         * Replaces the rows in place instead of swapping the list, so the fragment and the adapter
         * keep sharing one list. A null argument leaves the list empty.
         */
        public void updateData(FondationListData data) {
            dataRows.clear();
            if (data != null) {
                dataRows.addAll(data.getItems());
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Counts one extra position for the footer, so an empty list still shows the button.
            return FondationListFragment.this.dataRows.size() + 1;//footer
        }


        @Override
        public int getItemViewType(int position) {
            // The footer always takes the position just after the last row.
            return position == dataRows.size() ? footerViewType : normalViewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            // The footer has no row data to bind.
            if (position == dataRows.size()) return;


            final FondationViewHolder holder = (FondationViewHolder) viewHolder;


            // Even and odd positions get alternating dark backgrounds.
            if (position % 2 == 0) {
                holder.getItemLayout().setBackgroundColor(Color.parseColor("#151a1d"));
            } else {
                holder.getItemLayout().setBackgroundColor(Color.parseColor("#0f1315"));
            }


            holder.getNameText().setText(dataRows.get(position).get(0));
            holder.getPriceText().setText(dataRows.get(position).get(1));
            holder.getChangeText().setText(dataRows.get(position).get(2));
            holder.getVolumeText().setText(dataRows.get(position).get(3));
            // If any of price, change or volume is "--", the row switches to the not-found text.
            // Each row must hold at least four entries, or the get calls throw.
            holder.setNotFoundMode(dataRows.get(position).get(1).equals("--") || dataRows.get(position).get(2).equals("--") || dataRows.get(position).get(3).equals("--"));

        }
    }
    private class FondationViewHolder extends RecyclerView.ViewHolder {


        private TextView nameText;
        private TextView priceText;
        private TextView changeText;
        private TextView volumeText;
        private TextView notFoundText;
        private Button queryButton;//footer Button
        /**
         * Item text is 13 dp, one step larger than the 12 dp headers, and each holder converts it
         * once.
         */
        int textSizePx = DisplayUtil.dpToPxInt(activity, 13);


        private LinearLayout itemLayout;


        OnQueryClickListener queryClickListener;//footer button callback

        public FondationViewHolder(View itemView, boolean isFooter) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(ViewIds.item1);
            priceText = (TextView) itemView.findViewById(ViewIds.item2);
            changeText = (TextView) itemView.findViewById(ViewIds.item3);
            volumeText = (TextView) itemView.findViewById(ViewIds.item4);
            notFoundText = (TextView) itemView.findViewById(ViewIds.notFoundItem);


            itemLayout = (LinearLayout) itemView.findViewById(ViewIds.item_layout);


            nameText.setPadding(DisplayUtil.dpToPx(activity, 5), 0, 0, 0);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);

            changeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            volumeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            notFoundText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            changeText.setPadding(0, 0, DisplayUtil.dpToPx(activity, 6), 0);
            itemLayout.setPadding(0, DisplayUtil.dpToPx(activity, 5), 0, DisplayUtil.dpToPx(activity, 5));

            // Only footer holders set up the button, so queryButton stays null in row holders.
            if (isFooter) {
                itemLayout.setVisibility(View.GONE);


                View btnLayout = itemView.findViewById(ViewIds.btn_layout);
                btnLayout.setVisibility(View.VISIBLE);


                queryButton = (Button) itemView.findViewById(ViewIds.btn);
                queryButton.setVisibility(View.VISIBLE);
                queryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxInt(activity, 12));
                queryButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {

                        // Calls the listener that the adapter handed over when it created this
                        // footer holder.
                        queryClickListener.onQueryClick();
                    }
                });


                LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) queryButton.getLayoutParams();
                buttonParams.leftMargin = DisplayUtil.dpToPx(activity, 5);
                buttonParams.rightMargin = DisplayUtil.dpToPx(activity, 5);
                buttonParams.topMargin = DisplayUtil.dpToPx(activity, 5);
                buttonParams.bottomMargin = DisplayUtil.dpToPx(activity, 15);
                buttonParams.height = DisplayUtil.dpToPx(activity, 25);

            }
        }

        public LinearLayout getItemLayout() {
            return itemLayout;
        }

        public TextView getNameText() {
            return nameText;
        }

        public TextView getPriceText() {
            return priceText;
        }

        public TextView getChangeText() {
            return changeText;
        }

        public TextView getVolumeText() {
            return volumeText;
        }

        public void setQueryClickListener(OnQueryClickListener listener) {
            queryClickListener = listener;
        }

        /**
         * Both branches set every view's visibility, because a recycled holder may carry the state
         * of a row shown before.
         */
        public void setNotFoundMode(boolean notFound) {
            if (notFound) {
                priceText.setVisibility(View.GONE);
                changeText.setVisibility(View.GONE);
                volumeText.setVisibility(View.GONE);

                notFoundText.setVisibility(View.VISIBLE);
            } else {
                priceText.setVisibility(View.VISIBLE);
                changeText.setVisibility(View.VISIBLE);
                volumeText.setVisibility(View.VISIBLE);


                notFoundText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lets the footer button report a click to the fragment, which opens the query page.
     */
    interface OnQueryClickListener {
        void onQueryClick();
    }
}
