package app.welbeto;

import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;

/**
 * Looks up the parser registered for a key.
 */
public interface ParserFactory {

    SeldaRexBaseParser getParser(String key);
}
