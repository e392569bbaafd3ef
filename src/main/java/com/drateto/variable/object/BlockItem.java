package com.drateto.variable.object;

/**
 * One BlockItem as the parsers fill it and the screens read it.
 */
public class BlockItem {
	public String scoreOne;
	public String scoreTwo;
	public String scoreThree;
	public String scoreFour;
	public String compareOne;
	public String compareTwo;
	public String compareThree;
	public String compareFour;
	public String label;
	public String valueOne;
	public String valueThree;
	public String valueTwo;
	public String valueFour;
	public String topRightValue;
	public String rightTopValue;
	public String rightBottomValue;
	public String bottomRightValue;
	public String bottomLeftValue;
	public String leftBottomValue;
	public String leftTopValue;
	public String topLeftValue;
}
