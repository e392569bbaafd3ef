/*
 * Shows a selectable list of chart layers, either in a centered PopupWindow (showPopup) or
 * embedded in a host view (attachToView), with a segmented tab row that switches between groups of
 * layers. The constructor inflates the content once, labels up to four tabs from layerNames and
 * fills the list with the first group. A tab change refills the shared LayerAdapter from the
 * matching row of layers. Picking a row hides the popup, records a behavior event and reports the
 * layer id to the ItemListener together with the chart index.
 */
package app.chart.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.finance.chart.widget.SegmentedRadioGroup;
import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;

import app.messages.MessageProperties;
import app.navigation.BehaviorUtility;
import ui.adapter.BaseListAdapter;
import ui.adapter.ItemListener;

import java.util.Properties;

/**
 * layer selector
 *
 */
public class LayerSelectPopup implements View.OnTouchListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    /**
     * item in an layer list view
     */
    public interface LayerItem {
        String getName();

        int getId();
    }

    /**
     * adapter for the popup layer list
     *
     */
    public class LayerAdapter extends BaseListAdapter<LayerItem> {

        /**
         * Reuses convertView when one is given. Each row shows the layer name in white and gets a
         * tick only when its id equals selectedId. The LayerItem is stored as the row's tag so
         * onClick can read it back.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // reuse views
            if (convertView == null)
                convertView = inflater.inflate(
                        LayoutRes.list_tech_diagram_setup_row, null);
            LayerItem layer = getItem(position);
            if (layer != null) {
                TextView tvName = (TextView) convertView
                        .findViewById(ViewIds.txt_name);
                tvName.setText(layer.getName());
                tvName.setTextColor(Color.WHITE);
                ImageView imgIcon = (ImageView) convertView
                        .findViewById(ViewIds.img_tick);
                if (layer.getId() == selectedId) {
                    imgIcon.setImageResource(DrawableRes.img_ico_tick_white);
                } else {
                    imgIcon.setImageDrawable(null);
                }
                convertView.setTag(layer);
                convertView.setContentDescription(layer.getName());
                // Row clicks go to the outer popup's onClick, which acts on them only when the row
                // view's id is pnl_layer.
                convertView.setOnClickListener(LayerSelectPopup.this);
            }
            return convertView;
        }

    }

    private int chartIndex;
    private ItemListener controller;
    private Context context;
    private View contentView;
    private LayerAdapter adapter;
    /**
     * Groups of layers indexed first by tab position, then by row; layers[k] backs the list while
     * tab k is checked.
     */
    private LayerItem[][] layers;
    /**
     * Tab labels; more than one name shows the segmented group, otherwise the group is hidden.
     */
    private String[] layerNames;
    private LayoutInflater inflater;
    private int selectedId;

    /**
     * Set only while the popup is shown through showPopup; hidePopup dismisses it and clears it.
     */
    private PopupWindow popupWindow;
    /**
     * Host view set by attachToView; when it is non-null, hidePopup hides this host instead of
     * dismissing a window.
     */
    private View anchorView;
    private Properties messages;

    private String title;

    public LayerSelectPopup(Context context, ItemListener controller,
                            int technicalIndex, String title, int selectedId, String[] layerNames,
                            LayerItem[][] layers) {
        popupWindow = null;
        anchorView = null;
        adapter = new LayerAdapter();
        this.context = context;
        this.controller = controller;
        chartIndex = technicalIndex;
        this.title = title;
        this.selectedId = selectedId;
        this.layerNames = layerNames;
        this.layers = layers;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        messages = MessageProperties.loadMessages(this.context);
        contentView = inflater.inflate(
                LayoutRes.popwindow_tech_diagram_select_option,
                null);

        TextView txtTitle = (TextView) contentView.findViewById(ViewIds.btn_close);
        txtTitle.setText(messages.getProperty("TURN_OFF"));
        contentView
                .findViewById(ViewIds.btn_close)
                .setOnClickListener(this);
        ((TextView) contentView.findViewById(ViewIds.lbl_title))
                .setText(this.title);


        SegmentedRadioGroup srgLayerGroup = (SegmentedRadioGroup) contentView
                .findViewById(ViewIds.srg_layer_group);
        srgLayerGroup.setOnCheckedChangeListener(this);
        if (this.layerNames.length > 1) {
            int i = 0;
            for (; i < this.layerNames.length; i++) {
                RadioButton rbLayerName = (RadioButton) srgLayerGroup
                        .getChildAt(i);
                rbLayerName.setText(this.layerNames[i]);
            }

            // The group is expected to hold four preset buttons, and the unused ones are removed.
            // Example: three names label children 0 to 2, so left is 1 and one view at index 3 is
            // removed before the segment backgrounds are reapplied.
            int left = 4 - i;
            if (left > 0) {
                srgLayerGroup.removeViews(i, left);
                srgLayerGroup.applyBackgrounds();
            }


        } else {
            srgLayerGroup.setVisibility(View.GONE);
        }
        ListView lstLayer = (ListView) contentView
                .findViewById(ViewIds.lst_layer_list);
        lstLayer.setAdapter(adapter);
        lstLayer.setOnItemClickListener(this);

        // loadLayer(0) fills the list with the first group directly, so the list is populated even
        // if setSelection raises no onCheckedChanged; layers must therefore have at least one row.
        srgLayerGroup.setSelection(0);
        loadLayer(0);
    }

    /**
     * Closes whichever display mode is active: the embedded host is hidden and emptied so
     * contentView can be attached again, otherwise the window is dismissed. Both references are
     * then cleared, so a repeated call does nothing.
     */
    private void hidePopup() {
        if (anchorView != null) {
            anchorView.setVisibility(View.GONE);
            ((ViewGroup) anchorView.findViewById(ViewIds.pnl_popup_content)).removeAllViews();
        } else
            if (popupWindow != null)
                popupWindow.dismiss();
        popupWindow = null;
        anchorView = null;
    }

    /**
     * Replaces the adapter's items with the group at the given tab index; an index outside layers
     * throws.
     */
    private void loadLayer(int layout) {
        adapter.setItemArray(layers[layout]);
    }

    /**
     * show the popup window
     *
     */
    public void showPopup(View rootView, int width, int height) {
        if (contentView == null)
            throw new IllegalStateException(
                    "setContentView was not called with a view to display.");
        // A new window is created on each call. The touch interceptor routes outside touches to
        // onTouch, and the window is centered over rootView's window.
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(this);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * Embeds contentView in the host's pnl_popup_content panel, replacing any previous child, and
     * makes the host visible. A click on the host reaches onClick, which hides it when the host's
     * id is pnl_popup_window.
     */
    public void attachToView(View anchor) {
        anchorView = anchor;
        anchorView.setOnClickListener(this);
        anchorView.setVisibility(View.VISIBLE);
        ViewGroup vgContent = (ViewGroup) anchorView.findViewById(ViewIds.pnl_popup_content);
        vgContent.removeAllViews();
        vgContent.addView(contentView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Converts the checked button id into its child position; for example, the third segment
        // loads layers[2].
        if (group.getId() == ViewIds.srg_layer_group)
            loadLayer(group.indexOfChild(group.findViewById(checkedId)));
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == ViewIds.pnl_popup_window)
            hidePopup();
        else if (id == ViewIds.btn_close) {
            hidePopup();
        } else if (id == ViewIds.pnl_layer) {
            LayerItem layer = (LayerItem) view.getTag();
            if (layer != null) {
                // Hides before notifying, then logs the selection through BehaviorUtility, which
                // needs context to be an Activity because of the cast. The single layer id is then
                // passed to the controller.
                hidePopup();
                BehaviorUtility.getInstance()
                        .addTechnicalDiagramEvent((Activity) context,
                                layer.getId());
                controller.onSelectionChanged(chartIndex, layer.getId());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Passes the id wrapped in a one-element array, using a different onSelectionChanged form
        // than the row click path.
        if (view.getId() == ViewIds.lst_layer_list) {
            LayerItem item = adapter.getItem(position);
            hidePopup();
            controller.onSelectionChanged(chartIndex, new int[]{item.getId()});
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_OUTSIDE is consumed; every other event returns false so the window handles
        // it normally.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            hidePopup();
            return true;
        }
        return false;
    }
}
