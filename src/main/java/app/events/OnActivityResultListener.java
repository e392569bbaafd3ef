/*
 * Callback that receives an activity's request code, its result code and the result Intent.
 */
package app.events;

import android.content.Intent;

public interface OnActivityResultListener
{
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
