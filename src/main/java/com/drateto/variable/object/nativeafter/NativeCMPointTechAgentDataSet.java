/*
 * Bundles a list of agent code/name pairs with a title and display name.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class NativeCMPointTechAgentDataSet
{
	// 券商設定檔內容
	public ArrayList<NativeCMPointTechAgentData> agentData;
	
	// title名稱 
	public String title;
	
	// 索引在券商設定檔中顯示的名稱
	public String name;
}
