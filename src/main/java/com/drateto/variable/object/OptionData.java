/*
 * Holds an option chain for one underlying: name, strike and month arrays, the underlying item,
 * and six insertion-ordered maps that link names, integer codes, keys and type strings to STKItem
 * entries or positions. Setters and put methods fill it and getters read it back; getCodeIndex and
 * getTypeIndex answer -1 for an unknown key. Only the six maps, the underlying item and period go
 * into a Parcel. The arrays, underlyingCode, days and optionType come back null or zero after
 * unparceling, and selected comes back false.
 */
package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

public class OptionData implements Parcelable {
    private final String tag = "OptionData";
    public boolean selected;
    private String underlyingCode;
    private STKItem underlying;
    private int days;
    private int optionType;
    private String[] callNames;
    private String[] putNames;
    private String[] strikes;
    private String[] months;
    private String period;

    /**
     * LinkedHashMap keeps insertion order, which is also the order writeToParcel emits and the
     * Parcel constructor restores.
     */
    private LinkedHashMap<String, STKItem> itemsByName;
    private LinkedHashMap<Integer, String> namesByCode;

    private LinkedHashMap<String, STKItem> itemsByKey;
    private LinkedHashMap<String, Integer> codeIndexes;

    private LinkedHashMap<String, STKItem> itemsByCode;
    private LinkedHashMap<String, Integer> typeIndexes;

    private final boolean enabled = false;

    public OptionData() {
        selected = false;
        itemsByName = new LinkedHashMap<>();
        namesByCode = new LinkedHashMap<>();

        itemsByKey = new LinkedHashMap<>();
        codeIndexes = new LinkedHashMap<>();

        itemsByCode = new LinkedHashMap<>();
        typeIndexes = new LinkedHashMap<>();
    }

    /**
     * Reads the six maps in the order writeToParcel wrote them, each as a count followed by that
     * many key/value pairs; if a key repeats in the stream, the last value wins. STKItem entries
     * are rebuilt with STKItem's class loader.
     */
    public OptionData(Parcel in) {
        selected = false;
        itemsByName = new LinkedHashMap<>();
        namesByCode = new LinkedHashMap<>();

        itemsByKey = new LinkedHashMap<>();
        codeIndexes = new LinkedHashMap<>();

        itemsByCode = new LinkedHashMap<>();
        typeIndexes = new LinkedHashMap<>();

        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            itemsByName.put(in.readString(), in.readParcelable(STKItem.class.getClassLoader()));
        }

        size = in.readInt();
        for (int i = 0; i < size; i++) {
            namesByCode.put(in.readInt(), in.readString());
        }

        size = in.readInt();
        for (int i = 0; i < size; i++) {
            itemsByKey.put(in.readString(), in.readParcelable(STKItem.class.getClassLoader()));
        }

        size = in.readInt();
        for (int i = 0; i < size; i++) {
            codeIndexes.put(in.readString(), in.readInt());
        }

        size = in.readInt();
        for (int i = 0; i < size; i++) {
            itemsByCode.put(in.readString(), in.readParcelable(STKItem.class.getClassLoader()));
        }

        size = in.readInt();
        for (int i = 0; i < size; i++) {
            typeIndexes.put(in.readString(), in.readInt());
        }

        underlying = in.readParcelable(STKItem.class.getClassLoader());
        period = in.readString();
    }

    public String[] getStrikes() {
        return strikes;
    }

    /**
     * Returns -1 for a code that was never registered. Stored values come only from int arguments
     * or readInt, so the unboxing never meets null.
     */
    public int getCodeIndex(String code) {
        if (codeIndexes.containsKey(code))
            return codeIndexes.get(code);
        else
            return -1;
    }

    public String getPeriod() {
        return period;
    }

    public int getDays() {
        return days;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUnderlyingCode() {
        return underlyingCode;
    }

    public String[] getCallNames() {
        return callNames;
    }

    public String[] getPutNames() {
        return putNames;
    }

    /**
     * Looks up itemsByName, the map putItem fills, so the argument must be the same key that
     * putItem was given.
     */
    public STKItem getItem(String code) {
        return itemsByName.get(code);
    }

    /**
     * Returns null when no name was stored for the code.
     */
    public String getName(int code) {
        return namesByCode.get(code);
    }

    /**
     * Returns the live map, not a copy, so changes the caller makes show up in this object and in
     * the next parcel.
     */
    public LinkedHashMap<String, STKItem> getItems() {
        return itemsByName;
    }

    public String[] getMonths() {
        return months;
    }

    public int getTypeIndex(String code) {
        if (typeIndexes.containsKey(code))
            return typeIndexes.get(code);
        else
            return -1;
    }

    public STKItem getUnderlying() {
        return underlying;
    }

    public void setStrikes(String[] strikes) {
        this.strikes = strikes;
    }

    public void putCodeIndex(String code, int index) {
        codeIndexes.put(code, index);
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setUnderlyingCode(String underlyingCode) {
        this.underlyingCode = underlyingCode;
    }

    public void setCallNames(String[] callNames) {
        this.callNames = callNames;
    }

    public void setPutNames(String[] putNames) {
        this.putNames = putNames;
    }

    public void putItem(String name, STKItem item) {
        itemsByName.put(name, item);
    }

    public void putName(int code, String name) {
        namesByCode.put(code, name);
    }

    public void setMonths(String[] months) {
        this.months = months;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each map is written as its size followed by its entries in iteration order, matching the
        // read loops of the Parcel constructor one for one.
        dest.writeInt(itemsByName.size());
        for (Map.Entry<String, STKItem> current : itemsByName.entrySet()) {
            dest.writeString(current.getKey());
            dest.writeParcelable(current.getValue(), flags);
        }

        dest.writeInt(namesByCode.size());
        for (Map.Entry<Integer, String> current : namesByCode.entrySet()) {
            dest.writeInt(current.getKey());
            dest.writeString(current.getValue());
        }

        dest.writeInt(itemsByKey.size());
        for (Map.Entry<String, STKItem> current : itemsByKey.entrySet()) {
            dest.writeString(current.getKey());
            dest.writeParcelable(current.getValue(), flags);
        }

        dest.writeInt(codeIndexes.size());
        for (Map.Entry<String, Integer> current : codeIndexes.entrySet()) {
            dest.writeString(current.getKey());
            dest.writeInt(current.getValue());
        }

        dest.writeInt(itemsByCode.size());
        for (Map.Entry<String, STKItem> current : itemsByCode.entrySet()) {
            dest.writeString(current.getKey());
            dest.writeParcelable(current.getValue(), flags);
        }

        dest.writeInt(typeIndexes.size());
        for (Map.Entry<String, Integer> current : typeIndexes.entrySet()) {
            dest.writeString(current.getKey());
            dest.writeInt(current.getValue());
        }

        // A null underlying is written as a null marker, and readParcelable returns null for it.
        dest.writeParcelable(underlying, flags);
        dest.writeString(period);
    }

    public void putTypeIndex(String type, int index) {
        typeIndexes.put(type, index);
    }

    public void setUnderlying(STKItem underlying) {
        this.underlying = underlying;
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    /**
     * Android calls createFromParcel to rebuild an instance and newArray to allocate typed arrays.
     */
    public static final Parcelable.Creator<OptionData> CREATOR = new Parcelable.Creator<OptionData>() {
        @Override
        public OptionData createFromParcel(Parcel source) {
            return new OptionData(source);
        }

        @Override
        public OptionData[] newArray(int size) {
            return new OptionData[size];
        }
    };
}
