package app.trade.order;

import com.drateto.trade.order.FutureOrderPage2;

/**
 * The domestic futures order page that MyDrateto opens for "FO_Order_Future": the page of
 * FutureOrderPage2 (fo_order_future), which reads its accounts from the FODATA argument.
 */
public class FoOrderFuturePage extends FutureOrderPage2 {
}
