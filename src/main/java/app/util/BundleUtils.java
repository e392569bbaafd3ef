/*
 * Stores collections in an Android Bundle as nested Bundles and reads them back. Two layouts are
 * used. In the first, one sub-bundle sits under the key, and its entries are keyed by the element
 * index ("0", "1", …) or by the map key. In the second, keys and values go into parallel
 * ArrayLists, held in separate bundles under key + "_KeyList" and key + "_ValueList" (or per-entry
 * suffixes), which keeps entry order. Each reader only understands the layout its matching writer
 * produced. The short names at the end forward to these helpers.
 */
package app.util;

import android.os.Bundle;

import com.drateto.securities.object.JSONItem;
import com.drateto.securities.object.StrategyDetailInfo;
import com.drateto.securities.object.WebButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BundleUtils {
    /**
     * Writes the index layout. A null array still stores an empty sub-bundle, so the key is always
     * present afterwards.
     */
    public static void putSerializableArray(Bundle bundle, String key, Serializable[] array) {
        Bundle subBundle = new Bundle();

        if (array != null) {
            for (int i = 0, l = array.length; i < l; i++) {
                subBundle.putSerializable(String.valueOf(i), array[i]);
            }
        }

        bundle.putBundle(key, subBundle);
    }
    
    /**
     * Entries go into the sub-bundle under their own map keys. Nothing in this class reads this
     * layout back.
     */
    public static <V extends Object & Serializable> void putSerializableMap(Bundle bundle, String key, Map<String, V> map) {
        Bundle subBundle = new Bundle();
        
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, V> entry : map.entrySet()) {
                subBundle.putSerializable(entry.getKey(), entry.getValue());
            }
        }
        
        bundle.putBundle(key, subBundle);
    }

    public static void putStringArrayMatrix(Bundle bundle, String key, String[][] array) {
        Bundle subBundle = new Bundle();

        if (array != null) {
            for (int i = 0, l = array.length; i < l; i++) {
                subBundle.putStringArray(String.valueOf(i), array[i]);
            }
        }

        bundle.putBundle(key, subBundle);
    }

    /**
     * Reads the parallel-list layout written by putStringMap. It returns a LinkedHashMap, which is
     * a HashMap.
     */
    public static HashMap<String, String> getStringMap(Bundle bundle, String key) {
        return getStringLinkedHashMap(bundle, key);
    }

    /**
     * Returns null when the sub-bundle is missing or empty, unlike getStringHashtable, which
     * returns an empty table.
     */
    public static Hashtable<String, Integer> getIntHashtable(Bundle bundle, String key) {
        Bundle subBundle = bundle.getBundle(key);

        if (subBundle != null && subBundle.size() > 0) {
            Hashtable<String, Integer> hashtable = new Hashtable<String, Integer>();

            for (String subKey : subBundle.keySet()) {
                hashtable.put(subKey, subBundle.getInt(subKey));
            }

            return hashtable;
        } else {
            return null;
        }
    }
    
    /**
     * Pairs with putStringHashtable. A missing or empty sub-bundle gives an empty Hashtable, never
     * null.
     */
    public static Hashtable<String, String> getStringHashtable(Bundle bundle, String key) {
        Bundle subBundle = bundle.getBundle(key);
        
        if (subBundle != null && subBundle.size() > 0) {
            Hashtable<String, String> hashtable = new Hashtable<String, String>();
            
            for (String subKey : subBundle.keySet()) {
                hashtable.put(subKey, subBundle.getString(subKey));
            }
            
            return hashtable;
        } else {
            return new Hashtable<String, String>();
        }
    }

    /**
     * Each entry of the sub-bundle is itself an index-layout matrix bundle. An empty matrix reads
     * back as null and is swapped for String[0][], because a Hashtable rejects null values.
     */
    public static Hashtable<String, String[][]> getStringArrayMatrixHashtable(Bundle bundle, String key) {
        Bundle subBundle = bundle.getBundle(key);

        if (subBundle != null && subBundle.size() > 0) {
            Hashtable<String, String[][]> hashtable = new Hashtable<String, String[][]>();

            for (String subKey : subBundle.keySet()) {
                String[][] matrix = getStringArrayMatrix(subBundle, subKey);
                hashtable.put(subKey, matrix != null ? matrix : new String[0][]);
            }

            return hashtable;
        } else {
            return null;
        }
    }

    /**
     * Pairs with putStringHashtableAsLists. If both list bundles exist, an empty table comes back
     * when the lists are missing, empty or of different lengths. If either bundle is absent,
     * nothing has been added yet, so the final line yields null.
     */
    public static Hashtable<String, String> getStringHashtableFromLists(Bundle bundle, String key) {
        Bundle keyBundle = bundle.getBundle(key + "_KeyList");
        Bundle valueBundle = bundle.getBundle(key + "_ValueList");
        Hashtable<String, String> hashtable = new Hashtable<String, String>();

        if (keyBundle != null && valueBundle != null && !keyBundle.isEmpty() &&
                                                        !valueBundle.isEmpty()) {
            ArrayList<String> keyList = keyBundle.getStringArrayList("KeyList");
            ArrayList<String> valueList = valueBundle.getStringArrayList("ValueList");

            if (keyList != null && valueList != null && !keyList.isEmpty() && !valueList.isEmpty()&&
                keyList.size() == valueList.size())  {
                // Keys and values are matched by position, which works because the writer fills
                // both lists in one entrySet pass.
                for(int i = 0; i < keyList.size(); i++) {
                    hashtable.put(keyList.get(i), valueList.get(i));
                }
            }

            return hashtable;
        }

        return hashtable.isEmpty() ? null : hashtable;
    }

    /**
     * Missing sub-bundle gives null. An empty one gives a zero-length array, whereas
     * getSerializableArray returns null for empty. The cast throws ClassCastException if an index
     * holds something other than a JSONItem.
     */
    public static JSONItem[] getJSONItemArray(Bundle bundle, String key) {
        Bundle subBundle = bundle.getBundle(key);

        if (subBundle != null) {
            JSONItem[] jsonItems = new JSONItem[subBundle.size()];

            for (int i = 0; i < subBundle.size(); i++) {
                jsonItems[i] = (JSONItem) subBundle.getSerializable(String.valueOf(i));
            }

            return jsonItems;
        } else {
            return null;
        }
    }

    /**
     * Pairs with putIntMap. It follows the same rules as getStringLinkedHashMap: null when a list
     * bundle is absent, empty when the lists don't line up. The LinkedHashMap keeps the writer's
     * iteration order.
     */
    public static LinkedHashMap<Integer, Integer> getIntLinkedHashMap(Bundle bundle, String key) {
        Bundle keyBundle = bundle.getBundle(key + "_KeyList");
        Bundle valueBundle = bundle.getBundle(key + "_ValueList");
        LinkedHashMap<Integer, Integer> map = new LinkedHashMap<Integer, Integer>();

        if (keyBundle != null && valueBundle != null && !keyBundle.isEmpty() &&
            !valueBundle.isEmpty()) {
            ArrayList<Integer> keyList = keyBundle.getIntegerArrayList("KeyList");
            ArrayList<Integer> valueList = valueBundle.getIntegerArrayList("ValueList");

            if (keyList != null && valueList != null && !keyList.isEmpty() && !valueList.isEmpty()&&
                keyList.size() == valueList.size())  {
                for(int i = 0; i < keyList.size(); i++) {
                    map.put(keyList.get(i), valueList.get(i));
                }
            }

            return map;
        }

        return map.isEmpty() ? null : map;
    }

    /**
     * Pairs with putNestedHashtableMap. For each outer key it reads the two bundles under key +
     * "_" + outerKey + "_HashtableKeyList" / "_HashtableValueList".
     */
    public static LinkedHashMap<String, Hashtable<String, String>> getNestedStringHashtableMap(Bundle bundle, String key) {
        Bundle keyBundle = bundle.getBundle(key + "_KeyList");
        LinkedHashMap<String, Hashtable<String, String>> map = new LinkedHashMap<String, Hashtable<String, String>>();

        if (keyBundle != null && !keyBundle.isEmpty()) {
            ArrayList<String> keyList = keyBundle.getStringArrayList("KeyList");

            if (keyList != null && !keyList.isEmpty()) {
                only:
                for (int i = 0; i < keyList.size(); i++) {
                    keyList.get(i);
                    Bundle subKeyBundle = bundle.getBundle(key + "_" + keyList.get(i) + "_HashtableKeyList");
                    Bundle subValueBundle = bundle.getBundle(key + "_" + keyList.get(i) + "_HashtableValueList");

                    // An outer key whose inner lists are absent, empty or of unequal length is
                    // left out. So an outer entry written with a null or empty Hashtable does not
                    // come back.
                    if (subKeyBundle != null && subValueBundle != null &&
                        !subKeyBundle.isEmpty() && !subValueBundle.isEmpty()) {
                        ArrayList<String> subKeyList = subKeyBundle.getStringArrayList("HashtableKeyList");
                        ArrayList<String> subValueList = subValueBundle.getStringArrayList("HashtableValueList");

                        if (subKeyList == null || subValueList == null || subKeyList.isEmpty() ||
                            subValueList.isEmpty() || subKeyList.size() != subValueList.size()) {
                            continue only;
                        }

                        Hashtable<String, String> hashtable = new Hashtable<String, String>();

                        for(int j = 0; j < subKeyList.size(); j++) {
                            hashtable.put(subKeyList.get(j), subValueList.get(j));
                        }

                        map.put(keyList.get(i), hashtable);
                    }
                }

                // Once the outer key list is non-empty this returns the map even if every entry
                // was skipped. Null comes back only when the outer key list is missing or empty.
                return map;
            }
        }

        return map.isEmpty() ? null : map;
    }

    /**
     * Pairs with putStringMap. If both list bundles exist, the result is non-null, and it is empty
     * when the lists are null, empty or of unequal length.
     */
    public static LinkedHashMap<String, String> getStringLinkedHashMap(Bundle bundle, String key) {
        Bundle keyBundle = bundle.getBundle(key + "_KeyList");
        Bundle valueBundle = bundle.getBundle(key + "_ValueList");
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

        if (keyBundle != null && valueBundle != null && !keyBundle.isEmpty() &&
                                                        !valueBundle.isEmpty()) {
            ArrayList<String> keyList = keyBundle.getStringArrayList("KeyList");
            ArrayList<String> valueList = valueBundle.getStringArrayList("ValueList");

            if (keyList != null && valueList != null && !keyList.isEmpty() && !valueList.isEmpty()&&
                keyList.size() == valueList.size())  {
                for(int i = 0; i < keyList.size(); i++) {
                    map.put(keyList.get(i), valueList.get(i));
                }
            }

            return map;
        }

        return map.isEmpty() ? null : map;
    }

    /**
     * Pairs with putStringArrayMap, which stores each value as a list under key + "_" + mapKey +
     * "_StringArrayValueList".
     */
    public static LinkedHashMap<String, String[]> getStringArrayLinkedHashMap(Bundle bundle, String key) {
        Bundle keyBundle = bundle.getBundle(key + "_KeyList");
        LinkedHashMap<String, String[]> map = new LinkedHashMap<String, String[]>();

        if (keyBundle != null && !keyBundle.isEmpty()) {
            map = new LinkedHashMap<String, String[]>();
            ArrayList<String> keyList = keyBundle.getStringArrayList("KeyList");

            if (keyList != null && !keyList.isEmpty()) {
                for(int i = 0; i < keyList.size(); i++) {
                    Bundle valueBundle = bundle.getBundle(key + "_" + keyList.get(i) + "_StringArrayValueList");
                    // There must be a value bundle for every listed key, or this throws
                    // NullPointerException. putStringArrayMap always writes one.
                    ArrayList<String> valueList = valueBundle.getStringArrayList("StringArrayValueList");

                    // Values written from a null or empty array come back as empty lists and are
                    // left out of the map.
                    if (valueList != null && !valueList.isEmpty())  {
                        String[] array = new String[valueList.size()];

                        for (int j = 0; j < valueList.size(); j++) {
                            array[j] = valueList.get(j);
                        }

                        map.put(keyList.get(i), array);
                    }
                }

                return map;
            }
        }

        return map.isEmpty() ? null : map;
    }

    /**
     * The key must be present, since size() is called without a null check. An empty list reads
     * back as null.
     */
    public static LinkedList<String> getStringLinkedList(Bundle bundle, String key) {
        Bundle subBundle = bundle.getBundle(key);
        int size = subBundle.size();

        if (size > 0) {
            LinkedList<String> list = new LinkedList<String>();

            // Reads indices 0..size-1, so the keys must be the contiguous "0".."n-1" that
            // putStringList writes.
            for (int i = 0; i < size; i++) {
                list.add(subBundle.getString(String.valueOf(i)));
            }

            return list;
        } else {
            return null;
        }
    }

    /**
     * Like getStringLinkedList, the sub-bundle must exist. Entries are added in the order the
     * sub-bundle's keySet yields.
     */
    public static LinkedHashMap<String, StrategyDetailInfo> getStrategyDetailMap(Bundle bundle, String key) {
        Bundle subBundle = bundle.getBundle(key);

        if (subBundle.size() > 0) {
            LinkedHashMap<String, StrategyDetailInfo> map = new LinkedHashMap<String, StrategyDetailInfo>();

            for (String subKey : subBundle.keySet()) {
                map.put(subKey, (StrategyDetailInfo) subBundle.get(subKey));
            }

            return map;
        } else {
            return null;
        }
    }

    public static Serializable[] getSerializableArray(Bundle bundle, String key) {
        Bundle subBundle = bundle.getBundle(key);

        if (subBundle != null && subBundle.size() > 0) {
            List<Serializable> list = new ArrayList<Serializable>();

            for (int i = 0; i < subBundle.size(); i++) {
                list.add(subBundle.getSerializable(String.valueOf(i)));
            }

            // The zero-length argument makes toArray return a Serializable[] sized to the list.
            return list.toArray(new Serializable[0]);
        } else {
            return null;
        }
    }

    /**
     * Index-layout reader used directly and by getStringArrayMatrixHashtable. A missing index
     * leaves that row null.
     */
    public static String[][] getStringArrayMatrix(Bundle bundle, String key) {
        Bundle subBundle = bundle.getBundle(key);

        if (subBundle != null && subBundle.size() > 0) {
            String[][] stringArrayMatrix = new String[subBundle.size()][];

            for (int i = 0; i < subBundle.size(); i++) {
                stringArrayMatrix[i] = subBundle.getStringArray(String.valueOf(i));
            }

            return stringArrayMatrix;
        } else {
            return null;
        }
    }

    /**
     * A null table writes an empty sub-bundle, which getIntHashtable reads back as null.
     */
    public static void putIntHashtable(Bundle bundle, String key, Hashtable<String, Integer> hashtable) {
        Bundle subBundle = new Bundle();
        
        if (hashtable != null) {
            for (Map.Entry<String, Integer> entry : hashtable.entrySet()) {
                subBundle.putInt(entry.getKey(), entry.getValue());
            }
        }
        
        bundle.putBundle(key, subBundle);
    }
    
    public static void putStringHashtable(Bundle bundle, String key, Hashtable<String, String> hashtable) {
        Bundle subBundle = new Bundle();
        
        if (hashtable != null) {
            for (Map.Entry<String, String> entry : hashtable.entrySet()) {
                subBundle.putString(entry.getKey(), entry.getValue());
            }
        }
        
        bundle.putBundle(key, subBundle);
    }

    /**
     * Each map key gets its own nested matrix bundle inside the sub-bundle. This is the shape
     * getStringArrayMatrixHashtable walks.
     */
    public static void putStringArrayMatrixHashtable(Bundle bundle, String key, Hashtable<String, String[][]> hashtable) {
        Bundle subBundle = new Bundle();

        if (hashtable != null) {
            for (Map.Entry<String, String[][]> entry : hashtable.entrySet()) {
                putStringArrayMatrix(subBundle, entry.getKey(), entry.getValue());
            }
        }

        bundle.putBundle(key, subBundle);
    }

    /**
     * Writes nothing for a null or empty table, so getStringHashtableFromLists later finds no
     * bundles and returns null.
     */
    public static void putStringHashtableAsLists(Bundle bundle, String key, Hashtable<String, String> hashtable) {
        Bundle keyBundle = new Bundle();
        Bundle valueBundle = new Bundle();
        ArrayList<String> keyList = new ArrayList<String>();
        ArrayList<String> valueList = new ArrayList<String>();

        if (hashtable != null && !hashtable.isEmpty()) {
            for (Map.Entry<String, String> entry : hashtable.entrySet()) {
                keyList.add(entry.getKey());
                valueList.add(entry.getValue());
            }

            keyBundle.putStringArrayList("KeyList", keyList);
            valueBundle.putStringArrayList("ValueList", valueList);
            bundle.putBundle(key + "_KeyList", keyBundle);
            bundle.putBundle(key + "_ValueList", valueBundle);
        }
    }

    public static void putJSONItemArray(Bundle bundle, String key, JSONItem[] jsonItems) {
        Bundle subBundle = new Bundle();

        if (jsonItems != null) {
            for (int i = 0, l = jsonItems.length; i < l; i++) {
                subBundle.putSerializable(String.valueOf(i), jsonItems[i]);
            }
        }

        bundle.putBundle(key, subBundle);
    }

    /**
     * The Integer version of the parallel-list layout, read by getIntLinkedHashMap.
     */
    public static void putIntMap(Bundle bundle, String key, Map<Integer, Integer> map) {
        Bundle keyBundle = new Bundle();
        Bundle valueBundle = new Bundle();
        ArrayList<Integer> keyList = new ArrayList<Integer>();
        ArrayList<Integer> valueList = new ArrayList<Integer>();

        if (map != null && !map.isEmpty()) {
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                keyList.add(entry.getKey());
                valueList.add(entry.getValue());
            }

            keyBundle.putIntegerArrayList("KeyList", keyList);
            valueBundle.putIntegerArrayList("ValueList", valueList);
            bundle.putBundle(key + "_KeyList", keyBundle);
            bundle.putBundle(key + "_ValueList", valueBundle);
        }
    }

    /**
     * The outer keys go in one list. Each non-null inner Hashtable gets its own pair of key and
     * value list bundles, named from the outer key.
     */
    public static void putNestedHashtableMap(Bundle bundle, String key, Map<String, Hashtable<String, String>> map) {
        Bundle keyBundle = new Bundle();
        ArrayList<String> keyList = new ArrayList<String>();

        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, Hashtable<String, String>> entry : map.entrySet()) {
                keyList.add(entry.getKey());

                Hashtable<String, String> hashtable = entry.getValue();

                // With a null inner table, the outer key is still listed but no inner bundles are
                // written, so the reader skips that key.
                if (hashtable != null) {
                    Bundle subKeyList = new Bundle();
                    Bundle subValueList = new Bundle();
                    ArrayList<String> subKeyBundle = new ArrayList<String>();
                    ArrayList<String> subValueBundle = new ArrayList<String>();

                    for (Map.Entry<String, String> subEntry : hashtable.entrySet()) {
                        subKeyBundle.add(subEntry.getKey());
                        subValueBundle.add(subEntry.getValue());
                    }

                    subKeyList.putStringArrayList("HashtableKeyList", subKeyBundle);
                    subValueList.putStringArrayList("HashtableValueList", subValueBundle);
                    bundle.putBundle(key + "_" + entry.getKey() + "_HashtableKeyList", subKeyList);
                    bundle.putBundle(key + "_" + entry.getKey() + "_HashtableValueList", subValueList);
                }
            }

            keyBundle.putStringArrayList("KeyList", keyList);
            bundle.putBundle(key + "_KeyList", keyBundle);
        }
    }

    /**
     * Writes nothing for a null or empty map. getStringLinkedHashMap then returns null.
     */
    public static void putStringMap(Bundle bundle, String key, Map<String, String> map) {
        Bundle keyBundle = new Bundle();
        Bundle valueBundle = new Bundle();
        ArrayList<String> keyList = new ArrayList<String>();
        ArrayList<String> valueList = new ArrayList<String>();

        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                keyList.add(entry.getKey());
                valueList.add(entry.getValue());
            }

            keyBundle.putStringArrayList("KeyList", keyList);
            valueBundle.putStringArrayList("ValueList", valueList);
            bundle.putBundle(key + "_KeyList", keyBundle);
            bundle.putBundle(key + "_ValueList", valueBundle);
        }
    }

    /**
     * Every listed key gets a value bundle, even when its array is null (an empty list).
     * getStringArrayLinkedHashMap depends on this to avoid a NullPointerException.
     */
    public static void putStringArrayMap(Bundle bundle, String key, Map<String, String[]> map) {
        Bundle keyBundle = new Bundle();
        ArrayList<String> keyList = new ArrayList<String>();

        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String[]> entry : map.entrySet()) {
                Bundle valueBundle = new Bundle();
                ArrayList<String> valueList = new ArrayList<String>();
                keyList.add(entry.getKey());

                if (entry.getValue() != null) {

                    for(int i = 0; i < entry.getValue().length; i++) {
                        valueList.add(entry.getValue()[i]);
                    }
                }

                valueBundle.putStringArrayList("StringArrayValueList", valueList);
                bundle.putBundle(key + "_" + entry.getKey() + "_StringArrayValueList", valueBundle);
            }

            keyBundle.putStringArrayList("KeyList", keyList);
            bundle.putBundle(key + "_KeyList", keyBundle);
        }
    }

    /**
     * Index layout read back by getStringLinkedList, which needs these contiguous keys.
     */
    public static void putStringList(Bundle bundle, String key, LinkedList<String> list) {
        Bundle subBundle = new Bundle();

        if (list != null) {
            for (int i = 0, l = list.size(); i < l; i++) {
                subBundle.putString(String.valueOf(i), list.get(i));
            }
        }

        bundle.putBundle(key, subBundle);
    }

    public static void putStrategyDetailMap(Bundle bundle, String key, LinkedHashMap<String, StrategyDetailInfo> map) {
        Bundle subBundle = new Bundle();

        if (map != null) {
            for (Map.Entry<String, StrategyDetailInfo> entry: map.entrySet()) {
                subBundle.putSerializable(entry.getKey(), entry.getValue());
            }
        }

        bundle.putBundle(key, subBundle);
    }

    public static void putWebButtonList(Bundle bundle, String key, List<WebButton> list) {
        Bundle subBundle = new Bundle();

        if (list != null) {
            for (int i = 0, l = list.size(); i < l; i++) {
                subBundle.putSerializable(String.valueOf(i), list.get(i));
            }
        }

        bundle.putBundle(key, subBundle);
    }

    // The names the callers use for the helpers above.

    public static void putHashtable(Bundle bundle, String key, Hashtable<String, String> hashtable) {
        // Single sub-bundle layout, read by getHashtable. It can't be read by
        // getStringHashtableFromLists, which expects the parallel-list layout.
        putStringHashtable(bundle, key, hashtable);
    }

    public static Hashtable<String, String> getHashtable(Bundle bundle, String key) {
        return getStringHashtable(bundle, key);
    }

    public static void putMap(Bundle bundle, String key, Map<String, String> map) {
        putStringMap(bundle, key, map);
    }

    public static LinkedHashMap<String, String> getLinkedHashMap(Bundle bundle, String key) {
        return getStringLinkedHashMap(bundle, key);
    }

    public static HashMap<String, String> getHashMap(Bundle bundle, String key) {
        // Goes through getStringMap to the same parallel-list reader as getLinkedHashMap.
        return getStringMap(bundle, key);
    }

    public static void putArrayMap(Bundle bundle, String key, Map<String, String[]> map) {
        putStringArrayMap(bundle, key, map);
    }

    public static LinkedHashMap<String, String[]> getArrayMap(Bundle bundle, String key) {
        return getStringArrayLinkedHashMap(bundle, key);
    }

    public static void putHashtableMap(Bundle bundle, String key, Map<String, Hashtable<String, String>> map) {
        putNestedHashtableMap(bundle, key, map);
    }

    public static LinkedHashMap<String, Hashtable<String, String>> getHashtableMap(Bundle bundle, String key) {
        return getNestedStringHashtableMap(bundle, key);
    }

    public static void putStringArray2D(Bundle bundle, String key, String[][] array) {
        putStringArrayMatrix(bundle, key, array);
    }

    public static String[][] getStringArray2D(Bundle bundle, String key) {
        return getStringArrayMatrix(bundle, key);
    }

    public static void putIntegerMap(Bundle bundle, String key, Map<Integer, Integer> map) {
        putIntMap(bundle, key, map);
    }

    public static LinkedHashMap<Integer, Integer> getIntegerMap(Bundle bundle, String key) {
        return getIntLinkedHashMap(bundle, key);
    }
}
