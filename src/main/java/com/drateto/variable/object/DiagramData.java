/*
 * Carries a chart's text, series arrays and quote values across an Android Parcel. writeToParcel
 * writes every field in one fixed order, and the Parcel constructor reads them back in that same
 * order, so the two must change together. CREATOR gives the platform that constructor for
 * unparceling. Each array is written behind its own length prefix, which is -1 for null, and the
 * reader uses that prefix to size a fresh array before filling it. Booleans travel as bytes.
 */
package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

public class DiagramData implements Parcelable {
    public boolean enabled;
    public int sortOrder;
    public boolean visible;
    public String symbol;
    public String[] colors;
    public String[] sources;
    public String[] notes;
    public String description;
    public double lowerLimit;
    public double upperLimit;
    public double prevClose;
    public long timestamp;
    public double lastPrice;
    public long[] volumes;
    public double[] closePrices;
    public double[] lowPrices;
    public double[] highPrices;
    public double[] openPrices;
    public String[] units;
    public String[] tags;
    public String[] names;
    public String[] labels;
    public String[] dates;
    public int columnCount;
    public int rowCount;
    public int mode;
    public String label;
    public String name;

    /**
     * Returns 0 because no field holds a file descriptor, so the parcel needs no special content
     * flags.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in exactly the order the Parcel constructor reads them. Adding, removing or
     * reordering a write without the matching read shifts every later value. The flags argument is
     * not consulted.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.name);
        out.writeString(this.label);
        out.writeInt(this.mode);
        out.writeInt(this.rowCount);
        out.writeInt(this.columnCount);
        // Each array is preceded by its length, or -1 when it is null.
        out.writeInt(this.dates == null ? -1 : this.dates.length);
        // Parcel.writeStringArray writes its own length, or -1 for null, before the elements. Each
        // array therefore carries two length ints: the prefix above and this one.
        out.writeStringArray(this.dates);
        out.writeInt(this.labels == null ? -1 : this.labels.length);
        out.writeStringArray(this.labels);
        out.writeInt(this.names == null ? -1 : this.names.length);
        out.writeStringArray(this.names);
        out.writeInt(this.tags == null ? -1 : this.tags.length);
        out.writeStringArray(this.tags);
        out.writeInt(this.units == null ? -1 : this.units.length);
        out.writeStringArray(this.units);
        out.writeInt(this.openPrices == null ? -1 : this.openPrices.length);
        out.writeDoubleArray(this.openPrices);
        out.writeInt(this.highPrices == null ? -1 : this.highPrices.length);
        out.writeDoubleArray(this.highPrices);
        out.writeInt(this.lowPrices == null ? -1 : this.lowPrices.length);
        out.writeDoubleArray(this.lowPrices);
        out.writeInt(this.closePrices == null ? -1 : this.closePrices.length);
        out.writeDoubleArray(this.closePrices);
        out.writeInt(this.volumes == null ? -1 : this.volumes.length);
        out.writeLongArray(this.volumes);
        out.writeDouble(this.lastPrice);
        out.writeLong(this.timestamp);
        out.writeDouble(this.prevClose);
        out.writeDouble(this.upperLimit);
        out.writeDouble(this.lowerLimit);
        out.writeString(this.description);
        out.writeInt(this.notes == null ? -1 : this.notes.length);
        out.writeStringArray(this.notes);
        out.writeInt(this.sources == null ? -1 : this.sources.length);
        out.writeStringArray(this.sources);
        out.writeInt(this.colors == null ? -1 : this.colors.length);
        out.writeStringArray(this.colors);
        out.writeString(this.symbol);
        // A boolean is written as one byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        out.writeByte((byte) (this.visible ? 1 : 0));
        out.writeInt(this.sortOrder);
        out.writeByte((byte) (this.enabled ? 1 : 0));
    }

    /**
     * Only the price, limit and time fields are set here, all to zero. Every string and array
     * stays null, and the ints and booleans keep their Java defaults; writeToParcel accepts all of
     * these.
     */
    public DiagramData() {
        this.lastPrice = 0.0D;
        this.timestamp = 0L;
        this.prevClose = 0.0D;
        this.upperLimit = 0.0D;
        this.lowerLimit = 0.0D;
    }


    /**
     * Mirrors writeToParcel field for field. For a null array it reads the -1 prefix and then must
     * also consume the second -1 left by writeStringArray(null); otherwise every later read is
     * misaligned.
     */
    public DiagramData(Parcel in) {
        this.name = in.readString();
        this.label = in.readString();
        this.mode = in.readInt();
        this.rowCount = in.readInt();
        this.columnCount = in.readInt();
        // n is the prefix written by writeToParcel, not the library's own length.
        int n = in.readInt();
        if (n == -1) {
            this.dates = null;
            // Skips the -1 that writeStringArray(null) wrote after the prefix, which keeps the
            // stream aligned for the next array.
            in.readInt();
        } else {
            // The array is sized from the prefix because readStringArray(String[]) reads the
            // library's length and fills the given array, throwing if the two lengths differ. For
            // example, three dates are stored as 3, 3 and then three strings: the first 3
            // allocates the array, and the call consumes the second 3 and the strings.
            this.dates = new String[n];
            in.readStringArray(this.dates);
        }
        n = in.readInt();
        if (n == -1) {
            this.labels = null;
            in.readInt();
        } else {
            this.labels = new String[n];
            in.readStringArray(this.labels);
        }
        n = in.readInt();
        if (n == -1) {
            this.names = null;
            in.readInt();
        } else {
            this.names = new String[n];
            in.readStringArray(this.names);
        }
        n = in.readInt();
        if (n == -1) {
            this.tags = null;
            in.readInt();
        } else {
            this.tags = new String[n];
            in.readStringArray(this.tags);
        }
        n = in.readInt();
        if (n == -1) {
            this.units = null;
            in.readInt();
        } else {
            this.units = new String[n];
            in.readStringArray(this.units);
        }
        // The double and long arrays use the same two-length scheme, read back with
        // readDoubleArray and readLongArray.
        n = in.readInt();
        if (n == -1) {
            this.openPrices = null;
            in.readInt();
        } else {
            this.openPrices = new double[n];
            in.readDoubleArray(this.openPrices);
        }
        n = in.readInt();
        if (n == -1) {
            this.highPrices = null;
            in.readInt();
        } else {
            this.highPrices = new double[n];
            in.readDoubleArray(this.highPrices);
        }
        n = in.readInt();
        if (n == -1) {
            this.lowPrices = null;
            in.readInt();
        } else {
            this.lowPrices = new double[n];
            in.readDoubleArray(this.lowPrices);
        }
        n = in.readInt();
        if (n == -1) {
            this.closePrices = null;
            in.readInt();
        } else {
            this.closePrices = new double[n];
            in.readDoubleArray(this.closePrices);
        }
        n = in.readInt();
        if (n == -1) {
            this.volumes = null;
            in.readInt();
        } else {
            this.volumes = new long[n];
            in.readLongArray(this.volumes);
        }
        // These scalars sit between volumes and notes, matching their place in writeToParcel.
        this.lastPrice = in.readDouble();
        this.timestamp = in.readLong();
        this.prevClose = in.readDouble();
        this.upperLimit = in.readDouble();
        this.lowerLimit = in.readDouble();
        this.description = in.readString();
        n = in.readInt();
        if (n == -1) {
            this.notes = null;
            in.readInt();
        } else {
            this.notes = new String[n];
            in.readStringArray(this.notes);
        }
        n = in.readInt();
        if (n == -1) {
            this.sources = null;
            in.readInt();
        } else {
            this.sources = new String[n];
            in.readStringArray(this.sources);
        }
        n = in.readInt();
        if (n == -1) {
            this.colors = null;
            in.readInt();
        } else {
            this.colors = new String[n];
            in.readStringArray(this.colors);
        }
        this.symbol = in.readString();
        this.visible = in.readByte() != 0;
        this.sortOrder = in.readInt();
        this.enabled = in.readByte() != 0;
    }


    /**
     * The platform calls createFromParcel to rebuild an instance from a Parcel, and newArray to
     * allocate a typed array of the given size with null slots.
     */
    public static final Creator<DiagramData> CREATOR = new Creator<DiagramData>() {
        public DiagramData createFromParcel(Parcel source) {
            return new DiagramData(source);
        }

        public DiagramData[] newArray(int size) {
            return new DiagramData[size];
        }
    };
}
