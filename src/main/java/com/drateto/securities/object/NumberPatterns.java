package com.drateto.securities.object;

/**
 * Regex strings for validating numeric input; each names the allowed number of integer and decimal
 * digits.
 */
public class NumberPatterns {
    /**
     * Example: "-12345.6789" matches, while "123456" does not because it has six integer digits.
     */
    public static String signedPricePattern = "-?\\d{1,5}(\\.\\d{1,4})?";
    public static String pricePattern = "\\d{1,5}(\\.\\d{1,4})?";
    public static String ratePattern = "\\d{1,5}(\\.\\d{1,4})?";
    public static String amountPattern = "\\d{1,10}(\\.\\d{1,10})?";
    public static String percentPattern = "\\d{1,5}(\\.\\d{1,3})?";
    public static String signedAmountPattern = "-?\\d{1,6}(\\.\\d{1,8})?";
    public static String signedIntegerPattern = "-?\\d{1,6}";
    /**
     * The numerator of a fractional price (e.g. the 31 of 31/32): digits only, no sign or decimals.
     */
    public static String FRACTION_PATTERN = "\\d{1,5}";

}
