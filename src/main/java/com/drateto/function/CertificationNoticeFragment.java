/*
 * Shows a settings screen that turns the certification notice message on or off. onCreate loads
 * the stored mode and the text sizes, then onCreateView builds a custom action bar with a back
 * button, a two-item spinner, a prompt and a description. When the user picks a different spinner
 * item, its listener writes the new mode to the settings store as a string index and shows a
 * confirmation toast. selectedIndex is the state that ties the stored value to the spinner
 * position.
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
import app.prefs2.SettingsStore;
import app.prefs.PrefKeys;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.ColorSpinnerAdapter;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

/**
 * 功能：憑證通知訊息的設定介面<br>
 * 目前提供的設定是啟用或是停用。
 */
public class CertificationNoticeFragment extends BaseStockFragment {

	/**
	 * Created and given its defaults in onCreate, so onCreateView and the spinner listener depend
	 * on onCreate having run first.
	 */
	private SettingsStore prefs;
	/**
	 * Spinner position of the current mode, where 0 matches the ON item and 1 matches the OFF item
	 * built in onCreateView.
	 */
	private int selectedIndex = 0;
	/**
	 * Sizes in dp read from integer resources; each is converted with dpToPx where it is applied.
	 */
	private int contentTextSize, choiceTitleTextSize, spinnerTextSize;
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new SettingsStore(activity);
        // initDefault runs before the mode is read, and if the key is still absent the "0"
        // fallback selects ON.
        prefs.initDefault();
        // The mode is stored as a string and parsed here, so a stored value that is not an integer
        // throws NumberFormatException.
        selectedIndex = Integer.parseInt(prefs.getString(PrefKeys.CERTIFICATION_NOTICE_MESSAGE_MODE, "0"));
        contentTextSize = StockAppUtils.getIntegerById(activity,ResourceIntegers.charge_setting_frame_content_text_size);
        choiceTitleTextSize = StockAppUtils.getIntegerById(activity,ResourceIntegers.charge_setting_frame_choice_title_text_size);
        spinnerTextSize = StockAppUtils.getIntegerById(activity,ResourceIntegers.charge_setting_frame_spinner_text_size);
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View actionbar = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);

        DratetoActionBarButton btnLeft = (DratetoActionBarButton) actionbar.findViewById(ViewIds.actionbar_left);
        btnLeft.setText(layoutProperties.getProperty("BACK", ""));

        DratetoTextView title = (DratetoTextView) actionbar.findViewById(ViewIds.actionbar_title);
        title.setTextColor(Color.WHITE);
        title.setText(layoutProperties.getProperty("CERTIFICATION_NOTICE_MESSAGE_TITLE"));
        title.setTextSize(DisplayUtil.dpToPx(activity, 20));
        title.setGravity(Gravity.CENTER);

        DratetoActionBarButton btnRight = (DratetoActionBarButton) actionbar.findViewById(ViewIds.actionbar_right);
        btnRight.setVisibility(View.GONE);
        // Back hands off to the activity's own back handling rather than removing this fragment
        // itself.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionbar);
        
        View rootView = inflater.inflate(LayoutRes.fragment_system_setting_combine, container, false);
        rootView.setBackgroundColor(Color.BLACK);

        Spinner spinner = (Spinner)rootView.findViewById(ViewIds.spinner1);

        // The item order fixes what the stored index means: 0 is ON and 1 is OFF.
        String[] spinnerItems = new String[]{
        		layoutProperties.getProperty("CERTIFICATION_NOTICE_MESSAGE_ON"),
        		layoutProperties.getProperty("CERTIFICATION_NOTICE_MESSAGE_OFF")
        };
        
        ColorSpinnerAdapter spinnerAdapter = new ColorSpinnerAdapter(activity, spinnerItems);
        spinnerAdapter.setTextSize(DisplayUtil.dpToPx(activity,spinnerTextSize));
        spinnerAdapter.setTextColor(Color.WHITE);
        spinnerAdapter.setGravity(Gravity.CENTER);
        spinner.setAdapter(spinnerAdapter);

        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // This guard absorbs the callback a Spinner fires for its initial selection. With
                // "1" stored, setSelection(1) reports i = 1, which equals selectedIndex, so
                // nothing is written or toasted. A later user pick of 0 stores "0" and shows the
                // ON-complete toast.
                if (selectedIndex != i) {
                    selectedIndex = i;
                    
                    prefs.putString(PrefKeys.CERTIFICATION_NOTICE_MESSAGE_MODE, Integer.toString(selectedIndex));
                    
                    if (selectedIndex == 0) {
                    	ToastUtil.makeToast(activity, layoutProperties.getProperty("CERTIFICATION_NOTICE_MESSAGE_ON_COMPLETE")).show();
                    } else {
                    	ToastUtil.makeToast(activity, layoutProperties.getProperty("CERTIFICATION_NOTICE_MESSAGE_OFF_COMPLETE")).show();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        // Called after the listener is attached; the equality guard in the listener keeps this
        // from counting as a user change.
        spinner.setSelection(selectedIndex);

        TextView tvChoice = (TextView) rootView.findViewById(ViewIds.textView1);
        tvChoice.setTextColor(Color.WHITE);
        tvChoice.setPadding(5, 5, 5, 5);
        // Passes the full screen width and the resource size, converted to pixels, to the auto-fit
        // helper for the prompt.
        DisplayUtil.setAutoFitText(tvChoice, layoutProperties.getProperty("PLEASE_CHOICE_CERTIFICATION_NOTICE_MESSAGE_MODE"), (int) DisplayUtil.getScreenWidth(activity),
            DisplayUtil.dpToPx(activity, choiceTitleTextSize));

        TextView tvContent = (TextView) rootView.findViewById(ViewIds.textView2);
        tvContent.setTextColor(Color.WHITE);
        tvContent.setPadding(5, 5, 5, 5);
        // COMPLEX_UNIT_PX is used because dpToPx has already turned 14 dp into pixels.
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,14));
        // Builds a DESCRIPTION heading line followed by the notice explanation.
        tvContent.setText(layoutProperties.getProperty("DESCRIPTION") + "\n" + layoutProperties.getProperty("CERTIFICATION_NOTICE_MESSAGE_DESCRIPTION"));

        return rootView;
    }
}
