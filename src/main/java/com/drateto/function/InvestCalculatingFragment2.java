/*
 * Keeps a simulated portfolio of stock positions in a local SQLite table (TB_STOCK_PROFIT) and
 * shows them on two pager pages: open positions, whose profit is recomputed from live quotes, and
 * closed records. onCreate opens the database and loads fee settings into chargeInfo, onCreateView
 * builds both pages and the bottom action dialog, and onResume reloads the rows and requests
 * quotes. The quote callback recomputes and saves each matching open product, then posts
 * MSG_REFRESH so the handler rebuilds the row text tables and rebinds the adapter. All paths share
 * openProducts and closedProducts, the row text and style arrays that run parallel to them,
 * subTabIndex, and selectedIndex, which a row tap sets and the dialog buttons and result handlers
 * read. reloadProducts has to run before a list draws, because getGroupView reads the row arrays
 * by group position.
 */
package com.drateto.function;

import app.settings.LayoutIds;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;
import androidx.viewpager.widget.PagerAdapter;

import app.dialog.DialogHelper;
import app.events.OnDatabaseUpgradeListener;
import app.events.ProductChargeReader;
import app.db.StockProfitTable;
import app.finance.StockBatch;
import app.navigation.LocalDatabase;
import app.navigation.NetLog;
import app.net.Listener;
import app.net.Record;
import app.net.TelegramResponse;
import app.prefs2.EncryptedPreferences;
import app.telegram.QueryBuilder;
import theme.ThemeColor;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import app.stock.util.NumberUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.InvestCalculatingTextView;
import com.drateto.widget.InvestCalculatingViewPager;
import com.drateto.widget.InvestInputDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.invest.InvestProductDataObject;
import com.drateto.widget.object.InvestProductChargeInfo;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Fragment that uses activity, functionHost, layoutProperties and shouldRegister as inherited
 * fields. Open rows are saved with calculate_type "0" and closed rows with "1", and both kinds
 * live in the same table.
 */
public class InvestCalculatingFragment2 extends BaseStockFragment {
    /**
     * Prefix for the NetLog line that updateOpenTotals writes when rounding the open profit rate
     * throws.
     */
    private final String logTag = "InvestCalculatingV3";
    private final boolean debugFlag = false;
    /**
     * Bundle key under which button1 puts the selected open product inside the "Config" bundle it
     * passes to the close-position screen.
     */
    public final String editProductKey = "EditProduct";
    private TextView tabOneText;
    private TextView tabTwoText;
    private TextView subTabOneText;
    private TextView subTabTwoText;
    /**
     * Labels and codes read from the MENU_I22 string arrays. Only indexes 0 and 1 are used: as
     * text for the two top tabs and in the "index=code" tag set on each tab view.
     */
    private String[] tabNames;
    private String[] tabCodes;
    /**
     * Set by the top tab listeners and saved by updateSubTabStyle next to subTabIndex in the
     * "tab=sub" preference record.
     */
    private int tabIndex = 0;
    /**
     * 0 selects the open-position page and 1 the closed page. Besides the visible page, it decides
     * which list saveProduct appends an inserted row to, which adapter refreshLists rebinds, which
     * page updateTotalViews writes to, and which list button3 deletes from.
     */
    private int subTabIndex = 0;
    /**
     * Created once by initDatabase and reused by later calls. Every insert, update and delete on
     * TB_STOCK_PROFIT goes through it.
     */
    private LocalDatabase database;
    /**
     * Result of openDatabase. When it is false, reloadProducts runs no query and only empties the
     * lists.
     */
    private boolean dbReady;
    /**
     * Group position of the last tapped row, in openProducts or closedProducts depending on the
     * page tapped. The dialog buttons, onFunctionEvent and handleCloseResult all read it, so it
     * must still match that row when their results arrive.
     */
    private int selectedIndex;
    /**
     * reloadProducts replaces both lists from the table. Changes made to them elsewhere only last
     * until the next reload, and their sorted order is the row order that the text tables and
     * adapters use.
     */
    private ArrayList<InvestProductDataObject> closedProducts;
    private ArrayList<InvestProductDataObject> openProducts;
    /**
     * Fee settings read from TB_CHARGE_INFO by initDatabase. calcFee always reads this field, even
     * when the calling method was handed its own charge info for the other rates.
     */
    private InvestProductChargeInfo chargeInfo;
    /**
     * Column codes from AppConfigHelper. openColumnKeys puts "NAME" in front, so key j maps to
     * header column j and to openRowTexts[row][j - 1].
     */
    private String[] openColumnCodes;
    private String[] openColumnKeys;
    /**
     * One style per open product, parallel to openProducts and openRowTexts. reloadProducts sizes
     * all three to the same count, and the adapter relies on that when it indexes by group
     * position.
     */
    private com.drateto.variable.object.ProductRowStyle[] openRowColors;
    private String[][] openRowTexts;
    /**
     * Closed-page counterpart. "CLOSE_DATE" and "NAME" are put in front, so closed key j maps to
     * closedRowTexts[row][j - 2].
     */
    private String[] closedColumnCodes;
    private String[] closedColumnKeys;
    private com.drateto.variable.object.ProductRowStyle[] closedRowColors;
    private String[][] closedRowTexts;
    /**
     * Sub tab titles. There is one pager page per entry: index 0 becomes the open page and any
     * other index the closed page.
     */
    private ArrayList<String> tabTitles;
    /**
     * Bottom action dialog built once in onCreateView and reused for every row tap. The row
     * listeners set its title and choose which of the four buttons are visible before showing it.
     */
    private Dialog dialog;
    private TextView dialogTitle;
    private Button dialogButton;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    /**
     * A quarter of the screen width. Every cell, header column and scroll limit is a multiple of
     * it, e.g. 270 px on a 1080 px wide screen.
     */
    private int columnWidth;
    private InvestCalculatingViewPager viewPager;
    /**
     * One scroller per page, shared by that page's header strip and every row strip, so a fling
     * moves all of them together.
     */
    private ScrollerCompat openScroller;
    private ScrollerCompat closedScroller;
    /**
     * Header strips that hold the scrollable column titles. Their scroll offset is the reference
     * the row strips are moved to match.
     */
    private FinanceDataLayout openTitleData;
    private FinanceDataLayout closedTitleData;
    private FinanceListExpanableListView openListView;
    private FinanceListExpanableListView closedListView;
    private OpenProductAdapter openAdapter;
    private ClosedProductAdapter closedAdapter;
    private TabPagerAdapter pagerAdapter;
    private View rootView;
    /**
     * Request codes passed to functionHost.attachFragment and matched again in onActivityResult.
     */
    private final int requestAdd = 100;
    private final int requestClose = 200;
    /**
     * Last horizontal offset of each page. The adapters apply it to every row they bind, so new
     * and recycled rows line up with the header.
     */
    private int openScrollX;
    private int closedScrollX;
    /**
     * Number of data columns that can scroll out of view, i.e. key count minus 4. The open page
     * shows NAME plus three columns and the closed page shows date, name plus two, so four columns
     * fill the screen either way. Example: 7 open keys give 3, and a scroll limit of 3 *
     * columnWidth.
     */
    private int openMaxColumns = 0;
    private int closedMaxColumns = 0;
    /**
     * False until the start message has been shown once. When onCreate finds it already true, it
     * reloads products instead of showing the message again.
     */
    private boolean startShown = false;
    /**
     * Written by updateOpenTotals and updateClosedTotals and read by updateTotalViews. The rates
     * are percentages rounded to two places.
     */
    private double openTotalProfit = 0.0;
    private double openTotalProfitRate = 0.0;
    private double closedTotalProfit = 0.0;
    private double closedTotalProfitRate = 0.0;
    /**
     * The two pager pages. updateTotalViews looks up its four total views inside whichever page
     * matches subTabIndex, so that page must be inflated before any totals refresh.
     */
    private View openPage;
    private View closedPage;
    private boolean viewCreated5 = false;
    /**
     * Latest quote batch from requestQuotes. refreshQuotes applies it again to whatever open
     * products exist at that moment.
     */
    private ArrayList<STKItem> quoteItems = null;

    /**
     * The framework needs a public no-argument constructor to recreate a fragment.
     */
    public InvestCalculatingFragment2() {
    }

    /**
     * A record count of 0 reloads the lists and totals from the table. It does not rebind an
     * adapter, so the rows shown change on the next refreshLists. Any other count only dismisses
     * the progress dialog.
     */
    @Override
    protected void onDataReceived(Record record) {
        if (record.count == 0) {
            reloadProducts();
        } else {
            functionHost.dismissProgressDialog();
        }
    }

    @Override
    public void onFunctionEvent(int i, Bundle bundle) {
        super.onFunctionEvent(i, bundle);
        if (i != 4096 && i == 69633) {
            InvestProductDataObject unrealizeProduct = (InvestProductDataObject) bundle.getSerializable("UnrealizeProduct");
            InvestProductDataObject closeProduct = (InvestProductDataObject) bundle.getSerializable("CloseProduct");

            // The closed record is inserted as a new row first. If that insert fails, the method
            // returns before touching the open position, so the open row stays in the table.
            if (saveProduct(closeProduct, true, selectedIndex) == -1) {
                DialogHelper.createAlert(activity, layoutProperties.getProperty("INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_SAVE","")).show();
                return;
            }
            // reloadProducts at the end replaces both lists with the table contents. These list
            // edits only need to keep indexes consistent until then.
            closedProducts.add(closeProduct);

            // The _id is read before the remove because the removed object is not kept. It
            // identifies the row deleted in the else branch below.
            int id = openProducts.get(selectedIndex).getId();
            openProducts.remove(selectedIndex);
            if (i == 69632) {
                if (saveProduct(unrealizeProduct, false, selectedIndex) == -1) {
                    DialogHelper.createAlert(activity, layoutProperties.getProperty("INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_UPDATE","")).show();
                    return;
                }
                openProducts.add(selectedIndex, unrealizeProduct);
            } else if (database.delete("TB_STOCK_PROFIT", "_id = " + id, null) == -1) {
                DialogHelper.createAlert(activity, layoutProperties.getProperty("INVESTCALCULATING_EVENT_DELETE_ALERT_MSG_DEL","")).show();
                return;
            }

            // reloadProducts rebuilds the lists, row texts and totals from the table. refreshLists
            // then applies the last quotes again and rebinds the current page's adapter.
            reloadProducts();
            refreshLists();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results come from screens opened by functionHost.attachFragment with requestAdd or
        // requestClose. data has to be non-null, because getExtras is called on it directly.
        if (requestCode == requestAdd) {
            handleAddResult(data.getExtras());
        } else if (requestCode == requestClose) {
            handleCloseResult(data.getExtras());
        }
    }

    private void handleAddResult(Bundle result) {
        boolean isChoose = false;
        int toggleStatus = 0;
        STKItem stkItem = new STKItem();
        InvestProductChargeInfo chargeInfo = new InvestProductChargeInfo();
        int amount = 0;
        double price = 0.0;

        // isChoose turns true only after all five reads finish. If any read throws, for example on
        // a failed cast, the trace is printed and the add is skipped, so no partial product is
        // saved.
        try {
            toggleStatus = result.getInt("ToggleStatus");
            stkItem = (STKItem) result.getParcelable("CurrentSTKItem");
            chargeInfo = (InvestProductChargeInfo) result.getSerializable("ChargeInfo");
            amount = result.getInt("Amount");
            price = result.getDouble("Price");
            isChoose = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isChoose) {
            addProduct(toggleStatus, stkItem, chargeInfo, amount, price);
        }
    }

    /**
     * Builds an open product from an add result. It either inserts the product as a new position
     * or merges it into an existing open position with the same name and type. The entered amount
     * and price, the quote price stkItem.deal and the fee settings feed the type-specific formulas
     * below, and saveProduct writes the result.
     */
    private void addProduct(int toggleStatus, STKItem stkItem, InvestProductChargeInfo chargeInfo, int amount, double price) {
        if (openProducts == null) {
            openProducts = new ArrayList<InvestProductDataObject>();
        }
        long longAmount = amount;
        // Double.valueOf throws NumberFormatException when deal is null or not numeric. Nothing
        // here catches it, so such a quote stops the add.
        double stkPrice = Double.valueOf(stkItem.deal);
        InvestProductDataObject item = new InvestProductDataObject();
        // Calculate type "0" marks an open row. findProductIndex uses it to search openProducts,
        // and it is stored in the calculate_type column.
        item.setCalculateType("0");
        item.setProductId(stkItem.code);
        item.setProductName(stkItem.name);
        item.setCurrentPrice(stkItem.deal);
        item.setProductType(String.valueOf(toggleStatus));
        // discount holds the charge rate and tax the charge discount, the same pair calcFee
        // multiplies. So discount * tax / 10 is the fee fraction before the 20 minimum. With the
        // seeded defaults, 0.001425 * 10.0 / 10 = 0.001425.
        double discount = Double.valueOf(chargeInfo.getCharge());
        double tax = Double.valueOf(chargeInfo.getChargeDiscount());
        double feeRate = Double.valueOf(chargeInfo.getTradeRate());
        double rate = Double.valueOf(chargeInfo.getLoanRate());

        double totalCost;
        double estimatedValue;
        double profit;
        // Type 1 with the seeded defaults: 1000 shares at 50 cost 50000 + calcFee 71 = 50071. At a
        // quote of 55, market value is 55000, the estimated value rounds down from 55000 *
        // 0.995575 = 54756.625 to 54756, and profit is 55000 * 0.997 - calcFee 78 - 50071 = 4686.
        if (toggleStatus == 1) {
            double cost = calcFee(longAmount, price);
            totalCost = longAmount * price + cost;
            double marketValue = longAmount * stkPrice;
            estimatedValue = NumberUtil.roundDown(marketValue * (1 - discount * tax / 10 - feeRate), 0);
            profit = marketValue * (1 - feeRate) - calcFee(longAmount, stkPrice) - totalCost;
        } else if (toggleStatus == 2) {
            double cost = calcFee(longAmount, price);
            totalCost = longAmount * price * (1 - feeRate - rate) - cost;
            double marketValue = longAmount * stkPrice;
            estimatedValue = NumberUtil.roundDown((1 - discount * tax / 10) * marketValue, 0);
            profit = NumberUtil.roundToLong(totalCost - marketValue - calcFee(longAmount, stkPrice));
        } else {
            totalCost = 0.0;
            estimatedValue = 0.0;
            profit = 0.0;
        }
        // For a single lot, averagePrice is totalCost per share including the fee, e.g. 50071 /
        // 1000 = 50.071. profitRate is profit over totalCost as a percentage, e.g. 4686 / 50071 *
        // 100 ≈ 9.36. An amount of 0 gives Infinity or NaN here instead of an exception.
        double amountValue = longAmount;
        double averagePrice = totalCost / amountValue;
        double profitRate = profit / totalCost * 100;

        boolean notSameProduct;
        // Matching is by product name and type. A returned position of -1 means there is no open
        // position to merge into.
        int position = findProductIndex(item);
        // Merge example: the existing position holds 1000 shares with cost price 50.071 and price
        // 50, and the new lot is 500 at 60 with totalCost 30043.
        if (position > -1) {
            long oldAmount = Long.valueOf(openProducts.get(position).getStockAmount());
            double oldPrice = Double.valueOf(openProducts.get(position).getCostPrice());
            double oldAveragePrice = openProducts.get(position).getPrice();
            double oldAmountValue = oldAmount;
            longAmount += oldAmount;
            double totalAmount = longAmount;
            // The trade price becomes the amount-weighted average of the new price and the old
            // stored price: (60 * 500 + 50 * 1000) / 1500 ≈ 53.33.
            price = (price * amountValue + oldAveragePrice * oldAmountValue) / totalAmount;
            // The old cost is rebuilt as the old amount times the stored per-share cost price,
            // which already includes the old fee. The merged total keeps both lots' fees: 1000 *
            // 50.071 + 30043 = 80114, an average of about 53.41.
            totalCost = oldAmountValue * oldPrice + totalCost;
            averagePrice = totalCost / totalAmount;
            // Profit is the new lot's profit plus the old stored profit, not a fresh calculation.
            // The next quote refresh through recalculateProduct recomputes it from the merged
            // amount and price.
            profit += Double.valueOf(openProducts.get(position).getProfit());
            notSameProduct = false;
            // For a merge, the estimated value uses only the fee fraction, without the feeRate
            // term that type 1 applies above, and the same line is used for either type.
            estimatedValue = NumberUtil.roundDown(totalAmount * stkPrice * (1 - discount * tax / 10), 0);
            // Copying the existing _id, with notSameProduct false, makes saveProduct update that
            // row in place instead of inserting a new one.
            item.setId(openProducts.get(position).getId());
            profitRate = profit / totalCost * 100;
        } else {
            notSameProduct = true;
        }

        // Numbers are stored as their String.valueOf text, e.g. "50.071", because the table
        // columns are text. Readers parse them back with Long.valueOf or Double.parseDouble.
        item.setStockAmount(String.valueOf(longAmount));
        item.setCostPrice(String.valueOf(averagePrice));
        item.setProfit(String.valueOf(profit));
        item.setProfitRate(String.valueOf(profitRate));
        item.setTotalCostPrice(String.valueOf(totalCost));
        String roundedValue = NumberUtil.formatNumber(estimatedValue, null);
        item.setStocksNetValue(roundedValue);
        // price keeps the trade price, or the weighted one after a merge, separate from the
        // fee-inclusive cost price. recalculateProduct later uses it as the unit price.
        item.setPrice(price);

        // A new product arrives with position -1 and isAdd true, so it is inserted. A merge
        // updates the row by _id and replaces the entry at position in openProducts.
        saveProduct(item, notSameProduct, position);
    }

    /**
     * Highlights the sub tab that the subTabIndex field selects, so callers set the field before
     * calling. It then stores the selection in encrypted preferences.
     */
    private void updateSubTabStyle(int idx) {
        if (subTabIndex == 0) {
            subTabOneText.setTextColor(SkinUtility.getColor(ThemeColor.TEXT_SELECTED));
            subTabTwoText.setTextColor(SkinUtility.getColor(ThemeColor.TEXT));

            subTabOneText.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
            subTabTwoText.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
        } else {
            subTabOneText.setTextColor(SkinUtility.getColor(ThemeColor.TEXT));
            subTabTwoText.setTextColor(SkinUtility.getColor(ThemeColor.TEXT_SELECTED));

            subTabOneText.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
            subTabTwoText.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
        }

        // A fresh EncryptedPreferences is loaded before writing. The record has the form
        // "tab=sub", e.g. "0=1" for tab 0 with the closed page, which is the format onCreate
        // splits on "=".
        EncryptedPreferences prefs = new EncryptedPreferences(activity);
        prefs.load();
        prefs.putInt("FINANCE_TOOL_TAB_INDEX", tabIndex);
        prefs.putString("FINANCE_TOOL_INVEST_TAB_RECORD_V3", tabIndex + "=" + subTabIndex);
    }

    /**
     * Recomputes one open product against a quote, writes the figures back into the same object,
     * updates its row, and returns it. The formulas match addProduct for a single lot, using the
     * stored amount and unit price. Unlike a merge, this fully replaces the stored profit, average
     * cost and estimated value.
     */
    private InvestProductDataObject recalculateProduct(STKItem stkItem, InvestProductChargeInfo chargeInfo, InvestProductDataObject product, int position) {

        // Long.parseLong and Integer.parseInt throw on text that is not a whole number, which
        // would stop the refresh loop calling this method.
        long amount = Long.parseLong(product.getStockAmount());
        int type = Integer.parseInt(product.getProductType());
        double stkPrice = 0.0;
        // A quote with no deal price leaves stkPrice at 0, so market value is 0. The 0 is also
        // saved as the current price, and button1 and button2 refuse to act on that.
        if (stkItem.deal != null) {
            stkPrice = Double.parseDouble(stkItem.deal);
        }
        double unitPrice = 0.0;
        // A stored price of 0, the default that the version-1 upgrade gives older rows, falls back
        // to the quote price. Such a position then shows cost equal to market value apart from
        // fees.
        if (product.getPrice() == 0.0) {
            unitPrice = stkPrice;
        } else {
            unitPrice = product.getPrice();
        }
        // The rates come from the chargeInfo parameter, while calcFee reads the chargeInfo field.
        // Callers here pass the field itself, so both come from the same settings.
        double discount = Double.valueOf(chargeInfo.getCharge());
        double tax = Double.valueOf(chargeInfo.getChargeDiscount());
        double feeRate = Double.valueOf(chargeInfo.getTradeRate());
        double rate = Double.valueOf(chargeInfo.getLoanRate());

        double totalCost;
        double estimatedValue;
        double profit;
        // Same type 1 formula as addProduct. 1000 shares at unit price 50 and a quote of 55 again
        // give totalCost 50071 and profit 4686.
        if (type == 1) {
            double cost = calcFee(amount, unitPrice);
            totalCost = amount * unitPrice + cost;
            double marketValue = amount * stkPrice;
            estimatedValue = NumberUtil.roundDown((1 - discount * tax / 10 - feeRate) * marketValue, 0);
            profit = marketValue * (1 - feeRate) - calcFee(amount, stkPrice) - totalCost;
        } else if (type == 2) {
            double cost = calcFee(amount, unitPrice);
            totalCost = amount * unitPrice * (1 - feeRate - rate) - cost;
            double marketValue = amount * stkPrice;
            estimatedValue = NumberUtil.roundDown(marketValue * (1 - discount * tax / 10), 0);
            profit = totalCost - marketValue - calcFee(amount, stkPrice);
        } else {
            totalCost = 0.0;
            profit = 0.0;
            estimatedValue = 0.0;
        }
        // The profit rate and average cost are recomputed over the whole position. The summed
        // profit that addProduct stored after a merge is replaced by the figure for the current
        // quote.
        double profitRate = profit / totalCost * 100;
        Double averagePrice = totalCost / amount;

        product.setStockAmount(String.valueOf(amount));
        product.setCurrentPrice(String.valueOf(stkPrice));
        product.setTotalCostPrice(String.valueOf(totalCost));
        product.setCostPrice(String.valueOf(averagePrice));
        product.setProfit(String.valueOf(profit));
        product.setProfitRate(String.valueOf(profitRate));
        String roundedValue = NumberUtil.formatNumber(estimatedValue, null);
        product.setStocksNetValue(roundedValue);
        product.setPrice(unitPrice);

        // isAdd false updates the row by its _id. position is the product's index in openProducts,
        // so the list entry is replaced by this same object.
        saveProduct(product, false, position);

        return product;

    }

    /**
     * Applies a close-position result. The closed part is inserted as a new row, and the remaining
     * open part updates the selected open row in place. The update finds the row by
     * unrealizeProduct's _id, and the list edits use selectedIndex, which must still point at the
     * position handed to the close screen.
     */
    private void handleCloseResult(Bundle result) {
        InvestProductDataObject unrealizeProduct = (InvestProductDataObject) result.getSerializable("UnrealizeProduct");
        InvestProductDataObject closeProduct = (InvestProductDataObject) result.getSerializable("CloseProduct");
        long v1;

        // Inserting first means a failed insert returns before any open-row change, so the open
        // row keeps its figures.
        v1 = saveProduct(closeProduct, true, selectedIndex);
        if (v1 == -1) {
            DialogHelper.createAlert(activity, layoutProperties.getProperty("INVESTCALCULATING_CHANGEPRODUCT_ALERT_MSG_SAVE","")).show();
            return;
        }
        closedProducts.add(closeProduct);
        openProducts.get(selectedIndex).getId();
        // reloadProducts below replaces both lists from the table. The remove and re-add only keep
        // indexes consistent until then.
        openProducts.remove(selectedIndex);
        // After the remove, saveProduct's in-list replacement runs only if selectedIndex is still
        // inside the shorter list. The table row is updated by _id either way, and the add below
        // puts the object back at selectedIndex.
        v1 = saveProduct(unrealizeProduct, false, selectedIndex);
        if (v1 == -1) {
            DialogHelper.createAlert(activity, layoutProperties.getProperty("INVESTCALCULATING_CHANGEPRODUCT_ALERT_MSG_UPDATE","")).show();
            return;
        }
        openProducts.add(selectedIndex, unrealizeProduct);

        reloadProducts();
        refreshLists();

    }

    /**
     * Returns the first index whose product name and product type both equal those of the given
     * product. The product code is not compared. Calculate type "0" searches openProducts, "1"
     * searches closedProducts, any other number returns -1, and text that is not an integer makes
     * Integer.valueOf throw. Example: open list [("X","1"), ("X","2")] and a query ("X","2") gives
     * 1.
     */
    private int findProductIndex(InvestProductDataObject product) {
        int flag = Integer.valueOf(product.getCalculateType());
        String id = product.getProductName();
        String type = product.getProductType();
        switch (flag) {
            case 0:
                if (openProducts != null && openProducts.size() > 0) {
                    for (int i = 0; i < openProducts.size(); i++) {
                        String openID = openProducts.get(i).getProductName();
                        String openType = openProducts.get(i).getProductType();
                        if (openID.equals(id) && openType.equals(type)) {
                            return i;
                        }
                    }
                }
                break;
            case 1:
                if (closedProducts != null && closedProducts.size() > 0) {
                    for (int j = 0; j < closedProducts.size(); j++) {
                        String closeID = closedProducts.get(j).getProductName();
                        String closeType = closedProducts.get(j).getProductType();
                        if (closeID.equals(id) && closeType.equals(type)) {
                            return j;
                        }
                    }
                }
                break;
        }
        return -1;
    }

    /**
     * Writes every field of item as a text column of TB_STOCK_PROFIT. isAdd true inserts a new
     * row. isAdd false updates the row whose _id equals item.getId(). The returned value is what
     * database.insert or database.update returned, or -1 when an SQLException was caught. Callers
     * treat -1 as failure.
     */
    private long saveProduct(InvestProductDataObject item, boolean isAdd, int position) {
        ContentValues values = new ContentValues();
        values.put("calculate_type", item.getCalculateType());
        values.put("product_name", item.getProductName());
        values.put("product_id", item.getProductId());
        values.put("product_type", item.getProductType());
        values.put("stock_amount", item.getStockAmount());
        values.put("current_price", item.getCurrentPrice());
        values.put("cost_price", item.getCostPrice());
        values.put("profit", item.getProfit());
        values.put("profit_rate", item.getProfitRate());
        values.put("close_date", item.getCloseDate());
        values.put("close_price", item.getClosePrice());
        values.put("total_cost_price", item.getTotalCostPrice());
        values.put("stocks_net_value", item.getStocksNetValue());
        // The three numeric fields are converted with String.valueOf, so 50.0 is stored as "50.0".
        values.put("price", String.valueOf(item.getPrice()));
        values.put("closed_total_cost", String.valueOf(item.getClosedTotalCost()));
        values.put("closed_netProfit", String.valueOf(item.getClosedNetProfit()));
        // Stays -1 when the SQLException handler runs, so callers see the same value as for a
        // failed insert.
        long result = -1;
        try {
            if (isAdd) {
                result = database.insert("TB_STOCK_PROFIT", null, values);
                // A positive row id counts as success. The new item is appended to the list of the
                // current sub tab, chosen by subTabIndex and not by the item's calculate type.
                if (result > 0) {
                    if (subTabIndex == 0) {
                        openProducts.add(item);
                    } else if (subTabIndex == 1) {
                        closedProducts.add(item);
                    }
                }
            } else {
                // The where clause is built from the integer id. An item whose id was never set
                // updates whatever row matches that default value.
                String where = "_id=" + item.getId();
                result = database.update("TB_STOCK_PROFIT", values, where, null);
                if (result > 0) {
                    // The replacement needs position inside openProducts. -1 or a position past
                    // the end skips it, and only the table changes. This path only ever touches
                    // openProducts.
                    if (openProducts.size() - 1 >= position) {
                        openProducts.set(position, item);
                    }
                }
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        }

        return result;
    }

    // Brokerage fee: amount * price * charge * discount / 10, at least 20
    private Double calcFee(long amount, double price) {
        double result = amount * price * Double.valueOf(chargeInfo.getCharge()) * Double.valueOf(chargeInfo.getChargeDiscount()) / 10;
        // Example: 1000 shares at 10 give 10000 * 0.001425 = 14.25, which is raised to 20. At 50
        // the fee is 71.25, which goes through NumberUtil.roundToLong and becomes 71.
        if (result < 20) {
            result = 20;
        } else {
            result = NumberUtil.roundToLong(result);
        }

        return result;
    }

    /**
     * Creates the database wrapper and opens both tables on the first call. On every call it makes
     * sure TB_CHARGE_INFO has a row and loads it into chargeInfo. onCreate and onCreateView both
     * call it, so the charge row is read again each time the view is built.
     */
    private void initDatabase() {
        if (database == null) {
            // Upgrade hook. Only an upgrade from version 1 has a step: it adds the price column
            // with default 0. Other old versions run no SQL.
            database = new LocalDatabase(activity, new OnDatabaseUpgradeListener() {
                @Override
                public void onDatabaseChanged(SQLiteDatabase db, int oldVersion, int newVersion) {
                    String sql = null;

                    switch (oldVersion) {
                        case 1:
                            sql = "alter table TB_STOCK_PROFIT add column price text not null default 0;";
                            break;
                    }

                    if (sql != null) {
                        db.execSQL(sql);
                    }
                }
            });

            // openDatabase gets the table names and their CREATE TABLE IF NOT EXISTS statements,
            // so existing tables and rows are kept. The TB_CHARGE_INFO column defaults equal the
            // values seeded below.
            String[] tableNames = {"TB_STOCK_PROFIT", "TB_CHARGE_INFO"};
            dbReady = database.openDatabase("drateto.garriro", tableNames, new String[]{
                    "CREATE TABLE IF NOT EXISTS TB_STOCK_PROFIT (_id integer primary key autoincrement,calculate_type text not null,product_name text not null,product_id text not null,product_type text not null,stock_amount text not null,current_price text,cost_price text,profit text not null,profit_rate text not null,close_date text,close_price text,total_cost_price text,stocks_net_value text,price text,closed_total_cost text default 0,closed_netProfit text default 0);",
                    "CREATE TABLE IF NOT EXISTS TB_CHARGE_INFO (charge TEXT DEFAULT 0.001425,charge_discount TEXT DEFAULT 10.0,charge_trade_rate TEXT DEFAULT 0.003,charge_loan_rate TEXT DEFAULT 0.0008);"});
            // A failed open is only logged. dbReady stays false, and reloadProducts then skips its
            // query.
            if (!dbReady) {
                NetLog.log("MITAKEAPI [InvestCalculating] Database initialization failed");
            }
        }

        // Reads the charge table on every call, not just when the database is first created.
        Cursor cursor = database.query("TB_CHARGE_INFO", null, null, null, null, null);
        // An empty charge table is seeded with one row of default rates. An insert failure shows
        // an alert, but the screen carries on.
        if (cursor == null || cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("charge", "0.001425");
            values.put("charge_discount", "10.0");
            values.put("charge_trade_rate", "0.003");
            values.put("charge_loan_rate", "0.0008");

            long rowID = database.insert("TB_CHARGE_INFO", null, values);
            if (rowID == -1) {
                DialogHelper.createAlert(activity, layoutProperties.getProperty("INVESTCALCULATING_CHARGE_ALERT_MSG","")).show();
            }
            // After seeding, chargeInfo is a new InvestProductChargeInfo rather than a copy read
            // back from the row just inserted.
            chargeInfo = new InvestProductChargeInfo();
        } else {
            // With an existing row, ProductChargeReader builds chargeInfo from the cursor. This is
            // the source of every rate used in the calculations.
            chargeInfo = ProductChargeReader.readChargeInfo(cursor);
        }

        cursor.close();
    }

    /**
     * Rebuilds both lists from TB_STOCK_PROFIT, sorts them, fills the text and style arrays the
     * adapters draw from, and refreshes the totals. It does not rebind an adapter; refreshLists or
     * the handler does that afterwards.
     */
    private void reloadProducts() {

        Cursor cursor = null;

        // If the database failed to open there is no cursor. The lists are only cleared, and the
        // row arrays keep their old contents.
        if (!dbReady) {
            NetLog.log("MITAKEAPI [InvestCalculating] Database initialize failed.");
        } else {
            cursor = database.query("TB_STOCK_PROFIT", null, null, null, "calculate_type", "product_id");
        }

        // Clearing first means an empty table leaves both lists empty instead of keeping rows
        // removed from it.
        if (closedProducts.size() > 0) {
            closedProducts.clear();
        }

        if (openProducts.size() > 0) {
            openProducts.clear();
        }

        // With no rows, the text and style arrays are not rebuilt. The adapters then report zero
        // groups, so those stale arrays are never indexed.
        if (cursor != null && cursor.getCount() > 0) {

            // StockProfitTable splits the cursor into open and closed products. The assignment
            // replaces the list object, so references taken before this call no longer see
            // changes.
            openProducts = StockProfitTable.readOpenProducts(cursor);
            // Sorting uses the products' own ordering; it runs before the text tables are filled,
            // so row texts follow the sorted order.
            if (openProducts.size() > 1) {
                Collections.sort(openProducts);
            }
            // The style and text arrays are sized from the sorted list. Index i in both matches
            // openProducts.get(i), which the adapter relies on.
            openRowColors = new com.drateto.variable.object.ProductRowStyle[openProducts.size()];
            int[] col_2 = new int[2];
            col_2[0] = openProducts.size();
            // One column per key after NAME, because the name is drawn separately by the adapter.
            // Example: 7 keys give 6 text cells per row.
            col_2[1] = openColumnKeys.length - 1;
            openRowTexts = (String[][]) Array.newInstance(String.class, col_2);

            for (int i = 0; i < openProducts.size(); i++) {
                openRowColors[i] = new com.drateto.variable.object.ProductRowStyle();

                for (int j = 1; j < openColumnKeys.length; j++) {

                    // Type 1 gets red and the MULTIPLE label, type 2 green and the EMPTY label.
                    // Any other type leaves the cell null and the style's default color.
                    if (openColumnKeys[j].equals("TYPE")) {
                        if (openProducts.get(i).getProductType().equals(String.valueOf(1))) {
                            openRowColors[i].typeColor = Color.RED;
                            openRowTexts[i][j-1] = layoutProperties.getProperty("INVESTCALCULATING_MULTIPLE");
                        } else if (openProducts.get(i).getProductType().equals(String.valueOf(2))) {
                            openRowColors[i].typeColor = Color.GREEN;
                            openRowTexts[i][j-1] = layoutProperties.getProperty("INVESTCALCULATING_EMPTY");
                        }

                    } else if (openColumnKeys[j].equals("COUNT")) {
                        openRowColors[i].countColor = Color.WHITE;
                        openRowTexts[i][j-1] = openProducts.get(i).getStockAmount();
                    } else if (openColumnKeys[j].equals("DEAL_PRICE")) {
                        openRowColors[i].dealPriceColor = Color.WHITE;
                        openRowTexts[i][j-1] = openProducts.get(i).getCurrentPrice();
                    } else if (openColumnKeys[j].equals("DEAL_AVG")) {
                        openRowColors[i].dealAvgColor = Color.WHITE;
                        double price = openProducts.get(i).getPrice();
                        openRowTexts[i][j-1] = String.valueOf(NumberUtil.round(price, 2));
                    } else if (openColumnKeys[j].equals("COST")) {
                        openRowColors[i].costColor = Color.WHITE;
                        openRowTexts[i][j-1] = NumberUtil.formatDecimal(openProducts.get(i).getCostPrice(), 2);
                    } else if (openColumnKeys[j].equals("PROFIT")) {
                        int profitRound = (int) NumberUtil.roundToLong(Double.valueOf(openProducts.get(i).getProfit()));
                        String prefix = "";
                        if (profitRound > 0) {
                            openRowColors[i].profitColor = Color.RED;
                            prefix = "+";
                        } else {
                            openRowColors[i].profitColor = Color.GREEN;
                        }
                        openRowTexts[i][j-1] = prefix + profitRound;
                    } else if (openColumnKeys[j].equals("PROFIT_RATE")) {
                        double profitRate = NumberUtil.round(Double.valueOf(openProducts.get(i).getProfitRate()), 2);
                        String prefix = "";
                        if (profitRate > 0) {
                            openRowColors[i].profitRateColor = Color.RED;
                            prefix = "+";
                        } else {
                            openRowColors[i].profitRateColor = Color.GREEN;
                        }
                        openRowTexts[i][j-1] = prefix + String.valueOf(profitRate) + "%";
                    }
                }
            }

            // Closed products are read from the same cursor and sorted in their own order before
            // their text table is built.
            closedProducts = StockProfitTable.readClosedProducts(cursor);
            if (closedProducts.size() > 1) {
                Collections.sort(closedProducts);
            }
            closedRowColors = new com.drateto.variable.object.ProductRowStyle[closedProducts.size()];

            int[] col_3 = new int[2];
            col_3[0] = closedProducts.size();
            // Two fixed keys, CLOSE_DATE and NAME, come first, so the text width is key count
            // minus 2.
            col_3[1] = closedColumnKeys.length - 2;

            closedRowTexts = (String[][]) Array.newInstance(String.class, col_3);

            for (int i = 0; i < closedProducts.size(); i++) {
                closedRowColors[i] = new com.drateto.variable.object.ProductRowStyle();

                // The loop starts at key 2 and writes into column j - 2, matching the offset used
                // by the closed adapter.
                for (int j = 2; j < closedColumnKeys.length; j++) {
                    if (closedColumnKeys[j].equals("ORI_TYPE")) {
                        if (closedProducts.get(i).getProductType().equals("1")) {
                            closedRowColors[i].typeColor = Color.RED;
                            closedRowTexts[i][j-2] = layoutProperties.getProperty("INVESTCALCULATING_MULTIPLE");
                        } else if (closedProducts.get(i).getProductType().equals("2")) {
                            closedRowColors[i].typeColor = Color.GREEN;
                            closedRowTexts[i][j-2] = layoutProperties.getProperty("INVESTCALCULATING_EMPTY");
                        }
                    } else if (closedColumnKeys[j].equals("COUNT")) {
                        closedRowColors[i].countColor = Color.WHITE;
                        closedRowTexts[i][j-2] = closedProducts.get(i).getStockAmount();
                    } else if (closedColumnKeys[j].equals("BUY_PRICE")) {
                        if (closedProducts.get(i).getProductType().equals("1")) {
                            closedRowColors[i].buyPriceColor = Color.RED;
                        } else if (closedProducts.get(i).getProductType().equals("2")) {
                            closedRowColors[i].buyPriceColor = Color.GREEN;
                        }
                        closedRowTexts[i][j-2] = NumberUtil.formatDecimal(closedProducts.get(i).getCostPrice(), 2);
                    } else if (closedColumnKeys[j].equals("SELL_PRICE")) {
                        if (closedProducts.get(i).getProductType().equals("1")) {
                            closedRowColors[i].sellPriceColor = Color.RED;
                        } else if (closedProducts.get(i).getProductType().equals("2")) {
                            closedRowColors[i].sellPriceColor = Color.GREEN;
                        }
                        closedRowTexts[i][j-2] = NumberUtil.formatDecimal(closedProducts.get(i).getClosePrice(), 2);
                    } else if (closedColumnKeys[j].equals("PROFIT")) {
                        int profitRound = (int) Math.round((Double.valueOf(closedProducts.get(i).getProfit())));
                        String prefix = "";
                        if (profitRound > 0) {
                            closedRowColors[i].profitColor = Color.RED;
                            prefix = "+";
                        } else {
                            closedRowColors[i].profitColor = Color.GREEN;
                        }
                        closedRowTexts[i][j-2] = prefix + profitRound;

                    } else if (closedColumnKeys[j].equals("PROFIT_RATE") ) {
                        double profitRate = NumberUtil.round(Double.valueOf(closedProducts.get(i).getProfitRate()), 2);
                        String prefix = "";
                        if (profitRate > 0) {
                            closedRowColors[i].profitRateColor = Color.RED;
                            prefix = "+";
                        } else {
                            closedRowColors[i].profitRateColor = Color.GREEN;
                        }
                        closedRowTexts[i][j-2] = prefix + String.valueOf(profitRate) + "%";
                    }

                }
            }
        }
        // The cursor is closed only after both readers have used it.
        if (cursor != null) {
            cursor.close();
        }

        // Totals are refreshed even when the table was empty, which resets them to zero for empty
        // lists.
        refreshTotals(subTabIndex);
    }

    /**
     * Applies the last quotes, then redraws only the current page's list and its totals.
     */
    private void refreshLists() {
        // Recomputes and saves the open products from the last quote batch. The row text arrays
        // are only built by reloadProducts, so the cells keep showing the values they held when
        // those arrays were last built.
        refreshQuotes();

        // Setting the adapter again before notifying makes the list rebuild its rows and bind each
        // one from the current arrays.
        if (subTabIndex == 0) {
            openListView.setAdapter(openAdapter);
            openAdapter.notifyDataSetChanged();
        } else if (subTabIndex == 1) {
            closedListView.setAdapter(closedAdapter);
            closedAdapter.notifyDataSetChanged();
        }

        refreshTotals(subTabIndex);
    }

    /**
     * 以回傳的 Quote 重新換算持倉，沒有回傳的就不變
     */
    public void refreshQuotes() {
        // Each quote is compared with every open product by product code. Two positions of
        // different type on the same code are both recomputed.
        if (quoteItems != null && quoteItems.size() > 0) {
            for (int i = 0; i < quoteItems.size(); i++) {
                // saveProduct replaces entries with set, which is not a structural change.
                // Iterating openProducts while recalculateProduct saves therefore does not break
                // the for-each loop.
                for (InvestProductDataObject product : openProducts) {
                    if (product.getProductId().equals(quoteItems.get(i).code)) {
                        recalculateProduct(quoteItems.get(i), chargeInfo, product, openProducts.indexOf(product));
                    }
                }
            }
        } else {
            // Without a stored batch there is nothing to apply, and the progress dialog from
            // requestQuotes is dismissed here.
            functionHost.dismissProgressDialog();
        }
    }

    /**
     * Every resume reloads from the table and sends a new quote request. The full-screen progress
     * then stays up until a response, an alert or a disconnect dismisses it.
     */
    @Override
    public void onResume() {
        super.onResume();

        reloadProducts();
        requestQuotes();
    }

    /**
     * Sends one quote query for every open product's code. The response recomputes and saves
     * matching products and then hands off to the handler for the reload, an alert, or a retry
     * alert that leaves the screen.
     */
    private void requestQuotes() {
        functionHost.showFullScreenProgress(null);

        // The codes are joined with a trailing comma, e.g. "A,B,". With no open products the query
        // is sent with an empty symbol string.
        StringBuffer symbols = new StringBuffer();
        for (InvestProductDataObject product : openProducts) {
            symbols.append(product.getProductId());
            symbols.append(",");
        }

        // The value sendStockQuery returns is passed to handleResultCode. The response itself
        // arrives later through the listener.
        handleResultCode(PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildCommonStockQuery(symbols.toString(), "01234abc"), new Listener() {
            @Override
            public void onMessage(TelegramResponse response) {
                // Only a response where both resultCode and errorCode are 0 is parsed.
                if (response.resultCode == 0 && response.errorCode == 0) {
                    try {
                        // The raw bytes are decoded with AppConfigHelper before parsing. Any
                        // exception from decoding, parsing or recalculating lands in the catch
                        // below.
                        StockBatch stockBatch = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, AppConfigHelper.decode(response.rawData));

                        quoteItems = stockBatch.items;

                        if (quoteItems != null && quoteItems.size() > 0) {
                            for (int i = 0; i < quoteItems.size(); i++) {
                                for (InvestProductDataObject product : openProducts) {
                                    if (product.getProductId().equals(quoteItems.get(i).code)) {
                                        recalculateProduct(quoteItems.get(i), chargeInfo, product, openProducts.indexOf(product));
                                    }
                                }
                            }
                            // The reload and adapter refresh go through the handler rather than
                            // running inside this callback. MSG_REFRESH reloads from the table the
                            // rows saved just above.
                            handler.sendEmptyMessage(MSG_REFRESH);
                        } else {
                            // An empty batch stores the empty list and only dismisses the
                            // progress, so refreshQuotes later has nothing to apply.
                            functionHost.dismissProgressDialog();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                        // A parse or calculation failure posts MSG_ALERT without a retry code. Its
                        // dialog only closes itself.
                        Message message = Message.obtain();
                        message.what = MSG_ALERT;
                        message.obj = layoutProperties.getProperty("INVESTCALCULATING_CALLBACK_ALERT_MSG1","");
                        handler.sendMessage(message);
                    }
                } else {
                    // A failed response posts MSG_ALERT with ALERT_RETRY_CODE. Its dialog pops the
                    // back stack when confirmed, leaving this screen.
                    Message message = Message.obtain();
                    message.what = MSG_ALERT;
                    message.arg1 = ALERT_RETRY_CODE;
                    message.obj = layoutProperties.getProperty("INVESTCALCULATING_CALLBACK_ALERT_MSG2","");
                    handler.sendMessage(message);
                }
            }

            // A disconnect shows a timeout toast and dismisses the progress. Lists and quotes stay
            // as they were.
            @Override
            public void onDisconnect() {
                ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                functionHost.dismissProgressDialog();
            }
        }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen size is handed to both layout classes before any row or header layout is built.
        float screenWidth = DisplayUtil.getScreenWidth(activity);
        float screenHeight = DisplayUtil.getScreenHeight(activity);
        FinanceRowLayout.initScreenSize(activity, screenWidth, screenHeight);
        FinanceDataLayout.initScreenSize(activity, screenWidth, screenHeight);

        // The lists are created only when there is no saved state. onCreateView replaces them with
        // new empty lists anyway.
        if (savedInstanceState == null) {
            closedProducts = new ArrayList<InvestProductDataObject>();
            openProducts = new ArrayList<InvestProductDataObject>();
        }

        // The database must be open and chargeInfo loaded before reloadProducts or any fee
        // calculation runs.
        initDatabase();

        // The first creation shows the start message. Confirming it also dismisses any progress
        // dialog, and startShown stops it appearing again for this instance.
        if (!startShown) {
            DialogHelper.createAlertWithAction(activity, layoutProperties.getProperty("INVESTCALCULATING_START_MSG",""), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    functionHost.dismissProgressDialog();
                }
            }).show();
            startShown = true;
        } else {
            reloadProducts();
        }

        // Example: codes [A, B, C, D, E, F] give openColumnKeys [NAME, A, B, C, D, E, F] and
        // closedColumnKeys [CLOSE_DATE, NAME, A, B, C, D, E, F].
        openColumnCodes = AppConfigHelper.getUnrealizeColumns(activity);

        openColumnKeys = new String[openColumnCodes.length + 1];
        for (int i = 0; i < openColumnCodes.length + 1; i++) {
            if (i == 0) {
                openColumnKeys[i] = "NAME";
            } else {
                openColumnKeys[i] = openColumnCodes[i - 1];
            }
        }

        closedColumnCodes = AppConfigHelper.getRealizeColumns(activity);

        closedColumnKeys = new String[closedColumnCodes.length + 2];
        for (int i = 0; i < closedColumnCodes.length + 2; i++) {
            if (i == 0) {
                closedColumnKeys[i] = "CLOSE_DATE";
            } else if (i == 1) {
                closedColumnKeys[i] = "NAME";
            } else {
                closedColumnKeys[i] = closedColumnCodes[i - 2];
            }
        }

        // A quarter of the screen width, so the name column plus three data columns fill the open
        // page.
        columnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4);
        // Both limits are key count minus 4. With the example codes, the open limit is 7 - 4 = 3
        // columns and the closed limit is 8 - 4 = 4 columns.
        openMaxColumns = openColumnKeys.length - 4;
        closedMaxColumns = closedColumnKeys.length - 4;

        tabNames = getStringArray2("MENU_I22_Name");
        tabCodes = getStringArray2("MENU_I22_Code");
        tabIndex = 0;

        EncryptedPreferences preferences = new EncryptedPreferences(activity);
        preferences.load();
        String tabSet = preferences.getString("FINANCE_TOOL_INVEST_TAB_RECORD_V3", "0=0");

        // The record is split on "=". The default "0=0" and the values written by
        // updateSubTabStyle both have two parts. A second part that is not a number makes
        // Integer.parseInt throw.
        String[] tabSetArray = tabSet.split("=");
        int subTabIndex = Integer.parseInt(tabSetArray[1]);
        this.subTabIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        shouldRegister = true;
        viewCreated5 = true;
        // Calling it again reuses the open database and reads TB_CHARGE_INFO into chargeInfo once
        // more.
        initDatabase();

        View actionbar_normal = inflater.inflate(LayoutIds.actionbar_normal, container, false);
        View leftRightActionbarLayout = inflater.inflate(LayoutIds.actionbar_normal_v2_long_button, container, false);

        Button left = (Button) leftRightActionbarLayout.findViewById(ViewIds.left);
        TextView text = (TextView) leftRightActionbarLayout.findViewById(ViewIds.text);
        Button right = (Button) leftRightActionbarLayout.findViewById(ViewIds.right);

        left.setBackgroundResource(DrawableRes.btn_menu);

        ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).width = DisplayUtil.dpToPx(activity, 30);
        ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 30);

        // New empty lists replace any loaded in onCreate. They stay empty until onResume calls
        // reloadProducts, and the adapters created below read these fields whenever they count
        // groups.
        closedProducts = new ArrayList<InvestProductDataObject>();
        openProducts = new ArrayList<InvestProductDataObject>();

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionHost.showMenu();
            }
        });
        text.setText(layoutProperties.getProperty("FINANCE_TOOL_ACTIONBAR_TITLE", ""));
        text.setTextColor(Color.WHITE);

        Button button = (Button) leftRightActionbarLayout.findViewById(ViewIds.right);
        button.setVisibility(View.VISIBLE);
        button.setText(layoutProperties.getProperty("INVESTCALCULATING_TITLE_ADD",""));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is refused when the open list holds exactly 20 products. A merge into an
                // existing position does not grow the list.
                if (openProducts.size() == 20) {
                    DialogHelper.createAlert(activity, layoutProperties.getProperty("INVESTCALCULATING_TITLE_ADD_ALERT","")).show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "InvestAddProduct");

                    // The add screen is attached with requestAdd. Its result comes back through
                    // onActivityResult to handleAddResult.
                    functionHost.attachFragment(bundle, requestAdd, InvestCalculatingFragment2.this);

                }
            }
        });

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(leftRightActionbarLayout);

        rootView = inflater.inflate(LayoutIds.fragment_invest_calculatiing_v3, null);
        rootView.setBackgroundColor(SkinUtility.getColor(ThemeColor.BACKGROUND));
        rootView.findViewById(ViewIds.tab_layout).setBackgroundColor(SkinUtility.getColor(ThemeColor.TAB_BACKGROUND));

        RelativeLayout tabOne = rootView.findViewById(ViewIds.tab_one);
        tabOne.getLayoutParams().height = DisplayUtil.dpToPx(activity, 48);
        // Each top tab is tagged "index=code" from tabCodes.
        tabOne.setTag(0 + "=" + tabCodes[0]);
        tabOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tab one leaves this screen by popping the back stack and sends an event through
                // sendEventManagerEvent with an empty bundle.
                tabIndex = 0;
                getParentFragmentManager().popBackStack();

                Bundle bundle = new Bundle();
                sendEventManagerEvent("ExcludeDRCalculatorV3", bundle);
            }
        });

        tabOneText = rootView.findViewById(ViewIds.tab_one_text);
        int tabWidth = (int) (DisplayUtil.getScreenWidth(activity) / 2);
        DisplayUtil.fitText(tabOneText, tabNames[0], tabWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getColor(ThemeColor.TEXT));

        RelativeLayout tabTwo = rootView.findViewById(ViewIds.tab_two);
        tabTwo.getLayoutParams().height = DisplayUtil.dpToPx(activity, 48);
        tabTwo.setTag(1 + "=" + tabCodes[1]);
        tabTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tab two is the tab this screen belongs to, so a tap only records its index.
                tabIndex = 1;
            }
        });

        tabTwoText = rootView.findViewById(ViewIds.tab_two_text);
        DisplayUtil.fitText(tabTwoText, tabNames[1], tabWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getColor(ThemeColor.TEXT));

        // Tab two starts highlighted, with an underline three dp high and half the screen wide.
        tabOneText.setTextColor(SkinUtility.getColor(ThemeColor.TEXT));
        tabTwoText.setTextColor(SkinUtility.getColor(ThemeColor.TAB_SELECTED));

        rootView.findViewById(ViewIds.tab_two_underline).setBackgroundColor(SkinUtility.getColor(ThemeColor.TAB_SELECTED));
        rootView.findViewById(ViewIds.tab_two_underline).getLayoutParams().height = DisplayUtil.dpToPx(activity, 3);
        rootView.findViewById(ViewIds.tab_two_underline).getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 2);

        rootView.findViewById(ViewIds.sub_tab_layout).getLayoutParams().height = DisplayUtil.dpToPx(activity, 40);
        rootView.findViewById(ViewIds.sub_tab_layout).setBackgroundColor(SkinUtility.getColor(ThemeColor.SUB_TAB_BACKGROUND));

        // The entries of INVEST_CALCULATING_TABS become the pager pages. tabTemp[0] and tabTemp[1]
        // label the two sub tabs.
        tabTitles = new ArrayList<>();
        String[] tabTemp = getStringArray2("INVEST_CALCULATING_TABS");
        for (int i = 0; i < tabTemp.length; i++) {
            tabTitles.add(tabTemp[i]);
        }

        subTabOneText = rootView.findViewById(ViewIds.sub_tab_one_text);
        DisplayUtil.fitText(subTabOneText, tabTemp[0], (int) (DisplayUtil.getScreenWidth(activity) / 2 - DisplayUtil.dpToPx(activity, 10)), DisplayUtil.dpToPx(activity, 12), SkinUtility.getColor(ThemeColor.TEXT_SELECTED));
        subTabOneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The order matters: subTabIndex is set first because refreshTotals and
                // updateSubTabStyle both read the field, and then the pager moves to the matching
                // page.
                subTabIndex = 0;

                refreshTotals(subTabIndex);
                updateSubTabStyle(subTabIndex);
                viewPager.setCurrentItem(subTabIndex);
            }
        });

        subTabTwoText = rootView.findViewById(ViewIds.sub_tab_two_text);
        DisplayUtil.fitText(subTabTwoText, tabTemp[1], (int) (DisplayUtil.getScreenWidth(activity) / 2 - DisplayUtil.dpToPx(activity, 10)), DisplayUtil.dpToPx(activity, 12), SkinUtility.getColor(ThemeColor.TEXT_SELECTED));
        subTabTwoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                subTabIndex = 1;

                refreshTotals(subTabIndex);
                updateSubTabStyle(subTabIndex);
                viewPager.setCurrentItem(subTabIndex);
            }
        });

        // Applies the initial highlight and writes the current selection to preferences.
        updateSubTabStyle(subTabIndex);

        viewPager = (InvestCalculatingViewPager) rootView.findViewById(ViewIds.viewpager);

        ArrayList<View> tabPages = new ArrayList<>();

        for (int i = 0; i < tabTitles.size(); i++) {
            if (i == 0) {
                // Index 0 builds the open page: a fixed name column, a header strip of scrollable
                // titles, and the list of open products.
                openPage = inflater.inflate(LayoutIds.tab_invest_calculating_v2_tab_contnet1, null);

                FinanceRowLayout main_title = (FinanceRowLayout) openPage.findViewById(ViewIds.main_title);
                main_title.setIsTitle(true);
                main_title.applyLayout();

                // This scroller is shared with every open row strip through the adapter, so a
                // fling on the list moves header and rows together.
                openScroller = ScrollerCompat.create(activity);
                openTitleData = (FinanceDataLayout) openPage.findViewById(ViewIds.title_column_data);
                openTitleData.setScroller(openScroller);

                // A remembered offset is applied to a rebuilt header. Otherwise the header takes
                // the scroller's current X.
                if (openScrollX != 0) {
                    openTitleData.scrollTo(openScrollX, 0);
                } else {
                    openTitleData.scrollTo(openScroller.getCurrX(), 0);
                }

                // The header strip shows three columns, matching the three data columns visible
                // beside the name column.
                openTitleData.getLayoutParams().width = columnWidth * 3;
                openTitleData.setIsTitle(true);
                openTitleData.applyLayout();

                openListView = (FinanceListExpanableListView) openPage.findViewById(ViewIds.expanablelistview);
                openListView.setGroupIndicator(null);
                openListView.setCacheColorHint(Color.TRANSPARENT);
                openListView.setOnGroupExpandListener(null);
                openAdapter = new OpenProductAdapter();
                openListView.setAdapter(openAdapter);
                // Horizontal gestures on the list move the header strip and every visible row
                // strip by the same amount. openScrollX stores the result for rows bound later.
                openListView.setScrollListener(activity, new FinanceListExpanableListView.ScrollListener() {

                    @Override
                    public void onTouchStart() {
                    }

                    // A touch stops any running fling. The header and each visible row strip are
                    // then invalidated so they redraw at the stopped position.
                    @Override
                    public void onDown(float velocityX, float velocityY) {
                        openScroller.abortAnimation();
                        openTitleData.invalidate();
                        for (int i = 0; i < openListView.getChildCount(); i++) {
                            if (((RelativeLayout) openListView.getChildAt(i)).findViewById(ViewIds.right_data) != null) {
                                ((RelativeLayout) openListView.getChildAt(i)).findViewById(ViewIds.right_data).invalidate();
                            }
                        }
                    }

                    // Drags are clamped only once the header is already past an edge. Example with
                    // a 810 px limit: at 800, a drag of +30 moves to 830, and the next rightward
                    // drag snaps everything back to 810. Leftward drags at or below 0 snap to 0.
                    @Override
                    public void onScrollX(int distanceX) {
                        if (openTitleData.getScrollX() <= 0 && distanceX < 0) {
                            for (int i = 0; i < openListView.getChildCount(); i++) {
                                if (((RelativeLayout) openListView.getChildAt(i)).findViewById(ViewIds.right_data) != null) {
                                    ((RelativeLayout) openListView.getChildAt(i)).findViewById(ViewIds.right_data).scrollTo(0, 0);
                                }
                            }
                            openTitleData.scrollTo(0, 0);
                            openScrollX = 0;
                        } else if (openTitleData.getScrollX() > openMaxColumns * columnWidth && distanceX > 0) {
                            for (int i = 0; i < openListView.getChildCount(); i++) {
                                if (((RelativeLayout) openListView.getChildAt(i)).findViewById(ViewIds.right_data) != null) {
                                    ((RelativeLayout) openListView.getChildAt(i)).findViewById(ViewIds.right_data).scrollTo(openMaxColumns * columnWidth, 0);
                                }
                            }
                            openTitleData.scrollTo(openMaxColumns * columnWidth, 0);
                            openScrollX = openMaxColumns * columnWidth;
                        } else {
                            for (int i = 0; i < openListView.getChildCount(); i++) {
                                if (((RelativeLayout) openListView.getChildAt(i)).findViewById(ViewIds.right_data) != null) {
                                    ((RelativeLayout) openListView.getChildAt(i)).findViewById(ViewIds.right_data).scrollBy(
                                            distanceX,
                                            0
                                    );
                                }
                            }
                            openTitleData.scrollBy(distanceX, 0);
                            openScrollX += distanceX;
                        }
                    }

                    public void onTouchEnd(float X, float Y) {
                    }

                    // The header offset is the start X and openMaxColumns * columnWidth the
                    // maximum X. The other values are passed through from the listener in fling's
                    // argument order. getFinalX is stored so rows bound during the fling use the
                    // landing offset.
                    @Override
                    public void onFling(int left, int oldleft, int right, int oldright, int top, int oldtop, int bottom, int oldbottom, int scaleX, int scaleY) {
                        openScroller.fling(
                                openTitleData.getScrollX(),
                                oldleft,
                                right,
                                oldright,
                                top,
                                openMaxColumns * columnWidth,
                                bottom,
                                oldbottom,
                                scaleX,
                                scaleY
                        );
                        openTitleData.invalidate();
                        for (int i2 = 0; i2 < openListView.getChildCount(); i2++) {
                            if (((RelativeLayout) openListView.getChildAt(i2)).findViewById(ViewIds.right_data) != null) {
                                ((RelativeLayout) openListView.getChildAt(i2)).findViewById(ViewIds.right_data).invalidate();
                            }
                        }
                        openScrollX = openScroller.getFinalX();
                    }

                    public void onItemClick(int flag, String code) {
                    }

                    public void onItemLongClick(int flag, String code) {
                    }

                    public void onScrollTop() {
                    }

                    public void onScrollBottom() {
                    }
                });

                // The fixed name column is one columnWidth wide and uses the list title height
                // resource.
                TextView name = (TextView) openPage.findViewById(ViewIds.title_column_name);
                LinearLayout.LayoutParams name_params = (LinearLayout.LayoutParams) name.getLayoutParams();
                name_params.width = columnWidth;
                name_params.height = DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_title_height));
                name.setLayoutParams(name_params);

                DisplayUtil.fitText(name, layoutProperties.getProperty(openColumnKeys[0],""), columnWidth, DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)), Color.WHITE);

                // One title per key from index 1, each columnWidth wide, which keeps titles
                // aligned with the row cells drawn by InvestCalculatingTextView.
                for (int j = 1; j < openColumnKeys.length; j++) {
                    TextView column = new TextView(activity);
                    column.setTextColor(Color.WHITE);
                    column.setGravity(Gravity.CENTER);
                    column.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
                    column.setText(layoutProperties.getProperty(openColumnKeys[j],""));
                    column.setCompoundDrawables(null, null, null, null);
                    column.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    openTitleData.addView(column, new LinearLayout.LayoutParams(
                            columnWidth,
                            DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_title_height))
                    ));
                }

                // updateTotalViews picks its page by subTabIndex, not by i. During this loop the
                // page for subTabIndex must therefore already exist; with subTabIndex 0, the open
                // page exists from the first pass.
                refreshTotals(i);
                tabPages.add(openPage);
            } else {
                // Any index other than 0 builds the closed page, which has two fixed columns, date
                // and name, before its scrollable strip.
                closedPage = inflater.inflate(LayoutIds.tab_invest_calculating_v2_tab_contnet2, null);

                FinanceRowLayout main_title = (FinanceRowLayout) closedPage.findViewById(ViewIds.main_title);
                main_title.setIsTitle(true);
                main_title.applyLayout();

                closedScroller = ScrollerCompat.create(activity);
                closedTitleData = (FinanceDataLayout) closedPage.findViewById(ViewIds.title_column_data);
                closedTitleData.setIsTitle(true);
                closedTitleData.setScroller(closedScroller);
                closedTitleData.applyLayout();
                if (closedScrollX != 0) {
                    closedTitleData.scrollTo(closedScrollX, 0);
                } else {
                    closedTitleData.scrollTo(closedScroller.getCurrX(), 0);
                }
                // Two data columns are visible beside the date and name columns, again four
                // columns across the screen.
                closedTitleData.getLayoutParams().width = columnWidth * 2;

                closedListView = (FinanceListExpanableListView) closedPage.findViewById(ViewIds.expanablelistview);
                closedListView.setGroupIndicator(null);
                closedListView.setCacheColorHint(Color.TRANSPARENT);
                closedListView.setOnGroupExpandListener(null);
                closedAdapter = new ClosedProductAdapter();
                closedListView.setAdapter(closedAdapter);
                // Same gesture handling as the open page, using the closed scroller,
                // closedMaxColumns and closedScrollX.
                closedListView.setScrollListener(activity, new FinanceListExpanableListView.ScrollListener() {

                    @Override
                    public void onTouchStart() {
                    }

                    @Override
                    public void onDown(float velocityX, float velocityY) {
                        closedScroller.abortAnimation();
                        closedTitleData.invalidate();
                        for (int i = 0; i < closedListView.getChildCount(); i++) {
                            if (((RelativeLayout) closedListView.getChildAt(i)).findViewById(ViewIds.right_data) != null) {
                                ((RelativeLayout) closedListView.getChildAt(i)).findViewById(ViewIds.right_data).invalidate();
                            }
                        }

                    }

                    @Override
                    public void onScrollX(int distanceX) {
                        // The same edge clamp as the open page: snap to 0 when dragging left at
                        // the start, and to closedMaxColumns * columnWidth when dragging right
                        // past the limit.
                        if (closedTitleData.getScrollX() <= 0 && distanceX < 0) {
                            for (int i = 0; i < closedListView.getChildCount(); i++) {
                                if (((RelativeLayout) closedListView.getChildAt(i)).findViewById(ViewIds.right_data) != null) {
                                    ((RelativeLayout) closedListView.getChildAt(i)).findViewById(ViewIds.right_data).scrollTo(0, 0);
                                }
                            }
                            closedTitleData.scrollTo(0, 0);
                            closedScrollX = 0;
                        } else if (closedTitleData.getScrollX() > closedMaxColumns * columnWidth && distanceX > 0) {
                            for (int i = 0; i < closedListView.getChildCount(); i++) {
                                if (((RelativeLayout) closedListView.getChildAt(i)).findViewById(ViewIds.right_data) != null) {
                                    ((RelativeLayout) closedListView.getChildAt(i)).findViewById(ViewIds.right_data).scrollTo(closedMaxColumns * columnWidth, 0);
                                }
                            }
                            closedTitleData.scrollTo(closedMaxColumns * columnWidth, 0);
                            closedScrollX = closedMaxColumns * columnWidth;
                        } else {
                            for (int i = 0; i < closedListView.getChildCount(); i++) {
                                if (((RelativeLayout) closedListView.getChildAt(i)).findViewById(ViewIds.right_data) != null) {
                                    ((RelativeLayout) closedListView.getChildAt(i)).findViewById(ViewIds.right_data).scrollBy(
                                            distanceX,
                                            0
                                    );
                                }
                            }
                            closedTitleData.scrollBy(distanceX, 0);
                            closedScrollX += distanceX;
                        }
                    }

                    public void onTouchEnd(float X, float Y) {
                    }

                    @Override
                    public void onFling(int left, int oldleft, int right, int oldright, int top, int oldtop, int bottom, int oldbottom, int scaleX, int scaleY) {
                        // The fling is limited to closedMaxColumns * columnWidth. The final X is
                        // stored for rows bound while it runs.
                        closedScroller.fling(
                                closedTitleData.getScrollX(),
                                oldleft,
                                right,
                                oldright,
                                top,
                                closedMaxColumns * columnWidth,
                                bottom,
                                oldbottom,
                                scaleX,
                                scaleY
                        );
                        closedTitleData.invalidate();
                        for (int i2 = 0; i2 < closedListView.getChildCount(); i2++) {
                            if (((RelativeLayout) closedListView.getChildAt(i2)).findViewById(ViewIds.right_data) != null) {
                                ((RelativeLayout) closedListView.getChildAt(i2)).findViewById(ViewIds.right_data).invalidate();
                            }
                        }
                        closedScrollX = closedScroller.getFinalX();
                    }

                    public void onItemClick(int flag, String code) {
                    }

                    public void onItemLongClick(int flag, String code) {
                    }

                    public void onScrollTop() {
                    }

                    public void onScrollBottom() {
                    }
                });

                // The first fixed title uses key 0, CLOSE_DATE, and the second uses key 1, NAME.
                TextView name1 = (TextView) closedPage.findViewById(ViewIds.title_column_name1);
                LinearLayout.LayoutParams name1_params = (LinearLayout.LayoutParams) name1.getLayoutParams();
                name1_params.width = columnWidth;
                name1_params.height = DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_title_height));
                name1.setLayoutParams(name1_params);

                DisplayUtil.fitText(name1, layoutProperties.getProperty(closedColumnKeys[0],""), columnWidth, DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)), Color.WHITE);

                TextView name2 = (TextView) closedPage.findViewById(ViewIds.title_column_name2);
                LinearLayout.LayoutParams name2_params = (LinearLayout.LayoutParams) name2.getLayoutParams();
                name2_params.width = columnWidth;
                name2_params.height = DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_title_height));
                name2.setLayoutParams(name2_params);

                DisplayUtil.fitText(name2, layoutProperties.getProperty(closedColumnKeys[1],""), columnWidth, DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)), Color.WHITE);

                // Scrollable titles start at key 2, matching the j - 2 offset of closedRowTexts.
                for (int j = 2; j < closedColumnKeys.length; j++) {
                    TextView column = new TextView(activity);
                    column.setTextColor(Color.WHITE);
                    column.setGravity(Gravity.CENTER);
                    column.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)));
                    column.setText(layoutProperties.getProperty(closedColumnKeys[j],""));
                    column.setCompoundDrawables(null, null, null, null);
                    column.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    closedTitleData.addView(column, new LinearLayout.LayoutParams(
                            columnWidth,
                            DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_title_height))
                    ));
                }

                refreshTotals(i);
                tabPages.add(closedPage);

            }
        }

        // Both pages already exist. The adapter only adds and removes these same views as the
        // pager asks.
        pagerAdapter = new TabPagerAdapter(tabPages, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(subTabIndex);

        // The dialog has no title bar and can be cancelled. Its content comes from
        // dialog_custom_bottom.
        View customView = inflater.inflate(LayoutIds.dialog_custom_bottom, null);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(customView);
        dialog.setCancelable(true);

        dialogTitle = (TextView) dialog.findViewById(ViewIds.androidcht_ui_custom_bottom_dialog_titleTextView);
        dialogButton = (Button) dialog.findViewById(ViewIds.androidcht_ui_custom_bottom_dialog_button);
        // The plain dialog button only closes the dialog.
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Close-position action, shown only for open rows.
        button1 = (Button) dialog.findViewById(ViewIds.androidcht_ui_custom_bottom_dialog_button_view_control1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A current price of 0 blocks closing. recalculateProduct saves that value when
                // the quote had no deal price.
                if (Double.parseDouble(openProducts.get(selectedIndex).getCurrentPrice()) == 0.0) {
                    DialogHelper.createAlert(activity, layoutProperties.getProperty("INVESTCALCULATING_BUTTON1_ALERT_MSG1","")).show();
                } else {

                    // Closing is refused when exactly 50 closed records exist.
                    if (closedProducts.size() == 50) {
                        DialogHelper.createAlert(activity, layoutProperties.getProperty("INVESTCALCULATING_BUTTON1_ALERT_MSG2","")).show();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "InvestClosePosition");
                        Bundle config = new Bundle();
                        // The selected open product travels in the Config bundle under
                        // editProductKey. The result returns with requestClose to
                        // handleCloseResult, which uses selectedIndex again.
                        config.putSerializable(editProductKey, (Serializable) openProducts.get(selectedIndex));
                        bundle.putBundle("Config", config);

                        functionHost.attachFragment(bundle, requestClose, InvestCalculatingFragment2.this);

                    }
                }
            }
        });

        button2 = (Button) dialog.findViewById(ViewIds.androidcht_ui_custom_bottom_dialog_button_view_control2);
        // Edit action. It only works on the open page; on the closed page it shows an alert
        // instead.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subTabIndex == 0) {
                    dialog.dismiss();
                    // As with closing, a product whose saved current price is 0 cannot be edited.
                    if (Double.parseDouble(openProducts.get(selectedIndex).getCurrentPrice()) == 0.0) {
                        DialogHelper.createAlert(activity, layoutProperties.getProperty("INVESTCALCULATING_BUTTON2_ALERT_MSG1","")).show();
                    } else {
                        final InvestProductDataObject editProduct = openProducts.get(selectedIndex);
                        final InvestInputDialog inputDialog = new InvestInputDialog(activity);
                        inputDialog.init(activity, editProduct);
                        // Recomputes the edited product from the entered amount and price and the
                        // stored current price, not a fresh quote. Long.valueOf and Double.valueOf
                        // throw if the entered text is not numeric.
                        inputDialog.setOnConfirmListener(new InvestInputDialog.EditConfirmListener() {
                            @Override
                            public void onConfirm(String amount, String price) {
                                int type = Integer.valueOf(editProduct.getProductType());
                                long longAmonut = Long.valueOf(amount);
                                double doublePrice = Double.valueOf(price);
                                double stkPrice = Double.valueOf(editProduct.getCurrentPrice());
                                double discount = Double.valueOf(chargeInfo.getCharge());
                                double tax = Double.valueOf(chargeInfo.getChargeDiscount());
                                double feeRate = Double.valueOf(chargeInfo.getTradeRate());
                                double rate = Double.valueOf(chargeInfo.getLoanRate());
                                double totalCost;
                                double estimatedValue;
                                double profit;
                                if (type == 1) {
                                    double amountValue = longAmonut;
                                    // Type 1 uses the same formula as addProduct, but multiplies
                                    // amount by price with NumberUtil.multiply.
                                    totalCost = NumberUtil.multiply(amountValue, doublePrice) + calcFee(longAmonut, doublePrice);
                                    double marketValue = amountValue * stkPrice;
                                    estimatedValue = NumberUtil.roundDown((1 - discount * tax / 10 - feeRate) * marketValue, 0);
                                    profit = marketValue * (1 - feeRate) - calcFee(longAmonut, stkPrice) - totalCost;
                                } else if (type == 2) {
                                    double amountValue = longAmonut;
                                    // Type 2 uses the addProduct formula without rounding the
                                    // profit, matching recalculateProduct.
                                    totalCost = NumberUtil.multiply(amountValue, doublePrice) * (1 - feeRate - rate) - calcFee(longAmonut, doublePrice);
                                    double marketValue = amountValue * stkPrice;
                                    estimatedValue = NumberUtil.roundDown(marketValue * (1 - discount * tax / 10), 0);
                                    profit = totalCost - marketValue - calcFee(longAmonut, stkPrice);
                                } else {
                                    totalCost = 0.0;
                                    estimatedValue = 0.0;
                                    profit = 0.0;
                                }
                                // As in addProduct, an amount of 0 or a type other than 1 or 2
                                // makes these divisions give NaN or Infinity.
                                double profitRate = profit / totalCost * 100;
                                double averagePrice = totalCost / longAmonut;

                                editProduct.setStockAmount(String.valueOf(longAmonut));
                                editProduct.setCostPrice(String.valueOf(averagePrice));
                                editProduct.setProfit(String.valueOf(profit));
                                editProduct.setProfitRate(String.valueOf(profitRate));
                                editProduct.setTotalCostPrice(String.valueOf(totalCost));
                                String roundedValue = NumberUtil.formatNumber(estimatedValue, null);
                                editProduct.setStocksNetValue(roundedValue);
                                editProduct.setStockAmount(amount);
                                editProduct.setPrice(doublePrice);
                                editProduct.setCurrentPrice(String.valueOf(stkPrice));
                                // saveProduct updates the row by _id. reloadProducts rebuilds the
                                // lists from the table, requestQuotes starts a new quote round,
                                // and refreshLists redraws at once with the last quote batch.
                                saveProduct(editProduct, false, selectedIndex);
                                reloadProducts();
                                requestQuotes();
                                refreshLists();
                                inputDialog.dismiss();
                            }
                        });
                        inputDialog.show();

                    }
                } else {
                    dialog.dismiss();
                    DialogHelper.createAlert(activity, layoutProperties.getProperty("INVESTCALCULATING_BUTTON2_ALERT_MSG2","")).show();
                }
            }
        });

        // Delete action. It is visible for both open and closed rows.
        button3 = dialog.findViewById(ViewIds.androidcht_ui_custom_bottom_dialog_button_view_control3);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DialogHelper.createConfirm(activity, layoutProperties.getProperty("INVESTCALCULATING_BUTTON3_ALERT_TITLE",""), layoutProperties.getProperty("DIALOG_OK",""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        // idx stays -1 if subTabIndex is neither 0 nor 1, and the delete then
                        // targets _id -1.
                        int idx = -1;

                        if (subTabIndex == 0) {
                            idx = openProducts.get(selectedIndex).getId();
                        } else if (subTabIndex == 1) {
                            idx = closedProducts.get(selectedIndex).getId();
                        }

                        String where = "_id = " + idx;
                        long value = database.delete("TB_STOCK_PROFIT", where, null);

                        String resultMsg = "";

                        // Any result other than -1 counts as success. The selected entry is
                        // removed and the lists are reloaded from the table.
                        if (value != -1) {
                            resultMsg = layoutProperties.getProperty("INVESTCALCULATING_BUTTON3_MSG_DEL_OK","");
                            if (subTabIndex == 0) {
                                openProducts.remove(selectedIndex);
                            } else if (subTabIndex == 1) {
                                closedProducts.remove(selectedIndex);
                            }
                            reloadProducts();
                        } else {
                            resultMsg = layoutProperties.getProperty("INVESTCALCULATING_BUTTON3_MSG_DEL_FAILE","");
                        }

                        // The result message's button calls refreshLists, so the list redraws only
                        // after the user confirms.
                        DialogHelper.createAlertWithAction(activity, resultMsg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                refreshLists();
                            }
                        }).show();
                    }
                }, layoutProperties.getProperty("DIALOG_CANCEL",""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        button4 = (Button) dialog.findViewById(ViewIds.androidcht_ui_custom_bottom_dialog_button_view_control4);
        // Clear-all action for closed records, shown only after a closed row is tapped.
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DialogHelper.createConfirm(activity, layoutProperties.getProperty("INVESTCALCULATING_BUTTON4_ALERT_TITLE",""), layoutProperties.getProperty("DIALOG_OK",""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Each closed row is deleted by its own _id. A failed delete is only
                        // printed, and the loop continues.
                        for (int i = 0; i < closedProducts.size(); i++) {
                            long idx = closedProducts.get(i).getId();
                            String where = "_id = " + idx;
                            long value = database.delete("TB_STOCK_PROFIT", where, null);
                            if (value == -1) {
                                try {
                                    throw new Exception("Delete data id[" + idx + "] failed");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The in-memory list is emptied even if some deletes failed. Those rows
                        // come back on the next reloadProducts.
                        closedProducts.clear();
                        refreshLists();
                    }
                }, layoutProperties.getProperty("DIALOG_CANCEL",""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        // Labels and backgrounds are set once here. The row listeners only change which buttons
        // are visible.
        button1.setText(layoutProperties.getProperty("INVESTCALCULATING_BUTTON1",""));
        button2.setText(layoutProperties.getProperty("INVESTCALCULATING_BUTTON2",""));
        button3.setText(layoutProperties.getProperty("INVESTCALCULATING_BUTTON3",""));
        button4.setText(layoutProperties.getProperty("INVESTCALCULATING_BUTTON4",""));

        button1.setBackgroundResource(DrawableRes.cht_btn_blue);
        button2.setBackgroundResource(DrawableRes.cht_btn_blue);
        button3.setBackgroundResource(DrawableRes.cht_btn_blue);
        button4.setBackgroundResource(DrawableRes.cht_btn_blue);

        return rootView;
    }

    /**
     * Recomputes the totals of both lists every time, then writes the figures for the page that
     * subTabIndex selects.
     */
    private void refreshTotals(int subIdx) {
        updateOpenTotals(openProducts);
        updateClosedTotals(closedProducts);
        updateTotalViews(subTabIndex);
    }

    /**
     * Sums stored profit and stored total cost over all open products. Example: profits 4686 and
     * -300 with costs 50071 and 20000 give a total of 4386 and a rate of 4386 / 70071 * 100 ≈
     * 6.26. An empty or null list resets both figures to 0.
     */
    private void updateOpenTotals(ArrayList<InvestProductDataObject> products) {
        if (products == null || products.size() == 0) {
            openTotalProfit = 0;
            openTotalProfitRate = 0;
            return;
        }

        openTotalProfit = 0;
        double totalCost = 0;
        for (int i = 0; i < products.size(); i++) {
            // Double.parseDouble throws on a null or non-numeric stored value. That would stop the
            // refresh before any total is written.
            openTotalProfit += Double.parseDouble(products.get(i).getProfit());
            totalCost += Double.parseDouble(products.get(i).getTotalCostPrice());
        }

        // Double division by zero gives Infinity or NaN rather than throwing, so this catch only
        // sees what NumberUtil.round throws. When it does, the previous rate is kept.
        try {
            openTotalProfitRate = NumberUtil.round((openTotalProfit / totalCost) * 100, 2);
        } catch (Exception e) {
            NetLog.log(logTag + " " + e.getMessage());
        }
    }

    /**
     * Closed totals use amount times per-share cost price as the cost basis instead of the stored
     * total cost. Example: 1000 * 50.071 = 50071. An empty or null list resets both figures to 0.
     */
    private void updateClosedTotals(ArrayList<InvestProductDataObject> products) {
        if (products == null || products.size() == 0) {
            closedTotalProfit = 0;
            closedTotalProfitRate = 0;
            return;
        }

        closedTotalProfit = 0;
        double totalCost = 0;
        for (int i = 0; i < products.size(); i++) {
            closedTotalProfit += Double.parseDouble(products.get(i).getProfit());
            totalCost += Double.parseDouble(products.get(i).getStockAmount()) * Double.parseDouble(products.get(i).getCostPrice());
        }

        try {
            // When rounding throws here, the rate is reset to 0 rather than keeping the previous
            // value as the open totals do.
            closedTotalProfitRate = NumberUtil.round((closedTotalProfit / totalCost) * 100, 2);
        } catch (Exception e) {
            e.printStackTrace();
            closedTotalProfitRate = 0;
        }
    }

    /**
     * Writes labels and totals into the page that subTabIndex selects. Text is sized with dpToPx
     * and colored by profitColor.
     */
    private void updateTotalViews(int subIdx) {


        DratetoTextView tvTitleProfitLoss = null, tvTitleProfitLossRate = null, tvTotalProfitLoss = null, tvTotalProfitLossRate = null;

        if (subTabIndex == 0) {
            tvTitleProfitLoss = openPage.findViewById(ViewIds.androidcht_ui_invest_calculating_title_totalprofitloss);
            tvTitleProfitLossRate = openPage.findViewById(ViewIds.androidcht_ui_invest_calculating_title_totalprofitlossrate);
            tvTotalProfitLoss = openPage.findViewById(ViewIds.androidcht_ui_invest_calculating_totalprofitloss);
            tvTotalProfitLossRate = openPage.findViewById(ViewIds.androidcht_ui_invest_calculating_totalprofitlossrate);
        } else {
            tvTitleProfitLoss = closedPage.findViewById(ViewIds.androidcht_ui_invest_calculating_title_totalprofitloss);
            tvTitleProfitLossRate = closedPage.findViewById(ViewIds.androidcht_ui_invest_calculating_title_totalprofitlossrate);
            tvTotalProfitLoss = closedPage.findViewById(ViewIds.androidcht_ui_invest_calculating_totalprofitloss);
            tvTotalProfitLossRate = closedPage.findViewById(ViewIds.androidcht_ui_invest_calculating_totalprofitlossrate);
        }

        tvTitleProfitLoss.setTextSize(DisplayUtil.dpToPx(activity,18));
        tvTitleProfitLoss.setAlignedText(layoutProperties.getProperty("INVESTCALCULATING_PROFITLOSS",""), 3);

        tvTitleProfitLossRate.setTextSize( DisplayUtil.dpToPx(activity,18));
        tvTitleProfitLossRate.setAlignedText(layoutProperties.getProperty("INVESTCALCULATING_PROFITLOSS_RATE",""), 3);

        double totalProfitLoss = 0;
        double totalProfitLossRate = 0;
        if (subTabIndex == 0) {
            totalProfitLoss = openTotalProfit;
            totalProfitLossRate = openTotalProfitRate;
        } else if (subTabIndex == 1) {
            totalProfitLoss = closedTotalProfit;
            totalProfitLossRate = closedTotalProfitRate;
        }
        // The profit color comes from the total after NumberUtil.round to zero places. The rate
        // color comes from the two-place rate itself.
        int totalProfitLossColor = profitColor(NumberUtil.round(totalProfitLoss, 0));
        tvTotalProfitLoss.setTextColor(totalProfitLossColor);
        tvTotalProfitLoss.setTextSize(DisplayUtil.dpToPx(activity,18));
        tvTotalProfitLoss.setText(NumberUtil.formatNumber(totalProfitLoss, null));
        int totalProfitLossRateColor = profitColor(totalProfitLossRate);
        tvTotalProfitLossRate.setTextColor(totalProfitLossRateColor);
        tvTotalProfitLossRate.setTextSize(DisplayUtil.dpToPx(activity,18));
        // The rate is shown with Double.toString plus "%", e.g. "6.26%".
        tvTotalProfitLossRate.setText(Double.toString(totalProfitLossRate)+"%");


        tvTitleProfitLoss.invalidate();
        tvTitleProfitLossRate.invalidate();
        tvTotalProfitLoss.invalidate();
        tvTotalProfitLossRate.invalidate();
    }

    /**
     * Zero maps to white here, while the row cells built in reloadProducts show zero profit in
     * green.
     */
    private int profitColor(double value) {
        int color;
        if(value>0){
            color =  Color.RED;
        }else if(value<0){
            color =  Color.GREEN;
        }else{
            color =  Color.WHITE;
        }
        return color;
    }

    /**
     * 持倉現況 Adapter
     */
    private class OpenProductAdapter extends BaseExpandableListAdapter {

        /**
         * Resource value in dp, converted with dpToPx wherever a text size is set.
         */
        private int fontSize = getResources().getInteger(ResourceIntegers.list_font_size);

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Falls back to an empty product only when the list is null. A position outside the
            // list throws.
            return openProducts != null ? openProducts.get(groupPosition) : new InvestProductDataObject();
        }

        @Override
        public int getGroupCount() {
            return openProducts != null ? openProducts.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Binds one open product. The row is inflated and configured once, then reused through its
         * holder. Each bind writes the name, the text and style for this position, and the current
         * horizontal offset.
         */
        @Override
        public View getGroupView(final int position, boolean isExpanded,
                                 View view, ViewGroup arg3) {
            InvestProductDataObject product = (InvestProductDataObject) getGroup(position);
            OpenItemHolder holder;
            // 如果view為空表示尚未載入
            if (view == null) {
                // 載入項目的View
                view = activity.getLayoutInflater().inflate(LayoutIds.list_item_invest_calculating_v2, arg3, false);
                view.setBackgroundResource(android.R.drawable.list_selector_background);
                FinanceRowLayout itemLayout = (FinanceRowLayout) view.findViewById(ViewIds.invest_calculating_item_row_layout);
                itemLayout.setIsTitle(false);
                itemLayout.applyLayout();

                // The holder keeps the row's child views so a recycled row skips the inflate and
                // findViewById work above.
                holder = new OpenItemHolder();

                holder.nameText = (DratetoTextView) view.findViewById(ViewIds.text_name);
                holder.nameText.getLayoutParams().width = columnWidth;
                holder.nameText.setGravity(Gravity.CENTER);
                holder.nameText.setTextSize(DisplayUtil.dpToPx(activity, fontSize));

                holder.dataLayout = (FinanceDataLayout) view.findViewById(ViewIds.right_data);
                holder.dataLayout.setIsTitle(false);
                holder.dataLayout.applyLayout();
                // Every row strip shares openScroller with the header strip, so flings move all of
                // them together.
                holder.dataLayout.setScroller(openScroller);
                // The strip is wide enough for every data column, and the parent view shows only
                // part of it at the current offset.
                holder.dataLayout.getLayoutParams().width = columnWidth * (openColumnKeys.length - 1);

                holder.valueText = (InvestCalculatingTextView) view.findViewById(ViewIds.right_data_textview);
                holder.valueText.setColumnWidth(columnWidth);
                holder.valueText.setColumnHeight(DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_data_height)));
                holder.valueText.setGravity(Gravity.RIGHT);
                holder.valueText.setColumnKey(openColumnCodes);
                // Set at creation and again on every bind below, because recycled rows change
                // position.
                holder.valueText.setContentValues(openRowTexts[position]);
                holder.valueText.setProductRow(openRowColors[position]);
                holder.valueText.setProductCount(openColumnKeys.length - 1);
                holder.valueText.setFlag(0);

                holder.errorText = (TextView) view.findViewById(ViewIds.text_error);

                DisplayUtil.fitText(holder.errorText, layoutProperties.getProperty("ERROR_ITEM"), columnWidth * 3, DisplayUtil.dpToPx(activity, fontSize), Color.RED);


                // holder物件與view關聯
                view.setTag(holder);
            } else {
                // View已載入
                holder = (OpenItemHolder) view.getTag();
            }
            // A new listener per bind captures this position. Tapping shows the close and edit
            // buttons, hides clear-all, titles the dialog with the product name, and records
            // selectedIndex.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    button1.setVisibility(View.VISIBLE);
                    button2.setVisibility(View.VISIBLE);
                    button4.setVisibility(View.GONE);

                    dialogTitle.setText(layoutProperties.getProperty("INVESTCALCULATING_MENU_DIALOG_TITLE","") + openProducts.get(position).getProductName());
                    DialogHelper.showWithBackground(dialog, new ColorDrawable(0xAA000000));
                    selectedIndex = position;
                }
            });

            holder.nameText.setTag(Integer.valueOf(position));
            holder.dataLayout.setTag(Integer.valueOf(position));
            holder.valueText.setTag(Integer.valueOf(position));
            holder.errorText.setTag(Integer.valueOf(position));


            // The texts are cleared and the error label hidden before new values are written, so a
            // recycled row shows nothing from its previous product.
            holder.nameText.setText("");
            holder.nameText.invalidate();
            holder.errorText.setText("");
            holder.errorText.setVisibility(View.GONE);

            holder.nameText.setText(product.getProductName());
            holder.nameText.invalidate();

            holder.valueText.setContentValues(openRowTexts[position]);
            holder.valueText.setProductRow(openRowColors[position]);
            holder.valueText.invalidate();

            // A recycled row may sit at an old offset. It is moved to openScrollX, or to the
            // scroller's current X while that is 0, so it matches the header.
            if (openScrollX != 0) {
                ((FinanceDataLayout) view.findViewById(ViewIds.right_data)).scrollTo(openScrollX, 0);
            } else {
                ((FinanceDataLayout) view.findViewById(ViewIds.right_data)).scrollTo(openScroller.getCurrX(), 0);
            }
            return view;
        }

        /**
         * Ids are group positions, and positions shift whenever reloadProducts sorts or rebuilds,
         * so they are not stable.
         */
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
     * 平倉紀錄 Adapter
     */
    private class ClosedProductAdapter extends BaseExpandableListAdapter {

        private int fontSize = getResources().getInteger(ResourceIntegers.list_font_size);

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Same null fallback as the open adapter. A position outside the list throws.
            return closedProducts != null ? closedProducts.get(groupPosition) : new InvestProductDataObject();
        }

        @Override
        public int getGroupCount() {
            return closedProducts != null ? closedProducts.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Binds one closed record the same way as the open adapter. It adds the close-date column
         * and uses the closed scroller, arrays and offset.
         */
        @Override
        public View getGroupView(final int position, boolean isExpanded,
                                 View view, ViewGroup arg3) {
            InvestProductDataObject product = (InvestProductDataObject) getGroup(position);
            ClosedItemHolder holder;
            // 如果view為空表示尚未載入
            if (view == null) {
                // 載入項目的View
                view = activity.getLayoutInflater().inflate(LayoutIds.list_item_invest_calculating_v2, arg3, false);
                view.setBackgroundResource(android.R.drawable.list_selector_background);
                FinanceRowLayout itemLayout = (FinanceRowLayout) view.findViewById(ViewIds.invest_calculating_item_row_layout);
                itemLayout.setIsTitle(false);
                itemLayout.applyLayout();

                holder = new ClosedItemHolder();

                holder.dateText = (DratetoTextView) view.findViewById(ViewIds.text_date);
                holder.dateText.setVisibility(View.VISIBLE);
                holder.dateText.getLayoutParams().width = columnWidth;
                holder.dateText.setGravity(Gravity.CENTER);
                holder.dateText.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)));

                holder.nameText = (DratetoTextView) view.findViewById(ViewIds.text_name);
                holder.nameText.getLayoutParams().width = columnWidth;
                holder.nameText.setGravity(Gravity.CENTER);
                holder.nameText.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_font_size)));

                holder.dataLayout = (FinanceDataLayout) view.findViewById(ViewIds.right_data);
                holder.dataLayout.setIsTitle(false);
                holder.dataLayout.applyLayout();
                holder.dataLayout.setScroller(closedScroller);
                // Two key slots are fixed columns, so the strip holds key count minus 2 data
                // columns.
                holder.dataLayout.getLayoutParams().width = columnWidth * (closedColumnKeys.length - 2);

                holder.valueText = (InvestCalculatingTextView) view.findViewById(ViewIds.right_data_textview);
                holder.valueText.setColumnWidth(columnWidth);
                holder.valueText.setColumnHeight(DisplayUtil.dpToPx(activity, getResources().getInteger(ResourceIntegers.list_data_height)));
                holder.valueText.setGravity(Gravity.RIGHT);
                holder.valueText.setColumnKey(closedColumnCodes);
                holder.valueText.setContentValues(closedRowTexts[position]);
                holder.valueText.setProductRow(closedRowColors[position]);
                holder.valueText.setProductCount(closedColumnKeys.length - 2);
                holder.valueText.setFlag(1);

                holder.errorText = (TextView) view.findViewById(ViewIds.text_error);

                DisplayUtil.fitText(holder.errorText, layoutProperties.getProperty("ERROR_ITEM"), columnWidth * 3, DisplayUtil.dpToPx(activity, fontSize), Color.RED);

                // holder物件與view關聯
                view.setTag(holder);
            } else {
                // View已載入
                holder = (ClosedItemHolder) view.getTag();
            }
            // Tapping a closed row hides the close and edit buttons and shows clear-all. Delete
            // stays visible.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    button1.setVisibility(View.GONE);
                    button2.setVisibility(View.GONE);
                    button4.setVisibility(View.VISIBLE);

                    InvestProductDataObject product = closedProducts.get(position);
                    // The close date needs at least eight characters. Characters 4–5 and 6–7 form
                    // the "xx/xx" part of the dialog title; a shorter value makes substring throw.
                    dialogTitle.setText(layoutProperties.getProperty("INVESTCALCULATING_MENU_DIALOG_TITLE","") + product.getCloseDate().substring(4, 6) + "/" + product.getCloseDate().substring(6, 8) + " " + product.getProductName());
                    DialogHelper.showWithBackground(dialog, new ColorDrawable(0xAA000000));
                    selectedIndex = position;
                }
            });

            holder.dateText.setTag(Integer.valueOf(position));
            holder.nameText.setTag(Integer.valueOf(position));
            holder.dataLayout.setTag(Integer.valueOf(position));
            holder.valueText.setTag(Integer.valueOf(position));
            holder.errorText.setTag(Integer.valueOf(position));

            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateText.setText("");
            holder.dateText.invalidate();
            holder.nameText.setText("");
            holder.nameText.invalidate();
            holder.errorText.setText("");
            holder.errorText.setVisibility(View.GONE);

            // The same two-character slices are shown in the date column. A close date shorter
            // than eight characters throws here when the row is bound.
            String md = product.getCloseDate().substring(4, 6);
            String dd = product.getCloseDate().substring(6, 8);
            if (md.length() == 1) {
                md = "0" + product.getCloseDate().substring(4, 6);
            }
            if (dd.length() == 1) {
                dd = "0" + product.getCloseDate().substring(6, 8);
            }

            holder.dateText.setText(md + "/" + dd);
            holder.dateText.invalidate();
            holder.nameText.setText(product.getProductName());
            holder.nameText.invalidate();

            holder.valueText.setContentValues(closedRowTexts[position]);
            holder.valueText.setProductRow(closedRowColors[position]);
            holder.valueText.invalidate();

            // Aligns the recycled row with the closed header, using closedScrollX or the
            // scroller's current X.
            if (closedScrollX != 0) {
                ((FinanceDataLayout) view.findViewById(ViewIds.right_data)).scrollTo(closedScrollX, 0);
            } else {
                ((FinanceDataLayout) view.findViewById(ViewIds.right_data)).scrollTo(closedScroller.getCurrX(), 0);
            }
            return view;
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
     * Serves pages that were all built in advance. instantiateItem adds the stored view, and
     * destroyItem removes that same view, so each page keeps its state while off screen.
     */
    private class TabPagerAdapter extends PagerAdapter {

        private ArrayList<View> pageViews;
        private ArrayList<String> pageTitles;

        public TabPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
            this.pageViews = views;
            this.pageTitles = titles;
        }

        @Override
        public int getCount() {
            // The page count comes from the titles list. The views list is only checked for null.
            if (pageViews == null) {
                return 0;
            }
            return this.pageTitles.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return (v == o);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(this.pageViews.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.pageTitles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(this.pageViews.get(position), 0);
            return this.pageViews.get(position);
        }
    }

    /**
     * View references kept in the tag of each open row.
     */
    private class OpenItemHolder {

        DratetoTextView nameText;
        FinanceDataLayout dataLayout;
        InvestCalculatingTextView valueText;
        TextView errorText;
    }

    /**
     * View references kept in the tag of each closed row, including the extra date column.
     */
    private class ClosedItemHolder {

        DratetoTextView dateText;
        DratetoTextView nameText;
        FinanceDataLayout dataLayout;
        InvestCalculatingTextView valueText;
        TextView errorText;
    }

    /**
     * Leaving the view also removes any progress dialog still shown by requestQuotes.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        functionHost.dismissProgressDialog();
    }

    /**
     * MSG_REFRESH and MSG_ALERT are the message types posted from the quote callback.
     * ALERT_RETRY_CODE in arg1 makes the alert leave the screen.
     */
    private final int MSG_REFRESH = 0;
    private final int MSG_ALERT = 2;
    private final int ALERT_RETRY_CODE = 3;
    /**
     * Created with the fragment and used to run the reload and the alerts through handler messages
     * instead of inside the quote callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
                // Reloads the saved quote results from the table, redraws the current list, and
                // removes the progress dialog.
                case MSG_REFRESH:
                    reloadProducts();
                    refreshLists();
                    functionHost.dismissProgressDialog();
                    break;
                case MSG_ALERT:
                    functionHost.dismissProgressDialog();
                    // Only the retry code pops the back stack when the alert is confirmed. Other
                    // alerts just close.
                    if(msg.arg1 == ALERT_RETRY_CODE) {
                        DialogHelper.createAlertWithAction(activity, msg.obj != null ? msg.obj.toString() : "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getParentFragmentManager().popBackStack();
                            }
                        }).show();
                    } else {
                        DialogHelper.createAlertWithAction(activity, msg.obj != null ? msg.obj.toString() : "" , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
 }
