/*
 * Holds one page of tick data for a symbol: paging counters, a row table, parallel name, value,
 * unit and tag lists, and a TickItem list. The no-arg constructor starts those six lists empty.
 * writeToParcel and the protected Parcel constructor exchange the header, the four string lists
 * and the items in one fixed order. rows, the price and volume lists and maxVolume are not
 * parceled, so an unparceled instance has them null or zero.
 */
package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TickData implements Parcelable {

    public String symbol;
    public int pageIndex;
    public int pageCount;
    public int rowCount;
    public int columnCount;
    public ArrayList<String[]> rows;
    public long sequence = -1;

    public ArrayList<String> names;
    public ArrayList<String> values;
    public ArrayList<String> units;
    public ArrayList<String> tags;

    public ArrayList<TickItem> items;

    /**
     * These column and flag numbers are public non-final statics, so a reassignment anywhere
     * changes them for every instance and caller.
     */
    public static int fieldZero = 0;

    public static int fieldOne = 1;
    public static int fieldTwo = 2;
    public static int fieldThree = 3;
    public static int fieldFour = 4;
    public static int fieldFive = 5;

    public static int fieldSix = 6;
    public static int fieldSeven = 7;

    public static int extraSix = 6;
    public static int extraSeven = 7;
    public static int extraEight = 8;

    public static int flagZero = 0;

    public static int flagOne = 1;
    public static int flagTwo = 2;
    public static int flagThree = 3;
    public static int flagFour = 4;
    public static int flagFive = 5;

    /**
     * At this point the fields still hold their initial values, so each of the six lists is
     * freshly created. The paging counters and sequence are then set to an empty-page state.
     */
    public TickData() {
        // rows
        if (rows == null) {
            rows = new ArrayList<>();
        } else {
            rows.clear();
        }

        // names
        if (names == null) {
            names = new ArrayList<>();
        } else {
            names.clear();
        }

        // values
        if (values == null) {
            values = new ArrayList<>();
        } else {
            values.clear();
        }

        // units
        if (units == null) {
            units = new ArrayList<>();
        } else {
            units.clear();
        }

        // tags
        if (tags == null) {
            tags = new ArrayList<>();
        } else {
            tags.clear();
        }

        // items
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        pageIndex = 0;
        pageCount = 0;
        rowCount = 0;
        columnCount = 0;
        sequence = -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these values in this same order, so the two methods must
        // change together.
        dest.writeString(symbol);
        dest.writeInt(pageIndex);
        dest.writeInt(pageCount);
        dest.writeInt(rowCount);
        dest.writeInt(columnCount);
        dest.writeLong(sequence);
        dest.writeStringList(names);
        dest.writeStringList(values);
        dest.writeStringList(units);
        dest.writeStringList(tags);
        dest.writeTypedList(items);
    }

    /**
     * createStringArrayList and createTypedArrayList give null for a list that was written as
     * null. rows is never read, so it stays null in an instance built here.
     */
    protected TickData(Parcel in) {
        symbol = in.readString();
        pageIndex = in.readInt();
        pageCount = in.readInt();
        rowCount = in.readInt();
        columnCount = in.readInt();
        sequence = in.readLong();
        names = in.createStringArrayList();
        values = in.createStringArrayList();
        units = in.createStringArrayList();
        tags = in.createStringArrayList();
        items = in.createTypedArrayList(TickItem.CREATOR);
    }

    public static final Creator<TickData> CREATOR = new Creator<TickData>() {
        @Override
        public TickData createFromParcel(Parcel in) {
            return new TickData(in);
        }

        @Override
        public TickData[] newArray(int size) {
            return new TickData[size];
        }
    };

    // The price and volume columns as RDXParser fills them.
    public ArrayList<String> priceList;
    public ArrayList<String> priceList2;
    public ArrayList<String> volumeList;
    public ArrayList<String> volumeList2;
    public long maxVolume;
}
