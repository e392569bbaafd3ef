/*
 * A LinearLayout whose setType does nothing and which exposes a public MessageHolder wrapping a
 * raw HashMap.
 */
package com.drateto.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.HashMap;

public class MyActiveMessageView extends LinearLayout {

	public MessageHolder holder;

	public MyActiveMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setType(String type){
	}

	public static class MessageHolder{
	    public HashMap map;

		public MessageHolder( HashMap map ) {
			this.map = map;
		}
	}
}
