/*
 * Builds a fund search screen with two modes: a filter mode (queryType 0) with four menu rows,
 * each opening a popup of options, and a keyword mode (queryType 1) with a text field. On creation
 * it loads the company list and then the area list through FondationQuery, chained by the handler:
 * a company result posts message 1, which runs loadAreas. Each row's choice lives in
 * selectedIndexes, where 0 means no filter and any other value n points at item n-1 of companies
 * or fundAreas. submitQuery turns the mode and choices into a config bundle and asks the host to
 * attach the result screen. When a PreviousPage argument is present, the screen gets its own
 * action bar and submit and cancel buttons in place of the query button.
 */
package com.drateto.function.fondation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ResourceIds;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.ListHolder;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;

import app.net.Record;
import app.prefs2.DebugLog;

import fund.FundAreaParser;
import fund.FundCompanyParser;
import com.drateto.variable.object.FundItem;
import fund.FundParserFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FundQueryFragment extends BaseStockFragment {
    private PopupWindow popupWindow;
    private View rootView;
    private Button leftButton, rightButton, queryButton;
    private LinearLayout leftPanel;
    private CardView rightPanel;
    private ListView listView;
    private EditText searchEditText;
    /**
     * 0 shows the left filter panel and 1 the right keyword panel; set by the left and right
     * buttons and read by submitQuery to pick which fields go into the bundle.
     */
    int queryType;
    private String[] titles;
    /**
     * One entry per menu row, in titles order: currency scope, company, fund type, area. Each
     * holds the popup position last tapped for that row, and 0 is the first option of every list.
     */
    private int[] selectedIndexes = new int[]{0, 0, 0, 0};
    private FundCompanyParser companyParser;
    private FundAreaParser areaParser;
    private List<FundItem> companies;
    private List<FundItem> fundAreas;
    /**
     * Set by loadCompanies before a fetch and cleared by the failure and timeout callbacks and by
     * the area response; while true, onDataReceived does not start another load.
     */
    private boolean loading = false;
    /**
     * Popup options for row 0; submitQuery sends the tapped position itself as ctype, so position
     * 2 becomes "2" and position 0 becomes "".
     */
    private String[] currencyOptions = new String[]{"不限", "國內台幣計價", "國內外幣計價", "國外"};
    /**
     * Popup options for row 2; submitQuery sends position minus one as funtype, so position 1
     * becomes "0" and position 0 becomes "".
     */
    private String[] fundTypeOptions = new String[]{"不限", "指數型", "積極成長型", "成長型", "成長收益型", "平衡型", "收益型", "組合型", "保本型", "貨幣型", "組合型期信基金"};
    /**
     * Single-entry fallback shown in the popup and in the menu row while companies or areas are
     * not loaded.
     */
    private String[] defaultOptions = new String[]{"不限"};
    /**
     * Converted to pixels with DisplayUtil.dp and passed to setTextSize with unit 0, which is the
     * pixel unit, so text scales with screen density.
     */
    int textSizeDp = 13;
    private String previousPage = null;
    /**
     * Height of the popup measured on its first showing, carried into the second showing and reset
     * to 0 there.
     */
    private int popupOffset = 0;
    /**
     * Message codes: -1 hides the spinner and drops every queued message, 0 loads companies, 1
     * loads areas, 2 shows the text in obj as a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DebugLog.log(">>>>> Handler message == " + msg.what);
            switch (msg.what) {
                case -1:
                    functionHost.dismissProgress();
                    // Clearing the queue here stops any load step that is still waiting from
                    // running after the spinner is gone.
                    handler.removeCallbacksAndMessages(null);
                    break;
                case 0:
                    loadCompanies();
                    break;
                case 1:
                    loadAreas();
                    break;
                case 2:
                    String errorMsg = (String) msg.obj;
                    // An empty or null text shows nothing.
                    if (!TextUtils.isEmpty(errorMsg)) ToastUtil.show(activity, errorMsg);
                    break;
            }
        }
    };

    /**
     * Popup list of plain strings; the row position tapped is stored as-is in selectedIndexes.
     */
    private class OptionAdapter extends BaseAdapter {
        String[] items;
        Context context;

        public OptionAdapter(Context context, String[] items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int i) {
            if (items == null || items.length == 0) {
                return null;
            }
            return items[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, so the recycled view passed in is not reused.
            view = LayoutInflater.from(getContext()).inflate(LayoutRes.fondation_popup_listview_item, viewGroup, false);
            TextView textView = (TextView) view.findViewById(ViewIds.popup_listview_txt);
            textView.setTextSize(0, (int) DisplayUtil.dp(activity, textSizeDp));
            textView.setText(items[i]);
            return view;
        }
    }

    /**
     * Main menu rows: each title comes from items and the right-hand text shows that row's current
     * choice, read from selectedIndexes.
     */
    private class MenuAdapter extends BaseAdapter {
        String[] items;
        Context context;

        public MenuAdapter(Context context, String[] items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            view = LayoutInflater.from(getContext()).inflate(LayoutRes.fundation_listview_item, parent, false);
            TextView title = (TextView) view.findViewById(ViewIds.item_title);
            title.setTextSize(0, (int) DisplayUtil.dp(activity, textSizeDp));
            TextView type = (TextView) view.findViewById(ViewIds.item_type);
            // Assumes no more than four rows, since selectedIndexes has four entries.
            int index = selectedIndexes[position];
            String typeText = "不限";
            switch (position) {
                case 0:
                    typeText = currencyOptions[index];
                    break;
                case 1:
                    // Index 0, or a list that is not loaded, shows the fallback; otherwise index 3
                    // shows companies.get(2).name because the popup's first position is the
                    // no-filter entry.
                    typeText = (companies == null || companies.size() == 0 || index == 0) ?
                            defaultOptions[0] : companies.get(index - 1).name;
                    break;
                case 2:
                    typeText = fundTypeOptions[index];
                    break;
                case 3:
                    typeText = (fundAreas == null || fundAreas.size() == 0 || index == 0) ?
                            defaultOptions[0] : fundAreas.get(index - 1).name;
                    break;
            }
            type.setText(typeText);
            type.setTextSize(0, (int) DisplayUtil.dp(activity, textSizeDp));
            // The small marker image is sized to 10 dp square with a 3 dp right margin.
            ImageView shape = (ImageView) view.findViewById(ViewIds.itme_shape);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) shape.getLayoutParams();
            params.height = (int) DisplayUtil.dp(activity, 10);
            params.width = (int) DisplayUtil.dp(activity, 10);
            params.rightMargin = (int) DisplayUtil.dp(activity, 3);
            title.setText(items[position]);
            // Only the first and last rows get a recolored background, the first using the
            // pressed-tab shape and the last the bottom shape; with four titles these are rows 0
            // and 3.
            if (position == 0 || position == items.length - 1) {
                GradientDrawable bgShape = (GradientDrawable) context.getResources().getDrawable(position == 0 ? DrawableRes.tab_common_search_view_v2_pressed : DrawableRes.fondation_listview_down_shape);
                bgShape.setColor(Color.parseColor("#192024"));
                // The row was inflated without attaching to the parent, so getRootView returns the
                // row's own top layout, whose background is replaced.
                ConstraintLayout layout = (ConstraintLayout) view.getRootView();
                layout.setBackground(bgShape);
            }
            return view;
        }
    }

    /**
     * Opens the option picker for a menu row in two passes. The first pass shows the popup just
     * below rootView and waits for its layout to record its height. The layout listener then
     * closes it and calls this method again, and the second pass shows it shifted up by that
     * height and dims the screen behind it.
     */
    private void showPopup(final int menuIndex) {
        // Ignores taps while a popup is open; on the second pass the dismiss listener has already
        // cleared popupWindow, so the recursive call gets through.
        if (popupWindow != null) return;
        String[] options = null;
        switch (menuIndex) {
            case 0:
                options = currencyOptions;
                break;
            case 1:
                options = (companies == null || companies.size() == 0) ?
                        defaultOptions : companyParser.getNames();
                break;
            case 2:
                options = fundTypeOptions;
                break;
            case 3:
                options = (fundAreas == null || fundAreas.size() == 0) ?
                        defaultOptions : areaParser.getNames();
                break;
        }
        View dialogView = LayoutInflater.from(activity).inflate(LayoutRes.fondation_popup_layout, null);
        TextView title = (TextView) dialogView.findViewById(ViewIds.title);
        // The title joins a fixed prompt with the row's title from titles.
        title.setText("請選擇" + titles[menuIndex]);
        title.setPadding(0, (int) DisplayUtil.dp(activity, 3), 0, (int) DisplayUtil.dp(activity, 3));
        title.setTextSize(0, (int) DisplayUtil.dp(activity, textSizeDp));
        final Button cancelBtn = (Button) dialogView.findViewById(ViewIds.cancel_btn);
        LinearLayout.LayoutParams cParams = (LinearLayout.LayoutParams) cancelBtn.getLayoutParams();
        cParams.height = (int) DisplayUtil.dp(activity, 26);
        cParams.topMargin = (int) DisplayUtil.dp(activity, 6);
        cParams.bottomMargin = (int) DisplayUtil.dp(activity, 6);
        cancelBtn.setTextSize(0, (int) DisplayUtil.dp(activity, textSizeDp));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        ListView listView = (ListView) dialogView.findViewById(ViewIds.popup_listview);
        // Lists longer than six entries are capped at 29% of the screen height and scroll; the 11
        // fund types are capped, while the 4 currency options wrap their content.
        if (options.length > 6) {
            listView.getLayoutParams().height = (int) (DisplayUtil.screenHeight(activity) * 0.29);
        }
        listView.setAdapter(new OptionAdapter(activity, options));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped position, then refreshes the outer menu list (the field, not
                // the local popup list) so the row shows the new choice before the popup closes.
                selectedIndexes[menuIndex] = position;
                ((BaseAdapter) FundQueryFragment.this.listView.getAdapter()).notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
        // The parent fragment's view, if any, is dimmed and restored along with this screen.
        final View viewShown = getParentFragment() != null ? getParentFragment().getView() : null;
        popupWindow = new PopupWindow();
        popupWindow.setContentView(dialogView);
        // Clearing popupWindow lets the next tap open a popup, and the full alpha undoes the
        // dimming applied on the second pass.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
                getActionBar().getCustomView().setAlpha(1);
                rootView.setAlpha(1);
                if (viewShown != null) {
                    viewShown.setAlpha(1);
                }
            }
        });
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes input focus while it is shown.
        popupWindow.setFocusable(true);
        int[] loc = new int[2];
        rootView.getLocationInWindow(loc);
        // y is the bottom edge of rootView in window coordinates; with its top at 200 and height
        // 800, y is 1000, and a measured popup of 400 is shown at 600 on the second pass so its
        // bottom lines up with rootView's bottom.
        int y = loc[1] + rootView.getHeight();
        // First pass: the popup is shown only to be measured.
        if (popupOffset == 0) {
            popupWindow.showAtLocation(rootView, Gravity.TOP, 0, y);
        } else {
            popupWindow.showAtLocation(rootView, Gravity.TOP, 0, y - popupOffset);
            // Resetting the offset makes the next open measure again, so the height always fits
            // the current option list.
            popupOffset = 0;
            rootView.setAlpha(0.15f);
            getActionBar().getCustomView().setAlpha(0.15f);
            if (viewShown != null) {
                viewShown.setAlpha(0.15f);
            }
            // Returning here keeps the second pass from adding another layout listener.
            return;
        }
        // The first showing only measures the popup; it is reopened shifted up by its height.
        dialogView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                // A nonzero height sends the recursive call into the shifted, dimmed branch.
                popupOffset = view.getHeight();
                popupWindow.dismiss();
                showPopup(menuIndex);
            }
        });
    }

    /**
     * Sends the Menu event with Back false when there is nothing on the back stack or the screen
     * was opened as the first view; otherwise pops the back stack to the previous fragment.
     */
    private void backToMenu() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle2 = new Bundle();
            bundle2.putBoolean("Back", false);
            sendEventManagerEvent("Menu", bundle2);
            return;
        }
        if (configBundle.getBoolean("firstView", false)) {
            Bundle bundle2 = new Bundle();
            bundle2.putBoolean("Back", false);
            sendEventManagerEvent("Menu", bundle2);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Builds the query config from the current mode and hands it to the host, which attaches the
     * FondationQueryResult screen under the parent fragment.
     */
    private void submitQuery() {
        Bundle bundle = new Bundle();
        bundle.putInt("QueryType", queryType);
        if (queryType == 1) {
            String skey = searchEditText.getText().toString();
            // The trimmed keyword needs at least two characters; "a " trims to length 1 and opens
            // the warning dialog, and nothing is sent.
            if (skey.trim().length() < 2 || skey.trim().equals("")) {
                // Only one button stays visible, and its left-click listener just closes the
                // dialog.
                final FondationListHelper.FondationDialog dialog = new FondationListHelper.FondationDialog(activity);
                dialog.hideButton(2);
                dialog.setButtonText(1, "確定");
                dialog.setMessage("請輸入至少兩個字的關鍵字!!");
                dialog.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return;
            } else {
                // The untrimmed text is stored, so spaces around the keyword reach the query.
                bundle.putString("QuerySkey", skey);
            }
        } else {
            // Example: selectedIndexes {2, 0, 3, 0} gives ctype "2", cid "", funtype "2" and area
            // "".
            int selected = selectedIndexes[0];
            bundle.putString("ctype", selected == 0 ? "" : String.valueOf(selected));
            selected = selectedIndexes[1];
            if (selected == 0) {
                bundle.putString("cid", "");
            } else {
                // Only reached with a nonzero index, which the popup gives only when companies was
                // loaded, so n-1 maps past the no-filter entry to the list item.
                bundle.putString("cid", companies.get(selected - 1).code);
            }
            selected = selectedIndexes[2];
            bundle.putString("funtype", selected == 0 ? "" : String.valueOf(selected - 1));
            selected = selectedIndexes[3];
            if (selected == 0) {
                bundle.putString("area", "");
            } else {
                bundle.putString("area", fundAreas.get(selected - 1).code);
            }
        }
        Bundle bundle2 = new Bundle();
        bundle2.putString("FunctionType", "EventManager");
        bundle2.putString("FunctionEvent", "FondationQueryResult");
        // PreviousPage goes into the config in both modes, null included, so the result screen can
        // tell where the query came from.
        bundle.putString("PreviousPage", previousPage);
        bundle2.putBundle("Config", bundle);
        functionHost.attachFragment(bundle2, 0, getParentFragment());
    }

    /**
     * Final step of the load chain: fetches the area list (type 2) only when the parser reports it
     * needs one, and otherwise reuses the parser's current items. Either way it hides the spinner
     * shown by loadCompanies.
     */
    private void loadAreas() {
        if (FundParserFactory.forAreas().needsFetch()) {
            HashMap<String, String> params3 = new HashMap<>();
            params3.put("type", "2");
            params3.put("pagecnts", "0");
            String pid = activity.getString(ResourceIds.app_pid);
            params3.put("BankID", pid);
            DebugLog.log("sendTelegramGetFundInvestArea type = 2, pagecnts = 0, BankID = " + pid);
            FondationQuery.sendQuery("AFQuery", params3, functionHost, activity, paused, layoutProperties, new FondationQuery.ResponseListener() {
                @Override
                public void onResult(ListHolder response) {
                    // A response arriving while paused is dropped, leaving fundAreas unchanged.
                    if (paused) {
                        return;
                    }
                    DebugLog.log("getJson() == " + response.name);
                    if (response.name == null) {
                        // A null payload posts message 2 so the toast is shown through the
                        // handler.
                        handler.sendMessage(handler.obtainMessage(2, "無法取得投資地區清單資料!"));
                        loading = false;
                    } else {
                        DebugLog.log("===== Start parse FundArea Data =====");
                        loading = false;
                        areaParser = FundParserFactory.forAreas();
                        areaParser.parse(response.name);
                        // The parser's items are cast to ArrayList and become the list that the
                        // menu row and submitQuery index into.
                        fundAreas = (ArrayList<FundItem>) areaParser.getItems();
                        for (FundItem comp : fundAreas) {
                            DebugLog.log(comp.describe());
                        }
                        DebugLog.log("===== Parse FundArea Data Finish =====");
                    }
                    // Runs after both the error and the success branch, so the spinner closes once
                    // the area response is handled.
                    functionHost.dismissProgress();
                }
            }, new FondationQuery.TimeoutListener() {
                @Override
                public void onTimeout() {
                    DebugLog.log("sendTelegramGetArea() timeout!!!");
                    functionHost.dismissProgress();
                    loading = false;
                }
            });
        } else {
            functionHost.dismissProgress();
            areaParser = FundParserFactory.forAreas();
            fundAreas = (ArrayList<FundItem>) areaParser.getItems();
        }
    }

    /**
     * First step of the load chain: fetches the company list (type 1) when the parser needs it,
     * showing a spinner. On success it parses the payload and posts message 1 so loadAreas runs
     * next, leaving the spinner up. With cached data it reads the items and posts message 1
     * directly.
     */
    private void loadCompanies() {
        if (FundParserFactory.forCompanies().needsFetch()) {
            // Raised before the request so onDataReceived does not start a second company load
            // while this one is pending.
            loading = true;
            HashMap<String, String> params2 = new HashMap<>();
            params2.put("type", "1");
            params2.put("pagecnts", "0");
            String pid = activity.getString(ResourceIds.app_pid);
            params2.put("BankID", pid);
            DebugLog.log("sendTelegramGetCompany type = 1, pagecnts = 0, BankID = " + pid);
            functionHost.showLoading();
            FondationQuery.sendQuery("AFQuery", params2, functionHost, activity, paused, layoutProperties, new FondationQuery.ResponseListener() {
                @Override
                public void onResult(ListHolder response) {
                    if (paused) {
                        return;
                    }
                    DebugLog.log("getJson() == " + response.name);
                    if (response.name == null) {
                        // On failure the chain stops here: an error toast is queued, the spinner
                        // closes and areas are not requested.
                        handler.sendMessage(handler.obtainMessage(2, "無法取得基金公司資料!"));
                        functionHost.dismissProgress();
                        loading = false;
                    } else {
                        companyParser = FundParserFactory.forCompanies();
                        companyParser.parse(response.name);
                        companies = companyParser.getItems();
                        DebugLog.log("===== Start parse FundCompany Data =====");
                        for (FundItem comp : companies) {
                            DebugLog.log(comp.describe());
                        }
                        DebugLog.log("===== Parse FundCompany Data Finish =====");
                        DebugLog.log("mHandler == " + String.valueOf(handler));
                        // loading stays true until the area response or timeout clears it.
                        handler.sendEmptyMessage(1);
                    }
                }
            }, new FondationQuery.TimeoutListener() {
                @Override
                public void onTimeout() {
                    functionHost.dismissProgress();
                    loading = false;
                }
            });
        } else {
            companyParser = FundParserFactory.forCompanies();
            companies = (ArrayList<FundItem>) companyParser.getItems();
            // The cached path also goes through the handler, so loadAreas runs after this call
            // returns rather than inside it.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onDataReceived(Record r) {
        super.onDataReceived(r);
        // Retries when an update arrives with zero records, either list is still missing and no
        // load is running; -1 runs first so the old spinner and any queued messages are cleared
        // before the load queues its own.
        if (r.count == 0 && (fundAreas == null || companies == null) && !loading) {
            // dispatchMessage handles -1 on this call instead of queueing it, so the clearing
            // finishes before loadCompanies posts anything.
            handler.dispatchMessage(handler.obtainMessage(-1));
            loadCompanies();
        }
    }

    /**
     * Reads PreviousPage, resets both lists and starts the company and area loads before any view
     * exists; the titles order must match selectedIndexes and the row cases in showPopup and
     * MenuAdapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle1 = getArguments();
        if (bundle1 != null) {
            previousPage = bundle1.getString("PreviousPage");
        }
        titles = new String[]{"國內外", "基金公司", "基金性質", "投資地區"};
        queryType = 0;
        companies = null;
        fundAreas = null;
        loadCompanies();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.log("====== onCreate() =====");
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(LayoutRes.fundation_query_layout, container, false);
        rootView.findViewById(ViewIds.leftPage).setVisibility(View.VISIBLE);
        leftPanel = (LinearLayout) rootView.findViewById(ViewIds.leftPage);
        rightPanel = (CardView) rootView.findViewById(ViewIds.rightPage);
        listView = (ListView) rootView.findViewById(ViewIds.listview);
        leftButton = rootView.findViewById(ViewIds.left_bt);
        leftButton.setTextSize(0, (int) DisplayUtil.dp(activity, textSizeDp));
        rightButton = rootView.findViewById(ViewIds.right_bt);
        rightButton.setTextSize(0, (int) DisplayUtil.dp(activity, textSizeDp));
        // queryType is a field and outlives the view, so the active tab and panel are restored
        // here each time the view is rebuilt.
        if (queryType == 0) {
            // The active mode's button gets one color and the other button the second color; the
            // click handlers below swap them the same way.
            FondationListHelper.styleButton(leftButton, Color.parseColor("#192024"));
            FondationListHelper.styleButton(rightButton, Color.parseColor("#0F1315"));
            leftPanel.setVisibility(View.VISIBLE);
            rightPanel.setVisibility(View.GONE);
        } else {
            FondationListHelper.styleButton(leftButton, Color.parseColor("#0F1315"));
            FondationListHelper.styleButton(rightButton, Color.parseColor("#192024"));
            leftPanel.findViewById(ViewIds.leftPage).setVisibility(View.GONE);
            rightPanel.findViewById(ViewIds.rightPage).setVisibility(View.VISIBLE);
        }
        // Switches to filter mode; a tap on the tab that is already active does nothing.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (queryType == 0)
                    return;
                queryType = 0;
                FondationListHelper.styleButton(leftButton, Color.parseColor("#192024"));
                FondationListHelper.styleButton(rightButton, Color.parseColor("#0F1315"));
                leftPanel.setVisibility(View.VISIBLE);
                rightPanel.setVisibility(View.GONE);
            }
        });
        // Switches to keyword mode; the filter choices in selectedIndexes are kept, but
        // submitQuery ignores them while queryType is 1.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (queryType == 1)
                    return;
                queryType = 1;
                FondationListHelper.styleButton(leftButton, Color.parseColor("#0F1315"));
                FondationListHelper.styleButton(rightButton, Color.parseColor("#192024"));
                leftPanel.findViewById(ViewIds.leftPage).setVisibility(View.GONE);
                rightPanel.findViewById(ViewIds.rightPage).setVisibility(View.VISIBLE);
            }
        });
        queryButton = (Button) rootView.findViewById(ViewIds.query_bt);
        queryButton.setVisibility(View.VISIBLE);
        queryButton.getLayoutParams().height = (int) DisplayUtil.dp(activity, 26);
        queryButton.setTextSize(0, (int) DisplayUtil.dp(activity, textSizeDp));
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitQuery();
            }
        });
        // Row taps open the popup for that row's index, which selects both the option list and the
        // slot in selectedIndexes.
        listView.setAdapter(new MenuAdapter(activity, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPopup(position);
            }
        });
        searchEditText = (EditText) rootView.findViewById(ViewIds.editText);
        searchEditText.setTextSize(0, (int) DisplayUtil.dp(activity, textSizeDp));
        rightPanel.getLayoutParams().height = (int) DisplayUtil.dp(activity, 36);
        // Layout used when opened from another page: a custom action bar whose image goes back,
        // with the query button replaced by submit and cancel buttons that run submitQuery and
        // backToMenu.
        if (previousPage != null) {
            View view3 = inflater.inflate(LayoutRes.fondation_item_actionbar, container, false);
            ImageView title_img = view3.findViewById(ViewIds.title_img);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) title_img.getLayoutParams();
            layoutParams.setMargins(0, DisplayUtil.dpInt(activity, 5), 0, DisplayUtil.dpInt(activity, 5));
            title_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backToMenu();
                }
            });
            TextView title_txt = view3.findViewById(ViewIds.title_txt);
            title_txt.setTextSize(0, DisplayUtil.dpInt(activity, 15));
            title_txt.setText("新增基金");
            view3.findViewById(ViewIds.shape).setVisibility(View.GONE);
            getActionBar().setCustomView(view3);
            queryButton.setVisibility(View.GONE);
            rootView.findViewById(ViewIds.titleLine).setVisibility(View.VISIBLE);
            Button bt1 = (Button) rootView.findViewById(ViewIds.btn_sumit);
            bt1.setVisibility(View.VISIBLE);
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitQuery();
                }
            });
            Button bt2 = (Button) rootView.findViewById(ViewIds.btn_cancel);
            bt2.setVisibility(View.VISIBLE);
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backToMenu();
                }
            });
            // Submit and cancel are both 26 dp tall, each with a 3 dp margin on its outer side and
            // bottom.
            ConstraintLayout.LayoutParams pSubmit = (ConstraintLayout.LayoutParams) bt1.getLayoutParams();
            pSubmit.height = (int) DisplayUtil.dp(activity, 26);
            bt1.setTextSize(0, (int) DisplayUtil.dp(activity, textSizeDp));
            pSubmit.setMargins(DisplayUtil.dpInt(activity, 3), 0, DisplayUtil.dpInt(activity, 3), DisplayUtil.dpInt(activity, 3));
            ConstraintLayout.LayoutParams pCancel = (ConstraintLayout.LayoutParams) bt2.getLayoutParams();
            pCancel.height = (int) DisplayUtil.dp(activity, 26);
            bt2.setTextSize(0, (int) DisplayUtil.dp(activity, textSizeDp));
            pCancel.setMargins(DisplayUtil.dpInt(activity, 3), DisplayUtil.dpInt(activity, 3), 0, DisplayUtil.dpInt(activity, 3));
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        DebugLog.log("====== onDestroyView() =====");
        super.onDestroyView();
        // Drops queued load steps and toasts so none run once the view is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
