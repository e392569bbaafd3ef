package fund;

/**
 * Parses the investment area list of an AFQuery answer (type 2); it has the same form as the
 * company list (root.item: id, n).
 */
public class FundAreaParser extends FundCompanyParser {
}
