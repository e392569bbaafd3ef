/*
 * Parser whose parseItem disregards its input and returns null for every row.
 */
package app.welbeto;

import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;

import java.util.List;

import org.json.JSONArray;

public class NullQuoteParser extends SeldaRexBaseParser {
    @Override
    protected ParsedReply parseItem(JSONArray jsonArray, List schemaItems) {
        return null;
    }
}
