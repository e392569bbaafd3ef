package app.widgetstore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DatabaseTable;
import app.db.WidgetTable;
import app.db.model.ListItem;
import app.garriro.GarriRoHelper;

/**
 * 小工具設定的資料庫 (widgets of the builds without the MTK widget set, IsMTKWidget false): only
 * the WIDGET table, in its own database file.
 */
public class LegacyWidgetStore extends GarriRoHelper {

	private static final String DB_NAME = "widget.garriro";
	private static final int DB_VERSION = 1;

	public LegacyWidgetStore(Context context) { super(context, DB_NAME, null, DB_VERSION); }

	private WidgetTable widgetTable() {
		WidgetTable widgetTable = (WidgetTable) getTable("WIDGET");
		if (widgetTable == null || !widgetTable.checkTable()) {
			return null;
		}
		return widgetTable;
	}

	public boolean updateWidget(int id, ListItem item) {
		WidgetTable widgetTable = widgetTable();
		return widgetTable != null && widgetTable.save(id, item.first());
	}

	public boolean isWidgetVisible(int id) {
		WidgetTable widgetTable = widgetTable();
		return widgetTable != null && widgetTable.hasId(id);
	}

	public int getWidgetCount() {
		WidgetTable widgetTable = widgetTable();
		return widgetTable == null ? 0 : widgetTable.count();
	}

	public int[] getWidgetIds(int widgetType) {
		WidgetTable widgetTable = widgetTable();
		if (widgetTable == null) {
			return null;
		}
		int[] ids = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			cursor = widgetTable.queryIdsByType(db, widgetType);
			if (cursor != null) {
				final int count = cursor.getCount();
				final int columnId = cursor.getColumnIndex("Id");
				ids = new int[count];
				for (int i = 0; i < count; ++i) {
					ids[i] = cursor.getInt(columnId);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			ids = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return ids;
	}

	public ListItem getWidgetItem(int id) {
		WidgetTable widgetTable = widgetTable();
		return widgetTable == null ? null : widgetTable.queryById(id).second();
	}

	public void removeWidget(int id) {
		WidgetTable widgetTable = widgetTable();
		if (widgetTable != null) {
			widgetTable.deleteById(id);
		}
	}

	@Override
	public DatabaseTable createTable(String tableName) {
		if (tableName.equals("WIDGET")) {
			return new WidgetTable(this, DB_NAME, DB_VERSION);
		}
		return null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		initTable(db, "WIDGET");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		upgradeTable(db, "WIDGET", oldVersion, newVersion);
	}

	@Override
	public void clearTables(SQLiteDatabase db, int version) {
		dropTable(db, "WIDGET");
	}
}
