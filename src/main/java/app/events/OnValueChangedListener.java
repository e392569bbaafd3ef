/*
 * Callback that receives a string value together with an int position.
 */
package app.events;

public interface OnValueChangedListener
{
	public void onValueChanged(String value, int position);
}
