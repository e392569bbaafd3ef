package app.welbeto;

/**
 * Base class of one row of a parsed speed-order reply (SeldaRexBaseParser.parseItem makes one per
 * row of the reply's ROWS). Each parser's result class adds the fields of its row.
 */
public abstract class ParsedReply {
}
