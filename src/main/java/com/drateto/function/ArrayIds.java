/*
 * Integer constants that give names to numbered arrays, so other code can refer to them by name
 * rather than by raw value. The class is final and holds only constants.
 */
package com.drateto.function;

/**
 * Each field is a static final int initialised with a literal, so Java copies the value into any
 * class that uses it. Changing a number here therefore takes effect only after those classes are
 * recompiled.
 */
public final class ArrayIds {
    public static final int mts_chart_title = 2130903062;
    public static final int mts_default = 2130903063;
    public static final int url_linkout = 2130903065;
    public static final int ira_chart_tsize_stock = 2130903052;
    public static final int market_global_tradetime = 2130903055;
    public static final int market_future_tradetime = 2130903054;
    public static final int market_option_tradetime = 2130903057;
    public static final int market_tse_tradetime = 2130903061;
    public static final int market_otc_tradetime = 2130903058;
    public static final int market_hk_tradetime = 2130903056;
    public static final int market_sh_tradetime = 2130903059;
    public static final int market_sz_tradetime = 2130903060;
    public static final int market_emg_tradetime = 2130903053;

    public static final int charge_code = 2130903043;
    public static final int charge_name = 2130903044;

    public static final int frequency_text = 2130903050;
}
