/*
 * Carries one chart's data set: parallel per-bar lists (index, open, high, low, close, date,
 * volume, time, and for symbols ending in ".OD" extra values and labels) plus header fields such
 * as the time range, the high and low extremes and the volume peak. merge folds a newer batch into
 * these lists by bar index and keeps the extremes current. writeToParcel flattens the object into
 * an Android Parcel, and the Parcel constructor rebuilds it. The no-arg constructor creates no
 * lists, so a caller must assign them before merge. Writer and reader must keep exactly the same
 * field order.
 */
package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NCData implements Parcelable {
    public boolean active;
    public boolean reversed;
    public boolean closed;

    // header
    public String symbol;
    public String marketType;
    public String market;
    public String title;
    public String highLabel;
    public String lowLabel;
    public String peakLabel;
    public int mode;
    public int startDate;
    public int endDate;
    public int startTime;
    public int endTime;
    public int count;
    public int highIndex;
    public int lowIndex;
    public double highPrice;
    public double lowPrice;
    public double minValueOd;
    public double maxValueOd;
    public float peakValue;
    public ArrayList<String> labels;
    public ArrayList<String> extraLabels;
    public String minLabelOd;
    public String maxLabelOd;

    // data
    public ArrayList<Integer> indexes;
    public ArrayList<Double> openPrices;
    public ArrayList<Double> highPrices;
    public ArrayList<Double> lowPrices;
    public ArrayList<Double> closePrices;
    public ArrayList<String> dates;
    public ArrayList<Float> volumes;
    public ArrayList<String> times;
    public ArrayList<Integer> marks;
    public ArrayList<Double> extraValues;

    /**
     * highPrice at MAX_VALUE and lowPrice at MIN_VALUE act as "no extreme yet" markers that merge
     * tests for, and the -1 indexes go with them; maxVolume and the .OD extremes keep Java's
     * default 0.
     */
    public NCData() {
        active = false;
        reversed = false;
        highIndex = -1;
        lowIndex = -1;
        highPrice = Double.MAX_VALUE;
        lowPrice = Double.MIN_VALUE;
        mode = 0;
        closed = false;
    }

    /**
     * Folds temp into this object in place and only reads temp. Each incoming bar is matched by
     * its indexes value: a known index is overwritten in every parallel list, an index larger than
     * the current last one is appended, and an unseen smaller index is dropped. For example,
     * indexes [3,4,5] merged with [5,6,2] overwrites position 2, appends 6, and skips 2 because 2
     * < 6. marks, labels, count and the start/end dates and times are left unchanged.
     */
    public void merge(NCData temp) {
        // temp's lists are read by position up to this size, so every one of them must be at least
        // as long as temp.indexes.
        int size = temp.indexes.size();
        // data
        if (indexes.size() == 0) {
            // When this object holds no bars yet, the whole batch is adopted in order without any
            // index matching.
            indexes.addAll(temp.indexes);
            openPrices.addAll(temp.openPrices);
            highPrices.addAll(temp.highPrices);
            lowPrices.addAll(temp.lowPrices);
            closePrices.addAll(temp.closePrices);
            dates.addAll(temp.dates);
            volumes.addAll(temp.volumes);
            times.addAll(temp.times);
            // symbol must already be set, since endsWith is called on it; the extra lists are only
            // kept in step for symbols ending in ".OD".
            if (symbol.endsWith(".OD")) {
                extraValues.addAll(temp.extraValues);
                extraLabels.addAll(temp.extraLabels);
            }
        } else {
            for (int i = 0; i < size; i++) {
                // indexOf compares the boxed Integers with equals, so matching is by value; this
                // linear search makes the merge O(n·m) for n existing and m incoming bars.
                int idx = indexes.indexOf(temp.indexes.get(i));
                if (idx != -1) {
                    openPrices.set(idx, temp.openPrices.get(i));
                    highPrices.set(idx, temp.highPrices.get(i));
                    lowPrices.set(idx, temp.lowPrices.get(i));
                    closePrices.set(idx, temp.closePrices.get(i));
                    dates.set(idx, temp.dates.get(i));
                    volumes.set(idx, temp.volumes.get(i));
                    times.set(idx, temp.times.get(i));
                    if (symbol.endsWith(".OD")) {
                        extraValues.set(idx, temp.extraValues.get(i));
                        extraLabels.set(idx, temp.extraLabels.get(i));
                    }
                } else if (temp.indexes.get(i) > indexes.get(indexes.size() - 1)) {
                    // Reached only for a new index beyond the current last one. Because the last
                    // element changes after each append, incoming indexes must be ascending for
                    // all of them to be kept: [7,6] appends 7 and then drops 6.
                    indexes.add(temp.indexes.get(i));
                    openPrices.add(temp.openPrices.get(i));
                    highPrices.add(temp.highPrices.get(i));
                    lowPrices.add(temp.lowPrices.get(i));
                    closePrices.add(temp.closePrices.get(i));
                    dates.add(temp.dates.get(i));
                    volumes.add(temp.volumes.get(i));
                    times.add(temp.times.get(i));
                    if (symbol.endsWith(".OD")) {
                        extraValues.add(temp.extraValues.get(i));
                        extraLabels.add(temp.extraLabels.get(i));
                    }
                }
            }
        }
        // highest value
        double high = temp.highPrice;
        // Adopts temp's high when temp has one and it is higher, or when this object has none yet.
        // For example, ours MAX_VALUE and temp 12.5 takes 12.5, while ours 12.5 and temp 11.0
        // keeps 12.5. If both are unset, MAX_VALUE is copied and remains the marker.
        if ((high != Double.MAX_VALUE && high > highPrice) || highPrice == Double.MAX_VALUE) {
            highPrice = high;
            highIndex = temp.highIndex;
            highLabel = temp.highLabel;
        }
        // lowest value
        double low = temp.lowPrice;
        // Mirrors the high rule with MIN_VALUE as the unset marker: ours 9.0 and temp 8.5 takes
        // 8.5 together with temp's index and label.
        if ((low != Double.MIN_VALUE && low < lowPrice) || lowPrice == Double.MIN_VALUE) {
            lowPrice = low;
            lowIndex = temp.lowIndex;
            lowLabel = temp.lowLabel;
        }
        // peak
        float peak = temp.maxVolume;
        // maxVolume starts at 0, so a negative peak is never adopted.
        if (peak > maxVolume) {
            maxVolume = peak;
            maxVolumeText = temp.maxVolumeText;
        }
        // The .OD extremes have no unset marker. Only a strictly larger max or a strictly smaller
        // min replaces the current one, so an equal value keeps the current label.
        if (symbol.endsWith(".OD")) {
            double high_od = temp.maxValueOd;
            if (high_od > maxValueOd) {
                maxValueOd = high_od;
                maxLabelOd = temp.maxLabelOd;
            }

            double low_od = temp.minValueOd;
            if (low_od < minValueOd) {
                minValueOd = low_od;
                minLabelOd = temp.minLabelOd;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // header
        dest.writeString(symbol);
        // This sequence is the wire format and the Parcel constructor reads it back in the same
        // order, so any added or moved field must change in both places.
        dest.writeString(title);
        dest.writeInt(startDate);
        dest.writeInt(endDate);
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        // Each list is preceded by its size, or by -1 for null; the reader only tests this value
        // against -1 and relies on the list's own encoded length.
        if (labels == null) {
            dest.writeInt(-1); // null测试标志位
        } else {
            dest.writeInt(labels.size());
            dest.writeStringList(labels);
        }
        dest.writeString(marketType);
        dest.writeString(market);
        dest.writeDouble(highPrice);
        dest.writeString(highLabel);
        dest.writeDouble(lowPrice);
        dest.writeString(lowLabel);
        // maxVolume and maxVolumeText are the only fields of the intraday block at the end of the
        // class that get written. The rest of that block, as well as peakLabel and peakValue, come
        // back at their defaults.
        dest.writeFloat(maxVolume);
        dest.writeString(maxVolumeText);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (reversed ? 1 : 0));
        dest.writeInt(mode);
        dest.writeByte((byte) (closed ? 1 : 0));

        // data
        if (indexes == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(indexes.size());
            dest.writeList(indexes);
        }
        if (openPrices == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(openPrices.size());
            dest.writeList(openPrices);
        }
        if (highPrices == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(highPrices.size());
            dest.writeList(highPrices);
        }
        if (lowPrices == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(lowPrices.size());
            dest.writeList(lowPrices);
        }
        if (closePrices == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(closePrices.size());
            dest.writeList(closePrices);
        }
        if (dates == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(dates.size());
            dest.writeStringList(dates);
        }
        if (volumes == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(volumes.size());
            dest.writeList(volumes);
        }
        if (times == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(times.size());
            dest.writeStringList(times);
        }
        // highIndex and lowIndex are written here, after the data lists, not beside highPrice and
        // lowPrice in the header.
        dest.writeInt(highIndex);
        dest.writeInt(lowIndex);
        if (marks == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(marks.size());
            dest.writeList(marks);
        }
        dest.writeInt(count);
        if (extraValues == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(extraValues.size());
            dest.writeList(extraValues);
        }
        if (extraLabels == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(extraLabels.size());
            dest.writeStringList(extraLabels);
        }

        // The .OD extremes close the stream and are written whatever the symbol is.
        dest.writeDouble(maxValueOd);
        dest.writeString(maxLabelOd);
        dest.writeDouble(minValueOd);
        dest.writeString(minLabelOd);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A list that was null on the
     * writing side stays null, and each list that was present becomes a new ArrayList. highPrice
     * and lowPrice come from the stream rather than from the unset markers.
     */
    public NCData(Parcel in) {
        active = false;
        reversed = false;
        highIndex = -1;
        lowIndex = -1;
        mode = 0;
        closed = false;

        // header
        symbol = in.readString();
        title = in.readString();
        startDate = in.readInt();
        endDate = in.readInt();
        startTime = in.readInt();
        endTime = in.readInt();
        if (in.readInt() != -1) {
            labels = new ArrayList<>();
            in.readStringList(labels);
        }
        marketType = in.readString();
        market = in.readString();
        highPrice = in.readDouble();
        highLabel = in.readString();
        lowPrice = in.readDouble();
        lowLabel = in.readString();
        maxVolume = in.readFloat();
        maxVolumeText = in.readString();
        active = in.readByte() != 0;
        reversed = in.readByte() != 0;
        mode = in.readInt();
        closed = in.readByte() != 0;

        // data
        if (in.readInt() != -1) {
            indexes = new ArrayList<>();
            in.readList(indexes, Integer.class.getClassLoader());
        }
        if (in.readInt() != -1) {
            openPrices = new ArrayList<>();
            in.readList(openPrices, Float.class.getClassLoader());
        }
        if (in.readInt() != -1) {
            highPrices = new ArrayList<>();
            in.readList(highPrices, Float.class.getClassLoader());
        }
        if (in.readInt() != -1) {
            lowPrices = new ArrayList<>();
            in.readList(lowPrices, Float.class.getClassLoader());
        }
        if (in.readInt() != -1) {
            closePrices = new ArrayList<>();
            in.readList(closePrices, Float.class.getClassLoader());
        }
        if (in.readInt() != -1) {
            dates = new ArrayList<>();
            in.readStringList(dates);
        }
        if (in.readInt() != -1) {
            volumes = new ArrayList<>();
            in.readList(volumes, Long.class.getClassLoader());
        }
        if (in.readInt() != -1) {
            times = new ArrayList<>();
            in.readStringList(times);
        }
        highIndex = in.readInt();
        lowIndex = in.readInt();
        if (in.readInt() != -1) {
            marks = new ArrayList<>();
            in.readList(marks, Integer.class.getClassLoader());
        }
        count = in.readInt();
        if (in.readInt() != -1) {
            extraValues = new ArrayList<>();
            in.readList(extraValues, Float.class.getClassLoader());
        }
        if (in.readInt() != -1) {
            extraLabels = new ArrayList<>();
            in.readStringList(extraLabels);
        }

        maxValueOd = in.readDouble();
        maxLabelOd = in.readString();
        minValueOd = in.readDouble();
        minLabelOd = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild an instance from a parcel and newArray to allocate
     * typed arrays.
     */
    public static final Creator<NCData> CREATOR = new Creator<NCData>() {
        @Override
        public NCData createFromParcel(Parcel source) {
            return new NCData(source);
        }

        @Override
        public NCData[] newArray(int size) {
            return new NCData[size];
        }
    };

    // The intraday series as RDXParser fills them and DiagramNC draws them.
    public String date;
    public int year;
    public int month;
    public int day;
    public ArrayList<Double> opens;
    public ArrayList<Double> highs;
    public ArrayList<Double> lows;
    public ArrayList<Double> closes;
    public ArrayList<String> closeTexts;
    public ArrayList<String> volumeTexts;
    public String hi;
    public String low;
    public double maxClose;
    public double minClose;
    public int maxCloseTime;
    public int minCloseTime;
    public float maxVolume;
    public String maxVolumeText;
    public ArrayList<String> segments;
    public ArrayList<Integer> segmentMinutes;
    public int segmentCount;
    public int totalMinutes;
    public int startIndex;
    public boolean appended;
    public boolean valid;
    public boolean ready;
    /** The trading sessions, each "HHMMHHMM" (start and end), e.g. "09001330". */
    public ArrayList<String> timeRanges;
    /** Minutes drawn between two sessions: -1 the real gap to the next start, 0 none. */
    public int sessionGap;
    public boolean hasVolumeData;
    /** The data hold volumes, drawn in a second box under the prices (DiagramNC's split layout). */
    public boolean isSecond;
    // Fields of the QuoteParser.parseNcData reply: "L" (two values), "O" (open flag), "H" and "T".
    public String rangeFirst;
    public String rangeSecond;
    public boolean hasOpenFlag;
    public int hValue;
    public boolean tFlag;
}
