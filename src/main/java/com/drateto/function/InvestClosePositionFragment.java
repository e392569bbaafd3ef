package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


import app.stock.util.NumberUtil;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.invest.InvestProductDataObject;
import com.drateto.widget.object.InvestProductChargeInfo;

/**
 * The close-position page of the investment calculator (INVEST_CLOSE_POSITION): it shows the open
 * position handed in as "EditProduct" and takes the close price (the current price at first) and
 * the number of shares to close (all of them at first). Confirm hands back to the calculator that
 * opened this page for result the closed part ("CloseProduct", calculate type 1) and the part that
 * stays open ("UnrealizeProduct", the same row id), then closes the page.
 */
public class InvestClosePositionFragment extends BaseStockFragment {

	private InvestProductDataObject openProduct;
	private EditText priceInput;
	private EditText amountInput;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutProperties = AppConfigHelper.getMessages(activity);
		stringProperties = AppConfigHelper.getConfig(activity);
		openProduct = (InvestProductDataObject) configBundle.getSerializable("EditProduct");

		View actionBarView = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
		DratetoActionBarButton back = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);
		back.setText(layoutProperties.getProperty("BACK", ""));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		DratetoTextView title = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
		title.setGravity(Gravity.CENTER);
		title.setText(layoutProperties.getProperty("INVESTCALCULATING_TITLE_CLOSE", "平倉"));
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);

		View rootView = inflater.inflate(R.layout.fragment_invest_close_position, container, false);
		TextView productView = (TextView) rootView.findViewById(R.id.invest_close_product);
		TextView holdingView = (TextView) rootView.findViewById(R.id.invest_close_holding);
		((TextView) rootView.findViewById(R.id.invest_close_price_title))
				.setText(layoutProperties.getProperty("INVESTCALCULATING_PRICE_TITLE", "價格"));
		((TextView) rootView.findViewById(R.id.invest_close_amount_title))
				.setText(layoutProperties.getProperty("INVESTCALCULATING_STOCK_COUNT_TITLE", "股數"));
		priceInput = (EditText) rootView.findViewById(R.id.invest_close_price);
		amountInput = (EditText) rootView.findViewById(R.id.invest_close_amount);
		Button confirm = (Button) rootView.findViewById(R.id.invest_close_confirm);
		confirm.setText(layoutProperties.getProperty("CONFIRM", "確定"));

		productView.setText(openProduct.getProductName() + "(" + openProduct.getProductId() + ")");
		String side = "1".equals(openProduct.getProductType())
				? layoutProperties.getProperty("INVESTCALCULATING_BUY", "買進")
				: layoutProperties.getProperty("INVESTCALCULATING_SELL", "賣出");
		holdingView.setText(side + " " + openProduct.getStockAmount() + " @ " + NumberUtil.formatDecimal(openProduct.getCostPrice(), 2));
		priceInput.setText(openProduct.getCurrentPrice());
		amountInput.setText(openProduct.getStockAmount());

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		return rootView;
	}

	private void confirm() {
		long held = Long.parseLong(openProduct.getStockAmount());
		double closePrice;
		long closeAmount;
		try {
			closePrice = Double.parseDouble(priceInput.getText().toString().trim());
			closeAmount = Long.parseLong(amountInput.getText().toString().trim());
		} catch (NumberFormatException e) {
			closePrice = -1;
			closeAmount = -1;
		}
		if (closePrice <= 0) {
			ToastUtil.show(activity, layoutProperties.getProperty("INVESTCALCULATING_PRICE_TITLE", ""));
			return;
		}
		if (closeAmount <= 0 || closeAmount > held) {
			ToastUtil.show(activity, layoutProperties.getProperty("INVESTCALCULATING_STOCK_COUNT_TITLE", ""));
			return;
		}

		InvestProductChargeInfo chargeInfo = InvestAddProductFragment.readChargeInfo(activity);
		double charge = Double.parseDouble(chargeInfo.getCharge());
		double chargeDiscount = Double.parseDouble(chargeInfo.getChargeDiscount());
		double tradeRate = Double.parseDouble(chargeInfo.getTradeRate());

		// The closed shares carry their share of the position's total cost.
		double totalCost = Double.parseDouble(openProduct.getTotalCostPrice());
		double closedCost = totalCost * closeAmount / held;
		double dealValue = closeAmount * closePrice;
		double fee = dealValue * charge * chargeDiscount / 10;
		double netProfit;
		if ("1".equals(openProduct.getProductType())) {
			// A long position is closed by selling: the proceeds after the trade tax and the fee.
			netProfit = dealValue * (1 - tradeRate) - fee - closedCost;
		} else {
			// A short position is closed by buying back: its cost is the deal value and the fee.
			netProfit = closedCost - dealValue - fee;
		}

		InvestProductDataObject closed = copyOf(openProduct);
		closed.setCalculateType("1");
		closed.setStockAmount(String.valueOf(closeAmount));
		closed.setCurrentPrice(String.valueOf(closePrice));
		closed.setClosePrice(String.valueOf(closePrice));
		closed.setCloseDate(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
		closed.setTotalCostPrice(String.valueOf(closedCost));
		closed.setClosedTotalCost(String.valueOf(closedCost));
		closed.setClosedNetProfit(String.valueOf(netProfit));
		closed.setProfit(String.valueOf(netProfit));
		closed.setProfitRate(String.valueOf(netProfit / closedCost * 100));
		closed.setStocksNetValue(String.valueOf(Math.round(dealValue - fee)));

		// The rest stays open under the same row id, its cost and profit scaled to what is left.
		long left = held - closeAmount;
		InvestProductDataObject open = copyOf(openProduct);
		open.setId(openProduct.getId());
		open.setStockAmount(String.valueOf(left));
		open.setTotalCostPrice(String.valueOf(totalCost - closedCost));
		open.setProfit(String.valueOf(Double.parseDouble(openProduct.getProfit()) * left / held));

		Intent intent = new Intent();
		intent.putExtra("CloseProduct", (Serializable) closed);
		intent.putExtra("UnrealizeProduct", (Serializable) open);
		intent.putExtra("ChargeInfo", chargeInfo);
		if (getTargetFragment() != null) {
			getTargetFragment().onActivityResult(getTargetRequestCode(), 0, intent);
		}
		getFragmentManager().popBackStack();
	}

	private static InvestProductDataObject copyOf(InvestProductDataObject p) {
		InvestProductDataObject c = new InvestProductDataObject();
		c.setCalculateType(p.getCalculateType());
		c.setProductId(p.getProductId());
		c.setProductName(p.getProductName());
		c.setProductType(p.getProductType());
		c.setStockAmount(p.getStockAmount());
		c.setCurrentPrice(p.getCurrentPrice());
		c.setCostPrice(p.getCostPrice());
		c.setProfit(p.getProfit());
		c.setProfitRate(p.getProfitRate());
		c.setTotalCostPrice(p.getTotalCostPrice());
		c.setStocksNetValue(p.getStocksNetValue());
		c.setPrice(p.getPrice());
		return c;
	}
}
