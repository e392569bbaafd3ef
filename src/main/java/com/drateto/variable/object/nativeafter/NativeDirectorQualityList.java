package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * The directors' pledge rows of one date (QuoteParser.parseDirectorQualityList).
 */
public class NativeDirectorQualityList {
	public ArrayList<NativeDirectorQualityitem> item;
	public String date;
}
