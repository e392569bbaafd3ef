package com.drateto.function;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.DiagramSmallNC;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextViewSimple;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.widget.NoteWidget;
import app.dialog.DialogHelper;
import app.events.SettingsStore;
import app.db.model.StockGroupRecord;
import app.navigation.FlagStore;
import app.navigation.StockAppUtils;
import app.navigation.StockStatusStyler;
import app.prefs.PrefKeys;
import theme.ThemeColor;

import java.util.ArrayList;

/**
 * Fragment showing a list of stocks as expandable rows. Each row has a fixed name column,
 * horizontally scrolled data columns and a slide-out drawer of actions.
 */
public class FinanceListManager extends BaseStockFragment {
    private FinanceListExpanableListView listView;

    private StockListAdapter adapter;

    private MultipleOrientationSlidingDrawer mDrawer;

    private int selectedIndex;

    private androidx.core.widget.ScrollerCompat refreshLayout;

    private Bundle savedState;

    private Bundle itemBundle;

    private Bundle extraBundle;

    private String[] codes;

    private String[] fieldNames;

    private int textColor;

    private String[] columnKeys;

    private ArrayList<STKItem> displayItems;

    private View contentView;

    private int columnWidth2;

    private String groupId;

    private final int maxHeight;

    private final int cellHeight;

    private final int codeFontFactor;

    private final int hornIconSize;

    private boolean hideErrors;

    private int currentPage;

    private boolean isDataLoaded;

    private int columnCount;

    private boolean showStatusIcons;

    private int lastTouchedId;

    private int lastPosition;

    private int keyIndex;

    private boolean showCode;

    /**
     * Cached child views of one row, stored as the row's tag so that recycled rows skip
     * findViewById.
     */
    private class ItemViewHolder {
        TextView description;
        DratetoTextView priceText;
        LinearLayout rowLayout;
        KBar kBar;
        InOutBar inOutBar;
        TextView background;
        DratetoTextView amountText;
        DratetoTextView changeText;
        DratetoTextView closeView;
        ImageView downArrowView;
        ImageView downIcon;
        ImageView alertIcon;
        ImageView contentIcon3;
        ImageView contentIcon4;
        ImageView chartIcon;
        ImageView badgeIconView;
        RelativeLayout contentLayout;
        DiagramSmallNC diagramSmall;
        TextView errorText;
        TextView delayBubble;
        FinanceTextViewSimple financeText;
        MultipleOrientationSlidingDrawer sideDrawer;
        View divider;
        ImageView alertIconView;
        ImageView alertIcon2;
        ImageView limitIcon;

    }

    /**
     * Adapter whose group views are stock rows. Positions index items, and getNCData supplies
     * per-position diagram data.
     */
    private class StockListAdapter extends BaseExpandableListAdapter {
        private ArrayList<STKItem> items;

        private ArrayList<NCData> groupItems;

        // Builds or recycles a stock row and binds the item's data to it.
        @Override
        public View getGroupView(final int position, boolean isExpanded, View view, ViewGroup viewGroup) {
            View gv;
            final ItemViewHolder holder;
            final STKItem stockItem = (STKItem)getGroup(position);
            // A recycled row already carries its ItemViewHolder as its tag, so all inflation,
            // sizing and wiring below runs only for new rows. Anything that must change per item
            // is set again after this block.
            if (view == null) {
                gv = FinanceListManager.this.activity.getLayoutInflater().inflate(LayoutRes.list_item_simple_v3, viewGroup, false);
                FinanceRowLayout rl = (FinanceRowLayout)gv.findViewById(ViewIds.finance_list_item_row_layout);
                rl.setScroller(FinanceListManager.this.refreshLayout);
                rl.setIsTitle(false);
                rl.setIsV3Version(true);
                rl.initLayout();
                holder = new ItemViewHolder();
                holder.description = (TextView)gv.findViewById(ViewIds.finance_list_item_description);
                holder.description.setTextSize(0, DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.v1().getInteger(ResourceIntegers.list_two_line_font_size)));
                // Gravity 3 is LEFT and 17 is CENTER. setTextSize with unit 0 takes pixels,
                // matching the dpToPx value.
                holder.description.setGravity(3);
                holder.description.setPadding((int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 5), 0, (int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 5), 0);
                holder.priceText = (DratetoTextView)gv.findViewById(ViewIds.finance_list_item_code);
                holder.priceText.setTextColor(-1);
                holder.priceText.setGravity(17);
                holder.priceText.setTextSize(DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.v1().getInteger(ResourceIntegers.list_font_size)));
                holder.priceText.setTextMargin((int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 10));
                holder.rowLayout = (LinearLayout)gv.findViewById(ViewIds.view_before_match);
                holder.kBar = (KBar)gv.findViewById(ViewIds.view_kbar);
                holder.inOutBar = (InOutBar)gv.findViewById(ViewIds.view_inoutbar);
                holder.background = (TextView)gv.findViewById(ViewIds.text_bg);
                holder.changeText = (DratetoTextView)gv.findViewById(ViewIds.text_name);
                holder.changeText.setStkItemKey("NAME");
                holder.changeText.setGravity(17);
                holder.changeText.setTextSize(DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.v1().getInteger(ResourceIntegers.list_font_size)));
                holder.amountText = (DratetoTextView)gv.findViewById(ViewIds.text_name_sub_1);
                holder.amountText.setStkItemKey("NAME");
                holder.amountText.setGravity(17);
                holder.amountText.setTextSize(DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.v1().getInteger(ResourceIntegers.list_font_size)));
                holder.closeView = (DratetoTextView)gv.findViewById(ViewIds.text_name_sub_2);
                holder.closeView.setGravity(3);
                holder.closeView.setTextSize(DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.v1().getInteger(ResourceIntegers.list_font_size)));
                holder.closeView.setVisibility(8);
                holder.alertIcon = (ImageView)gv.findViewById(ViewIds.image_horn);
                holder.downArrowView = (ImageView)gv.findViewById(ViewIds.image_product_states_1);
                holder.downIcon = (ImageView)gv.findViewById(ViewIds.image_product_states_2);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.description.getLayoutParams();
                // Column widths are multiples of columnWidth2. With columnWidth2 = 200 px, the
                // description is 400 px and the left name column is 200 px.
                layoutParams.width = FinanceListManager.this.columnWidth2 * 2;
                holder.description.setLayoutParams(layoutParams);
                layoutParams = (LinearLayout.LayoutParams)holder.priceText.getLayoutParams();
                layoutParams.width = FinanceListManager.this.columnWidth2;
                holder.priceText.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.alertIcon.getLayoutParams();
                lp.width = (int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                lp.height = (int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                holder.alertIcon.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)holder.downArrowView.getLayoutParams();
                lp.width = (int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                lp.height = (int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                holder.downArrowView.setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)holder.downIcon.getLayoutParams();
                lp.width = (int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                lp.height = (int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                holder.downIcon.setLayoutParams(lp);
                // Visibility 0, 4 and 8 are VISIBLE, INVISIBLE and GONE. INVISIBLE keeps the
                // icons' space, so columns stay aligned when status icons are hidden.
                if (FinanceListManager.this.showStatusIcons) {
                    holder.alertIcon.setVisibility(0);
                    holder.downArrowView.setVisibility(0);
                    holder.downIcon.setVisibility(0);
                } else {
                    holder.alertIcon.setVisibility(4);
                    holder.downArrowView.setVisibility(4);
                    holder.downIcon.setVisibility(4);
                }
                lp = (RelativeLayout.LayoutParams)holder.changeText.getLayoutParams();
                // The name views are one column minus 12 dp. With 200 px columns and 12 dp = 36
                // px, that is 164 px.
                lp.width = FinanceListManager.this.columnWidth2 - (int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                // Row-height views are list_data_height minus 3 dp. Both values are converted to
                // px before subtracting.
                lp.height = (int)(DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.v1().getInteger(ResourceIntegers.list_data_height)) - (int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 3));
                holder.changeText.setLayoutParams(lp);
                layoutParams = (LinearLayout.LayoutParams)holder.amountText.getLayoutParams();
                layoutParams.width = FinanceListManager.this.columnWidth2 - (int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                layoutParams.height = (int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 24);
                holder.amountText.setGravity(17);
                holder.amountText.setLayoutParams(layoutParams);
                layoutParams = (LinearLayout.LayoutParams)holder.closeView.getLayoutParams();
                layoutParams.width = FinanceListManager.this.columnWidth2 - (int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                layoutParams.height = (int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 16);
                holder.closeView.setLayoutParams(layoutParams);
                lp = (RelativeLayout.LayoutParams)gv.findViewById(ViewIds.view_name).getLayoutParams();
                lp.width = FinanceListManager.this.columnWidth2 - (int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                lp.height = (int)(DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.v1().getInteger(ResourceIntegers.list_data_height)) - (int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 3));
                gv.findViewById(ViewIds.view_name).setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)gv.findViewById(ViewIds.text_name_sub_layout).getLayoutParams();
                lp.width = FinanceListManager.this.columnWidth2 - (int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                lp.height = (int)(DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.v1().getInteger(ResourceIntegers.list_data_height)) - (int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 3));
                gv.findViewById(ViewIds.text_name_sub_layout).setLayoutParams(lp);
                lp = (RelativeLayout.LayoutParams)holder.inOutBar.getLayoutParams();
                lp.width = FinanceListManager.this.columnWidth2 - (int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 12);
                holder.inOutBar.setLayoutParams(lp);
                FinanceDataLayout fdl = (FinanceDataLayout)gv.findViewById(ViewIds.right_data2);
                fdl.initLayout();
                holder.financeText = (FinanceTextViewSimple)fdl.findViewById(ViewIds.right_data_textview);
                // This first binding only sets up the new view. Rows without an error get the
                // current item again further down.
                holder.financeText.setStkItem(stockItem);
                holder.financeText.setColumnWidth(FinanceListManager.this.columnWidth2);
                holder.financeText.setStkCode(FinanceListManager.this.fieldNames);
                holder.financeText.setColunmThreeIndex(FinanceListManager.this.keyIndex);
                holder.financeText.setColumnKey(FinanceListManager.this.columnKeys);
                // 1500 is the total animation time passed to the data text view.
                holder.financeText.setTotalAnimationTime(1500);
                layoutParams = (LinearLayout.LayoutParams)((RelativeLayout)gv.findViewById(ViewIds.right_data_relativy)).getLayoutParams();
                // The scrolling data area spans columnCount columns, e.g. 200 px × 3 = 600 px. The
                // container and the FinanceDataLayout must get the same width.
                layoutParams.width = FinanceListManager.this.columnWidth2 * FinanceListManager.this.columnCount;
                lp = (RelativeLayout.LayoutParams)fdl.getLayoutParams();
                lp.width = FinanceListManager.this.columnWidth2 * FinanceListManager.this.columnCount;
                fdl.setLayoutParams(lp);
                layoutParams = (LinearLayout.LayoutParams)gv.findViewById(ViewIds.left_name).getLayoutParams();
                layoutParams.width = FinanceListManager.this.columnWidth2;
                gv.findViewById(ViewIds.left_name).setLayoutParams(layoutParams);
                holder.sideDrawer = (MultipleOrientationSlidingDrawer)gv.findViewById(ViewIds.finance_drawer);
                lp = (RelativeLayout.LayoutParams)holder.sideDrawer.getLayoutParams();
                // The side drawer covers the screen minus the fixed name column, e.g. 1080 − 200 =
                // 880 px.
                lp.width = (int)DisplayUtil.getScreenWidth(FinanceListManager.this.activity) - FinanceListManager.this.columnWidth2;
                lp.height = (int)(DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.v1().getInteger(ResourceIntegers.list_data_height)) - (int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 3));
                holder.sideDrawer.setLayoutParams(lp);
                holder.sideDrawer.setVisibility(0);
                holder.sideDrawer.setContentSize(1);
                holder.sideDrawer.setDirection(MultipleOrientationSlidingDrawer.Direction.LEFT);
                // 262144 is ViewGroup.FOCUS_BLOCK_DESCENDANTS, so drawer children do not take
                // focus away from the row.
                holder.sideDrawer.setDescendantFocusability(262144);
                holder.sideDrawer.reset();
                holder.divider = gv.findViewById(ViewIds.finance_handle);
                holder.divider.setVisibility(8);
                holder.alertIconView = (ImageView)gv.findViewById(ViewIds.finance_content_0);
                // The first drawer slot takes one fifth of a column, e.g. 200 / 5 = 40 px.
                holder.alertIconView.getLayoutParams().width = FinanceListManager.this.columnWidth2 / 5;
                holder.alertIconView.setVisibility(4);
                holder.alertIcon2 = (ImageView)gv.findViewById(ViewIds.finance_content_1);
                holder.limitIcon = (ImageView)gv.findViewById(ViewIds.finance_content_2);
                // In Custom mode the speaker button fills the rest of that column (160 px for a
                // 200 px column) and the market icon takes a full column. Otherwise the speaker is
                // gone and the market icon takes the 160 px remainder.
                if (FinanceListManager.this.configBundle.getBoolean("Custom", false)) {
                    holder.alertIcon2.setVisibility(0);
                    holder.alertIcon2.getLayoutParams().width = FinanceListManager.this.columnWidth2 - FinanceListManager.this.columnWidth2 / 5;
                    holder.limitIcon.getLayoutParams().width = FinanceListManager.this.columnWidth2;
                } else {
                    holder.alertIcon2.setVisibility(8);
                    holder.alertIcon2.getLayoutParams().width = FinanceListManager.this.columnWidth2;
                    holder.limitIcon.getLayoutParams().width = FinanceListManager.this.columnWidth2 - FinanceListManager.this.columnWidth2 / 5;
                }
                holder.contentIcon3 = (ImageView)gv.findViewById(ViewIds.finance_content_3);
                holder.contentIcon3.getLayoutParams().width = FinanceListManager.this.columnWidth2;
                holder.contentIcon3.setVisibility(8);
                holder.contentIcon4 = (ImageView)gv.findViewById(ViewIds.finance_content_4);
                holder.contentIcon4.getLayoutParams().width = FinanceListManager.this.columnWidth2;
                holder.contentIcon4.setVisibility(8);
                holder.chartIcon = (ImageView)gv.findViewById(ViewIds.finance_content_5);
                holder.chartIcon.getLayoutParams().width = FinanceListManager.this.columnWidth2;
                holder.badgeIconView = (ImageView)gv.findViewById(ViewIds.finance_content_6);
                holder.badgeIconView.getLayoutParams().width = FinanceListManager.this.columnWidth2;
                holder.badgeIconView.setVisibility(8);
                holder.sideDrawer.setOnDrawerOpenListener(new MultipleOrientationSlidingDrawer.OnDrawerOpenListener() {
                    @Override
                    public void onDrawerOpen() {
                    }
                });
                holder.sideDrawer.setOnDrawerCloseListener(new MultipleOrientationSlidingDrawer.OnDrawerCloseListener() {
                    @Override
                    public void onDrawerClose() {
                    }
                });
                holder.contentLayout = (RelativeLayout)gv.findViewById(ViewIds.diagram_layout);
                holder.contentLayout.getLayoutParams().width = FinanceListManager.this.columnWidth2;
                holder.contentLayout.getLayoutParams().height = (int)(DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.v1().getInteger(ResourceIntegers.list_data_height)) - (int)DisplayUtil.dpToPx(FinanceListManager.this.activity, 3));
                holder.diagramSmall = (DiagramSmallNC)gv.findViewById(ViewIds.diagram_small_nc);
                holder.diagramSmall.setShowMaxMin(FinanceListManager.this.stringProperties.getProperty("SHOW_DIAGRAM_MAX_MIN", "Y").equals("Y"));
                holder.diagramSmall.setLineWidth(DisplayUtil.dpToPx(FinanceListManager.this.activity, 1));
                holder.diagramSmall.setTextSize(DisplayUtil.dpToPx(FinanceListManager.this.activity, 6));
                holder.diagramSmall.setEmptyTextSize(DisplayUtil.dpToPx(FinanceListManager.this.activity, 6));
                holder.diagramSmall.setTimeTextColor(SkinUtility.getColor(ThemeColor.diagramTime));
                holder.diagramSmall.setItem(null);
                holder.diagramSmall.setNCData(null);
                holder.delayBubble = (TextView)gv.findViewById(ViewIds.text_delay_bubble);
                lp = (RelativeLayout.LayoutParams)holder.delayBubble.getLayoutParams();
                // The delay bubble is three quarters of a column wide and three quarters of a row
                // high. The multiply happens before the integer divide, e.g. 200 * 3 / 4 = 150.
                lp.width = FinanceListManager.this.columnWidth2 * 3 / 4;
                lp.height = (int)DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.v1().getInteger(ResourceIntegers.list_data_height)) * 3 / 4;
                holder.delayBubble.setLayoutParams(lp);
                holder.errorText = (TextView)gv.findViewById(ViewIds.text_error);
                // The error text spans three columns.
                holder.errorText.getLayoutParams().width = FinanceListManager.this.columnWidth2 * 3;
                gv.setTag(holder);
            } else {
                gv = view;
                holder = (ItemViewHolder)view.getTag();
            }
            // Row shading alternates with position parity, even positions rowEven and odd
            // positions rowOdd. It is set on every bind because recycled rows change position.
            gv.findViewById(ViewIds.finance_list_item_row_layout).setBackgroundColor(SkinUtility.getColor((position % 2 == 0) ? ThemeColor.rowEven : ThemeColor.rowOdd));
            String marketState = null;
            if (((STKItem)FinanceListManager.this.adapter.getGroup(position)).marketType != null)
                marketState = StockAppUtils.getMarketTypeName(FinanceListManager.this.activity, ((STKItem)FinanceListManager.this.adapter.getGroup(position)).marketType);
            // The market-type icon shows only when the item has a market type that maps to a name,
            // and only when serviceType is not 100003.
            if (marketState != null && CommonInfo.serviceType != 100003) {
                holder.limitIcon.setVisibility(0);
            } else {
                holder.limitIcon.setVisibility(8);
            }
            // In Custom mode the slide speaker button reflects the stored voice flag for this
            // group and code on every bind.
            if (FinanceListManager.this.configBundle.getBoolean("Custom", false)) {
                if (FlagStore.isVoiceOn(FinanceListManager.this.activity, FinanceListManager.this.groupId, ((STKItem)FinanceListManager.this.adapter.getGroup(position)).code)) {
                    holder.alertIcon2.setImageResource(DrawableRes.btn_slide_vol_press);
                } else {
                    holder.alertIcon2.setImageResource(DrawableRes.btn_slide_vol_normal);
                }
            }
            // Listeners are attached again on every bind so that the captured position, holder and
            // stockItem match the item now shown in this row.
            holder.alertIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FinanceListManager.this.closeDrawer();
                }
            });
            // Toggles voice alerts for this stock, up to the configured maximum.
            holder.alertIcon2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView imageView;
                    // The holder's speaker icon is only updated while this position is inside the
                    // visible range. Otherwise a throwaway ImageView takes the visibility and
                    // image changes, so a recycled row now showing another stock is left alone.
                    if (position >= FinanceListManager.this.listView.getFirstVisiblePosition() && position < FinanceListManager.this.listView.getFirstVisiblePosition() + FinanceListManager.this.listView.getChildCount()) {
                        imageView = holder.alertIcon;
                    } else {
                        imageView = new ImageView(FinanceListManager.this.activity);
                    }
                    // Flags are keyed by groupId plus stock code, so the same code can have a
                    // different voice state in each group.
                    if (FlagStore.isVoiceOn(FinanceListManager.this.activity, FinanceListManager.this.groupId, ((STKItem)FinanceListManager.this.adapter.getGroup(position)).code)) {
                        imageView.setVisibility(4);
                        ((ImageView)v).setImageResource(DrawableRes.btn_slide_vol_normal);
                        FlagStore.setVoiceOn(FinanceListManager.this.activity, FinanceListManager.this.groupId, ((STKItem)FinanceListManager.this.adapter.getGroup(position)).code, Boolean.valueOf(false));
                    } else if (FlagStore.getVoiceCount(FinanceListManager.this.activity, FinanceListManager.this.groupId) < Integer.parseInt(FinanceListManager.this.stringProperties.getProperty("TTS_Max_Limit"))) {
                        ((ImageView)v).setImageResource(DrawableRes.btn_slide_vol_press);
                        if (CommonInfo.voiceOn) {
                            imageView.setImageResource(DrawableRes.ic_voice_on);
                        } else {
                            imageView.setImageResource(DrawableRes.ic_voice_off);
                        }
                        imageView.setVisibility(0);
                        FlagStore.setVoiceOn(FinanceListManager.this.activity, FinanceListManager.this.groupId, stockItem.code, Boolean.valueOf(true));
                    } else {
                        DialogHelper.createMessageDialog(FinanceListManager.this.activity, String.format(FinanceListManager.this.layoutProperties.getProperty("TTS_REACH_MAX_LIMIT"), new Object[] { FinanceListManager.this.stringProperties.getProperty("TTS_Max_Limit") }), null).show();
                    }
                }
            });
            holder.limitIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The alert is sent for the item captured at this bind.
                    FinanceListManager.this.sendAlertNotification(stockItem);
                }
            });
            holder.contentIcon4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoteWidget note = new NoteWidget(FinanceListManager.this.activity);
                    StockGroupRecord wStockNote = new StockGroupRecord();
                    wStockNote.setStkName(((STKItem)FinanceListManager.this.adapter.getGroup(position)).code);
                    wStockNote.setProductId(CommonInfo.productId);
                    wStockNote.setUserId(CommonInfo.userId);
                    note.setNote(wStockNote, new NoteWidget.NoteCallback() {
                        @Override
                        public void onResult(Boolean isSuccess) {
                            // Only a failed save shows a toast. Success is silent.
                            if (!isSuccess.booleanValue())
                                Toast.makeText(FinanceListManager.this.activity, FinanceListManager.this.layoutProperties.getProperty("ERROR_ADD_NOTE"), 0).show();
                        }
                    }, Boolean.valueOf(true));
                    note.showAt(v);
                }
            });
            holder.chartIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // IS_FULL_BACK is set in the shared extras before the technique diagram is
                    // opened.
                    SettingsStore.extras.putBoolean(PrefKeys.IS_FULL_BACK, true);
                    Bundle dispatchBundle = new Bundle();
                    dispatchBundle.putString("FunctionType", "EventManager");
                    dispatchBundle.putString("FunctionEvent", "TechniqueDiagram");
                    Bundle config = new Bundle();
                    if (FinanceListManager.this.configBundle.getBoolean("Custom", false)) {
                        ArrayList<STKItem> stkItems = new ArrayList<STKItem>();
                        // Custom mode rebuilds the item set in the order of codes, looking each
                        // code up in itemBundle. A code with no entry adds null to the list. Other
                        // modes pass displayItems as it stands.
                        for (String code : FinanceListManager.this.codes)
                            stkItems.add((STKItem)FinanceListManager.this.itemBundle.getParcelable(code));
                        config.putParcelableArrayList("ItemSet", stkItems);
                        config.putBoolean("Custom", true);
                    } else {
                        config.putParcelableArrayList("ItemSet", FinanceListManager.this.displayItems);
                    }
                    // ItemPosition is the list position. In Custom mode this only matches ItemSet
                    // while the list order follows codes.
                    config.putParcelable("stkItem", (STKItem)FinanceListManager.this.adapter.getGroup(position));
                    config.putInt("ItemPosition", position);
                    config.putBoolean("IsStockDetailFrame", true);
                    // The composite key is stored in the config and also used to register the same
                    // config through putCompositeData before dispatch.
                    config.putInt("CompositeKey", FinanceListManager.this.compositeKey);
                    StockAppUtils.addCompositeItem(FinanceListManager.this.compositeKey, config);
                    dispatchBundle.putBundle("Config", config);
                    FinanceListManager.this.functionHost.handleEvent(dispatchBundle);
                }
            });
            holder.badgeIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle dispatchBundle = new Bundle();
                    dispatchBundle.putString("FunctionType", "EventManager");
                    dispatchBundle.putString("FunctionEvent", "StockDetail");
                    Bundle config = new Bundle();
                    if (FinanceListManager.this.configBundle.getBoolean("Custom", false)) {
                        ArrayList<STKItem> stkItems = new ArrayList<STKItem>();
                        for (String code : FinanceListManager.this.codes)
                            stkItems.add((STKItem)FinanceListManager.this.itemBundle.getParcelable(code));
                        config.putParcelableArrayList("ItemSet", stkItems);
                        config.putBoolean("Custom", true);
                    } else {
                        config.putParcelableArrayList("ItemSet", FinanceListManager.this.displayItems);
                    }
                    config.putInt("ItemPosition", position);
                    dispatchBundle.putBundle("Config", config);
                    FinanceListManager.this.functionHost.handleEvent(dispatchBundle);
                }
            });
            // The view id is set to the position on every bind. The touch listener relies on this
            // to tell rows apart.
            gv.setId(position);
            gv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StockListAdapter.this.handleGroupClick(position);
                }
            });
            holder.diagramSmall.setOnSingleClick(new DiagramNC.OnSingleClickListener() {
                @Override
                public void onSingleClick() {
                    StockListAdapter.this.handleGroupClick(position);
                }
            });
            holder.diagramSmall.setOnLongClick(new DiagramNC.LongClickListener() {
                @Override
                public void onLongClick(View view) {
                    StockListAdapter.this.showLongClickMenu(holder, position);
                }
            });
            gv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return StockListAdapter.this.showLongClickMenu(holder, position);
                }
            });
            // A touch on another row closes the open drawer and consumes the event.
            gv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    FinanceListManager.this.lastTouchedId = view.getId();
                    // Row ids equal their position (see the setId call), so this compares the
                    // touched row with lastPosition. While a drawer is open, a touch on any other
                    // row closes it and returns true, so that touch does not also count as a
                    // click. A touch on the same row passes through.
                    if (FinanceListManager.this.mDrawer != null && FinanceListManager.this.lastPosition != FinanceListManager.this.lastTouchedId) {
                        FinanceListManager.this.closeDrawer();
                        return true;
                    }
                    return false;
                }
            });
            // Each bind resets the row's horizontal scroll. With hideErrors it sits at 0.
            // Otherwise it sits at three quarters of the screen width, e.g. a 1080 px screen gives
            // an offset of 810 px.
            gv.findViewById(ViewIds.finance_list_item_row_layout).scrollTo(FinanceListManager.this.hideErrors ? 0 : (int)(DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3.0F / 4.0F), 0);
            holder.rowLayout.setTag(Integer.valueOf(position));
            holder.description.setTag(Integer.valueOf(position));
            holder.priceText.setTag(Integer.valueOf(position));
            holder.kBar.setTag(Integer.valueOf(position));
            holder.inOutBar.setTag(Integer.valueOf(position));
            holder.background.setTag(Integer.valueOf(position));
            holder.changeText.setTag(Integer.valueOf(position));
            holder.amountText.setTag(Integer.valueOf(position));
            holder.closeView.setTag(Integer.valueOf(position));
            holder.downArrowView.setTag(Integer.valueOf(position));
            holder.downIcon.setTag(Integer.valueOf(position));
            holder.delayBubble.setTag(Integer.valueOf(position));
            holder.errorText.setTag(Integer.valueOf(position));
            holder.financeText.setTag(Integer.valueOf(position));
            holder.contentLayout.setTag(Integer.valueOf(position));
            holder.diagramSmall.setTag(Integer.valueOf(position));
            gv.findViewById(ViewIds.right_data_textview).setVisibility(0);
            // A recycled row keeps the texts, visibility and animations of its previous item, so
            // they are cleared here before the current item is bound.
            holder.errorText.setText("");
            holder.errorText.setVisibility(8);
            holder.description.setText("");
            holder.description.invalidate();
            holder.priceText.setText("");
            holder.priceText.invalidate();
            holder.delayBubble.setVisibility(8);
            holder.contentLayout.setVisibility(8);
            holder.diagramSmall.setItem(null);
            holder.diagramSmall.setNCData(null);
            if (holder.background.getAnimation() != null)
                holder.background.clearAnimation();
            holder.background.setVisibility(4);
            // Codes containing ".US" always show the code, even when showCode is false. Both name
            // views use the same key choice.
            if (FinanceListManager.this.showCode || stockItem.code.contains(".US")) {
                holder.changeText.setStkItemKey("CODE");
            } else {
                holder.changeText.setStkItemKey("NAME");
            }
            holder.changeText.setSTKItem(stockItem);
            holder.changeText.invalidate();
            holder.amountText.setSTKItem(stockItem);
            if (FinanceListManager.this.showCode || stockItem.code.contains(".US")) {
                holder.amountText.setStkItemKey("CODE");
            } else {
                holder.amountText.setStkItemKey("NAME");
            }
            holder.amountText.invalidate();
            // The alternate style draws the K bar, background and names in one call. The default
            // path styles them separately and honours showStatusIcons.
            if (CommonInfo.altStyle) {
                StockStatusStyler.styleAltRow(FinanceListManager.this.activity, stockItem, holder.kBar, holder.rowLayout, holder.changeText, holder.amountText, holder.amountText, holder.downIcon);
            } else {
                StockStatusStyler.styleKBar(FinanceListManager.this.activity, stockItem, holder.kBar, holder.rowLayout);
                StockStatusStyler.styleNames(FinanceListManager.this.activity, stockItem, holder.changeText, holder.amountText, holder.amountText, holder.downArrowView, holder.downIcon, FinanceListManager.this.showStatusIcons);
            }
            StockStatusStyler.styleInOutBar(FinanceListManager.this.activity, holder.inOutBar, stockItem);
            // The row's speaker icon shows only when voice is enabled globally, the list is Custom
            // and this stock's flag is on. Its image follows the global voice state.
            if (CommonInfo.voiceEnabled) {
                // getBoolean without a default returns false when "Custom" is absent, matching the
                // other Custom checks.
                if (FinanceListManager.this.configBundle.getBoolean("Custom") && FlagStore.isVoiceOn(FinanceListManager.this.activity, FinanceListManager.this.groupId, stockItem.code)) {
                    holder.alertIcon.setVisibility(0);
                    holder.alertIcon.setImageResource(CommonInfo.voiceOn ? DrawableRes.ic_voice_on : DrawableRes.ic_voice_off);
                } else {
                    holder.alertIcon.setVisibility(4);
                }
            } else {
                holder.alertIcon.setVisibility(4);
            }
            holder.closeView.setTextColor(FinanceListManager.this.textColor);
            holder.closeView.setText(stockItem.code);
            // Sizes are set again on every bind because they differ from the sizes set when the
            // view was created.
            holder.closeView.setTextSize(DisplayUtil.dpToPx(FinanceListManager.this.activity, 16));
            holder.closeView.invalidate();
            holder.priceText.setTextColor(-1);
            holder.priceText.setText(stockItem.code);
            holder.priceText.setTextSize(DisplayUtil.dpToPx(FinanceListManager.this.activity, 18));
            holder.priceText.invalidate();
            // The description is filled only when productStatus is set. Otherwise it stays empty
            // from the reset above.
            if (stockItem.productStatus != null) {
                holder.description.setText(StockAppUtils.getStatusCharSequence(stockItem, FinanceListManager.this.layoutProperties));
                holder.description.setTextSize(0, DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.v1().getInteger(ResourceIntegers.list_two_line_font_size)));
                holder.description.invalidate();
            }
            // A non-null error replaces the data area with the error text. The text is fitted to
            // three quarters of the screen width at the list font size.
            if (stockItem.error == null) {
                // keyIndex must be a valid index into columnKeys. The small intraday diagram is
                // shown only when the selected third column is SMALL_NC.
                if (FinanceListManager.this.columnKeys[FinanceListManager.this.keyIndex].equals("SMALL_NC")) {
                    holder.contentLayout.setVisibility(0);
                    holder.diagramSmall.setItem(stockItem);
                    holder.diagramSmall.setNCData(getNCData(position));
                }
                holder.financeText.setStkItem(stockItem);
                holder.financeText.setColunmThreeIndex(FinanceListManager.this.keyIndex);
                holder.financeText.invalidate();
                // A recycled row may still be running the bubble animation from a stock with
                // level-2 access. It is cleared here when the current stock has no such access.
                if (holder.delayBubble != null && !CommonInfo.hasLevel2Access(stockItem) && holder.delayBubble.getAnimation() != null)
                    holder.delayBubble.clearAnimation();
                if (CommonInfo.hasLevel2Access(stockItem) && FinanceListManager.this.configBundle.getBoolean("Custom", false)) {
                    // The bubble starts only if it is not already animating, so a rebind during
                    // its 3000 ms display does not restart it.
                    if (!stockItem.isDelayTagShown && holder.delayBubble.getAnimation() == null)
                        StockStatusStyler.showDelayBubble(stockItem, holder.delayBubble, FinanceListManager.this.layoutProperties.getProperty("DELAY_TEXT", ""), 3000);
                } else {
                    holder.delayBubble.setVisibility(8);
                }
            } else {
                gv.findViewById(ViewIds.right_data_textview).setVisibility(8);
                holder.contentLayout.setVisibility(8);
                holder.delayBubble.setVisibility(8);
                DisplayUtil.setFittedText(holder.errorText, stockItem.error, (int)DisplayUtil.getScreenWidth(FinanceListManager.this.activity) * 3 / 4, DisplayUtil.dpToPx(FinanceListManager.this.activity, FinanceListManager.this.v1().getInteger(ResourceIntegers.list_font_size)));
                holder.errorText.setVisibility(0);
            }
            // The flag is set after every bind, whether or not the item had an error. The check
            // above shows the delay bubble only while the flag is false, so each item gets it at
            // most once until something clears the flag.
            stockItem.isDelayTagShown = true;
            return gv;
        }

    }

}
