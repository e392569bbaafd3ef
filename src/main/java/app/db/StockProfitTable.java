/*
 * Stores positions in TB_STOCK_PROFIT and reads them back in two ways: readRow fills an
 * ExtendedStockRecord, and the static readOpenProducts and readClosedProducts walk a whole cursor
 * into InvestProductDataObject lists split on the calculate_type column. toValues and readRow use
 * the same column-to-field pairing, so a record written by insertAll reads back with the same
 * fields. Writing goes through insertAll, one transaction per record. checkTable caches a
 * successful check in a static flag.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.drateto.widget.invest.InvestProductDataObject;

import java.util.ArrayList;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.db.model.ExtendedStockRecord;
import app.prefs2.DebugLog;

import java.util.List;

/**
 *持仓表
 */
public class StockProfitTable extends DatabaseTable {

    private static final String TABLE_NAME = "TB_STOCK_PROFIT";
    /**
     * Shared by all instances and set only from super.checkTable; once it is true, checkTable
     * never calls the superclass again.
     */
    private static boolean sInitialized;


    public StockProfitTable(SQLiteOpenHelper dbHelper, String companyId, int cellId) {
        super(dbHelper, companyId, cellId);
    }

    @Override
    public boolean initialize(SQLiteDatabase dbb) {
        // Returns true without counting rows, converting data or creating the table; the table is
        // created only when createTable is called.
        return true;
    }

    @Override
    public ExtendedStockRecord readRow(final Cursor cursor) {
        final ExtendedStockRecord record = new ExtendedStockRecord();
        // Each column goes into the record field that toValues reads back for that same column,
        // e.g. calculate_type goes to productId and stock_amount to stkName, so insert and read
        // must be changed together. The cursor is read at its current position and is not moved.
        record.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        record.setProductId(cursor.getString(cursor.getColumnIndex("calculate_type")));
        record.setUserId(cursor.getString(cursor.getColumnIndex("product_name")));
        record.setGroupId(cursor.getString(cursor.getColumnIndex("product_id")));
        record.setStkCode(cursor.getString(cursor.getColumnIndex("product_type")));
        record.setStkName(cursor.getString(cursor.getColumnIndex("stock_amount")));

        record.setStkType(cursor.getString(cursor.getColumnIndex("current_price")));
        record.setStkMarketType(cursor.getString(cursor.getColumnIndex("cost_price")));
        record.setSoundFlag(cursor.getString(cursor.getColumnIndex("profit")));
        record.setNote(cursor.getString(cursor.getColumnIndex("profit_rate")));
        record.setAlias(cursor.getString(cursor.getColumnIndex("close_date")));

        record.setCategory(
            cursor.getString(cursor.getColumnIndex("close_price")));
        record.setSortKey(
            cursor.getString(cursor.getColumnIndex("total_cost_price")));
        // The price column is read into memo; readProducts does not copy this column at all.
        record.setTag(cursor.getString(cursor.getColumnIndex("stocks_net_value")));
        record.setMemo(cursor.getString(cursor.getColumnIndex("price")));

        record.setSource(
                cursor.getString(cursor.getColumnIndex("closed_total_cost")));
        record.setRegion(
            cursor.getString(cursor.getColumnIndex("closed_netProfit")));

        return record;
    }

    /** The open products (calculate_type "0") among the cursor's rows. */
    public static ArrayList<InvestProductDataObject> readOpenProducts(final Cursor cursor) {
        return readProducts(cursor, true);
    }

    /** The closed products (any other calculate_type) among the cursor's rows. */
    public static ArrayList<InvestProductDataObject> readClosedProducts(final Cursor cursor) {
        return readProducts(cursor, false);
    }

    // Reads the whole cursor from its first row, so one cursor can be read for both lists.
    private static ArrayList<InvestProductDataObject> readProducts(final Cursor cursor, final boolean open) {
        final ArrayList<InvestProductDataObject> products = new ArrayList<InvestProductDataObject>();
        // A null cursor, or one with no rows, gives an empty list rather than null.
        if (cursor == null || !cursor.moveToFirst()) {
            return products;
        }
        do {
            // getString returns null for a NULL column; a null type does not equal "0", so such a
            // row counts as closed.
            final String type = cursor.getString(cursor.getColumnIndex("calculate_type"));
            // Keeps a row only when its open state matches the request. For rows typed "0", "1"
            // and "2", the open call keeps the first row and the closed call keeps the other two.
            // Because continue inside a do-while still evaluates the while condition, skipped rows
            // still advance the cursor.
            if ("0".equals(type) != open) {
                continue;
            }
            final InvestProductDataObject product = new InvestProductDataObject();
            product.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            product.setCalculateType(type);
            product.setProductName(cursor.getString(cursor.getColumnIndex("product_name")));
            product.setProductId(cursor.getString(cursor.getColumnIndex("product_id")));
            product.setProductType(cursor.getString(cursor.getColumnIndex("product_type")));
            product.setStockAmount(cursor.getString(cursor.getColumnIndex("stock_amount")));
            product.setCurrentPrice(cursor.getString(cursor.getColumnIndex("current_price")));
            product.setCostPrice(cursor.getString(cursor.getColumnIndex("cost_price")));
            product.setProfit(cursor.getString(cursor.getColumnIndex("profit")));
            product.setProfitRate(cursor.getString(cursor.getColumnIndex("profit_rate")));
            product.setCloseDate(cursor.getString(cursor.getColumnIndex("close_date")));
            product.setClosePrice(cursor.getString(cursor.getColumnIndex("close_price")));
            product.setTotalCostPrice(cursor.getString(cursor.getColumnIndex("total_cost_price")));
            product.setStocksNetValue(cursor.getString(cursor.getColumnIndex("stocks_net_value")));
            product.setClosedTotalCost(cursor.getString(cursor.getColumnIndex("closed_total_cost")));
            product.setClosedNetProfit(cursor.getString(cursor.getColumnIndex("closed_netProfit")));
            products.add(product);
        } while (cursor.moveToNext());
        // The cursor ends past its last row; a second call still sees every row because it starts
        // with moveToFirst again.
        return products;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected long insertAll(SQLiteDatabase db, List<?> list) {
        long rowId = -1;
        int size = list.size();
        ContentValues values = null;
        for (int i = 0; i < size; i++) {
            // The cast runs before the transaction opens, so an element that is not an
            // ExtendedStockRecord throws out of the method, with earlier rows already committed.
            values = toValues((ExtendedStockRecord) list.get(i));
            // Each record gets its own transaction: a row that fails with SQLException is logged
            // when debug logging is on and skipped, and the loop moves on. The return value is the
            // last insert's row id, which is -1 for an empty list or when that insert fails.
            try {
                db.beginTransaction();
                rowId = db.insert(TABLE_NAME, null, values);
                db.setTransactionSuccessful();

            } catch (SQLException e) {
                e.printStackTrace();
                if (DebugLog.isEnabled()) {
                    DebugLog.log(TABLE_NAME + " table insert encrypt data exception!");
                }
            } finally {
                db.endTransaction();
            }
        }

        return rowId;
    }

    @Override
    public boolean createTable(SQLiteDatabase db) {
        if (DebugLog.isEnabled()) {
            Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");
        }
        try {
            // calculate_type, product_name, product_id, product_type, stock_amount, profit and
            // profit_rate are NOT NULL, so a record with a null in any of these is not stored and
            // db.insert returns -1. The two closed_ totals default to 0 only when an insert omits
            // them; toValues always supplies them, so a null field is stored as NULL.
            SQLiteStatement statement = db.compileStatement("CREATE TABLE IF NOT EXISTS TB_STOCK_PROFIT (_id integer primary key autoincrement,calculate_type text not null,product_name text not null,product_id text not null,product_type text not null,stock_amount text not null,current_price text,cost_price text,profit text not null,profit_rate text not null,close_date text,close_price text,total_cost_price text,stocks_net_value text,price text,closed_total_cost text default 0,closed_netProfit text default 0);");
            statement.execute();
            statement.close();
            return true;
        } catch (Exception ex) {
            if (DebugLog.isEnabled()) {
                Log.e(tableName, "TBStockProfitTable.onCreate exception", ex);
            }
            return false;
        }
    }

    @Override
    public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DebugLog.isEnabled()) {
            Log.i(tableName,
                  tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + oldVersion
                  + " newVersion=" + newVersion);
        }
        // Upgrades only log; the schema stays as created for every version pair.
        return true;
    }

    @Override
    public boolean checkTable() {
        if (sInitialized) {
            return true;
        } else {
            sInitialized = super.checkTable();
            return sInitialized;
        }
    }

    /**
     * A null entity returns an empty ContentValues. Otherwise every column except _id is filled,
     * and _id is left for SQLite's autoincrement.
     */
    public ContentValues toValues(Object entity) {

        final ContentValues values = new ContentValues();

        if (entity == null) {
            return values;
        }

        ExtendedStockRecord record = (ExtendedStockRecord) entity;

        ContentValues value = new ContentValues();
        // This field-to-column pairing mirrors readRow; a null field is put as null and stored as
        // NULL.
        value.put("calculate_type", record.getProductId());
        value.put("product_name", record.getUserId());
        value.put("product_id", record.getGroupId());
        value.put("product_type", record.getStkCode());
        value.put("stock_amount", record.getStkName());

        value.put("current_price", record.getStkType());
        value.put("cost_price", record.getStkMarketType());
        value.put("profit", record.getSoundFlag());
        value.put("profit_rate", record.getNote());
        value.put("close_date", record.getAlias());

        value.put("close_price", record.getCategory());
        value.put("total_cost_price", record.getSortKey());
        value.put("stocks_net_value", record.getTag());
        value.put("price", record.getMemo());

        value.put("closed_total_cost", record.getSource());
        value.put("closed_netProfit", record.getRegion());

        return value;
    }
}
