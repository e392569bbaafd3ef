package app.trade.order;

import com.drateto.trade.order.FuturesOptionOrderPage;

/**
 * The overseas futures order page that MyDrateto opens for "EO_Order_Future": the page of
 * FuturesOptionOrderPage (eo_order), which reads its accounts from the EODATA argument.
 */
public class EoOrderFuturePage extends FuturesOptionOrderPage {
}
