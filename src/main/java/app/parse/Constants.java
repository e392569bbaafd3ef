/*
 * Holds one shared integer constant, ZERO, with value 0.
 */
package app.parse;

public class Constants {
	public static final int ZERO = 0;
}
