/*
 * Fetches one data set for the current stock code, parses its JSON reply into a "root"/"item"
 * array, and shows it as a four-column list, with an optional bar chart above it. showLoading
 * picks one of two request paths. Each path has its own Listener that stores response and
 * itemArray, feeds the ItemAdapter, and posts MSG_DRAW_TABLE to the Handler, where all redrawing
 * happens. Three tabs set showMode (0, 1 or 2), which chooses the chart view, title row and column
 * keys. A popup on the fourth title sets column4ShowMode, and a switch sets isShowChart; all three
 * are kept in preferences. onCreate must restore these modes before onCreateView builds the views
 * and the adapter that the callbacks and showItem use.
 */
package app.stockinfo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chart.DividendBcHTable;
import app.chart.DividendEfTable;
import app.chart.DividendGhTable;
import app.dialog.PriceTextRenderer;
import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ResourceIds;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on members of NativeStockPage that this class does not declare: activity, functionHost,
 * layoutProperties, stringProperties, noDataText, compositeKey, handleResultCode and the
 * getPref/setPref helpers.
 */
public class NativeSpNewLoanFragment extends NativeStockPage{
	/**
	 * Also used as the prefix of every preference key here, so showMode is stored under
	 * "NativeSpNewLoanshowMode".
	 */
	private static String logTag = "NativeSpNewLoan";

	private static boolean isDebugging = false;
	private View root_view;
	//頁籤按鈕
	private LinearLayout tab_layout;
	//進出按鈕
	private DratetoButton inout_button;
	//資券餘額按鈕
	private DratetoButton hold_button;
	//券資比按鈕
	private DratetoButton ratio_button;

	//圖形或列表按鈕
	private ImageView chart_switch;
	//是否顯示圖形
	private boolean isShowChart;
	/**
	 * Used only when no isShowChart preference has been stored yet.
	 */
	private boolean isShowChartDefault = true;
	private LinearLayout chart_layout;
	/**
	 * Only one of the three charts is visible at a time: chartView for showMode 0, chartViewE for
	 * 1 and chartViewG for 2.
	 */
	private DividendBcHTable chartView;
	private DividendEfTable chartViewE;
	private DividendGhTable chartViewG;

	//圖形畫面
	private LinearLayout chart_view_layout;
	//欄位名稱畫面
	private LinearLayout list_chart_layout;
	//日期
	private TextView date_title;

	private TextView first_title;
	private TextView second_title;
	private TextView third_title;
	private TextView fourth_title;
	//資料列表
	private ListView listView;

	private LinearLayout contentLayout;
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreate restore the code from saved state instead of from the fragment arguments.
		outState.putString("stkID", stkID);

	}
	@Override
	public void showLoading() {
		super.showLoading();
		// VIP users go through onStockChanged, which uses dataCallback; everyone else goes through
		// sendSpNewLoanRequest, which uses dataCallbackSp. Both paths end by posting
		// MSG_DRAW_TABLE.
		if(CommonInfo.isVip())
			onStockChanged();
		else
			sendSpNewLoanRequest();
	}
	//目前顯示模式
	private int showMode = 0;
	//目前預設顯示模式
	private int defaultShowMode = 0;
	//目前最大顯示模式
	private int maxShowMode = 2;

	/**
	 * These three values match showMode. Each one is a row index into titleTable and colorTabl,
	 * the tag on one tab button, and the index of that button among tab_layout's children.
	 */
	private final int BASIC_INFO = 0;
	private final int NEWS_INFO = 1;
	private final int INSTITUTION_ALL_BUY_SELL = 2;

	//欄位標題字串陣列
	private String [][] titleTable;
	//標題顏色
	final int[][] colorTabl = {{0xFF0C8BCF, 0xFFE64D3E, 0xFF777E81, 0xFFFFAF00},{0xFF0C8BCF, 0xFFE64D3E, 0xFFFFAF00, 0xFFFFAF00},{0xFF0C8BCF,  0xFFFFAF00 ,0xFFFFAF00, 0xFF777E81}};
	//圖表顏色
	final int[] chartBarColors = {0xFF0C8BCF};
	final int[] chartLineColors = {0xFFFFAF00};
	//一般文字顏色
	private final int textColor = 0xFFA3AEB2;
	private final int textSelectColor = 0xFFE1E1E1;
	private final int textBigColorLess = 0xFF777E81;
	//欄寬
	private int columnWidth = 0;

	//圖表可選取的最大資料筆數
	protected int maxItemCount = 15;
	//從服務器取得的JSONObject
	private JSONObject response;
	//從服務器取得的JSONArray
	private JSONArray itemArray;
	//查詢代碼
	private String stkID;
	//第四欄顯示模式
	private int column4ShowModeDefault=0;
	private int column4ShowModeMax=1;
	private int column4ShowMode;
	private ListPopupWindow lpw;
	private ItemAdapter adapter;

	/**
	 * Index equals column4ShowMode. These are the popup's options and the text of the fourth title
	 * in showMode 0.
	 */
	private String[] items={"股價","股價幅度"};
	private final int NoSelection=-1;
	/**
	 * Index of the highlighted row. It is shared by the list and the charts, and every tab click
	 * resets it.
	 */
	private int selected=NoSelection;

	//畫面顯示常數
	private final int MSG_DRAW_TABLE=0;
	private final int MSG_SELECT_LINE=1;
	private final int MSG_SELECT_LINE_FORCE=2;
	/**
	 * Stored as the row view's tag so a recycled row can reuse its TextViews without calling
	 * findViewById again.
	 */
	private class ItemViewHolder {
		TextView dateString;
		TextView firstString;
		TextView secondString;
		TextView thirdString;
		TextView fourthString;

		int position;
	}

	/**
	 * Reads titleTable[showMode] starting at slot 1, because slot 0 is the date label, which is
	 * set only once in onCreateView. For showMode 2, the titles come from slots 1–3 and the fourth
	 * title is hidden.
	 */
	private void updateTitles()
	{
		first_title.setTextColor(colorTabl[showMode][0]);
		first_title.setText(titleTable[showMode][1]);
		second_title.setTextColor(colorTabl[showMode][1]);
		second_title.setText(titleTable[showMode][2]);
		third_title.setTextColor(colorTabl[showMode][2]);
		third_title.setText(titleTable[showMode][3]);
		fourth_title.setTextColor(colorTabl[showMode][3]);
		// In showMode 0, slot 4 holds a comma-joined pair, so the text comes from items instead.
		// The arrow marks the title as the popup trigger.
		if(showMode==0)
		{
			fourth_title.setText(items[column4ShowMode]);
			fourth_title.setCompoundDrawables(null, null,open_arrow, null);
			fourth_title.setCompoundDrawablePadding(DisplayUtil.dpToPx(activity, 5));
		}
		else
		{
			fourth_title.setText(titleTable[showMode][4]);
			fourth_title.setCompoundDrawables(null, null, null, null);
		}

		if (showMode == 2)
			fourth_title.setVisibility(View.GONE);
		else
			fourth_title.setVisibility(View.VISIBLE);

	}
	/**
	 * Handler(Callback) is bound to the looper of the thread that constructs the fragment. Network
	 * callbacks only post messages here, and all view changes happen inside this callback.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			switch(message.what)
			{
			// Only moves the highlight on the visible chart. The data is not parsed again.
			case MSG_SELECT_LINE:
				if(itemArray==null)
					return true;
			    if(showMode==BASIC_INFO)
			    {
			    if(itemArray!=null && selected<maxItemCount)
					chartView.setSelectBarItem(selected);
				else
					chartView.setSelectBarItem(-1);
			    chartView.invalidate();
			    }
			    else if(showMode==NEWS_INFO)
				{
					if(itemArray!=null && selected<maxItemCount)
						chartViewE.setSelectBarItem(selected);
					else
						chartViewE.setSelectBarItem(-1);
					chartViewE.invalidate();
				}
			    else
			    {
					if(itemArray!=null && selected<maxItemCount)
						chartViewG.setSelectBarItem(selected);
					else
						chartViewG.setSelectBarItem(-1);
					chartViewG.invalidate();
			    }
			    return true;
			case MSG_DRAW_TABLE:
				try {
					// Content is shown only when root.rc equals "000". A null response, a missing
					// "root" or any other code shows noDataText instead. A missing "rc" throws,
					// and the catch below handles it the same way.
					if(!(response!=null&&response.has("root")&&(response.getJSONObject("root").getString("rc")).equals("000")))
					{

						contentLayout.setVisibility(View.GONE);
						noDataText.setVisibility(View.VISIBLE);
						return true;
					}
					else
					{
						contentLayout.setVisibility(View.VISIBLE);
						noDataText.setVisibility(View.GONE);
					}


				} catch (JSONException e) {
					e.printStackTrace();
					contentLayout.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);
					return true;
				}
				// The visible chart parses the whole response again on each redraw, with its bar
				// and line colors, and the other two charts are hidden.
				if(isShowChart)
				{
					chart_layout.setVisibility(View.VISIBLE);
					chart_layout.invalidate();
					if(showMode==BASIC_INFO)
					{
					chartView.parseBcHDividends(response,new int[] 
							{0xFF0C8BCF, 0xFFE64D3E},new int[] 
									{0xFFFFAF00});
					chartView.setVisibility(View.VISIBLE);
					if(itemArray!=null && selected<maxItemCount)
						chartView.setSelectBarItem(selected);
					else
						chartView.setSelectBarItem(-1);
					 chartViewE.setVisibility(View.GONE);
					 chartViewG.setVisibility(View.GONE);
					chartView.invalidate();
					 
					}
					else if(showMode==NEWS_INFO)
					{
						chartViewE.parseEfDividends(response,new int[] 
								{0xFF0C8BCF, 0xFFE64D3E},new int[] 
										{0xFFFFAF00});
						chartViewE.setVisibility(View.VISIBLE);
						if(itemArray!=null && selected<maxItemCount)
							chartViewE.setSelectBarItem(selected);
						else
							chartViewE.setSelectBarItem(-1);
						 chartView.setVisibility(View.GONE);
						 chartViewG.setVisibility(View.GONE);
						chartViewE.invalidate();
					}
					else if(showMode==INSTITUTION_ALL_BUY_SELL)
					{
						chartViewG.parseGhDividends(response,new int[] 
								{0xFF0C8BCF},new int[] 
										{0xFFFFAF00});
						chartViewG.setVisibility(View.VISIBLE);
						if(itemArray!=null && selected<maxItemCount)
							chartViewG.setSelectBarItem(selected);
						else
							chartViewG.setSelectBarItem(-1);
						 chartView.setVisibility(View.GONE);
						 chartViewE.setVisibility(View.GONE);
						chartViewG.invalidate();
					}


				}
				else
					chart_layout.setVisibility(View.GONE);

				// Runs after the chart step so the header row follows the current showMode.
				updateTitles();

				// The last child of tab_layout is left out. Every earlier child is cast to
				// DratetoButton, and its index must match the showMode of that tab.
				for(int i = 0; i<tab_layout.getChildCount()-1;i++)
				{
					if(i==showMode)
					{
						tab_layout.getChildAt(i).setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
						((DratetoButton)tab_layout.getChildAt(i)).setTextColor(0xFFE1E1E1);
					}
					else
					{
						tab_layout.getChildAt(i).setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
						((DratetoButton)tab_layout.getChildAt(i)).setTextColor(0xFFA3AEB2);
					}
				}
				// The column mapping depends on showMode, so rows are invalidated and bound again
				// with the new keys.
				adapter.setColumnMode(showMode);
				adapter.notifyDataSetInvalidated();

				return true;
			// Posted on chart touches. It scrolls the list to the touched row, then queues
			// MSG_SELECT_LINE so the chart highlight is updated on the next pass.
			case MSG_SELECT_LINE_FORCE:
				adapter.setColumnMode(showMode);
				adapter.notifyDataSetInvalidated();
				listView.setSelection(selected);
				listView.invalidate();
				handler.sendEmptyMessage(MSG_SELECT_LINE);
			}
			return false;
		}
	});
	
	/**
	 * seletetOption is copied from column4ShowMode when the adapter is built and only changes
	 * through clicks in this popup.
	 */
	private class PopupAdapter extends BaseAdapter {
		String[] options;
		int seletetOption;
		
		public PopupAdapter(String[] items) {
			options = items;
			seletetOption = column4ShowMode;
		}
		
		@Override
		public int getCount() {
			return options.length;
		}

		@Override
		public Object getItem(int position) {
			return options[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = null; 
			if (convertView != null) {
				v = convertView;
			} else {
				v = activity.getLayoutInflater().inflate(LayoutRes.listpopup_item, parent, false);
			}
			TextView tv_name = (TextView)v.findViewById(ViewIds.textview_item);
			tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 11));
			tv_name.setText(options[position]);
			// The current option is drawn in blue and the others in the dark background color.
			if(position == seletetOption) {
				v.setBackgroundColor(0xFF0C8BCE);
			} else {
				v.setBackgroundColor(0xFF2D3236);
			}
        
        	v.setOnClickListener(new OnClickListener(){
        		@Override
	            public void onClick(View view) {
	        		// Clicking the option already chosen does nothing. A new choice is saved,
	        		// closes the popup (onDismiss puts the open arrow back) and redraws the table.
	        		if(seletetOption != position) {
	        			seletetOption = position;
	        			String[] clickSet = options[position].split(",");
	        			column4ShowMode = position;
	        			setPrefInt(logTag + "column4ShowMode", column4ShowMode);
	        			lpw.dismiss();
	        			handler.sendEmptyMessage(MSG_DRAW_TABLE);
	        		}
	           	}
			}); 
			return v;
		}
	}

	/**
	 * Turns each element of array into one row. columnMode decides which JSON keys go into which
	 * TextView.
	 */
	private class ItemAdapter extends BaseAdapter{

		private JSONObject item ;
		private JSONArray array;
		private int  textSize ;
		private final int textColor = 0xFFE1E1E1;
		private final int evenColor = 0xFF111416;
		private final int tintColor = 0xFF283337;
		private int columnMode = 0;

		private ItemAdapter() {
			super();
		}		

		/**
		 * mode is stored here as well, but the handler sets it again with setColumnMode before
		 * each redraw.
		 */
		public void  setData(JSONObject respond,int mode)
		{
			item = respond;
			columnMode = mode;
			// 沒有新資料時保留原本的列表內容
			if(respond!=null)
			{
				try {
					// If "root" or "item" is missing, array becomes null and getCount returns 0,
					// so the list is empty.
					array = respond.getJSONObject("root").getJSONArray("item");
				} catch (JSONException e) {
					array = null;
				}
			}
			// The size is in pixels, converted from 14dp, and the row TextViews use it with
			// COMPLEX_UNIT_PX.
			textSize = DisplayUtil.dpToPx(activity, 14);
		}
		/**變更顯示模式，需要再呼叫notifyDataSetChanged()才會重畫畫面
		 * @param mode 模式，0:進出，1:資券餘額，2:券資比
		 */
		public void setColumnMode(int mode) {
			columnMode = mode;
		}

		@Override
		public int getCount() {
			// An empty or missing array gives zero rows.
			return array!=null?array.length():0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = null;
			ItemViewHolder viewHolder;
			// A recycled row already has its holder as its tag. Only the position is updated; text
			// and colors are set again below.
			if(convertView != null){
				v = convertView;
				viewHolder = (ItemViewHolder) v.getTag();
				viewHolder.position = position;
			}else{
				viewHolder = new ItemViewHolder();
				v = activity.getLayoutInflater().inflate(LayoutRes.sp_native_common_listview_four_item, parent, false);
				viewHolder.position = position;
				viewHolder.dateString =  (TextView) v.findViewById(ViewIds.item_date);
				viewHolder.dateString.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				viewHolder.dateString.setTextColor(textSelectColor);
				
				viewHolder.firstString =  (TextView) v.findViewById(ViewIds.item_one);
				viewHolder.firstString.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				viewHolder.firstString.setTextColor(textSelectColor);

				viewHolder.secondString =  (TextView) v.findViewById(ViewIds.item_two);
				viewHolder.secondString.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				viewHolder.secondString.setTextColor(textSelectColor);

				viewHolder.thirdString =  (TextView) v.findViewById(ViewIds.item_three);
				viewHolder.thirdString.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				viewHolder.thirdString.setTextColor(textSelectColor);
				
				viewHolder.fourthString =  (TextView) v.findViewById(ViewIds.item_four);
				viewHolder.fourthString.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				viewHolder.fourthString.setTextColor(textSelectColor);

				v.getLayoutParams().height = DisplayUtil.dpToPx(activity, 32);
				v.setTag(viewHolder);
			}  
			// Must set both colors, because a recycled view may still have the highlight from
			// another position.
			if (selected != NoSelection && position==selected){
				v.setBackgroundColor(0xFF283337);
			}
			else
			{
				v.setBackgroundColor(0xFF111416);
			}
			//設定欄位內容
			try {				
				//進出
				if(columnMode == BASIC_INFO)
				{
					// Five columns share the screen here, so each field fits into screen width / 5
					// − 10 pixels. On a 1080-pixel screen that is 206.
					viewHolder.fourthString.setVisibility(View.VISIBLE);
					//日期
				    DisplayUtil.setFitText(viewHolder.dateString,array.getJSONObject(position).optString("a", "-"), (int)(DisplayUtil.getScreenWidth(activity))/5-10, textSize);
				   //融資
					DisplayUtil.setFitTextColor(viewHolder.firstString,array.getJSONObject(position).optString("b", "-"), (int)(DisplayUtil.getScreenWidth(activity))/5-10, textSize,textSelectColor);
					//融券
					DisplayUtil.setFitTextColor(viewHolder.secondString,array.getJSONObject(position).optString("c", "-"), (int)(DisplayUtil.getScreenWidth(activity))/5-10, textSize,textSelectColor);
					//資卷相抵
					DisplayUtil.setFitTextColor(viewHolder.thirdString,array.getJSONObject(position).optString("d", "-"),(int)(DisplayUtil.getScreenWidth(activity))/5-10, textSize,textSelectColor);
					//股價-股價幅度
					if(column4ShowMode==0)
						DisplayUtil.setFitTextColor(viewHolder.fourthString,array.getJSONObject(position).optString("h", "-"),(int)(DisplayUtil.getScreenWidth(activity))/5-10, textSize,textSelectColor);
					else
						DisplayUtil.setFitTextColor(viewHolder.fourthString,array.getJSONObject(position).optString("i", "-"),(int)(DisplayUtil.getScreenWidth(activity))/5-10, textSize,PriceTextRenderer.compareNumericStrings("0",array.getJSONObject(position).optString("i").replace("%", "")));
				}
					//資券餘額
				else if(columnMode == NEWS_INFO)
				{
					// Four columns here, so most fields fit into screen width / 4 − 10 pixels (260
					// on a 1080-pixel screen). Missing "e" or "f" values show as an empty string
					// because there is no default.
					viewHolder.fourthString.setVisibility(View.VISIBLE);
					//日期
					DisplayUtil.setFitText(viewHolder.dateString,array.getJSONObject(position).optString("a"), (int)(DisplayUtil.getScreenWidth(activity))/4-10, textSize);
				   //融資餘額
					DisplayUtil.setFitTextColor(viewHolder.firstString,array.getJSONObject(position).optString("e"), (int)(DisplayUtil.getScreenWidth(activity))/4-10, textSize,textSelectColor);
					//融券餘額
					DisplayUtil.setFitTextColor(viewHolder.secondString,array.getJSONObject(position).optString("f"), (int)(DisplayUtil.getScreenWidth(activity))/4-10, textSize,textSelectColor);
					//股價
					DisplayUtil.setFitTextColor(viewHolder.thirdString,array.getJSONObject(position).optString("h", "-"),(int)(DisplayUtil.getScreenWidth(activity))/5-10, textSize,textSelectColor);
					//股價幅度
					DisplayUtil.setFitTextColor(viewHolder.fourthString,array.getJSONObject(position).optString("i", "-"),(int)(DisplayUtil.getScreenWidth(activity))/4-10, textSize,PriceTextRenderer.compareNumericStrings("0",array.getJSONObject(position).optString("i").replace("%", "")));

				}
				//券資比
				else	if(columnMode == INSTITUTION_ALL_BUY_SELL)
				{
					// Only three data fields exist in this mode, so the fourth cell is hidden;
					// MSG_DRAW_TABLE hides the fourth title for this mode too.
					viewHolder.fourthString.setVisibility(View.GONE);
					//日期
					DisplayUtil.setFitText(viewHolder.dateString,array.getJSONObject(position).optString("a"), (int)(DisplayUtil.getScreenWidth(activity))/4-10, textSize);
				   //券資比
					DisplayUtil.setFitTextColor(viewHolder.firstString,array.getJSONObject(position).optString("g"), (int)(DisplayUtil.getScreenWidth(activity))/4-10, textSize,textSelectColor);
					//股價
					DisplayUtil.setFitTextColor(viewHolder.secondString,array.getJSONObject(position).optString("h"), (int)(DisplayUtil.getScreenWidth(activity))/4-10, textSize,textSelectColor);
					//股價幅度
					DisplayUtil.setFitTextColor(viewHolder.thirdString,array.getJSONObject(position).optString("i", "-"),(int)(DisplayUtil.getScreenWidth(activity))/4-10, textSize,PriceTextRenderer.compareNumericStrings("0",array.getJSONObject(position).optString("i").replace("%", "")));

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// A row click stores the position, updates the chart highlight through the handler,
			// and re-renders the list so the highlight moves.
			v.setOnClickListener(new OnClickListener(){
				/** 當按下此項目時。
				 * 
				 * @param v 被點擊到的View。
				 */
				@Override
				public void onClick(final View v) {
					ItemViewHolder viewHolder = (ItemViewHolder) v.getTag();
					selected = position;
					handler.sendEmptyMessage(MSG_SELECT_LINE);
					adapter.notifyDataSetChanged();
				}
			});
			return v;
		}
	}
	//動作資料
	private Listener dataCallback = new Listener() {
		@Override
		public void onMessage(TelegramResponse telegramData) {
			// The progress indicator is dismissed before any branch, so it closes on success and
			// on error alike.
			functionHost.dismissProgress();
			final int i = 0;
			if( telegramData.resultCode == i && telegramData.errorCode == i ){
				if(telegramData.content.indexOf("000")>0)
				{
					if(isDebugging)
						Log.d(logTag, "telegramData.content=" + telegramData.content);
					try{
						response  = new JSONObject(telegramData.content);
						// itemArray is set from the same parsed object, so the chart selection
						// checks match what the adapter shows.
						itemArray = response.getJSONObject("root").getJSONArray("item");
						adapter.setData(response,showMode);
					}catch(JSONException e){
						e.printStackTrace();
						response = null;
					}
					Message msg = handler.obtainMessage();
					msg.what = MSG_DRAW_TABLE;
					handler.sendMessage(msg);
				}
				else
				{
					ToastUtil.showMessage(activity, telegramData.message);
					Message msg = handler.obtainMessage();
					msg.what = MSG_DRAW_TABLE;
					handler.sendMessage(msg);
				}
			}
			else{
				//显示通讯错误的原因
				ToastUtil.showMessage(activity, telegramData.message);
				Message msg = handler.obtainMessage();
				msg.what = MSG_DRAW_TABLE;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onDisconnect() {
			functionHost.dismissProgress();
			ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = MSG_DRAW_TABLE;
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * The reply body is rawData decoded as UTF-8. The return code is read from it by
	 * ParserTelegram, and it must equal "000" together with zero resultCode and errorCode.
	 */
	private Listener dataCallbackSp = new Listener() {
		@Override
		public void onMessage(TelegramResponse resp) {
			String ret = null;
			ret = ParserTelegram.parseReturnCode(StockItemHelper.decodeUtf8(resp.rawData));
			final int i = 0;
			final TelegramResponse telegramData = resp;
			if( telegramData.resultCode == i && telegramData.errorCode == i  && "000".equals(ret)) {
				if(isDebugging)
					Log.d(logTag, "telegramData.content=" + telegramData.content);
				try {
					// The body is decoded a second time here to build the JSON kept in response.
					response = new JSONObject(StockItemHelper.decodeUtf8(resp.rawData));
					itemArray = response.getJSONObject("root").getJSONArray("item");
					adapter.setData(response,showMode);
				} catch (JSONException e) {
					e.printStackTrace();
					response = null;
				}
				Message msg = handler.obtainMessage();
				msg.what = MSG_DRAW_TABLE;
				handler.sendMessage(msg);
			} else {
				// On failure the stored data is cleared, so the redraw sees a null response and
				// shows noDataText.
				response = null;
				itemArray = null;
				adapter.setData(response,showMode);
				ToastUtil.showMessage(activity, telegramData.message);//顯示通訊錯誤的原因
				Message msg = handler.obtainMessage();
				msg.what = MSG_DRAW_TABLE;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onDisconnect() {
			// A timeout shows the configured message, and the redraw uses whatever response is
			// currently stored.
			ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = handler.obtainMessage();
			msg.what = MSG_DRAW_TABLE;
			handler.sendMessage(msg);
		}
	};	
	/**開始下action查詢
	 * 
	 */
	private void sendSpNewLoanRequest()
	{
		// The query joins "SpNewLoan", the stock code and "1". The request's return value is
		// handed to handleResultCode.
		String query = QueryBuilder.getInstance().concatTriple("SpNewLoan", stkID,"1");
		final int i = PublishTelegram.getInstance().sendStockQuery("S", query, dataCallbackSp);
		handleResultCode(i);
	}
	@Override
	public void showItem(STKItem item) {
		super.showItem(item);
		if(isDebugging)
			Log.d(logTag, "setSTKItem");
		// A null code becomes an empty string. The data is cleared so the next draw shows no data
		// until a reply arrives for the new code.
		stkID = item.code!=null?item.code:"";
		response = null;
		itemArray = null;
		adapter.setData(null,showMode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new instance reads the code from its arguments. A recreated instance reads it from the
		// state saved in onSaveInstanceState.
		if(savedInstanceState==null)
			stkID = getArguments().getString("stkID","");
		else
			stkID = savedInstanceState.getString("stkID");

		isShowChart = getPrefBoolean(logTag + "isShowChart", isShowChartDefault);
		//圖表的顯示模式：進出、資券餘額、券資比
		showMode = getPrefIntCapped(logTag + "showMode", defaultShowMode,
				maxShowMode);
		// Capped by column4ShowModeMax (1) so items[column4ShowMode] stays in range.
		column4ShowMode = getPrefIntCapped(logTag + "column4ShowMode", column4ShowModeDefault,column4ShowModeMax);

	}

	private Drawable open_arrow;
	private Drawable close_arrow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + compositeKey + "}");
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);

		columnWidth = (int)DisplayUtil.getScreenWidth(activity)/5;
		root_view = inflater.inflate(LayoutRes.native_sp_new_loan_layout, container, false);
		root_view.setBackgroundColor(0xFF111416);
		// Splits the width left after 30dp and 10 pixels into quarters. At density 3 on a
		// 1080-pixel screen: (1080 − 90 − 10) / 4 = 245.
		int buttonWidth = (int)(DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 30) - 10)/4;
		//頁籤
		tab_layout = (LinearLayout) root_view.findViewById(ViewIds.tab_layout);
		tab_layout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
		//進出
		inout_button = (DratetoButton) root_view.findViewById(ViewIds.inout);
		inout_button.setText("進出");
		inout_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
		// The tag stores the showMode this tab selects. The click handler reads it back, clears
		// the selection, saves it and redraws.
		inout_button.setTag(BASIC_INFO);
		inout_button.getLayoutParams().width = buttonWidth;
		inout_button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				int value = ((Integer)v.getTag()).intValue();
				selected = NoSelection;
				showMode = value;
				setPrefInt(logTag + "showMode", showMode);
				handler.sendEmptyMessage(MSG_DRAW_TABLE);
			}
		});

		//資券餘額
		hold_button = (DratetoButton) root_view.findViewById(ViewIds.hold);
		hold_button.setText("資券餘額");
		hold_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
		hold_button.setTag(NEWS_INFO);
		hold_button.getLayoutParams().width = buttonWidth;
		hold_button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				int value = ((Integer)v.getTag()).intValue();
				selected = NoSelection;
				showMode = value;
				setPrefInt(logTag + "showMode", showMode);
				handler.sendEmptyMessage(MSG_DRAW_TABLE);
			}
		});

		//券資比
		ratio_button = (DratetoButton) root_view.findViewById(ViewIds.ratio);
		ratio_button.setText("券資比");
		ratio_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
		ratio_button.setTag(INSTITUTION_ALL_BUY_SELL);
		ratio_button.getLayoutParams().width = buttonWidth;
		ratio_button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				int value = ((Integer)v.getTag()).intValue();
				selected = NoSelection;
				showMode = value;
				setPrefInt(logTag + "showMode", showMode);
				handler.sendEmptyMessage(MSG_DRAW_TABLE);
			}
		});
		// Sets the first tab highlight from the restored showMode, the same way MSG_DRAW_TABLE
		// does on later redraws.
		for(int i = 0; i<tab_layout.getChildCount()-1;i++)
		{
			if(i==showMode)
			{
				tab_layout.getChildAt(i).setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				((DratetoButton)tab_layout.getChildAt(i)).setTextColor(0xFFE1E1E1);
			}
			else
			{
				tab_layout.getChildAt(i).setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				((DratetoButton)tab_layout.getChildAt(i)).setTextColor(0xFFA3AEB2);
			}
		}
		//icon,可以切換圖形/表格
		RelativeLayout icon_background = (RelativeLayout) root_view.findViewById(ViewIds.icon_background);
		icon_background.getLayoutParams().width = DisplayUtil.dpToPx(activity, 30);
		icon_background.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
		icon_background.setBackgroundColor(0xFF2C3235);
		chart_switch = (ImageView) root_view.findViewById(ViewIds.icon_diagram_list_switch);
		chart_switch.getLayoutParams().width = DisplayUtil.dpToPx(activity, 16);
		chart_switch.getLayoutParams().height = DisplayUtil.dpToPx(activity, 12);

		if(isShowChart)
			chart_switch.setImageResource(DrawableRes.b_btn_swchart_small_n);
		else
			chart_switch.setImageResource(DrawableRes.b_btn_swlist_small_n);
		// Flips the chart/list mode and saves it, then changes the icon and redraws on the UI
		// thread.
		icon_background.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			isShowChart = !isShowChart;
			setPrefBoolean(logTag + "isShowChart", isShowChart);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(isShowChart)
							chart_switch.setImageResource(DrawableRes.b_btn_swchart_small_n);
						else
							chart_switch.setImageResource(DrawableRes.b_btn_swlist_small_n);
						handler.sendEmptyMessage(MSG_DRAW_TABLE);
					}
				});
		}
	});
		
		chart_layout = (LinearLayout) root_view.findViewById(ViewIds.chart_layout);
		chart_view_layout =(LinearLayout) root_view .findViewById(ViewIds.chart_view_layout);
		// A third of the screen height minus 28dp. At density 3 on a 1920-pixel screen: 640 − 84 =
		// 556 pixels.
		chart_view_layout.getLayoutParams().height = (int)DisplayUtil.getScreenHeight(activity)/3-DisplayUtil.dpToPx(activity, 14)*2;
		chartView = new DividendBcHTable(activity);
		chartView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isDebugging)
					Log.d(logTag,"layout onTouch"); 
				// getTouchedIndex returning -1 keeps the previous selection. Each touch event
				// still forces the list to scroll, and the chart's own onTouchEvent result is
				// returned.
				int selected_item= chartView.getTouchedIndex(event);
				if(selected_item!=-1)
					selected = selected_item;
				handler.sendEmptyMessage(MSG_SELECT_LINE_FORCE);
				   return chartView.onTouchEvent(event);
				
			}         	
	    });
		chart_view_layout.addView(chartView);
		chartViewE = new DividendEfTable(activity);
		chartViewE.setOnTouchListener(new View.OnTouchListener()
				{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isDebugging)
					Log.d(logTag,"layout onTouch"); 
				// Same handling as the first chart, for showMode 1.
				int selected_item= chartViewE.getTouchedIndex(event);

				
				if(selected_item!=-1)
					selected = selected_item;
				handler.sendEmptyMessage(MSG_SELECT_LINE_FORCE);
				   return chartViewE.onTouchEvent(event);
			}
				}
		        );
		chart_view_layout.addView(chartViewE);
		chartViewG = new DividendGhTable(activity);
		chartViewG.setOnTouchListener(new View.OnTouchListener()
				{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isDebugging)
					Log.d(logTag,"layout onTouch"); 
				// Same handling as the first chart, for showMode 2.
				int selected_item= chartViewG.getTouchedIndex(event);
				if(selected_item!=-1)
					selected = selected_item;
				handler.sendEmptyMessage(MSG_SELECT_LINE_FORCE);
				   return chartViewG.onTouchEvent(event);
			}
				}
		        );
		       chart_view_layout.addView(chartViewG);
		if(isShowChart)
		{
			chart_layout.setVisibility(View.VISIBLE);
		}
		else
			chart_layout.setVisibility(View.GONE);



		
		// Slot 0 of each row is the date label. Row 0 slot 4 is a comma-joined pair that
		// updateTitles replaces with items. Row 2 slot 4 is empty because that title is hidden.
		String circle = activity.getResources().getString(ResourceIds.Circle);
		titleTable= new String [3][5];
		titleTable[0] = new String[]{"日期",circle+"融資",circle+"融券","資券相抵","股價,股價幅度"};
		titleTable[1] = new String[]{"日期",circle+"融資餘額",circle+"融券餘額",circle+"股價","股價幅度"};
		titleTable[2] = new String[]{"日期",circle+"券資比",circle+"股價","股價幅度",""};
		list_chart_layout = (LinearLayout) root_view.findViewById(ViewIds.list_view_title);
		list_chart_layout.setBackgroundColor(0xFF090A0B);
		date_title = (TextView) list_chart_layout.findViewById(ViewIds.date_title);
		date_title.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
		date_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 11));
		date_title.setTextColor(0xFF777E81);
		date_title.setText(titleTable[showMode][0]);

		first_title = (TextView) list_chart_layout.findViewById(ViewIds.first_title);
		first_title.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
		first_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 11));


		second_title = (TextView) list_chart_layout.findViewById(ViewIds.second_title);
		second_title.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
		second_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 11));

		third_title = (TextView) list_chart_layout.findViewById(ViewIds.third_title);
		third_title.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
		third_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 11));

		fourth_title = (TextView) list_chart_layout.findViewById(ViewIds.fourth_title);
		fourth_title.getLayoutParams().height = DisplayUtil.dpToPx(activity, 18);
		fourth_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 11));

		// setCompoundDrawables uses the drawable's own bounds, so both arrows get a fixed 10×8dp
		// size. updateTitles needs open_arrow, so this step must come before it.
		open_arrow = getResources().getDrawable(DrawableRes.stockinfo_btn_open);
		open_arrow.setBounds(0, 0, DisplayUtil.dpToPx(activity,10), DisplayUtil.dpToPx(activity, 8));
		close_arrow = getResources().getDrawable(DrawableRes.stockinfo_btn_close);
		close_arrow.setBounds(0, 0, DisplayUtil.dpToPx(activity,10), DisplayUtil.dpToPx(activity, 8));

		// The popup opens only in showMode 0, the only mode whose fourth column can be switched.
		// Its arrow flips to the close icon while it is open.
		fourth_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showMode == BASIC_INFO){
					lpw.show();
					fourth_title.setCompoundDrawables(null, null, close_arrow, null);
				}
			}
		});

		updateTitles();
		
		// Built after updateTitles because only clicks on fourth_title use lpw. It is anchored
		// under that title and is a fifth of the screen wide.
		lpw = new ListPopupWindow(activity);
		lpw.setWidth((int)(DisplayUtil.getScreenWidth(activity))/5);
		lpw.setModal(true);
		lpw.setAnchorView(fourth_title);
		lpw.setAdapter(new PopupAdapter(items));
		lpw.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss() {
				fourth_title.setCompoundDrawables(null, null, open_arrow, null);
			}
		});

		//資料列表
		listView = (ListView) root_view.findViewById(ViewIds.basedata_listview);
		adapter = new ItemAdapter();
		// If the view is rebuilt while a response is still stored, the list is filled at once
		// without a new request.
		if(response!=null)
			adapter.setData(response, showMode);

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
		contentLayout = (LinearLayout) root_view.findViewById(ViewIds.content_layout);
		//無資料訊息
		noDataText = (TextView) root_view .findViewById(ViewIds.no_data_text);
		noDataText.setText(layoutProperties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
		return root_view;
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops queued redraw and selection messages so none of them touch the views after they
		// are gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onStockChanged() {
		// The VIP query joins "SpNewLoan" and the stock code. Its reply goes to dataCallback, and
		// the request result goes to handleResultCode.
		String query = QueryBuilder.getInstance().concatTwo("SpNewLoan", stkID);
		int i = PublishTelegram.getInstance().sendRdxGetQuery(query, dataCallback);
		handleResultCode(i);
	}
}
