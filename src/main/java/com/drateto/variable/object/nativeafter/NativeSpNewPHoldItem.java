package com.drateto.variable.object.nativeafter;

/**
 * One NativeSpNewPHoldItem as the parsers fill it and the screens read it.
 */
public class NativeSpNewPHoldItem {
	public String RelationshipGetNumber;
	public String RelationshipSetNumber;
	public String RelationshipSetRate;
	public String name;
	public String title;
	public String nowGetNumber;
	public String setStockNumber;
	public String setStockRate;
}
