package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.widget.ScrollerCompat;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.widget.NoteDialog;
import app.dialog.DialogHelper;
import app.db.model.StockGroupRecord;
import app.plugin.StatusQuery;
import app.prefs.PrefKeys;
import app.events.SettingsStore;
import app.navigation.FlagStore;
import app.navigation.StockAppUtils;
import app.navigation.StockStatusStyler;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;

public class FinanceListFragment extends BaseStockFragment implements StatusQuery {
    private String groupId;
    private ScrollerCompat dataScroller;
    private ScrollerCompat listScroller;
    private FinanceListExpanableListView listView;
    private StockListAdapter listAdapter;
    private MultipleOrientationSlidingDrawer activeDrawer;
    private boolean isSliding;
    private boolean hasData;
    private int selectedIndex;
    private Bundle arguments;
    private String sortField;
    private String[] customKeys;
    private String[] columnKeys;
    private String[] columnKeys2;
    private ArrayList<STKItem> displayItems;
    private View headerView;
    private TextView titleView;
    private int columnWidth2;
    private final int RIGHT_CHECK_ITEM;
    private final int RIGHT_TTS_ITEM;
    private final int RIGHT_ALERT_ITEM;
    private final int RIGHT_NOTE_ITEM;
    private final int RIGHT_MORE_ITEM;
    private boolean dataReady2;
    private int scrollXPos;
    private String currentGroupKey;
    private boolean crossExchangeFlag;
    private boolean isReady;
    private boolean isCompact;
    private int editingRow;
    private int drawerItemId;
    private boolean isCodeDisplay;

    // Views of one list row, kept as the row's tag for reuse
    private class ItemHolder {
        TextView bgView;
        DratetoTextView changeView;
        TextView changeView2, lowView;
        LinearLayout rowLayout;
        KBar kbar;
        InOutBar inOutBar;
        ImageView alarmIcon, bellIcon, alertIcon;
        TextView dealTimeView, dealVolumeView;
        FinanceTextView dataText;
        MultipleOrientationSlidingDrawer drawer;
        ImageView chartIcon, content1Icon, content2Icon, bellIcon2, content4Icon, content5Icon, arrowIcon;
        DratetoTextView priceView;
        TextView nameView;
        View drawerHandle;
    }

    private class StockListAdapter extends BaseExpandableListAdapter {

        private ArrayList<STKItem> items;

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final STKItem item = (STKItem) getGroup(groupPosition);
            final View view;
            ItemHolder holder;
            // Everything inside this branch runs only when a new view is inflated: sizes,
            // scrollers and the holder. Settings that depend on the stock belong below the branch,
            // since recycled views skip this block.
            if (convertView == null) {
                LayoutInflater lf = activity.getLayoutInflater();
                view = lf.inflate(LayoutRes.list_item_v3, parent, false);
                FinanceRowLayout scrollV = (FinanceRowLayout) view.findViewById(ViewIds.finance_list_item_row_layout);
                // Every row shares listScroller and dataScroller, so scrolling one row's columns
                // moves all rows together.
                scrollV.setScroller(listScroller);
                scrollV.setIsTitle(false);
                scrollV.setIsV3Version(true);
                scrollV.updateHeight();
                holder = new ItemHolder();
                holder.nameView = (TextView) view
                        .findViewById(ViewIds.finance_list_item_description);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DisplayUtil.dpToPixels(activity, getResources()
                    				   .getInteger(ResourceIntegers.list_two_line_font_size)));
                holder.nameView.setGravity(Gravity.LEFT);
                holder.nameView.setPadding((int) DisplayUtil.dpToPixels(activity, 5), 0,
                        (int) DisplayUtil.dpToPixels(activity, 5), 0);
                holder.priceView = (DratetoTextView) view
                		.findViewById(ViewIds.finance_list_item_code);
                holder.priceView.setTextColor(Color.WHITE);
                holder.priceView.setGravity(Gravity.CENTER);
                holder.priceView.setTextSize(DisplayUtil.dpToPixels(
                        activity,
                        getResources().getInteger(
                                ResourceIntegers.list_font_size)));
                holder.priceView.setTextMargin((int) DisplayUtil.dpToPixels(
                        activity, 10));
                holder.rowLayout = (LinearLayout) view
                        .findViewById(ViewIds.view_before_match);
                holder.kbar = (KBar) view.findViewById(ViewIds.view_kbar);

                holder.inOutBar = (InOutBar) view.findViewById(ViewIds.view_inoutbar);
                holder.bgView = (TextView) view.findViewById(ViewIds.text_bg);
                holder.changeView = (DratetoTextView) view.findViewById(ViewIds.text_name);

                holder.changeView.setStkItemKey("NAME");
                holder.changeView.setGravity(Gravity.CENTER);
                holder.changeView.setTextSize(DisplayUtil.dpToPixels(
                        activity,
                        getResources().getInteger(
                                ResourceIntegers.list_font_size)));
                holder.changeView2 = (TextView) view.findViewById(ViewIds.text_name_sub_1);
                holder.lowView = (TextView) view.findViewById(ViewIds.text_name_sub_2);

                holder.alarmIcon = (ImageView) view.findViewById(ViewIds.image_horn);
                holder.bellIcon = (ImageView) view.findViewById(ViewIds.image_product_states_1);
                holder.alertIcon = (ImageView) view.findViewById(ViewIds.image_product_states_2);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.nameView.getLayoutParams();
                // Column sizes are multiples of columnWidth2. For example, with columnWidth2 = 200
                // px the name takes 400 px and the code takes 200 px.
                params.width = columnWidth2 * 2;
                holder.nameView.setLayoutParams(params);

                params = (LinearLayout.LayoutParams) holder.priceView.getLayoutParams();
                params.width = columnWidth2;
                holder.priceView.setLayoutParams(params);

                RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) holder.alarmIcon.getLayoutParams();
                para.width = (int) DisplayUtil.dpToPixels(activity, 12);
                para.height = (int) DisplayUtil.dpToPixels(activity, 12);
                holder.alarmIcon.setLayoutParams(para);

                para = (RelativeLayout.LayoutParams) holder.bellIcon.getLayoutParams();
                para.width = (int) DisplayUtil.dpToPixels(activity, 12);
                para.height = (int) DisplayUtil.dpToPixels(activity, 12);
                holder.bellIcon.setLayoutParams(para);

                para = (RelativeLayout.LayoutParams) holder.alertIcon.getLayoutParams();
                para.width = (int) DisplayUtil.dpToPixels(activity, 12);
                para.height = (int) DisplayUtil.dpToPixels(activity, 12);
                holder.alertIcon.setLayoutParams(para);

                if (isCompact) {
                    holder.alarmIcon.setVisibility(View.VISIBLE);
                    holder.bellIcon.setVisibility(View.VISIBLE);
                    holder.alertIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.alarmIcon.setVisibility(View.INVISIBLE);
                    holder.bellIcon.setVisibility(View.INVISIBLE);
                    holder.alertIcon.setVisibility(View.INVISIBLE);
                }
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.changeView
                        .getLayoutParams();
                // Several views are made 12 dp narrower and 3 dp shorter than a full cell. The 12
                // dp matches the size of the status icons set above.
                p.width = columnWidth2 - (int) DisplayUtil.dpToPixels(activity, 12);
                p.height = (int) (DisplayUtil.dpToPixels(activity, getResources()
                        .getInteger(ResourceIntegers.list_data_height)) - (int) DisplayUtil.dpToPixels(
                        activity, 3));
                holder.changeView.setLayoutParams(p);

                RelativeLayout.LayoutParams nameViewParams = (RelativeLayout.LayoutParams) view
                        .findViewById(ViewIds.view_name).getLayoutParams();
                nameViewParams.width = columnWidth2 - (int) DisplayUtil.dpToPixels(activity, 12);
                nameViewParams.height = (int) (DisplayUtil.dpToPixels(activity, getResources()
                        .getInteger(ResourceIntegers.list_data_height)) - (int) DisplayUtil.dpToPixels(
                        activity, 3));
                view.findViewById(ViewIds.view_name).setLayoutParams(nameViewParams);

                RelativeLayout.LayoutParams subLayoutParams = (RelativeLayout.LayoutParams) view
                        .findViewById(ViewIds.text_name_sub_layout).getLayoutParams();
                subLayoutParams.width = columnWidth2 - (int) DisplayUtil.dpToPixels(activity, 12);
                subLayoutParams.height = (int) (DisplayUtil.dpToPixels(activity, getResources()
                        .getInteger(ResourceIntegers.list_data_height)) - (int) DisplayUtil.dpToPixels(
                        activity, 3));
                view.findViewById(ViewIds.text_name_sub_layout).setLayoutParams(subLayoutParams);

                RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) holder.inOutBar
                        .getLayoutParams();
                p2.width = columnWidth2 - (int) DisplayUtil.dpToPixels(activity, 12);
                holder.inOutBar.setLayoutParams(p2);

                FinanceDataLayout rowLayout = (FinanceDataLayout) view
                        .findViewById(ViewIds.right_data2);
                rowLayout.setScroller(dataScroller);
                rowLayout.updateHeight();
                holder.dataText = (FinanceTextView) rowLayout
                        .findViewById(ViewIds.right_data_textview);
                // This item belongs to whichever position was first inflated. The item is set
                // again on each bind when there is no error.
                holder.dataText.setStkItem(item);
                holder.dataText.setColumnWidth(columnWidth2);
                holder.dataText.setStkCode(columnKeys);
                holder.dataText.setColumnKey(columnKeys2);
                holder.dataText.setTotalAnimationTime(1500);
                RelativeLayout rl = (RelativeLayout) view
                        .findViewById(ViewIds.right_data_relativy);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rl.getLayoutParams();
                // At least three columns of width are always reserved. With 2 keys and
                // columnWidth2 = 200 the area is 600 px; with 5 keys it is 1000 px.
                if (columnKeys2.length < 3) {
                    param.width = columnWidth2 * 3;
                } else {
                    param.width = columnWidth2 * columnKeys2.length;
                }
                rl.setLayoutParams(param);
                RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) rowLayout
                        .getLayoutParams();
                // This must match the width of the enclosing RelativeLayout above, or the scrolled
                // data would be clipped or leave a gap.
                if (columnKeys2.length < 3) {
                    mLayoutParams.width = columnWidth2 * 3;
                } else {
                    mLayoutParams.width = columnWidth2 * columnKeys2.length;
                }
                rowLayout.setLayoutParams(mLayoutParams);

                View nameLayout = view.findViewById(ViewIds.left_name);
                LinearLayout.LayoutParams nameParam = (LinearLayout.LayoutParams) nameLayout.getLayoutParams();
                nameParam.width = columnWidth2;
                nameLayout.setLayoutParams(nameParam);
                holder.drawer = (MultipleOrientationSlidingDrawer) view
                        .findViewById(ViewIds.finance_drawer);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.drawer
                        .getLayoutParams();
                // The drawer covers everything to the right of the first column. For example, on a
                // 1080 px screen with columnWidth2 = 200 it is 880 px wide.
                layoutParams.width = (int) DisplayUtil.getScreenWidth(activity)
                        - columnWidth2;
                layoutParams.height = (int) (DisplayUtil.dpToPixels(
                        activity,
                        getResources().getInteger(
                                ResourceIntegers.list_data_height)) - (int) DisplayUtil
                        .dpToPixels(activity, 3));
                holder.drawer.setLayoutParams(layoutParams);
                holder.drawer.setVisibility(View.VISIBLE);
                holder.drawer.setContentSize(1);
                holder.drawer.setDirection(MultipleOrientationSlidingDrawer.Direction.LEFT);
                holder.drawer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                holder.drawer.resetState();
                holder.drawerHandle = view.findViewById(ViewIds.finance_handle);
                holder.drawerHandle.setVisibility(View.GONE);
                holder.chartIcon = (ImageView) view
                        .findViewById(ViewIds.finance_content_0);
                // The chart icon takes one fifth of a column. In custom mode content1 gets the
                // remaining four fifths, so the pair fills exactly one column, e.g. 40 + 160 px
                // when columnWidth2 = 200.
                holder.chartIcon.getLayoutParams().width = columnWidth2 / 5;
                holder.chartIcon.setVisibility(View.INVISIBLE);
                holder.content1Icon = (ImageView) view
                        .findViewById(ViewIds.finance_content_1);
                holder.content2Icon = (ImageView) view
                        .findViewById(ViewIds.finance_content_2);
                // Only the widths and visibility are set here. The content1 image itself is
                // refreshed on every bind below.
                if (configBundle.getBoolean("Custom", false)) {
                    holder.content1Icon.setVisibility(View.VISIBLE);
                    holder.content1Icon.getLayoutParams().width = (columnWidth2 - columnWidth2 / 5);
                    holder.content2Icon.getLayoutParams().width = columnWidth2;
                } else {
                    holder.content1Icon.setVisibility(View.GONE);
                    holder.content1Icon.getLayoutParams().width = columnWidth2;
                    holder.content2Icon.getLayoutParams().width = (columnWidth2 - columnWidth2 / 5);
                }
                holder.bellIcon2 = (ImageView) view
                        .findViewById(ViewIds.finance_content_3);
                holder.bellIcon2.getLayoutParams().width = columnWidth2;
                holder.bellIcon2.setVisibility(View.GONE);
                holder.content4Icon = (ImageView) view
                        .findViewById(ViewIds.finance_content_4);
                holder.content4Icon.getLayoutParams().width = columnWidth2;
                holder.content4Icon.setVisibility(View.GONE);
                holder.content5Icon = (ImageView) view
                        .findViewById(ViewIds.finance_content_5);
                holder.content5Icon.getLayoutParams().width = columnWidth2;
                holder.arrowIcon = (ImageView) view
                        .findViewById(ViewIds.finance_content_6);
                holder.arrowIcon.getLayoutParams().width = columnWidth2;
                holder.arrowIcon.setVisibility(View.GONE);
                holder.drawer.setOnDrawerOpenListener(new MultipleOrientationSlidingDrawer.OnDrawerOpenListener() {
                    @Override
                    public void onDrawerOpened() {
                    }
                });
                holder.drawer.setOnDrawerCloseListener(new MultipleOrientationSlidingDrawer.OnDrawerCloseListener() {
                    @Override
                    public void onDrawerClosed() {
                    }
                });
                holder.dealTimeView = (TextView) view
                        .findViewById(ViewIds.text_delay_bubble);
                RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) holder.dealTimeView
                        .getLayoutParams();
                // The delay bubble is three quarters of a column wide and three quarters of the
                // row height.
                param2.width = columnWidth2 * 3 / 4;
                param2.height = ((int) DisplayUtil.dpToPixels(activity, getResources()
                        .getInteger(ResourceIntegers.list_data_height)))
                        * 3 / 4;
                holder.dealTimeView.setLayoutParams(param2);

                holder.dealVolumeView = (TextView) view.findViewById(ViewIds.text_error);
                holder.dealVolumeView.getLayoutParams().width = columnWidth2 * 3;
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ItemHolder) view.getTag();
            }

            // Even and odd positions get alternating colours. This is recomputed on each bind
            // because a reused view may change parity.
            int color = groupPosition % 2 == 0 ? ThemeColors.rowEvenColor
                    : ThemeColors.rowOddColor;
            FinanceRowLayout rowLayout = ((FinanceRowLayout) view.findViewById(ViewIds.finance_list_item_row_layout));
            rowLayout.setBackgroundColor(SkinUtility.getSkinColor(color));

            String type = null;
            if (((STKItem) listAdapter.getGroup(groupPosition)).marketType != null) {
                type = StockAppUtils.lookupAlertValue(activity, ((STKItem) listAdapter.getGroup(groupPosition)).marketType);
            }
            // The row's voice toggle is rendered from the FlagStore entry kept under groupId and
            // the stock code, so every flag in one group counts toward the same limit.
            if (type != null && CommonInfo.timeout != 100003) {
                // The alert icon appears only when the market type has an alert value and
                // CommonInfo.timeout is not 100003.
                holder.content2Icon.setVisibility(View.VISIBLE);
            } else {
                holder.content2Icon.setVisibility(View.GONE);
            }

            if (configBundle.getBoolean("Custom", false)) {
                if (FlagStore.isEnabled(activity, groupId,
                        ((STKItem) listAdapter.getGroup(groupPosition)).code)) {
                    holder.content1Icon.setImageResource(DrawableRes.btn_slide_vol_press);
                } else {
                    holder.content1Icon.setImageResource(DrawableRes.btn_slide_vol_normal);
                }
            }

            holder.chartIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDrawer();
                }
            });
            holder.content1Icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView alarm = null;
                    // Rows outside the visible range get a throwaway icon
                    if (groupPosition >= listView.getFirstVisiblePosition()
                            && groupPosition < (listView.getFirstVisiblePosition()
                            + listView.getChildCount())) {
                        alarm = holder.alarmIcon;
                    } else {
                        alarm = new ImageView(activity);
                    }
                    if (FlagStore.isEnabled(activity, groupId,
                            ((STKItem) listAdapter.getGroup(groupPosition)).code)) {
                        alarm.setVisibility(View.INVISIBLE);
                        ((ImageView) v).setImageResource(DrawableRes.btn_slide_vol_normal);
                        FlagStore.saveFlag(activity, groupId,
                                ((STKItem) listAdapter.getGroup(groupPosition)).code, Boolean.FALSE);
                    } else {
                        // TTS_Max_Limit is read through Integer.parseInt on each click, so a
                        // missing or non-numeric property throws at this line. With a limit of 5,
                        // the fifth flag can still be set because the count is 4, and the sixth
                        // click opens the message dialog.
                        if (FlagStore.countEnabled(activity, groupId) < Integer.parseInt(stringProperties
                                .getProperty("TTS_Max_Limit"))) {
                            ((ImageView) v).setImageResource(DrawableRes.btn_slide_vol_press);
                            if (CommonInfo.showHistogram) {
                                alarm.setImageResource(DrawableRes.ic_voice_on);
                            } else {
                                alarm.setImageResource(DrawableRes.ic_voice_off);
                            }
                            alarm.setVisibility(View.VISIBLE);
                            // This uses the captured item while the other calls look up
                            // listAdapter.getGroup(groupPosition). The two resolve to the same
                            // stock only while the adapter contents have not changed since the row
                            // was bound.
                            FlagStore.saveFlag(activity, groupId, item.code, Boolean.TRUE);
                        } else {
                            // The format string receives the limit as its argument, so the message
                            // shows the same number that the check compared against.
                            DialogHelper.createMessageDialog(
                                    activity,
                                    String.format(layoutProperties
                                            .getProperty("TTS_REACH_MAX_LIMIT"), stringProperties
                                            .getProperty("TTS_Max_Limit")), null).show();
                        }
                    }
                }
            });
            holder.content2Icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendAlertNotification((STKItem) listAdapter.getGroup(groupPosition));
                }
            });

            holder.content4Icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoteDialog dialog = new NoteDialog(activity);
                    StockGroupRecord record = new StockGroupRecord();
                    record.setStkName(((STKItem) listAdapter.getGroup(groupPosition)).code);
                    record.setProductId(CommonInfo.appVersion);
                    record.setUserId(CommonInfo.token);
                    dialog.addNote(record, new NoteDialog.ResultCallback() {
                        @Override
                        public void onResult(Boolean success) {
                            if (!success) {
                                Toast.makeText(
                                        activity,
                                        layoutProperties.getProperty("ERROR_ADD_NOTE"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, Boolean.TRUE);
                    dialog.show(v);
                }
            });

            holder.content5Icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SettingsStore.extras.putBoolean(PrefKeys.IS_FULL_BACK, true);

                    Bundle data = new Bundle();
                    data.putString("FunctionType", "EventManager");
                    data.putString("FunctionEvent", "TechniqueDiagram");
                    Bundle config = new Bundle();
                    if (configBundle.getBoolean("Custom", false)) {
                        ArrayList<STKItem> items = new ArrayList<STKItem>();
                        // Custom mode rebuilds the list from arguments in customKeys order. Any
                        // key without a parcelable adds a null entry.
                        for (String key : customKeys) {
                            items.add((STKItem) arguments.getParcelable(key));
                        }
                        config.putParcelableArrayList("ItemSet", items);
                        config.putBoolean("Custom", true);
                    } else {
                        config.putParcelableArrayList("ItemSet", displayItems);
                    }

                    config.putParcelable("stkItem", (STKItem) listAdapter.getGroup(groupPosition));
                    config.putInt("ItemPosition", groupPosition);
                    config.putBoolean("IsStockDetailFrame", true);
                    // The same compositeKey is both stored in the config and registered through
                    // addCompositeItem before the function opens.
                    config.putInt("CompositeKey", compositeKey);
                    StockAppUtils.addCompositeItem(compositeKey, config);
                    data.putBundle("Config", config);

                    functionHost.openFunction(data);
                }
            });

            holder.arrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putString("FunctionType", "EventManager");
                    data.putString("FunctionEvent", "StockDetail");
                    Bundle config = new Bundle();
                    if (configBundle.getBoolean("Custom", false)) {
                        ArrayList<STKItem> items = new ArrayList<STKItem>();
                        for (String key : customKeys) {
                            items.add((STKItem) arguments.getParcelable(key));
                        }
                        config.putParcelableArrayList("ItemSet", items);
                        config.putBoolean("Custom", true);
                    } else {
                        config.putParcelableArrayList("ItemSet", displayItems);
                    }

                    config.putInt("ItemPosition", groupPosition);
                    data.putBundle("Config", config);
                    functionHost.openFunction(data);
                }
            });
            // The id holds the position so the touch listener can read the row without looking at
            // the tag. It is set on every bind because reused views change position.
            view.setId(groupPosition);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When closeDrawer() returns true, the first tap only closes the open drawer
                    // and does not navigate.
                    if (closeDrawer()) {
                        return;
                    }

                    // Guards against opening the detail page twice
                    if (crossExchangeFlag) {
                        // The flag is cleared before the page opens, so further taps do nothing
                        // until something sets it back to true. A row carrying an error restores
                        // the flag and returns, leaving the next tap able to open a different row.
                        crossExchangeFlag = false;
                        if (((STKItem) listAdapter.getGroup(groupPosition)).error != null) {
                            crossExchangeFlag = true;
                            return;
                        }
                        Bundle data = new Bundle();
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "StockDetail");
                        Bundle config = new Bundle();
                        if (configBundle.getBoolean("Custom", false)) {
                            ArrayList<STKItem> items = new ArrayList<STKItem>();
                            for (String key : customKeys) {
                                items.add((STKItem) arguments.getParcelable(key));
                            }
                            config.putParcelableArrayList("ItemSet", items);
                            config.putBoolean("Custom", true);
                        } else {
                            config.putParcelableArrayList("ItemSet", displayItems);
                        }
                        config.putInt("ItemPosition", groupPosition);
                        data.putBundle("Config", config);
                        functionHost.openFunction(data);
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    // A long click is ignored while hasData or isSliding is set, or when
                    // listScroller.i() returns false. Returning false lets the framework continue
                    // normal handling of the touch.
                    if (hasData || isSliding
                            || !listScroller.isFinished()) {
                        return false;
                    }
                    ImageView enable = null;
                    // This uses the same visible-range test as the voice toggle, so the long-click
                    // handler never updates the icon of a row that now shows another stock.
                    if (groupPosition >= listView.getFirstVisiblePosition()
                            && groupPosition < (listView.getFirstVisiblePosition()
                            + listView.getChildCount())) {
                        enable = ((ItemHolder) v.getTag()).alarmIcon;
                    } else {
                        enable = new ImageView(activity);
                    }

                    new ItemLongClickListener((STKItem) listAdapter.getGroup(groupPosition), enable,
                            groupPosition).onLongClick(v);

                    return true;
                }
            });

            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // editingRow takes the view id, which is set to groupPosition further down. A
                    // touch on any row other than the one owning the open drawer closes that
                    // drawer and consumes the event.
                    editingRow = view.getId();
                    if (activeDrawer != null && drawerItemId != editingRow) {
                        closeDrawer();
                        return true;
                    }
                    return false;
                }
            });

            FinanceRowLayout scrollV = (FinanceRowLayout) view
                    .findViewById(ViewIds.finance_list_item_row_layout);

            // Before data is ready, rows are scrolled three quarters of the screen to the right.
            // Once it is ready they return to the origin.
            if (dataReady2) {
                scrollV.scrollTo(0, 0);
            } else {
                scrollV.scrollTo(
                        (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0);
            }

            holder.rowLayout.setTag(groupPosition);
            holder.nameView.setTag(groupPosition);
            holder.priceView.setTag(groupPosition);
            holder.kbar.setTag(groupPosition);
            holder.inOutBar.setTag(groupPosition);
            holder.bgView.setTag(groupPosition);
            holder.changeView.setTag(groupPosition);
            holder.changeView2.setTag(groupPosition);
            holder.lowView.setTag(groupPosition);
            holder.bellIcon.setTag(groupPosition);
            holder.alertIcon.setTag(groupPosition);
            holder.dealTimeView.setTag(groupPosition);
            holder.dealVolumeView.setTag(groupPosition);
            holder.dataText.setTag(groupPosition);
            view.findViewById(ViewIds.right_data_textview).setVisibility(View.VISIBLE);
            // Text, visibility and animations left over from the previous stock are cleared before
            // the new item is drawn.
            holder.dealVolumeView.setText("");
            holder.dealVolumeView.setVisibility(View.GONE);
            holder.nameView.setText("");
            holder.nameView.invalidate();
            holder.priceView.setText("");
            holder.priceView.invalidate();

            holder.dealTimeView.setVisibility(View.GONE);
            if (holder.bgView.getAnimation() != null) {
                holder.bgView.clearAnimation();
            }
            holder.bgView.setVisibility(View.INVISIBLE);

            if (isCodeDisplay
                    || item.code.contains(".US")) {
                holder.changeView
                        .setStkItemKey("CODE");
            } else {
                holder.changeView
                        .setStkItemKey("NAME");
            }
            holder.changeView.setSTKItem(item);
            holder.changeView.invalidate();
            if (CommonInfo.showHeader) {
                StockStatusStyler.updateStatus(activity, item, holder.kbar, holder.rowLayout,
                        holder.changeView, holder.changeView2, holder.changeView2, holder.alertIcon);
            } else {
                StockStatusStyler.updateMarketBar(activity, item, holder.kbar, holder.rowLayout);
                StockStatusStyler.updateIcons(activity, item,
                        holder.changeView, holder.changeView2, holder.changeView2,
                        holder.bellIcon, holder.alertIcon, isCompact);
            }

            StockStatusStyler.updateInOutBar(activity, holder.inOutBar, item);

            if (CommonInfo.showVolumeBar) {
                // This uses getBoolean without a default, unlike the other checks. A missing key
                // still yields false.
                if (configBundle.getBoolean("Custom")) {
                    if (FlagStore.isEnabled(activity, groupId, item.code)) {
                        holder.alarmIcon.setVisibility(View.VISIBLE);
                        if (CommonInfo.showHistogram) {
                            holder.alarmIcon.setImageResource(DrawableRes.ic_voice_on);
                        } else {
                            holder.alarmIcon.setImageResource(DrawableRes.ic_voice_off);
                        }
                    } else {
                        holder.alarmIcon.setVisibility(View.INVISIBLE);
                    }

                } else {
                    holder.alarmIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.alarmIcon.setVisibility(View.INVISIBLE);
            }

            holder.priceView.setTextColor(Color.WHITE);
            holder.priceView.setText(item.code);
            holder.priceView.setTextSize(DisplayUtil.dpToPixels(
                    activity,
                    getResources().getInteger(
                            ResourceIntegers.list_font_size)));
            holder.priceView.invalidate();

            if (item.productStatus != null) {
                holder.nameView.setText(StockAppUtils.getStatusCharSequence(item, layoutProperties));
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        DisplayUtil.dpToPixels(activity, getResources()
                                .getInteger(ResourceIntegers.list_two_line_font_size)));
                holder.nameView.invalidate();
            }

            if (item.error == null) {
                holder.dataText.setStkItem(item);
                holder.dataText.invalidate();

                if (holder.dealTimeView != null) {
                    if (!CommonInfo.hasLevel2Access(item)) {
                        if (holder.dealTimeView.getAnimation() != null) {
                            holder.dealTimeView.clearAnimation();
                        }
                    }
                }

                if (CommonInfo.hasLevel2Access(item)
                        && configBundle.getBoolean("Custom", false)) {
                    // The delay tag flashes only once per item, because isDelayTagShown is set to
                    // true below on every bind. It is also not restarted while an animation is
                    // already running.
                    if (!item.isDelayTagShown) {
                        if (holder.dealTimeView.getAnimation() == null) {
                            StockStatusStyler.flashTextView(item, holder.dealTimeView,
                                    layoutProperties.getProperty("DELAY_TEXT", ""),
                                    3000);
                        }
                    }
                } else {
                    holder.dealTimeView.setVisibility(View.GONE);
                }

            } else {
                view.findViewById(ViewIds.right_data_textview).setVisibility(View.GONE);
                holder.dealTimeView.setVisibility(View.GONE);
                // The error text is fitted to three quarters of the screen width at the list font
                // size.
                DisplayUtil.setTextFitted(holder.dealVolumeView, item.error,
                        (int) DisplayUtil.getScreenWidth(activity) * 3 / 4,
                        DisplayUtil.dpToPixels(activity, getResources()
                                .getInteger(ResourceIntegers.list_font_size)));
                holder.dealVolumeView.setVisibility(View.VISIBLE);
            }

            item.isDelayTagShown = true;

            // A stored scrollXPos takes priority. Otherwise the row follows the shared
            // dataScroller's current offset, so new rows line up with the rows already shown.
            if (scrollXPos != 0) {
                ((FinanceDataLayout) view.findViewById(ViewIds.right_data2)).scrollTo(
                        scrollXPos, 0);
            } else {
                ((FinanceDataLayout) view.findViewById(ViewIds.right_data2)).scrollTo(
                        dataScroller.getCurrX(), 0);
            }

            return view;
        }

    }
}
