/*
 * Pairs a status code with an array of agents; FocusObject is an inner class, so creating one
 * needs an enclosing instance.
 */
package com.drateto.variable.object.nativeafter;

public class NativeCMPointFocusData
{
	// 狀態碼
	public String status;
	
	// 連天主力集中券商
	public FocusObject[] focusAgents;
	
	public class FocusObject
	{
		// 券商代號
		public String agentCode;
		
		// 券商名字
		public String agentName;
		
		// 淨進出
		public String netBuySellStr;
	}
}
