package fund;

/**
 * Hands out the one area parser and the one company parser, so their lists outlive the page.
 */
public final class FundParserFactory {
    private static FundAreaParser areaParser;
    private static FundCompanyParser companyParser;

    public static synchronized FundAreaParser forAreas() {
        if (areaParser == null) {
            areaParser = new FundAreaParser();
        }
        return areaParser;
    }

    public static synchronized FundCompanyParser forCompanies() {
        if (companyParser == null) {
            companyParser = new FundCompanyParser();
        }
        return companyParser;
    }
}
