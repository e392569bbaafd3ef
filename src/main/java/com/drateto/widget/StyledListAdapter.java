/*
 * List adapter that draws one row per entry of items, labelling row n with texts[n], on a themed
 * background. A row layout is inflated only when no recycled view is given; its label and icon are
 * looked up once, sized in dp and cached in a holder stored as the view's tag. Each bind then sets
 * the skin background, the label text in white and a text size that depends on screen density.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import app.ui.colors.ThemeColors;

public class StyledListAdapter extends BaseAdapter{

	private String texts[];//對應顯示在TextView上的文字
	private String items[];//用來決定顯示幾筆資料
	private Context context;
	private int displayWidth;
	private float fontScale;//依照螢幕大小放大字體
	
	private final int defaultTextSize=18;
	
	/**
	 * context is cast to Activity for each dp conversion, so it must be an Activity, and texts
	 * needs at least as many entries as items.
	 */
	public StyledListAdapter(Context context, String textResource[], String[] items) {
		this.texts=textResource;
		this.items=items;
		this.context=context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		displayWidth = windowManager.getDefaultDisplay().getWidth();

		fontScale=context.getResources().getDisplayMetrics().scaledDensity;
	}
	
	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class StyledItemHolder{
		public TextView label;
		public ImageView icon;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		StyledItemHolder holder;

		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null root drops the layout attributes declared on the row's root
			// element.
			v=inflater.inflate(LayoutId.list_cht_ui_item1_widget_v3, null);

			holder=new StyledItemHolder();
			holder.label=(TextView)v.findViewById(IdRes.androidcht_ui_listitem1_text);
			holder.label.setTextColor(Color.WHITE);
			// This pixel size is overwritten for every row by the size set below.
			holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX,DisplayUtil.dpToPx((Activity)context, defaultTextSize));
			holder.label.getLayoutParams().height=DisplayUtil.dpToPx((Activity)context,48);
			holder.icon=(ImageView)v.findViewById(IdRes.androidcht_ui_listitem1_image);
			holder.icon.getLayoutParams().height=DisplayUtil.dpToPx((Activity)context, 16);
			holder.icon.getLayoutParams().width=DisplayUtil.dpToPx((Activity)context, 16);
			holder.icon.setImageResource(DrawableId.icon_function_next);
			v.setTag(holder);
		}
		else{
			// Only views this adapter built carry a StyledItemHolder tag, so convertView must come
			// from the same adapter.
			holder=(StyledItemHolder)v.getTag();
		}
		
		// Background and text colour are set on every bind, since a recycled row keeps whatever
		// the previous position set.
		v.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.background));
			
		holder.label.setText(texts[position]);//對應顯示在TextView上的文字
		holder.label.setTextColor(Color.WHITE);

		int textSize;
		// At density 1.0 or lower 18 dp in pixels is applied as pixels; above that 18 sp is used
		// directly.
		textSize = context.getResources().getDisplayMetrics().density <= 1.0f ? DisplayUtil.dpToPx((Activity) context, defaultTextSize) : defaultTextSize;

		holder.label.setTextSize(context.getResources().getDisplayMetrics().density <= 1.0f ? TypedValue.COMPLEX_UNIT_PX : TypedValue.COMPLEX_UNIT_SP,textSize);

		return v;
	}

}
