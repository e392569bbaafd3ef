package app.garriro;

/**
 * 資源 ID 常數
 */
public final class ResourceIds {
	/**
	 * This is a fixed resource ID value.
	 */
	public static final int encrypt = 2131034140;
}
