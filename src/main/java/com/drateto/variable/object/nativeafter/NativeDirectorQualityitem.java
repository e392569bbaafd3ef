package com.drateto.variable.object.nativeafter;

/**
 * One director's pledge row of NativeDirectorQualityList.
 */
public class NativeDirectorQualityitem {
	public String date;
	public String setStockManID;
	public String totalsetStockNumber;
	public String ManAble;
	public String setStockNumber;
	public String reverStockNumber;
	public String setStockMan;
}
