/*
 * Carries the data for one chart (labels, series values, colors, timestamps, bounds and display
 * flags) as public fields, and moves it between components through an Android Parcel.
 * writeToParcel writes every field in a fixed order, and the Parcel constructor reads them back in
 * that same order, so adding, removing or reordering a field means changing both together. Each
 * array is preceded by its own length, or -1 when null. CREATOR rebuilds instances through the
 * Parcel constructor.
 */
package com.drateto.function.object;

import android.os.Parcel;
import android.os.Parcelable;

public class DiagramData implements Parcelable {

	public String footer;
	public String source;
	public String[] legends;
	public String[] groups;
	public String[] notes;
	public double[] yValues;
	public double[] xValues;
	public String seriesNames[];
	public String[] colors;
	public String[] xLabels;
	public String[] yLabels;
	public String tags[];
	public double minValues[];
	public double maxValues[];

	public int width, height;
	public int density;

	public long timestamps[];
	public String title;
	public String subtitle;
	public double scale = 0.0f;
	public boolean visible;

	public long updateTime = 0;

	public double offset = 0.0;
	public int mode;
	public boolean animated;
	public double minY = 0.0, maxY = 0.0;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.subtitle);
		dest.writeInt(this.width);
		dest.writeInt(this.height);
		dest.writeInt(this.density);

		// Each array gets two length counts: this explicit one, then the one writeStringArray or
		// writeDoubleArray writes itself. For xLabels = {"a","b"} the stream holds 2, 2, "a", "b";
		// for null it holds -1 followed by the -1 the array writer emits for a null array.
		dest.writeInt(this.xLabels == null ? -1 : this.xLabels.length);
		dest.writeStringArray(this.xLabels);
		dest.writeInt(this.yLabels == null ? -1 : this.yLabels.length);
		dest.writeStringArray(this.yLabels);
		dest.writeInt(this.seriesNames == null ? -1 : this.seriesNames.length);
		dest.writeStringArray(this.seriesNames);
		dest.writeInt(this.colors == null ? -1 : this.colors.length);
		dest.writeStringArray(this.colors);
		dest.writeInt(this.tags == null ? -1 : this.tags.length);
		dest.writeStringArray(this.tags);
		dest.writeInt(this.xValues == null ? -1 : this.xValues.length);
		dest.writeDoubleArray(this.xValues);
		dest.writeInt(this.yValues == null ? -1 : this.yValues.length);
		dest.writeDoubleArray(this.yValues);
		dest.writeInt(this.minValues == null ? -1 : this.minValues.length);
		dest.writeDoubleArray(this.minValues);
		dest.writeInt(this.maxValues == null ? -1 : this.maxValues.length);
		dest.writeDoubleArray(this.maxValues);
		dest.writeInt(this.timestamps == null ? -1 : this.timestamps.length);
		dest.writeLongArray(this.timestamps);
		dest.writeDouble(this.scale);
		dest.writeLong(this.updateTime);
		dest.writeDouble(this.offset);
		dest.writeDouble(this.minY);
		dest.writeDouble(this.maxY);
		dest.writeString(this.footer);
		dest.writeInt(this.legends == null ? -1 : this.legends.length);
		dest.writeStringArray(this.legends);
		dest.writeInt(this.groups == null ? -1 : this.groups.length);
		dest.writeStringArray(this.groups);
		dest.writeInt(this.notes == null ? -1 : this.notes.length);
		dest.writeStringArray(this.notes);
		dest.writeString(this.source);
		// Booleans go out as one byte, 1 for true and 0 for false.
		dest.writeByte((byte) (this.visible ? 1 : 0));
		dest.writeInt(this.mode);
		dest.writeByte((byte) (this.animated ? 1 : 0));
	}

	public DiagramData() {
	}

	/**
	 * Must consume values in the order writeToParcel produced them; reading one field out of step
	 * shifts every later field.
	 */
	public DiagramData(Parcel in) {
		this.title = in.readString();
		this.subtitle = in.readString();
		this.width = in.readInt();
		this.height = in.readInt();
		this.density = in.readInt();

		int len = in.readInt();
		// On -1 the extra readInt consumes the second -1 that the array writer put down for null,
		// keeping the stream aligned for the next field.
		if(len == -1) { this.xLabels = null; in.readInt(); }
		else {
			// The array is sized from the explicit count because readStringArray reads the
			// writer's own count and throws if it differs from the array's length.
			this.xLabels = new String[len];
			in.readStringArray(this. xLabels);
		}
		len = in.readInt();
		if(len == -1) { this.yLabels = null; in.readInt(); }
		else {
			this.yLabels = new String[len];
			in.readStringArray(this. yLabels);
		}
		len = in.readInt();
		if(len == -1) { this.seriesNames = null; in.readInt(); }
		else {
			this.seriesNames = new String[len];
			in.readStringArray(this.seriesNames);
		}
		len = in.readInt();
		if(len == -1) { this.colors = null; in.readInt(); }
		else {
			this.colors = new String[len];
			in.readStringArray(this.colors);
		}
		len = in.readInt();
		if(len == -1) { this.tags = null; in.readInt(); }
		else {
			this.tags = new String[len];
			in.readStringArray(this.tags);
		}
		len = in.readInt();
		if(len == -1) { this.xValues = null; in.readInt(); }
		else {
			this.xValues = new double[len];
			in.readDoubleArray(this.xValues);
		}
		len = in.readInt();
		if(len == -1) { this.yValues = null; in.readInt(); }
		else {
			this.yValues = new double[len];
			in.readDoubleArray(this.yValues);
		}
		len = in.readInt();
		if(len == -1) { this.minValues = null; in.readInt(); }
		else {
			this.minValues = new double[len];
			in.readDoubleArray(this.minValues);
		}
		len = in.readInt();
		if(len == -1) { this.maxValues = null; in.readInt(); }
		else {
			this.maxValues = new double[len];
			in.readDoubleArray(this.maxValues);
		}
		len = in.readInt();
		if(len == -1) { this.timestamps = null; in.readInt(); }
		else {
			this.timestamps = new long[len];
			in.readLongArray(this.timestamps);
		}
		// These scalars sit between timestamps and footer in the stream, matching where
		// writeToParcel placed them.
		this.scale = in.readDouble();
		this.updateTime = in.readLong();
		this.offset = in.readDouble();
		this.minY = in.readDouble();
		this.maxY = in.readDouble();
		this.footer = in.readString();
		len = in.readInt();
		if(len == -1) { this.legends = null; in.readInt(); }
		else {
			this.legends = new String[len];
			in.readStringArray(this.legends);
		}
		len = in.readInt();
		if(len == -1) { this.groups = null; in.readInt(); }
		else {
			this.groups = new String[len];
			in.readStringArray(this.groups);
		}
		len = in.readInt();
		if(len == -1) { this.notes = null; in.readInt(); }
		else {
			this.notes = new String[len];
			in.readStringArray(this.notes);
		}
		this.source = in.readString();
		// Any nonzero byte reads as true.
		this.visible = in.readByte() != 0;
		this.mode = in.readInt();
		this.animated = in.readByte() != 0;
	}

	/**
	 * Lets Parcel-based APIs recreate DiagramData; newArray only allocates an empty array of the
	 * requested size.
	 */
	public static final Parcelable.Creator<DiagramData> CREATOR = new Parcelable.Creator<DiagramData>() {
		public DiagramData createFromParcel(Parcel source) {
			return new DiagramData(source);
		}

		public DiagramData[] newArray(int size) {
			return new DiagramData[size];
		}
	};
}
