package com.drateto.trade.order;

/**
 * Foreign-stock (sub-brokerage) order page of the two-column layout (NewOrderFrame,
 * CommonInfo.columnCount 2) and the base of GoOrderFragment: the page of GoOrderPage.
 */
public class GoOrderPage2 extends GoOrderPage {

	/**
	 * Order data handed over before the page is shown (AccountDialog); GoOrderPage takes it up when
	 * its view is created.
	 */
	public static void setPendingData(String[] values) {
		setPendingGoData(values);
	}
}
