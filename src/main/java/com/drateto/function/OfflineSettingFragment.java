/*
 * Settings screen for picking an offline auto-logout time from a spinner. onCreate opens the
 * encrypted preference store, reads the saved index and loads text sizes from integer resources.
 * onCreateView builds a custom action bar, fills the spinner and restores that index, then lays
 * out a heading and a description. Choosing a different entry writes the index back to
 * preferences, passes it to PluginRegistry.stockService and shows a toast. selectedIndex is the
 * shared state that stops repeat selections of the current entry from doing any of this again.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import app.navigation.StockAppUtils;
import app.plugin.PluginRegistry;
import app.prefs2.EncryptedPreferences;
import app.prefs.PrefKeys;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.ColorSpinnerAdapter;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class OfflineSettingFragment extends BaseStockFragment {
    /**
     * Created in onCreate and later used by the spinner listener, so it depends on onCreate
     * running before onCreateView.
     */
    private EncryptedPreferences preferenceStore;

    /**
     * The spinner position last loaded or picked, compared in onItemSelected so that only a real
     * change is saved.
     */
    private int selectedIndex = 0;

    /**
     * Integer resources read in onCreate; the title and spinner sizes are treated as dp and
     * converted to pixels where they are applied.
     */
    private int contentTextSize;
    private int choiceTitleTextSize;
    private int spinnerTextSize;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferenceStore = new EncryptedPreferences(activity);
        preferenceStore.initDefault();
        // The index is stored as a string. When it is absent, the default is the service's count
        // turned into a string. Integer.parseInt throws NumberFormatException if the stored text
        // is not a decimal integer.
        selectedIndex = Integer.parseInt(preferenceStore.getString(PrefKeys.OFFLINE_AUTO_LOGOUT_TIME, String.valueOf(PluginRegistry.stockService.getCount())));

        contentTextSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.charge_setting_frame_content_text_size);
        choiceTitleTextSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.charge_setting_frame_choice_title_text_size);
        spinnerTextSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.charge_setting_frame_spinner_text_size);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Header view & configuration
        View actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
        DratetoActionBarButton backBtn = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
        backBtn.setText(layoutProperties.getProperty("BACK", ""));
        DratetoTextView title = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
        title.setTextColor(Color.WHITE);
        title.setText(layoutProperties.getProperty("OFFLINE_SETTING_TITLE"));
        title.setTextSize(DisplayUtil.dpToPx(activity, 20));
        title.setGravity(Gravity.CENTER);

        DratetoActionBarButton actionbarRight = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_right);
        // The right bar button is removed entirely, since this screen has no action for it.
        actionbarRight.setVisibility(View.GONE);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through the activity's own back handling rather than popping fragments
                // directly.
                activity.onBackPressed();
            }
        });

        // Custom display is turned on and the home icon turned off, so only actionBarView appears
        // in the bar.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);
        // end of header view

        View view = inflater.inflate(LayoutRes.fragment_system_setting_combine, container, false);

        view.setBackgroundColor(Color.BLACK);

        Spinner spinner = (Spinner) view.findViewById(ViewIds.spinner1);
        final String[] defaultItems = new String[]{"15分鐘", "30分鐘", "1小時", "2小時"};
        // Labels come from the service when it returns an array; otherwise the four fixed duration
        // labels are used.
        final String[] spinnerItems = (PluginRegistry.stockService.getAccountTypes() != null) ? PluginRegistry.stockService.getAccountTypes() : defaultItems;
        final ColorSpinnerAdapter spinnerAdapter = new ColorSpinnerAdapter(activity, spinnerItems);
        spinnerAdapter.setTextSize(DisplayUtil.dpToPx(activity, spinnerTextSize));
        spinnerAdapter.setTextColor(Color.WHITE);
        spinnerAdapter.setGravity(Gravity.CENTER);
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(selectedIndex);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner also reports the initial selection after layout. Since selectedIndex
                // already equals that position, the first callback saves nothing and shows no
                // toast.
                if (position != selectedIndex) {
                    selectedIndex = position;
                    // Saved as a string so that onCreate can read it back with Integer.parseInt.
                    preferenceStore.putString(PrefKeys.OFFLINE_AUTO_LOGOUT_TIME, Integer.toString(selectedIndex));
                    PluginRegistry.stockService.setDefaultIndex(selectedIndex);
                    // Every "M0" in the property template is replaced with the chosen label; for
                    // example, "Set to M0" with the second entry becomes "Set to " followed by
                    // that entry's text.
                    String message = layoutProperties.getProperty("OFFLINE_AUTO_LOGOUT_TIME_COMPLETE").replaceAll("M0", spinnerAdapter.getItem(position));
                    ToastUtil.makeText(activity, message).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        TextView choiceTitle = (TextView) view.findViewById(ViewIds.textView1);
        choiceTitle.setTextColor(Color.WHITE);
        choiceTitle.setPadding(5, 5, 5, 5);
        // The heading gets the full screen width and the dp-converted title size, and
        // DisplayUtil.setTextFitWidth applies them.
        DisplayUtil.setTextFitWidth(choiceTitle, layoutProperties.getProperty("PLEASE_CHOICE_OFFLINE_AUTO_LOGOUT_TIME"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, choiceTitleTextSize));

        TextView content = (TextView) view.findViewById(ViewIds.textView2);
        content.setTextColor(Color.WHITE);
        content.setPadding(5, 5, 5, 5);
        // COMPLEX_UNIT_PX is needed because dpToPx already returns pixels; the single-argument
        // setTextSize would treat the number as sp and scale it again.
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
        content.setText(layoutProperties.getProperty("DESCRIPTION") + "\n" + layoutProperties.getProperty("OFFLINE_AUTO_LOGOUT_TIME_DESCRIPTION"));

        return view;
    }
}
