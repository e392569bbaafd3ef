/*
 * Callback type for certificate flows: receives data as a ResultCallback.DataReceiver, and nests a
 * listener for view events, success and failure plus the three authority types.
 */
package com.drateto.securities.certificate;

import android.view.View;

import app.ca.ui.ResultCallback;

public abstract interface ICACallBack extends ResultCallback.DataReceiver
{
	public static abstract interface CallBackListener {
		
		public abstract void onViewEvent(View view, int event, boolean IsAutoClick);
		
		public abstract void onSuccess(String message);
		
		public abstract void onFailed(String message);

	}
	
	public static enum CAType {
		FSCA,
		TWCA,
		CHTCA;
	}
}
