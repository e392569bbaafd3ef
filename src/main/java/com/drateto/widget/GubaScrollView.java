/*
 * A ScrollView whose measure pass prints and swallows any exception, then sets the incoming
 * measure specs as its measured dimensions, replacing whatever the superclass computed.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class GubaScrollView extends ScrollView {

	private Context context;

	public GubaScrollView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}

	private void setContext(final Context context) {
		this.context = context;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

}
