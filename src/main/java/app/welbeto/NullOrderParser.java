/*
 * Parser whose parseItem ignores its arrays entirely and yields null for each row passed in.
 */
package app.welbeto;

import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;

import java.util.List;

import org.json.JSONArray;

public class NullOrderParser extends SeldaRexBaseParser {

    @Override
    protected ParsedReply parseItem(JSONArray jsonItems, List schemaItems) {
        return null;
    }
}
