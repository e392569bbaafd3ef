/*
 * Attribute resource ids for font and font-provider settings, stored as integer literals in a
 * final class with no methods; each must match the id of the same attribute in the packaged
 * resources.
 */
package app.resources3;

public final class FontAttrs {
    public static final int alpha = 2130968645;
    public static final int font = 2130969003;
    public static final int fontProviderAuthority = 2130969005;
    public static final int fontProviderCerts = 2130969006;
    public static final int fontProviderFetchStrategy = 2130969007;
    public static final int fontProviderFetchTimeout = 2130969008;
    public static final int fontProviderPackage = 2130969009;
    public static final int fontProviderQuery = 2130969010;
    public static final int fontStyle = 2130969011;
    public static final int fontVariationSettings = 2130969012;
    public static final int fontWeight = 2130969013;
    public static final int ttcIndex = 2130969610;
}
