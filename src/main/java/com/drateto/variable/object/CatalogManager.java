/*
 * Singleton that parses catalog response text into EOSubCatalog objects grouped by catalog type,
 * then answers lookups against one type's list. loadCatalog reads a header line listing catalogs
 * as id,tag pairs, then fills each catalog from later lines keyed by its id. The items field
 * points at one type's list inside catalogMap, and both loadCatalog and setActive repoint it.
 * Every getter reads whatever list items points at. Only setActive changes activeCatalog, which
 * decides the label format used by getCatalogNames.
 */
package com.drateto.variable.object;

import android.util.Log;

import app.prefs2.DebugLog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CatalogManager {

    /**
     * Created lazily by getInstance and then reused for every later call.
     */
    private static CatalogManager instance = null;

    public static boolean useCache;
    public static boolean useSsl;
    public static boolean showDebug;

    /**
     * Starts as ELIST, so getCatalogNames uses the "tag(id)" format until setActive picks another
     * type.
     */
    private String activeCatalog = "ELIST";
    /**
     * Null until loadCatalog or setActive runs. After that it is the same list object stored in
     * catalogMap for the chosen type.
     */
    private ArrayList<Catalog> items;
    /**
     * One list per catalog type, kept in the order in which each type was first requested.
     */
    private Map<String,ArrayList<Catalog>> catalogMap = new LinkedHashMap<>();

    /**
     * Default string per catalog type, read by getDefault and replaced by setDefault.
     */
    private Map<String,String> defaults = new HashMap<>();


    /**
     * Presets the three list types to the same default string.
     */
    private CatalogManager() {
        defaults.put("ELIST", "00000000000000");
        defaults.put("PLIST", "00000000000000");
        defaults.put("OLIST", "00000000000000");
    }

    /**
     * Adds one EOSubCatalog built from an "id,tag" entry. Blank entries are skipped, and so are
     * entries with no tag, such as "01" or "01," (split drops the trailing empty piece). Pieces
     * after the second are ignored, and a repeated id is added a second time.
     */
    private void parseCatalog(String line) {
        if (line == null || line.trim().equals("")) {
            return;
        }
        String[] pieces = line.split("\\,");
        if (pieces.length < 2) {
            return;
        }

        String catalogId = pieces[0];
        String catalogTag = pieces[1];
        EOSubCatalog item = new EOSubCatalog(catalogId, catalogTag);
        items.add(item);

    }

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static CatalogManager getInstance() {
        if (instance == null) {
            instance = new CatalogManager();
        }
        return instance;
    }

    /**
     * Linear, case-sensitive search by id. The first match wins. Returns null when items is unset,
     * empty or has no such id.
     */
    public Catalog findCatalog(String catalogId){
        if(items == null || items.isEmpty()){
            return null;
        }

        for (Catalog catalog:items) {
            if(catalog.getCatalogId().equals(catalogId)){
                return catalog;
            }
        }
        return null;
    }

    /**
     * Builds one label per catalog in header order. Returns null rather than an empty array when
     * there are none.
     */
    public String[] getCatalogNames(){
        if(items == null || items.isEmpty()){
            return null;
        }
        String[] res = new String[items.size()];
        int index = 0;
        for (Catalog catalog:items) {
            // In ELIST mode a catalog with id 01 and tag Foo shows as "Foo(01)". In any other mode
            // it shows as plain "Foo".
            if(activeCatalog.equals("ELIST")){
                res[index++] = catalog.getTag()+"("+catalog.getCatalogId()+")";
            }else{
                res[index++] = catalog.getTag();
            }
        }

        return res;
    }
    
    /**
     * The index is the catalog's position in header order, the same order as getCatalogNames. An
     * index at or past the end gives null. items must already be set by loadCatalog or setActive,
     * and the index must not be negative.
     */
    public String[] getNames(int index){
        if(index >= items.size()){
            return null;
        }
        Catalog catalog = items.get(index);
        if(catalog != null){
            return catalog.getNames();
        }
        return null;
    }

    /**
     * Same index rules as getNames; returns that catalog's keys.
     */
    public String[] getKeys(int index){
        if(index >= items.size()){
            return null;
        }
        Catalog catalog = items.get(index);
        if(catalog != null){
            return catalog.getKeys();
        }
        return null;
    }

    /**
     * Same index rules as getNames; returns that catalog's values.
     */
    public String[] getValues(int index){
        if(index >= items.size()){
            return null;
        }
        Catalog catalog = items.get(index);
        if(catalog != null){
            return catalog.getValues();
        }
        return null;
    }

    /**
     * On the first request for a type, creates and stores an empty list. Repeated calls return
     * that same list object, which loadCatalog later clears and refills in place.
     */
    public ArrayList<Catalog> getCatalogList(String catalogType){
        ArrayList<Catalog> catalogs;
        if(catalogMap.containsKey(catalogType)){
            catalogs = catalogMap.get(catalogType);
        }else{
            catalogs = new ArrayList<>();
            catalogMap.put(catalogType,catalogs);
        }
        return catalogs;

    }

    /**
     * Returns null for a type that never got a default.
     */
    public String getDefault(String catalogType){
        return defaults.get(catalogType);
    }


    /**
     * Expects a header "#EMARK=" or "#OMARK=" followed by ";"-separated id,tag pairs, then one
     * line per catalog in the form id=row;row. Example: "#EMARK=01,Foo;02,Bar" followed by
     * "01=Y,N1,V1,K1;Y,N2,V2,K2" yields catalogs 01 and 02. Catalog 01 holds two items and 02
     * holds none.
     */
    public void loadCatalog(String data, String catalogType) throws ParseException{
        // Repoints items before any check. So even when parsing throws, later getters read
        // catalogType's list, while activeCatalog keeps its old value.
        items = getCatalogList( catalogType);

        if (data == null || data.trim().equals("")) {
            throw new ParseException("Response data empty.", -1);
        }

        // Accepts "\n", "\r\n", "\r" and "\n\r" as line breaks. For example, "a\r\nb" splits into
        // "a" and "b".
        String[] lines = data.split("\n\r?|\r\n?");

        // A header alone fails here. "#EMARK=01,Foo\n" also fails, because split drops the
        // trailing empty line and leaves one element.
        if (lines == null || lines.length < 2) {
            throw new ParseException("Response data format error:" + data, -1);
        }

        // The header value is the text after the first "=". Any text after a second "=" is
        // ignored.
        String[] pieces = lines[0].split("\\=");
        // The key is compared after trimming, so " #OMARK " is accepted.
        if (!pieces[0].trim().equals("#EMARK") && !pieces[0].trim().equals("#OMARK")) {
            throw new ParseException("EOCatalog telegram key invalidate:" + pieces[0], 0);
        }

        if (pieces.length < 2) {
            throw new ParseException("EOCatalog telegram formate invalidate:" + pieces[0], 0);
        }

        if (pieces[1] == null || pieces[1].trim().equals("")) {
            throw new ParseException("EOCatalog value is null.", 0);
        }

        // A value made only of separators, such as ";;", passes the blank check but splits into an
        // empty array and is rejected here.
        String[] catalogs = pieces[1].split("\\;");
        if (catalogs == null || catalogs.length <= 0) {
            throw new ParseException("No EOCatalog :" + pieces[1], 0);
        }
        // Clears only after the header is validated, so a rejected header leaves the type's
        // previous catalogs in place. Callers already holding this list from getCatalogList see
        // the refilled contents.
        items.clear();
        for (String str : catalogs) {
            parseCatalog(str);
        }

        int length = lines.length;
        // Starts after the header. Blank lines are skipped.
        for (int i = 1; i < length; i++) {
            String line = lines[i];
            if (line == null || line.trim().equals("")) {
                continue;
            }
            // "X=a=b" uses only "a". "X=" splits into one piece, so it is skipped, and logged only
            // when DebugLog is enabled.
            pieces = line.split("\\=");
            if (pieces == null || pieces.length <= 1) {
                if (DebugLog.isEnabled()) {
                    Log.e("QUOTEAPI", "Catalog parse error at index " + i + ":" + line);
                }
                continue;
            }
            // Rows whose id was not in the header are dropped without a log. With duplicate header
            // ids, only the first catalog receives rows.
            Catalog catalog = findCatalog(pieces[0]);
            if (catalog != null) {
                // Each ";"-separated row goes to parseLine. Empty pieces from "a;;b" are discarded
                // there by its blank check.
                String[] values = pieces[1].split("\\;");
                if (values == null || values.length <= 0) {
                    continue;
                }
                for (String str : values) {
                    catalog.parseLine(str);
                }
            }

        }
    }
    
    /**
     * Changes both the label format and the list read by every getter. The list is empty if that
     * type was never loaded.
     */
    public void setActive(String activeType){
        this.activeCatalog = activeType;
        items = getCatalogList( activeType);
    }

    /**
     * Replaces any earlier default for the type, including the presets.
     */
    public void setDefault(String type, String defaultValue){
        defaults.put(type,defaultValue);

    }

}
