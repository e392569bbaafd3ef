package support;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel reading and writing shared by the app's Parcelable classes and binder stubs.
 */
public class ParcelUtils {
	/**
	 * Reads a value written as an int flag (0 for null) followed by the object, as
	 * Parcelable.writeToParcel writes it after Parcel.writeInt(1).
	 */
	public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
		if (parcel.readInt() == 0) {
			return null;
		}
		return creator.createFromParcel(parcel);
	}

	/** Writes a two-dimensional string array as its row count (-1 for null) and its rows. */
	public static void writeArray2D(Parcel parcel, String[][] array) {
		if (array == null) {
			parcel.writeInt(-1);
			return;
		}
		parcel.writeInt(array.length);
		for (String[] row : array) {
			parcel.writeStringArray(row);
		}
	}

	/** Reads what writeArray2D wrote; null stays null. */
	public static String[][] readStringArray2D(Parcel parcel) {
		int rows = parcel.readInt();
		if (rows < 0) {
			return null;
		}
		String[][] array = new String[rows][];
		for (int i = 0; i < rows; i++) {
			array[i] = parcel.createStringArray();
		}
		return array;
	}
}
