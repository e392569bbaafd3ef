package com.drateto.function;

import app.settings.LayoutIds;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import app.navigation.StockAppUtils;
import app.events.SettingsStore;
import app.ui.colors.ThemeColors;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

public class FinanceListManager extends BaseStockFragment {
    private androidx.core.widget.ScrollerCompat refreshLayout;
    private int alertCount;
    private int columnWidth2;
    private boolean dataChanged;
    private final int defaultMargin;
    private View rootView;
    private Handler uiHandler;
    private Bundle itemBundle;
    private String[] codes;

    /**
     * Caches the three text views of an alert row so a recycled row skips the findViewById
     * lookups.
     */
    private class AlertRowHolder {
        DratetoTextView nameText;
        DratetoTextView statusText;
        DratetoTextView changeText;
    }

    // ----------------------------------- StockListAdapter -----------------------------------  
    private class StockListAdapter extends BaseExpandableListAdapter {
        private ArrayList<STKItem> items;
        private ArrayList<NCData> groupItems;

        @Override
        public int getGroupCount() {
            int count = 0;

            // In Custom mode the count is the number of keys in itemBundle. A null source gives 0
            // groups.
            if (configBundle.getBoolean("Custom", false)) {
                if (itemBundle != null) {
                    count = itemBundle.size();
                } else
                    count = 0;
            } else if (items != null)
                count = items.size();

            return count;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int count = 0;

            if (configBundle.getBoolean("Custom", false)) {
                // Children exist only in Custom mode. They are the alert Bundles stored in
                // PUSH_DATA under the group's code. codes must have an entry for every group index
                // below getGroupCount(), or this index goes out of bounds.
                Bundle bd = SettingsStore.extras.getBundle("PUSH_DATA");
                if (bd != null) {
                    ArrayList<Bundle> lst = bd
                            .getParcelableArrayList(codes[groupPosition]);

                    if (lst != null) {
                        count = lst.size();
                    }
                }
            }

            return count;
        }

        @Override
        public Object getGroup(int groupPosition) {
            Object object = null;
            if (configBundle.getBoolean("Custom", false)) {
                // A null itemBundle yields an empty Bundle rather than null.
                if (itemBundle == null)
                    object = new Bundle();
                else
                    object = itemBundle.getParcelable(codes[groupPosition]);
            } else if (items == null) {
                object = new STKItem();
            } else {
                object = (Object) items.get(groupPosition);
            }
            return object;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Every group reports id 0.
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View v = null;
            // The child is cast to a Bundle. It carries TYPE, MESSAGE and the MONTH to SECOND time
            // fields read below.
            final Bundle bd = (Bundle) getChild(groupPosition, childPosition);
            AlertRowHolder holder;

            // Sizes and colours are applied only when a row is first inflated. A recycled row
            // keeps them.
            if (convertView == null) {
                v = activity.getLayoutInflater().inflate(LayoutIds.list_item_alert_v2, parent, false);
                v.setBackgroundResource(android.R.drawable.list_selector_background);
                holder = new AlertRowHolder();

                holder.nameText = (DratetoTextView) v.findViewById(ViewIds.text_alert_name);
                holder.nameText.setGravity(Gravity.CENTER);
                holder.nameText.setTextSize(DisplayUtil.getScaledSize(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
                holder.nameText.setTextColor(SkinUtility.getSkinColor(ThemeColors.listTextColor));
                RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
                // The name is one column wide minus one scaled font size, which leaves room for
                // the delete icon. The icon is a square one font size on each side. For example, a
                // column of 200 and a font size of 30 give a name width of 170.
                rlParams.width = (int) ((float) columnWidth2 - DisplayUtil.getScaledSize(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
                rlParams.height = (int) DisplayUtil.getScaledSize(activity, getResources().getInteger(ResourceIntegers.list_data_height));
                holder.nameText.setLayoutParams(rlParams);

                rlParams = (RelativeLayout.LayoutParams) ((ImageView) v.findViewById(ViewIds.ic_alert_delete)).getLayoutParams();
                rlParams.width = (int) DisplayUtil.getScaledSize(activity, getResources().getInteger(ResourceIntegers.list_font_size));
                rlParams.height = (int) DisplayUtil.getScaledSize(activity, getResources().getInteger(ResourceIntegers.list_font_size));
                ((ImageView) v.findViewById(ViewIds.ic_alert_delete)).setLayoutParams(rlParams);

                holder.statusText = (DratetoTextView) v.findViewById(ViewIds.text_alert_status);
                holder.statusText.setGravity(Gravity.LEFT);
                holder.statusText.setTextSize(DisplayUtil.getScaledSize(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
                holder.statusText.setTextColor(SkinUtility.getSkinColor(ThemeColors.listTextColor));
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) holder.statusText.getLayoutParams();
                // The status spans three columns, so a column of 100 gives 300.
                linearLayoutParams.width = 3 * columnWidth2;
                linearLayoutParams.height = (int) DisplayUtil.getScaledSize(activity, getResources().getInteger(ResourceIntegers.list_data_height));
                holder.statusText.setLayoutParams(linearLayoutParams);

                holder.changeText = (DratetoTextView) v.findViewById(ViewIds.text_alert_date);
                holder.changeText.setGravity(Gravity.LEFT);
                holder.changeText.setTextSize(DisplayUtil.getScaledSize(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
                holder.changeText.setTextColor(SkinUtility.getSkinColor(ThemeColors.listTextColor));
                linearLayoutParams = (LinearLayout.LayoutParams) holder.statusText.getLayoutParams();
                // A column of 100 gives 275. The cast truncates any fraction.
                linearLayoutParams.width = (int) (2.75 * columnWidth2);
                linearLayoutParams.height = (int) DisplayUtil.getScaledSize(activity, getResources().getInteger(ResourceIntegers.list_data_height));
                holder.changeText.setLayoutParams(linearLayoutParams);

                // The row takes the full screen width and the same list_data_height as its cells.
                AbsListView.LayoutParams llparams = new AbsListView.LayoutParams((int) DisplayUtil.getScreenWidth(activity), (int) DisplayUtil.getScaledSize(activity, getResources().getInteger(ResourceIntegers.list_data_height)));
                v.setLayoutParams(llparams);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (AlertRowHolder) convertView.getTag();
            }

            // The tag has the form "group_child", so group 2, child 0 gives "2_0".
            holder.nameText.setTag(groupPosition + "_" + childPosition);
            holder.statusText.setTag(groupPosition + "_" + childPosition);

            // A recycled row still shows the text of the row it held before, so it is cleared
            // first.
            holder.nameText.setText("");
            holder.nameText.invalidate();

            holder.statusText.setText("");
            holder.statusText.invalidate();

            holder.nameText.setText(StockAppUtils.getMailCenterName(activity, bd.getString("TYPE")));
            holder.nameText.invalidate();

            v.findViewById(ViewIds.alert_name_layout).setBackgroundResource(android.R.drawable.list_selector_background);
            v.findViewById(ViewIds.alert_name_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the name area sends what=5 with the group in arg1 and the child in
                    // arg2. The handler decides the action.
                    Message msg = new Message();
                    msg.what = 5;
                    msg.arg1 = groupPosition;
                    msg.arg2 = childPosition;
                    uiHandler.sendMessage(msg);
                }
            });

            v.findViewById(ViewIds.text_alert).setBackgroundResource(android.R.drawable.list_selector_background);

            holder.statusText.setText(String.format("%s", bd.getString("MESSAGE")));
            // The time is shown as MONTH/DAY HOUR:MINUTE:SECOND. A missing key prints as "null".
            holder.changeText.setText(String.format("%s/%s %s:%s:%s", bd.getString("MONTH"),
                    bd.getString("DAY"), bd.getString("HOUR"), bd.getString("MINUTE"),
                    bd.getString("SECOND")));

            v.findViewById(ViewIds.text_alert).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    // Tapping the message area sends what=13 with the same positions.
                    msg.what = 13;
                    msg.arg1 = groupPosition;
                    msg.arg2 = childPosition;
                    uiHandler.sendMessage(msg);
                }
            });

            holder.statusText.invalidate();

            return v;
        }
    }

}
