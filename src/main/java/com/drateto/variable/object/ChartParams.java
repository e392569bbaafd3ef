/*
 * Mutable set of chart settings held in public fields. visible starts true and version starts as
 * "2"; every other field starts at its Java default of 0, false or null.
 */
package com.drateto.variable.object;

public class ChartParams {
    public double minValue;
    public double maxValue;
    public double step;
    public boolean visible = true;
    public int count;
    public double scale;
    public boolean enabled;
    public double[][] values;
    public int[][] grid;
    public String version = "2";
    public long timestamp;
    public int flags;
    public String title;
    public int type;
    public String label;
}
