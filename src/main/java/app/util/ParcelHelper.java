package app.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Writes maps, sets, string matrices and typed arrays into a Parcel and reads them back. A map or
 * set keeps its own class (Hashtable, HashMap, LinkedHashMap ...), so a read gives back the kind
 * that was written; the class and creator arguments of the readers only say what the caller
 * expects. Values are written with Parcel.writeValue, except string matrices, maps and lists of
 * Parcelables, which keep their exact types.
 */
public class ParcelHelper {

	private static final int VALUE_NULL = 0;
	private static final int VALUE_MATRIX = 1;
	private static final int VALUE_MAP = 2;
	private static final int VALUE_OTHER = 3;

	private static final ClassLoader LOADER = ParcelHelper.class.getClassLoader();

	// ---- values ----

	private static void writeAny(Parcel dest, Object value) {
		if (value == null) {
			dest.writeInt(VALUE_NULL);
		} else if (value instanceof String[][]) {
			dest.writeInt(VALUE_MATRIX);
			writeStringArrayMatrix(dest, (String[][]) value);
		} else if (value instanceof Map) {
			dest.writeInt(VALUE_MAP);
			writeMapAny(dest, (Map<?, ?>) value);
		} else {
			dest.writeInt(VALUE_OTHER);
			dest.writeValue(value);
		}
	}

	private static Object readAny(Parcel in) {
		switch (in.readInt()) {
		case VALUE_MATRIX:
			return readStringArrayMatrix(in);
		case VALUE_MAP:
			return readMapAny(in);
		case VALUE_OTHER:
			return in.readValue(LOADER);
		default:
			return null;
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static <T> T newInstance(String className, Class<?> fallback) {
		try {
			return (T) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			try {
				return (T) fallback.getDeclaredConstructor().newInstance();
			} catch (Exception e2) {
				throw new IllegalStateException(e2);
			}
		}
	}

	// ---- maps ----

	private static void writeMapAny(Parcel dest, Map<?, ?> map) {
		if (map == null) {
			dest.writeInt(-1);
			return;
		}
		dest.writeInt(map.size());
		dest.writeString(map.getClass().getName());
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			writeAny(dest, entry.getKey());
			writeAny(dest, entry.getValue());
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T readMapAny(Parcel in) {
		int size = in.readInt();
		if (size < 0) {
			return null;
		}
		Map<Object, Object> map = newInstance(in.readString(), HashMap.class);
		for (int i = 0; i < size; i++) {
			Object key = readAny(in);
			Object value = readAny(in);
			map.put(key, value);
		}
		return (T) map;
	}

	public static void writeMap(Parcel dest, int flags, Map<?, ?> map) {
		writeMapAny(dest, map);
	}

	public static void writeHashtable(Parcel dest, int flags, Map<?, ?> map) {
		writeMapAny(dest, map);
	}

	public static void writeHashtableMap(Parcel dest, int flags, Map<?, ?> map) {
		writeMapAny(dest, map);
	}

	public static void writeArrayMap(Parcel dest, int flags, Map<?, ?> map) {
		writeMapAny(dest, map);
	}

	public static void writeListMap(Parcel dest, int flags, Map<?, ?> map) {
		writeMapAny(dest, map);
	}

	public static void writeGroupMap(Parcel dest, int flags, Map<?, ?> map) {
		writeMapAny(dest, map);
	}

	public static void writeStringMap(Parcel dest, int flags, Map<?, ?> map) {
		writeMapAny(dest, map);
	}

	public static void writeStringHashtable(Parcel dest, int flags, Map<?, ?> map) {
		writeMapAny(dest, map);
	}

	public static void writeStringArrayMatrixHashtable(Parcel dest, int flags, Map<?, ?> map) {
		writeMapAny(dest, map);
	}

	/** The branches of each city (String[][] values). */
	public static void writeBranchData(Parcel dest, int flags, Map<?, ?> map) {
		writeMapAny(dest, map);
	}

	public static <T> T readMap(Parcel in, Class<?> keyClass, Class<?> valueClass) {
		return readMapAny(in);
	}

	public static <T> T readHashtable(Parcel in, Class<?> keyClass, Class<?> valueClass) {
		return readMapAny(in);
	}

	public static <T> T readHashMap(Parcel in, Class<?> keyClass, Class<?> valueClass) {
		return readMapAny(in);
	}

	public static <T> T readLinkedHashMap(Parcel in, Class<?> keyClass, Class<?> valueClass) {
		return readMapAny(in);
	}

	public static <T> T readStringMap(Parcel in, Class<?> keyClass, Class<?> valueClass) {
		return readMapAny(in);
	}

	public static <T> T readStringHashtable(Parcel in, Class<?> keyClass, Class<?> valueClass) {
		return readMapAny(in);
	}

	public static <T> T readStringArrayMatrixHashtable(Parcel in, Class<?> keyClass, Class<?> valueClass) {
		return readMapAny(in);
	}

	public static <T> T readArrayMap(Parcel in, Class<?> keyClass, boolean ordered) {
		return readMapAny(in);
	}

	public static <T> T readHashtableMap(Parcel in, boolean ordered) {
		return readMapAny(in);
	}

	public static <T> T readListMap(Parcel in, Class<?> keyClass, Parcelable.Creator<?> creator, boolean ordered) {
		return readMapAny(in);
	}

	public static <T> T readGroupMap(Parcel in, Class<?> keyClass, Parcelable.Creator<?> creator, boolean ordered) {
		return readMapAny(in);
	}

	// ---- sets ----

	public static void writeSet(Parcel dest, Set<?> set) {
		if (set == null) {
			dest.writeInt(-1);
			return;
		}
		dest.writeInt(set.size());
		dest.writeString(set.getClass().getName());
		for (Object item : set) {
			writeAny(dest, item);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T readSet(Parcel in, Class<?> itemClass) {
		int size = in.readInt();
		if (size < 0) {
			return null;
		}
		Collection<Object> set = newInstance(in.readString(), HashSet.class);
		for (int i = 0; i < size; i++) {
			set.add(readAny(in));
		}
		return (T) set;
	}

	// ---- string matrices ----

	public static void writeStringArrayMatrix(Parcel dest, String[][] matrix) {
		if (matrix == null) {
			dest.writeInt(-1);
			return;
		}
		dest.writeInt(matrix.length);
		for (String[] row : matrix) {
			dest.writeStringArray(row);
		}
	}

	public static String[][] readStringArrayMatrix(Parcel in) {
		int length = in.readInt();
		if (length < 0) {
			return null;
		}
		String[][] matrix = new String[length][];
		for (int i = 0; i < length; i++) {
			matrix[i] = in.createStringArray();
		}
		return matrix;
	}

	/** The cities of the branches, each row one city. */
	public static void writeBranchCities(Parcel dest, String[][] cities) {
		writeStringArrayMatrix(dest, cities);
	}

	/** Reads what writeBranchCities wrote. */
	public static String[][] readList(Parcel in) {
		return readStringArrayMatrix(in);
	}

	// ---- typed arrays ----

	public static void writeArray(Parcel dest, UserInfo[] users) {
		dest.writeTypedArray(users, 0);
	}

	public static UserInfo[] readUserInfoArray(Parcel in) {
		return in.createTypedArray(UserInfo.CREATOR);
	}

	public static void writeDetailArray(Parcel dest, UserDetailInfo[] details) {
		dest.writeTypedArray(details, 0);
	}

	public static UserDetailInfo[] readDetailArray(Parcel in) {
		return in.createTypedArray(UserDetailInfo.CREATOR);
	}

	@SuppressWarnings("unchecked")
	public static void writeSparseArray(Parcel dest, SparseArray<?> array, int flags) {
		dest.writeSparseArray((SparseArray<Object>) array);
	}

	@SuppressWarnings("unchecked")
	public static <T> SparseArray<T> readSparseArray(Parcel in, Class<T> itemClass) {
		return (SparseArray<T>) in.readSparseArray(LOADER);
	}

	public static void writeStringMatrix(Parcel dest, String[][] matrix) {
		writeStringArrayMatrix(dest, matrix);
	}

	public static String[][] readStringMatrix(Parcel in) {
		return readStringArrayMatrix(in);
	}

	public static void writeStringArray2D(Parcel dest, String[][] matrix) {
		writeStringArrayMatrix(dest, matrix);
	}

	public static String[][] readStringArray2D(Parcel in) {
		return readStringArrayMatrix(in);
	}
}
