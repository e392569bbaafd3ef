/*
 * Defines the schema of a table named COMMENT with two TEXT columns, Stock_Id and Comment, and
 * passes it to SqliteDataTableBase through setTableData. The enum supplies the column names and
 * DataTable.DataType supplies the type strings.
 */
package com.drateto.appwidget.sqlite.table;

import schema.StockItem;

import android.database.sqlite.SQLiteOpenHelper;

import app.database.SqliteDataTableBase;

import com.drateto.appwidget.sqlite.object.DataTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment table.
 */

public class CommentHelper extends SqliteDataTableBase<Object> {
    /**
     * The comment information.
     */
    public enum CommentTitle {
        /**
         * The toString values are the literal column names used in the schema.
         */
        STOCK_ID("Stock_Id"),
        COMMENT("Comment"),
        ;
        private final String mTitle;

        CommentTitle(String title) {
            mTitle = title;
        }

        @Override
        public String toString() {
            return mTitle;
        }
    }

    /**
     * Initial this database.
     *
     * @param factory database helper
     * @param name    database name
     * @param version database version
     */
    public CommentHelper(SQLiteOpenHelper factory, String name, int version) {
        // The base class is set up with the factory, name and version before the table data is
        // assigned.
        super(factory, name, version);
        //set schema
        List<StockItem> schema = new ArrayList<StockItem>(2);
        // Stock_Id uses the four-argument StockItem constructor with the flags true and false;
        // Comment uses the two-argument form.
        schema.add(new StockItem(CommentTitle.STOCK_ID.toString(), DataTable.DataType.TEXT.toString(), true, false));
        schema.add(new StockItem(CommentTitle.COMMENT.toString(), DataTable.DataType.TEXT.toString()));
        setTableData("COMMENT", schema);
    }
}
