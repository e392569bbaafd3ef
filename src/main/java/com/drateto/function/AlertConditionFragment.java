package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.navigation.StockAppUtils;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The alert condition selector (ALERT_CONDITION, "AlertCondition"), which the stock alert pages
 * (AlertNotificationFragment, ConditionAlertFragment) open for result 1000 with the product's
 * MarketType and Type and the conditions already set (AlertConditionData). It lists the
 * conditions of the product's condition file (ALERT_LIST.lst names it; GROUP / GROUP_ITEM as the
 * callers read it), less the types already set; a tap hands the condition back as the callers
 * read it (result 1: ConditionCode, ConditionName, ConditionType, ShowConditionValue,
 * ConditionUnit) and closes the page.
 */
public class AlertConditionFragment extends BaseStockFragment {

    private final ArrayList<String[]> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> used = new ArrayList<>();
        Object data = configBundle.getSerializable("AlertConditionData");
        if (data != null) {
            for (Object condition : (ArrayList<?>) data) {
                used.add(((Bundle) condition).getString("ConditionType"));
            }
        }
        ArrayList<String> names = new ArrayList<>();
        String fileName = StockAppUtils.lookupAlertValue(activity,
                configBundle.getString("MarketType") + configBundle.getString("Type"));
        try (InputStream in = activity.openFileInput(fileName)) {
            NodeList rows = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("GROUP_ITEM");
            for (int i = 0; i < rows.getLength(); i++) {
                Element row = (Element) rows.item(i);
                String code = text(row, "ITEM_CODE");
                if (code.length() > 1 && Integer.parseInt(code) < 10) {
                    code = String.valueOf(Integer.parseInt(code));
                }
                if (!used.contains(code)) {
                    items.add(new String[] {code, text(row, "ITEM_NAME"), row.getAttribute("inputType"),
                            row.getAttribute("editable"), text(row, "ITEM_UNIT")});
                    names.add(text(row, "ITEM_NAME"));
                }
            }
        } catch (Exception e) {
            // no condition file for this product: nothing to choose
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] item = items.get(position);
                Intent result = new Intent();
                result.putExtra("ConditionCode", item[0]);
                result.putExtra("ConditionName", item[1]);
                result.putExtra("ConditionType", item[2]);
                result.putExtra("ShowConditionValue", item[3].equals("1"));
                result.putExtra("ConditionUnit", item[4]);
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), 1, result);
                }
                getFragmentManager().popBackStack();
            }
        });
        return list;
    }

    private static String text(Element row, String tag) {
        return row.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
