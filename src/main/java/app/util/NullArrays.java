/*
 * Reports whether a String array is null, empty or holds only null elements.
 */
package app.util;

public class NullArrays {
    public static boolean isAllNull(String[] array) {
        if (array == null || array.length == 0) {
            return true;
        }

        for (String item : array) {
            if (item != null) {
                return false;
            }
        }

        return true;
    }
}
