/*
 * Represents one sub-catalog: a code and name plus its entries, keyed by entry code in insertion
 * order. parseEntry turns one comma-separated record into an Entry tagged with this sub-catalog's
 * code and hands it to addEntry, which keeps the first entry for each code. findByName and
 * getEntries then read the map in that order.
 */
package com.drateto.securities.object;

import android.text.TextUtils;
import android.util.Log;

import app.prefs2.DebugLog;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class EOSubCatalog
{
	/**
	 * One catalog item; parentCode is the owning sub-catalog's code, and flagged carries the flag
	 * passed to parseEntry.
	 */
	public static class Entry {
        public String parentCode;
        public boolean flagged;
        public String name;
        public String code;
        public String type;
        public boolean enabled;
        
        public Entry(String s)
        {
            parentCode = s;
        }
    }
	
	public String code;
	public String name;
	public Map<String, Entry> entries;
	
	public EOSubCatalog()
	{
		entries = new LinkedHashMap<String, EOSubCatalog.Entry>();
	}
	
	
	public EOSubCatalog(String catalogParm, String nameParm)
	{
		this();
		code = catalogParm;
		name = nameParm;
	}
	
	/**
	 * Linear search in insertion order; returns the first entry whose name is exactly equal, or
	 * null for an empty name or no entries.
	 */
	public EOSubCatalog.Entry findByName(String name)
	{
		if (!TextUtils.isEmpty(name) && !isEmpty())
        {
            Iterator iterator = entries.entrySet().iterator();
            do
            {
                if (!iterator.hasNext())
                {
                    break;
                }
                java.util.Map.Entry eoCatalogEntryParm = (java.util.Map.Entry)iterator.next();
                Entry eoCatalogEntry = (Entry)eoCatalogEntryParm.getValue();
                if (eoCatalogEntry.name.equals(name))
                {
                    return eoCatalogEntry;
                }
            }
            while (true);
        }
        return null;
	}
	
    /**
     * Ignores null; a later entry with an existing code is dropped rather than replacing the
     * first.
     */
    public void addEntry(EOSubCatalog.Entry entry)
    {
        if (entry == null)
        {
            return;
        }
        if (!entries.containsKey(entry.code))
        {
            entries.put(entry.code, entry);
        }
    }
    
    /**
     * Copies the values into a new array in insertion order; an empty map gives a zero-length
     * array.
     */
    public EOSubCatalog.Entry[] getEntries()
    {
        EOSubCatalog.Entry[] arreoCatalogEntryParm = new EOSubCatalog.Entry[entries.size()];
        int i = 0;
        java.util.Map.Entry eoCatalogEntry;
        for (Iterator iterator = entries.entrySet().iterator(); iterator.hasNext(); i++)
        {
            eoCatalogEntry = (java.util.Map.Entry)iterator.next();
            arreoCatalogEntryParm[i] = (Entry)eoCatalogEntry.getValue();
        }

        return arreoCatalogEntryParm;
    }
    
    public boolean isEmpty()
    {
        return entries == null || entries.isEmpty();
    }
    
    /**
     * Reads "enabled,name,type,code": e.g. "y,Foo,T,1234" gives enabled true (Y in either case),
     * name Foo, type T, code 1234. Text without any comma is logged and skipped.
     */
    public void parseEntry(String stringParm, boolean foMarkParm)
    {
        if (stringParm != null && !stringParm.trim().equals(""))
        {
            if (!stringParm.contains(","))
            {
            	if(DebugLog.isEnabled())
            		Log.e("MITAKEAPI", "Response data [" + stringParm + "] not complete,skip parser EOSubCatalog data.");
                return;
            }
            // The trailing comma lets the loop below emit the last field the same way as the
            // others.
            stringParm = stringParm + ",";
            int len = stringParm.length();
            int count = 0;
            int start = 0;
            Entry entry = new Entry(code);
            for(int i = 0; i < len; ++i)
            {	
            	if(stringParm.charAt(i) == ',')
            	{
            		 String str = stringParm.substring(start, i);
                     switch (count)
                     {
                         case 0:
                         	entry.enabled = str != null && str.equalsIgnoreCase("Y");
                             break;

                         case 1:
                         	entry.name = str;
                             break;

                         case 2:
                         	entry.type = str;
                             break;

                         case 3:
                         	entry.code = str;
                             break;

                         // Fields past the fourth are only logged; the entry is still kept.
                         default:
                         	if(DebugLog.isEnabled())
                         		Log.w("MITAKEAPI", "non-defined value at index " + count + " with value:" + str);
                             break;
                     }
                     start = i + 1;
                     count++;
            	}
            }
            // count is the number of fields read; a record with fewer than four, e.g. "Y,A,B"
            // giving count 3, is skipped.
            if(count < 4)
            {
            	if(DebugLog.isEnabled())
            		Log.e("MITAKEAPI", "Response data [" + stringParm + "] not complete,values are less than 4 skip parser EOSubCatalog data.");
                return;
            }
            entry.flagged = foMarkParm;
            addEntry(entry);
        }
    }
	
	public String getCode()
    {
        return code;
    }

	public String getName()
    {
        return name;
    }
}
