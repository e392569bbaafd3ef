/*
 * Plain holder for a quote's name, value, code and market strings.
 */
package com.drateto.variable.object;

public class QuoteItem {
    public String name;
    public String value;
    public String code;
    public String market;
}
