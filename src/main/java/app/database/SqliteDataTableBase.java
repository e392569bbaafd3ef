package app.database;

import android.database.sqlite.SQLiteOpenHelper;

import com.drateto.appwidget.sqlite.object.DataTable;

import java.util.List;

import schema.StockItem;

/**
 * Base of a table kept in a SQLite database: a subclass names the table and its columns with
 * setTableData, which creates the table when it does not exist yet.
 *
 * @param <T> the row type of the subclass
 */
public class SqliteDataTableBase<T> {
    protected final SQLiteOpenHelper factory;
    protected final String name;
    protected final int version;
    protected final DataTable table = new DataTable();

    public SqliteDataTableBase(SQLiteOpenHelper factory, String name, int version) {
        this.factory = factory;
        this.name = name;
        this.version = version;
    }

    protected void setTableData(String tableName, List<StockItem> columns) {
        table.setTableName(tableName);
        table.setColumns(columns);
        String sql = table.buildCreateSql();
        if (sql != null && factory != null) {
            factory.getWritableDatabase().execSQL(sql);
        }
    }
}
