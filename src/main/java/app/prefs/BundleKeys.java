package app.prefs;

/**
 * Keys of the values that pages hand on in a Bundle; they are the PrefKeys of the same values, so
 * a value put under one is read under the other.
 */
public class BundleKeys {

	public static final String ITEM_DATA = PrefKeys.COMPOSITE_ITEM_DATA;
	public static final String ITEM_LIST = PrefKeys.COMPOSITE_ITEM_LIST;
	public static final String ITEM_POSITION = PrefKeys.COMPOSITE_ITEM_POSITION;
	public static final String RANGE_CODE_INDEX = PrefKeys.RTDIAGRAM_RANGE_INDEX;
	public static final String WINDOW_STATUS = PrefKeys.WINDOWS_STATUS;
}
