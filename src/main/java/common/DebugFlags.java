package common;

import app.util.DebugLog;

/**
 * Whether debug output is on: the switch that app.util.DebugLog writes by (bit value 2 of its level).
 */
public final class DebugFlags {

	private DebugFlags() {
	}

	public static boolean isEnabled() {
		return (DebugLog.getLevel() & 2) > 0;
	}
}
