/*
 * Carries the series, labels and display settings of one chart between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor walk the same fixed sequence of fields, so
 * the two must change together. The sequence is title, enabled and mode, then the lists from
 * highValues to notes, then scale, unit, offset and suffix, and finally colors and indices. Each
 * list is preceded by an int that is -1 for null. Fields outside that sequence, such as version
 * and the bar series further down, are not parceled and come back at their defaults.
 */
package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Chart2Data implements Parcelable {
        /**
         * Not written by writeToParcel, so a copy rebuilt from a Parcel has version 0.
         */
        public long version;

        public String title;
        public int mode;
        public boolean enabled;

        /**
         * Any list here may be null. The -1 marker written for it makes the reader leave the field
         * null instead of creating an empty list.
         */
        public ArrayList<Float> highValues;
        public ArrayList<Float> lowValues;
        public ArrayList<String> labels;

        public ArrayList<Long> volumes;
        public ArrayList<String> volumeLabels;

        public ArrayList<Float> extraValues;
        public ArrayList<String> extraLabels;

        public ArrayList<Long> timestamps;
        public ArrayList<String> dates;
        public ArrayList<String> times;
        public ArrayList<String> names;
        public ArrayList<String> codes;
        public ArrayList<String> tags;
        public ArrayList<String> notes;

        public float scale;
        public String unit;
        public float offset;
        public String suffix;

        public ArrayList<Integer> colors;
        public ArrayList<Integer> indices;

        /**
         * Leaves every list and string null, each number 0 and enabled false until the public
         * fields are assigned.
         */
        public Chart2Data() {

        }

        public static final Creator<Chart2Data> CREATOR = new Creator<Chart2Data>() {
                @Override
                public Chart2Data createFromParcel(Parcel in) {
                        return new Chart2Data(in);
                }

                @Override
                public Chart2Data[] newArray(int size) {
                        return new Chart2Data[size];
                }
        };

        @Override
        public int describeContents() {
                return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(title);
                // The reader maps any non-zero byte to true, so 1 and 0 round-trip exactly.
                dest.writeByte((byte) (enabled ? 1 : 0)); // boolean to byte
                dest.writeInt(mode);

                // A list of three floats is written as the int 3 followed by writeList's own data,
                // and null is written as -1 alone. The reader only compares this int with -1 and
                // takes the element count from the list data itself, so the leading size acts only
                // as a presence marker.
                if (highValues == null) {
                        dest.writeInt(-1);
                } else {
                        dest.writeInt(highValues.size());
                        dest.writeList(highValues);
                }

                if (lowValues == null) {
                        dest.writeInt(-1);
                } else {
                        dest.writeInt(lowValues.size());
                        dest.writeList(lowValues);
                }

                if (labels == null) {
                        dest.writeInt(-1);
                } else {
                        dest.writeInt(labels.size());
                        dest.writeStringList(labels);
                }

                if (volumes == null) {
                        dest.writeInt(-1);
                } else {
                        dest.writeInt(volumes.size());
                        // writeList tags each element with its type, so these values are written
                        // as Long objects.
                        dest.writeList(volumes);
                }

                if (volumeLabels == null) {
                        dest.writeInt(-1);
                } else {
                        dest.writeInt(volumeLabels.size());
                        dest.writeStringList(volumeLabels);
                }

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

                if (timestamps == null) {
                        dest.writeInt(-1);
                } else {
                        dest.writeInt(timestamps.size());
                        dest.writeList(timestamps);
                }

                if (dates == null) {
                        dest.writeInt(-1);
                } else {
                        dest.writeInt(dates.size());
                        dest.writeStringList(dates);
                }

                if (times == null) {
                        dest.writeInt(-1);
                } else {
                        dest.writeInt(times.size());
                        dest.writeStringList(times);
                }

                if (names == null) {
                        dest.writeInt(-1);
                } else {
                        dest.writeInt(names.size());
                        dest.writeStringList(names);
                }

                if (codes == null) {
                        dest.writeInt(-1);
                } else {
                        dest.writeInt(codes.size());
                        dest.writeStringList(codes);
                }

                if (tags == null) {
                        dest.writeInt(-1);
                } else {
                        dest.writeInt(tags.size());
                        dest.writeStringList(tags);
                }

                if (notes == null) {
                        dest.writeInt(-1);
                } else {
                        dest.writeInt(notes.size());
                        dest.writeStringList(notes);
                }

                // These four values sit between notes and colors, and the reader must read them at
                // this same point.
                dest.writeFloat(scale);
                dest.writeString(unit);
                dest.writeFloat(offset);
                dest.writeString(suffix);

                if (colors == null) {
                        dest.writeInt(-1);
                } else {
                        dest.writeInt(colors.size());
                        dest.writeList(colors);
                }

                if (indices == null) {
                        dest.writeInt(-1);
                } else {
                        dest.writeInt(indices.size());
                        dest.writeList(indices);
                }
        }

        /**
         * Reads the fields in the order writeToParcel wrote them. Reading one out of order shifts
         * every later value and can misread a list marker as data.
         */
        public Chart2Data(Parcel in) {
                this.title = in.readString();
                this.enabled = in.readByte() != 0; // byte to boolean
                this.mode = in.readInt();

                // Only -1 means absent. Any other count, including 0, creates a new list, so an
                // empty list round-trips as empty rather than null.
                if (in.readInt() != -1) {
                        this.highValues = new ArrayList<>();
                        // The list is created just before this call because readList and
                        // readStringList fill an existing list instead of returning one.
                        in.readList(this.highValues, Float.class.getClassLoader());
                }

                if (in.readInt() != -1) {
                        this.lowValues = new ArrayList<>();
                        in.readList(this.lowValues, Float.class.getClassLoader());
                }

                if (in.readInt() != -1) {
                        this.labels = new ArrayList<>();
                        in.readStringList(this.labels);
                }

                if (in.readInt() != -1) {
                        this.volumes = new ArrayList<>();
                        // readList restores each element from its type tag, so the Long values
                        // written for volumes come back as Long objects. The class loader passed
                        // here matters only for Parcelable or Serializable elements.
                        in.readList(this.volumes, Float.class.getClassLoader());
                }

                if (in.readInt() != -1) {
                        this.volumeLabels = new ArrayList<>();
                        in.readStringList(this.volumeLabels);
                }

                if (in.readInt() != -1) {
                        this.extraValues = new ArrayList<>();
                        in.readList(this.extraValues, Float.class.getClassLoader());
                }

                if (in.readInt() != -1) {
                        this.extraLabels = new ArrayList<>();
                        in.readStringList(this.extraLabels);
                }

                if (in.readInt() != -1) {
                        this.timestamps = new ArrayList<>();
                        // timestamps was written with writeList and is read back the same way,
                        // while the String lists use the writeStringList and readStringList pair.
                        in.readList(this.timestamps, Long.class.getClassLoader());
                }

                if (in.readInt() != -1) {
                        this.dates = new ArrayList<>();
                        in.readStringList(this.dates);
                }

                if (in.readInt() != -1) {
                        this.times = new ArrayList<>();
                        in.readStringList(this.times);
                }

                if (in.readInt() != -1) {
                        this.names = new ArrayList<>();
                        in.readStringList(this.names);
                }

                if (in.readInt() != -1) {
                        this.codes = new ArrayList<>();
                        in.readStringList(this.codes);
                }

                if (in.readInt() != -1) {
                        this.tags = new ArrayList<>();
                        in.readStringList(this.tags);
                }

                if (in.readInt() != -1) {
                        this.notes = new ArrayList<>();
                        in.readStringList(this.notes);
                }

                // Must match the position of writeFloat(scale) and the three writes after it.
                // Moving any of these four values on one side only shifts both trailing lists.
                this.scale = in.readFloat();
                this.unit = in.readString();
                this.offset = in.readFloat();
                this.suffix = in.readString();

                // colors and indices are the last two values in the Parcel, after suffix.
                if (in.readInt() != -1) {
                        this.colors = new ArrayList<>();
                        in.readList(this.colors, Integer.class.getClassLoader());
                }

                if (in.readInt() != -1) {
                        this.indices = new ArrayList<>();
                        in.readList(this.indices, Integer.class.getClassLoader());
                }
        }

        // The bar series as RDXParser fills them.
        public String code;
        /**
         * count, updated and the lists below are public and set directly. None of them goes
         * through writeToParcel, so a Parcel round trip resets them to 0, false or null.
         */
        public int count;
        public boolean updated;
        /**
         * Declared with element type Object, so it can hold values of mixed types.
         */
        public ArrayList<Object> lineValues;
        public ArrayList<String> years;
        public ArrayList<String> months;
        public ArrayList<String> days;
        public ArrayList<String> hours;
        public ArrayList<String> minutes;
        public ArrayList<Integer> yearCounts;
        public ArrayList<Integer> monthCounts;
        public ArrayList<Float> opens;
        public ArrayList<Float> highs;
        public ArrayList<Float> lows;
        public ArrayList<Float> closes;
        public ArrayList<String> highTexts;
        public ArrayList<String> lowTexts;
        public ArrayList<String> closeTexts;
        /**
         * Plain floats that stay 0 until assigned. maxHighText and minLowText start null.
         */
        public float maxHigh;
        public float minLow;
        public String maxHighText;
        public String minLowText;
        public long maxVolume;
}
