/*
 * Shows a per-broker table for one stock code, driven by two menus: a broker-category menu that
 * sets selectedIndex and a statistics-period menu that sets periodIndex. Both indexes feed
 * getCommand for the data request, and selectedIndex also picks the header titles in
 * populateHeaderColumns and the column order that CmPointAdapter.rebuildColumns copies into the
 * shared columnKeys and flag arrays, which every row reads when it is bound. onDataReceived writes
 * the data date and a today/yesterday tag into the info line. Tapping a row hands a config Bundle
 * to the activity's IFunction handler and then closes the parent popup through dismissHandler. The
 * info icon opens a local HTML help page in a full-screen popup, which the page can close through
 * a JavaScript callback.
 */
package com.drateto.function;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.object.nativeafter.StockinfoFinancialObject;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView_V2;
import com.drateto.widget.JsCallback;
import com.drateto.widget.JsWebView;
import com.drateto.widget.DratetoButton;

import java.text.DecimalFormat;

import org.json.JSONObject;

import app.dialog.DialogHelper;
import app.events.SettingsStore;
import com.drateto.variable.object.EnumSet;
import app.telegram.QuoteUrl;

public class CmPointFragment extends BaseFinancialFrame {
    /**
     * Only read in onDataReceived, where its year/month/day are compared with the data date; a
     * null item or any null date part leaves the tag as "(昨)".
     */
    private STKItem stockItem;
    /**
     * Holds at most one help page: showHtmlPage dismisses the previous window before it creates a
     * new one, and dismissHandler message 1 closes it.
     */
    protected PopupWindow webPopup;
    private ImageView infoIcon;
    private TextView infoText;
    protected IFunction eventHandler;
    /**
     * Index into periodLabels, 0 to 6. getCommand sends it as periodIndex + 1, and
     * updatePeriodButton forces it to 5 for broker categories from index 9 up.
     */
    private int periodIndex;
    private View.OnClickListener periodClickListener;
    /**
     * columnKeys and the three column flag arrays are reordered copies of the constant tables
     * below, refilled by CmPointAdapter.rebuildColumns for the current selectedIndex and read by
     * every bound row.
     */
    private String[] columnKeys;
    private boolean[] columnColorFlags;
    private boolean[] columnPercentFlags;
    private boolean[] columnHighlightFlags;
    private TextView periodButton;
    private String[] periodLabels = new String[]{"近日", "5日", "10日", "20日", "60日", "120日", "240日"};
    /**
     * columnCodes, colorFlags, percentFlags and highlightFlags are parallel arrays of 19 entries,
     * so entry i of each flag array describes column code columnCodes[i]; a change to one array's
     * length needs the same change in all four and in every row of columnLayouts.
     */
    private final String[] columnCodes = new String[]{"c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u"};
    private final boolean[] colorFlags = {true, false, false, true, false, false, false, false, true, false, false, true, false, false, false, false, false, false, false};
    private final boolean[] percentFlags = {false, false, false, true, true, true, false, false, false, false, false, false, false, false, false, false, false, false, false};
    private final boolean[] highlightFlags = {true, true, true, false, false, false, false, false, true, true, true, true, false, false, true, true, true, true, true};
    // Column orders into columnCodes; layoutIndexes picks one of them for each broker category.
    private int[][] columnLayouts = new int[][]{{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18}, {8, 9, 10, 11, 0, 1, 2, 3, 4, 5, 6, 7, 12, 13, 14, 15, 16, 17, 18}, {18, 1, 2, 0, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17}, {11, 0, 6, 7, 1, 2, 3, 4, 5, 8, 9, 10, 12, 13, 14, 15, 16, 17, 18}};
    /**
     * One entry per broker category, so selectedIndex must stay in 0..13 or the lookups in
     * populateHeaderColumns and rebuildColumns go out of bounds. Example: selectedIndex 6 gives
     * layout 2, whose first entry 18 puts code "u" in the first column.
     */
    private int[] layoutIndexes = new int[]{0, 0, 0, 0, 1, 1, 2, 3, 3, 0, 0, 3, 3, 2};
    /**
     * Cleared by the first row click and never set back to true anywhere in this class, so each
     * instance handles at most one row tap.
     */
    private boolean clickEnabled = true;
    private final int defaultFType = 0;
    private final int defaultDType = 1;
    // what 0 closes the parent popup, what 1 closes the web page popup.
    private Handler dismissHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 0 is sent 300 ms after a row click; message 1 is sent by the help page's
            // "goto back" command. The null checks cover a message that arrives before either
            // popup exists.
            switch(msg.what) {
                case 0:
                    if (CmPointFragment.this.parentPopup != null) {
                        CmPointFragment.this.parentPopup.dismiss();
                    }

                    return true;
                case 1:
                    if (CmPointFragment.this.webPopup != null) {
                        CmPointFragment.this.webPopup.dismiss();
                    }

                    return true;
                default:
                    return false;
            }
        }
    });

    /**
     * The base constructor receives the code and intent; the STKItem is kept only for the date
     * comparison in onDataReceived.
     */
    public CmPointFragment(Context context, STKItem item, String code, Intent intent) {
        super(context, code, intent);
        this.stockItem = item;
    }

    private void updatePeriodButton() {
        // Broker categories from index 9 up have no day-count choice: the button is dimmed, forced
        // to period index 5 ("120日") and made unclickable. getCommand also leaves the date
        // argument out for them, so keep the two thresholds the same.
        if (this.selectedIndex < 9) {
            // Enabled state: full opacity, the closed-arrow icon, and the label of the current
            // period at 80 scaled width and 13 scaled text size.
            this.periodButton.setAlpha(1.0F);
            this.periodButton.setCompoundDrawables(null, null, this.iconDrawable, null);
            DisplayUtil.setLabel(this.periodButton, this.periodLabels[this.periodIndex], DisplayUtil.scaledWidth(this.activity, 80), DisplayUtil.scaledSize(this.activity, 13));
            // The listener is built once and reused on later calls. It checks selectedIndex again
            // when clicked, because the category can change between building and clicking.
            if (this.periodClickListener == null) {
                this.periodClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CmPointFragment.this.selectedIndex < 9) {
                            Bundle dialogArguments = new Bundle();
                            dialogArguments.putString("title", "統計天數");
                            dialogArguments.putStringArray("menu", CmPointFragment.this.periodLabels);
                            CmPointFragment.this.menuDialog = DialogHelper.create(CmPointFragment.this.activity, dialogArguments, true, new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // periodIndex has to be set before onColumnSelected, because
                                    // that method ends in requestSnapshot and getCommand reads
                                    // periodIndex when it builds the request.
                                    CmPointFragment.this.menuDialog.dismiss();
                                    DisplayUtil.setLabel(CmPointFragment.this.periodButton, CmPointFragment.this.periodLabels[position], DisplayUtil.scaledWidth(CmPointFragment.this.activity, 80), DisplayUtil.scaledSize(CmPointFragment.this.activity, 12));
                                    CmPointFragment.this.periodIndex = position;
                                    // The period position is passed as onColumnSelected's
                                    // argument, so picking the first period ("近日") also resets the
                                    // adapter's column names to the full code list.
                                    CmPointFragment.this.onColumnSelected(CmPointFragment.this.periodIndex);
                                }
                            });
                            CmPointFragment.this.menuDialog.show();
                            // The dismiss listener puts back the closed icon and the normal text
                            // color set by the two lines after the if block, whichever menu item,
                            // if any, was picked.
                            CmPointFragment.this.menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    CmPointFragment.this.periodButton.setCompoundDrawables(null, null, CmPointFragment.this.iconDrawable, null);
                                    CmPointFragment.this.periodButton.setTextColor(-1973791);
                                }
                            });
                        }

                        // The open-state icon and highlighted color are applied on every click,
                        // after the dialog is shown.
                        CmPointFragment.this.periodButton.setCompoundDrawables(null, null, CmPointFragment.this.selectedIconDrawable, null);
                        CmPointFragment.this.periodButton.setTextColor(-15954993);
                    }
                };
            }

            this.periodButton.setOnClickListener(this.periodClickListener);
        } else {
            // Disabled state: half opacity, no icon, no click listener, and the label forced to
            // "120日" because periodIndex is set to 5 first.
            this.periodButton.setAlpha(0.5F);
            this.periodIndex = 5;
            this.periodButton.setCompoundDrawables(null, null, null, null);
            DisplayUtil.setLabel(this.periodButton, this.periodLabels[this.periodIndex], DisplayUtil.scaledWidth(this.activity, 80), DisplayUtil.scaledSize(this.activity, 13));
            this.periodButton.setOnClickListener(null);
        }

    }

    protected void showHtmlPage(String html) {
        if (this.webPopup != null) {
            this.webPopup.dismiss();
        }

        // -1 for width and height is MATCH_PARENT, so the popup covers the whole window; focusable
        // is passed to the constructor here as well as set on the next line.
        this.webPopup = new PopupWindow(this.rootView, -1, -1, true);
        this.webPopup.setFocusable(true);
        this.webPopup.setOutsideTouchable(false);
        CmPointFragment.CmWebView webView = new CmPointFragment.CmWebView(this.activity);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        webView.setFocusable(true);

        try {
            String path = this.activity.getFilesDir().getPath() + "/web/";
            webView.loadUrl("file://" + path + html);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.webPopup.setContentView(webView);
        // infoIcon only gives the popup a window to attach to; with gravity 0 and offsets 0 the
        // window is placed at the top-left corner.
        this.webPopup.showAtLocation(this.infoIcon, 0, 0, 0);
    }

    @Override
    protected void populateHeaderColumns(FinancialItem[] financiallist) {
        // The same layoutIndexes entry also picks the column order in rebuildColumns, so the
        // comma-separated title list in CM_POINT_ROW1 to CM_POINT_ROW4 must follow the order of
        // columnLayouts[tag]. All entries of the table are 0 to 3, so the last branch only serves
        // values outside that set.
        int tag = this.layoutIndexes[this.selectedIndex];
        if (tag == 0) {
            this.columnTitles = this.labels.getProperty("CM_POINT_ROW1").split(",");
        } else if (tag == 1) {
            this.columnTitles = this.labels.getProperty("CM_POINT_ROW2").split(",");
        } else if (tag == 2) {
            this.columnTitles = this.labels.getProperty("CM_POINT_ROW3").split(",");
        } else if (tag == 3) {
            this.columnTitles = this.labels.getProperty("CM_POINT_ROW4").split(",");
        } else {
            this.columnTitles = this.labels.getProperty("CM_POINT_ROW1").split(",");
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.titleNameView.getLayoutParams();
        this.titleNameView.setGravity(19);
        // columnCount is used as the pixel width of the left name column, the same width that
        // getGroupView gives each row's name cell, so the header lines up with the rows.
        params.width = this.columnCount;
        this.titleNameView.setBackgroundColor(-15195867);
        DisplayUtil.setColoredLabel(this.titleNameView, "券商", this.columnCount, DisplayUtil.scaledSize(this.activity, 12), -6050126);
        // The base implementation runs last so that it sees the columnTitles chosen above.
        super.populateHeaderColumns(financiallist);
    }

    @Override
    protected void onDataReceived(StockinfoFinancialObject financialObject) {
        // Builds "券商明細 " + date + tag. The tag is "(今)" only when the stock item's year/month/day,
        // joined with "/", equal the data's d string exactly, so a different digit format such as
        // a missing leading zero keeps "(昨)".
        String str = "券商明細 " + financialObject.d;
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        String message = "(昨)";
        if (this.stockItem != null && this.stockItem.year != null && this.stockItem.month != null && this.stockItem.day != null) {
            String data = String.format("%1$s/%2$s/%3$s", this.stockItem.year, this.stockItem.month, this.stockItem.day);
            if (data.equals(financialObject.d)) {
                message = "(今)";
            }
        }

        builder.append(message);
        // The first span colors everything before the tag; the second colors only the
        // three-character tag, from length - 3 to the end.
        builder.setSpan(new ForegroundColorSpan(-1711276033), 0, builder.length() - message.length(), 17);
        builder.setSpan(new ForegroundColorSpan(-18944), builder.length() - message.length(), builder.length(), 17);
        this.infoText.setText(builder);
        // The info line is set before the base class handles the new data.
        super.onDataReceived(financialObject);
    }

    @Override
    protected void initSpinner() {
        // A missing or empty setting splits into one empty string, so the single-item branch below
        // runs and shows a blank, unclickable label.
        this.menuItems = this.appSettings.getProperty("STOCK_CM_POINT_ITEM", "").split(",");
        this.openArrow = this.getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        // These bounds (12 by 12 scaled) replace the 15 by 12 bounds that initViews set just
        // before it calls this method.
        this.openArrow.setBounds(0, 0, (int)DisplayUtil.scaledSize(this.activity, 12), (int)DisplayUtil.scaledSize(this.activity, 12));
        this.closeArrow = this.getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        this.closeArrow.setBounds(0, 0, (int)DisplayUtil.scaledSize(this.activity, 12), (int)DisplayUtil.scaledSize(this.activity, 12));
        this.iconDrawable = this.getResources().getDrawable(DrawableRes.stockinfo_btn_open1);
        this.iconDrawable.setBounds(0, 0, (int)DisplayUtil.scaledSize(this.activity, 12), (int)DisplayUtil.scaledSize(this.activity, 12));
        this.selectedIconDrawable = this.getResources().getDrawable(DrawableRes.stockinfo_btn_close1);
        this.selectedIconDrawable.setBounds(0, 0, (int)DisplayUtil.scaledSize(this.activity, 12), (int)DisplayUtil.scaledSize(this.activity, 12));
        // With more than one category the label becomes a button that opens the "券商屬性" menu; with
        // one, it stays a plain label.
        if (this.menuItems.length > 1) {
            int actionbarPadding = (int)DisplayUtil.scaledSize(this.activity, 5);
            this.spinnerText.setPadding(actionbarPadding, 0, actionbarPadding, 0);
            this.spinnerText.setBackgroundColor(-13880779);
            this.spinnerText.setTextColor(-1973791);
            this.spinnerText.setTextSize(0, (int)DisplayUtil.scaledSize(this.activity, 12));
            this.spinnerText.setCompoundDrawables(null, null, this.openArrow, null);
            this.spinnerText.getLayoutParams().width = (int) DisplayUtil.scaledWidth(this.activity, 100);
            // menuItems[selectedIndex] assumes the index from setIntent is within the menu; an
            // out-of-range "popFType" would throw here.
            DisplayUtil.setLabel(this.spinnerText, this.menuItems[this.selectedIndex], DisplayUtil.scaledWidth(this.activity, 75), DisplayUtil.scaledSize(this.activity, 12));
            this.spinnerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle arguments = new Bundle();
                    arguments.putString("title", "券商屬性");
                    arguments.putStringArray("menu", CmPointFragment.this.menuItems);
                    CmPointFragment.this.menuDialog = DialogHelper.create(CmPointFragment.this.activity, arguments, true, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            CmPointFragment.this.menuDialog.dismiss();
                            DisplayUtil.setLabel(CmPointFragment.this.spinnerText, CmPointFragment.this.menuItems[position], DisplayUtil.scaledWidth(CmPointFragment.this.activity, 75), DisplayUtil.scaledSize(CmPointFragment.this.activity, 12));
                            // selectedIndex is set before onColumnSelected so that
                            // updatePeriodButton, and getCommand through requestSnapshot, see the
                            // new category.
                            CmPointFragment.this.selectedIndex = position;
                            CmPointFragment.this.onColumnSelected(CmPointFragment.this.selectedIndex);
                        }
                    });
                    CmPointFragment.this.menuDialog.show();
                    CmPointFragment.this.menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            CmPointFragment.this.spinnerText.setCompoundDrawables(null, null, CmPointFragment.this.openArrow, null);
                            CmPointFragment.this.spinnerText.setTextColor(-1973791);
                        }
                    });
                    CmPointFragment.this.spinnerText.setCompoundDrawables(null, null, CmPointFragment.this.closeArrow, null);
                    CmPointFragment.this.spinnerText.setTextColor(-15954993);
                }
            });
        } else {
            this.spinnerText.setTextSize(0, (int)DisplayUtil.scaledSize(this.activity, 12));
            DisplayUtil.setLabel(this.spinnerText, this.menuItems[0], DisplayUtil.scaledWidth(this.activity, 75), DisplayUtil.scaledSize(this.activity, 12));
            this.spinnerText.setTextColor(-1973791);
            this.spinnerText.getLayoutParams().width = (int) DisplayUtil.scaledWidth(this.activity, 100);
        }

        // periodLabels has seven entries here, so the first branch runs and updatePeriodButton
        // sets the label, the icon and the click handling.
        if (this.periodLabels.length > 1) {
            int actionbarPadding = (int)DisplayUtil.scaledSize(this.activity, 5);
            this.periodButton.setPadding(actionbarPadding, 0, actionbarPadding, 0);
            this.periodButton.setBackgroundColor(-13880779);
            this.periodButton.setTextColor(-1973791);
            this.periodButton.setTextSize(0, (int)DisplayUtil.scaledSize(this.activity, 12));
            this.periodButton.getLayoutParams().width = (int) DisplayUtil.scaledWidth(this.activity, 100);
            this.updatePeriodButton();
        } else {
            this.periodButton.setTextSize(0, (int)DisplayUtil.scaledSize(this.activity, 12));
            this.periodButton.getLayoutParams().width = (int) DisplayUtil.scaledWidth(this.activity, 100);
            this.periodButton.setTextColor(-1973791);
            DisplayUtil.setLabel(this.periodButton, this.menuItems[0], DisplayUtil.scaledWidth(this.activity, 80), DisplayUtil.scaledSize(this.activity, 12));
        }

    }

    @Override
    public void initLayoutSizes() {
        this.skipSplit = true;
        // Four data columns fill the screen next to the name column; the rest are reached by
        // scrolling sideways.
        this.visibleColumnCount = 4;
        this.periodLabels = new String[]{"近日", "5日", "10日", "20日", "60日", "120日", "240日"};
        float screenWidth = DisplayUtil.screenWidth(this.activity);
        float screenHeight = DisplayUtil.screenHeight(this.activity);
        FinanceRowLayout.initHeights(this.activity, screenWidth, screenHeight);
        FinanceDataLayout.initHeights(this.activity, screenWidth, screenHeight);
        FinanceTextView_V2.setDefaultSizes(this.activity, screenWidth, screenHeight, this.visibleColumnCount);
        this.columnCount = (int) DisplayUtil.scaledWidth(this.activity, 75);
        // Each data column gets an equal share of the width left after the name column. Example: a
        // 1080 px screen and a 200 px name column give (1080 - 200) / 4 = 220 px per column.
        this.columnWidth = (int)((DisplayUtil.screenWidth(this.activity) - this.columnCount) / this.visibleColumnCount);

        // eventHandler stays null when the activity does not implement IFunction; the row click
        // calls it without a check.
        try {
            this.eventHandler = (IFunction)this.activity;
        } catch (ClassCastException e) {
            this.eventHandler = null;
        }

    }

    @Override
    protected FinanceAdapter getAdapter() {
        return new CmPointFragment.CmPointAdapter();
    }

    @Override
    protected String get_header() {
        return this.labels.getProperty("CM_POINT_TITLE");
    }

    @Override
    protected String getCommand() {
        // Categories 9 and up send no period, matching the disabled period button. Example:
        // selectedIndex 2, periodIndex 3 sends "3" and "4"; selectedIndex 10 sends only "11". Both
        // indexes are sent one-based.
        return this.selectedIndex >= 9 ? QuoteUrl.buildGfqsUrl("SpCMPoint", this.code, String.valueOf(this.selectedIndex + 1)) : QuoteUrl.buildGfqsUrlWithDate("SpCMPoint", this.code, String.valueOf(this.selectedIndex + 1), String.valueOf(this.periodIndex + 1));
    }

    @Override
    public void initViews() {
        // The view lookups must finish before initSpinner, which styles spinnerText and
        // periodButton, and initListView runs last.
        this.rootView = this.activity.getLayoutInflater().inflate(LayoutRes.stockinfo_financial_base2, null);
        DratetoButton btnRight = (DratetoButton)this.rootView.findViewById(ViewIds.BtnRight);
        btnRight.setText(this.labels.getProperty("CLOSE"));
        ((TextView)this.rootView.findViewById(ViewIds.headerName)).setText(this.get_header());
        this.spinnerText = (TextView)this.rootView.findViewById(ViewIds.spinner_item_text);
        this.openArrow = this.getResources().getDrawable(DrawableRes.stockinfo_btn_open);
        this.openArrow.setBounds(0, 0, (int)DisplayUtil.scaledSize(this.activity, 15), (int)DisplayUtil.scaledSize(this.activity, 12));
        this.closeArrow = this.getResources().getDrawable(DrawableRes.stockinfo_btn_close);
        this.closeArrow.setBounds(0, 0, (int)DisplayUtil.scaledSize(this.activity, 15), (int)DisplayUtil.scaledSize(this.activity, 12));
        this.rootView.findViewById(ViewIds.sub_actionbar_layout).getLayoutParams().height = (int) DisplayUtil.scaledWidth(this.activity, 38);
        this.infoText = (TextView)this.rootView.findViewById(ViewIds.info_text);
        this.infoText.setTextSize(0, DisplayUtil.scaledSize(this.activity, 13));
        this.infoIcon = (ImageView)this.rootView.findViewById(ViewIds.info_icon);
        this.infoIcon.getLayoutParams().width = (int) DisplayUtil.scaledWidth(this.activity, 20);
        this.infoIcon.getLayoutParams().height = (int) DisplayUtil.scaledWidth(this.activity, 20);
        // The info icon always opens the same local help page.
        this.infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CmPointFragment.this.showHtmlPage("aftermarket_chips_01.html");
            }
        });
        this.periodButton = (TextView)this.rootView.findViewById(ViewIds.SubBtnLeft);
        this.initSpinner();
        this.initListView();
    }

    @Override
    protected void onColumnSelected(int position) {
        // Position 0 puts back the full code list in the adapter; this list is what sets each
        // row's width when a row view is first inflated.
        if (position == 0) {
            this.adapter.setRowTitles(new String[]{"c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u"});
        }

        // The button state is refreshed before the request, so choosing a category of 9 or higher
        // forces periodIndex to 5 even though getCommand then leaves the period out.
        this.updatePeriodButton();
        this.requestSnapshot();
    }

    @Override
    public void setIntent(Intent intent) {
        if (intent != null) {
            // Each extra defaults to 0 when absent; a null intent leaves the current selections
            // unchanged.
            this.selectedIndex = intent.getIntExtra("popFType", 0);
            this.periodIndex = intent.getIntExtra("popDType", 0);
            this.pendingSelection = intent.getIntExtra("popPosition", 0);
        }

    }

    /**
     * Web view for the help page with a black background; its callback turns the page's back
     * command into a dismiss message.
     */
    protected class CmWebView extends JsWebView {
        public CmWebView(Context context) {
            super(context);
            this.setBackgroundColor(-16777216);
            // The page's "goto back" command closes the web popup.
            JsCallback callback = new JsCallback() {
                @Override
                public boolean validate(JSONObject object) {
                    try {
                        // optString with an empty default means a missing "cmd" or "page" key
                        // simply fails the match. Only the exact pair cmd "goto" and page "back"
                        // is handled; anything else returns false.
                        if (object != null && object.optString("cmd", "").equals("goto") && object.optString("page", "").equals("back")) {
                            // The close goes through dismissHandler, so the popup is dismissed on
                            // the handler's looper thread rather than inside the callback.
                            CmPointFragment.this.dismissHandler.sendEmptyMessage(1);
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return false;
                }
            };
            this.attachCallback(CmPointFragment.this.activity, callback);
        }
    }

    /**
     * Feeds a flat list: each FinancialItem is a group and no group has children, so the child
     * methods return placeholders and are never used for display.
     */
    public class CmPointAdapter extends FinanceAdapter {
        private FinancialItem[] items;
        private String[] columnNames = new String[]{"c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u"};

        public CmPointAdapter() {
            super();
        }

        @Override
        public void setItems(FinancialItem[] list) {
            // Setting items also rebuilds the shared column arrays for the current selectedIndex,
            // so rows bound after a category change use the new column order.
            this.items = list;
            this.rebuildColumns();
        }

        @Override
        public void setRowTitles(String[] titles) {
            this.columnNames = titles;
        }

        public void rebuildColumns() {
            // Picks the column order for the current category, then copies each column's code and
            // three flags in that order. Example: layout 1 begins with 8, so column 0 gets code
            // "k" with color true, percent false and highlight true.
            int[] columnLayout = CmPointFragment.this.columnLayouts[CmPointFragment.this.layoutIndexes[CmPointFragment.this.selectedIndex]];
            CmPointFragment.this.columnKeys = new String[columnLayout.length];
            CmPointFragment.this.columnColorFlags = new boolean[columnLayout.length];
            CmPointFragment.this.columnPercentFlags = new boolean[columnLayout.length];
            CmPointFragment.this.columnHighlightFlags = new boolean[columnLayout.length];

            for(int index = 0; index < columnLayout.length; ++index) {
                CmPointFragment.this.columnKeys[index] = CmPointFragment.this.columnCodes[columnLayout[index]];
                CmPointFragment.this.columnColorFlags[index] = CmPointFragment.this.colorFlags[columnLayout[index]];
                CmPointFragment.this.columnPercentFlags[index] = CmPointFragment.this.percentFlags[columnLayout[index]];
                CmPointFragment.this.columnHighlightFlags[index] = CmPointFragment.this.highlightFlags[columnLayout[index]];
            }

        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0L;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Only called for positions below getGroupCount, which is 0 while items is null, so no
            // row is bound with a null item.
            return this.items == null ? null : this.items[groupPosition];
        }

        @Override
        public int getGroupCount() {
            return this.items == null ? 0 : this.items.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0L;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            FinancialItem item = (FinancialItem)this.getGroup(groupPosition);
            View v = convertView;
            CmPointFragment.RowHolder holder;
            // Rows are inflated and sized only when no view is recycled; recycled rows keep the
            // width computed from the columnNames length at the time they were first inflated.
            if (convertView == null) {
                v = CmPointFragment.this.activity.getLayoutInflater().inflate(LayoutRes.list_item_finance, parent, false);
                v.setContentDescription("Column" + groupPosition);
                View rowLayout = v.findViewById(ViewIds.finance_list_item_row_layout);
                // Row width is the name column plus one columnWidth for each column name. Example:
                // 200 + 220 × 19 = 4380 px.
                rowLayout.getLayoutParams().width = CmPointFragment.this.columnCount + CmPointFragment.this.columnWidth * this.columnNames.length;
                v.getLayoutParams().width = CmPointFragment.this.columnCount + CmPointFragment.this.columnWidth * this.columnNames.length;
                rowLayout.getLayoutParams().height = (int)DisplayUtil.scaledSize(CmPointFragment.this.activity, 40);
                v.getLayoutParams().height = (int)DisplayUtil.scaledSize(CmPointFragment.this.activity, 40);
                holder = CmPointFragment.this.new RowHolder();
                holder.nameView = (TextView)v.findViewById(ViewIds.text_name);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.nameView.getLayoutParams();
                params.width = CmPointFragment.this.columnCount;
                // The name cell is the list_data_height2 resource value, scaled, minus a scaled 3,
                // leaving a small gap inside the 40-scaled-unit row.
                params.height = (int)(DisplayUtil.scaledSize(CmPointFragment.this.activity, CmPointFragment.this.activity.getResources().getInteger(ResourceIntegers.list_data_height2)) - (int)DisplayUtil.scaledSize(CmPointFragment.this.activity, 3));
                holder.nameView.setLayoutParams(params);
                holder.nameView.setGravity(19);
                holder.nameView.setTextSize(0, (int)DisplayUtil.scaledSize(CmPointFragment.this.activity, 14));
                FinanceDataLayout dataLayout = (FinanceDataLayout)v.findViewById(ViewIds.right_data);
                dataLayout.setContentDescription("RightColumn" + groupPosition);
                // Every row shares the fragment's scroller, so the data columns scroll sideways
                // together.
                dataLayout.setScroller(CmPointFragment.this.scroller);
                dataLayout.getLayoutParams().height = (int)DisplayUtil.scaledSize(CmPointFragment.this.activity, 40);
                holder.valueView = (FinanceTextView_V2)dataLayout.findViewById(ViewIds.right_data_textview);
                holder.valueView.setColumnWidth(CmPointFragment.this.columnWidth);
                v.setTag(holder);
            } else {
                holder = (CmPointFragment.RowHolder)v.getTag();
            }

            // Odd and even positions get different background colors on both cells, giving
            // alternating row shading.
            if (groupPosition % 2 > 0) {
                holder.nameView.setBackgroundColor(-15262946);
                holder.valueView.setBackgroundColor(-15262946);
            } else {
                holder.nameView.setBackgroundColor(-15657962);
                holder.valueView.setBackgroundColor(-15657962);
            }

            holder.nameView.setText(item.name);
            // The item id is kept on the name cell; the row click reads it back as a String for
            // the "point" value.
            holder.nameView.setTag(item.id);
            holder.nameView.invalidate();
            holder.valueView.setTag(groupPosition);
            holder.valueView.setData(item);
            // These arrays are shared by all rows and replaced by rebuildColumns, so every row
            // binds the current column order and flags.
            holder.valueView.setColumnKey(CmPointFragment.this.columnKeys);
            holder.valueView.setColumnFinanceColor(CmPointFragment.this.columnColorFlags);
            holder.valueView.setColumnAddPercent(CmPointFragment.this.columnPercentFlags);
            holder.valueView.setColumnFormat(CmPointFragment.this.columnHighlightFlags, new DecimalFormat("#,###"));
            holder.valueView.invalidate();
            // All three branches scroll to the scroller's current X: in the last branch
            // scrollOffset already equals it. A recycled row therefore lines up with the columns
            // already on screen.
            if (CmPointFragment.this.scrollOffset == 0) {
                v.findViewById(ViewIds.right_data).scrollTo(CmPointFragment.this.scroller.getCurrX(), 0);
            } else if (CmPointFragment.this.scrollOffset != CmPointFragment.this.scroller.getCurrX()) {
                v.findViewById(ViewIds.right_data).scrollTo(CmPointFragment.this.scroller.getCurrX(), 0);
            } else {
                v.findViewById(ViewIds.right_data).scrollTo(CmPointFragment.this.scrollOffset, 0);
            }

            // A new listener is attached on every bind; it reads the holder from the clicked
            // view's tag, not from the holder captured here.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CmPointFragment.this.clickEnabled) {
                        CmPointFragment.this.clickEnabled = false;
                        // When the external listener is set, the observer is notified first, and
                        // then the listener gets the period, the category and the first visible
                        // list position.
                        if (CmPointFragment.this.customOnClickListener != null) {
                            Bundle param = new Bundle();
                            param.putBoolean("ResetFragment", false);
                            param.putBoolean("needPopback", true);
                            param.putString("idCode", CmPointFragment.this.code);
                            SettingsStore.helper.dispatch(EnumSet.ObserverType.CHILDFRAGMENT_NOTIFY_FRAM, param, null);
                            CmPointFragment.this.customOnClickListener.onColumnClick(CmPointFragment.this.periodIndex, CmPointFragment.this.selectedIndex, CmPointFragment.this.listView.getFirstVisiblePosition());
                        }

                        CmPointFragment.RowHolder holder = (CmPointFragment.RowHolder)v.getTag();
                        Bundle data = new Bundle();
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "TechniqueDiagramAfter");
                        Bundle intent = new Bundle();
                        // The chart config carries a fresh STKItem built from the code, the
                        // one-based-free indexes d_type and f_type as stored here, the broker id
                        // from the name cell's tag, and the composite key.
                        intent.putParcelable("stkItem", new STKItem(CmPointFragment.this.code));
                        intent.putInt("d_type", CmPointFragment.this.periodIndex);
                        intent.putInt("f_type", CmPointFragment.this.selectedIndex);
                        intent.putString("point", (String)holder.nameView.getTag());
                        intent.putBoolean("NewStockDetail", true);
                        intent.putInt("CompositeKey", CmPointFragment.this.compositeKey);
                        data.putBundle("Config", intent);
                        // Loading the next screen comes before the delayed close, so the parent
                        // popup is dismissed 300 ms after the request through message 0.
                        CmPointFragment.this.eventHandler.loadState(data);
                        CmPointFragment.this.dismissHandler.sendEmptyMessageDelayed(0, 300L);
                    }

                }
            });
            return v;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Caches a row's name cell and data cell on the row view, so recycled rows skip the view
     * lookups.
     */
    private class RowHolder {
        TextView nameView;
        FinanceTextView_V2 valueView;
    }
}
