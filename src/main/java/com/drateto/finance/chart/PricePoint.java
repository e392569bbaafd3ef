/*
 * Mutable pair of double coordinates, xValue and yValue, both zero until set.
 */
package com.drateto.finance.chart;

public class PricePoint {

	public PricePoint() {

	}

	public double xValue = 0;

	public double yValue = 0;

}
