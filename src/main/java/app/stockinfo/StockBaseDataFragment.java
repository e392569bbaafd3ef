/*
 * Shows a stock's company profile as a list under three tabs: company data, contact information
 * and industry classification. showLoading sends a request, through onStockChanged for VIP users
 * or requestCompanyData otherwise. On success, each reply callback parses the text into an
 * ADCompany, hands it to CompanyAdapter and posts HANDLER_REFRESH, whose handler switches between
 * the list and the no-data text. The selected tab lives in currentTab and is saved to preferences
 * on every tab click; it decides which list CompanyAdapter counts and which configured labels
 * title the rows. Rows titled as phone lines dial their number through the CALL_PHONE permission
 * flow, and industry rows open a finance list for the tapped type code.
 */
package app.stockinfo;

import android.Manifest.permission;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.DialogHelper;
import app.navigation.PermissionHelper;
import app.net.AppLog;
import app.net.Listener;
import app.net.TelegramResponse;
import androidx.core.app.ActivityCompat;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.ADCompany;
import com.drateto.variable.object.nativeafter.ADCompanyTypeQuoteItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.DratetoButton;

public class StockBaseDataFragment extends NativeStockPage {

	/**
	 * Also prefixes the preference key of the saved tab, giving "NativeStockBaseDataupTabIndex".
	 */
	private static String TAG = "NativeStockBaseData";
	/**
	 * Never assigned, so it stays false and the Log.d calls it guards stay silent.
	 */
	private static boolean DEBUG;

	private View rootView;
	/**
	 * Colors for an unselected and a selected tab button; the selected color is also used for
	 * phone numbers in rows.
	 */
	private final int textColorNormal = 0xffa3aeb2;
	private final int textColorSelected = 0xffe1e1e1;

	private CompanyAdapter adapter;
	private ADCompany companyData;

	private LinearLayout contentLayout;
	private DratetoButton industryButton, companyButton, contactButton;
	private ListView listView;
	private int tabWidth = 0;
	/**
	 * tabItems holds the row labels of the current tab, read from a comma-separated config
	 * property; row i is titled tabItems[i] when such a label exists.
	 */
	private String[] tabItems, tabValues;
	/**
	 * 0 is company data, 1 contact information and 2 industry classification; CompanyAdapter
	 * branches on it for every count, item and row.
	 */
	private int currentTab = 0;
	private int defaultTabIndex = 0, maxTabIndex = 2;

	/**
	 * Last number tapped, already prefixed with "tel:"; onResult dials it when the permission
	 * dialog comes back granted.
	 */
	private String phoneNumber;
	private String stockId;
	private final int zeroValue = 0;

	/**
	 * The only message the handler acts on; both reply callbacks and showLoading send it.
	 */
	private final int HANDLER_REFRESH = 0;

	/**
	 * Request code of the CALL_PHONE requests made in requestCallPermission, matched in onResult.
	 */
	private final int DEFAULT_PERMISSION = 501;

	/**
	 * Does nothing for a null or empty number and adds the "tel:" scheme only once, so "02-1234"
	 * becomes "tel:02-1234" while "tel:02-1234" passes unchanged. ACTION_CALL places the call
	 * directly, and its callers run it only after a grant.
	 */
	private void dialPhone(String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber))
			return;

		if (!phoneNumber.startsWith("tel:"))
			phoneNumber = "tel:" + phoneNumber;

		Uri uri = Uri.parse(phoneNumber);
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		startActivity(intent);
	}

	/** 為了處理Android 6.0以上拒絕電話權限問題 */
	private class PhonePermissionListener implements PermissionHelper.PermissionCallback {

		/**
		 * Number to dial on grant, already carrying the "tel:" prefix.
		 */
		private String telUri;
		private Context context;

		public PhonePermissionListener(Context tmpContext, String telUri) {
			this.telUri = telUri;
			this.context = tmpContext;
		}

		/**
		 * Shows the fixed alert dialog instead of dialing.
		 */
		@Override
		public void onFirstRequest() {
			DialogHelper.showAlertDialog(context, "未允許撥打電話權限，無法提供撥打電話服務，請至系統設定中開啟APP權限！").show();
		}

		/**
		 * The rationale case and the permanently denied case both fall back to
		 * requestCallPermission, which asks again through ActivityCompat.
		 */
		@Override
		public void onShowRationale() {
			requestCallPermission();
		}

		@Override
		public void onGranted() {
			dialPhone(telUri);
		}

		@Override
		public void onPermanentlyDenied() {
			requestCallPermission();
		}

	}

	/**
	 * On API 23 and above, when the system says a rationale should be shown, a confirm dialog
	 * comes first, and only its positive button sends the request; cancel just closes it. In every
	 * other case the request goes out at once. onResult is the method that matches
	 * DEFAULT_PERMISSION.
	 */
	private void requestCallPermission() {
		if (Build.VERSION.SDK_INT >= 23) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.CALL_PHONE)) {
				DialogHelper.showConfirmDialog(activity, "需要允許撥打電話權限才可以撥話。", "申請", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(activity, new String[] { permission.CALL_PHONE }, DEFAULT_PERMISSION);
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			} else
				ActivityCompat.requestPermissions(activity, new String[] { permission.CALL_PHONE }, DEFAULT_PERMISSION);
		} else {
			ActivityCompat.requestPermissions(activity, new String[] { permission.CALL_PHONE }, DEFAULT_PERMISSION);
		}
	}

	/** Views of one list row. */
	private class ItemViewHolder {
		/**
		 * titleView holds the row label, contentView the value, and contentView2 a second type
		 * name that is shown only on the industry tab.
		 */
		TextView titleView;
		TextView contentView;
		TextView contentView2;

	}

	/**
	 * Reply handler for the query sent by onStockChanged. Every outcome dismisses the progress and
	 * posts HANDLER_REFRESH, so views change only through the handler. A failure or disconnect
	 * also clears autoLoad, which lets that refresh show the no-data text when no data is held.
	 */
	private Listener companyTelegramCallback = new Listener() {

		@Override
		public void onMessage(TelegramResponse response) {

			functionHost.dismissProgress();

			// code and statusCode both read errorCode, so the test reduces to errorCode being 0.
			// resultCode becomes "000" only when the first "000" in the content starts after index
			// 0: "x000" passes, "000x" does not.
			int code = response.errorCode;
			int statusCode = response.errorCode;
			String resultCode = "";
			if (statusCode == 0 && code == 0) {
				if (response.content.indexOf("000") > 0)
					resultCode = "000";
			}

			String errorString = response.message;
			if (statusCode == 0 && code == 0 && resultCode.equals("000")) {
				if (DEBUG)
					Log.d(TAG, "telegramData.content=" + response.content);
				companyData = ParserTelegram.parseCompany(response.content);
				adapter.setData(companyData);

				handler.sendEmptyMessage(HANDLER_REFRESH);

			} else {
				// On this failure path companyData is left as it was.
				autoLoad = false;
				ToastUtil.showMessage(activity, errorString);

				Message msg = handler.obtainMessage();
				msg.what = HANDLER_REFRESH;
				handler.sendMessage(msg);
			}

		}

		@Override
		public void onDisconnect() {
			functionHost.dismissProgress();

			autoLoad = false;
			ToastUtil.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

			Message msg = handler.obtainMessage();
			msg.what = HANDLER_REFRESH;
			handler.sendMessage(msg);
		}

	};

	/**
	 * Reply handler for the query sent by requestCompanyData. Unlike the other callback, it reads
	 * the return code from the raw bytes decoded as UTF-8 and parses that decoded text rather than
	 * response.content. It also clears companyData on failure, so the refresh shows the no-data
	 * text.
	 */
	private Listener companyTelegramParsedCallback = new Listener() {

		@Override
		public void onMessage(final TelegramResponse response) {

			functionHost.dismissProgress();

			int code = response.errorCode;
			int statusCode = response.errorCode;
			String resultCode = ParserTelegram.parseReturnCode(StockItemHelper.decodeUtf8(response.rawData));

			String errorString = response.message;
			if (statusCode == 0 && code == 0 && resultCode.equals("000")) {
				if (DEBUG)
					Log.d(TAG, "telegramData.content=" + response.content);
				String companyConetnt = StockItemHelper.decodeUtf8(response.rawData);

				companyData = ParserTelegram.parseCompany(companyConetnt);
				adapter.setData(companyData);

				handler.sendEmptyMessage(HANDLER_REFRESH);

			}

			else {
				autoLoad = false;
				companyData = null;
				ToastUtil.showMessage(activity, errorString);

				Message msg = handler.obtainMessage();
				msg.what = HANDLER_REFRESH;
				handler.sendMessage(msg);
			}

		}

		@Override
		public void onDisconnect() {
			functionHost.dismissProgress();

			autoLoad = false;
			ToastUtil.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

			Message msg = handler.obtainMessage();
			msg.what = HANDLER_REFRESH;
			handler.sendMessage(msg);
		}

	};

	/**
	 * Handler(Callback) binds to the looper of the thread that creates the fragment, so the view
	 * updates posted by the reply callbacks run on that thread's queue.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			boolean ret = false;

			switch (msg.what) {

			case HANDLER_REFRESH:
				adapter.notifyDataSetChanged();

				// While a new stock's data is still awaited (autoLoad true, companyData null), the
				// refresh keeps the current visibility instead of showing the no-data text.
				// Failures clear autoLoad, after which a null companyData does show it.
				if (companyData == null && autoLoad)
					return true;

				if (companyData == null) {
					contentLayout.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);

				}
				else {
					contentLayout.setVisibility(View.VISIBLE);
					noDataText.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}

				ret = true;
				break;

			}
			return ret;

		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// On first creation the stock id comes from the "stkID" argument, defaulting to "", and a
		// "moveTabTo" argument other than -1 is written to the saved-tab preference. After a
		// restore, the id comes from the saved state instead.
		if (savedInstanceState == null) {
			stockId = getArguments().getString("stkID", "");

			if (getArguments().getInt("moveTabTo", -1) != -1) {
				currentTab = getArguments().getInt("moveTabTo", -1);
				setPrefInt(TAG + "upTabIndex", currentTab);
			}

		}
		else {
			stockId = savedInstanceState.getString("stkID");
		}

		// currentTab is always read back from the preference with bounds defaultTabIndex and
		// maxTabIndex, so "moveTabTo" takes effect only through the preference written above.
		currentTab = getPrefIntCapped(TAG + "upTabIndex", defaultTabIndex, maxTabIndex);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isComposite) {

			// onResume comes after onCreateView, which showLoading relies on because it clicks the
			// tab buttons.
			showLoading();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back into stockId by onCreate after a restore.
		outState.putString("stkID", stockId);
	}

	/**
	 * Sends the request, then reselects the saved tab by clicking its button, which restyles the
	 * buttons, reloads tabItems and rewrites the preference. It needs the views built in
	 * onCreateView. The closing refresh shows cached data at once; with companyData null and
	 * autoLoad set, it waits for the reply instead.
	 */
	@Override
	public void showLoading() {
		super.showLoading();

		// VIP users go through onStockChanged, others through requestCompanyData; both replies end
		// in HANDLER_REFRESH.
		if (CommonInfo.isVip()) {
			onStockChanged();
		}
		else {
			requestCompanyData();
		}

		if (currentTab == 0) {

			companyButton.performClick();
		}
		else if (currentTab == 1) {
			contactButton.performClick();
		}
		else if (currentTab == 2) {
			industryButton.performClick();
		}

		if (currentTab == 0)
			tabItems = configProperties.getProperty("STOCK_DATABASE_COMPANY_DATA", "").split(",");
		else if (currentTab == 1)
			tabItems = configProperties.getProperty("STOCK_DATABASE_CONTACT_INFO", "").split(",");
		else
			tabItems = configProperties.getProperty("STOCK_DATABASE_INDUSTRY_INFO", "").split(",");

		if (companyData != null)
			adapter.setData(companyData);
		handler.sendEmptyMessage(HANDLER_REFRESH);

	}

	@Override
	public void showItem(STKItem item) {
		super.showItem(item);
		if (DEBUG)
			Log.d(TAG, "setSTKItem");

		if (item.code != null) {
			stockId = item.code;
		}
		else {
			stockId = "";
		}

		autoLoad = true;
		companyData = null;
	}

	@Override
	public boolean onResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case DEFAULT_PERMISSION:
			if (grantResults.length >= 1) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {// GRANTED
					dialPhone(phoneNumber);
				}
				else {
					DialogHelper.showAlertDialog(activity, "未允許撥打電話權限，無法提供撥打電話服務，請至系統設定中開啟APP權限！").show();
				}
				return true;
			}
		}
		return false;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		AppLog.log("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + compositeKey + "}");

		messageProperties = AppConfigHelper.getMessages(activity);
		configProperties = AppConfigHelper.getConfig(activity);

		tabWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;

		// A missing property gives "".split(","), which is one empty string, so one label slot
		// remains; "A,B,C" gives three labels.
		if (currentTab == 0)
			tabItems = configProperties.getProperty("STOCK_DATABASE_COMPANY_DATA", "").split(",");
		else if (currentTab == 1)
			tabItems = configProperties.getProperty("STOCK_DATABASE_CONTACT_INFO", "").split(",");
		else
			tabItems = configProperties.getProperty("STOCK_DATABASE_INDUSTRY_INFO", "").split(",");

		// One "--" placeholder per label.
		tabValues = new String[tabItems.length];
		for (int i = 0; i < tabValues.length; i++)
			tabValues[i] = "--";

		rootView = inflater.inflate(LayoutRes.native_stockbasedata, container, false);
		LinearLayout tabLinearLayout = (LinearLayout) rootView.findViewById(ViewIds.tab_layout);

		tabLinearLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);

		companyButton = (DratetoButton) rootView.findViewById(ViewIds.company_data);
		contactButton = (DratetoButton) rootView.findViewById(ViewIds.commun_info);
		industryButton = (DratetoButton) rootView.findViewById(ViewIds.industry_type);

		companyButton.setText("公司資料");
		companyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
		companyButton.setTextColor(this.textColorSelected);
		companyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);

		// Each tab button highlights itself, dims the other two, loads its labels, stores its
		// index and saves it to the preference. The adapter is refreshed only when data is held,
		// since getCount already reads currentTab.
		companyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				companyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				companyButton.setTextColor(textColorSelected);

				contactButton.setTextColor(textColorNormal);
				contactButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

				industryButton.setTextColor(textColorNormal);
				industryButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				tabItems = configProperties.getProperty("STOCK_DATABASE_COMPANY_DATA", "").split(",");
				currentTab = 0;
				setPrefInt(TAG + "upTabIndex", currentTab);

				if (companyData != null) {
					adapter.setData(companyData);
					adapter.notifyDataSetChanged();
				}

			}
		});

		contactButton.setText("聯絡資訊");
		contactButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
		contactButton.setTextColor(this.textColorNormal);
		contactButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

		contactButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				contactButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				contactButton.setTextColor(textColorSelected);

				companyButton.setTextColor(textColorNormal);
				companyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

				industryButton.setTextColor(textColorNormal);
				industryButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				tabItems = configProperties.getProperty("STOCK_DATABASE_CONTACT_INFO", "").split(",");
				currentTab = 1;
				setPrefInt(TAG + "upTabIndex", currentTab);

				if (companyData != null) {
					adapter.setData(companyData);
					adapter.notifyDataSetChanged();
				}

			}
		});

		industryButton.setText("產業分類");
		industryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
		industryButton.setTextColor(this.textColorNormal);
		industryButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

		industryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				industryButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
				industryButton.setTextColor(textColorSelected);

				companyButton.setTextColor(textColorNormal);
				companyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

				contactButton.setTextColor(textColorNormal);
				contactButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);
				tabItems = configProperties.getProperty("STOCK_DATABASE_INDUSTRY_INFO", "").split(",");
				currentTab = 2;
				setPrefInt(TAG + "upTabIndex", currentTab);

				if (companyData != null) {
					adapter.setData(companyData);
					adapter.notifyDataSetChanged();
				}

			}
		});

		// The setup above leaves the company button highlighted. These lines reset all three and
		// then highlight only the button of currentTab, so a restored tab shows as selected.
		companyButton.setTextColor(this.textColorNormal);
		companyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

		industryButton.setTextColor(this.textColorNormal);
		industryButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

		contactButton.setTextColor(this.textColorNormal);
		contactButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2);

		if (currentTab == 0) {
			companyButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
			companyButton.setTextColor(textColorSelected);
		}
		else if (currentTab == 1) {
			contactButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
			contactButton.setTextColor(textColorSelected);
		}
		else if (currentTab == 2) {
			industryButton.setBackgroundResource(DrawableRes.btn_system_setting_custom_v2_pressed);
			industryButton.setTextColor(textColorSelected);
		}

		listView = (ListView) rootView.findViewById(ViewIds.basedata_listview);

		// textSize and the other sizes are set only in setData. getView runs only when getCount is
		// above zero, which needs adCompany set through setData, so rows never use the zero
		// defaults.
		adapter = new CompanyAdapter();
		if (companyData != null)
			adapter.setData(companyData);
		listView.setAdapter(adapter);

		contentLayout = (LinearLayout) rootView.findViewById(ViewIds.content_layout);

		noDataText = (TextView) rootView.findViewById(ViewIds.no_data_text);
		noDataText.setText(messageProperties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

		return rootView;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending HANDLER_REFRESH messages so none reaches the views after the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	private class CompanyAdapter extends BaseAdapter {
		private int textSize;
		private int spacing;
		private int itemHeight;

		private ADCompany adCompany;

		/**
		 * Returns the industry market name of a row. Outside the industry tab, or when the row or
		 * its name is missing, it returns a fresh empty String and never null.
		 */
		public String getMarketName(int position) {

			if (currentTab != 2 || adCompany == null || adCompany.item_type_quote == null || !(adCompany.item_type_quote.size() > position)
					|| adCompany.item_type_quote.get(position).marketName == null)
				return new String();

			return adCompany.item_type_quote.get(position).marketName;

		}

		/**
		 * Keeps the reference and computes the pixel sizes: 14dp text, 32dp item height and 5dp
		 * spacing.
		 */
		public void setData(ADCompany data) {
			adCompany = data;

			textSize = DisplayUtil.dpToPx(activity, 14);
			itemHeight = DisplayUtil.dpToPx(activity, 32);
			spacing = DisplayUtil.dpToPx(activity, 5);
		}

		/**
		 * Counts the list that matches currentTab: item_company, item_communication or
		 * item_type_quote; a null or empty list gives zeroValue.
		 */
		public int getCount() {

			if (currentTab == 0) {
				if (adCompany == null || adCompany.item_company == null || adCompany.item_company.size() == 0)
					return zeroValue;

				return adCompany.item_company.size();

			}
			else if (currentTab == 1) {

				if (adCompany == null || adCompany.item_communication == null || adCompany.item_communication.size() == 0)
					return zeroValue;

				return adCompany.item_communication.size();

			}
			else {

				if (adCompany == null || adCompany.item_type_quote == null || adCompany.item_type_quote.size() == 0)
					return zeroValue;

				return adCompany.item_type_quote.size();

			}

		}

		/**
		 * Chooses the list the same way as getCount and returns null when it is missing or empty;
		 * otherwise list.get(position), which relies on position being below getCount.
		 */
		public Object getItem(int position) {

			if (currentTab == 0) {
				if (adCompany == null || adCompany.item_company == null || adCompany.item_company.size() == 0)
					return null;

				return adCompany.item_company.get(position);

			}
			else if (currentTab == 1) {
				if (adCompany == null || adCompany.item_communication == null || adCompany.item_communication.size() == 0)
					return null;

				return adCompany.item_communication.get(position);
			}
			else {
				if (adCompany == null || adCompany.item_type_quote == null || adCompany.item_type_quote.size() == 0)
					return null;

				return adCompany.item_type_quote.get(position);

			}

		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			ItemViewHolder holder = null;

			// Inflates a row only when no recycled view is given; the holder is stored as the tag
			// so recycled rows and the row click listener can find their views.
			if (convertView == null) {

				holder = new ItemViewHolder();
				view = activity.getLayoutInflater().inflate(LayoutRes.stockbasedata_item, parent, false);
				AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();

				holder.titleView = (TextView) view.findViewById(ViewIds.item_title);
				// The title is six text heights wide, and the screen width minus seven text
				// heights is split between the two content views. With 42px text on a 1080px
				// screen that is (1080 - 294) / 2 = 393px each.
				holder.titleView.getLayoutParams().width = textSize * 6;
				holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

				holder.contentView = (TextView) view.findViewById(ViewIds.item_content);
				holder.contentView.setGravity(Gravity.LEFT);

				holder.contentView.getLayoutParams().width = ((int) DisplayUtil.getScreenWidth(activity) - textSize * 7) / 2;

				holder.contentView.setSingleLine(false);

				holder.contentView2 = (TextView) view.findViewById(ViewIds.item_content2);

				holder.contentView2.getLayoutParams().width = ((int) DisplayUtil.getScreenWidth(activity) - textSize * 7) / 2;

				view.setTag(holder);

			}
			else {
				view = convertView;
				holder = (ItemViewHolder) convertView.getTag();
			}

			// On tabs 0 and 1 getMarketName always returns an empty string, so the title shown is
			// tabItems[position]; rows beyond the labels get a blank title.
			if (currentTab == 2) {
				holder.titleView.setText(getMarketName(position));
			}
			else if (tabItems.length > position && tabItems[position] != null) {

				if (!getMarketName(position).equals("")) {
					holder.titleView.setText(getMarketName(position));

				}
				else {
					holder.titleView.setText(tabItems[position]);
				}
				holder.titleView.setTextColor(textColorNormal);
				holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			else {
				holder.titleView.setText("");
			}
			// Widths are reset on every bind because rows are recycled across tabs. Tabs 0 and 1
			// hide contentView2 and give contentView the full 786px of the example above, while
			// tab 2 splits it.
			if (currentTab != 2) {
				holder.contentView2.setVisibility(View.GONE);
				holder.contentView.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity) - (textSize * 7);
			} else {
				holder.contentView2.setVisibility(View.VISIBLE);
				holder.contentView.getLayoutParams().width = ((int) DisplayUtil.getScreenWidth(activity) - (textSize * 7)) / 2;				
			}

			// Tabs 0 and 1 hold plain strings. Rows whose label contains "總機" or "電話" show the
			// value in the selected color with a textSize-square phone icon on the right. Other
			// rows show white text and clear any icon left from a recycled row.
			if (currentTab != 2 && (String) getItem(position) != null) {
				// tabItems is indexed by the same position as the data list, so its length is
				// checked here as in the title branch above.
				if (tabItems.length > position && (tabItems[position].indexOf("總機") >= 0 || tabItems[position].indexOf("電話") >= 0)) {


					Drawable drawable = getResources().getDrawable(DrawableRes.icon_phone);
					drawable.setBounds(0, 0, textSize, textSize);
					holder.contentView.setText((String) getItem(position) + " ");
					holder.contentView.setTextColor(textColorSelected);
					holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					holder.contentView.setCompoundDrawables(null, null, drawable, null);

				}
				else {
					holder.contentView.setText((String) getItem(position) + " ");
					holder.contentView.setText((String) getItem(position));
					holder.contentView.setTextColor(0xffffffff);
					holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					holder.contentView.setCompoundDrawables(null, null, null, null);
				}
			}
			// Rows after the first show up to two type names, the second in contentView2; with one
			// name the second slot is blank.
			if (currentTab == 2) {
				ADCompanyTypeQuoteItem typeQuote = (ADCompanyTypeQuoteItem) getItem(position);

				if (position == 0) {
					// Row 0 of the industry tab shows only the first type name, or a blank when
					// there is none.
					holder.contentView.setText(typeQuote.typeNames == null || typeQuote.typeNames.isEmpty() ? " " : typeQuote.typeNames.get(0) + " ");
					holder.contentView2.setText(" ");
					holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					holder.contentView.setCompoundDrawables(null, null, null, null);
				}
				else {
					if (typeQuote.typeNames == null) {
						holder.contentView.setText(" ");
						holder.contentView2.setText(" ");
					}
					else if (typeQuote.typeNames.size() > 1) {
						holder.contentView.setText(typeQuote.typeNames.get(0) + " ");
						holder.contentView2.setText(typeQuote.typeNames.get(1) + " ");
					}
					else {
						holder.contentView.setText(typeQuote.typeNames.get(0) + " ");
						holder.contentView2.setText(" ");
					}
					holder.contentView2.setTextColor(0xff00c0ba);
					holder.contentView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					holder.contentView.setCompoundDrawables(null, null, null, null);
				}
				holder.contentView.setTextColor(0xff00c0ba);
			}

			// Listeners are replaced on every bind because a recycled row may still hold the other
			// tab's listeners: tabs 0 and 1 clear the listener of contentView2, and tab 2 clears
			// the row's.
			if (currentTab != 2) {
				holder.contentView2.setOnClickListener(null);
				// Tapping a row dials when its displayed title contains "總機" or "電話". phoneNumber
				// is stored first so onResult can dial it after a system permission dialog, and
				// the listener passed to PermissionHelper carries the same "tel:" value. An
				// exception from the request shows an alert instead.
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ItemViewHolder holder = (ItemViewHolder) (v.getTag());
						CharSequence cs = holder.contentView.getText();

						final String phoneText = cs.toString();
						String title = holder.titleView.getText().toString();

						if (title != null && (title.indexOf("總機") >= 0 || title.indexOf("電話") >= 0) && phoneText != null) {
							if (DEBUG)
								Log.d(TAG, " calling");

							phoneNumber = "tel:" + phoneText;

							try {
								PermissionHelper permissionHelper = new PermissionHelper(activity);
								permissionHelper.requestPermission(permission.CALL_PHONE, new PhonePermissionListener(activity, "tel:" + phoneText));
							}
							catch (Exception e) {
								e.printStackTrace();
								DialogHelper.showAlertDialog(getActivity(),"目前裝置無法正常撥打電話。").show();
							}

						}
					}
				});

				holder.contentView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						TextView contentView = (TextView) v;
						CharSequence cs = contentView.getText();
						final String phoneText = cs.toString();
						// only these rows dial the shown number
						if (currentTab == 0 && position == 4 || currentTab == 1 && (position == 2 || position == 6)) {
							if (DEBUG)
								Log.d(TAG, " calling");

							phoneNumber = "tel:" + phoneText;
							try {

								PermissionHelper permissionHelper = new PermissionHelper(activity);
								permissionHelper.requestPermission(permission.CALL_PHONE, new PhonePermissionListener(activity, "tel:" + phoneText));
							}
							catch (Exception e) {
								e.printStackTrace();
								DialogHelper.showAlertDialog(getActivity(),"目前裝置無法正常撥打電話。").show();
							}

						}
					}
				});
			}
			else {
				// Tapping the first type name first sends the parent fragment this page's group,
				// index and tab under the NativeBack keys. functionHost then loads the finance
				// list with MarketType "STK" plus the first type code, so code "12" gives "STK12",
				// and with the first type name as FunctionName.
				holder.contentView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ADCompanyTypeQuoteItem quoteObj = (ADCompanyTypeQuoteItem) getItem(position);
						if (quoteObj.typeQuoteCodes != null && quoteObj.typeQuoteCodes.size() != 0) {

							Intent intent = new Intent();
							intent.putExtra("NativeBackGroup", groupPos);
							intent.putExtra("NativeBackIndex", pagePos);
							intent.putExtra("NativeBackTab", currentTab);
							getParentFragment().onActivityResult(1031, 0, intent);
							String liststk = "STK" + quoteObj.typeQuoteCodes.get(0);

							Bundle bundle = new Bundle();
							bundle.putString("FunctionType", "EventManager");
							Bundle configBundle = new Bundle();
							configBundle.putString("MarketType", liststk);
							configBundle.putString("FunctionName", quoteObj.typeNames.get(0));
							bundle.putString("FunctionEvent", "FinanceListManager");
							bundle.putBundle("Config", configBundle);
							functionHost.loadState(bundle);
						}

					}
				});

				// Works like the first name but uses index 1, so it needs at least two type codes.
				holder.contentView2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ADCompanyTypeQuoteItem quoteObj = (ADCompanyTypeQuoteItem) getItem(position);
						if (quoteObj.typeQuoteCodes != null && quoteObj.typeQuoteCodes.size() >= 2) {

							Intent intent = new Intent();
							intent.putExtra("NativeBackGroup", groupPos);
							intent.putExtra("NativeBackIndex", pagePos);
							intent.putExtra("NativeBackTab", currentTab);
							getParentFragment().onActivityResult(1031, 0, intent);
							String liststk = "STK" + quoteObj.typeQuoteCodes.get(1);

							Bundle bundle = new Bundle();
							bundle.putString("FunctionType", "EventManager");
							Bundle configBundle = new Bundle();
							configBundle.putString("MarketType", liststk);
							configBundle.putString("FunctionName", quoteObj.typeNames.get(1));
							bundle.putString("FunctionEvent", "FinanceListManager");
							bundle.putBundle("Config", configBundle);
							functionHost.loadState(bundle);
						}

					}
				});

				view.setOnClickListener(null);
			}
			holder.titleView.invalidate();
			holder.contentView.invalidate();
			holder.contentView2.invalidate();

			view.invalidate();

			return view;

		}
	}

	/**
	 * VIP request: for stockId "2330" the query is "SpNewCompany?stk=2330&Type=1", answered
	 * through companyTelegramCallback, and the returned id goes to handleResultCode.
	 */
	@Override
	protected void onStockChanged() {

		String MobileName = "SpNewCompany";
		String type = "1";

		String sendTelegram = MobileName + "?stk=" + stockId + "&Type=" + type;

		int handlerID = PublishTelegram.getInstance().sendRdxGetQuery(sendTelegram, companyTelegramCallback);

		handleResultCode(handlerID);
	}

	/**
	 * Non-VIP request: for stockId "2330" the string is
	 * "FUN=GFQS;UTF8=N;QS=SpNewCompany;stk=2330;Type=1&old=1". It is sent as a stock query of type
	 * "S" and answered through companyTelegramParsedCallback.
	 */
	private void requestCompanyData() {

		String api = "FUN=GFQS;UTF8=N;QS=SpNewCompany;stk=" + stockId + ";Type=1&old=1";

		int tid = PublishTelegram.getInstance().sendStockQuery("S", api, companyTelegramParsedCallback);

		handleResultCode(tid);
	}

}
