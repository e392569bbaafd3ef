/*
 * Holds a shared catalogue of strategy entries split into a single side and a double side, filled
 * one StrategyDetailInfo at a time by addInfo according to its otype. Each side keeps names and
 * types as parallel lists in insertion order, plus a map from type to entry. A position picked
 * from getSingleTypes or getDoubleTypes is turned back into an entry by getSingleDetail or
 * getDoubleDetail. The whole state can be copied out and back through a Bundle or a Parcel.
 */
package com.drateto.securities.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.BundleUtils;
import app.util.ParcelHelper;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class StrategyInfo implements Parcelable {
    /**
     * Shared instance created lazily by getInstance; reset sets it back to null, so the next
     * getInstance call returns a new, empty object.
     */
    private static StrategyInfo instance = null;

    /**
     * Names and types on each side are appended together, so index i of a names list matches index
     * i of the types list on the same side.
     */
    private LinkedList<String> singleNames = new LinkedList<String>();
    private LinkedList<String> doubleNames = new LinkedList<String>();
    private LinkedList<String> singleTypes = new LinkedList<String>();
    private LinkedList<String> doubleTypes = new LinkedList<String>();

    /**
     * Keyed by type. A second entry with a type already used replaces the map value while the type
     * list gains a duplicate, so both positions then resolve to the later entry.
     */
    private LinkedHashMap<String, StrategyDetailInfo> singleEntries = new LinkedHashMap<String, StrategyDetailInfo>();
    private LinkedHashMap<String, StrategyDetailInfo> doubleEntries = new LinkedHashMap<String, StrategyDetailInfo>();

    public StrategyInfo() {
    }

    public static synchronized StrategyInfo getInstance() {
        if (StrategyInfo.instance == null) {
            StrategyInfo.instance = new StrategyInfo();
        }
        return StrategyInfo.instance;
    }

    public static void reset() {
        StrategyInfo.instance = null;
    }

    /**
     * An otype other than the five checked here is ignored, and a null otype throws
     * NullPointerException on the first equals call.
     */
    public void addInfo(StrategyDetailInfo info) {
        // "00"、"03"、"04" 同時列入單式與複式
        if (info.getOtype().equals("00")
                || info.getOtype().equals("03")
                || info.getOtype().equals("04")) {
            singleNames.add(info.getName());
            singleTypes.add(info.getType());
            singleEntries.put(info.getType(), info);

            doubleNames.add(info.getName());
            doubleTypes.add(info.getType());
            doubleEntries.put(info.getType(), info);
        } else if (info.getOtype().equals("01")) {
            singleNames.add(info.getName());
            singleTypes.add(info.getType());
            singleEntries.put(info.getType(), info);
        } else if (info.getOtype().equals("02")) {
            doubleNames.add(info.getName());
            doubleTypes.add(info.getType());
            doubleEntries.put(info.getType(), info);
        }
    }

    public Object[] getSingleTypes() {
        // restoreFromBundle replaces this list with whatever BundleUtils returns, so a null is
        // swapped for an empty list before use.
        if (singleTypes == null) {
            singleTypes = new LinkedList<String>();
        }

        // A non-empty result comes from toArray and has runtime type Object[], while an empty
        // result is a String[], so only the empty result can be cast to String[].
        if (!singleTypes.isEmpty()) {
            return singleTypes.toArray();
        } else {
            return new String[] {};
        }
    }

    /**
     * Same null guard and return types as getSingleTypes, for the double side.
     */
    public Object[] getDoubleTypes() {
        if (doubleTypes == null) {
            doubleTypes = new LinkedList<String>();
        }

        if (!doubleTypes.isEmpty()) {
            return doubleTypes.toArray();
        } else {
            return new String[] {};
        }
    }

    /**
     * The index is a position in singleTypes, matching the array from getSingleTypes; an
     * out-of-range index throws IndexOutOfBoundsException.
     */
    public StrategyDetailInfo getSingleDetail(int index) {
        String key = singleTypes.get(index);
        return singleEntries.get(key);
    }

    /**
     * Same lookup as getSingleDetail, against the double lists.
     */
    public StrategyDetailInfo getDoubleDetail(int index) {
        String key = doubleTypes.get(index);
        return doubleEntries.get(key);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        // These six keys must match the ones read back in restoreFromBundle.
        BundleUtils.putStringList(bundle, "singleName", singleNames);
        BundleUtils.putStringList(bundle, "doubleName", doubleNames);
        BundleUtils.putStringList(bundle, "singleType", singleTypes);
        BundleUtils.putStringList(bundle, "doubleType", doubleTypes);
        BundleUtils.putStrategyDetailMap(bundle, "singleEntry", singleEntries);
        BundleUtils.putStrategyDetailMap(bundle, "doubleEntry", doubleEntries);

        return bundle;
    }

    public void restoreFromBundle(Bundle bundle) {
        // Each field is replaced outright, not merged, so anything added earlier through addInfo
        // is dropped.
        singleNames = BundleUtils.getStringLinkedList(bundle, "singleName");
        doubleNames = BundleUtils.getStringLinkedList(bundle, "doubleName");
        singleTypes = BundleUtils.getStringLinkedList(bundle, "singleType");
        doubleTypes = BundleUtils.getStringLinkedList(bundle, "doubleType");
        singleEntries = BundleUtils.getStrategyDetailMap(bundle, "singleEntry");
        doubleEntries = BundleUtils.getStrategyDetailMap(bundle, "doubleEntry");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, four string lists and then the two maps, must stay identical to the
        // read order in the Parcel constructor.
        dest.writeStringList(singleNames);
        dest.writeStringList(doubleNames);
        dest.writeStringList(singleTypes);
        dest.writeStringList(doubleTypes);

        ParcelHelper.writeMap(dest, flags, singleEntries);
        ParcelHelper.writeMap(dest, flags, doubleEntries);
    }

    public static final Creator<StrategyInfo> CREATOR = new Creator<StrategyInfo>() {
        @Override
        public StrategyInfo createFromParcel(Parcel in) {
            return new StrategyInfo(in);
        }

        @Override
        public StrategyInfo[] newArray(int size) {
            return new StrategyInfo[size];
        }
    };

    public StrategyInfo(Parcel source) {
        // this() runs first so the four lists exist, because readStringList fills a given list
        // instead of returning a new one.
        this();

        source.readStringList(singleNames);
        source.readStringList(doubleNames);
        source.readStringList(singleTypes);
        source.readStringList(doubleTypes);

        // The maps are rebuilt by ParcelHelper rather than read into the existing ones.
        singleEntries = ParcelHelper.readMap(
                source, String.class, StrategyDetailInfo.class);
        doubleEntries = ParcelHelper.readMap(
                source, String.class, StrategyDetailInfo.class);
    }
}
