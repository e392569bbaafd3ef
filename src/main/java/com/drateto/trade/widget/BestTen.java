/*
 * Shows a ten-level order book for one stock. Each row pairs a buy level (mark, volume, price)
 * with a sell level (price, volume, mark), and a title area shows the name, last price, change,
 * total volume and update time. onItemSelected fills the rows from the STKItem arrays: it colours
 * prices against yesterday's close, marks the day's high and low, sums each side's volume and
 * feeds the ratio bar. onClose puts every cell back to placeholders. inflateLayout picks the
 * layout and sets textSize, which setTextStyle applies to price cells; itemName and the order
 * listeners come from BestFive.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.widget.DratetoTextView;

public class BestTen extends BestFive
{
	// One row per level: columns 0-2 are the buy side (mark, volume, price), 3-5 the sell side (price, volume, mark)
	private static final int[][] viewIds = 
	{
	     {ViewIds.TV_URow1_0, ViewIds.TV_URow1_1, ViewIds.TV_URow1_2, ViewIds.TV_URow1_3, ViewIds.TV_URow1_4, ViewIds.TV_URow1_5},
        {ViewIds.TV_URow2_0, ViewIds.TV_URow2_1, ViewIds.TV_URow2_2, ViewIds.TV_URow2_3, ViewIds.TV_URow2_4, ViewIds.TV_URow2_5},
        {ViewIds.TV_URow3_0, ViewIds.TV_URow3_1, ViewIds.TV_URow3_2, ViewIds.TV_URow3_3, ViewIds.TV_URow3_4, ViewIds.TV_URow3_5},
        {ViewIds.TV_URow4_0, ViewIds.TV_URow4_1, ViewIds.TV_URow4_2, ViewIds.TV_URow4_3, ViewIds.TV_URow4_4, ViewIds.TV_URow4_5},
        {ViewIds.TV_URow5_0, ViewIds.TV_URow5_1, ViewIds.TV_URow5_2, ViewIds.TV_URow5_3, ViewIds.TV_URow5_4, ViewIds.TV_URow5_5},
        {ViewIds.TV_URow6_0, ViewIds.TV_URow6_1, ViewIds.TV_URow6_2, ViewIds.TV_URow6_3, ViewIds.TV_URow6_4, ViewIds.TV_URow6_5},
        {ViewIds.TV_URow7_0, ViewIds.TV_URow7_1, ViewIds.TV_URow7_2, ViewIds.TV_URow7_3, ViewIds.TV_URow7_4, ViewIds.TV_URow7_5},
        {ViewIds.TV_URow8_0, ViewIds.TV_URow8_1, ViewIds.TV_URow8_2, ViewIds.TV_URow8_3, ViewIds.TV_URow8_4, ViewIds.TV_URow8_5},
        {ViewIds.TV_URow9_0, ViewIds.TV_URow9_1, ViewIds.TV_URow9_2, ViewIds.TV_URow9_3, ViewIds.TV_URow9_4, ViewIds.TV_URow9_5},
        {ViewIds.TV_URow10_0, ViewIds.TV_URow10_1, ViewIds.TV_URow10_2, ViewIds.TV_URow10_3, ViewIds.TV_URow10_4, ViewIds.TV_URow10_5},
        
	};
	
 /**
  * Set in inflateLayout from 22 through DisplayUtil.toPixels and 0 before then, so setTextStyle
  * relies on inflateLayout having run first.
  */
 private float textSize;
	
	public BestTen(Context context, AttributeSet set)
	{
		super(context, set);
	}
	
	/**
	 * Needs the view to already carry layout params from its layout, since the height of 70 is
	 * written into them directly.
	 */
	private void setTextStyle(DratetoTextView tv)
	{
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(textSize);
		tv.getLayoutParams().height = 70;
	}
	
	/**
	 * Clears both sides of all ten rows to white "--", with empty marks and no highlight
	 * background. It hides the inside and outside markers and resets the title, volume, time and
	 * side totals. Those last views are looked up without null checks, so the inflated layout must
	 * contain them.
	 */
	@Override
	public void onClose()
	{
		for(int i=0; i<10; i++)
		{
			TextView tv_best_seq = (TextView)super.findViewById(viewIds[i][0]);
			TextView tv_buy_vol = (TextView)super.findViewById(viewIds[i][1]);
			DratetoTextView tv_buy_price = (DratetoTextView)super.findViewById(viewIds[i][2]);
			setTextStyle(tv_buy_price);
			
			tv_best_seq.setTextColor(Color.WHITE);
			tv_best_seq.setText("");
			tv_buy_vol.setTextColor(Color.WHITE);
			tv_buy_vol.setText("--");
			tv_buy_price.setTextColor(Color.WHITE);
			tv_buy_price.setText("--");
			tv_buy_price.setBackgroundDrawable(null);
			tv_buy_price.setBackgroundColor(android.R.color.background_dark);
		}
		
		for(int i=0; i<10; i++)
		{
			DratetoTextView tv_sell_price = (DratetoTextView)super.findViewById(viewIds[i][3]);
			TextView tv_sell_vol = (TextView)super.findViewById(viewIds[i][4]);
			TextView tv_sell_seq = (TextView)super.findViewById(viewIds[i][5]);

			setTextStyle(tv_sell_price);
			tv_sell_vol.setTextColor(Color.WHITE);
			tv_sell_vol.setText("--");
			tv_sell_price.setTextColor(Color.WHITE);
			tv_sell_price.setText("--");
			tv_sell_price.setBackgroundDrawable(null);
			tv_sell_price.setBackgroundColor(android.R.color.background_dark);
			tv_sell_seq.setTextColor(Color.WHITE);
			tv_sell_seq.setText("");

		}
		
		// InRed and InGreen may be absent from the layout, hence the checks; they are hidden, not
		// cleared.
		if(super.findViewById(ViewIds.InRed)!= null)
		{
			super.findViewById(ViewIds.InRed).setVisibility(View.GONE);			
		}
		if(super.findViewById(ViewIds.InGreen)!=null)
		{
			super.findViewById(ViewIds.InGreen).setVisibility(View.GONE);
		}
		
		//個股資訊
		TextView iteminfo = (TextView)super.findViewById(ViewIds.TV_best5_iteminfo);
		iteminfo.setText("--");
		
		//個股價格
		DratetoTextView price = (DratetoTextView)super.findViewById(ViewIds.TV_best5_itemprice);
		price.setText("--");
		price.setTextColor(getContext().getResources().getColor(android.R.color.white));

		//漲跌  幅度
		TextView pricerange = (TextView)super.findViewById(ViewIds.TV_best5_pricerange);
		String text = "(--)";			
		pricerange.setText(text);
		pricerange.setTextColor(getContext().getResources().getColor(android.R.color.white));
		
		//總量
		TextView vol = (TextView)super.findViewById(ViewIds.TV_best5_vol);
		vol.setText("--");
		vol.setTextColor(getContext().getResources().getColor(android.R.color.white));
		
		//最後更新時間
		TextView time = (TextView)super.findViewById(ViewIds.TV_best5_time);
		time.setText("--:--:--");
		
		TextView SRow_1 = (TextView)findViewById(ViewIds.TV_SRow_1);
		SRow_1.setText("--");
		
		TextView SRow_2 = (TextView)findViewById(ViewIds.TV_SRow_2);
		SRow_2.setText("--");
		
		//總內、外盤量
		if(findViewById(ViewIds.TV_IN) != null)
		{
			// These optional inside and outside volume views are emptied rather than set to "--".
			TextView tvInOutAll = (TextView)findViewById(ViewIds.TV_IN);
			tvInOutAll.setText("");
		}
		if(findViewById(ViewIds.TV_OUT) != null)
		{
			TextView tvInOutAll = (TextView)findViewById(ViewIds.TV_OUT);
			tvInOutAll.setText("");
		}
	}
	
	/**
	 * A null item leaves the display untouched. The title is refreshed first, then the buy levels
	 * and the sell levels, and the side sums go to SRow_1 and SRow_2 last. deal and marketType
	 * must be non-null, and each volume beside a non-empty price must parse as an int.
	 */
	@Override
	public void onItemSelected(STKItem stkItem, int idx, int option)
	{
		if(stkItem == null)
		{
			return;
		}
		String high = stkItem.hi;
		String low = stkItem.low;
		String[] buy_price = stkItem.buyPrice5;
		String[] buy_vol = stkItem.buyVolume5;
		String[] sell_price = stkItem.sellPrice5;
		String[] sell_vol = stkItem.sellVolume5;
		this.settingTitleData(stkItem);
		this.settingTitleDataOption(stkItem);
		this.setHintVisible(false, false);
		int countBuy =0;
		int countSell = 0;
		for(int i=0; i<buy_price.length; i++)
		{
			TextView tv_best_seq = (TextView)super.findViewById(viewIds[i][0]);
			
			TextView tv_buy_vol = (TextView)super.findViewById(viewIds[i][1]);
			
			DratetoTextView tv_buy_price = (DratetoTextView)super.findViewById(viewIds[i][2]);
			tv_buy_price.setSTKItem(stkItem);
			tv_buy_price.setStkItemKey("BUY");
			
			// Only levels with a non-empty price add their volume to countBuy, so blank levels
			// never reach Integer.parseInt.
			if(buy_price[i] != null && !buy_price[i].equals(""))
			{
				countBuy += Integer.parseInt(buy_vol[i]);
				tv_buy_vol.setText(buy_vol[i]);

				float price = Float.parseFloat(buy_price[i]);
				// An empty yClose counts as 0. For price 50.5 and yClose 50.0, res is 0.5 and the
				// text is red; equal is yellow and lower is green.
				float yclose = Float.parseFloat(TextUtils.isEmpty(stkItem.yClose) ? "0" : stkItem.yClose);
				float res = price - yclose;
				
				if(res > 0)
				{
					tv_buy_price.setTextColor(Color.RED);
				}
				else if(res == 0)
				{
					tv_buy_price.setTextColor(Color.YELLOW);
				}
				else 
				{
					tv_buy_price.setTextColor(Color.GREEN);

				}
				// A level whose price string equals the last deal gets a fully transparent
				// background, and the others get the dark one. The match is textual, so "50" does
				// not match "50.0".
				if(stkItem.deal.equals(buy_price[i]))
				{
					tv_buy_price.setBackgroundColor(0x00000000);
					if(i == 0)
					{
						this.setHintVisible(true, false);
					}
				}
				else
				{
					tv_buy_price.setBackgroundDrawable(null);
					tv_buy_price.setBackgroundColor(getContext().getResources().getColor(android.R.color.background_dark));				
				}
				// High is tested before low, so a level equal to both shows a red H; the match is
				// also by string.
				if(buy_price[i].equals(high))
				{
					tv_best_seq.setTextColor(Color.RED);
					tv_best_seq.setText("H");
				}
				else if(buy_price[i].equals(low))
				{
					tv_best_seq.setTextColor(Color.GREEN);
					tv_best_seq.setText("L");
				}
				else
				{
					tv_best_seq.setTextColor(Color.WHITE);
					tv_best_seq.setText("");
				}
				
				// Only the shown text is market-formatted; the colour and the matches above use
				// the raw string.
				tv_buy_price.setText(PriceFormatUtils.formatByMarket(stkItem.marketType, buy_price[i]));
				setTextStyle(tv_buy_price);
				tv_buy_price.postInvalidate();
			}
			else 
			{
				
				// With no price, markets "03" and "04" still show a volume if one exists, and the
				// price cell gets the raw empty or null price. Other markets get white
				// placeholders.
				if(stkItem.marketType.equals("03") || stkItem.marketType.equals("04"))
				{
					if(buy_vol[i] != null && buy_vol[i].length() != 0)
					{
						tv_buy_vol.setText(buy_vol[i]);
						tv_buy_price.setText(buy_price[i]);
						tv_best_seq.setText("");
					}
					else
					{
						tv_best_seq.setTextColor(Color.WHITE);
						tv_best_seq.setText("");
						tv_buy_vol.setTextColor(Color.WHITE);
						tv_buy_vol.setText("--");
						tv_buy_price.setTextColor(Color.WHITE);
						tv_buy_price.setText("--");
					}
				}
				else
				{
					tv_best_seq.setTextColor(Color.WHITE);
					tv_best_seq.setText("");
					tv_buy_vol.setTextColor(Color.WHITE);
					tv_buy_vol.setText("--");
					tv_buy_price.setTextColor(Color.WHITE);
					tv_buy_price.setText("--");
				}
			}
			
			// When no listener is set, the cell keeps whatever listener it already had.
			if(orderBuyListener != null)
			{
				tv_buy_price.setOnClickListener(orderBuyListener);
			}
		}
		
		
		// Mirrors the buy loop on columns 3 to 5, with the side key "SELL" and countSell.
		for(int i=0; i<sell_price.length; i++)
		{		
			DratetoTextView tv_sell_price = (DratetoTextView)super.findViewById(viewIds[i][3]);
			TextView tv_sell_vol = (TextView)super.findViewById(viewIds[i][4]);
			TextView tv_sell_seq = (TextView)super.findViewById(viewIds[i][5]);
			tv_sell_price.setSTKItem(stkItem);
			tv_sell_price.setStkItemKey("SELL");

			if(sell_price[i] != null && !sell_price[i].equals(""))
			{
				countSell += Integer.parseInt(sell_vol[i]);
				tv_sell_vol.setText(sell_vol[i]);
				
				float price = Float.parseFloat(sell_price[i]);
				float yclose = Float.parseFloat(TextUtils.isEmpty(stkItem.yClose) ? "0" : stkItem.yClose);
				float res = price - yclose;
				
				if(res > 0)
				{
					tv_sell_price.setTextColor(Color.RED);
				}
				else if(res == 0)
				{
					tv_sell_price.setTextColor(Color.YELLOW);
				}
				else 
				{
					tv_sell_price.setTextColor(Color.GREEN);
				}
				if(stkItem.deal.equals(sell_price[i]))
				{
					tv_sell_price.setBackgroundColor(0x00000000);
					if(i == 0)
					{
						this.setHintVisible(false, true);
					}
				}
				else
				{
					tv_sell_price.setBackgroundDrawable(null);
					tv_sell_price.setBackgroundColor(getContext().getResources().getColor(android.R.color.background_dark));	
				}
				
				if(sell_price[i].equals(high))
				{
					tv_sell_seq.setTextColor(Color.RED);
					tv_sell_seq.setText("H");
				}
				else if(sell_price[i].equals(low))
				{
					tv_sell_seq.setTextColor(Color.GREEN);
					tv_sell_seq.setText("L");
				}
				else
				{
					tv_sell_seq.setTextColor(Color.WHITE);
					tv_sell_seq.setText("");
				}
				
				tv_sell_price.setText(PriceFormatUtils.formatByMarket(stkItem.marketType, sell_price[i]));

				setTextStyle(tv_sell_price);
				tv_sell_price.invalidate();
				
			}
			else {
				
				if(stkItem.marketType.equals("03") || stkItem.marketType.equals("04"))
				{
					if(sell_vol[i] != null && sell_vol[i].length() != 0)
					{
						tv_sell_vol.setText(sell_vol[i]);
						tv_sell_price.setText(sell_price[i]);
						tv_sell_seq.setText("");
					}
					else
					{
						tv_sell_vol.setTextColor(Color.WHITE);
						tv_sell_vol.setText("--");
						tv_sell_price.setTextColor(Color.WHITE);
						tv_sell_price.setText("--");
						tv_sell_seq.setTextColor(Color.WHITE);
						tv_sell_seq.setText("");
					}
				}
				else
				{				
					tv_sell_vol.setTextColor(Color.WHITE);
					tv_sell_vol.setText("--");
					tv_sell_price.setTextColor(Color.WHITE);
					tv_sell_price.setText("--");
					tv_sell_seq.setTextColor(Color.WHITE);
					tv_sell_seq.setText("");
				}
			}
			if(orderSellListener != null)
			{
				tv_sell_price.setOnClickListener(orderSellListener);
			}
		}
		
		// This bar layout is looked up unguarded and hidden on every update, while the ratio bar
		// below is filled only when its container exists.
		LinearLayout inOutLL = (LinearLayout)findViewById(ViewIds.layout_in_out_bar);
		inOutLL.setVisibility(View.GONE);
			
			if(findViewById(ViewIds.Five_InRedGreen)!=null)
			{
				// buyBestFive is read as a percentage; null, empty or the text "null" count as 0.
				String allInvent = stkItem.buyBestFive;
				if (allInvent == null || allInvent.equals("null") || allInvent.equals(""))
					allInvent = "0";
				
				InOutBar view = (InOutBar)findViewById(ViewIds.view_inoutbar_RG);
				if(view != null)
				{
					view.setColors(0xffe50000, 0xff005315);
					// Dividing by 100 turns a percentage into the bar ratio: "62.5" gives 0.625,
					// so the left colour fills 62.5% of the width. setData clamps values outside 0
					// to 1.
					view.setData(Float.parseFloat(allInvent) / 100);
				}
		}
			
			
		TextView SRow_1 = (TextView)findViewById(ViewIds.TV_SRow_1);
		if(SRow_1 != null)
		{
			String text = "(0)";
			
			// A zero sum shows "(0)" unformatted. Otherwise, levels of 10, 25 and 5 give countBuy
			// 40, shown as formatVolume's text for 40 in parentheses.
			if(countBuy != 0)
			{
				text = "(" + formatVolume(stkItem.marketType, Integer.toString(countBuy, 10)) + ")";
			}
			
			SRow_1.setText(text);
		}
		
		TextView SRow_2 = (TextView)findViewById(ViewIds.TV_SRow_2);
		if(SRow_2 != null)
		{
			String text = "(0)";
			
			if(countSell != 0)
			{
				text = "(" + formatVolume(stkItem.marketType, Integer.toString(countSell, 10)) + ")";
			}
			
			SRow_2.setText(text); 
		}
	}
	
	/**
	 * Uses order_best_ten_v2 when CommonInfo.showLimit is set and order_best_ten otherwise. Every
	 * findViewById in this class searches the tree added here.
	 */
	@Override
	public void inflateLayout()
	{
		View view;
		if(com.drateto.variable.object.CommonInfo.showLimit)
		{
		view = View.inflate(getContext(), LayoutIds.order_best_ten_v2, null);
		}
		else
		{
			view = View.inflate(getContext(), LayoutIds.order_best_ten, null);
		}
		textSize = DisplayUtil.toPixels(getContext(), 22);
		
		if(view != null)
		{
			super.addView(view);
		}
	}
	
	@Override
	void setHintVisible(final boolean buyHInt, final boolean sellHInt)
	{
	}
	

	/**
	 * itemName keeps the last non-null name, so an item without one shows the previous name. A
	 * startDay other than null or "0" is shown through formatAmount, green when ioDishFlag is "0"
	 * and red otherwise; otherwise the volume is a yellow "--". A null time part shows as "null".
	 */
	@Override
	void settingTitleData(STKItem stkitem)
	{
		//個股
		String item = stkitem.name;
		if(item != null)
		{
			itemName = item;
		}
		
		TextView iteminfo = (TextView)super.findViewById(ViewIds.TV_best5_iteminfo);
		iteminfo.setText(itemName + " " + stkitem.code);
		
		//個股成交價
		DratetoTextView price = (DratetoTextView)super.findViewById(ViewIds.TV_best5_itemprice);

		setTextStyle(price);
		
		//漲跌  幅度
		TextView pricerange = (TextView)super.findViewById(ViewIds.TV_best5_pricerange);
		
		TextView vol = (TextView)super.findViewById(ViewIds.TV_best5_vol);
		if(vol != null)
		{
			String totalVol = stkitem.startDay;
			if(totalVol != null && !totalVol.equals("0"))
			{
				//內外盤
				String other = stkitem.ioDishFlag;
				if(other.equals("0"))
				{
					vol.setTextColor(Color.GREEN);
				}
				else
				{
					vol.setTextColor(Color.RED);
				}
				totalVol = formatAmount(stkitem.startDay);
				vol.setText(totalVol);
			}
			else
			{
				vol.setTextColor(Color.YELLOW);
				vol.setText("--");
			}
		}
		
		//最後更新時間
		String time = stkitem.hour + ":" + stkitem.minute + ":" + stkitem.second;
		TextView tv_time = (TextView)super.findViewById(ViewIds.TV_best5_time);
		tv_time.setText(time);

		// deal must be a numeric string, otherwise parseFloat throws before anything else is
		// drawn; an empty yClose counts as 0, as in BestFive.
		float current = Float.parseFloat(stkitem.deal);
		float yclose = Float.parseFloat(TextUtils.isEmpty(stkitem.yClose) ? "0" : stkitem.yClose);
		float dRes = current - yclose;
		// Markets "03" and "04" show deal exactly as received.
		String str_current = PriceFormatUtils.formatByMarket(stkitem.marketType, stkitem.deal);
		
		if(stkitem.marketType.equals("03") || stkitem.marketType.equals("04"))
		{
			str_current = stkitem.deal;
		}
		
		// A shown price of exactly "0" means no trade yet, so the price and change become yellow
		// placeholders whatever dRes is.
		if(str_current.equals("0"))
		{
			price.setText("--");
			price.setTextColor(Color.YELLOW);
			pricerange.setText(" (--)");
			pricerange.setTextColor(Color.YELLOW);
		}
		else if(dRes > 0)
		{
			price.setText(str_current);
			price.setTextColor(Color.RED);
			// The "+" prefix is added only for rising prices; falling prices carry a "-" sign.
			pricerange.setText(" (+" + stkitem.range + ")");
			pricerange.setTextColor(Color.RED);
		}
		else if(dRes < 0)
		{
			price.setText(str_current);
			price.setTextColor(Color.GREEN);
			// A range of "1.5" becomes " (-1.5)", while "-1.5" is kept as is, so the sign is never
			// doubled.
			pricerange.setText(" (" + (stkitem.range.startsWith("-") ? stkitem.range : "-" + stkitem.range) + ")");
			pricerange.setTextColor(Color.GREEN);
		}
		else
		{
			price.setText(str_current);
			price.setTextColor(Color.YELLOW);
			pricerange.setText(" (" + stkitem.range + ")");
			pricerange.setTextColor(Color.YELLOW);
		}
	}

	
	/**
	 * Runs right after settingTitleData in onItemSelected, so it replaces the "name code" title
	 * with itemName alone at text size 16.
	 */
	@Override
	public void settingTitleDataOption(STKItem stkitem)
	{
		TextView iteminfo = (TextView)super.findViewById(ViewIds.TV_best5_iteminfo);
		iteminfo.setText(itemName);
		iteminfo.setTextSize(16);
	}
}
