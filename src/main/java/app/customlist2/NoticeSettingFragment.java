/*
 * Shows a settings screen listing notice entries built from two comma-separated string properties.
 * onCreate must run first: it splits NOTICE_SET_CODE and NOTICE_SET_NAME into parallel lists, and
 * onCreateView then builds one row per name. Each row is tagged with its code and shares one click
 * listener. On a click, the listener reads the tag and hands functionHost.loadState a bundle with
 * FunctionType EventManager and an event chosen from that code. The view also installs a custom
 * action bar whose back button pops the fragment back stack.
 */
package app.customlist2;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ResourceIntegers;
import com.drateto.function.ViewIds;
import com.drateto.loginflow.FlowManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import app.navigation.StockAppUtils;

import java.util.ArrayList;

public class NoticeSettingFragment extends BaseStockFragment {

    private DratetoActionBarButton leftButton, rightButton;
    private DratetoTextView titleView;
    private View actionBarView = null;


    private int mainTextSize, hintTextSize;
    /**
     * noticeNames and noticeCodes are parallel: index i of each describes the same row.
     */
    private ArrayList<String> noticeNames = new ArrayList<String>();
    private ArrayList<String> noticeCodes = new ArrayList<String>();

    private LinearLayout listLayout = null;

    // OnClickListener
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the notice code that onCreateView set on the row.
            String id = v.getTag().toString();
            Bundle bundle;
            String[] param;
            // Both the fixed code and the version-based code lead to the L_MB_MTK1 event. The
            // functionName is always looked up under L_MB_MTK1, while functionID keeps the id that
            // was actually clicked.
            if (id.equals("L_MB_MTK1") || id.equals("L_MB_" + CommonInfo.appVersion
                    + "1")) {
                bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "L_MB_MTK1");
                Bundle config = new Bundle();
                config.putString("functionName",
                        getLayoutProperties(activity)
                                .getProperty("L_MB_MTK1"));
                config.putString("functionID", id);
                bundle.putBundle("Config", config);
                functionHost.loadState(bundle);
            } else if (id.equals("L_MB_MTK2") || id.equals("L_MB_" + CommonInfo.appVersion
                    + "2")) {
                bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "L_MB_MTK2");
                Bundle config = new Bundle();
                config.putString("functionName",
                        getLayoutProperties(activity)
                                .getProperty("L_MB_MTK2"));

                config.putString("functionID", id);
                bundle.putBundle("Config", config);
                functionHost.loadState(bundle);
            }
            // Checked separately from the chain above. It sends the server-supplied HTML as the
            // single Param entry, and a code that matches no branch does nothing.
            if (id.equals("LoginHtml")) {
                bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "SECURITIES_NOTIFICATION");
                Bundle config = new Bundle();
                param = new String[1];
                param[0] = FlowManager.getInstance().getServerBackData().getHhtml();
                config.putStringArray("Param", param);
                bundle.putBundle("Config", config);
                functionHost.loadState(bundle);
            }
        }
    };

    private void loadTextSizes() {
        // Both text sizes come from integer resources, read once when the fragment is created.
        mainTextSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.system_setting_custom_main_text_size);
        hintTextSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.system_setting_custom_hint_text_size);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing properties default to an empty string, and "".split(",") returns one empty
        // element, so one blank row is still built.
        String codes = stringProperties.getProperty("NOTICE_SET_CODE", "");
        String names = stringProperties.getProperty("NOTICE_SET_NAME", "");
        String[] code = codes.split(",");
        String[] name = names.split(",");
        // The loop is bounded by the number of names, so the code list must have at least as many
        // entries, or code[i] throws ArrayIndexOutOfBoundsException. Extra codes are ignored.
        for (int i = 0; i < name.length; i++) {
            noticeCodes.add(i, code[i]);
            noticeNames.add(i, name[i]);
        }
        loadTextSizes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //set actionBar start
        actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);

        leftButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
        leftButton.setText((getLayoutProperties(activity).getProperty("BACK", "")));

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back means popping this fragment off the back stack.
                getFragmentManager().popBackStack();
            }
        });
        rightButton = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_right);
        titleView = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
        titleView.setTextSize(DisplayUtil.dpToPx(activity, 20));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(getLayoutProperties(activity).getProperty("NOTICEINFORMATION"));
        // Only the custom view is shown, so actionBarView takes the place of the standard title
        // and home items.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarView);

        //set actionBar end
        int listLayoutID = 0;
        // The list root is built in code, with a black background and full width.
        listLayout = new LinearLayout(activity);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setBackgroundColor(Color.BLACK);
        android.widget.LinearLayout.LayoutParams listParam = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listLayout.setLayoutParams(listParam);
        int numberOfItems = noticeNames.size();
        for (int i = 0; i < numberOfItems; i++) {
            listLayoutID = LayoutRes.system_setting_custom_item;
            View itemView = inflater.inflate(listLayoutID, container, false);
            TextView mainTextView = (TextView) itemView.findViewById(ViewIds.item);

            // The row text width is three quarters of the screen minus 10 dp. For example, a 1080
            // px screen gives 3240 / 4f = 810.0, less 10 dp converted to pixels.
            int mainTextViewWidth = (int) ((DisplayUtil.getScreenWidth(activity) * 3 / (float) 4) - DisplayUtil.dpToPx(activity, 10));

            // Passes the name, that width, the main text size and white to DisplayUtil.setFitText.
            DisplayUtil.setFitText(mainTextView, noticeNames.get(i),
                    mainTextViewWidth,
                    DisplayUtil.getTextSize(activity, mainTextSize, true), Color.WHITE);
            TextView hintView = (TextView) itemView.findViewById(ViewIds.hint);
            // Rows show only the name, so the hint view is removed from layout.
            hintView.setVisibility(View.GONE);
            LinearLayout arrowContain = (LinearLayout) itemView.findViewById(ViewIds.right);
            // Adds a centred 15 dp square arrow image to the row's right container.
            android.widget.LinearLayout.LayoutParams imageparams = new android.widget.LinearLayout.LayoutParams(
                    DisplayUtil.dpToPx(activity, 15), DisplayUtil.dpToPx(activity, 15));
            imageparams.gravity = Gravity.CENTER;
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(DrawableRes.btn_more_right);
            arrowContain.addView(imageView, imageparams);

            // Every row shares one listener, and the tag set next is the only thing that tells the
            // rows apart when clicked.
            itemView.setOnClickListener(itemClickListener);
            itemView.setTag(noticeCodes.get(i));
            listLayout.addView(itemView);
        }

        // The list becomes the fragment's view. The action bar was installed above as a side
        // effect.
        return listLayout;
    }
}
