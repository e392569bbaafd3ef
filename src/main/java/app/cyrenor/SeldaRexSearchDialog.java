/*
 * Full-screen picker that narrows a choice in three steps (a category group, a code in it, then an
 * item from a query reply for that code) and reports it to a SearchListener. Construction turns
 * the 03_Name and 03_Code config lists and the lines of common_FUTCAT.txt into parallel per-group
 * code and name lists. Each code change sends a range query with this dialog as Listener.
 * onMessage rebuilds items from the matching reply and posts to a Handler, which binds the third
 * selector to an item preset by showPendingItem or else to the first item.
 */
package app.cyrenor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.DisplayUtil;

import app.settings.LayoutIds;
import app.settings.ResStyle;
import com.drateto.function.ViewIds;

import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.TelegramResponse;
import app.prefs2.FileStorage;
import app.telegram.QueryBuilder;
import app.util.DebugLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SeldaRexSearchDialog extends Dialog implements Listener {

    /**
     * One reply row, with fields defaulting to empty strings. key and groupName hold the
     * second-level code and name at parse time, displayCode is code minus currentCode, and
     * secondCode is the text after '/'.
     */
    public static class SearchItem {
        public String code = "";
        public String key = "";
        public String groupName = "";
        public String displayCode = "";
        public String displayName = "";
        public String secondCode = "";
        public String deal = "";
        public String yesterdayClose = "";
    }

    /**
     * Receives the outcome: onItemSelected from the search button, and onCancel from the back
     * arrow before the dialog closes.
     */
    public interface SearchListener {
        void onItemSelected(int groupPosition, String name, SearchItem pendingItem, STKItem selectedStock);
        void onCancel();
    }

    private Context context;
    View rootView;

    Properties properties;
    private Bundle codeNames;
    /**
     * Parallel arrays: allNames[i] names allCodes[i], after the leading config entries are
     * dropped.
     */
    String[] allNames;
    String[] allCodes;
    /**
     * One inner list per category line; the same (g, d) indices give a code and its name.
     */
    private ArrayList<ArrayList<String>> allCodeList;
    private ArrayList<ArrayList<String>> allNameList;
    /**
     * Rows whose stripped code has no '/' after its first character; validItems gets the others.
     * Both stay null until a matching reply arrives.
     */
    ArrayList<SearchItem> items;
    ArrayList<SearchItem> validItems;
    /**
     * Every kept record of the latest reply, so the search button can find the full record by
     * code.
     */
    ArrayList<STKItem> stkList;
    /**
     * Category names in file order; a position here equals the group index used everywhere else.
     */
    String[] typeNames;
    /**
     * Category name to code list; the lists are the same objects held in allCodeList.
     */
    Map<String, List<String>> gcMap;
    List<String> currentItems;
    /**
     * Code sent in the range query and stripped from each reply code.
     */
    String currentCode;
    /**
     * Set by showPendingItem, then consumed and cleared by the handler after the next reply.
     */
    boolean pendingSelection;
    /**
     * Indices of the three selectors: group, code within the group, and position in items.
     */
    int groupIndex;
    int different;
    int selectIndex;
    SearchListener listener;
    SearchItem pendingItem;
    /**
     * Id returned by the last sendStockQuery; replies carrying any other id are ignored.
     */
    int requestId;

    private final int messageWhat = 1;

    /**
     * Handler() binds to the looper of the constructing thread, so the third selector is rebound
     * on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == messageWhat) {
                int value = 0;
                // A pending item's code is searched for in the new items; value stays 0 if it is
                // absent. For example, a match at 3 shows items.get(3).
                if (pendingSelection) {
                    if (pendingItem != null) {
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).code.equals(pendingItem.code)) {
                                value = i;
                                break;
                            }
                        }
                        bindItemSelector(value);
                    } else {
                        resetThirdSelection();
                    }
                } else {
                    resetThirdSelection();
                }
                // Cleared every time, so a later reply for another code falls back to the first
                // item.
                pendingSelection = false;
                pendingItem = null;
            }
        }
    };

    public SeldaRexSearchDialog(Context context, SearchListener listener) {
        super(context, ResStyle.MyFullScreenDialog);
        // Must come before setContentView, and properties must be read before initState uses them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.properties = AppConfigHelper.getConfig(context);
        this.listener = listener;
        setContentView(buildContentView());
        initState();
    }

    private View buildContentView() {
        rootView = LayoutInflater.from(this.context).inflate(LayoutIds.seldarex_futures_search_window, null);

        View titlebar = rootView.findViewById(ViewIds.actionbar);
        titlebar.getLayoutParams().height = DisplayUtil.dpToPx(this.context, 30);
        ImageView ivBack = (ImageView) titlebar.findViewById(ViewIds.actionbar_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        Button searchButton = (Button) rootView.findViewById(ViewIds.button1);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // items stays null until the first query reply arrives, and is empty when the reply
                // has no plain items, so the button does nothing then.
                if (listener == null || items == null || items.isEmpty()) {
                    return;
                }
                // Passes the current second-level code, not its display name, as the name
                // argument.
                String selectedName = allCodeList.get(groupIndex).get(different);
                SearchItem selectedItem = items.get(selectIndex);
                // The matching full record, or null when no code matches.
                STKItem searchedItem = null;
                for (STKItem obj : stkList) {
                    if (obj.code.equals(selectedItem.code)) {
                        searchedItem = obj;
                        break;
                    }
                }
                listener.onItemSelected(groupIndex, selectedName, selectedItem, searchedItem);
                dismiss();
            }
        });
        return rootView;
    }

    /**
     * Fresh list in items order, so popup position i is items index i.
     */
    final List<String> getDisplayNames() {
        List<String> list = new ArrayList<>();
        for (SearchItem item : items) {
            list.add(item.displayName);
        }
        return list;
    }

    private void initState() {
        pendingSelection = false;
        pendingItem = null;
        // loadNameCodes must run before loadParams, and both must run before group 0 is read,
        // which needs at least one code.
        loadNameCodes();
        loadParams();
        different = 0;
        currentCode = allCodeList.get(groupIndex).get(different);
        bindGroupSelector(0);
        // DifferentSelector(0) sends the first range query, for the first code of group 0.
        DifferentSelector(0);
    }

    private void loadParams() {
        groupIndex = 0;
        codeNames = new Bundle();
        // Codes "FF" and "NN" get no entry, so category codes naming them are dropped later; a
        // repeated code keeps the last name.
        for (int i = 0; i < allCodes.length; i++) {
            if (!allCodes[i].equals("FF") && !allCodes[i].equals("NN")) {
                codeNames.putString(allCodes[i], allNames[i]);
            }
        }
        byte[] getData = AppConfigHelper.readFileBytes(context, "common_FUTCAT.txt");
        // If the file is absent or decoding throws, parseCategories is skipped and the category
        // fields stay unset.
        if (getData != null) {
            String str = null;
            try {
                str = FileStorage.decodeUtf8Trimmed(getData);
            } catch (Exception e) { /* ignored */ }
            if (str != null) {
                parseCategories(str);
            }
        }
    }

    private void parseCategories(String str) {
        // Each CRLF line has the form name=code,code. For example, "A=X1,X2" gives typeNames entry
        // "A" and codes {"X1","X2"}.
        String[] segs = str.split("\r\n");
        typeNames = new String[segs.length];
        currentItems = new ArrayList<>();
        gcMap = new LinkedHashMap<>();
        String[][] typeCodes = new String[segs.length][];
        for (int i = 0; i < segs.length; i++) {
            try {
                String[] typeAndCodes = segs[i].split("=");
                typeNames[i] = typeAndCodes[0];
                typeCodes[i] = typeAndCodes[1].split(",");
            } catch (Exception ex) {
                typeNames = null;
                ex.printStackTrace();
                return;
            }
        }
        if (groupIndex >= typeNames.length) {
            groupIndex = 0;
        }
        allCodeList = new ArrayList<>();
        allNameList = new ArrayList<>();
        int index = 0;
        while (index < segs.length) {
            ArrayList<String> codeList = new ArrayList<>();
            ArrayList<String> nameList = new ArrayList<>();
            int codeIndex = 0;
            while (codeIndex < typeCodes[index].length) {
                // Keeps a code only when it has a non-empty name, so positions stay aligned. For
                // example, {X1,FF,X2} with X1 and X2 known gives {X1,X2}.
                if (typeCodes[index][codeIndex] != null && codeNames.containsKey(typeCodes[index][codeIndex])) {
                    String name = codeNames.getString(typeCodes[index][codeIndex]);
                    if (!name.isEmpty()) {
                        codeList.add(typeCodes[index][codeIndex]);
                        nameList.add(name);
                    }
                }
                codeIndex++;
            }
            // The same codeList object is shared by allCodeList and gcMap; a repeated category
            // name replaces its gcMap value.
            allCodeList.add(codeList);
            allNameList.add(nameList);
            gcMap.put(typeNames[index], codeList);
            index++;
        }
        selectGroup(this.groupIndex);
    }

    final void sendRangeQuery() {
        // Keeps the id so onMessage can match the reply; a negative return is shown in a toast.
        if ((requestId = PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildRangeQuery(currentCode, "01234ovBDIRSUZ",
                0, 100), this)) < 0) {
            ToastUtil.show(this.context, "stockPackageNo : " + requestId);
        }
    }

    final void selectGroup(int index) {
        // currentItems stays unchanged if the name is missing from gcMap, and no query is sent
        // here.
        groupIndex = index;
        String selectType = this.typeNames[index];
        for (Map.Entry<String, List<String>> entry : this.gcMap.entrySet()) {
            String type = entry.getKey();
            List<String> value = entry.getValue();
            if (type.equals(selectType)) {
                currentItems = value;
                return;
            }
        }
    }

    /**
     * Tapping opens a popup of typeNames. Choosing another group resets the second selector to its
     * first code and sends a query.
     */
    private void bindGroupSelector(int position) {
        this.groupIndex = position;
        TextView caSelectGroup = this.rootView.findViewById(ViewIds.select1);
        caSelectGroup.setText(this.typeNames[this.groupIndex]);
        caSelectGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListPopup(typeNames, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        if (position == groupIndex) {
                            return;
                        }
                        selectGroup(position);
                        caSelectGroup.setText(typeNames[position]);
                        DifferentSelector(0);
                    }
                });
            }
        });
    }

    /**
     * Always sends a range query for the code at selectedIndex. The popup holds this group's
     * lists, so it is rebound whenever groupIndex changes.
     */
    final void DifferentSelector(final int selectedIndex) {
        TextView caSelectDifferent = this.rootView.findViewById(ViewIds.select2);
        final List listItem = this.allCodeList.get(this.groupIndex);
        final List spName = this.allNameList.get(this.groupIndex);
        this.different = selectedIndex;
        this.currentCode = (String) listItem.get(this.different);
        caSelectDifferent.setText((String) spName.get(this.different));
        caSelectDifferent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListPopup((String[]) spName.toArray(new String[0]), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        if (position == different) {
                            return;
                        }
                        different = position;
                        currentCode = (String) listItem.get(position);
                        caSelectDifferent.setText((String) spName.get(position));
                        sendRangeQuery();
                    }
                });
            }
        });
        sendRangeQuery();
    }

    /**
     * Taps forward the position and close the popup. The cancel text closes it without a callback,
     * and a null listener makes taps do nothing.
     */
    final void showListPopup(String[] strArray, final AdapterView.OnItemClickListener listener) {
        View view = LayoutInflater.from(this.context).inflate(LayoutIds.seldarex_bottom_up_dialog, null);
        final Dialog popupDialog = new Dialog(this.context);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(view);
        popupDialog.setCancelable(true);
        ListView listView = view.findViewById(ViewIds.listview01);
        listView.setAdapter(new ArrayAdapter(this.context, LayoutIds.seldarex_fo_search_list_item_single_textview, strArray));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                    popupDialog.dismiss();
                }
            }
        });
        TextView popupCancel = view.findViewById(ViewIds.text_cancel);
        popupCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
            }
        });
        DialogHelper.show(popupDialog, null);
    }

    private void resetThirdSelection() {
        bindItemSelector(0);
    }

    /**
     * selectIndex is set first; with no items, the label is cleared and taps are disabled.
     */
    private void bindItemSelector(final int selectedIndex) {
        selectIndex = selectedIndex;
        final TextView caSearch = rootView.findViewById(ViewIds.select3);
        if (items.isEmpty()) {
            caSearch.setText("");
            caSearch.setOnClickListener(null);
            return;
        }
        caSearch.setText(items.get(selectIndex).displayName);
        caSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> listItem = getDisplayNames();
                showListPopup(listItem.toArray(new String[0]), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == selectIndex) {
                            return;
                        }
                        // Only selectIndex and the label change; the search button reads
                        // selectIndex later.
                        selectIndex = position;
                        caSearch.setText(listItem.get(position));
                    }
                });
            }
        });
    }

    @Override
    public void onMessage(TelegramResponse response) {
        DebugLog.log("************ getStkRange() Callback******************");
        // Replies for other ids and failed replies are dropped; records whose code starts with '*'
        // are skipped.
        if (response.requestId != this.requestId) {
            return;
        }
        if (!response.isSuccess()) {
            return;
        }
        ArrayList<STKItem> list = new ArrayList<>();
        list = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData)).items;
        this.items = new ArrayList<>();
        this.validItems = new ArrayList<>();
        if (this.stkList == null) {
            this.stkList = new ArrayList<>();
        } else {
            this.stkList.clear();
        }
        int count = 0;
        int count2 = 0;
        TradeUtility tradeUtility = TradeUtility.getInstance();
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).code.startsWith("*")) {
                SearchItem item = new SearchItem();
                STKItem obj = list.get(i);
                item.code = obj.code;
                item.key = this.allCodeList.get(this.groupIndex).get(this.different);
                item.groupName = this.allNameList.get(this.groupIndex).get(this.different);
                // replaceAll treats currentCode as a regular expression and removes every match.
                // For example, "AB2406" with currentCode "AB" gives "2406".
                item.displayCode = obj.code.replaceAll(this.currentCode, "");
                item.deal = obj.deal;
                item.yesterdayClose = obj.yClose;
                // indexOf > 0 needs a '/' after the first character. For example, "X1/X2" takes
                // its display name from X1 and its secondCode from X2, and the row goes to
                // validItems.
                if (item.displayCode.indexOf("/") > 0) {
                    String[] nameArr = item.displayCode.split("/");
                    item.displayName = tradeUtility.formatName(nameArr[0]);
                    item.secondCode = tradeUtility.formatName(nameArr[1]);
                    this.validItems.add(count2, item);
                    count2++;
                } else {
                    item.displayName = tradeUtility.formatName(item.displayCode);
                    this.items.add(count, item);
                    count++;
                }
                this.stkList.add(obj);
            }
        }
        this.handler.sendEmptyMessage(messageWhat);
    }

    @Override
    public void onDisconnect() {
        ToastUtil.show(this.context, "callbackTimeout !! ");
    }

    // Drops the leading entries: two when an "NN" code is present, otherwise one.
    protected void loadNameCodes() {
        // getProperty returns null for a missing key, so both keys must exist.
        String[] names = this.properties.getProperty("03_Name").split(",");
        String[] codes = this.properties.getProperty("03_Code").split(",");
        // indexOf matches "NN" anywhere inside a code. For example, codes "Z,NN,C1,C2" keep
        // {C1,C2} and the names at those positions.
        for (String code : codes) {
            if (code.indexOf("NN") < 0) {
                continue;
            }
            this.allNames = new String[names.length - 2];
            this.allCodes = new String[codes.length - 2];
            System.arraycopy(names, 2, this.allNames, 0, this.allNames.length);
            System.arraycopy(codes, 2, this.allCodes, 0, this.allCodes.length);
            return;
        }
        this.allNames = new String[names.length - 1];
        this.allCodes = new String[codes.length - 1];
        System.arraycopy(names, 1, this.allNames, 0, this.allNames.length);
        System.arraycopy(codes, 1, this.allCodes, 0, this.allCodes.length);
    }

    /**
     * Restores an earlier SearchItem: selects the group and code holding item.key and marks the
     * item pending for the handler. A null item or an unknown key changes nothing.
     */
    public void showPendingItem(SearchItem item) {
        if (item == null) {
            return;
        }
        boolean found = false;
        int groupIdx = 0;
        String groupName = "";
        int key = 0;
        // groupIdx counts gcMap entries in order, and key is the position in the matching list;
        // for example, groupIdx 1 with key 2.
        for (Map.Entry<String, List<String>> entry : this.gcMap.entrySet()) {
            groupName = entry.getKey();
            int index = 0;
            for (String key2 : entry.getValue()) {
                if (key2.equals(item.key)) {
                    if (this.groupIndex != groupIdx) {
                        selectGroup(groupIdx);
                    }
                    key = index;
                    found = true;
                    break;
                } else {
                    index++;
                }
            }
            if (found) {
                break;
            }
            groupIdx++;
        }
        if (!found) {
            return;
        }
        // Set before DifferentSelector queries, so the handler sees them after the reply.
        this.pendingItem = item;
        this.pendingSelection = true;
        ((TextView) this.rootView.findViewById(ViewIds.select1)).setText(groupName);
        List list = this.allCodeList.get(this.groupIndex);
        int i = 0;
        while (i < list.size() && !((String) list.get(i)).equals(item.key)) {
            i++;
        }
        // Sends the range query whose reply the handler matches against pendingItem.
        DifferentSelector(key);
    }
}
