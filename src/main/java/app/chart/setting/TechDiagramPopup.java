/*
 * Builds an editor for one chart indicator's parameters and shows it either in a centered
 * PopupWindow or embedded in a host view. The constructor inflates the layout, sets titles and
 * button states from the chart index, page and layout, and generates one row per parameter of the
 * working Param. Edits go straight into that Param: text fields through ParamEditListener on focus
 * change, option groups through onCheckedChanged. Confirm saves the Param through TechSettings and
 * notifies the ItemListener with 0, while extend, shrink and revert notify with 1, 2 and 3. The
 * message table is read when the class initializes, so MessageProperties.loadMessages must already
 * have run.
 */
package app.chart.setting;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.resources3.DimenRes;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.widget.DratetoEditText;

import app.messages.MessageProperties;
import indicator.Param;
import ui.adapter.ItemListener;

import java.util.Properties;

public class TechDiagramPopup implements View.OnTouchListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Read once at class initialization; getMessages throws NullPointerException if the message
     * table has not been loaded yet.
     */
    protected static Properties messages = MessageProperties.getMessages();
    /**
     * One listener is shared by every text field; it finds the target Param and index through the
     * field's tags.
     */
    private ParamEditListener editListener;
    private int chartIndex;
    private ItemListener controller;
    private Context context;
    /**
     * Working copy of the parameters being edited. Null means there is nothing to edit: the
     * default button is hidden and a single placeholder row is shown.
     */
    private Param mSetting;
    private View contentView;
    /**
     * Persists the edited Param and commits its preferences on confirm.
     */
    private TechSettings tSetting;
    /**
     * Host view from attachToView and window from showPopup; hidePopup checks the host first and
     * clears both.
     */
    private View mAnchorView;
    private PopupWindow mWindow;
    /**
     * Line icons indexed by parameter position, so fillParamRows has icons only for parameters 0
     * to 5.
     */
    private int[] iconIds = new int[]{DrawableRes.img_ico_line1,
            DrawableRes.img_ico_line2, DrawableRes.img_ico_line3, DrawableRes.img_ico_line4,
            DrawableRes.img_ico_line5, DrawableRes.img_ico_line6};

    private LayoutInflater inflater;

    public TechDiagramPopup(Context context, ItemListener controller, int technicalIndex, int page,
                            TechSettings.TechFormula formula, TechSettings setting, String key, String selectedCode, Param tempSetting) {
        mAnchorView = null;
        editListener = new ParamEditListener();
        this.context = context;
        this.controller = controller;
        chartIndex = technicalIndex;
        tSetting = setting;
        // Key and selected code that saveChart receives on confirm.
        this.chartCode = key;
        this.chartType = selectedCode;
        mSetting = tempSetting;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(
                LayoutRes.popwindow_tech_diagram_layer_param,
                null);
        TextView txtDefault = ((TextView) contentView
                .findViewById(ViewIds.btn_default));
        txtDefault.setText(messages.getProperty("SET_DEFAULT"));


        contentView
                .findViewById(ViewIds.btn_close)
                .setOnClickListener(this);
        contentView
                .findViewById(ViewIds.btn_cancel)
                .setOnClickListener(this);
        contentView
                .findViewById(ViewIds.btn_confirm)
                .setOnClickListener(this);
        // The page decides which size buttons are usable. Example: page 2 enables extend and
        // shrink but not revert; page 3 enables only revert; any other page enables extend and
        // revert.
        Button btnExtend = (Button) contentView.findViewById(ViewIds.btn_extend);
        btnExtend.setEnabled(page != 3);
        btnExtend.setOnClickListener(this);
        Button btnShrink = (Button) contentView.findViewById(ViewIds.btn_shrink);
        btnShrink.setEnabled(page == 2);
        btnShrink.setOnClickListener(this);
        Button btnRevert = (Button) contentView.findViewById(ViewIds.btn_revert);
        btnRevert.setEnabled(page != 2);
        btnRevert.setOnClickListener(this);
        String describe = null;
        String title = null;

        // Index 6 is treated as the main diagram: its texts use the MAIN messages and the top
        // panel is always hidden. For other indexes the top panel is shown only when the settings
        // layout is not 0.
        if (technicalIndex == 6) {
            describe = messages.getProperty("MAIN_DIAGRAM_SIZE_CONTROL");
            title = messages.getProperty("MAIN_DIAGRAM_VALUE_SETTING") +
                    "(" + formula.title + ")";
            contentView.findViewById(ViewIds.pnl_top)
                    .setVisibility(View.GONE);
        } else {
            describe = messages.getProperty("SUB_DIAGRAM_SIZE_CONTROL");
            title = messages.getProperty("SUB_DIAGRAM_VALUE_SETTING") +
                    "(" + formula.title + ")";

            if (tSetting.layout == 0)
                contentView.findViewById(ViewIds.pnl_top)
                        .setVisibility(View.GONE);
            else
                contentView.findViewById(ViewIds.pnl_top)
                        .setVisibility(View.VISIBLE);
        }
        ((TextView) contentView.findViewById(ViewIds.lbl_description))
                .setText(describe);
        ((TextView) contentView.findViewById(ViewIds.lbl_title))
                .setText(title);
        // With no Param there is nothing to reset, so the default button is hidden and gets no
        // listener.
        if (tempSetting == null) {
            contentView.findViewById(ViewIds.btn_default).setVisibility(View.GONE);
        } else {
            contentView.findViewById(ViewIds.btn_default).setVisibility(View.VISIBLE);
            contentView.findViewById(ViewIds.btn_default)
                    .setOnClickListener(this);
        }
        ViewGroup vgParam = (ViewGroup) contentView
                .findViewById(ViewIds.pnl_param);
        fillParamRows(vgParam, tempSetting);

    }

    /**
     * In window mode the activity's soft-input mode is set back to ADJUST_NOTHING, after showPopup
     * set it to ADJUST_PAN; this needs context to be an Activity. In embedded mode the host is
     * hidden and emptied instead.
     */
    private void hidePopup() {
        if (mAnchorView != null) {
            mAnchorView.setVisibility(View.GONE);
            ((ViewGroup)(mAnchorView).findViewById(ViewIds.pnl_popup_content)).removeAllViews();
        } else {
            ((Activity) context).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            if (mWindow != null)
                mWindow.dismiss();
        }
        mWindow = null;
        mAnchorView = null;
    }

    /**
     * Rebuilds every row from scratch, so it can be called again after values change. Input type 1
     * uses the integer layout and type 2 the float layout, each with an edit field; type 0 uses
     * radio options. Each input view carries the Param and its index as tags, so the shared
     * callbacks know where to write.
     */
    private void fillParamRows(ViewGroup container, Param setting) {
        container.removeAllViews();
        // One LayoutParams with 5px margins is shared by all parameter rows.
        android.view.ViewGroup.MarginLayoutParams mlp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mlp.setMargins(5, 5, 5, 5);
        View row = null;

        if (setting == null) {
            LinearLayout llRow = (LinearLayout) inflater.inflate(
                    LayoutRes.tech_diagram_setting_row_none, null);
            TextView tvName = (TextView) llRow.findViewById(
                    ViewIds.txt_param_name);
            tvName.setText(messages.getProperty("NONE_SEETING"));
            container.addView(llRow, new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            Resources res = null;

            for (int i = 0; i < setting.getParamCount(); i++) {
                // A 1px divider goes only between rows, so n parameters give n - 1 dividers.
                if (i > 0) {
                    View divider = new View(context);
                    divider.setBackgroundResource(
                            DrawableRes.shp_divider_line);
                    container.addView(divider, new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, 1));
                }

                switch (setting.getInputType(i)) {
                    case 1: {
                        LinearLayout llRow = (LinearLayout) inflater.inflate(
                                LayoutRes.tech_diagram_setting_row_integer, null);
                        ((TextView) llRow.findViewById(
                                ViewIds.txt_param_name)).setText(setting.getValueName(i));
                        ((ImageView) llRow.findViewById(
                                ViewIds.img_line))
                                .setImageResource(iconIds[i]);
                        DratetoEditText editValue = (DratetoEditText) llRow
                                .findViewById(ViewIds.edt_param_value);
                        editValue.setText(setting.getValueText(i));
                        // save the parameter object
                        editValue.setTag(ViewIds.param_data,
                                setting);
                        // save the index
                        editValue.setTag(ViewIds.param_index, i);
                        editValue.setOnFocusChangeListener(editListener);
                        // Only on devices whose Build.MODEL matches this string does the field
                        // also get the popup's touch listener, which acts only on ACTION_OUTSIDE.
                        if (Build.MODEL.equalsIgnoreCase("GT-P1010")) {
                            editValue.setOnTouchListener(this);
                        }
                        row = llRow;
                        container.addView(row, mlp);
                        break;
                    }

                    case 2: {
                        LinearLayout llRow = (LinearLayout) inflater.inflate(
                                LayoutRes.tech_diagram_setting_row_float, null);
                        ((TextView) llRow.findViewById(
                                ViewIds.txt_param_name))
                                .setText(setting.getValueName(i));
                        ((ImageView) llRow.findViewById(
                                ViewIds.img_line))
                                .setImageResource(iconIds[i]);
                        DratetoEditText editValue = (DratetoEditText) llRow
                                .findViewById(ViewIds.edt_param_value);
                        editValue.setText(setting.getValueText(i));
                        // save the parameter object
                        editValue.setTag(ViewIds.param_data,
                                setting);
                        // save the index
                        editValue.setTag(ViewIds.param_index, i);
                        editValue.setOnFocusChangeListener(editListener);
                        if (Build.MODEL.equalsIgnoreCase("GT-P1010")) {
                            editValue.setOnTouchListener(this);
                        }
                        row = llRow;
                        container.addView(row, mlp);
                        break;
                    }
                    case 0: {
                        LinearLayout llRow = (LinearLayout) inflater
                                .inflate(
                                        LayoutRes.tech_diagram_setting_row_option,
                                        null);
                        ((TextView) llRow.findViewById(
                                ViewIds.txt_param_name))
                                .setText(setting.getValueName(i));
                        ((ImageView) llRow.findViewById(
                                ViewIds.img_line))
                                .setImageResource(iconIds[i]);
                        RadioGroup groupOption = (RadioGroup) llRow
                                .findViewById(ViewIds.rgp_param_value);
                        String[] choice = setting.getChoices(i);
                        // The current value text is the index of the chosen option; for example
                        // "2" checks the third button. Text that is not a number makes parseInt
                        // throw.
                        int select = Integer.parseInt(setting
                                .getValueText(i));
                        // Resources are fetched once and reused for every option row.
                        if (res == null)
                            res = context.getResources();
                        for (int j = 0; j < choice.length; j++) {
                            RadioButton rbOption = new RadioButton(context);
                            rbOption.setButtonDrawable(DrawableRes.slt_ico_select_accept);
                            rbOption.setText(choice[j]);
                            rbOption.setTextColor(Color.BLACK);
                            rbOption.setTag(j);
                            // Each button's id and tag equal its position j, so the checked id
                            // maps back to the same position in onCheckedChanged.
                            rbOption.setId(j);
                            rbOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, res
                                    .getDimensionPixelSize(DimenRes.dmn_txt_textsize));
                            groupOption.addView(rbOption);
                            if (j == select)
                                rbOption.setChecked(true);
                        }

                        // save the parameter object
                        groupOption.setTag(ViewIds.param_data,
                                setting);

                        // save the index
                        groupOption.setTag(ViewIds.param_index,
                                i);
                        // The listener is attached after the initial button is checked, so
                        // building the rows does not write the value back into the Param.
                        groupOption
                                .setOnCheckedChangeListener(this);
                        row = llRow;
                        container.addView(row, mlp);
                        break;
                    }
                    default: {
                        row = null;
                        break;
                    }
                }
                // A row may carry a tick icon. For editable parameters the icon shows isValid as
                // its selected state and toggles it on click. Otherwise it stays invisible but
                // keeps its space.
                ImageView imgSelect = (ImageView) row
                        .findViewById(ViewIds.img_param_select);

                if (setting.isEditable(i)) {
                    imgSelect.setVisibility(View.VISIBLE);
                    imgSelect.setSelected(setting.isValid(i));
                    imgSelect.setOnClickListener(this);
                    imgSelect
                            .setTag(ViewIds.param_data,
                                    setting);
                    imgSelect.setTag(ViewIds.param_index, i);
                } else
                    imgSelect.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * show the popup window
     */
    public void showPopup(View rootView, int width, int height) {

        if (contentView == null)
            throw new IllegalStateException("setContentView was not called with a view to display.");
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mWindow = new PopupWindow(context);
        mWindow.setContentView(contentView);
        mWindow.setWidth(width);
        mWindow.setHeight(height);
        mWindow.setFocusable(true);
        mWindow.setTouchable(true);
        mWindow.setOutsideTouchable(true);

        // Outside touches reach onTouch, which dismisses the window.
        mWindow.setTouchInterceptor(this);
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * Places contentView in the host's pnl_popup_content panel, replacing what was there, and
     * shows the host; clicks on the host go to onClick.
     */
    public void attachToView(View anchor) {
        mAnchorView = anchor;
        mAnchorView.setOnClickListener(this);
        mAnchorView.setVisibility(View.VISIBLE);
        ViewGroup vgContent = (ViewGroup) mAnchorView.findViewById(ViewIds.pnl_popup_content);
        vgContent.removeAllViews();
        vgContent.addView(contentView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Writes the position of the checked button, as text, into the Param at the group's stored
        // index; checking the second option stores "1".
        if (group.getId() == ViewIds.rgp_param_value) {
            Param param = (Param) group
                    .getTag(ViewIds.param_data);
            View option = group.findViewById(checkedId);
            int index = group.indexOfChild(option);
            int idx = (Integer) group
                    .getTag(ViewIds.param_index);
            param.setValueFromText(idx, String.valueOf(index));
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // Host and close clicks only hide the panel, without saving.
        if (viewId == ViewIds.pnl_popup_window)
            hidePopup();
        if (viewId == ViewIds.btn_close)
            hidePopup();
        else if (viewId == ViewIds.btn_extend) {
            // Each size button hides the panel first, then reports 1 for extend, 2 for shrink or 3
            // for revert to the controller.
            hidePopup();
            controller.onSelectionChanged(chartIndex, 1);
        } else if (viewId == ViewIds.btn_shrink) {
            hidePopup();
            controller.onSelectionChanged(chartIndex, 2);
        } else if (viewId == ViewIds.btn_revert) {
            hidePopup();
            controller.onSelectionChanged(chartIndex, 3);
        } else if (viewId == ViewIds.btn_default) {
            // Taking focus here lets a focused edit field save its text before the rows are
            // rebuilt. resetToDefaults then overwrites the values, and the rows are recreated from
            // the Param.
            view.requestFocus();
            mSetting.resetToDefaults();
            ViewGroup vgParam = (ViewGroup) contentView
                    .findViewById(ViewIds.pnl_param);
            fillParamRows(vgParam, mSetting);
            contentView.invalidate();
            mSetting.resetToDefaults();
            vgParam = (ViewGroup) contentView
                    .findViewById(ViewIds.pnl_param);
            fillParamRows(vgParam, mSetting);
            contentView.invalidate();
        } else if (viewId == ViewIds.btn_confirm) {
            // Clearing focus fires the focused field's onFocusChange, which writes its pending
            // text into the Param before it is saved.
            View v = contentView.findFocus();

            if (v != null)
                v.clearFocus();

            // Without a Param nothing is saved or reported, but the panel still closes.
            if (mSetting != null) {
                tSetting.saveChart(chartCode, chartType,
                        mSetting);
                tSetting.commitPrefs();
                controller.onSelectionChanged(chartIndex, 0);
            }

            hidePopup();
        } else if (viewId == ViewIds.btn_cancel) {
            hidePopup();
        } else if (viewId == ViewIds.img_param_select) {
            Param param = (Param) view
                    .getTag(ViewIds.param_data);
            int index = (Integer) view
                    .getTag(ViewIds.param_index);
            // Flips the parameter's enabled state and mirrors it on the icon's selected state.
            boolean valid = !param.isValid(index);
            param.setEnabledAt(index, valid);
            view.setSelected(valid);
        }
    }

    /**
     * Writes edit-field text into the Param named by the field's tags.
     */
    public class ParamEditListener implements TextView.OnEditorActionListener,
            View.OnFocusChangeListener {
        /**
         * Expects a TextView that fillParamRows tagged with param_data and param_index;
         * setValueFromText receives the raw text.
         */
        public void saveValue(View view) {
            Param param = (Param) view
                    .getTag(ViewIds.param_data);
            int index = (Integer) view.getTag(ViewIds.param_index);
            TextView value = (TextView) view;
            String text = value.getText().toString();
            param.setValueFromText(index, text);
        }

        /**
         * Always returns true, so the editor action is consumed even for other views.
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (v.getId() == ViewIds.edt_param_value)
                saveValue(v);
            return true;
        }

        /**
         * Saves on both gaining and losing focus, so the latest text reaches the Param whenever
         * focus moves.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getId() == ViewIds.edt_param_value) {
                saveValue(v);
            }
        }
    }

    private String chartCode;
    private String chartType;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_OUTSIDE is handled; other events return false so edit fields and the window
        // keep their normal touch handling.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            hidePopup();
            return true;
        }
        return false;
    }
}
