/*
 * Decimal arithmetic on doubles and numeric strings: doubles pass through their String.valueOf
 * text into BigDecimal, so results match the printed numbers, then come back as double.
 * maxDecimalPlaces measures the widest price fraction of an STKItem. sortInts runs an in-place
 * top-down merge sort, in which mergeSort recurses and merge combines runs in the caller's array.
 */
package app.navigation;

import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Arithmetic helpers backed by {@link BigDecimal} to avoid floating-point
 * rounding errors, plus a merge sort for int arrays.
 *
 * @see BigDecimal
 */
public class DecimalMath {

    /**
     * Going through text, 0.1 + 0.2 gives 0.3, not 0.30000000000000004; NaN or infinity makes the
     * BigDecimal constructor throw NumberFormatException.
     */
    public static double addDouble(double one, double two) {
        return new BigDecimal(String.valueOf(one)).add(new BigDecimal(String.valueOf(two))).doubleValue();
    }

    public static BigDecimal addDecimal(String one, String two) {
        return new BigDecimal(one).add(new BigDecimal(two));
    }

    public static double divideDefault(double num, double divider) {
        return divide2(num, divider, 8);
    }

    /**
     * Rounds half-up to scale digits: 2 / 3 at scale 2 is 0.67, and divideDefault(1, 3) is
     * 0.33333333; a zero divider throws ArithmeticException.
     */
    public static double divide2(double num, double divider, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        return new BigDecimal(String.valueOf(num)).divide(new BigDecimal(String.valueOf(divider)), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Exact division with no scale: 1 / 8 gives 0.125, while 1 / 3 has no finite decimal form and
     * throws ArithmeticException.
     */
    public static String divideToString(String num, String divider) {
        return new BigDecimal(num).divide(new BigDecimal(divider)).toString();
    }

    private static int countDecimals(String price) {
        if (price.contains(".")) {
            return price.substring(price.indexOf(".") + 1).length();
        }
        return 0;
    }

    /**
     * A fraction length is the count of characters after the first dot, so 10.5, 10.75, 10.2 and
     * 10 give 2; every field must be non-null, since contains is called on it.
     */
    public static int maxDecimalPlaces(STKItem item) {
        int openDecimals = countDecimals(item.open);
        int highDecimals = countDecimals(item.hi);
        int lowDecimals = countDecimals(item.low);
        int yCloseDecimal = countDecimals(item.yClose);
        return Math.max(Math.max(openDecimals, highDecimals), Math.max(lowDecimals, yCloseDecimal));
    }

    /**
     * Merges the sorted runs [left..mid] and [mid+1..right] through temp and copies only that
     * range back; taking the left value when a <= b keeps equal values in their original order.
     */
    private static void merge(int[] input, int left, int mid, int right) {
        int[] temp = new int[input.length];
        int i = 0, j = 0, k = 0;
        i = left;
        j = mid + 1;
        k = left;
        while (i <= mid && j <= right) {
            int a = input[i];
            int b = input[j];
            if (a <= b) {
                i++;
                temp[k] = a;
                k++;
            } else {
                j++;
                temp[k] = b;
                k++;
            }
        }
        while (j <= right) {
            temp[k] = input[j];
            k++;
            j++;
        }
        while (i <= mid) {
            temp[k] = input[i];
            k++;
            i++;
        }
        for (i = left; i <= right; i++) {
            input[i] = temp[i];
        }
    }

    /**
     * Sorts in place and returns the same array; an empty array gives right = -1, so nothing runs.
     */
    public static int[] sortInts(int[] input) {
        mergeSort(input, 0, input.length - 1);
        return input;
    }

    public static String multiplyToString(String val1, String val2) {
        return multiply(new BigDecimal(val1), new BigDecimal(val2), -1, null).toString();
    }

    /**
     * A negative newScale keeps the product's own scale, the sum of the operands' scales: 1.5 *
     * 2.25 gives 3.375. Without a rounding mode, setScale throws ArithmeticException when digits
     * would be lost.
     */
    public static BigDecimal multiply(BigDecimal val1, BigDecimal val2, int newScale, RoundingMode roundingMode) {
        val1 = val1.multiply(val2);
        if (newScale > -1) {
            if (roundingMode != null) {
                val1 = val1.setScale(newScale, roundingMode);
            } else {
                val1 = val1.setScale(newScale);
            }
        }
        return val1;
    }

    private static void mergeSort(int[] input, int left, int right) {
        if (left < right) {
            int mid = (left + right) / 2;  // Find the mid index
            mergeSort(input, left, mid);   // Sort the left side of array
            mergeSort(input, mid + 1, right); // Sort the right side of the array
            merge(input, left, mid, right);   // Merge the two sorted arrays into single
        }
    }

    public static double multiplyDouble(double one, double two) {
        // Multiplied on the decimal text like subtractDouble, so 0.1 * 3 gives 0.3.
        return Double.parseDouble(multiplyToString(String.valueOf(one), String.valueOf(two)));
    }

    public static double subtractDouble(double one, double two) {
        return Double.parseDouble(subtractString(String.valueOf(one), String.valueOf(two)));
    }

    public static String subtractString(String one, String two) {
        return new BigDecimal(one).subtract(new BigDecimal(two)).toString();
    }
}
