package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * One NativeSupportPress as the parsers fill it and the screens read it.
 */
public class NativeSupportPress {
	public ArrayList<NativeDirectorQualityitem> item;
	public String date;
}
