/*
 * Plain pair of an agent code and agent name.
 */
package com.drateto.variable.object.nativeafter;

public class NativeCMPointTechAgentData
{
	// 券商代號
	public String agentCode;
	
	// 券商姓名
	public String agentName;
}
