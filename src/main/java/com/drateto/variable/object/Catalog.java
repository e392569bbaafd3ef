/*
 * Catalog contract: an id and a tag, plus key, name and value arrays, filled one row at a time
 * through parseLine.
 */
package com.drateto.variable.object;

public interface Catalog {

    public String[] getKeys();

    public String getTag();

    public String[] getNames();

    public String getCatalogId();

    public String[] getValues();

    void parseLine(String line);
}
