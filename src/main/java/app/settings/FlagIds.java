/*
 * Named int ids for boolean flags, mixing app switches with library ones such as the abc_ and
 * mtrl_ entries.
 */
package app.settings;

public final class FlagIds {
    public static final int CHTForceLogin = 2131034112;
    public static final int IsNewSystemSetting = 2131034124;
    public static final int TelecomForceWifi = 2131034135;
    public static final int IsCloudPortfolioGroupOnly = 2131034120;
    public static final int TelecomForceCell = 2131034134;
    public static final int IsOpenEditGroupName = 2131034125;

    /**
     * IsShowGetCertificate and encrypt get their values in the static block, so they are not
     * compile-time constants and cannot serve as switch case labels.
     */
    public static final int IsShowGetCertificate;
    public static final int IsShowLayoutResponseDebug = 2131034128;
    public static final int IsMTKWidget = 2131034123;

    public static final int CommunityShare = 2131034113;
    public static final int encrypt;
    public static final int CustomNews = 2131034114;
    public static final int mtrl_btn_textappearance_all_caps = 2131034143;
    public static final int abc_action_bar_embed_tabs = 2131034136;
    public static final int abc_allow_stacked_button_bar = 2131034137;
    public static final int abc_config_actionMenuItemAllCaps = 2131034138;

    static {
        IsShowGetCertificate = 2131034127;
        encrypt = 2131034140;
    }
}
