package pages;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.R;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import app.settings.LayoutIds;

/**
 * Column order of the classic tick list (TRANSACTIONDETAIL_COLUMN_SETTING, opened by the setting
 * button of ClassicTransactionDetailFragment with the shown "stkItem" in its Config). It edits the
 * order that ClassicTransactionDetailFragment.loadColumnOrder reads: the saved
 * "<appCode>_TRANSACTIONDETAIL_COLUMN_ORDER_OLD" (or "_ZZ_OLD" for a ZZ item of market 01/02), else
 * the configured default list. A tap moves that column one place forward; each change is saved at
 * once, and the tick list reloads its order when it shows again.
 */
public class TransactionDetailColumnSetting extends BaseStockFragment {
    private String[] columnKeys;
    private String orderKey;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        stringProperties = AppConfigHelper.getConfig(activity);
        layoutProperties = AppConfigHelper.getMessages(activity);
        STKItem item = configBundle == null ? null : (STKItem) configBundle.getParcelable("stkItem");
        boolean zz = item != null && item.marketType != null && item.type != null && item.type.equals("ZZ")
                && (item.marketType.equals("01") || item.marketType.equals("02"));
        String defaults;
        if (zz) {
            orderKey = CommonInfo.appCode + "_TRANSACTIONDETAIL_COLUMN_ORDER_ZZ_OLD";
            defaults = stringProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_OLD", "");
        } else {
            orderKey = CommonInfo.appCode + "_TRANSACTIONDETAIL_COLUMN_ORDER_OLD";
            defaults = stringProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_OLD",
                    "DATE,BUY,SELL,DEAL,STARTDAY,UPDN_PRICE,RANGE,VOLUME");
        }
        String saved = SqliteCacheUtil.loadString(activity, orderKey);
        columnKeys = (saved == null || saved.equals("") ? defaults : saved).split(",");

        View actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
        DratetoActionBarButton back = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
        back.setText(layoutProperties.getProperty("BACK", ""));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        DratetoTextView title = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
        title.setGravity(Gravity.CENTER);
        title.setText(layoutProperties.getProperty("SETTING", "\u8a2d\u5b9a"));
        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM.
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionBarView);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView hint = new TextView(activity);
        hint.setText(R.string.transaction_column_setting_hint);
        hint.setPadding(24, 24, 24, 24);
        root.addView(hint);
        ListView listView = new ListView(activity);
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        fillTitles();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position <= 0) {
                    return;
                }
                String key = columnKeys[position - 1];
                columnKeys[position - 1] = columnKeys[position];
                columnKeys[position] = key;
                SqliteCacheUtil.saveString(activity, orderKey, android.text.TextUtils.join(",", columnKeys));
                fillTitles();
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    /** Each column shows its title from the message properties, or its key when none is set. */
    private void fillTitles() {
        adapter.clear();
        for (String key : columnKeys) {
            adapter.add(layoutProperties.getProperty(key, key));
        }
        adapter.notifyDataSetChanged();
    }
}
