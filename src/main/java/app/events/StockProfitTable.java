/*
 * Turns rows from a cursor over the stock profit content URI into InvestProductDataObject lists,
 * split by the string in column 1: rows holding "1" go to getProfitList, rows holding "0" go to
 * getLossList, and rows with any other value go to neither. Both list methods rewind the cursor,
 * step through every row once, and pass each matching row to readProduct. readProduct maps fixed
 * column positions 0 to 16 onto setters, so the cursor's column order must match those positions.
 */
package app.events;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.widget.invest.InvestProductDataObject;

import java.util.ArrayList;

public class StockProfitTable implements BaseColumns {
    public final static Uri CONTENT_URI = Uri.parse("content://com.drateto.androidcht.dbProvider/tb_stock_profit");
    public final static String DEFAULT_PROJECTION = null;
    public final static String DEFAULT_SELECTION = null;

    /**
     * A null or empty cursor gives an empty list. Otherwise the cursor ends past its last row, so
     * any later read must rewind it first, as both methods here do.
     */
    public static ArrayList<InvestProductDataObject> getProfitList(Cursor c) {
        ArrayList<InvestProductDataObject> profits = new ArrayList<InvestProductDataObject>();
        if (c == null || c.getCount() == 0)
            return profits;

        if (!c.isFirst())
            c.moveToFirst();
        int count = c.getCount();
        for (int i = 0; i < count; i++) {
            // A null value in column 1 throws NullPointerException here.
            if (c.getString(1).equals("1"))
                profits.add(readProduct(c));
            c.moveToNext();
        }
        return profits;
    }


    /**
     * Example: for rows whose column 1 values are "1", "0" and "2", only the second row lands in
     * this list.
     */
    public static ArrayList<InvestProductDataObject> getLossList(Cursor c) {
        ArrayList<InvestProductDataObject> profits = new ArrayList<InvestProductDataObject>();
        if (c == null || c.getCount() == 0)
            return profits;

        if (!c.isFirst())
            c.moveToFirst();
        int count = c.getCount();
        for (int i = 0; i < count; i++) {
            if (c.getString(1).equals("0"))
                profits.add(readProduct(c));
            c.moveToNext();
        }
        return profits;
    }


    private static InvestProductDataObject readProduct(Cursor c) {
        InvestProductDataObject product = new InvestProductDataObject();
        product.setId(c.getInt(0));
        product.setCurrency(c.getString(1));
        product.setStoreCode(c.getString(3));
        product.setName(c.getString(2));
        // Splits the product name, column 2, set just above.
        product.setSplitName(AppConfigHelper.splitByWidth(product.getName()));
        product.setYieldCode(c.getString(4));
        product.setOrderId(c.getString(5));
        product.setDealType(c.getString(6));
        product.setContractValue(c.getString(7));
        product.setMarketValue(c.getString(8));
        product.setMarketValueEx(c.getString(9));
        product.setFee(c.getString(10));
        product.setDecimalDigits(c.getString(11));
        product.setIsCash(c.getString(12));
        product.setOrderVol(c.getString(13));
        // Columns 14 to 16 must hold numeric text; otherwise parseDouble throws and the whole list
        // call fails.
        product.setCost(Double.parseDouble(c.getString(14)));
        product.setDiscount(Double.parseDouble(c.getString(15)));
        product.setCommission(Double.parseDouble(c.getString(16)));
        return product;
    }
}
