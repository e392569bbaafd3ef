/*
 * Base fragment that fetches a list of subscription entries over the "S" connection and shows one
 * row per entry. A request goes out when no data is held and the connection is up, or when
 * onDataReceived gets zero records. The telegramCallback listener parses the reply into a
 * SortParams and passes it through the handler, which stores it, may enable the alert button and
 * refreshes the adapter. The adapter uses sortType as its row count and reads each row from
 * groups, and its rows open a trade menu or a detail state. A subclass supplies inflateContent,
 * which must set alertButton, titleBar and titleText before onCreateView uses them.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.navigation.BehaviorUtility;
import app.navigation.PopupHelper;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.Record;
import app.net.TelegramResponse;
import app.plugin.PluginCallbacks;
import app.plugin.PluginRegistry;
import app.telegram.QueryBuilder;
import theme.ThemeColor;

import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SortParams;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SubscriptionCalendarView;
import com.drateto.widget.SubscriptionCirclePieView;

public abstract class AccountsPagerAdapter extends BaseStockFragment {
	private final String baseTag= "BaseSubscriptionPrefecture";
	protected View rootView;
	/**
	 * Null until the first reply or failed send; sortType is used as the number of rows and the
	 * number of groups entries read.
	 */
	private SortParams subscriptionData;
	private Handler handler;
	private Listener telegramCallback;
	private ListView listView;
	private SubscriptionAdapter adapter;
	private final boolean flag=false;
	private final int zeroValue = 0;
	/**
	 * Stays null unless onCreate finds a matching entry in the configured menu lists.
	 */
	private String menuName;

	/**
	 * Does nothing unless the activity is a TradeMainActivity and menu is non-empty.
	 */
	public static void openTradeMenu(Activity context, String menu) {
		if (context instanceof TradeMainActivity && !TextUtils.isEmpty (menu)){
			((TradeMainActivity)context).openTradeFunction ("MENU_I29", 100179, menu);
		}
	}

	protected View contentView;
	/**
	 * Set by the subclass in inflateContent, and cast below to ImageButton and to TextView or
	 * DratetoTextView.
	 */
	protected View alertButton, titleBar, titleText;
	/**
	 * Created on the first alert click and then kept, so entries put on earlier clicks stay unless
	 * a later click reuses the same code key.
	 */
	private Bundle stkNamesBundle;

	public AccountsPagerAdapter() {
		// Handler(Callback) binds to the Looper of the thread that builds the fragment, so the
		// stored data and the adapter refresh happen on that thread and not on the network
		// callback's thread.
		handler= new Handler (new Handler.Callback () {
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// What 0 carries a parsed SortParams; any other what returns false and is left
				// unhandled.
				case 0:
					// Replaces whatever was held, including the empty SortParams the callback may
					// have just created.
					subscriptionData= (SortParams)msg.obj;
					
					if (subscriptionData!= null){
						// The button is only turned on here; a sortType of 0 leaves it as it was.
						if (subscriptionData.sortType!= zeroValue) 
							alertButton.setEnabled(true);
					}
					
					// Makes the list call getCount again, which now reads the new sortType.
					adapter.notifyDataSetChanged();
					return true;
				default:
					return false;
				}
			}
		});
		
		// Both outcomes dismiss the progress dialog first, so the spinner shown by
		// requestSubscriptionData is closed on success, on error and on disconnect.
		telegramCallback= new Listener() {
			@Override
			public void onMessage(TelegramResponse telegram) {
				functionHost.dismissProgressDialog();
				
				// Both codes must be 0 for the content to be parsed; otherwise the server's
				// message is shown as a toast and the held data is left unchanged.
				if(telegram.resultCode == 0
						&& telegram.errorCode == 0) {
					
					if(subscriptionData== null) {
						subscriptionData= new SortParams();
					}
					
					SortParams params= ParserTelegram.parseSortParams(new String(telegram.content));
					
					// The parsed result is not stored here but handed to the handler, so the field
					// and the adapter are only changed on the handler's thread.
					Message msg= handler.obtainMessage();
					msg.what= 0;
					msg.obj= params;
					handler.sendMessage(msg);
				} else {
					ToastUtil.showToast(activity, telegram.message);
				}
			}

			@Override
			public void onDisconnect() {
				ToastUtil.showToast(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				functionHost.dismissProgressDialog();
			}
		};
	}

	/**
	 * Shows a full-screen progress spinner and sends an empty query over "S"; the reply arrives
	 * later in telegramCallback.
	 */
	private void requestSubscriptionData() {
		functionHost.showFullScreenProgress(null);
		
		int resultCode= PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildEmpty(), telegramCallback);
		
		// A negative result means the query was not sent and no callback will come. Setting
		// sortType to 0 makes getCount return 0, and the code is then given to the inherited
		// handleResultCode.
		if(resultCode < 0) {
			if(subscriptionData== null) {
				subscriptionData= new SortParams();
			}
			
			subscriptionData.sortType= 0;
			handleResultCode (resultCode);
		}
	}

	@Override
	public void onSaveInstanceState (Bundle savedInstanceState) {
		super.onSaveInstanceState (savedInstanceState);
	}

	@Override
	protected void onDataReceived (Record record) {
		// Zero records triggers a fresh fetch; any other count only closes the progress dialog.
		if (record.count== 0) {
			requestSubscriptionData();
		} else {
			functionHost.dismissProgressDialog();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated (savedInstanceState);
		
		// Fetches only when nothing is held yet and the "S" connection reports connected;
		// otherwise no request is made here.
		if (null==subscriptionData)
			if (NetworkManager.getInstance().isConnected ("S"))
				requestSubscriptionData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		// MENU_Code and MENU_Name are parallel comma-separated lists: the name at the same index
		// as "MENU_I29" is taken. For MENU_Code "A,MENU_I29,B" and MENU_Name "X,Y,Z", i is 1 and
		// menuName becomes "Y". If MENU_Name is missing or shorter, the exception is caught and
		// menuName stays null.
		String menuCodes= AppConfigHelper.getConfig(getContext()).getProperty("MENU_Code");
		try {
			if (!TextUtils.isEmpty (menuCodes)) {
				String []tempMenu= menuCodes.split (",");
				int length= tempMenu.length;

				for (int i= 0; i< length; i++) {
					if (tempMenu[i].equals("MENU_I29")) {
						menuName= AppConfigHelper.getConfig(getContext()).getProperty("MENU_Name").split(",")[i];
						break;
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace ();
		}

	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before super.onCreateView runs, so the superclass call already sees it as true.
		shouldRegister= true;
		
		super.onCreateView(inflater, container, savedInstanceState);

		// Must run before the lines below, which use alertButton, titleText and titleBar as set by
		// the subclass.
		inflateContent(inflater, container);

		((ImageButton)alertButton).setImageResource (DrawableRes.btn_menu_alert_setting_normal_v2);
		((ImageButton)alertButton).setBackgroundColor(Color.TRANSPARENT);
		alertButton.setContentDescription("申購鬧鐘");

		// The button starts enabled only when data with a non-zero sortType is already held, as
		// when the view is rebuilt after a reply; a disabled button gets no clicks, so the click
		// handler below always sees non-null data.
		if (subscriptionData!= null) {
			if (subscriptionData.sortType!= zeroValue) {
				alertButton.setEnabled(true);
			}else
				alertButton.setEnabled(false);
		}else
			alertButton.setEnabled(false);

		alertButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle funcBundle= new Bundle();
				funcBundle.putString("FunctionType", "EventManager");
				funcBundle.putString("FunctionEvent", "SubscriptionPrefectureAlert");
				
				Bundle configBundle= new Bundle();
				if (stkNamesBundle==null)
					stkNamesBundle= new Bundle();
				
				// Copies the first sortType entries as code to name, e.g. sortType 3 reads groups
				// 0, 1 and 2; a repeated code keeps the last name.
				for (int i= 0; i < subscriptionData.sortType; i++) {
					stkNamesBundle.putString(subscriptionData.groups.get(i).code, subscriptionData.groups.get(i).name);
				}
				
				configBundle.putBundle("stkNames", stkNamesBundle);
				funcBundle.putBundle("Config", configBundle);
				
				functionHost.loadState(funcBundle);

			}
		});

		// When stockIndex is 3 the title view is set through TextView. Otherwise it is set through
		// DratetoTextView.
		if (CommonInfo.stockIndex == 3) {
			((TextView) titleText).setTextColor (SkinUtility.getSkinColor (ThemeColor.TEXT_NORMAL));
			((TextView) titleText).setText (layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_TITLE"));
		} else {
			((DratetoTextView)titleText).setTextColor (SkinUtility.getSkinColor (ThemeColor.TEXT_NORMAL));
			((DratetoTextView)titleText).setText (layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_TITLE"));
		}

		// With showVolumeLine set and a menu name found in onCreate, that name replaces the title
		// set just above.
		if (CommonInfo.showVolumeLine){
			if (!TextUtils.isEmpty (menuName))
				((DratetoTextView)titleText).setText (menuName);
		}

		// The action bar then shows the subclass's titleBar as its custom view.
		getActionBar ().setDisplayOptions (16);
		getActionBar().setCustomView(titleBar);

		rootView= inflater.inflate(LayoutRes.fragment_subscription_prefecture, null);
		rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.BACKGROUND));
		
		listView= (ListView)rootView.findViewById(ViewIds.listview);
		// A new adapter is made on every view creation, and the handler refreshes whichever one is
		// current.
		adapter= new SubscriptionAdapter();
		listView.setAdapter(adapter);
		listView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.BACKGROUND));
		listView.setCacheColorHint(Color.TRANSPARENT);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView ();
		functionHost.dismissProgressDialog();
		// Drops any queued reply so it cannot touch this view's adapter after teardown; a reply
		// dropped this way is lost and subscriptionData keeps its old value.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Rows are positions 0 to sortType-1, and every bound value is read from
	 * subscriptionData.groups at that position.
	 */
	private class SubscriptionAdapter extends BaseAdapter {
		/**
		 * These touch coordinates live on the adapter, so every row's touch listener shares them.
		 */
		private int downX= 0, downY= 0, upX= 0, upY= 0;
		/**
		 * A size in dp, turned into pixels through dpToPx at each use.
		 */
		private int textSize= 14;
		
		@Override
		public int getCount() {
			return subscriptionData!= null ? subscriptionData.sortType : zeroValue;
		}

		@Override
		public Object getItem(int position) {
			// The item is the position itself; rows read their data straight from groups.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder vh;
			
			// Inflation, view lookups and fixed sizes happen only for a new row; a recycled row
			// gets its holder back from the tag.
			if(view== null) {
				vh= new ViewHolder();
				view= activity.getLayoutInflater().inflate(LayoutRes.item_subscription_prefecture, parent, false);
				vh.headLayout= (LinearLayout)view.findViewById(ViewIds.head);
				vh.bodyLayout= (RelativeLayout)view.findViewById(ViewIds.content);
				vh.headImage= (ImageView) view.findViewById(ViewIds.head_img);
				vh.headImage.setBackgroundResource(DrawableRes.subscription_head_icon);
				vh.headImage.getLayoutParams().width= DisplayUtil.dpToPx(activity, 16);
				vh.headImage.getLayoutParams().height= DisplayUtil.dpToPx(activity, 16);
				vh.codeText= (TextView)view.findViewById(ViewIds.head_code);
				vh.nameText= (TextView)view.findViewById(ViewIds.head_name);
				vh.sellPriceText= (TextView)view.findViewById(ViewIds.head_buy_price);
				vh.calendarView= (SubscriptionCalendarView) view.findViewById(ViewIds.calendar);
				vh.canBuyText= (TextView) view.findViewById(ViewIds.canBuyCount);
				vh.rangeText= (TextView) view.findViewById(ViewIds.range);
				vh.nowPriceText= (TextView) view.findViewById(ViewIds.nowPrice);
				vh.sellTotalText= (TextView) view.findViewById(ViewIds.sellTotal);
				vh.pieView= (SubscriptionCirclePieView) view.findViewById(ViewIds.circle_pie);
				vh.pieView.setSize(DisplayUtil.dpToPx(activity, 47), DisplayUtil.dpToPx(activity, 47));
				vh.arrowImage= (ImageView) view.findViewById(ViewIds.arrow);
				vh.arrowImage.getLayoutParams().width= DisplayUtil.dpToPx(activity, 16);
				vh.arrowImage.getLayoutParams().height= DisplayUtil.dpToPx(activity, 16);
				vh.buyText= (TextView) view.findViewById(ViewIds.buy);
				vh.buyIcon= (ImageView) view.findViewById(ViewIds.buy_icon);
				vh.buyIcon.getLayoutParams().width= DisplayUtil.dpToPx(activity, 14);
				vh.buyIcon.getLayoutParams().height= DisplayUtil.dpToPx(activity, 14);
				vh.buyLayout= (LinearLayout) view.findViewById(ViewIds.buy_layout);
				// Room for four 14dp icons with three 5dp gaps: if dpToPx gives 28 and 10, width
				// is 4*28 + 3*10 = 142 and height is 28 + 2*10 = 48.
				vh.buyLayout.getLayoutParams().width= DisplayUtil.dpToPx(activity, 14) * 4 + DisplayUtil.dpToPx(activity, 5) * 3;
				vh.buyLayout.getLayoutParams().height= DisplayUtil.dpToPx(activity, 14) + DisplayUtil.dpToPx(activity, 5) * 2;
				
				view.setTag(vh);
			} else {
				vh= (ViewHolder)view.getTag();
			}
			
			// A recycled row still shows its previous entry, so every text, color and icon is
			// cleared before being refilled.
			vh.codeText.setText("");
			vh.nameText.setText("");
			vh.sellPriceText.setText("");
			vh.canBuyText.setText("");
			vh.rangeText.setText("");
			vh.nowPriceText.setText("");
			vh.sellTotalText.setText("");
			vh.buyText.setText("");
			vh.buyLayout.setBackgroundColor(Color.TRANSPARENT);
			vh.buyIcon.setImageResource(0);
			vh.calendarView.setCalendarText("");
			
			// A new listener is set on every bind so it captures this bind's position.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true on DOWN keeps the gesture coming to this listener so the UP
					// can be seen.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						downX= (int)event.getX();
						downY= (int)event.getY();
						return true;
					} else if (MotionEvent.ACTION_UP == event.getAction()) {
						upX= (int)event.getX();
						upY= (int)event.getY();
						// Only horizontal travel is checked: more than 5dp counts as a swipe and
						// the UP is not consumed; vertical movement is ignored.
						if (Math.abs(upX - downX) > DisplayUtil.dpToPx(activity, 5))
							return false;
						// Left half opens the plugin's trade menu when one is given, else the detail page
						if (upX <= DisplayUtil.getScreenWidth(activity)/2) {
							// With no plugin registered, menu stays null and the detail page
							// opens.
							PluginCallbacks pluginCall= PluginRegistry.pluginCallbacks;
							String menu= null;
							if (null!= pluginCall)
								menu= pluginCall.getPurchaseCode (activity, subscriptionData.groups.get(position).status);

							// openTradeMenu still ignores an empty menu string, so a non-null but
							// empty code only logs the event.
							if (menu!= null){
								BehaviorUtility.getInstance().addEvent(activity, "SubscriptionClick");
								openTradeMenu (getActivity(), menu);
							}else {
								// The same ten fields as the right-half branch below are copied
								// from the row's entry into the detail state's config.
								Bundle funcBundle= new Bundle();
								funcBundle.putString("FunctionType", "EventManager");
								funcBundle.putString("FunctionEvent", "SubscriptionPrefectureDetail");

								Bundle configBundle= new Bundle();
								configBundle.putString("code", subscriptionData.groups.get(position).code);
								configBundle.putString("name", subscriptionData.groups.get(position).name);
								configBundle.putString("sellPrice", subscriptionData.groups.get(position).sellPrice);
								configBundle.putString("canBuyCount", subscriptionData.groups.get(position).canBuyCount);
								configBundle.putString("priceDifference", subscriptionData.groups.get(position).priceDifference);
								configBundle.putString("deal", subscriptionData.groups.get(position).deal);
								configBundle.putString("totalSellCount", subscriptionData.groups.get(position).totalSellCount);
								configBundle.putString("status", subscriptionData.groups.get(position).status);
								configBundle.putString("date", subscriptionData.groups.get(position).date);
								configBundle.putString("premium", subscriptionData.groups.get(position).premium);

								funcBundle.putBundle("Config", configBundle);

								functionHost.loadState(funcBundle);
							}
						} else {
							Bundle funcBundle= new Bundle();
							funcBundle.putString("FunctionType", "EventManager");
							funcBundle.putString("FunctionEvent", "SubscriptionPrefectureDetail");
							
							Bundle configBundle= new Bundle();
							configBundle.putString("code", subscriptionData.groups.get(position).code);
							configBundle.putString("name", subscriptionData.groups.get(position).name);
							configBundle.putString("sellPrice", subscriptionData.groups.get(position).sellPrice);
							configBundle.putString("canBuyCount", subscriptionData.groups.get(position).canBuyCount);
							configBundle.putString("priceDifference", subscriptionData.groups.get(position).priceDifference);
							configBundle.putString("deal", subscriptionData.groups.get(position).deal);
							configBundle.putString("totalSellCount", subscriptionData.groups.get(position).totalSellCount);
							configBundle.putString("status", subscriptionData.groups.get(position).status);
							configBundle.putString("date", subscriptionData.groups.get(position).date);
							configBundle.putString("premium", subscriptionData.groups.get(position).premium);
							
							funcBundle.putBundle("Config", configBundle);
							
							functionHost.loadState(funcBundle);
						}
						
						return true;
					}
					
					// Other actions such as MOVE or CANCEL are not consumed.
					return false;
				}
			});

			vh.headLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					// Only code and name are copied into the item handed to the popup menu.
					STKItem stkItem= new STKItem();

					stkItem.code= subscriptionData.groups.get(position).code;
					stkItem.name= subscriptionData.groups.get(position).name;

					PopupHelper.showSubscriptionMenu (activity, stkItem, functionHost, configBundle);
				}
			});
			
			// Code and name are each fitted into a third of the screen less 5dp: on a 1080px
			// screen with dpToPx(5) giving 15, the limit is 360 - 15 = 345px.
			DisplayUtil.setAutoSizeText(vh.codeText, subscriptionData.groups.get(position).code, (int)(DisplayUtil.getScreenWidth(activity)/3f - DisplayUtil.dpToPx(activity, 5)), DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColor.TEXT_NORMAL));
			DisplayUtil.setAutoSizeText(vh.nameText, subscriptionData.groups.get(position).name, (int)(DisplayUtil.getScreenWidth(activity)/3f - DisplayUtil.dpToPx(activity, 5)), DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColor.TEXT_NORMAL));
			DisplayUtil.setAutoSizeText(vh.sellPriceText, layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_SELL_PRICE")+ subscriptionData.groups.get(position).sellPrice, (int)(DisplayUtil.getScreenWidth(activity)/3f - DisplayUtil.dpToPx(activity, 10)), DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColor.PRICE_TEXT));
			DisplayUtil.setAutoSizeText(vh.canBuyText, layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_CAN_BUY_COUNT")+ subscriptionData.groups.get(position).canBuyCount, (int)DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textSize), SkinUtility.getSkinColor(ThemeColor.TEXT_NORMAL));
			vh.headLayout.setContentDescription("Column"+ position);
			vh.bodyLayout.setContentDescription("BodyContent"+ position);

			// "--" gets the normal color, a value above 0 the up color, and 0 or a negative value
			// keeps the down color; any other non-numeric text makes Float.parseFloat throw.
			int rangeTextColor = SkinUtility.getSkinColor(ThemeColor.PRICE_DOWN);
			if (subscriptionData.groups.get(position).priceDifference.equals("--")) {
				rangeTextColor= SkinUtility.getSkinColor(ThemeColor.TEXT_NORMAL);
			} else {
				float range= Float.parseFloat(subscriptionData.groups.get(position).priceDifference);
				
				if (0 < range)
					rangeTextColor = SkinUtility.getSkinColor(ThemeColor.PRICE_UP);
			}
			
			DisplayUtil.setAutoSizeText(vh.rangeText, layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_PRICE_DIFFERENCE")+ subscriptionData.groups.get(position).priceDifference, (int)DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textSize), rangeTextColor);
			DisplayUtil.setAutoSizeText(vh.nowPriceText, layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_DEAL")+ subscriptionData.groups.get(position).deal, (int)DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textSize), SkinUtility.getSkinColor(ThemeColor.TEXT_NORMAL));
			DisplayUtil.setAutoSizeText(vh.sellTotalText, layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_TOTAL_SELL_COUNT")+ subscriptionData.groups.get(position).totalSellCount, (int)DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textSize), SkinUtility.getSkinColor(ThemeColor.TEXT_NORMAL));
			// These starting values are overwritten in every branch below.
			String buyLayoutText= layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_END");
			int buyLayoutTextColor= SkinUtility.getSkinColor(ThemeColor.BUY_NOT_STARTED);
			int buyIconIndex;
			// Any status other than not started or can buy, including unknown ones, gets the ended
			// text, color and stop icon.
			if (subscriptionData.groups.get(position).status.equals(SortParams.STATUS_NOT_STARTED)) {
				buyLayoutText= layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_NOT_STARTED");
				buyLayoutTextColor= SkinUtility.getSkinColor(ThemeColor.BUY_NOT_STARTED);
				buyIconIndex= DrawableRes.menu_stop;
			} else if (subscriptionData.groups.get(position).status.equals(SortParams.STATUS_CAN_BUY)) {
				buyLayoutText= layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_CAN_BUY");
				buyLayoutTextColor= SkinUtility.getSkinColor(ThemeColor.BUY_AVAILABLE);
				buyIconIndex= DrawableRes.menu_go;
			} else {
				buyLayoutText= layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_END");
				buyLayoutTextColor= SkinUtility.getSkinColor(ThemeColor.BUY_ENDED);
				buyIconIndex= DrawableRes.menu_stop;
			}
			// The status color fills the badge background, while the badge text keeps the normal
			// color.
			vh.buyLayout.setBackgroundColor(buyLayoutTextColor);
			vh.buyIcon.setImageResource(buyIconIndex);
			DisplayUtil.setAutoSizeText(vh.buyText, buyLayoutText, (int)DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, textSize), SkinUtility.getSkinColor(ThemeColor.TEXT_NORMAL));

			// A numeric premium gets a percent sign, e.g. "12.5" becomes "12.5%"; "--" is shown as
			// is.
			String text = (subscriptionData.groups.get(position).premium.equals("--")) ? "--" : (subscriptionData.groups.get(position).premium) + "%";
			int pieTextColor0= SkinUtility.getSkinColor(ThemeColor.TEXT_NORMAL);
			int pieTextColor1= SkinUtility.getSkinColor(ThemeColor.TEXT_NORMAL);
			int pieBackPieColor= SubscriptionCirclePieView.PIE_COLOR_NORMAL;
			
			// The pie gets the up color only for a positive price difference, matching the range
			// text color rule above.
			if (!subscriptionData.groups.get(position).priceDifference.equals("--")) {
				float range= Float.parseFloat(subscriptionData.groups.get(position).priceDifference);
				
				if (0 < range)
					pieBackPieColor= SubscriptionCirclePieView.PIE_COLOR_UP;
			}
			
			vh.pieView.update(text, 10, pieTextColor0, layoutProperties.getProperty("SUBSCRIPTION_PREFECTURE_PREMIUM"), 8, pieTextColor1, SubscriptionCirclePieView.BASE_COLOR, pieBackPieColor, SkinUtility.getSkinColor(ThemeColor.BACKGROUND), subscriptionData.groups.get(position).premium);
			
			// The text variable is reused, now for the entry's date on the calendar view.
			text= subscriptionData.groups.get(position).date;
			int calendarState= SubscriptionCalendarView.STATE_START;
			int calendarColor = SkinUtility.getSkinColor(ThemeColor.CALENDAR_ENDED);
			
			// The calendar state and color follow the same three status cases as the buy badge.
			if (subscriptionData.groups.get(position).status.equals(SortParams.STATUS_NOT_STARTED)) {
				calendarState= SubscriptionCalendarView.STATE_START;
				calendarColor= SkinUtility.getSkinColor(ThemeColor.CALENDAR_NOT_STARTED);
			} else if (subscriptionData.groups.get(position).status.equals(SortParams.STATUS_CAN_BUY)) {
				calendarState= SubscriptionCalendarView.STATE_PURCHASE;
				calendarColor= SkinUtility.getSkinColor(ThemeColor.CALENDAR_AVAILABLE);
			} else {
				calendarState= SubscriptionCalendarView.STATE_END;
				calendarColor= SkinUtility.getSkinColor(ThemeColor.CALENDAR_ENDED);
			}
			vh.calendarView.updateLayout(64, 72, text, 20, calendarColor, 12, calendarState);
			
			return view;
		}
		
	}
	
	/**
	 * Holds the looked-up views of one row and lives in that row's tag.
	 */
	class ViewHolder {
		LinearLayout headLayout, buyLayout;
		RelativeLayout bodyLayout;
		ImageView headImage, arrowImage, buyIcon;
		TextView codeText, nameText, sellPriceText, canBuyText, rangeText, nowPriceText, sellTotalText, buyText;
		SubscriptionCalendarView calendarView;
		SubscriptionCirclePieView pieView;
	}
	
	// Sets up the title bar views used by k2
	protected abstract void inflateContent (LayoutInflater inflater, ViewGroup container);
}
