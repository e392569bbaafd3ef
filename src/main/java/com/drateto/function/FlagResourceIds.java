/*
 * Holds one integer resource ID per setting flag, so other code can refer to a flag by name
 * instead of by its number.
 */
package com.drateto.function;

/** 設定旗標的資源編號 */
public final class FlagResourceIds
{
    /**
     * Each value is a compile-time constant, so it is copied into every class that reads it, and a
     * change here needs those classes rebuilt.
     */
    public static final int CHTForceLogin = 2131034112;

    public static final int CommunityShare = 2131034113;

    public static final int CustomNews = 2131034114;

    public static final int IsAddShortCut = 2131034115;

    public static final int IsAlertEnableCN = 2131034116;

    public static final int IsAlertEnableHK = 2131034117;

    public static final int IsAlertEnableOversea = 2131034118;

    public static final int IsAlertEnableUS = 2131034119;

    public final static int IsCloudPortfolioGroupOnly = 2131034120;

    public final static int IsIntoMenuDirect = 2131034122;

    public final static int IsMTKWidget = 2131034123;

    /**
     * Declared after IsMTKWidget but numbered one below IsIntoMenuDirect. Values, not declaration
     * order, identify the flags, and no two constants share a value.
     */
    public final static int IsIPSetting = 2131034121;

    public static final int IsNewSystemSetting = 2131034124;

    public final static int IsOpenEditGroupName = 2131034125;

    public final static int IsShowCharge = 2131034126;

    public final static int IsShowLayoutResponseDebug = 2131034128;

    public final static int IsShowRange = 2131034129;

    public final static int IsShowTradeRiskAgreement =
            2131034130;

    public final static int IsUseCheckServerStatusMechanism =
            2131034131;

    public static final int IsWSIPSetting =
            2131034132;

    public static final int SmartChooseStockShowImage = 2131034133;

    /**
     * From here on, each constant is one higher than the one before, ending at
     * showScreenCaptureAlertDialog.
     */
    public final static int TelecomForceCell = 2131034134;

    public final static int TelecomForceWifi = 2131034135;

    public final static int abc_action_bar_embed_tabs = 2131034136;

    public final static int abc_allow_stacked_button_bar = 2131034137;

    public final static int abc_config_actionMenuItemAllCaps = 2131034138;

    public final static int checkEmulator = 2131034139;

    public final static int encrypt = 2131034140;

    public final static int is_pad = 2131034141;

    public final static int keepShowMyStockListPortfolio = 2131034142;

    public final static int mtrl_btn_textappearance_all_caps = 2131034143;

    public final static int showOnlyOnce = 2131034144;

    public final static int showScreenCaptureAlertDialog = 2131034145;
}
