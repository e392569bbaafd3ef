package app.ca.res;

/**
 * Extra options of a W7003 login request (TradeRequestBuilder.buildW7003Request). The builder's
 * callers pass none, and the request is built from its other parameters alone.
 */
public final class RequestOptions {
}
