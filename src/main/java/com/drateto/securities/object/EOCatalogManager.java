/*
 * Holds product catalogs keyed by type, each a list of sub-catalogs whose entries come from a text
 * response. parseResponse reads a header line naming the sub-catalogs and body lines filling their
 * entries, writing into whichever list setCurrentType last selected. loadCatalog picks that
 * response from a bundle or a cached file, parses it, then caches fresh data and records its
 * version and loaded flag. The lookup and listing methods read the current type's list, so a parse
 * or setCurrentType must run before they return anything.
 */
package com.drateto.securities.object;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.prefs2.DebugLog;
import app.prefs2.FileStorage;
import app.util.AlertToast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class EOCatalogManager
{

	/**
	 * Insertion-ordered, so types keep the order they were first created in; the current type's
	 * list is the same object as currentEntries.
	 */
	private Map<String, ArrayList<EOSubCatalog>> catalogMap;
	/**
	 * Null until setCurrentType first runs; parseResponse calls it before addSubCatalog, so
	 * addSubCatalog always has a list to add to.
	 */
	private ArrayList<EOSubCatalog> currentEntries;
	private String currentType;
	/**
	 * Every type starts at the same default, which getVersion also returns for a type it has never
	 * seen.
	 */
	private Map<String, String> versions;
	/**
	 * Static, yet reset by the constructor, which the singleton runs only once.
	 */
	public static boolean elistLoaded = false;
	public static boolean plistLoaded = false;
	public static boolean olistLoaded = false;

	private static EOCatalogManager instance;

	private EOCatalogManager()
	{
		catalogMap = new LinkedHashMap<String, ArrayList<EOSubCatalog>>();
		currentType = "ELIST";
		versions = new HashMap<String, String>();
		versions.put("ELIST", "00000000000000");
		versions.put("PLIST", "00000000000000");
		versions.put("OLIST", "00000000000000");
		elistLoaded = false;
		plistLoaded = false;
		olistLoaded = false;
	}

	/**
	 * Expects "code,name", e.g. "A,Stocks" adds sub-catalog A named Stocks; blank text or a piece
	 * without a comma is skipped, and fields past the second are ignored.
	 */
	private void addSubCatalog(String subCatalogParm)
	{
		if (subCatalogParm != null && !subCatalogParm.trim().equals(""))
		{
			String[] valuesParm;
			valuesParm = subCatalogParm.split("\\,");
			if (valuesParm.length < 2)
			{
				return;
			}
			String catalogParm = valuesParm[0];
			String nameParm = valuesParm[1];
			EOSubCatalog eoSubCatalog = new EOSubCatalog(catalogParm, nameParm);
			currentEntries.add(eoSubCatalog);
		}
	}

	/**
	 * Creates the single instance on the first call and returns that same one afterwards.
	 */
	public static EOCatalogManager getInstance()
	{
		if (instance == null)
		{
			instance = new EOCatalogManager();
		}
		return instance;
	}

	/**
	 * Linear search of the current type's list; the first sub-catalog with an equal code wins, and
	 * null comes back when none match or nothing is loaded.
	 */
	public EOSubCatalog findSubCatalog(String codeParm)
	{
		if (currentEntries != null && !currentEntries.isEmpty())
		{
			Iterator<EOSubCatalog> iterator = currentEntries.iterator();
			EOSubCatalog eoSubCatalog;
			do
			{
				if (!iterator.hasNext())
				{
					break;
				}
				eoSubCatalog = iterator.next();
				if (eoSubCatalog.getCode().equals(codeParm))
				{
					return eoSubCatalog;
				}
			} while (true);
		}
		return null;
	}

	/**
	 * Returns null for an empty or unset list; otherwise an index outside the list throws from
	 * ArrayList.get.
	 */
	public EOSubCatalog getSubCatalogAt(int index)
	{
		if (currentEntries != null && !currentEntries.isEmpty())
		{
			return currentEntries.get(index);
		}
		return null;
	}

	public String[] getCodes()
	{
		return getCodes(currentType);
	}

	/**
	 * An empty type falls back to currentType; an unknown type or an empty list gives null rather
	 * than an empty array.
	 */
	public String[] getCodes(String typeParm)
	{
		String[] codes = null;
		if (TextUtils.isEmpty(typeParm))
		{
			typeParm = currentType;
		}
		ArrayList<EOSubCatalog> entries = catalogMap.get(typeParm);
		if (entries != null && !entries.isEmpty())
		{
			codes = new String[entries.size()];
			int i = 0;
			EOSubCatalog subCatalog;
			for (Iterator<EOSubCatalog> iterator = entries.iterator(); iterator
					.hasNext(); i++)
			{
				subCatalog = iterator.next();
				codes[i] = subCatalog.getCode();
			}

		}
		return codes;
	}

	public String[] getNames()
	{
		return getNames(currentType);
	}

	/**
	 * ELIST names carry their code, e.g. name Stocks with code A becomes "Stocks(A)"; other types
	 * give the bare name, in list order.
	 */
	public String[] getNames(String typeParm)
	{
		String[] names = null;
		if (TextUtils.isEmpty(typeParm))
		{
			typeParm = currentType;
		}
		ArrayList<EOSubCatalog> entries = catalogMap.get(typeParm);
		if (entries != null && !entries.isEmpty())
		{
			names = new String[entries.size()];
			int i = 0;
			EOSubCatalog subCatalog;
			for (Iterator<EOSubCatalog> iterator = entries.iterator(); iterator
					.hasNext(); i++)
			{
				subCatalog = iterator.next();
				if (typeParm.equals("ELIST"))
				{
					names[i] = subCatalog.getName() + "("
							+ subCatalog.getCode() + ")";
				}
				else
				{
					names[i] = subCatalog.getName();
				}
			}

		}
		return names;
	}

	/**
	 * Never returns null: a missing type gets a new empty list stored under it, so later calls
	 * share that list.
	 */
	public ArrayList<EOSubCatalog> getOrCreateEntries(String typeParm)
	{
		ArrayList<EOSubCatalog> entries = null;
		if (catalogMap.containsKey(typeParm))
		{
			entries = catalogMap.get(typeParm);
		}
		else
		{
			entries = new ArrayList<EOSubCatalog>();
			catalogMap.put(typeParm, entries);
		}
		return entries;
	}

	public String getVersion(String typeParm)
	{
		String strVersion = versions.get(typeParm);
		if (strVersion == null)
		{
			strVersion = "00000000000000";
		}
		return strVersion;
	}

	/**
	 * Needs at least two lines: a header "#EMARK=" or "#OMARK=" listing "code,name" pairs split by
	 * semicolons, then "code=entry;entry" lines. E.g. "#EMARK=A,Stocks" then "A=Y,Foo,T,1234"
	 * gives sub-catalog A with one entry of code 1234. Any header fault throws ParseException
	 * before the current list is cleared.
	 */
	public void parseResponse(String responseParm, String typeParm)
			throws ParseException
	{
		// Runs first, so even a failed parse leaves this type current, with its list created if it
		// was missing.
		setCurrentType(typeParm);
		if (responseParm == null || responseParm.trim().equals(""))
		{
			throw new ParseException("Response data empty.", -1);
		}
		// Splits on \n, \r, \r\n or \n\r, so any of these line endings works.
		String[] lines = responseParm.split("\n\r?|\r\n?");
		if (lines == null || lines.length < 2)
		{
			throw new ParseException("Response data format error:"
					+ responseParm, -1);
		}
		String[] values = lines[0].split("\\=");
		String key0 = values[0].trim();
		if (!key0.equals("#EMARK") && !key0.equals("#OMARK"))
		{
			throw new ParseException(
					"EOCatalog telegram key invalidate:" + values[0], 0);
		}
		if (values.length < 2)
		{
			throw new ParseException("EOCatalog telegram formate invalidate:"
					+ values[0], 0);
		}
		if (TextUtils.isEmpty(values[1]))
		{
			throw new ParseException("EOCatalog value is null.", 0);
		}
		String[] values1 = values[1].split("\\;");
		if (values1 == null || values1.length <= 0)
		{
			throw new ParseException("No EOCatalog :" + values[1], 0);
		}
		// Sub-catalogs are rebuilt from the header, so entries from an earlier parse of this type
		// are dropped with them.
		currentEntries.clear();
		String[] subCatalogs = values1;
		int subCatalogCount = subCatalogs.length;
		for (int i = 0; i < subCatalogCount; i++)
		{
			String valuesParm = subCatalogs[i];
			addSubCatalog(valuesParm);
		}

		// An #OMARK header marks every entry parsed below as flagged.
		boolean isfoMark = key0.equals("#OMARK");
		for (int index = 1, size = lines.length; index < size; index++)
		{
			String linesParm = lines[index];
			if (linesParm == null || linesParm.trim().equals(""))
			{
				continue;
			}
			// Only the first two pieces around '=' are used, so text after a second '=' is lost; a
			// line without '=' is logged and skipped.
			String[] valuesx = linesParm.split("\\=");
			if (valuesx == null || valuesx.length <= 1)
			{
				if(DebugLog.isEnabled())
					Log.e("MITAKEAPI", "Catalog parse error at index " + index
						+ ":" + linesParm);
			}
			else
			{
				String eoCatalogCode = valuesx[0];
				// Lines whose code the header did not name are ignored without a log.
				EOSubCatalog target = findSubCatalog(eoCatalogCode);
				if (target != null)
				{
					String eoCatalogValue = valuesx[1];
					String eoCatalogValues[] = eoCatalogValue.split("\\;");
					if (eoCatalogValues != null && eoCatalogValues.length > 0)
					{
						String entryValues[] = eoCatalogValues;
						int entryCount = entryValues.length;
						for (int j = 0; j < entryCount; j++)
						{
							String eoCatalogValuex = entryValues[j];
							target.parseEntry(eoCatalogValuex, isfoMark);
						}

					}
				}
			}
		}
	}
	
	/**
	 * Only ELIST is handled; any other type returns false without loading. STATUS 0 or 2 prefers
	 * the cached ELIST.txt, falling back to the bundle's DATA and caching it; STATUS 1 prefers
	 * DATA, falling back to the cache. A missing STATUS reads as 0 through Bundle.getByte.
	 */
	public boolean loadCatalog(Context context, Bundle bundle, String type){
		byte[] buff = null;
		// set once the data has been taken from the local cache file
		boolean isLocal = false;
		if(type.equals("ELIST"))
		{
			String elist = type + ".txt";
			String resp;
			try
			{
				if(bundle.getByte("STATUS") == 0 || bundle.getByte("STATUS") == 2)
				{
					isLocal = true;
					buff = FileStorage.readFile(context, elist);
					if(buff == null)
					{
						buff = bundle.getByteArray("DATA");
						FileStorage.saveFile(context, elist, buff);
					}
				}
				else if(bundle.getByte("STATUS") == 1)
				{
					buff = bundle.getByteArray("DATA");
					if(buff == null)
					{
						isLocal = true;
						buff = FileStorage.readFile(context, elist);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// When the failure came before the cache was tried, it is tried now; otherwise the
				// null check below gives the cache one more attempt.
				if(!isLocal)
				{
					buff = FileStorage.readFile(context, elist);
				}
			}
			try {
				// With no data from bundle or cache a toast is shown and loading fails; a parse
				// error below ends the same way.
				if(buff == null)
				{
					buff = FileStorage.readFile(context, elist);
					if(buff == null)
					{
						AlertToast.show(context, "查無符合的金融商品");
						return false;
					}
				}
				resp = FileStorage.decodeUtf8Trimmed(buff);
				parseResponse(resp,type);
				// Only fresh bundle data is written back to the cache and has its VERSION
				// recorded; cached data keeps the stored version.
				if( bundle.getByte("STATUS") == 1 ){
					if(!isLocal){
						FileStorage.saveFile(context, elist, buff);
						setVersion( type ,FileStorage.decodeUtf8Trimmed(bundle.getByteArray("VERSION")));
					}
				}
				byte stockCatlogeType = -1;
				// Each case confirms the type with equals, so only an exact match sets a loaded
				// flag below.
				switch(type.hashCode())
				{
				case 66059875:
					if(type.equals("ELIST"))
					{
						stockCatlogeType = 0;
					}
					break;

				case 76218606:
					if (type.equals("PLIST"))
					{
						stockCatlogeType = 1;
					}
				break;
				}
				switch(stockCatlogeType)
				{
				case 0:
					elistLoaded = true;
				break;

				case 1:
					plistLoaded = true;
				break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				AlertToast.show(context, "查無符合的金融商品");
				return false;
			}
			setCurrentType(type);
		return true;
		}
		return false;
	}

	public void setCurrentType(String typeParm)
	{
		currentType = typeParm;
		currentEntries = getOrCreateEntries(typeParm);
	}

	public void setVersion(String typeParm, String versionParm)
	{
		versions.put(typeParm, versionParm);
	}

}
