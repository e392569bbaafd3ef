package com.drateto.function;

import android.content.Context;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.events.ProductChargeReader;
import app.navigation.LocalDatabase;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.object.InvestProductChargeInfo;

/**
 * The add-product page of the investment calculator (INVEST_ADD_PRODUCT): the product (picked
 * through InvestSearch), buy or sell, price and share count. Confirm hands them back to the
 * calculator that opened this page for result (ToggleStatus, CurrentSTKItem, ChargeInfo, Amount,
 * Price) and closes the page. Subclasses lay out and style the views.
 */
public abstract class InvestAddProductFragment extends BaseStockFragment {

	/** Toggle states: 1 buy, 2 sell. */
	protected static final int TOGGLE_BUY = 1;
	protected static final int TOGGLE_SELL = 2;
	/** The page id InvestSearchFragment hands the chosen code back with. */
	private static final int SEARCH_RESULT = 65536;

	protected View actionBarCustomView;
	protected View titleView;
	protected View backButton;
	protected View chargeSettingButton;
	protected View contentLayout;
	protected TextView productInput;
	protected TextView productNameView;
	protected View productSearchIcon;
	protected Button buyInButton;
	protected Button sellOutButton;
	protected EditText priceInput;
	protected EditText stockCountInput;
	protected Button confirmButton;
	protected Button cleanAllButton;
	protected TextView productTitleView;
	protected TextView buySellTitleView;
	protected TextView priceTitleView;
	protected TextView stockCountTitleView;

	protected int toggleState = TOGGLE_BUY;
	protected STKItem selectedItem;

	/** Inflates the action bar view into actionBarCustomView and finds its buttons and title. */
	protected abstract void inflateLayout(LayoutInflater inflater, ViewGroup container);

	protected abstract void showSelectedItem(STKItem item);

	protected abstract void updateToggleView(int state);

	protected abstract void setupViews();

	protected abstract void setupTitleViews();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);

		inflateLayout(inflater, container);
		View rootView = inflater.inflate(LayoutRes.fragment_invest_add_product, container, false);
		contentLayout = rootView.findViewById(ViewIds.androidcht_ui_invest_calculating_add_product_content_layout);
		productInput = (TextView) rootView.findViewById(ViewIds.androidcht_ui_invest_calculating_add_product_prodinput);
		productNameView = (TextView) rootView.findViewById(ViewIds.androidcht_ui_invest_calculating_add_product_prodname);
		productSearchIcon = rootView.findViewById(ViewIds.androidcht_ui_invest_calculating_add_product_prodsearch);
		buyInButton = (Button) rootView.findViewById(ViewIds.androidcht_ui_invest_calculating_add_product_toolbar_buy);
		sellOutButton = (Button) rootView.findViewById(ViewIds.androidcht_ui_invest_calculating_add_product_toolbar_sell);
		priceInput = (EditText) rootView.findViewById(ViewIds.androidcht_ui_invest_calculating_add_product_price);
		stockCountInput = (EditText) rootView.findViewById(ViewIds.androidcht_ui_invest_calculating_add_product_stock_amount);
		confirmButton = (Button) rootView.findViewById(ViewIds.androidcht_ui_invest_calculating_add_product_confirm_button);
		cleanAllButton = (Button) rootView.findViewById(ViewIds.androidcht_ui_invest_calculating_add_product_cancel_button);
		productTitleView = (TextView) rootView.findViewById(ViewIds.product_title);
		buySellTitleView = (TextView) rootView.findViewById(ViewIds.buy_sell_title);
		priceTitleView = (TextView) rootView.findViewById(ViewIds.price_title);
		stockCountTitleView = (TextView) rootView.findViewById(ViewIds.stock_count_title);

		if (titleView instanceof TextView) {
			((TextView) titleView).setText(layoutProperties.getProperty("INVESTCALCULATING_TITLE_ADD", ""));
		} else if (titleView instanceof DratetoTextView) {
			((DratetoTextView) titleView).setText(layoutProperties.getProperty("INVESTCALCULATING_TITLE_ADD", ""));
		}
		buyInButton.setText(layoutProperties.getProperty("INVESTCALCULATING_BUY", "買進"));
		sellOutButton.setText(layoutProperties.getProperty("INVESTCALCULATING_SELL", "賣出"));
		confirmButton.setText(layoutProperties.getProperty("CONFIRM", "確定"));
		cleanAllButton.setText(layoutProperties.getProperty("CLEAR", "清除"));

		setupTitleViews();
		setupViews();

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		View.OnClickListener searchListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Added over this page, which stays in the added list below it: the search hands the
				// chosen code to the page beneath it (BaseActivity.showPage), then goes back.
				Bundle config = new Bundle();
				config.putBoolean("AddFragment", true);
				sendEventManagerEvent("InvestSearch", config);
			}
		};
		productSearchIcon.setOnClickListener(searchListener);
		productInput.setOnClickListener(searchListener);
		buyInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setToggle(TOGGLE_BUY);
			}
		});
		sellOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setToggle(TOGGLE_SELL);
			}
		});
		cleanAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedItem = null;
				showSelectedItem(null);
				priceInput.setText("");
				stockCountInput.setText("");
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});

		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarCustomView);

		setToggle(toggleState);
		showSelectedItem(selectedItem);
		return rootView;
	}

	protected void setToggle(int state) {
		toggleState = state;
		updateToggleView(state);
	}

	/** The code chosen in InvestSearch comes back here. */
	@Override
	public void onFunctionEvent(int eventType, Bundle eventBundle) {
		super.onFunctionEvent(eventType, eventBundle);
		if (eventType == SEARCH_RESULT && eventBundle != null && eventBundle.getString("SelectedSTKId") != null) {
			selectedItem = new STKItem();
			selectedItem.code = eventBundle.getString("SelectedSTKId");
			selectedItem.name = selectedItem.code;
			if (productInput != null) {
				showSelectedItem(selectedItem);
				getActionBar().setCustomView(actionBarCustomView); // the search had put up its own
			}
		}
	}

	private void confirm() {
		double price;
		int amount;
		try {
			price = Double.parseDouble(priceInput.getText().toString().trim());
		} catch (NumberFormatException e) {
			price = -1;
		}
		try {
			amount = Integer.parseInt(stockCountInput.getText().toString().trim());
		} catch (NumberFormatException e) {
			amount = -1;
		}
		if (selectedItem == null || selectedItem.code == null) {
			ToastUtil.show(activity, layoutProperties.getProperty("INVESTCALCULATING_PRODUCT_TITLE", ""));
			return;
		}
		if (price <= 0 || amount <= 0) {
			ToastUtil.show(activity, layoutProperties.getProperty(price <= 0 ? "INVESTCALCULATING_PRICE_TITLE" : "INVESTCALCULATING_STOCK_COUNT_TITLE", ""));
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("ToggleStatus", toggleState);
		intent.putExtra("CurrentSTKItem", selectedItem);
		intent.putExtra("ChargeInfo", readChargeInfo(activity));
		intent.putExtra("Amount", amount);
		intent.putExtra("Price", price);
		if (getTargetFragment() != null) {
			getTargetFragment().onActivityResult(getTargetRequestCode(), 0, intent);
		}
		getFragmentManager().popBackStack();
	}

	/** The charge settings the calculator keeps in its database, or its defaults. */
	static InvestProductChargeInfo readChargeInfo(Context context) {
		InvestProductChargeInfo info = null;
		LocalDatabase database = new LocalDatabase(context);
		if (database.openDatabase("drateto.garriro", new String[]{"TB_CHARGE_INFO"},
				new String[]{"CREATE TABLE IF NOT EXISTS TB_CHARGE_INFO (charge TEXT DEFAULT 0.001425,charge_discount TEXT DEFAULT 10.0,charge_trade_rate TEXT DEFAULT 0.003,charge_loan_rate TEXT DEFAULT 0.0008);"})) {
			Cursor cursor = database.query("TB_CHARGE_INFO", null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				info = ProductChargeReader.readChargeInfo(cursor);
			}
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		if (info == null) {
			info = new InvestProductChargeInfo();
			info.setCharge("0.001425");
			info.setChargeDiscount("10.0");
			info.setChargeTradeRate("0.003");
			info.setChargeLoanRate("0.0008");
		}
		return info;
	}
}
