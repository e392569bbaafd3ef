package com.drateto.function;

import android.content.Context;

import com.drateto.variable.object.CommonInfo;

import app.telegram.QueryBuilder;

/**
 * Cash flow statement page of the financial statements ("Stockinfo_financial_cashflow_sheet"): the
 * base table filled from the "SpNewCashFlow" query, one row per configured cash flow subject.
 */
public class CashFlowTable extends BaseFinancialFrame {

	public CashFlowTable(Context activity, String code) {
		super(activity, code);
	}

	@Override
	protected String[] getRowtitle() {
		return appSettings.getProperty("STOCK_CASH_FLOW_LIST", "").split(",");
	}

	@Override
	protected String get_header() {
		return labels.getProperty("CASH_FLOW_STATEMENT", "");
	}

	@Override
	protected String getCommand() {
		// VIP users get concatTwo and others concatPair, as the other two-part financial queries.
		if (CommonInfo.isVip()) {
			return QueryBuilder.getInstance().concatTwo("SpNewCashFlow", code);
		}
		return QueryBuilder.getInstance().concatPair("SpNewCashFlow", code);
	}
}
