package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * One NativeDirectorQualityList as the parsers fill it and the screens read it.
 */
public class NativeDirectorQualityList {
	public static ArrayList<NativeDirectorQualityitem> item;
	public static String date;
}
