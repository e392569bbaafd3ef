package app.trade.order;

import com.drateto.trade.order.OptionOrderFragment;

/**
 * The domestic options order page that MyDrateto opens for "FO_Order_Option": the page of
 * OptionOrderFragment (fo_order_option), which reads its accounts from the FODATA argument.
 */
public class FoOrderOptionPage extends OptionOrderFragment {
}
