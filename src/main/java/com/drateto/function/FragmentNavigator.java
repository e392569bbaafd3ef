/*
 * Maps a page event to a Fragment and shows it in an activity's container. showFragment and
 * showPage first ask the activity (through IFunction.getFragmentFor) for a fragment. If it returns
 * none, a large switch builds one, often choosing the class by CommonInfo.stockIndex, a stored
 * preference or a bundle flag, with a plugin registry and DefaultFragment as fallbacks. Some list
 * and international events instead pop the back stack to a page that is already open and commit
 * nothing new. commitFragment posts the transaction to a Handler, writes the event into the
 * arguments, and uses the event's enum name as both the fragment tag and the back-stack name.
 * hasFragment and the findFragmentByTag checks in showPage depend on that naming.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drateto.function.fondation.FondationEditFragment;
import com.drateto.function.fondation.FundQueryFragment;
import com.drateto.function.fondation.FondationListFragment2;
import com.drateto.function.fondation.FondationProfitCalculatorPage;
import com.drateto.function.fondation.FundationRankFragment;
import com.drateto.function.kotlin.subbrokerage.SubBrokerageOrder;
import com.drateto.function.mtkeasy.PriceTabFragment;
import com.drateto.function.mtksmart.CrossDayDeletedPage;
import com.drateto.function.mtksmart.HistoryFragment;
import com.drateto.function.mtksmart.SmartAddGroupFragment;
import com.drateto.function.mtksmart.SmartChooseFragment;
import com.drateto.function.mtksmart.SmartConditionFragment;
import com.drateto.function.mtksmart.SmartEditGroup;
import com.drateto.function.mtksmart.SmartGroupFragment;
import com.drateto.function.news.NewsChannelEditSubscribe;
import com.drateto.function.news.NewsChannelFragment;
import com.drateto.trade.account.AccountPasswordFragment;
import com.drateto.function.news.NewsChannelSearchFragment;
import com.drateto.function.news.NewsDetailFragment;
import com.drateto.function.news.StockNewsDetailV2;
import com.drateto.function.news.StockNewsListV2;
import com.drateto.function.news.VideoChannelDetailV2;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.FragmentProvider;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.AppConfigHelper;

import app.navigation.BehaviorUtility;
import app.navigation.NetLog;
import app.home.HomeFragment;
import app.home.InfoNewsFragment;
import app.home.InfoSortEditFragment;
import app.home.MainTabFragment;
import app.home.SelfChooseFragment;
import app.home.SelfPageTabsFragment;
import fondation.trend.FundDetailFragment;
import app.login.LoginManager;
import login.LoginWebFragment;
import app.customlist2.NoticeSettingFragment;
import app.alert.AlertNotificationFragment;
import app.alert.ClassicalQuotedMainFragment;
import app.alert.FinanceListManagerViewPager;
import app.alert.RtDiagramFragment;
import app.alert.FinanceColumnFragment;
import pages.TransactionDetailColumnSetting;
import app.plugin.PluginRegistry;
import fund.ui.FundListFragment;
import app.prefs2.EncryptedPreferences;
import app.customview.SettingCenterFragment;
import app.stockinfo.BrokerEntryExitFragment;
import app.stockinfo.BrokerageBuySellFragment;
import app.stockinfo.DealerFragment;
import app.stockinfo.InstitutionalInvestorFragment;
import app.stockinfo.SpNewCorpFragment;

/**
 * Has only static methods and keeps no fields of its own. showPage reads the shared CommonInfo
 * fields on every call, so the same event can produce a different fragment class after those
 * fields change.
 */
public class FragmentNavigator {

    /**
     * 返回棧中是否已有該eventType
     */
    public static boolean hasFragment(FragmentManager fragmentManager, EnumSet.EventType eventType) {
        // Walks the back stack from the oldest entry (index 0) to the top and returns on the first
        // name match. Names match because commitFragment calls addToBackStack with
        // eventType.name(), so a page committed for FINANCE_LIST_MANAGER shows up here as
        // "FINANCE_LIST_MANAGER". An empty back stack skips the loop and returns false. In this
        // class it is called only by the FINANCE_LIST_MANAGERV2 case, and only after a fragment
        // with that tag has been found.
        for (int i = 0, m = fragmentManager.getBackStackEntryCount(); i < m; i++) {
            if (fragmentManager.getBackStackEntryAt(i).getName().equals(eventType.name())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 注意：fragmentManager一定要传从activity获取到的FragmentManager
     *
     * @param activity
     * @param fragmentManager
     * @param eventType
     * @param bundle
     * @param container       container 是所要替换的容器的ID(即放fragment的容器ID).根据ID来替换fragment.
     */
    public static void showFragment(Activity activity, FragmentManager fragmentManager, EnumSet.EventType eventType,
                                    Bundle bundle, int container) {
        // Same as showPage with a null target fragment and request code 0, so setTargetFragment is
        // never called for pages opened this way. The activity must still implement IFunction,
        // because showPage casts it.
        showPage(activity, fragmentManager, eventType, bundle, null, 0, container);
    }


    /**
     * @param activity
     * @param fragmentManager
     * @param eventType
     * @param bundle
     * @param targetFragment
     * @param requestCode
     * @param container       container 是所要替换的容器的ID(即放fragment的容器ID).根据ID来替换fragment.
     */
    public static void showPage(Activity activity, FragmentManager fragmentManager, EnumSet.EventType eventType,
                                Bundle bundle, Fragment targetFragment, int requestCode, int container) {
        /** 0:ELSE-RWD ; 1:TRADE-RWD ; 2:TRADE_LTE ; 3:DETAIL_LTE */
        int showMode = CommonInfo.stockIndex;
        /** 可點交易的無快取版 */
        boolean useCache = (showMode == 1 && !CommonInfo.useCache);

        // showMode is read from CommonInfo.stockIndex once, while most cases below read
        // CommonInfo.stockIndex again. Both come from the same field, so they agree unless it
        // changes during the call. useCache is true only when stockIndex is 1 and
        // CommonInfo.useCache is false.
        NetLog.log("EvenCenter, eventType: " + eventType + ", showMode: " + CommonInfo.stockIndex);

        // has becomes true only in the cases that pop back to a page already on the back stack.
        // When it is true, whatever fragment ends up in f is not committed, so the popped-to page
        // is what the user sees. Several cases also reassign eventType. The new value is what
        // BehaviorUtility records and what commitFragment uses as tag and back-stack name.
        boolean has = false;
        // The cast requires the activity to implement IFunction; any other activity throws
        // ClassCastException here, before anything is shown. A non-null result skips the whole
        // switch. In that case none of the reuse checks or bundle edits below run, has stays
        // false, and the fragment is always committed.
        Fragment f = ((IFunction) activity).getFragmentFor(eventType);

        if (f == null) {
            // Each case only builds a fragment, sometimes also editing the bundle or renaming
            // eventType; nothing is shown until commitFragment runs. Cases that read the bundle
            // without a null check need a non-null bundle or they throw NullPointerException here.
            // These are FUTURE and OPTION (when stockIndex is not 3), WEB_AFTER_VIEW_V2, the
            // FINANCE_LIST_* cases, the two search cases and STOCK_DETAIL in mode 2. Any bundle
            // must also be non-null for commitFragment to show the page at all.
            switch (eventType) {
                case CHANGE://改密碼
                    f = new AccountPasswordFragment();
                    break;
                case CHARGE://充值
                    f = new ChargeFragment();
                    break;
                case MARKET_INFO:                // 大盤資訊
                    // Only stockIndex 3 selects MarketInfoFrame2; every other value, including 0,
                    // 1 and 2, gets MarketInfoFrame.
                    if (CommonInfo.stockIndex == 3) {      //  台灣版大盤資訊
                        f = new MarketInfoFrame2();
                    } else {                                //  非台灣版大盤資訊
                        f = new MarketInfoFrame();
                    }
                    break;
                case LOGIN_MANAGER://登入
                    f = new LoginManager();
                    break;
                case SYSTEM_SETTING://設定
                    f = new SystemSettingFragment();
                    break;
                case INDEX_QUOTE:                //  指數行情
                    // The timeout comparison runs before the stockIndex test. When it matches,
                    // IndexQuoteFragment is used even for stockIndex 3, which would otherwise get
                    // IndexQuoteFrame2.
                    if (CommonInfo.timeout == 100002) {
                        f = new IndexQuoteFragment();
                    } else {
                        if (CommonInfo.stockIndex == 3) {      //  台湾版指数行情
                            f = new IndexQuoteFrame2();
                        } else {                                //  非台湾版指数行情
                            f = new IndexQuoteFragment();
                        }
                    }

                    break;
                case INTERNATIONAL:            //國際指數
                    if (CommonInfo.stockIndex == 3) {      //  台湾版国际指数
                        // For stockIndex 3, migrateFinanceListMode runs before "FinanceListMode"
                        // is read, so the read sees the migrated value. A missing key gives 0.
                        // Example: a stored 1 selects FinanceListManager; 2, or any value other
                        // than 0 and 1, selects FinanceListManagerBigQuote.
                        EncryptedPreferences financeListSp = new EncryptedPreferences(activity);
                        financeListSp.initDefault();
                        AppConfigHelper.migrateFinanceListMode(activity);
                        int tabIndex = financeListSp.getInt("FinanceListMode", 0);

                        // The flag below needs a bundle, so a null one is replaced here. This is
                        // the only case that creates a bundle. The new one is what BehaviorUtility
                        // receives and what commitFragment fills and sets as the fragment's
                        // arguments.
                        if (bundle == null)
                            bundle = new Bundle();
                        // Sets the same "Internation" flag that the FINANCE_LIST_* cases below
                        // test. It goes into the caller's bundle object when one was passed, so
                        // the caller sees it too.
                        bundle.putBoolean("Internation", true);
                        switch (tabIndex) {
                            case 0:
                                f = new FinanceListFragment();
                                break;
                            case 1:
                                f = new FinanceListManager();
                                break;
                            default:
                                f = new FinanceListManagerBigQuote();
                                break;
                        }
                    } else {                                //  非台湾版国际指数
                        // The event is renamed to INTERNATIONAL_LIST before the tag lookup. The
                        // check, the pop, the behaviour record and any commit therefore all use
                        // INTERNATIONAL_LIST, never INTERNATIONAL.
                        eventType = EventType.INTERNATIONAL_LIST;
                        has = fragmentManager.findFragmentByTag(eventType.name()) != null;
                        if (has) {
                            fragmentManager.popBackStack(eventType.name(), 0);
                        } else {
                            f = new InternationalMenuFragment();
                        }
                    }
                    break;
                case INVEST_UNREALIZE_COLUMN:    //投資試算-未實現損益欄位設定
                    f = new UnrealizeColumnSettingFragment();
                    break;

                case INVEST_REALIZE_COLUMN:      //投資試算-已實現損益欄位設定
                    f = new RealizeColumnFragment();
                    break;

                case NEWS:                        // 新聞
                    if (CommonInfo.stockIndex == 3) {      //  台灣版新聞
                        f = new NewsFragment();
                    } else {                                //  非台灣版新聞
                        f = new NewsFragment();
                    }
                    break;

                case SYSTEM_INFO:
                    f = new SystemInfoFragment();
                    break;

                case PATENT:
                    f = new PatentFrameFragment();
                    break;

                case SYSTEM_VERSION:
                    f = new SystemVersionFragment();
                    break;

                case SYSTEM_AGREEMENT:
                    f = new SystemAgreementFragment();
                    break;

                case OFFLINE_PUSH_DESCRIPTION:
                    f = new OfflinePushDescriptionFrame();
                    break;
                case LOGIN_WEBVIEW:
                    f = new LoginWebFragment();
                    break;
                case FUTURE:
                    // stockIndex 3 short-circuits the bundle read, so only other values need a
                    // non-null bundle. A missing "isOrderPageV2" key reads as false and selects
                    // FutureFragment.
                    if (CommonInfo.stockIndex == 3 || bundle.getBoolean("isOrderPageV2")) {
                        f = new ActionBarListPage();
                    } else {
                        f = new FutureFragment();
                    }
                    break;
                case OPTION:
                    if (CommonInfo.stockIndex == 3 || bundle.getBoolean("isOrderPageV2")) {
                        f = new OptionFrameListFragment();
                    } else {
                        f = new OptionFrameListFragment();
                    }
                    break;
                case OPTION_T:
                    if (CommonInfo.stockIndex == 3) {      //  台灣版選擇權T檔報價
                        f = new OptionTFrameFragment();
                    } else {                                //  非台灣版選擇權T檔報價
                        f = new OptionTFrame();
                    }
                    break;
                case WEB_AFTER_VIEW_V2:
                    // The bundle is read unconditionally here. A missing "IsOld" key reads as
                    // false and selects WebPageFragment2.
                    if (bundle.getBoolean("IsOld")) {
                        f = new WebNewsFragment();
                    } else {
                        f = new WebPageFragment2();
                    }
                    break;
                case NATIVE_AFTER_VIEW_V2:
                    // NATIVE_AFTER_VIEW_V2 and NEWSTOCKDETAIL_NATIVE_AFTER_VIEW_V2 build the same
                    // class but keep their own event names. They therefore get different tags and
                    // back-stack names, and neither is found by a lookup for the other.
                    f = new StockDetailFrame3();
                    break;
                case NEWSTOCKDETAIL_NATIVE_AFTER_VIEW_V2:
                    f = new StockDetailFrame3();
                    break;
                case FINANCE_LIST_MANAGERV2:
                    has = false;
                    // There are three outcomes. With "Internation" the event becomes INTERNATIONAL
                    // but has stays false, so a new FinanceListManagerV2 is always committed under
                    // that name. "Custom" is tested only when "Internation" is false, and may
                    // reuse an open page. With neither flag the event keeps the name
                    // FINANCE_LIST_MANAGERV2 and a new fragment is created.
                    if (bundle.getBoolean("Internation")) {
                        eventType = EventType.INTERNATIONAL;
                    } else if (bundle.getBoolean("Custom")) {
                        // Reuse needs three things: "Reset" false or absent, a fragment tagged
                        // FINANCE_LIST_MANAGER, and a back-stack entry with that name. The tag
                        // alone can exist without an entry, because commitFragment skips
                        // addToBackStack when "Back" is false and the stack is empty. Example:
                        // "Reset" true gives has false, so a new FinanceListManagerV2 replaces the
                        // open one, even if one is already open.
                        has = bundle.getBoolean("Reset", false) ? false : (fragmentManager.findFragmentByTag(EventType.FINANCE_LIST_MANAGER.name()) != null) ? hasFragment(fragmentManager, EventType.FINANCE_LIST_MANAGER) : false;
                        eventType = EventType.FINANCE_LIST_MANAGER;
                    }
                    if (has) {
                        // Pops the entries above the existing FINANCE_LIST_MANAGER entry, leaving
                        // that entry on top. The same name was assigned to eventType above, so the
                        // behaviour record also uses it.
                        fragmentManager.popBackStack(eventType.name(), 0);
                    } else {
                        f = new FinanceListManagerV2();
                    }
                    break;
                case FINANCE_LIST_MANAGER_V3:
                    has = false;
                    // This uses the same flag rules as the V2 case, except that reuse depends only
                    // on the tagged fragment existing. The same pattern repeats in the next three
                    // cases, which differ only in the fragment created. A request naming its market
                    // (a list tab's MarketType) gets a new list of that market; one naming none (the
                    // menu's) returns to the open list.
                    if (bundle.getBoolean("Internation")) {
                        eventType = EventType.INTERNATIONAL;
                        // Example: "Internation" true, a fragment tagged INTERNATIONAL present,
                        // and no "MarketType" key gives has true, so the stack is popped back to
                        // INTERNATIONAL. Add a "MarketType" key and has becomes false, so a new
                        // FinanceListFragment is committed under INTERNATIONAL.
                        has = fragmentManager.findFragmentByTag(eventType.name()) != null && !bundle.containsKey("MarketType");
                    } else if (bundle.getBoolean("Custom")) {
                        eventType = EventType.FINANCE_LIST_MANAGER;
                        // Unlike FINANCE_LIST_MANAGERV2, the "Custom" branch here ignores "Reset"
                        // and does not call hasFragment: the tag lookup alone decides reuse.
                        has = fragmentManager.findFragmentByTag(eventType.name()) != null;
                    }

                    if (has) {
                        fragmentManager.popBackStack(eventType.name(), 0);
                    } else {
                        // When neither flag is set, has stays false and the fragment is committed
                        // under FINANCE_LIST_MANAGER_V3 itself.
                        f = new FinanceListFragment();
                    }
                    break;
                case FINANCE_LIST_MANAGER_SIMPLE_V3:
                    has = false;
                    if (bundle.getBoolean("Internation")) {
                        eventType = EventType.INTERNATIONAL;
                        has = fragmentManager.findFragmentByTag(eventType.name()) != null && !bundle.containsKey("MarketType");
                    } else if (bundle.getBoolean("Custom")) {
                        eventType = EventType.FINANCE_LIST_MANAGER;
                        has = fragmentManager.findFragmentByTag(eventType.name()) != null;
                    }

                    if (has) {
                        fragmentManager.popBackStack(eventType.name(), 0);
                    } else {
                        f = new FinanceListManager();
                    }
                    break;
                case FINANCE_LIST_MANAGER_BIG_QUOTE_V3:
                    has = false;
                    if (bundle.getBoolean("Internation")) {
                        eventType = EventType.INTERNATIONAL;
                        has = fragmentManager.findFragmentByTag(eventType.name()) != null && !bundle.containsKey("MarketType");
                    } else if (bundle.getBoolean("Custom")) {
                        eventType = EventType.FINANCE_LIST_MANAGER;
                        has = fragmentManager.findFragmentByTag(eventType.name()) != null;
                    }

                    if (has) {
                        fragmentManager.popBackStack(eventType.name(), 0);
                    } else {
                        f = new FinanceListManagerBigQuote();
                    }
                    break;
                case FINANCE_LIST_MANAGER_VIEWPAGER:

                    has = false;
                    if (bundle.getBoolean("Internation")) {
                        eventType = EventType.INTERNATIONAL;
                        has = fragmentManager.findFragmentByTag(eventType.name()) != null && !bundle.containsKey("MarketType");
                    } else if (bundle.getBoolean("Custom")) {
                        eventType = EventType.FINANCE_LIST_MANAGER;
                        has = fragmentManager.findFragmentByTag(eventType.name()) != null;
                    }

                    if (has) {
                        fragmentManager.popBackStack(eventType.name(), 0);
                    } else {
                        // "SpecialGroup" defaults to false, which selects
                        // FinanceListManagerViewPager; true selects FinanceColumnFragment. Either
                        // one is committed under whatever eventType now holds.
                        f = (bundle.getBoolean("SpecialGroup", false)) ? new FinanceColumnFragment() : new FinanceListManagerViewPager();
                    }
                    break;
                case FINANCE_LIST_EDIT_MANAGER:
                    if (CommonInfo.stockIndex == 3) {      //  台灣版財經指數編輯
                        f = new FinanceListEditFragment();
                    } else {                                //  非台灣版財經指數編輯
                        f = new FinanceListEditFragment();
                    }
                    break;
                case QUOTE_COLUMN_SETTING:
                    if (CommonInfo.stockIndex == 3) {      //  台灣版報價欄位設定
                        f = new FinanceListColumnSettingFragment();
                    } else {                                //  非台灣版報價欄位設定
                        f = new FinanceListColumnSettingFragment();
                    }
                    break;
                case DECISION:
                    if (CommonInfo.stockIndex == 3) {
                        f = new DecisionFrameListFragment();
                    } else {
                        f = new DecisionFrameFragment();
                    }
                    break;
                case WEB_AFTER_VIEW:
                    f = new WebNewsFragment();
                    break;
                case TYPE_QUOTE:
                    if (CommonInfo.stockIndex == 3) {
                        f = new TypeQuoteV3Fragment();
                    } else {
                        f = new TypeQuoteFrame2();
                    }
                    break;
                case TYPE_QUOTE_STAGE_THREE:
                    f = new TypeQuoteV3Fragment();
                    break;
                case FUTURE_SEARCH:
                    // Writes into the caller's bundle, which must be non-null. The value reaches
                    // StockSearchFragment as part of its arguments, and the caller's bundle keeps
                    // it afterwards. FUTURE_SEARCH and OPTION_SEARCH differ only in this value.
                    bundle.putString("MarketType", "03");
                    f = new StockSearchFragment();
                    break;
                case OPTION_SEARCH:
                    bundle.putString("MarketType", "04");
                    f = new StockSearchFragment();
                    break;

                case TYPE_QUOTE_LIST:
                    f = new TypeQuoteListFragment();
                    break;
                case TYPE_QUOTE_LIST_KIND:
                    f = new TypeQuoteListFragment2();
                    break;
                case INDEX_FUNDS_FLOW_PORTRAIT:
                    f = new FundsFlowFragment2();
                    break;
                case INDEX_FUNDS_FLOW_LANDSCAPE:
                    f = new LandscapeFragment();
                    break;
                case JIANG_BO_DIAGRAM:
                    f = new ChartDiagramFragment();
                    break;
                case L_MB_MTK:
                    f = new NewsDetailFrame();
                    break;
                case L_MB_MTK_CONTENT:
                    f = new ZoomableNewsFragment();
                    break;
                case SMART_CHOOSE_STOCK:
                    if (CommonInfo.stockIndex == 3) {      //  台灣版智慧選股
                        f = new SmartChooseStockFragment2();
                    } else {                                //  非台灣版智慧選股
                        f = new SmartChooseStockFragment();
                    }
                    break;
                case FUNDATION_INFO:
                    f = new FundListFragment();
                    break;
                case FUNDATION_QUERY_RESULT:
                    f = new FondationListFragment2();
                    break;
                case FONDATION_QUERY:
                    f = new FundQueryFragment();
                    break;
                case FUNDATION_ITEM_DETAIL_FRAME:
                    f = new FundDetailFragment();
                    break;
                case FUNDATION_QUERY_RANK_RESULT_FRAME:
                    f = new FundationRankFragment();
                    break;
                case FONDATION_LIST_EDIT:
                    f = new FondationEditFragment();
                    break;
                case FONDATION_STATEMENT_OF_INCONE_CALCULATOR:
                    f = new FondationProfitCalculatorPage();
                    break;
                case UNDERWRITING_BALLOT:
                    f = new UnderwritingBallotFragment();
                    break;
                case SYSTEM_SETTING_OFFLINEPUSH_SCREEN_INOUT_KBAR:
                    f = new OfflinePushSettingFragment();
                    break;
                case SYSTEM_SETTING_PUSH_MESSAGE_SETTING:
                    f = new PushMessageSettingFragment();
                    break;
                case PHONE_INFO:
                    f = new PhoneStatusFragment();
                    break;
                case CHARGE_SETTING:
                    f = new TelecomChargeSettingFragment();
                    break;

                // 個人訊息_行動密碼下單_編輯行動密碼
                case MOBILE_AUTHORIZE_SETTING:
                    f = new MobileAuthorizeSettingFrame();
                    break;
                // 個人訊息_行動密碼下單_修改手機號碼
                case MOBILE_AUTHORIZE_CHANGE_NUMBER:
                    f = new MobileAuthorizeChangePage();
                    break;
                // 個人訊息_行動密碼下單_停用行動密碼
                case MOBILE_AUTHORIZE_DELETE:
                    f = new MobileAuthorizePrecautionsFragment();
                    break;

                case ALERT_SETTING:
                    f = new DialogHost();
                    break;
                case AUTO_LOGOUT_SETTING:
                    f = new OfflineSettingFragment();
                    break;
                case CERTIFICATION_NOTICE_MESSAGE_SETTING:
                    f = new CertificationNoticeFragment();
                    break;
                case APP_WIDGET_UPDATE_CYCLE:
                    f = new WidgetUpdateSettingFragment();
                    break;
                case FINANCE_NEWS_LIST:
                    f = new NewsListFragment();
                    break;
                case FINANCE_NEWS_DETAIL:
                    // Written fully qualified because the imported
                    // com.drateto.function.news.NewsDetailFragment, used for NEWS_CHANNEL_DETAIL,
                    // has the same simple name. Events in this file reach these two different
                    // classes.
                    f = new com.drateto.function.NewsDetailFragment();
                    break;
                case PERSONAL_MESSAGE_LIST:
                    if (CommonInfo.stockIndex == 3) {      //  台灣版個人訊息列表
                        f = new MessageCenterFragment();
                    } else {                                //  非台灣版個人訊息列表
                        f = new PersonalMessageListFragment();
                    }
                    break;

                case SHOW_WEB_VIEW:
                    f = new ShowWebView();
                    break;
                case SHOW_WEB_URL:
                    f = new WebPageFragment();
                    break;
                case TECHNIQUE_DIAGRAM:
                    f = new PanelChartFragment();
                    break;
                case TECHNIQUE_DIAGRAM_AFTER:
                    f = new StockChartPage();
                    break;
                case ALERT_CONDITION:
                    f = new AlertConditionFragment();
                    break;
                case ALERT_CONDITION_SETTING:
                    if (CommonInfo.stockIndex == 3) {      //  台灣版警示條件設定頁
                        f = new AlertConditionSettingFragment2();
                    } else {                                //  非台灣版警示條件設定頁
                        f = new AlertConditionSettingFragment2();
                    }
                    break;
                case ALERT_NOTIFICATION: {           // 行動警示
                    //  依據不同機型進入不同警示頁面.
                    if (CommonInfo.stockIndex == 3) {
                        f = new AlertNotificationFragment();
                    } else if (CommonInfo.stockIndex == 0) {
                        f = new AlertNotificationFragment();
                    } else {
                        f = new AlertNotificationFragment();
                    }
                }
                break;

                case SYSTEM_SETTING_CUSTOM://設定
                    if (CommonInfo.stockIndex == 3) {
                        f = new SystemSettingCustomFragment2();
                    } else {
                        f = new SystemSettingCustomFragment();
                    }
                    break;

                case NEW_SYSTEM_SETTING://設定
                    if (activity instanceof FragmentProvider)
                        f = ((FragmentProvider) activity).createFragment(EventType.NEW_SYSTEM_SETTING);
                    break;

                case STOCK_OPTION://個股選擇權
                    if (CommonInfo.stockIndex == 3) {
                        f = new StockOptionFragment();
                    } else {
                        f = new StockOptionV2();
                    }
                    break;

                case STOCK_OPTION_LIST_V2://百大權證選擇頁V2
                    if (CommonInfo.stockIndex == 3) {
                        f = new WarrantTypeFragment();
                    } else {
                        f = new WarrantTypeList();
                    }
                    break;

                case STOCK_OPTION_TARGET:
                    f = new OptionTargetFragment();
                    break;
                case WARRANT_FILTER://大全權證
                    if (CommonInfo.stockIndex == 3) {
                        f = new WarrantFilterFragment2();
                    } else {
                        f = new WarrantFilterFragment();
                    }
                    break;
                case WARRANT_POPULAR_RANK://百大權證排行
                    if (CommonInfo.stockIndex == 3) {
                        f = new WarrantPopularRankFragment2();
                    } else {
                        f = new WarrantPopularRankFragment();
                    }
                    break;
                case RISK_HEDGING://風險對沖
                    f = new RiskHedgingFragment();
                    break;
                case RISK_HEDGING_TABLE:
                    f = new RiskHedgingResultFragment();
                    break;
                case STOCK_OPTION_CACULATOR:
                    if (CommonInfo.stockIndex == 3) {
                        f = new WarrantCalculatorFragment2();
                    } else {
                        f = new WarrantCalculatorFragment();
                    }
                    break;
                case STOCK_OPTION_CACULATOR_RESULT:
                    if (CommonInfo.stockIndex == 3) {
                        f = new WarrantCalculatorResultFragment();
                    } else {
                        f = new WarrantCalculatorResultFragment();
                    }
                    break;
                case RT_DIAGRAM:
                    f = new RtDiagramFragment();
                    break;
                case OVER_SEA_MENU:
                    f = new MenuFragment();
                    break;
                case OVER_SEA_SUB_MENU:
                    f = new OverSeaSubMenuFragment();
                    break;
                case OVER_SEA_OPTION_MENU:
                    f = new OverSeaOptionFrame();
                    break;
                case OVER_SEA_OPTION_SUB_MENU:
                    f = new OverSeaSubMenuFrame();
                    break;
                case OVER_SEA_OPTION_T:
                    f = new OptionTFrameFragment2();
                    break;
                case STOCK_NEWS_LIST:
                    f = new StockNewsListFragment();
                    break;
                case STOCK_NEWS_DETAIL:
                    f = new StockNewsDetailFragment();
                    break;
                case FINANCE_INVESTMENT:
                    if (CommonInfo.stockIndex == 3) {
                        // For stockIndex 3 the stored "FINANCE_TOOL_TAB_INDEX" decides the class:
                        // a missing key or 0 selects StockGroupAdapter, and any other value
                        // selects InvestCalculatingFragment2. Other stockIndex values always get
                        // FinanceToolsFragment.
                        EncryptedPreferences sp = new EncryptedPreferences(activity);
                        sp.initDefault();
                        if (sp.getInt("FINANCE_TOOL_TAB_INDEX", 0) == 0) {
                            f = new StockGroupAdapter();
                        } else {
                            f = new InvestCalculatingFragment2();
                        }
                    } else {
                        f = new FinanceToolsFragment();
                    }
                    break;
                case EXCLUDE_DR_CALCULATOR:
                    if (CommonInfo.stockIndex == 3) {
                        f = new StockGroupAdapter();
                    } else {
                        f = new StockGroupAdapter();
                    }
                    break;
                case INVEST_CALCULATOR:
                    if (CommonInfo.stockIndex == 3) {
                        f = new InvestCalculatingFragment2();
                    } else {
                        f = new InvestCalculatingFragment();
                    }
                    break;
                case INVEST_ADD_PRODUCT:
                    if (CommonInfo.stockIndex == 3) {
                        f = new InvestCalcPage();
                    } else {
                        f = new InvestCalcPanel();
                    }
                    break;
                case INVEST_CLOSE_POSITION:
                    f = new InvestClosePositionFragment();
                    break;
                case INVEST_SEARCH:
                    f = new InvestSearchFragment();
                    break;

                case DETAIL_QUOTE_FRAME:
                    f = new DetailQuoteFrame();
                    break;
                case BEST_FIVE_FRAME:
                    f = new BestFiveFrame();
                    break;
                case TRANSACTIONDETAIL:
                    if (useCache || CommonInfo.stockIndex == 0) {
                        f = new TransactionDetailFragment();
                    } else {
                        f = new TransactionDetailFragment();
                    }
                    break;
                case TRANSACTIONDETAIL_COLUMN_SETTING:
                    f = new TransactionDetailColumnSetting();
                    break;
                case STOCK_INFO_MENU:
                    f = new StockInfoMenuFragment();
                    break;
                case NEW_STOCKDETAIL_STOCK_INFO_MENU:
                    f = new StockDetailMenuFragment2();
                    break;
                case CROSS_EXCHANGEV2:
                    // This is the DealerPageListener in this package.
                    // NEWSTOCKDETAIL_NATIVESTOCKINFO_V2 below builds the
                    // stockinfo.DealerPageListener class, which is a different class.
                    f = new DealerPageListener();
                    break;
                case RULE_CONFIRM:
                    f = new RuleConfirmFragment();
                    break;
                case RULE_CONFIRMV2:
                    f = new TvixDisclaimerFragment();
                    break;
                case ADD_CUSTOM_LIST:
                    f = new AddCustomListFragment();
                    break;
                case PERSONAL_MESSAGE_DETAIL:
                    f = new PersonalMessageDetailFragment();
                    break;
                case INTERNATIONAL_LIST_EDIT_MANAGER:
                    f = new InternationalListEditFragment();
                    break;
                case STOCK_NOTE:
                    f = new NoteBookPage();
                    break;
                case STICK_OPTION_SOS:
                    f = new StockOptionSosFragment();
                    break;
                case APP_EXCUTE_SETTING:
                    f = new AppExcuteSettingFragment();
                    break;
                case APP_EXCUTE_SETTING_SUB:
                    f = new AppExcuteSettingFragment();
                    break;


                case SHORT_CUT_EDIT_MANAGER://快捷清單編輯
                    f = new ShortCutEditFragment();
                    break;
                case STOCK_DETAIL_LAYOUT_EDIT://股票詳情版面編輯
                    f = new StockDetailLayoutEditFragment();
                    break;
                case QUOTE_PRICE:                // 報價試算
                    f = new QuotePriceFragment();
                    break;
                case FINANCE_ANALYSIS:     //  財務分析
                    f = new FinanceAnalysisPage();
                    break;
                case TREND_ANALYSIS:
                    f = new TrendAnalysisFrame();
                    break;
                case MINUTE_PRICE:
                    // This case tests stockIndex 0, not 3. 0 selects DealVolumeFragment3; every
                    // other value, 3 included, selects MinutePriceStage3Fragment.
                    if (CommonInfo.stockIndex == 0) {
                        f = new DealVolumeFragment3();
                    } else {
                        f = new MinutePriceStage3Fragment();
                    }
                    break;
                case STOCK_DETAIL_V3_PAGE:
                    f = new CompositeStockFragment();
                    break;
                case F10:
                    f = new F10Fragment();
                    break;
                case SUBSCRIPTION_PREFECTURE:
                    if (CommonInfo.stockIndex == 3) {
                        f = new SubscriptionPrefectureFrame();
                    } else {
                        f = new SubscriptionPrefectureFragment();
                    }
                    break;
                case SUBSCRIPTION_PREFECTURE_DETAIL:
                    if (CommonInfo.stockIndex == 3) {
                        f = new SubscriptionDetailFragment();
                    } else {
                        f = new SubscriptionPrefectureDetailFragment();
                    }
                    break;
                case SUBSCRIPTION_PREFECTURE_ALERT:
                    if (CommonInfo.stockIndex == 3) {
                        f = new SubscriptionPrefectureAlertFragment();
                    } else {
                        f = new SubscriptionPrefectureAlertFragment();
                    }
                    break;
                case ACTIVE_BACK_SETTING:
                    if (CommonInfo.stockIndex == 3) {
                        f = new ActionBarMenuFragment();
                    } else {
                        f = new BackActionBarFragment();
                    }
                    break;
                case STOCK_DETAIL:
                    // Modes 0, 1 and 2 are handled explicitly, and any other value, such as 3,
                    // falls to ClassicalQuotedMainFragment. Mode 1 reads CommonInfo.useCache
                    // directly: true selects StockDetailFrameOld and false selects
                    // StockDetailFrame, the same class mode 0 uses.
                    if (showMode == 0) {         //  行動版
                        f = new StockDetailFrame();
                    } else if (showMode == 1) {  //  可點交易
                        if (CommonInfo.useCache) {        //  有快取
                            f = new StockDetailFrameOld();
                        } else {               //  無快取
                            f = new StockDetailFrame();
                        }
                    } else if (showMode == 2) {  //  不可點交易
                        // Mode 2 reads the bundle, so it must be non-null. Unless
                        // "isOddFinanceList" is true, the two stored keys are removed before
                        // StockDetailFrameDouble is created. Odd-lot finance lists keep whatever
                        // values are stored.
                        if (!bundle.getBoolean("isOddFinanceList", false)) {
                            EncryptedPreferences sp = new EncryptedPreferences(activity);
                            sp.initDefault();
                            sp.remove("StockDetailFrameUpCurrentPage")
                                    .remove("StockDetailFrameDownCurrentPage");
                        }
                        f = new StockDetailFrameDouble();
                    } else {                     //  台版
                        f = new ClassicalQuotedMainFragment();
                    }
                    break;
                case SYSTEM_SETTING_MODE_SWITCH:
                    f = new ShowModeSwitchFragment();
                    break;
                case TYPE_QUOTE_US:
                    if (CommonInfo.stockIndex == 3) {      //  台湾版美股行情
                        f = new TypeQuoteListFragment3();
                    } else {                                //  非台湾版美股行情
                        f = new UsQuoteTypeFragment();
                    }
                    break;
                case TYPE_QUOTE_HK:
                    if (CommonInfo.stockIndex == 3) {      //  台湾版港股行情
                        f = new MenuListFragment();
                    } else {                                //  非台湾版港股行情
                        f = new SubBrokerageOrderPage();
                    }
                    break;
                case TYPE_QUOTE_CN:
                    if (CommonInfo.stockIndex == 3) {      //  台湾版陆股行情
                        f = new QuoteTypeSettingFragment();
                    } else {                                 //  非台湾版陆股行情
                        f = new TypeQuoteCnFragment();
                    }
                    break;
                case SECURITIES_NOTIFICATION: //券商公告
                    f = new SecuritiesWebFragment();
                    break;
                case FINANCE_ANALYSIS_V2:     //  财务分析
                    f = new FinanceAnalysisV2Fragment();
                    break;
                case TREND_ANALYSIS_V2:     //  趋势预测
                    f = new TrendAnalysisV2Fragment();
                    break;
                case FUND:
                    f = new FundListFragment();
                    break;

                case COOPERATION_AREA_MENU:
                    f = new CooperationAreaFragment();
                    break;

                case COOPERATION_AREA_SUB_MENU:
                    f = new CooperationAreaSubMenuFragment();
                    break;

                case COOPERATION_AREA_DETAIL:
                    f = new CooperationAreaDetail();
                    break;
                case DECLARATION:
                    f = new DeclarationFragment();
                    break;
                case ELEC_VOTE:
                    f = new app.vote.VoteFirstFragment();
                    break;
                case TRADERISKAGREEMENT:
                    f = new TradeRiskAgreementFragment();
                    break;

                case EASY_HOMEPAGE:
                    f = new HomeFragment();
                    break;
                case EASY_SELFCHOOSE:
                    f = new SelfChooseFragment();
                    break;
                case EASY_PRICE:
                    f = new PriceTabFragment();
                    break;
                case EASY_INFORMATION:
                    f = new InfoNewsFragment();
                    break;
                case EASY_ABOUTME:
                    // EASY_ABOUTME builds the same class that SYSTEM_SETTING_CUSTOM uses when
                    // stockIndex is not 3. The two are still tagged and stacked under their own
                    // event names.
                    f = new SystemSettingCustomFragment();
                    break;
                case NEW_EASY_MENU:
                    f = new MainTabFragment();
                    break;
                case NEW_EASY_EDIT:
                    f = new InfoSortEditFragment();
                    break;
                case NEW_SELF_EDIT:
                    f = new SelfPageTabsFragment();
                    break;

                case NOTICEINFO://活动公告
                    f = new NoticeSettingFragment();
                    break;

                case PROMOTION_AREA://活动专区
                    if (activity instanceof FragmentProvider)
                        f = ((FragmentProvider) activity).createFragment(EventType.PROMOTION_AREA);
                    break;

                case PROMOTION_AREA_DETAIL://活动专区详情
                    if (activity instanceof FragmentProvider)
                        f = ((FragmentProvider) activity).createFragment(EventType.PROMOTION_AREA_DETAIL);
                    break;

                case CS_CENTER://设定中心
                    f = new SettingCenterFragment();
                    break;
                case SMART_EDIT_CONDITION_GROUP:
                    f = new SmartEditGroup();
                    break;
                case SMART_ADD_CONDITION_GROUP:
                    f = new SmartAddGroupFragment();
                    break;
                case SMART_CONTENT_CHOOSE_PAGE:
                    f = new SmartGroupFragment();
                    break;
                case SMART_HOME_PAGE:
                    f = new SmartChooseFragment();
                    break;
                case SMART_ALREADY_CORSSDAY_DEL://已删除个股
                    f = new CrossDayDeletedPage();
                    break;
                case SMART_GROUP_HISTORY:
                    f = new HistoryFragment();
                    break;
                case SMART_GROUP_CHANGE_FRAM:
                    f = new SmartConditionFragment();
                    break;


                case NEW_STOCK_DETAIL:
                    // A fragment from the provider is preferred. A null from the provider, or an
                    // activity that is not a provider, falls back to NewStockDetailFragment, so
                    // this case never leaves f null.
                    if (activity instanceof FragmentProvider) {
                        f = ((FragmentProvider) activity).createFragment(EventType.NEW_STOCK_DETAIL);
                        if (f == null) {
                            f = new NewStockDetailFragment();
                        }
                    } else {
                        f = new NewStockDetailFragment();
                    }

                    break;

                case NEW_STOCK_DETAIL_SETTING:
                    f = new StockDetailOrderFragment();
                    break;

                case NATIVE_SP_NEWCORP:
                    f = new SpNewCorpFragment();
                    break;

                case NATIVE_SP_NEW_MDEALER:
                    f = new DealerFragment();
                    break;
                // 分點進出
                case NATIVE_BROKERAGE_BUYSELL:
                    f = new BrokerageBuySellFragment();
                    break;
                case NEWSTOCKDETAIL_NATIVESTOCKINFO_V2:
                    // Fully qualified to reach the stockinfo class rather than the
                    // DealerPageListener in this package used by CROSS_EXCHANGEV2.
                    f = new stockinfo.DealerPageListener();
                    break;

                case NEWSTOCKDETAIL_NATIVESPCORP:
                    f = new InstitutionalInvestorFragment();
                    break;
                case NEWSTOCKDETAIL_NATIVESPBROKER:
                    f = new BrokerEntryExitFragment();
                    break;
                //零股內頁
                case ODD_LOT_DETAIL:
                    f = new OddLotFrame();
                    break;
                //零股類別
                case ODD_SECTION:
                    f = new OddSectionTabFrame();
                    break;
                //零股財經證券列表
                case ODD_FINANCE_LIST:
                    f = new FinanceListManagerV22();
                    break;
                case SUB_BROKERAGE_ORDER:
                    f = new SubBrokerageOrder();
                    break;
                case SKIN_SETTING:
                    f = new SkinSettingFragment();
                    break;

                case NATIVE_AFTER_DETAIL_VIEW:
                    f = new FinancialStatementFrame();
                    break;
                case NEWS_CHANNEL:
                    f = new NewsChannelFragment();
                    break;
                case NEWS_CHANNEL_SEARCH:
                    f = new NewsChannelSearchFragment();
                    break;
                case NEWS_CHANNEL_SUB_CATEGORY:
                    // NEWS_CHANNEL and NEWS_CHANNEL_SUB_CATEGORY build the same class. The
                    // separate event names give each page its own tag and back-stack entry.
                    f = new NewsChannelFragment();
                    break;
                case NEWS_CHANNEL_DETAIL:
                    f = new NewsDetailFragment();
                    break;
                case NEWS_CHANNEL_EDIT_SUBSCRIBE:
                    f = new NewsChannelEditSubscribe();
                    break;

                case VIDEO_CHANNEL_DETAIL:
                    f = new VideoChannelDetailV2();
                    break;

                case STOCK_NEWS_LIST_V2:
                    f = new StockNewsListV2();
                    break;
                case STOCK_NEWS_DETAIL_V2:
                    f = new StockNewsDetailV2();
                    break;

                default:
                    // 其他eventType交由插件處理
                    f = PluginRegistry.pagePlugin.createFragment(activity, eventType);
                    if (f == null) {
                        f = new DefaultFragment();
                    }
                    break;
            }
        }
        // f can still be null here in two kinds of case. One is a FragmentProvider case that got
        // nothing; the other is a reuse case that popped the back stack instead of building a
        // fragment. In the reuse cases the DefaultFragment created here is recorded but not
        // committed, because has is true.
        if (f == null) {
            f = new DefaultFragment();
        }
        BehaviorUtility.getInstance();
        // Runs for every navigation, reused pages included. It receives the possibly renamed
        // eventType and the bundle as edited above, before commitFragment adds the "EventType"
        // keys to it.
        BehaviorUtility.addFragmentBehavior(activity, eventType, f, bundle);
        // When has is true, the popBackStack issued above already brings back the open page;
        // committing too would stack a second copy on top of it.
        if (!has)
            FragmentNavigator.commitFragment(activity, fragmentManager, eventType, f, bundle, targetFragment, requestCode, container);

    }


    /**
     * Posts the work to a Handler instead of running it now, so the transaction starts after the
     * current message finishes. It runs in queue order with any popBackStack already issued by
     * showPage and with earlier posted commits. Everything inside run() is in the try: a failure,
     * such as a null b throwing at putInt, is printed and no page is shown.
     */
    public static void commitFragment(final Activity act, final FragmentManager fm, final EventType eventType, final Fragment f,
                                      final Bundle b, final Fragment targetF, final int requestCode, final int container) {

        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called on a thread that has one, normally the main thread. On a thread without a Looper
        // the constructor throws here, outside the try, before anything is posted.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String page = eventType.name();
                    FragmentTransaction txn = fm.beginTransaction();
                    // Both keys go into the same Bundle object the caller passed, so the caller
                    // sees them too. The ordinal depends on the declaration order of EventType and
                    // changes if constants are reordered; the stored name does not.
                    b.putInt("EventType", eventType.ordinal());
                    b.putString("EventTypeName", eventType.name());
                    // The whole bundle becomes the arguments, including the "AddFragment" and
                    // "Back" flags that are read from it below.
                    f.setArguments(b);

                    if (page.equals(EventType.MENU.name())) {
                        if (fm.getBackStackEntryCount() > 0) {
                            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    }
                    if (targetF != null) {
                        // Only showPage callers that pass a target get this; showFragment always
                        // passes null.
                        f.setTargetFragment(targetF, requestCode);
                    }

                    // "AddFragment" true adds the page on top of whatever the container already
                    // holds. The default false uses replace, which removes the container's current
                    // fragments first. Both branches tag the fragment with eventType.name(), the
                    // tag that showPage's findFragmentByTag checks look for.
                    if (b.getBoolean("AddFragment", false)) {
                        txn.add(container, f, eventType.name());
                    } else {
                        txn.replace(container, f, eventType.name());
                    }
                    // "Back" defaults to true, so a normal page gets its own back-stack entry
                    // named after its event. A MENU page never gets one through this branch.
                    if (b.getBoolean("Back", true) && !page.equals(EventType.MENU.name())) {
                        NetLog.log("BackStack=" + eventType.name());
                        txn.addToBackStack(eventType.name());
                    } else {
                        // 返回棧只剩MENU時不再加入返回棧
                        int count = fm.getBackStackEntryCount();
                        if (count > 0) {
                            if (!(count == 1 && fm.getBackStackEntryAt(0).getName() != null && fm.getBackStackEntryAt(0).getName().equals("MENU"))) {
                                txn.addToBackStack(eventType.name());
                            }
                            fm.popBackStack();
                        }
                    }
                    // commitAllowingStateLoss commits even after the activity has saved its state,
                    // where commit would throw. Such a transaction is not in the saved state and
                    // is lost if the activity is recreated.
                    txn.commitAllowingStateLoss();
                } catch (Exception e) {
                    // By the time this runs showPage has already returned, so the caller gets no
                    // signal. The page simply does not change, and the stack trace is the only
                    // trace of the failure.
                    e.printStackTrace();
                }
            }
        });
    }


}
