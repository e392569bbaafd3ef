/*
 * Gives named int constants for string resources so other code can refer to each one through a
 * field. The first eight fields carry fixed literals in ascending order; the remaining 48 copy
 * their values from com.drateto.function.R.string. The class declares no methods and no field
 * changes after class initialization, so there is no shared mutable state and no call order.
 */
package app.ca.res;

/**
 * Every literal here, from 2131689472 up, is larger than the largest DimenIds literal, 2131165848,
 * so no literal in this class can equal a literal in DimenIds.
 */
public final class StringIds {
    /**
     * After this first value the next jumps to 2131689481; from there the values rise by one
     * through 2131689487, giving 2131689487 - 2131689481 + 1 = 7 numbers for the seven fields that
     * follow.
     */
    public static final int acc_message = 2131689472;
    /**
     * As in DimenIds, these literals are constant variables: the compiler copies each number into
     * every class that reads it, so changing one takes effect in callers only after they are
     * recompiled, and each can serve as a switch case label.
     */
    public static final int price_regex_scale_stock = 2131689481;
    public static final int price_scale2_futures_options = 2131689482;
    public static final int price_scale2_stocks = 2131689483;
    public static final int price_scale_futures = 2131689484;
    public static final int price_scale_options = 2131689485;
    public static final int price_scale_stock = 2131689486;
    public static final int securities_code = 2131689487;

    /** Strings that carry no number here take their ids from R. */
    public static final int app_sn = com.drateto.function.R.string.app_sn;
    /**
     * Values copied from R.string track R whenever R is rebuilt; they are compile-time constants,
     * and usable as case labels, only if the R field they name is one, otherwise they are read
     * while this class initializes.
     */
    public static final int confirm = com.drateto.function.R.string.confirm;
    public static final int account_editor = com.drateto.function.R.string.account_editor;
    public static final int ca_null = com.drateto.function.R.string.ca_null;
    public static final int ca_overdue = com.drateto.function.R.string.ca_overdue;
    public static final int ca_recorded = com.drateto.function.R.string.ca_recorded;
    public static final int ca_short_life = com.drateto.function.R.string.ca_short_life;
    public static final int ca_ok = com.drateto.function.R.string.ca_ok;
    public static final int sign_in = com.drateto.function.R.string.sign_in;
    public static final int sign_out = com.drateto.function.R.string.sign_out;
    public static final int eo_call = com.drateto.function.R.string.eo_call;
    public static final int eo_put = com.drateto.function.R.string.eo_put;
    public static final int eo_overseas_future = com.drateto.function.R.string.eo_overseas_future;
    public static final int eo_text_price_default = com.drateto.function.R.string.eo_text_price_default;
    public static final int fo_itemlist_title_text = com.drateto.function.R.string.fo_itemlist_title_text;
    public static final int fo_itemlist_title_text1 = com.drateto.function.R.string.fo_itemlist_title_text1;
    public static final int fo_itemlist_title_text2 = com.drateto.function.R.string.fo_itemlist_title_text2;
    public static final int fo_title_text_month = com.drateto.function.R.string.fo_title_text_month;
    public static final int fo_title_text_month1 = com.drateto.function.R.string.fo_title_text_month1;
    public static final int no_find_product = com.drateto.function.R.string.no_find_product;
    public static final int option_text_buy = com.drateto.function.R.string.option_text_buy;
    public static final int option_text_sell = com.drateto.function.R.string.option_text_sell;
    public static final int option_text_call = com.drateto.function.R.string.option_text_call;
    public static final int option_text_put = com.drateto.function.R.string.option_text_put;
    public static final int orcn_message_context = com.drateto.function.R.string.orcn_message_context;
    public static final int option_tactics_name1 = com.drateto.function.R.string.option_tactics_name1;
    public static final int option_tactics_name2 = com.drateto.function.R.string.option_tactics_name2;
    public static final int option_tactics_name3 = com.drateto.function.R.string.option_tactics_name3;
    public static final int option_tactics_name4 = com.drateto.function.R.string.option_tactics_name4;
    public static final int option_type_text_1 = com.drateto.function.R.string.option_type_text_1;
    public static final int option_type_text_2 = com.drateto.function.R.string.option_type_text_2;
    public static final int option_type_text_3 = com.drateto.function.R.string.option_type_text_3;
    public static final int option_type_text_4 = com.drateto.function.R.string.option_type_text_4;
    public static final int option_type_text_5 = com.drateto.function.R.string.option_type_text_5;
    public static final int option_type_text_6 = com.drateto.function.R.string.option_type_text_6;
    public static final int option_tactics_info_1 = com.drateto.function.R.string.option_tactics_info_1;
    public static final int option_tactics_info_2 = com.drateto.function.R.string.option_tactics_info_2;
    public static final int option_tactics_info_3 = com.drateto.function.R.string.option_tactics_info_3;
    public static final int option_tactics_info_4 = com.drateto.function.R.string.option_tactics_info_4;
    public static final int option_tactics_info_5 = com.drateto.function.R.string.option_tactics_info_5;
    public static final int option_tactics_info_6 = com.drateto.function.R.string.option_tactics_info_6;
    public static final int vote_all_choice = com.drateto.function.R.string.vote_all_choice;
    public static final int vote_all_cancel = com.drateto.function.R.string.vote_all_cancel;
    public static final int elec_vote_ver = com.drateto.function.R.string.elec_vote_ver;
    public static final int elec_vote_rwd_ver = com.drateto.function.R.string.elec_vote_rwd_ver;
    public static final int elec_vote_code_ver = com.drateto.function.R.string.elec_vote_code_ver;
    public static final int elec_vote_os_type = com.drateto.function.R.string.elec_vote_os_type;
    /**
     * Like every R-based field here, this one has no literal, so ascending order offers no check
     * against a clash with the eight literals above; confirming two ids differ means comparing
     * their values at run time.
     */
    public static final int elec_vote_debug = com.drateto.function.R.string.elec_vote_debug;
}
