/*
 * Supplies the two text lines a chart shows for the item at a given index.
 */
package app.chart;

public interface CircleChartLabelProvider {
    String getPrimaryLabel(int index);
    String getSecondaryLabel(int index);
}
