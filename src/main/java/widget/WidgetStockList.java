/*
 * Reads a widget's stock lists from a key-value store, using keys built from the app PID and
 * widget UID. List names are stored as "id:name,id:name". Stock lists take the form
 * "id:code,code,@id:...@". When DATABASE_MODE is "2", the stock strings are instead built from
 * FinanceDatabase groups. The public methods parse these strings into maps keyed by list id and
 * return counts, codes or code-name pairs.
 */
package widget;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.db.model.StockRecord;
import app.garriro.FinanceDatabase;
import app.model.DualValue;
import app.net2.StringResourceIds;

/**
 * Stock list helpers 股票清單輔助方法
 */
public class WidgetStockList {
	
	/** App PID */
	private String APP_PID;
	/** 小工具UID */
	private String WIDGET_UID;
	/** 資料庫範圍  ：*/
	private String DATABASE_MODE;
	/** context */
	private Context mContext;
	
	public WidgetStockList(Context context)
	{
		mContext = context;
		// APP_PID must be set first because the UID key is built from it. A missing UID entry
		// becomes "".
		APP_PID = mContext.getString(StringResourceIds.app_pid);
		WIDGET_UID = WidgetDbHelper.bytesToString(WidgetDbHelper.readBytes(context, "AppWidgetUID"+APP_PID));
		DATABASE_MODE =  mContext.getString(StringResourceIds.app_widget_customstock_database_mode);
	}
	
	private static String buildStockCodes(Context context, String APP_PID, String WIDGET_UID)
	{
		// Builds the same "id:code,...@" text the store holds, so both modes share one parser.
		StringBuilder sb = new StringBuilder();
		FinanceDatabase database = new FinanceDatabase(context);
		// The custom cache is reloaded before the groups are read.
		database.reloadCustomCache();
		String[] names = loadIdList(context, APP_PID, WIDGET_UID);
		// The result starts with a list id, and each later list id is preceded by "@", so the ids
		// are separated by "@".
		if(names==null)
			return null;
		
		int i =0;
		for(String name: names)
		{	
			if(i<1)
			{
				sb.append(name).append(":");
			}else
			{
				sb.append("@").append(name).append(":");
			}
			i++;
			
			ArrayList<DualValue> codes = database.getCustomInfosByGroup(APP_PID, WIDGET_UID, name);
			if(codes==null)
			{
				continue;
			}
			
			for(int j=0; j<codes.size();j++)
			{
				// Each element is cast to StockRecord; any other DualValue type throws
				// ClassCastException.
				StockRecord stock = (StockRecord)codes.get(j);
				sb.append(stock.getStkCode()).append(",");
			}
		}
		// For example, list A with 1101 and 2330 plus an empty list B gives "A:1101,2330,@B:@".
		sb.append("@");
		return sb.toString();
	}
	
	private String buildStockNames(Context context, String APP_PID, String WIDGET_UID)
	{
		StringBuilder sb = new StringBuilder();
		FinanceDatabase database = new FinanceDatabase(context);
		String[] names = loadIdList(context, APP_PID, WIDGET_UID);
		if(names==null)
			return null;
		
		int i =0;
		for(String name: names)
		{	
			if(i<1)
			{
				sb.append(name).append(":");
			}else
			{
				sb.append("@").append(name).append(":");
			}
			i++;
			
			ArrayList<DualValue> codes = database.getCustomInfosByGroup(APP_PID, WIDGET_UID, name);
			if(codes==null)
			{
				continue;
			}
			
			for(int j=0; j<codes.size();j++)
			{
				StockRecord stock = (StockRecord)codes.get(j);
				sb.append(stock.getStkName());
				// The literal "0x012" follows each name as a separator. parseItemMap splits on it
				// when isOldName is true.
				sb.append("0x012");
			}
		}
		sb.append("@");
		return sb.toString();
	}
	
	/**
	 * 讀取id List
	 * @return String idlist
	 */
	public static String[] loadIdList(Context context, String APP_PID, String WIDGET_UID)
	{
		// bytesToString turns a missing entry into "", and splitting that yields one empty id.
		String stksString = WidgetDbHelper.bytesToString(WidgetDbHelper.readBytes(context, "LIST_ID_" + APP_PID + "_" + WIDGET_UID));
		if(stksString==null)
			return null;
		
		return stksString.split(",");
	}
	
	/**
	 * 解析id map
	 * @param ids stock ids
	 * @return map of list id to stock ids
	 */
	private Map<String, String[]> parseStockMap(String[] ids)
	{
		return parseItemMap(ids,false);
	}
	
	private Map<String, String[]> parseItemMap(String[] items,boolean isOldName)
	{
		Map<String, String[]> idMap = new HashMap<String, String[]>();
		String[] name;
		
		if(items==null || items.length==0)
			return idMap;
		
		for(String item : items)
		{
			// "A:1101,2330," yields key A with ["1101","2330"], because split drops trailing
			// empties. "B:" yields B with an empty array.
			name = item.split("\\:");
			
			// An item of only colons splits to length 0 and is skipped. A repeated key overwrites
			// the earlier entry.
			if(name.length!=0)
				idMap.put(name[0], isOldName? (name.length>1 ? name[1].trim().split("0x012") : new String[0]) : (name.length>1 ? name[1].trim().split("\\,") :new String[0]));
		}
		return idMap;
	}
	
	public String findValue(String listId){
		// Ids are compared case-insensitively; an unknown id gives "".
		ArrayList<String[]> lists = loadListNames();
		for (String[] list: lists)
		{
			if (list[0].equalsIgnoreCase(listId)) return list[1];
		}
		
		return "";
	}


	
	/**
	 * 讀取List Name
	 * @return List<List names>
	 */
	public ArrayList<String[]> loadListNames() {
		ArrayList<String[]> names = new ArrayList<String[]>();
		
		String strInfo = WidgetDbHelper.bytesToString(WidgetDbHelper.readBytes(mContext, "LIST_NAME_" + APP_PID + "_" + WIDGET_UID));
		String[] nameEntries = strInfo.split("\\,");
		for (String nameEntry : nameEntries)
		{
			String[] NameItems = nameEntry.split("\\:");
			// Entries without a colon are dropped. Callers read only [0] as id and [1] as name.
			if(NameItems.length>=2)
			{
				names.add(NameItems);
			}
		}
		return names;
	}

	/**
	 * Get stock list count list<listId, listName,length>
	 * @return ArrayList<String[]> stock count list
	 */
	public ArrayList<String[]> getStockCounts() {
		ArrayList<String[]> stks = new ArrayList<String[]>();
		ArrayList<String[]> names = loadListNames();
		String strInfo;
		
		// Mode "2" builds from the database, and a null result is treated as empty text.
		if(DATABASE_MODE.equals("2"))
		{
			strInfo = buildStockCodes(mContext, APP_PID, WIDGET_UID);
			if(strInfo==null)
				strInfo = "";
		}
		else
			strInfo = WidgetDbHelper.bytesToString(WidgetDbHelper.readBytes(mContext, "LIST_STK_" + APP_PID + "_" + WIDGET_UID));
		String[] stkInfo = strInfo.split("\\@");
		
		Map<String, String[]> stkMap = parseStockMap(stkInfo);
		for (String[] name : names) {
			String key = name[0];
			String[] stkIds = stkMap.get(key);
			
			// The count is "0" when the list has no stock entry or an empty one. Rows follow the
			// order of loadListNames.
			if(stkIds==null || stkIds.length<=0)
			{
				stks.add(new String[]{key, name[1], "0"});
			}else
			{
				stks.add(new String[]{key, name[1], Integer.toString(stkIds.length)});
			}
		}
		return stks;
	}
	
	/**
	 * get stock list by list id 根據清單id取得清單內股票
	 * 
	 * @param listId list id
	 * @param etf 是否排除ETF
	 * @return stk codes
	 */
	public List<String> getStockCodes (String listId, boolean etf) {
		String strInfo;
		Map<String, String[]> stkMap;
		if(DATABASE_MODE.equals("2"))
		{
			strInfo = buildStockCodes(mContext, APP_PID, WIDGET_UID);
			stkMap = parseStockMap(strInfo.split("\\@"));
		}
		else
		{
			strInfo = WidgetDbHelper.bytesToString(WidgetDbHelper.readBytes(mContext, "LIST_STK_" + APP_PID + "_" + WIDGET_UID));
			stkMap = parseStockMap(strInfo.split("\\@"));
		}
		String[] ids = stkMap.get(listId);
		List<String> codeList = new LinkedList<String>();
		if(ids!=null && ids.length!=0){
			// When etf is true, ids containing ".IF", ".US" or ".HK" are left out. The LinkedList
			// keeps the stored order.
			if (etf) {
				for (String id : ids) {
					if (id.contains(".IF") || id.contains(".US") || id.contains(".HK")) continue;
					codeList.add(id);
				}
			} else {
				for (String id : ids) {
					codeList.add(id);
				}
			}
		}
		return codeList;
	}
	
	/**
	 * get stock list by list id 根據清單id取得清單內股票
	 * 
	 * @param listId list id
	 * @param etf 是否排除ETF
	 * @return stock code and name pairs
	 */
	public ArrayList<String[]> getStockPairs (String listId, boolean etf) {
		ArrayList<String[]> codeNameList = new ArrayList<String[]>();
		String strInfo;
		String strNames;
		Map<String, String[]> stkMap;
		Map<String, String[]> nameMap ;
	
		if(DATABASE_MODE.equals("2"))
		{
			strInfo = buildStockCodes(mContext, APP_PID, WIDGET_UID);
			stkMap = parseStockMap(strInfo.split("\\@"));
			strNames = buildStockNames(mContext, APP_PID, WIDGET_UID);
			// Built names use the "0x012" separator, so they are split with isOldName true. Stored
			// names at 831 are split on commas.
			nameMap = parseItemMap(strNames.split("\\@"),true);
		}
		else
		{
			strInfo = WidgetDbHelper.bytesToString(WidgetDbHelper.readBytes(mContext, "LIST_STK_" + APP_PID + "_" + WIDGET_UID));
			stkMap = parseStockMap(strInfo.split("\\@"));
			strNames = WidgetDbHelper.bytesToString(WidgetDbHelper.readBytes(mContext, "LIST_STK_NAME_" + APP_PID + "_" + WIDGET_UID));
			nameMap = parseStockMap(strNames.split("\\@"));
		}
		
		
		String[] ids = stkMap.get(listId);
		String[] stkNames = nameMap.get(listId);
		if(ids!=null && ids.length>0){
			// Names are paired with codes by position. If they are missing or differ in count,
			// each code is used as its own name.
			if(stkNames==null || stkNames.length!=ids.length)
			{
				if (etf) {
					for (String id : ids) {
						if (id.contains(".IF") || id.contains(".US") || id.contains(".HK")) continue;
						codeNameList.add(new String[]{id,id});
					}
				} else {
					for (String id : ids) {
						codeNameList.add(new String[]{id,id});
					}
				}
			}else
			{
				for (int i=0; i<ids.length; i++) {
					
					if (etf) {
						if (ids[i].contains(".IF") || ids[i].contains(".US") || ids[i].contains(".HK")) continue;
						codeNameList.add(new String[]{ids[i],stkNames[i]});
					} else {
						codeNameList.add(new String[]{ids[i],stkNames[i]});
					}

				}
			}
		}
		
		return codeNameList;
	}
}
