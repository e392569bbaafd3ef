/*
 * Groups a date, title and name with a list of NativeCMPointFocusData entries.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class NativeCMPointFocusTotalData
{
	// 訊息填充日期
	public String date;
	
	// 強勢關注券商
	public ArrayList<NativeCMPointFocusData> focusDatas;
	
	// 標題
	public String title;
	
	// 索引在券商設定檔中顯示的名稱
	public String name;
}
