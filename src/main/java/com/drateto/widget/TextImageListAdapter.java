/*
 * List adapter that shows one row per entry of items, labelled in black with texts at the same
 * position. Rows reuse recycled views, with the label and icon views looked up once and cached in
 * a holder stored as the tag; the icon keeps whatever the layout defines. Text size follows screen
 * density.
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

public class TextImageListAdapter extends BaseAdapter{

	private String texts[];//對應顯示在TextView上的文字
	private String items[];//用來決定顯示幾筆資料
	private Context context;
	private int displayWidth;
	private float fontScale;//依照螢幕大小放大字體
	
	private final int defaultTextSize=18;
	
	/**
	 * Needs an Activity as context, since getView casts it for the dp conversion, and texts must
	 * be at least as long as items.
	 */
	public TextImageListAdapter(Context context,String textResource[],String[] items)
	{
		this.texts=textResource;
		this.items=items;
		this.context=context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		displayWidth = windowManager.getDefaultDisplay().getWidth();

		//computation for fontscale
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

	class ItemHolder{
		public TextView label;
		public ImageView icon;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v=convertView;
		ItemHolder holder;

		if(v==null)
		{
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null root, so the row root's own layout attributes are not applied.
			v=inflater.inflate(LayoutId.list_cht_ui_item1, null);

			holder=new ItemHolder();
			holder.label=(TextView)v.findViewById(IdRes.androidcht_ui_listitem1_text);
			holder.icon=(ImageView)v.findViewById(IdRes.androidcht_ui_listitem1_image);

			v.setTag(holder);
		}
		else{
			holder=(ItemHolder)v.getTag();
		}

		holder.label.setText(texts[position]);//對應顯示在TextView上的文字
		holder.label.setTextColor(Color.BLACK);

		int textSize;
		// On screens of density 1.0 or lower the size is 16 dp converted to pixels, then applied as
		// pixels; otherwise 18 sp is used as is.
		textSize = context.getResources().getDisplayMetrics().density <= 1.0f ? DisplayUtil.dpToPx((Activity) context, 16) : defaultTextSize;

		// The unit must match how textSize was chosen: pixels for the converted dp value, scaled
		// pixels for the plain 18.
		holder.label.setTextSize(context.getResources().getDisplayMetrics().density <= 1.0f ? TypedValue.COMPLEX_UNIT_PX : TypedValue.COMPLEX_UNIT_SP,textSize);

		return v;
	}
}
