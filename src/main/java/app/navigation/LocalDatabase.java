/*
 * Wraps one SQLite database opened through an inner SQLiteOpenHelper and offers insert, query,
 * update and delete on it. openDatabase stores the name, table list and CREATE statements, builds
 * the helper at version 10, opens the database and runs the CREATE statements. Each data method
 * reopens lazily: when the handle is null, or read-only for the write methods, it rebuilds the
 * helper from the stored name and statements and asks it for a database again. The helper's
 * onUpgrade either hands control to the optional upgrade listener or applies a built-in drop of
 * two tables, then re-runs the CREATE statements.
 */
package app.navigation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import app.events.OnDatabaseUpgradeListener;
import app.prefs2.DebugLog;

import com.drateto.variable.object.CommonInfo;

public class LocalDatabase {
   private Context context;
   protected SQLiteDatabase database;
   private String dbName;
   /**
    * Table names and CREATE statements are kept after opening so delete, update and query can
    * rebuild the helper after close() has set it to null.
    */
   private String[] tables;
   private String[] createStatements;
   /**
    * Non-static inner helper, because its onUpgrade reads upgradeHandler from this instance.
    */
   protected LocalDatabase.OpenHelper helper;
   /**
    * Optional; when null, onUpgrade applies its built-in rule instead of calling a listener.
    */
   private OnDatabaseUpgradeListener upgradeHandler;

   public LocalDatabase(Context context) {
      this.context = context;
   }

   public LocalDatabase(Context context, OnDatabaseUpgradeListener upgradeHandler) {
      this(context);
      this.upgradeHandler = upgradeHandler;
   }

   /**
    * Returns false only if no database handle was obtained. A version of zero or less selects the
    * helper constructor that sets version 10 itself, so both branches give version 10 unless
    * another positive version is passed.
    */
   private boolean initDatabase(String name, int version, String[] tableNames, String[] statements) {
      this.dbName = name;
      this.tables = tableNames;
      this.createStatements = statements;
      if(version > 0) {
         this.helper = new LocalDatabase.OpenHelper(this.context, name, tableNames, statements, null, version);
      } else {
         this.helper = new LocalDatabase.OpenHelper(this.context, name, tableNames, statements, null);
      }

      // If opening for writing throws, the read-only handle is used instead; the write methods
      // then see isReadOnly() and try getWritableDatabase again on their next call.
      try {
         this.database = this.helper.getWritableDatabase();
      } catch (Exception e) {
         e.printStackTrace();
         this.database = this.helper.getReadableDatabase();
      }

      // The CREATE statements run on every open, not only when the file is first made, so each
      // statement must tolerate existing tables, as the IF NOT EXISTS forms do.
      this.helper.onCreate(this.database);
      return this.database != null;
   }

   /**
    * Both the handle and the helper are set to null so the next data call reopens from the stored
    * name and statements instead of using a closed database.
    */
   public void close() {
      if(this.database != null) {
         this.database.close();
         this.database = null;
      }

      if(this.helper != null) {
         this.helper.close();
         this.helper = null;
      }

   }

   /**
    * Returns the number of rows deleted, or 0 when no database could be obtained.
    */
   public long delete(String table, String whereClause, String[] whereArgs) {
      if(this.database == null || this.database.isReadOnly()) {
         if(this.helper == null) {
            // createStatements is null only if openDatabase never ran, so there is nothing to
            // rebuild the helper from.
            if(this.createStatements == null) {
               return 0L;
            }

            this.helper = new LocalDatabase.OpenHelper(this.context, this.dbName, this.tables, this.createStatements, null, 10);
         }

         this.database = this.helper.getWritableDatabase();
         if(this.database == null) {
            NetLog.logWithTag("DBContentProvider-delete", "No wirtable Database..");
            return 0L;
         }
      }

      return this.database.delete(table, whereClause, whereArgs);
   }

   /**
    * Always opens at version 10; a file stored at a lower version triggers onUpgrade while
    * opening.
    */
   public boolean openDatabase(String name, String[] tableNames, String[] statements) {
      return this.initDatabase(name, 10, tableNames, statements);
   }

   /**
    * Returns the new row id, or -1 when no database can be reached or values is null or empty; for
    * example, an empty ContentValues returns -1 without touching the table.
    */
   public long insert(String table, String nullColumnHack, ContentValues values) {
      int failed = -1;
      if(this.database == null || this.database.isReadOnly()) {
         // without a helper, fall back to the finance database
         if(this.helper == null) {
            String[] financeTables = new String[2];
            financeTables[0] = "TB_STOCK_PROFIT";
            financeTables[1] = "TB_CHARGE_INFO";
            String[] financeStatements = new String[2];
            financeStatements[0] = "CREATE TABLE IF NOT EXISTS TB_STOCK_PROFIT (_id integer primary key autoincrement,calculate_type text not null,product_name text not null,product_id text not null,product_type text not null,stock_amount text not null,current_price text,cost_price text,profit text not null,profit_rate text not null,close_date text,close_price text,total_cost_price text,stocks_net_value text,price text,closed_total_cost text default 0,closed_netProfit text default 0);";
            financeStatements[1] = "CREATE TABLE IF NOT EXISTS TB_CHARGE_INFO (charge TEXT DEFAULT 0.001425,charge_discount TEXT DEFAULT 10.0,charge_trade_rate TEXT DEFAULT 0.003,charge_loan_rate TEXT DEFAULT 0.0008);";
            // Sets this.helper through initDatabase, which the getWritableDatabase call below
            // depends on.
            this.openDatabase("drateto.garriro", financeTables, financeStatements);
         }

         this.database = this.helper.getWritableDatabase();
         if(this.database == null) {
            if(DebugLog.isEnabled()) {
               Log.e("DBContentProvider", "No wirtable Database..");
            }

            return (long)failed;
         }
      }

      return values != null && values.size() != 0?this.database.insert(table, nullColumnHack, values):(long)failed;
   }

   public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String orderBy) {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables(table);
      // Reads do not need a writable handle, so only a null handle triggers reopening here.
      if(this.database == null) {
         if(this.helper == null) {
            this.helper = new LocalDatabase.OpenHelper(this.context, this.dbName, this.tables, this.createStatements, null, 10);
         }

         this.database = this.helper.getReadableDatabase();
         if(this.database == null) {
            if(DebugLog.isEnabled()) {
               Log.e("DBContentProvider-query", "No readable database.");
            }

            return null;
         }
      }

      Cursor cursor = builder.query(this.database, columns, selection, selectionArgs, (String)null, (String)null, orderBy);
      // A non-empty cursor is returned already on its first row, so callers can read row one
      // directly; a caller that starts with moveToNext() would skip it. An empty cursor stays
      // before the first row.
      if(cursor.getCount() > 0) {
         cursor.moveToFirst();
      }

      return cursor;
   }

   /**
    * Returns the number of rows changed, or 0 when no writable database can be reached; reopening
    * follows the same steps as delete.
    */
   public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
      if(this.database == null || this.database.isReadOnly()) {
         if(this.helper == null) {
            if(this.createStatements == null) {
               return 0;
            }

            this.helper = new LocalDatabase.OpenHelper(this.context, this.dbName, this.tables, this.createStatements, null, 10);
         }

         this.database = this.helper.getWritableDatabase();
         if(this.database == null) {
            NetLog.logWithTag("DBContentProvider-update", "No writable database.");
            return 0;
         }
      }

      return this.database.update(table, values, whereClause, whereArgs);
   }

   /**
    * SQLiteOpenHelper compares the version given here with the stored one and calls onCreate for a
    * new file or onUpgrade for an older one.
    */
   public class OpenHelper extends SQLiteOpenHelper {
      private String dbName;
      private String[] createStatements;
      private String[] tableNames;

      /**
       * Version is fixed at 10.
       */
      public OpenHelper(Context context, String name, String[] tableNames, String[] createStatements, SQLiteDatabase.CursorFactory factory) {
         super(context, name, factory, 10);
         this.dbName = name;
         this.createStatements = createStatements;
         this.tableNames = tableNames;
      }

      public OpenHelper(Context context, String name, String[] tableNames, String[] createStatements, SQLiteDatabase.CursorFactory factory, int version) {
         super(context, name, factory, version);
         this.dbName = name;
         this.createStatements = createStatements;
         this.tableNames = tableNames;
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
         // Runs each statement in array order; a statement that fails makes execSQL throw, and the
         // remaining statements do not run.
         for(int index = 0; index < this.createStatements.length; ++index) {
            db.execSQL(this.createStatements[index]);
         }

      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         // With no table names the upgrade does nothing, not even the CREATE statements.
         if(this.tableNames != null && this.tableNames.length != 0) {
            if(LocalDatabase.this.upgradeHandler == null) {
               // Built-in rule: the two tables are dropped only when upgrading to version 2 and
               // the product code is FEA or FE1; onCreate below then recreates any table that has
               // a CREATE statement.
               if(newVersion == 2) {
                  String product = CommonInfo.appVersion;
                  if(product.equals("FEA") || product.equals("FE1")) {
                     db.execSQL("DROP TABLE IF EXISTS TB_STOCK_PROFIT");
                     db.execSQL("DROP TABLE IF EXISTS TB_STOCK_TTS");
                  }
               }
            } else {
               LocalDatabase.this.upgradeHandler.onDatabaseChanged(db, oldVersion, newVersion);
            }

            // Runs after either branch, so tables dropped by the listener or by the built-in rule
            // are recreated from the stored statements.
            this.onCreate(db);
         }

      }
   }
}
