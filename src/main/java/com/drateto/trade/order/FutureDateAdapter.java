/*
 * Lists future dates as rows for a ListView, each showing a date and a deal price and, except on
 * page type 3, buy and sell buttons, and it tracks one selected row and side. On the first draws
 * getView seeds that selection by matching a row's date against a month TextView in parentView and
 * reading a buy or sell RadioButton there. After that the row buttons call select, which moves the
 * selection and sets the item's side, and then report it through OnSideChangeListener. On page
 * type 3 a tap on the whole row clears every item's side and sets the tapped one from a second
 * pair of RadioButtons. The list is kept by reference, so side changes land in the caller's list.
 */
package com.drateto.trade.order;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

import com.drateto.trade.setup.TradeUtility;

import java.util.ArrayList;

public class FutureDateAdapter extends BaseAdapter {

    
    private LayoutInflater inflater;
    /**
     * Page type 3 hides the row buttons and selects by whole-row taps; any other value shows the
     * buttons.
     */
    private int pageType;
    /**
     * Host view searched by id for the month TextViews and the buy/sell RadioButtons that seed or
     * drive the selection.
     */
    private View parentView;
    private ArrayList<FutureDateItem> items;
    /**
     * Per-position buy and sell flags, keyed by row position; a row's on-screen state is drawn
     * from selectedPosition and selectedSide, not from these flags.
     */
    private SparseArray<Boolean> buySelected;
    private SparseArray<Boolean> sellSelected;
    /**
     * "B", "S" or empty; together with selectedPosition, where -1 means none, it decides which
     * row's button shows as selected.
     */
    private String selectedSide;
    private int selectedPosition;

    /**
     * Child views of one row, stored as the row view's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {

        private TextView dateText;
        private TextView dealText;
        private Button buyButton;
        private Button sellButton;

    }
    
    /**
     * Every field starts as an empty string; side holds "B", "S" or empty as set by the adapter.
     */
    public static class FutureDateItem {

        public String code;
        public String date;
        public String dealPrice;
        public String referencePrice;
        public String note;
        public String side;
        public FutureDateItem() {
        	code = "";
        	date = "";
        	note = "";
            dealPrice = "";
            referencePrice = "";
            side = "";
        }
    }
    
    /**
     * Called with the row index, its item and the new side when getView seeds a selection or a tap
     * picks a side; on page type 3 the side is empty if neither RadioButton is checked.
     */
    public interface OnSideChangeListener {
        void onSideChanged(int index, FutureDateItem item, String side);
    }
    
    private OnSideChangeListener listener;
    
    /**
     * selectedPosition starts at -1, so the first getView calls try to seed a selection from
     * parentView.
     */
    public FutureDateAdapter(Context context, ArrayList<FutureDateItem> items, View parentView, int type, OnSideChangeListener listener) {
    	
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.pageType = type;
        this.parentView = parentView;
        this.listener = listener;
        this.buySelected = new SparseArray<Boolean>();
        this.sellSelected = new SparseArray<Boolean>();
        this.selectedSide = "";
        this.selectedPosition = -1;
        
    }
    
    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position itself, not the row's FutureDateItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        

        final ViewHolder holder;

        // A row is inflated only when the ListView passes no recycled view; otherwise the holder
        // comes from its tag.
        if (convertView == null){

            convertView = inflater.inflate(LayoutIds.fo_future_date_item, parent, false);

            holder = new ViewHolder();

            holder.dateText = (TextView)convertView.findViewById(ViewIds.fo_item_date);
            holder.dealText = (TextView)convertView.findViewById(ViewIds.fo_item_deal);
            holder.buyButton = (Button)convertView.findViewById(ViewIds.f_item_rb_buy);
            holder.sellButton = (Button)convertView.findViewById(ViewIds.f_item_rb_sell);

            convertView.setTag(holder);

        } else 
            holder = (ViewHolder)convertView.getTag();
        
        // The first draw of a position stores false for both sides; later draws keep whatever
        // select stored.
        if(buySelected.get(position) == null)
        {
	        buySelected.put(position, false);
	        sellSelected.put(position, false);
        }
        
        FutureDateItem item = items.get(position);
        
        // 尚未選取時，依畫面上的月份與買賣選項決定初始選取
        if(selectedPosition == -1)
        {
	        // Page type 3 hides the row's buttons and seeds no selection.
	        if(pageType == 3)
	        {
	            TextView dateText = (TextView)parentView.findViewById(ViewIds.tv_month2);
	            holder.buyButton.setVisibility(View.GONE);
	            holder.sellButton.setVisibility(View.GONE);
	        }
	        else
	        {
	        	TextView dateText = (TextView)parentView.findViewById(ViewIds.tv_month);
	        	holder.buyButton.setVisibility(View.VISIBLE);
	            holder.sellButton.setVisibility(View.VISIBLE);
	            // Buttons are cleared first because a recycled row may still show another
	            // position's selection.
	            holder.buyButton.setSelected(false);
	            holder.sellButton.setSelected(false);
	            
	            String content = dateText.getText().toString();
	            if(!TextUtils.isEmpty(content))
	            {
	            	// The first drawn row whose date equals the month text becomes
	            	// selectedPosition, so this block is skipped for every later draw.
	            	if(item.date.equals(content))
	            	{
	            		selectedPosition = position;
			            // If neither RadioButton is checked, the row still becomes
			            // selectedPosition with selectedSide empty and no listener call.
			            if(((RadioButton)parentView.findViewById(ViewIds.f_rb_buy)).isChecked())
			            {
			                holder.buyButton.setSelected(true);
			                // The flag is stored under the row position as its key.
			                buySelected.put(position, true);
			                items.get(position).side = "B";
			                selectedSide = "B";
			                if(listener != null)
			                	listener.onSideChanged(position, items.get(position), "B");
			            }
			            else if(((RadioButton)parentView.findViewById(ViewIds.f_rb_sell)).isChecked())
			            {
			                holder.sellButton.setSelected(true);
			                sellSelected.put(position, true);
			                items.get(position).side = "S";
			                selectedSide = "S";
			                if(listener != null)
			                	listener.onSideChanged(position, items.get(position), "S");
			            }
	            	}
	            }
	        }
        }
        // 之前已選過買還是賣
        else
        {
        	// Every row's buttons are cleared, and only the selected row then shows the button for
        	// selectedSide.
        	if(pageType != 3)
	        {
        		holder.buyButton.setSelected(false);
        		holder.sellButton.setSelected(false);
        		if(selectedPosition == position)
        		{
        			if(selectedSide.equals("B"))
                	{
                		holder.buyButton.setSelected(true);
                	}
                	else if(selectedSide.equals("S"))
                	{
                		holder.sellButton.setSelected(true);
                	}
        		}
	        }
        }

        holder.dateText.setText(items.get(position).date);
        holder.dealText.setText(items.get(position).dealPrice);
        // The string from joinThree of dealPrice and referencePrice is parsed as a double: above
        // zero turns the text red, below zero green, exactly zero white. A non-numeric result
        // throws NumberFormatException, and rows with an empty deal price keep the colour the view
        // already had.
        if(items.get(position).dealPrice != null && !items.get(position).dealPrice.equals("")){
        	String dealPrice = TradeUtility.getInstance().joinThree("-", items.get(position).dealPrice, items.get(position).referencePrice);
        	
            int red = 0xffff0000;
            int green = 0xff00ff00;
            int white = 0xffffffff;
           if(Double.parseDouble(dealPrice) > 0)
                holder.dealText.setTextColor(red);
            else if(Double.parseDouble(dealPrice) < 0)
                holder.dealText.setTextColor(green);
            else
                holder.dealText.setTextColor(white);
        }
        
        // 頁面類型 3：點選整列選取，買賣別取自 f_rb_buy1 / f_rb_sell1
        if(pageType == 3)
        {
        	convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// A tap on the current selectedPosition is ignored; any other tap clears every
					// item's side before setting the tapped one.
					if(selectedPosition == position)
						return;
					
					for(FutureDateItem item : items)
					{
						item.side = "";
					}
					
					FutureDateItem item = items.get(position);
					if(((RadioButton)parentView.findViewById(ViewIds.f_rb_buy1)).isChecked())
					{
						item.side = "B";
					}
					else if(((RadioButton)parentView.findViewById(ViewIds.f_rb_sell1)).isChecked())
					{
						item.side = "S";
					}
					if(listener != null)
						listener.onSideChanged(position, item, item.side);
				}
			});
        	
        }
        // 其他頁面：以列內的買賣按鈕選取
        else
        {
        	// Row taps do nothing on these pages; only the buy and sell buttons select.
        	convertView.setOnClickListener(null);
        	holder.buyButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Repeating the current position and side is ignored, so the listener is not
					// told twice.
					if(selectedPosition == position && selectedSide.equals("B"))
						return;
					
					// The tapped button is marked at once, and notifyDataSetInvalidated redraws
					// every row so the else branch of getView clears the old row's button.
					select("B", position);
					v.setSelected(true);
					if(listener != null)
						listener.onSideChanged(position, items.get(position), "B");
					notifyDataSetInvalidated();
				}
			});
        	
        	holder.sellButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(selectedPosition == position && selectedSide.equals("S"))
						return;
					
					select("S", position);
					v.setSelected(true);
					if(listener != null)
						listener.onSideChanged(position, items.get(position), "S");
					notifyDataSetInvalidated();
				}
			});
        }            

        return convertView;
    }
    
    /**
     * Moves the single selection to position and side, first clearing the old row's flag and item
     * side. The old row's flag, keyed by its position as in getView, is cleared in the array
     * for its old side.
     */
    private void select(String side, int position)
    {
    	// 尚未選取過時沒有需要清除的前一筆
    	if(selectedPosition != -1)
    	{
	    	if(selectedSide.equals("B"))
	    		buySelected.put(selectedPosition, false);
	    	else
	    		sellSelected.put(selectedPosition, false);
	    	items.get(selectedPosition).side = "";
    	}
    	if(side.equals("B"))
    		buySelected.put(position, true);
    	else
    		sellSelected.put(position, true);
    	// Example: with "B" on row 2, select("S", 5) sets buySelected at 2 to false and clears
    	// item 2's side, then sets sellSelected at 5 to true and item 5's side to "S".
    	items.get(position).side = side;
    	selectedPosition = position;
    	selectedSide = side;
    }
}
