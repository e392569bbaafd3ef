package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class NativeRelateWarrantsList
{
	// 搜尋索引 cmd=51202~51204: 51202; cmd=53011~53017: oc_code以11開頭、標註：規格權證； 53019~53021: 51201
	public String Opt_code;
	
	// 特徵碼 EX: {"1", "2", "3"}
	public String[] feature_code;
	
	// 特徵碼名稱 EX: {"喊出", "價內", "槓桿大"}
	public String[] feature_name;
	
	// 權證列表
	public ArrayList<NativeRelateWarrants> list;
}
