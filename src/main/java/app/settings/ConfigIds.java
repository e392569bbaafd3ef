/*
 * Named int ids for configuration values, grouped into device-model and vendor lists, a link-out
 * entry, menu entries, an order type and one trade-time id per market.
 */
package app.settings;

public final class ConfigIds {
    public static final int assume_strong_biometrics_models = 2130903040;
    public static final int hide_fingerprint_instantly_prefixes = 2130903051;
    public static final int delay_showing_prompt_models = 2130903047;
    public static final int url_linkout = 2130903065;
    public static final int crypto_fingerprint_fallback_vendors = 2130903046;
    public static final int crypto_fingerprint_fallback_prefixes = 2130903045;
    /**
     * fo_stop_menu_text, fo_stop_menu_code and seldarex_stock_order_type are assigned in the
     * static block, so unlike the others they are not constant variables; callers read them at run
     * time instead of inlining them, and switch case labels cannot use them.
     */
    public static final int fo_stop_menu_text;
    public static final int fo_stop_menu_code;
    public static final int seldarex_stock_order_type;
    public static final int market_emg_tradetime = 2130903053;
    public static final int market_future_tradetime = 2130903054;
    public static final int market_global_tradetime = 2130903055;
    public static final int market_hk_tradetime = 2130903056;
    public static final int market_option_tradetime = 2130903057;
    public static final int market_otc_tradetime = 2130903058;
    public static final int market_tse_tradetime = 2130903061;
    public static final int market_sh_tradetime = 2130903059;
    public static final int market_sz_tradetime = 2130903060;

    static {
        fo_stop_menu_code = 2130903048;
        fo_stop_menu_text = 2130903049;
        seldarex_stock_order_type = 2130903064;
    }
}
