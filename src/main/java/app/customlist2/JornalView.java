package app.customlist2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.function.DrawableRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.nativeafter.ADJornal;
import com.drateto.variable.utility.DisplayUtil;

/**
 * Full-screen view of one company journal entry: its date as the title, a close image
 * (ViewIds.img_close, wired by PopupHelper.showJornal) and the scrollable event text.
 */
public class JornalView {
    private final View rootView;

    public JornalView(Activity activity, IFunction function, Bundle config, ADJornal jornal) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF111416);

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtil.dpToPx(activity, 12);
        header.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(activity);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        title.setText(jornal != null ? jornal.date : null);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        ImageView close = new ImageView(activity);
        close.setId(ViewIds.img_close);
        close.setImageResource(DrawableRes.stockinfo_btn_close);
        close.setContentDescription("關閉");
        int size = DisplayUtil.dpToPx(activity, 32);
        header.addView(close, new LinearLayout.LayoutParams(size, size));
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(activity);
        TextView content = new TextView(activity);
        content.setTextColor(Color.LTGRAY);
        content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        content.setPadding(padding, 0, padding, padding);
        content.setText(jornal != null ? jornal.event : null);
        scroll.addView(content);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        rootView = root;
    }

    public View getView() {
        return rootView;
    }
}
