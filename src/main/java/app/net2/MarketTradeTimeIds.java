/*
 * Nine final int constants, one for each market listed by name with a _tradetime suffix; the
 * values run consecutively, each exactly one above the previous.
 */
package app.net2;

public final class MarketTradeTimeIds
{
	public static final int market_emg_tradetime = 2130903053;
	public static final int market_future_tradetime = 2130903054;
	public static final int market_global_tradetime = 2130903055;
	public static final int market_hk_tradetime = 2130903056;
	public static final int market_option_tradetime = 2130903057;
	public static final int market_otc_tradetime = 2130903058;
	public static final int market_sh_tradetime = 2130903059;
	public static final int market_sz_tradetime = 2130903060;
	public static final int market_tse_tradetime = 2130903061;
}
