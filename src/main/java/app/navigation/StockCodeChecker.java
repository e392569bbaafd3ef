package app.navigation;

/**
 * Simple check for stock code strings.
 */
public class StockCodeChecker {

    /**
     * @param value stock code to inspect
     * @return true when the string is longer than nine characters
     */
    public static boolean isLongCode(String value) {
        // Exactly nine characters returns false; a null value throws.
        if (value.length() > 9) {
            return true;
        }
        return false;
    }
}
