/*
 * Builds a semicolon-separated GETSTK query string; buildStockQuery("1101", "ab") gives
 * "FUN=GETSTK;S=1101;F=ab;TC=5;FLAG=F6A;", and a null filter selects a fixed default field list.
 */
package app.telegram;

public class StockQueryBuilder {

    public static String buildStockQuery(String stockCodes, String filter) {
        return buildStockQueryWithCount(stockCodes, filter, 5);
    }

    public static String buildStockQueryWithCount(String stockCodes, String filter, int count) {
        StringBuilder message = new StringBuilder();
        message.append("FUN=GETSTK;");
        message.append("S=").append(stockCodes).append(";");
        String FLAG_F = "012345abcdefghijklmnopqtyBCDEFGIKLMWRSTU";
        if (filter != null) {
            FLAG_F = filter;
        }
        message.append("F=").append(FLAG_F).append(";");
        message.append("TC=").append(String.valueOf(count)).append(";");
        message.append("FLAG=F6A;");
        return message.toString();
    }
}
