/*
 * Full-screen dialog that walks the user through category, product, expiry month and then one
 * strike with a call or put radio, and hands the result to a SearchCallback on confirm. Choosing a
 * product sends a file-download query. Its reply fills the month list and the per-month strike
 * arrays, then triggers a quote query whose reply supplies the underlying price used to highlight
 * and center the nearest strike. Replies arrive in onMessage and reach the views through a
 * Handler, which hides the spinner and builds or refreshes the strike list. currentState holds the
 * live choice, and its setters clear dependent fields. pendingState, set by setPendingState,
 * steers the next pass toward a given choice and is cleared once the list is shown.
 */
package com.drateto.trade.seldarex.widget.search;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.vote.widget.DialogUtility;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;

import app.settings.LayoutIds;
import app.settings.ResStyle;
import com.drateto.function.ViewIds;

import app.ca.ui.QueryCache;
import app.ca.ui.QueryResultSource;
import app.dialog.DialogHelper;
import app.bradelix.FinanceListHelper.FinanceListItem;
import app.net.Listener;
import app.net.TelegramResponse;
import app.prefs2.FileStorage;
import app.telegram.QueryBuilder;
import app.util.FullWidthChecker;
import app.util.PrefStore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class OptionSearchWindow extends Dialog implements Listener {

    /**
     * Order matters here. currentState must exist before loadCodeNames, which writes its category.
     * rootView must be inflated before selectCategory looks up the selector views.
     * selectCategory(0) then starts the first network round for the first product.
     */
    public OptionSearchWindow(Context context, SearchCallback searchCallback) {
        // FEATURE_NO_TITLE has to be requested before setContentView, which Android requires for
        // window features.
        super(context, ResStyle.MyFullScreenDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.context = context;
        listener = searchCallback;
        properties = AppConfigHelper.getConfig(context);
        categoryIndex = 0;
        codeIndex = 0;
        monthIndex = 0;
        currentState = new SearchState();

        View view = buildContentView();
        setContentView(view);
        loadCodeNames();
        selectCategory(0);
    }

    /**
     * Built with the no-argument constructor, so handleMessage runs on the Looper of the thread
     * that created the dialog, and onMessage posts here instead of touching views. A what of 0
     * means data is ready to show; a what of 1 carries an error text in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                int index = 0;
                if (pendingState != null) {
                    // A pending month that is missing from the new month list falls back to index
                    // 0 through indexOfMonth.
                    index = indexOfMonth(pendingState.month);
                }

                onMonthSelected(index);
                // 停止旋轉進度
                hideProgress();
            } else if (msg.what == 1) {
                String alert = (String)msg.obj;
                if (TextUtils.isEmpty(alert)) {
                    alert = "未知的錯誤!";
                }

                DialogHelper.createToast(context, alert).show();

                // 停止旋轉進度
                hideProgress();
            }
        }
    };

    /**
     * Reports whether the product is on the full-market list kept in CommonInfo.stateBundle. Mode
     * 1 reads the FOE_F sub-bundle and mode 2 the FOE_O one; any other mode finds nothing and
     * returns false.
     */
    protected boolean isFullMarketCode(SearchState state, int futuresOptionsMode) {
        try {
            Bundle trading = null;

            // 取得全盤成交及非全盤成交清單
            Bundle symbolCache = CommonInfo.stateBundle;
            if (futuresOptionsMode == 1) {
                trading = symbolCache.getBundle("FOE_F");
            } else if (futuresOptionsMode == 2) {
                trading = symbolCache.getBundle("FOE_O");
            }

            // 沒資料 > 當乘非全盤
            if (trading == null || trading.isEmpty()) {
                return false;
            }

            // The product code is tried first. If it is absent and the symbol's third character is
            // not O, the first three symbol characters are tried, so symbol XYF123 is looked up as
            // XYF.
            boolean b = trading.containsKey(state.code);

            if (!TextUtils.isEmpty(state.symbol)) {
                // 非選擇權
                boolean nonOptions = !state.symbol.substring(2, 3).equals("O");

                if (!b && nonOptions) {
                    b = trading.containsKey(state.symbol.substring(0,3));
                }
            }

            return b;
        } catch (Exception e) {
            // CommonInfo.stateBundle 可能是空值
            e.printStackTrace();

            // Any exception, such as a missing stateBundle or a symbol shorter than three
            // characters, shows this alert and answers false.
            DialogUtility.showSimpleAlertDialog(
                    context,
                    "無法判斷是否為全盤交易商品，如為交易下單請退出程式重新登入"
            );

            return false;
        }
    }

    //確認按鈕OnClickListener
    private View.OnClickListener onOkListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both fields are filled only by a strike radio tap through onSelect, and every
            // SearchState setter that changes a value clears them again.
            if (TextUtils.isEmpty(currentState.strikePrice) || currentState.callPut == null) {
                DialogHelper.createToast(context, "請選擇要查詢的履約價位及買賣權!").show();
                return;
            }

            if (listener != null) {
                // Hands over the dialog's own currentState object, not a copy.
                listener.onConfirm(categoryIndex, currentState);
            }

            OptionSearchWindow.this.dismiss();
        }
    };

    private View rootView;
    private Context context;
    private SearchCallback listener;
    private ProgressBar progressBar;
    Properties properties;
    /**
     * Category names in file order; set to null when a line of the category file fails to parse.
     */
    String[] categories;
    /**
     * Per category, product codes parallel to nameLists, so codeLists.get(c).get(i) is the code
     * whose display name is nameLists.get(c).get(i).
     */
    private List<List<String>> codeLists;
    private List<List<String>> nameLists;
    /**
     * Month keys from the last file reply; monthIndex indexes into this list.
     */
    List<String> months;
    /**
     * Per month, strike prices in list order, with strikeCodes holding the code for the same
     * index. findNearestStrikeIndex relies on the prices ascending.
     */
    LinkedHashMap<String, BigDecimal[]> strikePrices;
    LinkedHashMap<String, String[]> strikeCodes;
    private int codeIndex;
    /**
     * Last parsed quote reply; its underlying deal price decides which strike is highlighted.
     */
    OptionData optionData;
    LinkedHashMap<String, String> codeNameMap;
    LinkedHashMap<String, List<String>> categoryCodesMap;
    QueryResultSource monthDataSource;
    int categoryIndex;
    int monthIndex;
    /**
     * Choice to restore. It is read when picking the product, the month and the pre-checked
     * strike, and it is set to null by showStrikeList.
     */
    SearchState pendingState;
    SearchState currentState;
    /**
     * True when the current product is on the full-market list; quote replies then lose put names
     * starting with opt*.
     */
    boolean needsFilter;
    /**
     * Strike row to highlight in yellow and scroll to the middle, or -1 for none.
     */
    int targetPosition;
    /**
     * Scratch result of binarySearchStrike: the last middle index it probed, or -1 before any
     * probe.
     */
    int searchIndex;

    /**
     * setCategory clears code, month and strike choice unless the category is unchanged. The
     * product starts at the pending code when there is one, otherwise at the first; a pending code
     * not found in this category also gives index 0.
     */
    private void selectCategory(int index) {
        categoryIndex = index;

        // Update state.
        currentState.setCategory(categories[index]);

        // Update UI.
        TextView select1 = (TextView) rootView.findViewById(ViewIds.select1);
        select1.setText(categories[categoryIndex]);
        // A fresh listener is attached on every call and replaces the previous one.
        select1.setOnClickListener(new CategoryClickListener(this, select1));

        int position = 0;

        if (pendingState != null) {
            position = indexOfCode(pendingState.code);
        }

        selectCode(position);
    }

    /**
     * index must be valid for the current category's lists. Setting a new code clears the month
     * and strike choice, and full-market status is recomputed. requestPrice then starts the month
     * download for this product.
     */
    final void selectCode(int index) {
        codeIndex = index;

        String code = codeLists.get(categoryIndex).get(codeIndex);
        String name = nameLists.get(categoryIndex).get(codeIndex);
        currentState.setCode(code);
        currentState.name = name;

        needsFilter = isFullMarketCode(currentState, 2);

        final TextView select2 = (TextView) rootView.findViewById(ViewIds.select2);
        select2.setText(name);
        // The picker is rebuilt for each selectCode, and it reads the current category's name list
        // at the moment it is opened.
        select2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 選擇商品
                List<String> nameList = nameLists.get(categoryIndex);

                showPickerDialog(
                        "商品",
                        nameList.toArray(new String[0]),

                        new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position,
                                                    long id) {
                                // Picking the current product again does nothing, so the list and
                                // month stay as they are.
                                if (position == codeIndex) {
                                    return;
                                }

                                // 清空 list
                                clearOptionSelection();

                                // 清空 選擇月份
                                TextView select3 = (TextView) rootView.findViewById(ViewIds.select3);
                                select3.setText("");

                                // 鎖定選擇月份
                                select3.setEnabled(false);

                                // The month selector stays disabled until the next reply reaches
                                // onMonthSelected, which enables it again.
                                codeIndex = position;

                                String code = codeLists.get(categoryIndex).get(position);
                                String name = nameLists.get(categoryIndex).get(position);
                                currentState.setCode(code);
                                currentState.name = name;

                                needsFilter = isFullMarketCode(currentState, 2);

                                // 更新顯示的 code name
                                select2.setText(name);
                                requestPrice(code);
                            }
                        });
            }
        });

        requestPrice(code);
    }

    /**
     * Shows a cancelable list dialog of the labels. A tapped row position goes to
     * itemSelectListener, which maps it back into its own array, and then the dialog closes. With
     * a null listener a tap does nothing, and only cancel or back closes the dialog.
     */
    final void showPickerDialog(String title, String[] itemLabels, AdapterView.OnItemClickListener itemSelectListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(LayoutIds.seldarex_bottom_up_dialog, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);

        ListView listView = ((ListView) dialogView.findViewById(ViewIds.listview01));
        listView.setAdapter(new ArrayAdapter<String>(context, LayoutIds.seldarex_fo_search_list_item_single_textview, itemLabels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemSelectListener != null) {
                    itemSelectListener.onItemClick(parent, view, position, id);
                    dialog.dismiss();
                }
            }
        });
        ((TextView)dialogView.findViewById(ViewIds.title)).setText(title);
        ((TextView) dialogView.findViewById(ViewIds.text_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        DialogHelper.showDialog(dialog, null);
    }

    private View buildContentView() {
        // 載入layout
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(LayoutIds.seldarex_options_search_window, null);

        View actionBar = rootView.findViewById(ViewIds.actionbar);
        ViewGroup.LayoutParams params = actionBar.getLayoutParams();
        params.height = DisplayUtil.dpToPx(context, 30);

        // 取得畫面上的元件
        ImageView ivClose = (ImageView)actionBar.findViewById(ViewIds.actionbar_back);
        // The back icon reports onClose before dismissing; the confirm button reports onConfirm
        // instead.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }

                OptionSearchWindow.this.dismiss();
            }

        });
        Button btnConfirm = (Button)rootView.findViewById(ViewIds.button01); //確定
        btnConfirm.setOnClickListener(onOkListener);
        // Confirm starts disabled; only a strike radio tap enables it.
        btnConfirm.setEnabled(false);

        progressBar = (ProgressBar) rootView.findViewById(ViewIds.progressbar);

        TextView select1 = (TextView) rootView.findViewById(ViewIds.select1);
        TextView select2 = (TextView) rootView.findViewById(ViewIds.select2);
        TextView select3 = (TextView) rootView.findViewById(ViewIds.select3);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // Each outer selector gets 30% of the screen width and the middle one gets the rest. On a
        // 1080 px screen that is 324, 432 and 324 px.
        int width = (int) (outMetrics.widthPixels * 0.3);
        select1.getLayoutParams().width = width;
        select2.getLayoutParams().width = outMetrics.widthPixels - width * 2;
        select3.getLayoutParams().width = width;

        return rootView;
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are added, so
     * the OptionListAdapter is unwrapped from it. The casts expect the list to hold only an
     * OptionListAdapter.
     */
    private OptionListAdapter getOptionAdapter(ListAdapter adapter) {
        if (adapter == null) {
            return null;
        }

        if (adapter instanceof HeaderViewListAdapter) {
            return (OptionListAdapter)((HeaderViewListAdapter)adapter).getWrappedAdapter();
        }

        return (OptionListAdapter)adapter;
    }

    /**
     * Searches only the current category's codes; an empty or unknown code gives 0, the first
     * product.
     */
    private int indexOfCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return 0;
        }

        List<String> items = codeLists.get(categoryIndex);

        for (int i = 0; i < items.size(); i++) {
            if (code.equals(items.get(i))) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Empties the strike list while a new product or month loads, and keeps the adapter and its
     * listener for reuse. Before the first list is built there is no adapter, so nothing happens.
     */
    final void clearOptionSelection() {
        ListView optionList = (ListView) rootView.findViewById(ViewIds.listview01);

        if (optionList.getAdapter() != null) {
            OptionListAdapter optionAdapter = getOptionAdapter(optionList.getAdapter());
            optionAdapter.clear();
            optionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the index of the strike nearest the underlying deal price, or -1 when there is no
     * data, the deal is empty, or the deal is all zeros such as "0.00". With one or two strikes
     * the method sets targetPosition and returns it.
     */
    private int findNearestStrikeIndex(OptionData r) {
        // Cleared first so that a probe left over from an earlier search is never read as this
        // one's result.
        this.searchIndex = -1;

        if (r == null) {
            return -1;
        }

        String deal = r.getUnderlying().deal;
        if (TextUtils.isEmpty(deal) || deal.matches("^[0]+(\\.[0]+)?$")) {
            return -1;
        }

        // Guards against a monthIndex left from an earlier month list that was longer than the
        // current one.
        if (monthIndex >= months.size()) {
            return -1;
        }

        String month = months.get(monthIndex);
        BigDecimal[] prices = this.strikePrices.get(month);
        int len = prices.length;

        // With two strikes the distances are compared directly, and a tie picks index 1. For
        // example, strikes 100 and 110 with a deal of 105 give distances 5 and 5, so the result is
        // 1.
        if (len <= 2) {
            if (prices.length == 1) {
                targetPosition = 0;
            } else {
                BigDecimal d = new BigDecimal(deal);
                float target1 = prices[0].subtract(d).abs().floatValue();
                float target2 = prices[1].subtract(d).abs().floatValue();

                targetPosition = target1 < target2 ? 0 : 1;
            }
            return targetPosition;
        } else {
            // With three or more strikes, an exact match is returned as found. Otherwise the last
            // probed index is compared with its neighbours. For strikes 100, 110, 120, 130 and a
            // deal of 114, the probes are 110 and then 120, leaving searchIndex at 2. The
            // distances are 6 at 120, 4 at 110 and 16 at 130, so index 1 is returned.
            int leng = prices.length;
            float parseDeal = Float.parseFloat(deal);
            int maxIndex = leng - 1;
            int index = binarySearchStrike(prices, parseDeal, 0, maxIndex);

            if (index != -1) {
                return index;
            } else if (this.searchIndex != -1) {
                BigDecimal d = new BigDecimal(deal);
                BigDecimal m = prices[this.searchIndex];
                BigDecimal l = this.searchIndex > 0 ? prices[this.searchIndex - 1] : null;
                BigDecimal r2 = this.searchIndex < maxIndex ? prices[this.searchIndex + 1] : null;
                float m2 = d.subtract(m).abs().floatValue();
                // -1 marks a missing neighbour; real distances are never negative, so the marker
                // cannot clash with one.
                float l2 = l != null ? d.subtract(l).abs().floatValue() : -1;
                float r3 = r2 != null ? d.subtract(r2).abs().floatValue() : -1;
                float min = m2;
                min = l2 != -1 ? Math.min(m2, l2) : min;
                min = r3 != -1 ? Math.min(min, r3) : min;

                // On equal distances the probed index wins first, then the left neighbour.
                if (min == m2) {
                    return this.searchIndex;
                } else if (min == l2) {
                    return this.searchIndex - 1;
                } else {
                    return this.searchIndex + 1;
                }
            }
        }

        return -1;
    }

    /**
     * 使用二分法來找到最靠近的值
     */
    private int binarySearchStrike(BigDecimal[] sortedArray, float stock, int startIndex, int endIndex) {
        // Returns the index of an exact match or -1, and bounds outside the array return -1 before
        // any probe. Values are compared as floats in ascending order. Every probe writes
        // searchIndex, so after a miss it holds the last middle index for the caller's neighbour
        // check.
        if (startIndex < 0) {
            return -1;
        }

        if (endIndex >= sortedArray.length) {
            return -1;
        }

        while(startIndex <= endIndex) {
            searchIndex = (startIndex + endIndex) / 2;
            float middleValue = sortedArray[searchIndex].floatValue();
            if(middleValue == stock) {
                return searchIndex;
            }

            if (stock > middleValue) {
                startIndex = searchIndex + 1;
            } else if (stock < middleValue) {
                endIndex = searchIndex - 1;
            }
        }

        return -1;
    }

    /**
     * An empty or unknown month gives 0, the first month.
     */
    private int indexOfMonth(String month) {
        if (TextUtils.isEmpty(month)) {
            return 0;
        }

        for (int i = 0; i < months.size(); i++) {
            if (months.get(i).equals(month)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * index must lie within months. The selector is re-enabled because a product change disables
     * it. The pending strike and side, if any, are passed on so that row shows pre-checked.
     */
    private void onMonthSelected(int index) {
        monthIndex = index;

        String month = months.get(index);
        currentState.setMonth(month);

        TextView select3 = (TextView) rootView.findViewById(ViewIds.select3);
        if (!select3.isEnabled()) {
            select3.setEnabled(true);
        }
        select3.setText(formatMonth(month));
        select3.setOnClickListener(new MonthClickListener(this, select3));

        SearchState pending = this.pendingState;
        showStrikeList(
                month,
                pending != null ? pending.strikePrice : "",
                pending != null ? pending.callPut : null
        );
    }

    /**
     * 將 yyyyMM 轉為 MM月
     */
    final String formatMonth(String month) {
        // A non-empty month needs at least six characters. Anything after the sixth is appended
        // after the month, so 202406 gives 06月 and 202406X gives 06月X.
        if (TextUtils.isEmpty(month)) {
            return "--月";
        }
        StringBuilder b = new StringBuilder();
        b.append(month.substring(4, 6))
                .append("月");

        if (month.length() > 6) {
            b.append(month.substring(6));
        }

        return b.toString();
    }

    final void showStrikeList(String month, String selectedStrike, CallPut callPut) {
        final ListView optionList = (ListView) rootView.findViewById(ViewIds.listview01);
        // Recomputed before rows bind so that the yellow highlight matches the current optionData.
        targetPosition = findNearestStrikeIndex(optionData);

        // The first call creates the adapter. Later calls reuse it, and both paths clear
        // pendingState.
        if (optionList.getAdapter() == null) {
            OptionListAdapter optionAdapter = new OptionListAdapter(
                    context,
                    month,
                    strikePrices.get(month),
                    strikeCodes.get(month)
            );
            // The selection listener is attached only once, with the first adapter. It reads
            // currentState when a radio is tapped, so it stays valid for later months.
            optionAdapter.setListener(new SelectionListener() {
                @Override
                public void onSelect(String strikePrice, String strikeCode, CallPut callPut) {
                    currentState.callPut = callPut;
                    currentState.strikePrice = strikePrice;
                    currentState.strikeCode = strikeCode;

                    // The symbol is built from the product code, first passed through
                    // applyExpiryCode when hasWeekOrFridayTag is true for the month. Then come the
                    // strike code, a flag made from month characters 4 and 5 together with whether
                    // the side is Call, and the first four month characters as converted by
                    // transformString.
                    String symbol = currentState.code;

                    boolean isWeekNo = app.util.BaseFragment.hasWeekOrFridayTag(currentState.month);
                    if (isWeekNo) {
                        symbol = app.util.BaseFragment.applyExpiryCode(symbol, currentState.month);
                    }

                    symbol += strikeCode;
                    symbol += TradeUtility.formatWithFlag(
                            currentState.month.substring(4, 6),
                            currentState.callPut == CallPut.Call
                    );

                    String year = TradeUtility.getInstance().transformString(currentState.month.substring(0, 4));
                    symbol += year;

                    currentState.symbol = symbol;

                    rootView.findViewById(ViewIds.button01).setEnabled(true);
                }
            });

            // These fields pre-check the row only in the view; currentState receives a strike and
            // side only when a radio is tapped.
            optionAdapter.selectedPrice = selectedStrike;
            optionAdapter.selectedCallPut = callPut;
            optionList.setAdapter(optionAdapter);

            pendingState = null;
        } else {
            OptionListAdapter optionAdapter = getOptionAdapter(optionList.getAdapter());
            optionAdapter.updateData(
                    month,
                    strikePrices.get(month),
                    strikeCodes.get(month),
                    selectedStrike,
                    callPut
            );
            optionAdapter.notifyDataSetChanged();

            pendingState = null;
        }

        // Every new or refreshed list starts with confirm disabled until a radio tap enables it
        // again.
        rootView.findViewById(ViewIds.button01).setEnabled(false);

        // Centering waits for the next layout pass so that the visible positions reflect the new
        // rows. The listener then removes itself, so it runs once per call.
        optionList
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                centerOnPosition(optionList, targetPosition);
                                optionList
                                        .getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }
                        }
                );
    }

    /**
     * Scrolls so that position sits near the middle: setSelection puts newPosition at the top.
     * With rows 0 to 10 visible, centerOffset is (10 - 0 - 1) / 2 = 4, so position 20 selects 16.
     * A target within the offset of the start, including -1, goes to 0, and one near the end goes
     * to the last row.
     */
    private void centerOnPosition(ListView listView, int position) {
        int centerOffset = (listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() - 1) / 2;
        int adapterCount = listView.getAdapter().getCount() - 1;
        int newPosition = position - centerOffset;

        if (position < centerOffset) {
            newPosition = 0;
        } else if ((adapterCount - position) < centerOffset) {
            newPosition = adapterCount;
        }

        listView.setSelection(newPosition);
    }

    private interface SelectionListener {
        public void onSelect(String strikePrice, String strikeCode, CallPut callPut);
    }

    /**
     * Binds one row per strike, paired with the same index in strikeCodes. It keeps the current
     * choice so that after any rebind only the row whose price text equals selectedPrice shows a
     * checked radio. Rows read the dialog's targetPosition for their highlight.
     */
    class OptionListAdapter extends BaseAdapter {
        BigDecimal[] strikePrices;
        String[] strikeCodes;
        String selectedCode;
        /**
         * Compared with BigDecimal.toString, so scale must agree: 100 does not match a strike of
         * 100.0.
         */
        String selectedPrice;
        CallPut selectedCallPut;
        int selectedPosition;

        private String month;
        private Context _context;
        private SelectionListener listener;

        public OptionListAdapter(Context context, String month, BigDecimal[] strikePrices, String[] strikeCodes) {
            this._context= context;
            this.month = month;
            this.strikePrices = strikePrices;
            this.strikeCodes = strikeCodes;
        }

        /**
         * Leaves the selection and listener in place; getCount then returns 0, so the list shows
         * no rows.
         */
        public void clear() {
            this.month = "";
            this.strikePrices = new BigDecimal[0];
            this.strikeCodes = new String[0];
        }

        public void setListener(SelectionListener listener) {
            this.listener = listener;
        }

        /**
         * Swaps in another month's arrays and selection and notifies the list itself;
         * showStrikeList notifies once more.
         */
        public void updateData(String month, BigDecimal[] strikePrices, String[] strikeCode, String selectedStrike, CallPut callPut) {
            this.month = month;
            this.strikePrices = strikePrices;
            this.strikeCodes = strikeCode;
            this.selectedPrice = selectedStrike;
            this.selectedCallPut = callPut;
            this.selectedPosition = -1;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return strikePrices == null ? 0 : strikePrices.length;
        }


        @Override
        public Object getItem(int position) {
            return strikePrices == null ? null : strikePrices[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            final ViewHolder holder;

            // Recycled rows reuse the holder stored in their tag; new rows inflate the layout and
            // store a holder.
            if (convertView == null) {
                holder = new ViewHolder();

                LayoutInflater infalInflater = LayoutInflater.from(_context);
                view = infalInflater.inflate(
                        LayoutIds.seldarex_options_search_list_item,
                        null);

                holder.callRadio = (RadioButton)view.findViewById(ViewIds.seldarex_option_search_listitem_call_radiobutton);
                holder.priceText = (TextView)view.findViewById(ViewIds.seldarex_option_search_listitem_text);
                holder.putRadio = (RadioButton)view.findViewById(ViewIds.seldarex_option_search_listitem_put_radiobutton);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder)convertView.getTag();
            }

            // Listeners and checks are cleared first so that a recycled row keeps nothing from the
            // strike it showed before.
            holder.callRadio.setOnClickListener(null);
            holder.putRadio.setOnClickListener(null);
            // 清除回收 view 的勾選狀態
            holder.callRadio.setChecked(false);
            holder.putRadio.setChecked(false);

            BigDecimal strike = (BigDecimal)getItem(position); // 履約價

            holder.priceText.setText(strike.toString());

            // A row is checked only when its price text equals selectedPrice and a side is known.
            if (!TextUtils.isEmpty(selectedPrice) && selectedPrice.equals(strike.toString())) {
                selectedPosition = position;

                if (selectedCallPut != null) {
                    if (selectedCallPut == CallPut.Call) {
                        holder.callRadio.setChecked(true);
                    } else {
                        holder.putRadio.setChecked(true);
                    }
                }
            }

            if (targetPosition == position) {
                holder.priceText.setTextColor(Color.YELLOW);
            } else {
                holder.priceText.setTextColor(Color.WHITE);
            }

            // Every bind gives the radios new listeners carrying this row's price, code and side,
            // so strikeCodes must be at least as long as strikePrices.
            holder.callRadio.setOnClickListener(new RadioClickListener(strike.toString(), strikeCodes[position], CallPut.Call, position));
            holder.putRadio.setOnClickListener(new RadioClickListener(strike.toString(), strikeCodes[position], CallPut.Put, position));

            return view;
        }

        class RadioClickListener implements View.OnClickListener {
            int position;
            CallPut callPut;
            String price;
            String code;

            public RadioClickListener(String price, String code, CallPut callPut, int position) {
                this.position = position;
                this.callPut = callPut;
                this.price = price;
                this.code = code;
            }

            @Override
            public void onClick(View view) {
                // Stores the choice, tells the dialog, then rebinds all rows. The rebind clears
                // every radio and checks only the chosen side of the matching row, so a single
                // choice shows across both columns.
                OptionListAdapter.this.selectedPosition = position;
                OptionListAdapter.this.selectedCallPut = callPut;
                OptionListAdapter.this.selectedPrice = price;
                OptionListAdapter.this.selectedCode = code;

                if (OptionListAdapter.this.listener != null) {
                    OptionListAdapter.this.listener.onSelect(price, code, callPut);
                }

                OptionListAdapter.this.notifyDataSetChanged();
            }
        }
    }

    static class ViewHolder {
        RadioButton callRadio;
        TextView priceText;
        RadioButton putRadio;
    }

    private void showProgress() {
        if (progressBar != null && !progressBar.isShown()) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the spinner, which the handler hides once a reply has been handled. Builds a
     * file-download query for the code as mapped by optionProductCode, using the stored file date.
     * It is sent with this dialog as the listener, so the reply comes back through onMessage.
     */
    private void requestPrice(String code) {
        showProgress();

        String dateTime = PrefStore.getFileDate();
        String realCode = app.util.BaseFragment.optionProductCode(context, code);

        // 送TELEGRAM
        String content = QueryBuilder
                .getInstance()
                .buildFileDownload(
                        realCode,
                        "00000000000000",
                        dateTime,
                        ""
                );

        // 送出查詢
        PublishTelegram
                .getInstance()
                .sendStockQuery("S", content, this);
    }

    /**
     * 取得報價列表.
     */
    protected void requestQuoteList() {
        String content = "";

        // The allowSearch flag picks between the default and the plain option query builder; both
        // get the same arguments.
        if (com.drateto.securities.object.Properties.getInstance().allowSearch) {
            content = QueryBuilder
                    .getInstance()
                    .buildOptionQueryDefault(
                            currentState.code,
                            0,
                            9999,
                            ""
                    );
        } else {
            content = QueryBuilder
                    .getInstance()
                    .buildOptionQuery(
                            currentState.code,
                                0,
                                9999,
                            ""
                            );
        }


            // 送出查詢
        PublishTelegram
                .getInstance()
                .sendStockQuery("S", content, this);
    }

    /**
     * 解析 properties 檔, 建立 code to name map.
     */
    private void loadCodeNames() {
        // 04_Name and 04_Code are comma lists read in parallel, so the i-th name belongs to the
        // i-th code. A repeated code keeps the last name given for it.
        String nameStr = properties.getProperty("04_Name");
        String[] splitName = nameStr.split(",");
        String codeStr = properties.getProperty("04_Code");
        String[] splitCode = codeStr.split(",");
        codeNameMap = new LinkedHashMap<String, String>();

        for (int i = 0, j = splitCode.length; i < j; i++) {
            // 避開 FF 及 NN
            if (splitCode[i].equals("FF") || splitCode[i].equals("NN")) {
                continue;
            }

            codeNameMap.put(splitCode[i], splitName[i]);
        }

        // Categories are built only when this file can be read; otherwise categories, codeLists
        // and nameLists stay null.
        byte[] bytes = AppConfigHelper.readFileBytes(context, "common_OPTCAT.txt");

        if (bytes != null) {
            String trimmedContent = FileStorage.decodeUtf8Trimmed(bytes);
            parseOptionCategories(trimmedContent);
        }
    }

    /**
     * 解析 common_OPTCAT.txt 檔案, 並將資料碼取代為中文.
     */
    private void parseOptionCategories(String content) {
        // 解析
        String[] temp2 = content.split("\r\n");
        // Each CRLF-separated line has the form name=code,code,... For example, A=X1,X2 gives
        // category A with codes X1 and X2.
        categories = new String[temp2.length];
        categoryCodesMap = new LinkedHashMap<String, List<String>>();
        String[][] categoryCodes = new String[categories.length][];

        for (int i = 0, j = temp2.length; i < j; i++) {
            try {
                String[] temp3 = temp2[i].split("=");
                // 分類名稱
                categories[i] = temp3[0];
                // 該分類底下的館號資料
                String[] temp4 = temp2[i].split("=")[1].split(",");
                categoryCodes[i] = temp4;
                // A repeated category name replaces the earlier entry here, so the map, and the
                // lists built from it, then hold fewer entries than categories.
                categoryCodesMap.put(categories[i], Arrays.asList(temp4));
            } catch (Exception e) {
                // A line without = throws here; categories becomes null, and codeLists and
                // nameLists are not built.
                e.printStackTrace();
                categories = null;
                return;
            }
        }

        // Assigned directly rather than through setCategory, so the rest of currentState is not
        // reset.
        currentState.category = categories[categoryIndex];

        // 將代碼替換為中文
        codeLists = new ArrayList();
        nameLists = new ArrayList();

        // The map keeps insertion order, so list index i matches categories[i] when the names are
        // unique.
        for (Map.Entry<String, List<String>> entry : categoryCodesMap.entrySet()) {
            List<String> codes = new ArrayList<String>();
            List<String> names = new ArrayList<String>();
            String key = entry.getKey();
            List<String> value = entry.getValue();

            // Codes that are empty, unknown to codeNameMap or mapped to an empty name are skipped.
            // Code and name are always added together, so both lists stay parallel.
            for (String code : value) {
                if (TextUtils.isEmpty(code)) {
                    continue;
                }

                if (!codeNameMap.containsKey(code)) {
                    continue;
                }

                if (TextUtils.isEmpty(codeNameMap.get(code))) {
                    continue;
                }

                codes.add(code);
                names.add(codeNameMap.get(code));
            }

            codeLists.add(codes);
            nameLists.add(names);
        }
    }

    /**
     * Keeps put names that do not start with the literal text opt*, since startsWith does no
     * wildcard matching. The result is stored back into the same object, which is returned.
     */
    protected OptionData filterOptionStrikes(OptionData option) {
        String[] puts = option.getPutNames();
        List<String> items = new ArrayList<String>();

        for (String name : puts) {
            if (!name.startsWith("opt*")) {
                items.add(name);
            }
        }

        option.setPutNames(items.toArray(new String[0]));

        return option;
    }

    /**
     * Parses the file reply through PrefStore.loadQuery and casts the result to QueryCache for its
     * month keys. The two maps give each month's strike prices and matching strike codes.
     * onMessage catches any failure here and reports it through the handler.
     */
    protected void loadMonthData(String content) {
        monthDataSource = PrefStore.loadQuery(context, content);
        QueryCache cache = (QueryCache) monthDataSource;
        months = cache.getKeys();
        strikePrices = (LinkedHashMap<String, BigDecimal[]>)monthDataSource.getDecimalValues();
        strikeCodes = (LinkedHashMap<String, String[]>)monthDataSource.getStringValues();
    }

    @Override
    public void onDisconnect() {

    }

    /**
     * Unsuccessful responses get no handling here. A GETFILE reply loads months and strikes and
     * then asks for quotes; if its header cannot be parsed, the handler is told to show data
     * straight away. A GETOPTEX reply stores the quote data, filtered when needsFilter is set, and
     * sets targetPosition. When parsing returns null, targetPosition becomes -1 and a toast is
     * shown. Either way, message 0 then shows the list.
     */
    @Override
    public void onMessage(TelegramResponse rs) {
        boolean isSuccess = rs.isSuccess();

        if (isSuccess) {
            TPTelegramData data = TelegramFactory.createTelegram(context, rs);

            if (data.funcID.equals("GETFILE")) {
                Bundle bundle = ParserTelegram.parsePacketHeader(rs.rawData);

                if (bundle != null) {
                    try {
                        byte[] bs = bundle.getByteArray("DATA");
                        String content = AppConfigHelper.bytesToString(bs);
                        loadMonthData(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(1, "取得履約月份資料異常!"));
                        return;
                    }

                    requestQuoteList();
                } else {
                    handler.sendEmptyMessage(0);
                }
            } else if (data.funcID.equals("GETOPTEX")) {
                optionData = ParserTelegram.parseOptionData(AppConfigHelper.copyAll(rs.rawData));

                if (optionData != null) {
                    if (needsFilter) {
                        optionData = filterOptionStrikes(optionData);
                    }

                    targetPosition = findNearestStrikeIndex(optionData);
                } else {
                    targetPosition = -1;
                    ToastUtil.showMessage(context, rs.message);
                }

                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 設置待設置狀態.
     */
    public void setPendingState(SearchState state) {
        // state.symbol must not be null, and nothing happens when it matches the current symbol.
        // Otherwise the state is stored and selectCategory starts a new round that uses its
        // category, code, month, strike and side in turn.
        if (state != null && !state.symbol.equals(currentState.symbol)) {
            pendingState = state;
            selectCategory(indexOfCategory(state.category));
        }
    }

    /**
     * An empty or unknown name gives 0, the first category.
     */
    private int indexOfCategory(String category) {
        if (TextUtils.isEmpty(category)) {
            return 0;
        }

        for (int i = 0; i < categories.length; i++) {
            if (category.equals(categories[i])) {
                return i;
            }
        }

        return 0;
    }

    /**
     * 履約價買賣權狀態.
     */
    public static enum CallPut {
        /**
         * getValue returns C for Call and P for Put.
         */
        Call("C"),
        Put("P");

        private String value;

        private CallPut(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The setters cascade: setCategory clears code and month, setCode clears month, and setMonth
     * keeps the code. Each one then resets the strike, strike code, symbol and side. Setting the
     * same non-empty value returns early and keeps the choice. After a reset these fields are null
     * rather than their empty defaults.
     */
    public static class SearchState {
        public String category = "";
        public String code = "";
        public String name;
        public String symbol = "";
        public String month = "";
        public String strikePrice = "";
        public String strikeCode = "";
        public CallPut callPut = null;

        public SearchState() {
            // empty
        }

        public void setCategory(String category) {
            if (!TextUtils.isEmpty(category) && category.equals(this.category)) {
                return;
            }

            this.category = category;
            this.code = null;
            this.month = null;

            reset();
        }

        public void setMonth(String month) {
            if (!TextUtils.isEmpty(month) && month.equals(this.month)) {
                return;
            }

            this.month = month;

            reset();
        }

        public void setCode(String code) {
            if (!TextUtils.isEmpty(code) && code.equals(this.code)) {
                return;
            }

            this.code = code;
            this.month = null;

            reset();
        }

        public void reset() {
            strikePrice = null;
            strikeCode = null;
            symbol = null;
            callPut = null;
        }

        public static SearchState fromTelegram(FinanceListItem item) {
            SearchState state = new SearchState();
            // The item's code becomes the symbol, its category the product code, subCategory the
            // name, alias the month and note the strike.
            state.symbol = item.code;
            state.code = item.category;
            state.name = item.subCategory;
            state.month = item.alias;
            state.strikePrice = item.note;
            // The strike code is the strike padded to 5 characters with leading "0".
            state.strikeCode = FullWidthChecker.padLeft(state.strikePrice, "0", 5);
            // C in any letter case means Call; any other value means Put.
            state.callPut = item.extra.equalsIgnoreCase("C") ? CallPut.Call : CallPut.Put;

            return state;
        }
    }

    /**
     * 選擇照選視窗回呼.
     */
    public static interface SearchCallback {

        /**
         * 確認時回呼.
         * @param index 類別 index
         * @param state 相關資料
         */
        public void onConfirm(int index, SearchState state);

        /**
         * 關閉時回呼.
         */
        public void onClose();
    }
}
