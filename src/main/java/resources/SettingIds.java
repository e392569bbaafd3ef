/*
 * Holds setting resource ids as inlined int constants; encrypt is declared first but has the
 * highest value, 0x7f05001c.
 */
package resources;

public final class SettingIds {
    public static final int encrypt =  0x7f05001c;
    public static final int CommunityShare = 0x7f050001;
    public static final int CustomNews = 0x7f050002;
    public static final int IsCloudPortfolioGroupOnly = 0x7f050008;
    public static final int IsNewSystemSetting = 0x7f05000c;
    public static final int IsOpenEditGroupName = 0x7f05000d;
    public static final int IsShowLayoutResponseDebug = 0x7f050010;
}
