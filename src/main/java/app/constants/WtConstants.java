/*
 * Holds the code string WT in a public static field that is not final.
 */
package app.constants;

public class WtConstants {
    public static String code = "WT";

}
