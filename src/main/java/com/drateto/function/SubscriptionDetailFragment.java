/*
 * Sets up the subscription detail action bar: it inflates the normal action bar layout, assigns
 * the back button, with the back drawable, and the title view to inherited fields, and hides the
 * right-hand button.
 */
package com.drateto.function;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class SubscriptionDetailFragment extends BaseSubscriptionPrefectureDetail {

	private final String frameName = "SubscriptionPrefectureDetailV3";


	private final boolean flag = false;

	@Override
	protected void initContentView(LayoutInflater inflater, ViewGroup container) {
		actionBarView = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
		backView = (Button) actionBarView.findViewById(R.id.left);
		backView.setBackgroundResource(R.drawable.btn_back_2);
		titleView = (TextView) actionBarView.findViewById(R.id.text);
		Button rightButton = (Button) actionBarView.findViewById(R.id.right);
		rightButton.setVisibility(View.GONE);
	}

}
