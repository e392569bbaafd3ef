/*
 * Sizes, colors and fills one row of an alert list, then sends clicks on that row to an
 * AlertActionListener. The constructor finds the status text, the date text and the delete icon,
 * sizes them from screen width and resource integers, and stores the holder as the view's tag so a
 * recycled row can reuse it. bindData copies the position and item code out of a Bundle and writes
 * the message and the formatted time. Both click listeners read that last bound position and code,
 * so a row reports whatever bindData last wrote into it.
 */
package app.customlist2;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drateto.function.ResourceIntegers;
import com.drateto.function.ViewIds;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoTextView;

import app.navigation.StockAppUtils;
import app.widget.BaseViewHolder;

public class AlertViewHolder extends BaseViewHolder {
    DratetoTextView statusView;
    DratetoTextView dateView;
    private String itemCode;
    /**
     * ARGB color constants; the constructor applies alertColor to the status text and dateColor to
     * the date text.
     */
    private int alertColor = 0xFFFF6C00;
    private int dateColor = 0xFFA3AEB2;
    private AlertActionListener listener;
    /**
     * Set by bindData and read by both click listeners; until bindData runs these are 0 and null.
     */
    private int childPosition;
    /**
     * Screen width divided by 4, truncated to int; a 1080 px screen gives 270.
     */
    private int quarterWidth;
    Activity activity;

    public AlertViewHolder(View view, Activity activity, AlertActionListener listener) {
        super(view);
        this.activity = activity;
        this.listener = listener;
        quarterWidth = (int)(DisplayUtil.getScreenWidth(activity) / 4);

        //--- Status & Delete Icon
        statusView = (DratetoTextView) view.findViewById(ViewIds.text_alert_status);
        dateView = (DratetoTextView) view.findViewById(ViewIds.text_alert_date);

        // The cast assumes the delete icon sits in a RelativeLayout; width and height come from
        // the same resource, so the icon is square.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view
                .findViewById(ViewIds.ic_alert_delete)
                .getLayoutParams();
        p.width = DisplayUtil.dpToPx(activity,activity.getResources().getInteger(ResourceIntegers.list_Alert_Pic_size));
        p.height = DisplayUtil.dpToPx(activity,activity.getResources().getInteger(ResourceIntegers.list_Alert_Pic_size));
        view.findViewById(ViewIds.ic_alert_delete).setLayoutParams(p);

        //--- Alert Text
        statusView.setGravity(Gravity.LEFT);
        statusView.setTextSize(DisplayUtil.dpToPx(activity,activity.getResources().getInteger(ResourceIntegers.list_font_size)));
        statusView.setTextColor(alertColor);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusView.getLayoutParams();
        // 2.75 quarters of the screen, truncated: 270 * 2.75 = 742.5 gives 742 px.
        lp.width = (int)(quarterWidth * 2.75);
        lp.height = DisplayUtil.dpToPx(activity,activity.getResources().getInteger(ResourceIntegers.list_data_height2));
        statusView.setLayoutParams(lp);

        //--- Bottom Text
        dateView.setGravity(Gravity.LEFT);
        dateView.setTextSize(DisplayUtil.dpToPx(activity,activity.getResources().getInteger(ResourceIntegers.system_setting_custom_hint_text_size)));
        dateView.setTextColor(dateColor);
        // This takes dateView's own params, so each view keeps its own params object.
        LinearLayout.LayoutParams lpTitle = (LinearLayout.LayoutParams) dateView.getLayoutParams();
        lpTitle.width = (int)(quarterWidth * 2.75);
        lpTitle.height = DisplayUtil.dpToPx(activity,activity.getResources().getInteger(ResourceIntegers.list_data_height2));
        dateView.setLayoutParams(lpTitle);

        // The row takes the full screen width and the same height as each text line, with
        // list-view layout params because it is a list row.
        view.setLayoutParams(new AbsListView.LayoutParams(
                (int)DisplayUtil.getScreenWidth(activity),
                DisplayUtil.dpToPx(activity,activity.getResources().getInteger(ResourceIntegers.list_data_height2))));
        view.setTag(this); // --- 存放 ViewHolder

        view.findViewById(ViewIds.alert_name_layout).setBackgroundResource(android.R.drawable.list_selector_background);
        // Taps on the name area report a status click; taps on the text_alert view report a
        // delete.
        view.findViewById(ViewIds.alert_name_layout).setOnClickListener(statusClickListener);
        view.findViewById(ViewIds.text_alert).setOnClickListener(deleteClickListener);
    }

    /**
     * Field initializers run after super(view) and before the constructor body, so both listeners
     * already exist when the constructor attaches them.
     */
    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onDelete(childPosition, itemCode);
        }
    };

    View.OnClickListener statusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onStatusClick(childPosition, itemCode);
        }
    };

    /**
     * A missing "childPosition" gives 0 and missing strings give null; String.format prints a null
     * string as "null".
     */
    public void bindData(Bundle bundle) {
        childPosition = bundle.getInt("childPosition");
        itemCode = bundle.getString("ITEM_CODE");
        statusView.setText(String.format("%s", bundle.getString("MESSAGE")));
        // Produces "<type name> MM/DD HH:MM:SS"; for instance MONTH "03", DAY "14", HOUR "09",
        // MINUTE "05", SECOND "07" give "<name> 03/14 09:05:07".
        dateView.setText(String.format("%s %s/%s %s:%s:%s",
                StockAppUtils.getMailCenterName(activity, bundle.getString("TYPE")),
                bundle.getString("MONTH"),
                bundle.getString("DAY"),
                bundle.getString("HOUR"),
                bundle.getString("MINUTE"),
                bundle.getString("SECOND")));

        statusView.invalidate();
        dateView.invalidate();
    }

    /**
     * Callbacks receive the position and item code that bindData last stored.
     */
    public interface AlertActionListener {
        void onStatusClick(int position, String code);
        void onDelete(int position, String code);
    }
}
