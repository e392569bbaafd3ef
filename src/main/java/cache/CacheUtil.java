package cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Values the app keeps for the session by slot number (the sub-brokerage form reads slot 2: its token, and
 * whether the slot is enabled). A slot holds nothing until a value is stored for it; the first commit stores
 * none, so the form gets an empty token and "N".
 */
public class CacheUtil {
    private static final Map<Integer, String> values = new HashMap<>();

    public static synchronized String getValue(int slot) {
        return values.get(slot);
    }

    public static synchronized boolean isEnabled(int slot) {
        String value = values.get(slot);
        return value != null && !value.isEmpty();
    }
}
