/*
 * Holds one process-wide static switch, false until other code sets it.
 */
package com.drateto.loginflow;

public class GlobalFlags {
	public static boolean enabled = false;
}
