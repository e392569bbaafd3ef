package com.drateto.variable.object.nativeafter;

/**
 * One NativeRelateOption as the parsers fill it and the screens read it.
 */
public class NativeRelateOption {
	public String month;
}
