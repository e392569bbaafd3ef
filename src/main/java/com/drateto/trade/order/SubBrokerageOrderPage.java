package com.drateto.trade.order;

/**
 * Foreign-stock (sub-brokerage) order page of the one-column layout (NewOrderFrame,
 * CommonInfo.columnCount 1): the page of GoOrderPage.
 */
public class SubBrokerageOrderPage extends GoOrderPage {

	/**
	 * Order data handed over before the page is shown (AccountDialog); GoOrderPage takes it up when
	 * its view is created.
	 */
	public static void setPendingSetupData(String[] values) {
		setPendingGoData(values);
	}
}
