package com.drateto.appwidget.sqlite.object;

import schema.StockItem;

import java.util.List;

/**
 * The data table object that wrap a data table.
 */

public class DataTable {
    /**
     * Column type of database.
     */
    public enum DataType {
        TEXT("TEXT"), INTEGER("INTEGER");

        private final String mType;

        DataType(String type) {
            mType = type;
        }

        @Override
        public String toString() {
            return mType;
        }
    }

    /**
     * Table name in database.
     */
    private String tableName;
    /**
     * The columns in this table.
     */
    private List<StockItem> columns;

    /**
     * Build table creating sql.
     *
     * @return table creating sql, or null when the table has no name or columns
     */
    public String buildCreateSql() {
        // Stays null when the name is null or empty or there are no columns, so callers get null
        // rather than malformed SQL.
        StringBuffer sqlSb = null;
        if (tableName != null && !tableName.equals("")
                && columns != null && columns.size() > 0) {
            sqlSb = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
            sqlSb.append(tableName);
            sqlSb.append(" (");
            for (int i = 0; i < columns.size(); ++i) {
                sqlSb.append(columns.get(i).getName());
                sqlSb.append(" ");
                // The type string is upper-cased, so a column of type "text" is written as TEXT.
                sqlSb.append(columns.get(i).getType().toUpperCase());
                if (columns.get(i).isPrimaryKey()) {
                    sqlSb.append(" PRIMARY KEY");
                    // AUTOINCREMENT is written only after PRIMARY KEY; an auto-increment flag on a
                    // column that is not a key is ignored.
                    if (columns.get(i).isAutoIncrement()) {
                        sqlSb.append(" AUTOINCREMENT");
                    }
                }
                // The last column closes the list; for example, columns a TEXT and b INTEGER give
                // "CREATE TABLE IF NOT EXISTS T (a TEXT, b INTEGER)".
                if (i == columns.size() - 1) {
                    sqlSb.append(")");
                } else {
                    sqlSb.append(", ");
                }
            }
        }
        return sqlSb == null ? null : sqlSb.toString();
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setColumns(List<StockItem> columns) {
        this.columns = columns;
    }

}
