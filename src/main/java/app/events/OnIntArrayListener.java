/*
 * Callback that hands an int array to the implementer once it is ready.
 */
package app.events;

public interface OnIntArrayListener
{
	public void onArrayReady(int[] intType);
}
