/*
 * Builds a new database helper for the chosen Database value on each call.
 */
package com.drateto.finance.sqlite;

import android.content.Context;

import app.garriro.FinanceDatabase;
import app.garriro.GarriRoHelper;
import app.garriro.SearchDatabase;

/*
 * 依據data type建構database helper
 * 
 */
public class SQLiteHelperFactory {
	
	/**
	 * Synchronized on the class; a null dbName matches no branch and gives null.
	 */
	public static synchronized GarriRoHelper createHelper(Context input,Database dbName){
		GarriRoHelper instance = null;
		
		if(dbName == Database.DratetoDatabase) instance = new DratetoDatabase(input);
		else if(dbName == Database.FinanceDatabase) instance = new FinanceDatabase(input);
		else if(dbName == Database.SearchDatabase) instance = new SearchDatabase(input);
		return instance;
	}
	
	public static enum Database{
		DratetoDatabase,FinanceDatabase,SearchDatabase
	}
}
