/*
 * Holds account menu items grouped by a label, built mainly by parseItemGroups from lines such as
 * "GLIST=Gold,X1;Cash,X2;", where the text before "=" becomes the group key and each "title,code"
 * pair becomes a MenuItem. Each MenuItem gets a stock type and a transaction-area flag from its
 * group label. Items are found, given a new command or removed by their command code across
 * groups. The whole object, its items and stock types can pass through an Android Parcel, and
 * every reader must consume fields in exactly the order its writer wrote them.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccountMenuHelper implements Serializable, Parcelable {
    private static final long serialVersionUID = -421445868091646377L;
    public String type;

    /**
     * Maps a group label to its items in list order; as a HashMap, the order in which the finders
     * and setItemCommand visit groups is not fixed, so the first match wins when a code appears in
     * several groups.
     */
    public Map<String, List<MenuItem>> itemGroups = new HashMap<>();

    public static class MenuItem implements Serializable, Parcelable {
        private static final long serialVersionUID = -5261811622074153401L;
        public String menuType;
        //項目名稱
        public String itemName;
        //訊息
        public String itemCommand;
        //代碼
        public String itemCommandCode;
        //指定該項目是屬於在交易/分析區(true in 交易/false in分析區)
        public boolean isPositionTransactionArea;

        /**
         * Derived from the label passed to the constructor; assigning menuType later does not
         * recompute it.
         */
        public MenuStockType menuStockType;

        /**
         * Index of the item within its group list, set to the list size by insertItem and
         * renumbered from 0 by removeItem after a deletion.
         */
        public int position;

        public MenuItem(String menuType) {
            // Reads the argument before menuType is stored; the argument must be non-null, since
            // it is compared with equals.
            assignStockType(menuType);
            this.menuType = menuType;
            this.itemName = "";
            this.itemCommand = "";
            this.itemCommandCode = "";
            this.isPositionTransactionArea = false;

        }

        /**
         * Maps plain and T-prefixed labels to one stock type, e.g. both "GLIST" and "TGLIST" give
         * GO, and HKLIST and HKSTK give HK; any other label, including "STKLIST" or "", gives
         * UNDEFINE.
         */
        private void assignStockType(String menuType) {
            if (menuType.equals(LIST) || menuType.equals(TLIST)) {
                menuStockType = MenuStockType.SO;
            } else if (menuType.equals(FOLIST) || menuType.equals(TFOLIST)) {
                menuStockType = MenuStockType.FO;
            } else if (menuType.equals(GLIST) || menuType.equals(TGLIST)) {
                menuStockType = MenuStockType.GO;
            } else if (menuType.equals(ELIST) || menuType.equals(TELIST)) {
                menuStockType = MenuStockType.EO;
            }else if(menuType.equals(HKLIST) || menuType.equals(HKSTK)){
                menuStockType = MenuStockType.HK;
            }else if(menuType.equals(ILIST) || menuType.equals(TILIST)){
                menuStockType = MenuStockType.IO;
            }else {
                menuStockType = MenuStockType.UNDEFINE;
            }

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match createFromParcel exactly; the stock type travels as its
            // ordinal, so writer and reader must share the same constant order.
            dest.writeInt(this.menuStockType.ordinal());
            dest.writeString(this.menuType);
            dest.writeString(this.itemName);
            dest.writeString(this.itemCommand);
            dest.writeString(this.itemCommandCode);
            // writeValue boxes the boolean so createFromParcel can read it back with readValue and
            // cast it.
            dest.writeValue(this.isPositionTransactionArea);
            dest.writeInt(this.position);
        }

        public static final Creator<MenuItem> CREATOR = new Creator<MenuItem>() {

            @Override
            public MenuItem createFromParcel(Parcel source) {
                // The empty label yields UNDEFINE, which the parcelled stock type and fields then
                // overwrite.
                MenuItem item = new MenuItem("");
                item.menuStockType = MenuStockType.values()[source.readInt()];
                item.menuType = source.readString();
                item.itemName = source.readString();
                item.itemCommand = source.readString();
                item.itemCommandCode = source.readString();
                item.isPositionTransactionArea = (boolean) source.readValue(Boolean.class.getClassLoader());
                item.position = source.readInt();
                return item;
            }

            @Override
            public MenuItem[] newArray(int size) {
                return new MenuItem[size];
            }
        };
    }

    public enum MenuStockType implements Parcelable {
        UNDEFINE, SO, FO, GO, EO,HK,IO;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcelled as its ordinal; createFromParcel indexes values() with it, so an
            // out-of-range int throws.
            dest.writeInt(this.ordinal());
        }

        public static final Parcelable.Creator<MenuStockType> CREATOR = new Parcelable.Creator<MenuStockType>() {
            public MenuStockType createFromParcel(Parcel in) {
                return MenuStockType.values()[in.readInt()];
            }

            public MenuStockType[] newArray(int size) {
                return new MenuStockType[size];
            }
        };
    }

    public AccountMenuHelper() {
    }

    /**
     * Reads type and then the groups, in the same order writeToParcel writes them.
     */
    public AccountMenuHelper(Parcel in) {
        this.type = in.readString();
        this.itemGroups = readItemGroups(in, MenuItem.CREATOR);
    }

    /**
     * 將某個Menu刪除
     *
     * @param stockGroups
     * @param menuItems
     */
    public void removeItem(String stockGroups, String menuItems) {
        // Nothing happens for a null or blank group or a null or empty code; the code must also
        // exist in some group, checked across all groups by findItemByCode, before the named group
        // is searched.
        if(stockGroups == null || stockGroups.trim().equals("")
                || menuItems == null || menuItems.equals(""))
            return;
        MenuItem menuItem = findItemByCode(menuItems);
        if(menuItem == null)
            return;
        for (Map.Entry<String, List<MenuItem>> entry : this.itemGroups.entrySet()) {
            String elName = entry.getKey();
            if (elName.equals(stockGroups)) {
                List<MenuItem> el = this.itemGroups.get(elName);
                boolean isDelete = false;
                // Iterator.remove deletes every item with the code without breaking the ongoing
                // iteration.
                Iterator<MenuItem> iterator = el.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().itemCommandCode.equals(menuItems)) {
                        iterator.remove();
                        isDelete = true;
                    }
                }
                // Renumbers the remaining items 0, 1, 2…; e.g. removing the middle item of
                // positions 0, 1, 2 leaves the last item at 1.
                if (isDelete) {
                    int position = 0;
                    for (MenuItem menuItem1 : el) {
                        menuItem1.position = position;
                        position++;
                    }
                }
            }
        }
    }

    /**
     * 套用MenuItem Command
     *
     * @param replaceValue   項目代碼
     * @param replaceContent 新的Command
     */
    public void setItemCommand(String replaceValue, String replaceContent) {
        // Every item with a matching code in any group gets the new command, not only the first.
        for (Map.Entry<String, List<MenuItem>> entry : this.itemGroups.entrySet()) {
            for (MenuItem item : entry.getValue())
                if (item.itemCommandCode.equals(replaceValue))
                    item.itemCommand = replaceContent;
        }
    }

    /** Inserts item into stockGroups at position, as insertItem. */
    public void addItem(String stockGroups, MenuItem item, int position) {
        insertItem(stockGroups, item, position);
    }

    /** Removes the items with these codes from stockGroups, as removeItem. */
    public void remove(String stockGroups, String menuItems) {
        removeItem(stockGroups, menuItems);
    }

    /** Gives the item with code itemCode the command, as setItemCommand. */
    public void put(String itemCode, String command) {
        setItemCommand(itemCode, command);
    }

    public void addItem(String stockGroups, MenuItem item) {
        // -1 tells insertItem to append.
        insertItem(stockGroups, item, -1);
    }

    public void insertItem(String stockGroups, MenuItem item, int position) {
        // Null or blank group labels and null items are ignored; a new group list is created on
        // first use.
        if (stockGroups == null || stockGroups.trim().equals("") || item == null)
            return;
        List<MenuItem> items = null;
        if (!this.itemGroups.containsKey(stockGroups)) {
            items = new ArrayList<MenuItem>();
            this.itemGroups.put(stockGroups, items);
        } else {
            items = this.itemGroups.get(stockGroups);
        }
        // An item with the same code is replaced rather than duplicated; the break ends the
        // for-each right after the removal, before its iterator advances over the changed list.
        for (MenuItem temMenuItem : items) {
            if (temMenuItem.itemCommandCode.equals(item.itemCommandCode)) {
                items.remove(temMenuItem);
                break;
            }
        }
        // Set after any duplicate is dropped, e.g. a group of 3 where one item shares the code
        // shrinks to 2, so the new item gets position 2; the value is the list size whatever index
        // is passed.
        item.position = items.size();
        // Any other position must lie in 0..size, as ArrayList.add(int, E) requires.
        if (position == -1)
            items.add(item);
        else
            items.add(position, item);
    }

    public void addMenuItem(String groupName, String itemName, String orderCode) {
        // Blank titles are skipped; the group label serves as both the map key and the item's menu
        // type, so it also fixes the stock type and transaction-area flag.
        if (itemName == null || itemName.trim().equals(""))
            return;
        MenuItem item = new MenuItem(groupName);
        item.itemName = itemName;
        item.itemCommandCode = orderCode;
        item.isPositionTransactionArea = isTransactionArea(groupName);
        addItem(groupName, item);
    }

    /** Whether line is a menu line ("TYPE=..." with a list menu type), as isListMenuType. */
    public static boolean isMenuLine(String line) {
        return isListMenuType(line);
    }

    /** Adds the items of one menu line, as parseItemGroups. */
    public void addLine(String line) {
        parseItemGroups(line);
    }

    /**
     * 判斷是否為此種Type
     *
     * @param type
     * @return
     */
    public static boolean isListMenuType(String type) {
        boolean flag = false;
        if (type != null && !type.trim().equals("")) {
            // Only the text before the first "=" is compared, e.g. "ELIST=a,b;" gives "ELIST" and
            // true; a value with no "=" is false even if it equals a type name.
            if (type.indexOf("=") >= 0) {
                type = type.substring(0, type.indexOf("="));
                // Fifteen labels are accepted; HKSTK is not among them, so "HKSTK=..." returns
                // false even though MenuItem maps HKSTK to HK.
                final int size = 15;
                String[] types = new String[size];
                types[0] = ELIST;
                types[1] = FOLIST;
                types[2] = FUND;
                types[3] = GLIST;
                types[4] = HKLIST;
                types[5] = LIST;
                types[6] = MENU;
                types[7] = STKLIST;
                types[8] = TELIST;
                types[9] = TFOLIST;
                types[10] = TGLIST;
                types[11] = TLIST;
                types[12] = ILIST;
                types[13] = TILIST;
                types[14] = NLIST;
                for (final String accountMenuType : types) {
                    if (type.equals(accountMenuType)) {
                        flag = true;
                        break;
                    }
                }
            }
        }

        return flag;
    }

    //groups label: comma separate for elements(def title and sParam)
    //----STKLIST=證券庫存,140402Q;外幣庫存,140411Q;黃金庫存,TG;集保庫存,140406Q;
    //----ELIST=外幣市值,140407Q;集保庫存,140406Q;
    //----FOLIST=期貨市值,140403Q;
    //----GLIST=黃金市值,140404Q;
    //----HKLIST=港股庫存|市值,140730Q;
    public void parseItemGroups(String data) {
        if (data == null || data.trim().equals(""))
            return;
        if (data.indexOf("=") >= 0) {
            // Splitting on "=" keeps only the text between the first and second "="; e.g.
            // "GLIST=Gold,X1;Cash,X2;" gives group "GLIST" with items Gold/X1 and Cash/X2, each
            // added through addMenuItem, so a repeated code replaces the earlier item.
            String[] el = data.split("=");
            //分析區或者交易區名稱
            String groupLabel = el[0];
            if (el.length > 1) {
                String[] els = el[1].split(";");
                for (String contents : els) {
                    //用","區分 ----證券庫存,140402Q;外幣庫存,140411Q;
                    String[] titles = contents.split(",");
                    // Entries without a comma, such as a bare title, are dropped; parts after the
                    // second comma are ignored.
                    if (titles.length > 1) {
                        String title = titles[0];
                        //140402Q  140411Q
                        String sParam = titles[1];
                        this.addMenuItem(groupLabel, title, sParam);
                    }
                }
            }
        }
    }

    public static final String LIST = "LIST";
    public static final String STKLIST = "STKLIST";
    public static final String GLIST = "GLIST";
    public static final String ELIST = "ELIST";
    public static final String FUND = "FUND";
    public static final String FOLIST = "FOLIST";
    public static final String HKSTK = "HKSTK"; //港股庫存
    public static final String HKLIST = "HKLIST"; //港股庫存+市值
    public static final String MENU = "MENU";

    public static final String TLIST = "TLIST";
    public static final String TGLIST = "TGLIST";
    public static final String TELIST = "TELIST";
    public static final String TFOLIST = "TFOLIST";

    public static final String NLIST = "NLIST";
    public static final String ILIST = "ILIST"; //國內期商品市值
    public static final String TILIST = "TILIST"; //國內期商品庫存

    /**
     * Returns the first item with this code, or null for a null or blank code or no match.
     */
    public MenuItem findItemByCode(String orderCode) {
        if (orderCode == null || orderCode.trim().equals(""))
            return null;
        for (Map.Entry<String, List<MenuItem>> entry : this.itemGroups.entrySet()) {
            for (MenuItem item : entry.getValue())
                if (item.itemCommandCode.equals(orderCode))
                    return item;
        }
        return null;
    }

    /**
     * Performs the same search as findItemByCode, but only null is rejected, so "" can match items
     * whose code was left at the constructor's empty default.
     */
    public MenuItem findItemByCommandCode(String orderCode) {
        if (orderCode == null)
            return null;
        for (Map.Entry<String, List<MenuItem>> entry : this.itemGroups.entrySet()) {
            for (MenuItem item : entry.getValue())
                if (item.itemCommandCode.equals(orderCode))
                    return item;
        }
        return null;
    }


    public MenuItem findItemByName(String name) {
        // TextUtils.isEmpty rejects null and "", but a whitespace-only name is still searched.
        if (TextUtils.isEmpty(name))
            return null;
        for (Map.Entry<String, List<MenuItem>> entry : this.itemGroups.entrySet()) {
            for (MenuItem item : entry.getValue())
                if (item.itemName.equals(name))
                    return item;
        }
        return null;
    }

    public List<MenuItem> getItemsInGroup(String groupName) {
        List<MenuItem> list = new ArrayList<AccountMenuHelper.MenuItem>();
        // A null or blank name gives a new empty list; otherwise the map's own list is returned,
        // null for an unknown group, and changes to it change the group.
        if (groupName == null || groupName.trim().equals(""))
            return list;
        return itemGroups.get(groupName);
    }

    /**
     * 指定該項目是屬於在交易/分析區
     *
     * @param groupName
     * @return
     */
    public boolean isTransactionArea(String groupName) {
        // True only for the five T-prefixed labels; a null name throws.
        return groupName.equals(TLIST) || groupName.equals(TGLIST)
                || groupName.equals(TELIST) || groupName.equals(TFOLIST)
                || groupName.equals(TILIST);
    }


    public static final Parcelable.Creator<AccountMenuHelper> CREATOR = new Parcelable.Creator<AccountMenuHelper>() {

        @Override
        public AccountMenuHelper createFromParcel(Parcel source) {
            return new AccountMenuHelper(source);
        }

        @Override
        public AccountMenuHelper[] newArray(int size) {
            return new AccountMenuHelper[size];
        }
    };

    public Map<String, List<MenuItem>> readItemGroups(Parcel in, Parcelable.Creator<MenuItem> creator) {
        // Reads the count written by writeItemGroups, then for each group its key and its typed
        // list of MenuItems built by the given creator.
        final int size = in.readInt();
        Map<String, List<MenuItem>> map = new HashMap<String, List<MenuItem>>(size);
        for (int i = 0; i < size; ++i) {
            String key = in.readString();
            List<MenuItem> list = new ArrayList<MenuItem>();
            list = in.createTypedArrayList(creator);
            map.put(key, list);
        }
        return map;
    }

    public void writeItemGroups(Parcel dest, int flags, Map<String, List<MenuItem>> itemGroups) {
        dest.writeInt(itemGroups.size());
        for (Map.Entry<String, List<MenuItem>> entry : itemGroups.entrySet()) {
            dest.writeString(entry.getKey());
            // writeTypedList calls MenuItem.writeToParcel for each item, matching
            // createTypedArrayList in readItemGroups.
            dest.writeTypedList(entry.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        writeItemGroups(dest, flags, this.itemGroups);
    }
}
