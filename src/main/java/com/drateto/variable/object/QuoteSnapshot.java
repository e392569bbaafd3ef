/*
 * Holds a quote's code, name, price and volume, with a field-by-field copy.
 */
package com.drateto.variable.object;

public class QuoteSnapshot implements Cloneable {
    public String code;
    public String name;
    public double price;
    public long volume;

    /**
     * Copies each field into a new object without super.clone(), so CloneNotSupportedException
     * cannot arise.
     */
    @Override
    public QuoteSnapshot clone() {
        QuoteSnapshot snapshot = new QuoteSnapshot();
        snapshot.code = this.code;
        snapshot.name = this.name;
        snapshot.price = this.price;
        snapshot.volume = this.volume;
        return snapshot;
    }
}
