package com.drateto.function;

import android.graphics.drawable.ColorDrawable;
import android.os.BaseBundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import ui.adapter.ItemListener;
import app.navigation.StockAppUtils;
import app.chart.data.StockChartData;
import com.drateto.finance.chart.ChartView;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DiskCache;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DataCodec;
import com.drateto.variable.utility.DiskCacheUtility;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SlidingView;
import app.events.OnObserverNotifyListener;
import indicator.BaseChart;
import java.util.ArrayList;
import app.chart.setting.TechSettings;

public class StockChartPage extends BaseChartFragment implements OnObserverNotifyListener, View.OnClickListener, ChartView.OnChartEventListener, ItemListener {
    private static BaseChart chartDataMain;
    private static BaseChart chartDataStore;
    private static int pointCount;
    private static int dataRowCount;
    private TechSettings chartSettings;
    private STKItem stockItem;
    private FrequencyState frequencyState;
    private UiHandler uiHandler;
    private View overlayView;
    protected ArrayList<STKItem> itemList;
    protected int itemIndex;
    private DiskCache cacheHandle;
    private boolean chartReady = false;
    private boolean isFullScreen = false;
    private RelativeLayout rootLayout = null;
    private ChartView mainChart = null;
    private int[] subChartTypes = {2, 0, 0};
    private ChartView[] subCharts = {null, null, null};
    private ChartDataFetcher[] subChartControllers = {null, null, null};
    private boolean[] subChartLoaded = {false, false, false};
    private TechDataRequester chartController = null;
    private ChartView overlayChart = null;
    private StockChartData chartData = null;
    private boolean isLandscapeLocked = false;
    private int defaultCount = 300;
    private int maxCacheCount = 1000;
    private boolean returnToPortrait = false;
    private boolean stateFlag = false;
    int[] chartButtonIds = {IdRes.btn_chart_sub1, IdRes.btn_chart_sub2, IdRes.btn_chart_sub3};

    private void refreshChart() {
        for (int i = 0; i < subChartLoaded.length; i++) {
            subChartLoaded[i] = false;
        }
        if (mainChart == null) {
            return;
        }
        if (!isComposite) {
            functionRouter.setMarketEnabled(isMarketEnabled(stockItem.code));
        }
        if (overlayChart != null) {
            overlayChart.setData(null);
        }
        chartController = new TechDataRequester();
        for (int i = 0; i < chartButtonIds.length; i++) {
            ChartView subChart = subCharts[i];
            if (subChart == null) {
                continue;
            }
            subChart.setData(null);
            if (subChartTypes[i] != 0) {
                ChartDataFetcher fetcher = subChartControllers[i];
                if (fetcher != null) {
                    fetcher.cancel();
                    TechSettings.TechFormula formula;
                    if (i == 0) {
                        formula = chartSettings.findFormula(chartSettings.chartSub1);
                    } else if (i == 1) {
                        formula = chartSettings.findFormula(chartSettings.chartSub2);
                    } else if (i == 2) {
                        formula = chartSettings.findFormula(chartSettings.chartSub3);
                    } else {
                        formula = null;
                    }
                    subChartControllers[i] = new ChartDataFetcher(this.stockItem, subCharts[i], formula);
                }
            }
        }

        TextView localTextView1 = (TextView) this.rootLayout.findViewById(IdRes.txt_header);
        LinearLayout localLinearLayout2 = (LinearLayout) this.rootLayout.findViewById(IdRes.pnl_name2);
        if (this.rootLayout != null) {
            this.rootLayout.findViewById(IdRes.pnl_header);
        }

        if ((localTextView1 != null) && (!this.isFullScreen)) {
            if (this.stockItem.name2 != null) {
                TextView name2First = (TextView) this.rootLayout.findViewById(IdRes.txt_name2_1);
                TextView name2Second = (TextView) this.rootLayout.findViewById(IdRes.txt_name2_2);
                name2First.setText(this.stockItem.name2[0]);
                name2Second.setText(this.stockItem.name2[1]);
                localTextView1.setVisibility(8);
                localLinearLayout2.setVisibility(0);
            } else {
                if (this.stockItem.marketType == null)
                    localTextView1.setText(this.stockItem.name == null ? this.stockItem.code : this.stockItem.name);
                else if ((this.stockItem.marketType.equals("11")) || (this.stockItem.marketType.equals("12")) || (this.stockItem.marketType.equals("13")))
                    localTextView1.setText(this.stockItem.code);
                else
                    localTextView1.setText(this.stockItem.name);
                localTextView1.setVisibility(0);
                localLinearLayout2.setVisibility(8);
            }
        }

        this.secondarySlidingView = ((SlidingView) this.rootLayout.findViewById(IdRes.slidingTitle));
        if (this.activity.getRequestedOrientation() == 0) {
            this.titleView = ((DratetoTextView) this.rootLayout.findViewById(IdRes.actionbar_title));
            this.bottomButton = ((DratetoActionBarButton) this.rootLayout.findViewById(IdRes.title_Bottom));
            this.overlayView = this.rootLayout.findViewById(IdRes.title_bottom_layout);
            this.leftIcon = ((ImageView) this.rootLayout.findViewById(IdRes.title_left));
            this.rightIcon = ((ImageView) this.rootLayout.findViewById(IdRes.title_right));
        }

        if (this.secondarySlidingView != null) {
            if (this.stockItem.name2 != null) {
                this.secondarySlidingView.setTextName(this.stockItem.name);
                this.titleView.setText(this.stockItem.name);
            } else {
                if (this.stockItem.marketType == null) {
                    localTextView1.setText(this.stockItem.name == null ? this.stockItem.code : this.stockItem.name);
                    this.titleView.setText(this.stockItem.name);
                } else if ((this.stockItem.marketType.equals("11")) || (this.stockItem.marketType.equals("12")) || (this.stockItem.marketType.equals("13"))) {
                    this.secondarySlidingView.setTextName(this.stockItem.code);
                    this.titleView.setText(this.stockItem.code);
                } else {
                    this.secondarySlidingView.setTextName(this.stockItem.name);
                    this.titleView.setText(this.stockItem.name);
                }
            }

            if (CommonInfo.showVolumeLine) {
                if (!this.isLandscapeLocked) {
                    this.secondarySlidingView.setEnableSliding(this.itemList.size() > 1);
                }
                this.secondarySlidingView.setOnSlidingViewListener(new SlidingView.OnSlidingViewListener() {
                    @Override
                    public void onToggleList(boolean open) {
                        int i = CommonInfo.stockIndex;
                        if (open) {
                            if ((i == 0) || (i == 1) || (i == 2) || (i == 3)) {
                                menuPopup.setHorizontalOffset((int) (DisplayUtil.getScreenWidth(activity) * 2.0F / 3.0F));
                                menuPopup.setWidth((int) (DisplayUtil.getScreenWidth(activity) / 3.0F));
                                menuPopup.setAnchorView(secondarySlidingView);
                                menuPopup.show();
                                menuPopup.getListView().setSelection(itemIndex);
                                menuPopup.getListView().setPadding((int) DisplayUtil.dpToPx(activity, 5), 0, (int) DisplayUtil.dpToPx(activity, 5), 0);
                                menuPopup.getListView().setDivider(new ColorDrawable(-16777216));
                                menuPopup.getListView().setDividerHeight((int) DisplayUtil.dpToPx(activity, 1));
                                menuPopup.getListView().setCacheColorHint(0);
                            }
                        } else {
                            if ((i == 0) || (i == 1) || (i == 2) || (i == 3)) {
                                menuPopup.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onSlidePrevious() {
                        isLandscapeLocked = true;
                        if ((CommonInfo.stockIndex == 2) || (CommonInfo.stockIndex == 1) || (CommonInfo.stockIndex == 0))
                            StockChartPage.this.showPreviousItem();
                    }

                    @Override
                    public void onSlideNext() {
                        isLandscapeLocked = true;
                        if ((CommonInfo.stockIndex == 2) || (CommonInfo.stockIndex == 1) || (CommonInfo.stockIndex == 0))
                            StockChartPage.this.showNextItem();
                    }
                });
            } else {
                this.secondarySlidingView.setVisibility(8);
                if (this.activity.getRequestedOrientation() == 0) {
                    this.titleView.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(this.activity) / 6;
                } else {
                    this.titleView.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(this.activity) / 5;
                }
                this.titleView.setTextSize(this.activity.getResources().getDimensionPixelSize(DimenRes.actionbar_stock_name_text_size));
                this.titleView.setGravity(17);
                this.titleView.setTextColor(-1);

                this.bottomButton.getLayoutParams().height = this.bottomButton.getLayoutParams().width = DisplayUtil.dpToPxInt(this.activity, 8);
                this.bottomButton.setBackgroundResource(DrawableRes.bk_icon_arrow_down_solid_5_p);

                if ((this.itemList != null) && (this.itemList.size() > 1)) {
                    this.leftIcon.getLayoutParams().width = this.rightIcon.getLayoutParams().width = DisplayUtil.dpToPxInt(this.activity, 20);

                    this.leftIcon.setImageResource(DrawableRes.bk_icon_arrow_left_solid_20_n);
                    this.rightIcon.setImageResource(DrawableRes.bk_icon_arrow_right_solid_20_n);

                    this.leftIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View paramAnonymousView) {
                            showPreviousItem();
                        }
                    });
                    this.rightIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View paramAnonymousView) {
                            showNextItem();
                        }
                    });

                    View leftRoot;
                    if (this.activity.getRequestedOrientation() == 0) {
                        leftRoot = this.rootLayout.findViewById(IdRes.left_root);
                        leftRoot.getLayoutParams().height = leftRoot.getLayoutParams().width = DisplayUtil.dpToPxInt(this.activity, 25);
                    } else {
                        leftRoot = this.contentView.findViewById(IdRes.left_root);
                    }

                    leftRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View paramAnonymousView) {
                            showPreviousItem();
                        }
                    });

                    View rightRoot;
                    if (this.activity.getRequestedOrientation() == 0) {
                        rightRoot = this.rootLayout.findViewById(IdRes.right_root);
                        rightRoot.getLayoutParams().height = rightRoot.getLayoutParams().width = DisplayUtil.dpToPxInt(this.activity, 25);
                    } else {
                        rightRoot = this.contentView.findViewById(IdRes.right_root);
                    }

                    rightRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View paramAnonymousView) {
                            showNextItem();
                        }
                    });

                    this.titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View paramAnonymousView) {
                            showStockListDropdown();
                        }
                    });

                    this.titleView.setVisibility(0);
                    leftRoot.setVisibility(0);
                    rightRoot.setVisibility(0);
                    this.overlayView.setVisibility(0);
                } else {
                    this.leftIcon.setVisibility(8);
                    this.rightIcon.setVisibility(8);
                    this.overlayView.setVisibility(8);
                }
            }

            ListPopupWindow window = this.menuPopup;
            if (window != null) {
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SlidingView view = StockChartPage.this.secondarySlidingView;
                        if (view != null) {
                            view.reset();
                            StockChartPage.this.bottomButton.setBackgroundResource(DrawableRes.bk_icon_arrow_down_solid_5_p);
                            StockChartPage.this.titleView.setTextColor(-1);
                            StockChartPage.this.updateTitle(StockChartPage.this.itemList.get(StockChartPage.this.itemIndex));
                        }
                    }
                });
            }
        }

        if (!this.isFullScreen) {
            this.rootLayout.findViewById(IdRes.pnl_stock).setVisibility(this.chartReady ? 0 : 8);
            if (this.rootLayout.findViewById(IdRes.pnl_header) != null) {
                this.rootLayout.findViewById(IdRes.pnl_header).setSelected(this.chartReady);
            }
        }

        if ((this.stockItem != null) && (this.stockItem.error == null)) {
            this.chartController.startRequest();
            this.rootLayout.findViewById(IdRes.pnl_chart).setVisibility(View.VISIBLE);
            this.rootLayout.findViewById(IdRes.pnl_error).setVisibility(View.GONE);
        } else {
            this.chartData = null;
            TextView localTextView2 = (TextView) this.rootLayout.findViewById(IdRes.txt_error);

            if (this.stockItem != null)
                DisplayUtil.fitText(localTextView2, this.stockItem.error + "(\u6280\u8853\u7dda\u5716)", (int) DisplayUtil.getScreenWidth(this.activity), DisplayUtil.dpToPx(this.activity, 16), -1);
            else {
                DisplayUtil.fitText(localTextView2, "error(\u6280\u8853\u7dda\u5716)", (int) DisplayUtil.getScreenWidth(this.activity), DisplayUtil.dpToPx(this.activity, 16), -1);
            }
            this.rootLayout.findViewById(IdRes.pnl_chart).setVisibility(View.GONE);
            this.rootLayout.findViewById(IdRes.pnl_error).setVisibility(View.VISIBLE);
        }

        if (this.isLandscapeLocked) {
            this.isLandscapeLocked = false;
        }
    }

    private void mergeCachedData(String cacheKey, String[] replyParts) {
        byte[] cache = DiskCacheUtility.get(this.cacheHandle, getCacheKey());
        if (cache == null)
            return;

        // field and record separators of the reply format
        String fieldSeparator = String.valueOf('\u0002');
        String recordSeparator = String.valueOf('\u0003');
        String cached = StockAppUtils.bytesToString(DataCodec.decode(cache));
        if (cached.length() > 0) {
            String[] records = cached.split(recordSeparator);
            String cachedData = null;
            int cachedCount = 0;
            for (int i = 0; i < records.length; i++) {
                String[] fields = records[i].split(fieldSeparator);
                for (int j = 0; j < fields.length; j++) {
                    String[] pair = fields[j].split("=");
                    if (pair[0].equalsIgnoreCase("S") && pair.length > 1) {
                        if (!this.stockItem.code.equals(pair[1])) {
                            return;
                        }
                    } else if (pair[0].equalsIgnoreCase("T") && pair.length > 1) {
                        if (!this.frequencyState.fieldKey.equals(pair[1])) {
                            return;
                        }
                    } else if (pair[0].equalsIgnoreCase("C") && pair.length > 1) {
                        cachedCount = Integer.parseInt(pair[1]);
                    } else if (pair[0].equalsIgnoreCase("D") && pair.length > 1) {
                        cachedData = pair[1];
                    }
                }
            }
            int newCount = 0;
            String newData = null;
            for (int i = 0; i < replyParts.length; i++) {
                String[] fields = replyParts[i].split(fieldSeparator);
                for (int j = 0; j < fields.length; j++) {
                    String[] pair = fields[j].split("=");
                    if (pair[0].equalsIgnoreCase("C") && pair.length > 1) {
                        newCount = Integer.parseInt(pair[1]);
                    } else if (pair[0].equalsIgnoreCase("D") && pair.length > 1) {
                        newData = pair[1];
                        break;
                    }
                }
            }
            String lastCachedTime = cachedData.substring(cachedData.lastIndexOf("\n") + 1, cachedData.length()).split(",")[0];
            if (!lastCachedTime.equals(newData.substring(0, newData.indexOf(",")))) {
                DiskCacheUtility.remove(this.cacheHandle, cacheKey);
                DiskCacheUtility.flush(this.cacheHandle);
                return;
            }
            int limit;
            if (this.isFullScreen) {
                limit = this.defaultCount;
            } else {
                limit = this.maxCacheCount;
            }
            if (cachedCount + newCount > limit && newCount < limit) {
                // drop the oldest cached rows so that old and new rows together stay within the limit
                String[] parts = cached.split("D=");
                int offset = 0;
                for (int i = 0; i < newCount - 1; i++) {
                    offset = parts[1].indexOf("\n", offset) + 1;
                }
                String head = parts[0];
                String body = parts[1];
                String merged = (head + "D=" + body.substring(offset, body.length())).split(lastCachedTime)[0] + newData;
                merged.trim();
                DiskCacheUtility.put(this.cacheHandle, cacheKey, StockAppUtils.stringToUtf8Bytes(merged));
                DiskCacheUtility.flush(this.cacheHandle);
            } else {
                DiskCacheUtility.remove(this.cacheHandle, cacheKey);
                DiskCacheUtility.flush(this.cacheHandle);
            }
        }
    }

    private void parseChartData(String key, FrequencyState state, StockChartData data, byte[] bytes) {
        String fieldSeparator = String.valueOf('\u0002');
        String recordSeparator = String.valueOf('\u0003');
        String text = StockAppUtils.bytesToString(DataCodec.decode(bytes));
        if (text.length() > 0) {
            String[] records = text.split(recordSeparator);
            for (int i = 0; i < records.length; i++) {
                String[] fields = records[i].split(fieldSeparator);
                for (int j = 0; j < fields.length; j++) {
                    String[] pair = fields[j].split("=");
                    if (pair[0].equalsIgnoreCase("S")) {
                        String value = pair[1];
                    } else if (!pair[0].equalsIgnoreCase("T")) {
                        if (pair[0].equalsIgnoreCase("C")) {
                            String value = pair[1];
                        } else if (pair[0].equalsIgnoreCase("D") && pair.length > 1) {
                            String[] rows = pair[1].split("\n");
                            BaseBundle specialTag = this.stockItem.specialTag;
                            boolean scaledByTag = specialTag != null && specialTag.containsKey("I_E3");
                            dataRowCount = rows.length;
                            for (int k = 0; k < rows.length; k++) {
                                String[] cols = rows[k].split(",");
                                long time;
                                float open;
                                float high;
                                float low;
                                float close;
                                if (scaledByTag) {
                                    time = Long.parseLong(cols[0]);
                                    open = Float.parseFloat(StockItemHelper.scaleByTag(this.stockItem.specialTag, cols[1]));
                                    high = Float.parseFloat(StockItemHelper.scaleByTag(this.stockItem.specialTag, cols[2]));
                                    low = Float.parseFloat(StockItemHelper.scaleByTag(this.stockItem.specialTag, cols[3]));
                                    close = Float.parseFloat(StockItemHelper.scaleByTag(this.stockItem.specialTag, cols[4]));
                                } else {
                                    time = Long.parseLong(PriceFormatUtils.formatByMarket(this.stockItem.marketType, cols[0]));
                                    open = Float.parseFloat(PriceFormatUtils.formatByMarket(this.stockItem.marketType, cols[1]));
                                    high = Float.parseFloat(PriceFormatUtils.formatByMarket(this.stockItem.marketType, cols[2]));
                                    low = Float.parseFloat(PriceFormatUtils.formatByMarket(this.stockItem.marketType, cols[3]));
                                    close = Float.parseFloat(PriceFormatUtils.formatByMarket(this.stockItem.marketType, cols[4]));
                                }
                                data.append(time, open, close, high, low,
                                        cols[5].indexOf(".") > -1 ? (long) Float.parseFloat(cols[5]) : Long.parseLong(cols[5]));
                            }
                            data.setPrecision(pointCount = getDecimalDigits());
                            chartDataStore.setPrecision(pointCount);
                            chartDataMain.setPrecision(pointCount);
                            data.label = this.stockItem.type;
                        }
                    }
                }
            }
        }
    }

    private void handleBackPressed() {
        this.chartSettings.save();
        if (this.activity.getRequestedOrientation() == 0) {
            this.activity.setRequestedOrientation(1);
            this.returnToPortrait = true;
            return;
        }
        onLeavePage();
        if (CommonInfo.stockIndex == 1 && CommonInfo.popOnBack) {
            m1().H0();
        } else if (CommonInfo.stockIndex == 2) {
            m1().H0();
        }
    }
}
