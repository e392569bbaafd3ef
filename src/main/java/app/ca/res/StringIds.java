package app.ca.res;

/**
 * Resource ids for string values. They share the package byte 0x7F but carry a different type byte
 * from the dimension ids. For example 2131689472 is 0x7F100000, which is type 0x10 and entry 0. As
 * with the dimension ids, each number must match the compiled table.
 */
public final class StringIds {
    public static final int acc_message = 2131689472;
    /**
     * The ids skip from entry 0 to entry 9, so the strings in between are not exposed by this
     * class.
     */
    public static final int price_regex_scale_stock = 2131689481;
    public static final int price_scale2_futures_options = 2131689482;
    public static final int price_scale2_stocks = 2131689483;
    public static final int price_scale_futures = 2131689484;
    public static final int price_scale_options = 2131689485;
    public static final int price_scale_stock = 2131689486;
    public static final int securities_code = 2131689487;
}
