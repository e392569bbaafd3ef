/*
 * Dispatches a navigation request carried in a Bundle to a screen of a FragmentActivity.
 * FunctionType picks one of three routes: the login manager, the login web view, or the event
 * manager, which keys off FunctionEvent. For events, the activity, cast to IFunction, first finds
 * or creates a fragment by name. When it gets one, a switch decides whether an existing page is
 * popped back into view or the new fragment is committed. When it gets none, a long table maps
 * each event name to a fixed EventType for FragmentNavigator.showPage, and a few events do their
 * own fragment-manager work instead.
 */
package app.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.net.NetworkManager;
import app.prefs2.EncryptedPreferences;

import com.drateto.function.FragmentNavigator;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import app.prefs.PrefKeys;
import com.drateto.variable.object.trade.SeldaRexMarket;
import com.drateto.variable.utility.AppConfigHelper;

import java.util.ArrayList;

/**
 * Holds only static members, so callers use it without an instance. navigate is the single public
 * entry point, and shouldReuseFragment is the shared test it uses to bring back a page the
 * fragment manager already holds.
 */
public class FunctionNavigator {

    /**
     * Routes one request and returns nothing. Its results show only as fragment transactions, back
     * stack pops, preference writes and network calls. bundle must be non-null, since its first
     * use is a containsKey call on it. For the event path, activity must implement IFunction or
     * the cast throws ClassCastException. Most committed pages go to containerId, while the login
     * pages and the menu go to ViewIds.content_frame. fragment and requestCode are passed through
     * unchanged to FragmentNavigator.
     */
    public static void navigate(FragmentActivity activity, FragmentManager fm, int containerId,
                                Bundle bundle, Fragment fragment, int requestCode) {
        // A bundle without a FunctionType key is ignored entirely: nothing is logged, shown or
        // written.
        if (bundle.containsKey("FunctionType")) {
            String key = bundle.getString("FunctionType");
            // containsKey is true even when the stored value is null. A key that is present but
            // holds a null string therefore stops here, before the equals calls below.
            if (key == null) return;
            NetLog.log("FunctionType:" + key);
            if (key.equals("LoginManager")) {
                // Only the Back flag is sent. Nothing else from the incoming bundle reaches the
                // login manager page, and the page goes into ViewIds.content_frame rather than the
                // containerId argument.
                Bundle financeBundle = new Bundle();
                financeBundle.putBoolean("Back", false);
                FragmentNavigator.showPage(activity, fm, EnumSet.EventType.LOGIN_MANAGER, financeBundle, fragment, requestCode, ViewIds.content_frame);
            } else if (key.equals("LoginWebView")) {
                Bundle LoginWebViewBundle = new Bundle();
                LoginWebViewBundle.putBoolean("Back", false);
                // ErrorMsg and WebContent are copied from the incoming bundle. Bundle.getString
                // returns null for an absent key, so a missing value is passed on as null rather
                // than skipped.
                LoginWebViewBundle.putString("ErrorMsg", bundle.getString("ErrorMsg"));
                LoginWebViewBundle.putString("WebContent", bundle.getString("WebContent"));
                // Like the login manager, this page uses ViewIds.content_frame and a fresh bundle
                // with Back false, regardless of containerId.
                FragmentNavigator.showPage(activity, fm, EnumSet.EventType.LOGIN_WEBVIEW, LoginWebViewBundle, fragment, requestCode, ViewIds.content_frame);
            } else if (key.equals("EventManager")) {
                // FunctionEvent names the target for the event path. Without it there is nothing
                // to route, so the method returns with no side effects.
                String functionEvent = bundle.getString("FunctionEvent");
                if (functionEvent == null) return;
                Bundle configBundle;
                // Config is optional. When present, its bundle becomes the arguments for the
                // target page. Otherwise an empty bundle is used, so the put below always has a
                // bundle to write to.
                if (bundle.containsKey("Config")) {
                    configBundle = bundle.getBundle("Config");
                } else {
                    configBundle = new Bundle();
                }
                // The event name is written into the config bundle. Whichever page is created,
                // committed or shown therefore receives it along with the caller's other settings.
                configBundle.putString("FunctionEvent", functionEvent);
                // The activity supplies lookup, creation, parsing, getFragment and loadState
                // through IFunction. findFragment is tried first, and createFragment only when
                // that returns null. If both give null, control drops to the else branch holding
                // the hard-coded event table further down.
                IFunction param = (IFunction) activity;
                Fragment targetFragment = param.findFragment(functionEvent);
                if (targetFragment == null) {
                    // createFragment receives configBundle, which by now already carries
                    // FunctionEvent.
                    targetFragment = param.createFragment(functionEvent, configBundle);
                }
                if (targetFragment != null) {
                    // Exactly one behavior path runs per routed fragment. With showTooltip set,
                    // the context is set first and then the whole config bundle is passed.
                    // Otherwise only the event name is recorded.
                    if (CommonInfo.showTooltip == true) {
                        BehaviorUtility.getInstance().setContext(activity);
                        BehaviorUtility.getInstance().addFunctionBehavior(activity, configBundle);
                    } else {
                        BehaviorUtility.getInstance().addEvent(activity, functionEvent);
                    }
                    // isExistFragment decides the final step: true pops back to an existing page
                    // of eventType, and false commits targetFragment. It starts false, so any
                    // event the switch does not handle is committed as a new page.
                    boolean isExistFragment = false;
                    // The activity's parse gives the default page type. The switch below overrides
                    // it for Accounts, SO_Order and FinanceListManager, while the Menu case keeps
                    // the parsed value.
                    EnumSet.EventType eventType = param.parseEvent(functionEvent);
                    switch (functionEvent) {
                        case "Accounts":
                            eventType = EnumSet.EventType.ACCOUNTS;
                            // Accounts is brought back whenever shouldReuseFragment allows it. For
                            // example, with no Reset flag and an ACCOUNTS page already tagged in
                            // fm, the pop after the switch returns to that page instead of adding
                            // a second one.
                            isExistFragment = shouldReuseFragment(configBundle, fm, eventType);
                            break;
                        case "SO_Order":
                            eventType = EnumSet.EventType.SO_ORDER;
                            // When an order page already exists and no Reset is requested, a
                            // non-empty SODATA array forces a rebuild instead of a plain pop. An
                            // empty or absent array falls through to the break, and the SO_Order
                            // check after the switch then pops back to the existing page.
                            if (shouldReuseFragment(configBundle, fm, eventType) == true) {
                                String[] soData = configBundle.getStringArray("SODATA");
                                if (soData != null && soData.length > 0) {
                                    // A new EncryptedPreferences is initialised with initDefault
                                    // before the write. orderFromAccount is set true before the
                                    // order page is rebuilt.
                                    EncryptedPreferences sp = new EncryptedPreferences(activity);
                                    sp.initDefault();
                                    sp.putBoolean("orderFromAccount", true);
                                    // The old order fragment is removed in its own transaction,
                                    // and the back stack is popped down to the SO_ORDER entry.
                                    // Flag 0 leaves that entry in place, so the new targetFragment
                                    // is committed where the old page was, with configBundle still
                                    // carrying SODATA.
                                    if (fm.findFragmentByTag(eventType.name()) != null) {
                                        FragmentTransaction delTransact = fm.beginTransaction();
                                        delTransact.remove(fm.findFragmentByTag(eventType.name())).commit();
                                    }
                                    fm.popBackStack(eventType.name(), 0);
                                    // Back is forced false for the rebuilt order page. The return
                                    // skips the generic commit after the switch, so the page is
                                    // not committed twice.
                                    configBundle.putBoolean("Back", false);
                                    FragmentNavigator.commitFragment(activity, fm, eventType, targetFragment, configBundle, fragment, requestCode, containerId);
                                    return;
                                }
                            }
                            break;
                        case "FinanceListManager":
                            // Internation is read from the outer bundle, not from configBundle.
                            // When it is set, INTERNATIONAL is always committed as a new page,
                            // because isExistFragment stays false on this path.
                            if (bundle.getBoolean("Internation")) {
                                eventType = EnumSet.EventType.INTERNATIONAL;
                            } else {
                                // Only a Custom finance list can be brought back. Any other
                                // finance list request is committed new as
                                // FINANCE_LIST_TYPE_QUOTE.
                                if (configBundle.getBoolean("Custom") == true) {
                                    eventType = EnumSet.EventType.FINANCE_LIST_MANAGER;
                                    isExistFragment = shouldReuseFragment(configBundle, fm, eventType);
                                } else {
                                    eventType = EnumSet.EventType.FINANCE_LIST_TYPE_QUOTE;
                                }
                            }
                            break;
                        case "Menu":
                            // The count is read before any pop. popBackStack only queues the pop,
                            // so the check below still sees how deep the stack was when the
                            // request arrived.
                            int count = activity.getSupportFragmentManager().getBackStackEntryCount();
                            try {
                                // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack
                                // entry. FragmentManager throws IllegalStateException once state
                                // has been saved, and the catch lets routing carry on in that
                                // case.
                                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            } catch (IllegalStateException e) {
                                e.getStackTrace();
                            }
                            // With no fragment tagged MENU, the menu is installed as the root page
                            // and the method returns. When one exists, the stack is only cleared
                            // again, and control reaches the generic commit after the switch with
                            // the parsed event type.
                            if (fm.findFragmentByTag(EnumSet.EventType.MENU.name()) == null) {
                                if (count > 0) {
                                    try {
                                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    } catch (IllegalStateException e) {
                                        e.getStackTrace();
                                    }
                                }
                                // The transaction is begun on the activity's own support fragment
                                // manager and targets ViewIds.content_frame. It therefore does not
                                // depend on the fm and containerId arguments.
                                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                                transaction.replace(ViewIds.content_frame, targetFragment, EnumSet.EventType.MENU.name());
                                // These three behavior calls run between building and committing
                                // the menu transaction, in this order: beginSession,
                                // flushDeferred, then the Menu event key.
                                BehaviorUtility.getInstance().beginSession();
                                BehaviorUtility.getInstance().flushDeferred();
                                BehaviorUtility.getInstance().addEventByKey("Menu");
                                // The menu replacement is kept off the back stack, so with the
                                // stack just cleared it becomes the bottom page.
                                // commitAllowingStateLoss lets it commit even after state is
                                // saved, where a plain commit would throw.
                                transaction.disallowAddToBackStack();
                                transaction.commitAllowingStateLoss();
                                return;
                            } else {
                                try {
                                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                } catch (IllegalStateException e) {
                                    e.getStackTrace();
                                }
                            }
                            break;
                    }

                    // SO_Order is checked again after the switch because its case returns only on
                    // the rebuild path. For example, with an existing order page, no Reset and an
                    // empty SODATA array, this sets isExistFragment, so the page is popped back
                    // rather than duplicated.
                    if (functionEvent.equals("SO_Order")) {
                        // An existing order page is brought back instead of adding another one
                        eventType = EnumSet.EventType.SO_ORDER;
                        if (shouldReuseFragment(configBundle, fm, eventType)) {
                            isExistFragment = true;
                        }
                    }

                    // Popping with flag 0 removes the entries above the named one and leaves that
                    // page on top. isExistFragment is true only when shouldReuseFragment has
                    // already found a fragment with that tag.
                    if (isExistFragment) {
                        fm.popBackStack(eventType.name(), 0);
                    } else {
                        // Every event that is not reused ends here, including the default case,
                        // INTERNATIONAL, and a Menu request whose menu already existed.
                        FragmentNavigator.commitFragment(activity, fm, eventType, targetFragment, configBundle, fragment, requestCode, containerId);
                    }
                } else {
                    // Reached only when the activity could neither find nor create a fragment for
                    // the event. Events map by exact string to an EventType. A name that matches
                    // no branch is dropped without any page, log or error.
                    if (functionEvent.equals("RestartProgram")) {
                        // Restart runs in a fixed order: record the event, clear listeners, remove
                        // sockets, disconnect, and only then reconnect through FunctionRouter.
                        // Reconnecting therefore starts after every teardown call has returned.
                        BehaviorUtility.getInstance().addEvent(activity, functionEvent);
                        NetworkManager.getInstance().clearNetworkListeners();
                        NetworkManager.getInstance().removeAllSockets();
                        NetworkManager.getInstance().disconnectAll2();
                        FunctionRouter.connectToServer(activity);
                    } else if (functionEvent.equals("IndexQuoteFrame")) {
                        // From here, nearly every branch hands configBundle, the caller's fragment
                        // and requestCode, and the containerId argument to showPage. Only the
                        // EventType differs between branches.
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.INDEX_QUOTE, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("TypeQuoteFrame")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.TYPE_QUOTE, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("TypeQuoteFrameStageThree")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.TYPE_QUOTE_STAGE_THREE, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("TypeQuoteListFrame")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.TYPE_QUOTE_LIST, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("TypeQuoteListFrameKind")){
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.TYPE_QUOTE_LIST_KIND, configBundle, fragment, requestCode, containerId);
                    }else if (functionEvent.equals("FinanceListManager")) {
                        // With stockIndex 3, the finance list page depends on a saved mode. The
                        // migration runs before the read, so the mode comes from the migrated
                        // setting. A missing key reads as 0.
                        if(CommonInfo.stockIndex == 3) {
                            EncryptedPreferences sp = new EncryptedPreferences(activity);
                            sp.initDefault();
                            AppConfigHelper.migrateFinanceListMode(activity);
                            int mode = sp.getInt("FinanceListMode", 0);
                            bundle.putBoolean("Internation", true);

                            // Route based on saved mode
                            if (mode == 0) {
                                // Mode 0 turns showTimeAxis on and opens the V3 manager. Mode 1
                                // opens the simple V3 page. Any other value, such as 2 or a
                                // negative number, opens the big quote V3 page. Both of those last
                                // two clear showTimeAxis.
                                CommonInfo.showTimeAxis = true;
                                FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FINANCE_LIST_MANAGER_V3, configBundle, fragment, requestCode, containerId);
                            } else if (mode == 1) {
                                CommonInfo.showTimeAxis = false;
                                FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FINANCE_LIST_MANAGER_SIMPLE_V3, configBundle, fragment, requestCode, containerId);
                            } else {
                                CommonInfo.showTimeAxis = false;
                                FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FINANCE_LIST_MANAGER_BIG_QUOTE_V3, configBundle, fragment, requestCode, containerId);
                            }
                        } else {
                            // Any other stockIndex opens the V2 finance list manager without
                            // looking up a saved mode or changing showTimeAxis.
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FINANCE_LIST_MANAGERV2, configBundle, fragment, requestCode, containerId);
                        }
                    } else if (functionEvent.equals("FinanceListEditManager")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FINANCE_LIST_EDIT_MANAGER, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("SystemSettingCustom")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SYSTEM_SETTING_CUSTOM, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("NewSystemSetting")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NEW_SYSTEM_SETTING, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("OfflinePushSetting") ||
                            functionEvent.equals("Screen") || functionEvent.equals("FinanceInOut") ||
                            functionEvent.equals("FinanceKBar")) {
                        // Four event names share one page type: OfflinePushSetting, Screen,
                        // FinanceInOut and FinanceKBar. The page can tell them apart only through
                        // the FunctionEvent written into configBundle earlier.
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SYSTEM_SETTING_OFFLINEPUSH_SCREEN_INOUT_KBAR, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("PushMessageSetting")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SYSTEM_SETTING_PUSH_MESSAGE_SETTING, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("Phone")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.PHONE_INFO, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("Charge")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.CHARGE_SETTING, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("FinanceListColumn")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.QUOTE_COLUMN_SETTING, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("MobileAuthorize")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.MOBILE_AUTHORIZE_SETTING, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("MobileAuthorizeChangeNumber")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.MOBILE_AUTHORIZE_CHANGE_NUMBER, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("Precautions")) {
                        // Precautions maps to MOBILE_AUTHORIZE_DELETE, not to a page type named
                        // after itself.
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.MOBILE_AUTHORIZE_DELETE, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("WidgetUpdateSetting")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.APP_WIDGET_UPDATE_CYCLE, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("Menu")) {
                        // This Menu path mirrors the switch case. It takes the fragment from the
                        // activity's getFragment, since targetFragment is null on this branch, and
                        // again reads the count from the activity's manager before any pop.
                        int count = activity.getSupportFragmentManager().getBackStackEntryCount();
                        EnumSet.EventType event = EnumSet.EventType.MENU;
                        if (fm.findFragmentByTag(event.name()) == null) {
                            if (count > 0) {
                                // The stack is cleared before the menu is installed only when it
                                // holds at least one entry.
                                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            }
                            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                            // getFragment supplies the menu instance, which is tagged MENU so the
                            // check above finds it on the next Menu request.
                            Fragment f = param.getFragment();
                            transaction.replace(ViewIds.content_frame, f, event.name());
                            BehaviorUtility.getInstance().beginSession();
                            BehaviorUtility.getInstance().flushDeferred();
                            BehaviorUtility.getInstance().addEventByKey("Menu");
                            transaction.disallowAddToBackStack();
                            transaction.commitAllowingStateLoss();
                        } else {
                            // When a MENU fragment already exists, the stack is only cleared and
                            // no new menu is committed. The IllegalStateException after saved
                            // state is caught as in the switch path.
                            try {
                                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            } catch (IllegalStateException e) {
                                e.getStackTrace();
                            }
                        }
                    } else if (functionEvent.equals("SystemInfoFrame")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SYSTEM_INFO, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("PATENT")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.PATENT, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("L_MB_MTK1") || functionEvent.equals("L_MB_MTK2") ||
                            functionEvent.equals("L_MB_" + CommonInfo.appVersion.toUpperCase() + "1") || functionEvent.equals("L_MB_" + CommonInfo.appVersion.toUpperCase() + "2")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.L_MB_MTK, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("L_MB_MTK_CONTENT")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.L_MB_MTK_CONTENT, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("SYSTEM_VERSION")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SYSTEM_VERSION, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("SYSTEM_AGREEMENT")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SYSTEM_AGREEMENT, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("OfflinePushDescription")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.OFFLINE_PUSH_DESCRIPTION, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("FutureFrame")) {
                        // The order page flag is read from the outer bundle, defaulting to false,
                        // and copied into configBundle, since only configBundle reaches the page.
                        boolean isOrderPageV2 = bundle.getBoolean("isOrderPageV2", false);
                        configBundle.putBoolean("isOrderPageV2", isOrderPageV2);
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FUTURE, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("FutureSearchFrame")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FUTURE_SEARCH, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("OptionSearchFrame")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.OPTION_SEARCH, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("OptionFrameList")) {
                        // Same copy as for FutureFrame: isOrderPageV2 is false whenever the caller
                        // did not set it in the outer bundle.
                        boolean isOrderPageV2 = bundle.getBoolean("isOrderPageV2", false);
                        configBundle.putBoolean("isOrderPageV2", isOrderPageV2);
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.OPTION, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("OptionTFrame")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.OPTION_T, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("InternationalFrame")) {
                        // When stockIndex is 3, InternationalFrame uses the same saved-mode
                        // routing as FinanceListManager, so both names reach the same three V3
                        // pages and set showTimeAxis the same way.
                        if(CommonInfo.stockIndex == 3) {
                            EncryptedPreferences sp = new EncryptedPreferences(activity);
                            sp.initDefault();
                            AppConfigHelper.migrateFinanceListMode(activity);
                            int mode = sp.getInt("FinanceListMode", 0);
                            bundle.putBoolean("Internation", true);

                            // Route based on saved mode
                            if (mode == 0) {
                                CommonInfo.showTimeAxis = true;
                                FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FINANCE_LIST_MANAGER_V3, configBundle, fragment, requestCode, containerId);
                            } else if (mode == 1) {
                                CommonInfo.showTimeAxis = false;
                                FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FINANCE_LIST_MANAGER_SIMPLE_V3, configBundle, fragment, requestCode, containerId);
                            } else {
                                CommonInfo.showTimeAxis = false;
                                FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FINANCE_LIST_MANAGER_BIG_QUOTE_V3, configBundle, fragment, requestCode, containerId);
                            }
                        } else {
                            // Any other stockIndex opens the INTERNATIONAL page directly.
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.INTERNATIONAL, configBundle, fragment, requestCode, containerId);
                        }
                    } else if (functionEvent.equals("NewsFrame")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NEWS, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("StockNewsList")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.STOCK_NEWS_LIST, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("StockNewsDetail")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.STOCK_NEWS_DETAIL, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("AlertNotification")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.ALERT_NOTIFICATION, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("AfterMarketInfoFrame")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.MARKET_INFO, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("WebAfterViewV2")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.WEB_AFTER_VIEW_V2, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("NativeAfterViewV2")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NATIVE_AFTER_VIEW_V2, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("NewStockDetail_NativeAfterViewV2")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NEWSTOCKDETAIL_NATIVE_AFTER_VIEW_V2, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("DecisionFrame")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.DECISION, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("WebAfterView")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.WEB_AFTER_VIEW, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("FundationInfoFrame")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FUNDATION_INFO, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("FondationQueryResult")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FUNDATION_QUERY_RESULT, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("FundationItemDetailFrame")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FUNDATION_ITEM_DETAIL_FRAME, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("FondationQueryRankResultFrame")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FUNDATION_QUERY_RANK_RESULT_FRAME, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("FondationQuery")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FONDATION_QUERY, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("FondationListEdit")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FONDATION_LIST_EDIT, configBundle, fragment, requestCode, containerId);
                    } else if (functionEvent.equals("FondationRealizedProfitCalculator")) {
                        FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FONDATION_STATEMENT_OF_INCONE_CALCULATOR, configBundle, fragment, requestCode, containerId);
                    } else if (!functionEvent.equals("")) {
                        if (functionEvent.equals("StockDetail")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.STOCK_DETAIL, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("ClassicTransactionDetailColumnSetting")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.TRANSACTIONDETAIL_COLUMN_SETTING, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("IndexFundsFlowPortrait")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.INDEX_FUNDS_FLOW_PORTRAIT, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("IndexFundsFlowLandscape")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.INDEX_FUNDS_FLOW_LANDSCAPE, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("JiangBoDiagram")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.JIANG_BO_DIAGRAM, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("SmartChooseStock")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SMART_CHOOSE_STOCK, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("FundationInfoFrame")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FUNDATION_INFO, configBundle, fragment,  requestCode, containerId);
                        } else if (functionEvent.equals("UnderwritingBallot")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.UNDERWRITING_BALLOT, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("AlertConditionSetting")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.ALERT_CONDITION_SETTING, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("AlertSetting")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.ALERT_SETTING, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("FinanceNewsList")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FINANCE_NEWS_LIST, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("FinanceNewsDetail")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FINANCE_NEWS_DETAIL, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("PersonalMessageList")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.PERSONAL_MESSAGE_LIST, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("WebAuction")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.WEB_AUCTION, configBundle, fragment, requestCode, containerId);
                        }
                        else if(functionEvent.equals("TrendAnalysis")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.TREND_ANALYSIS, configBundle, fragment, requestCode, containerId);
                        }
                        else if(functionEvent.equals("FinanceAnalysis")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FINANCE_ANALYSIS, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("TechniqueDiagram")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.TECHNIQUE_DIAGRAM, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("TechniqueDiagramAfter")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.TECHNIQUE_DIAGRAM_AFTER, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("ShowWebView")) {
                            // ShowWebView and ShowWebUrl open the same SHOW_WEB_VIEW page type,
                            // while ShowWebUrl2 opens SHOW_WEB_URL.
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SHOW_WEB_VIEW, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("ShowWebUrl")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SHOW_WEB_VIEW, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("ShowWebUrl2")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SHOW_WEB_URL, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("StockOption")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.STOCK_OPTION, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("StockOptionListV2")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.STOCK_OPTION_LIST_V2, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("StockOptionTarget")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.STOCK_OPTION_TARGET, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("WarrantFilter")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.WARRANT_FILTER, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("WarrantPopularRank")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.WARRANT_POPULAR_RANK, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("StockOptionCalculator")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.STOCK_OPTION_CACULATOR, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("StockOptonCalculateResult")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.STOCK_OPTION_CACULATOR_RESULT, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("RTDiagram")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.RT_DIAGRAM, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("OverSeaMenu")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.OVER_SEA_MENU, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("OverSeaSubMenu")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.OVER_SEA_SUB_MENU, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("OverSeaOptionMenu")) {
                            // OverSeaOptionMenu shows no page itself. It builds a new EventManager
                            // request for OptionTFrame whose Config lists a single function id and
                            // name, selects index 0 and sets isOSF, then hands that request to the
                            // activity's loadState.
                            Bundle systemMsg = new Bundle();
                            systemMsg.putString("FunctionType", "EventManager");
                            Bundle data = new Bundle();

                            ArrayList<String> fundationIDs = new ArrayList<>();
                            fundationIDs.add("FTXO");
                            ArrayList<String> fundationNames = new ArrayList<>();
                            fundationNames.add("歐台選");
                            data.putStringArrayList("functionIDs", fundationIDs);
                            data.putStringArrayList("functionNames", fundationNames);
                            // selected indexes the parallel functionIDs and functionNames lists.
                            // Each list holds one entry, so 0 picks the only id together with its
                            // name.
                            data.putInt("selected", 0);
                            data.putBoolean("isOSF", true);
                            systemMsg.putString("FunctionEvent", "OptionTFrame");

                            systemMsg.putBundle("Config", data);
                            // The incoming configBundle is not forwarded here; only the newly
                            // built request goes to loadState.
                            param.loadState(systemMsg);
                        } else if (functionEvent.equals("OverSeaOptionSubMenu")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.OVER_SEA_OPTION_SUB_MENU, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("OverSeaOptionTFrame")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.OVER_SEA_OPTION_T, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("FinanceInvestment")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FINANCE_INVESTMENT, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("ExcludeDRCalculator")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.EXCLUDE_DR_CALCULATOR, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("InvestCalculating")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.INVEST_CALCULATOR, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("InvestAddProduct")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.INVEST_ADD_PRODUCT, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("InvestClosePosition")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.INVEST_CLOSE_POSITION, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("InvestSearch")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.INVEST_SEARCH, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("MinutePrice")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.MINUTE_PRICE, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("StockInfoMenu")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.STOCK_INFO_MENU, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("NewStockDetail_StockInfoMenu")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NEW_STOCKDETAIL_STOCK_INFO_MENU, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("AlertCondition")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.ALERT_CONDITION, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("CrossExchangeV2")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.CROSS_EXCHANGEV2, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("RuleConfirm")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.RULE_CONFIRM, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("RuleConfirmV2")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.RULE_CONFIRMV2, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("ChargeFragment")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.CHARGE, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("AddCustomList")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.ADD_CUSTOM_LIST, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("PersonalMessageDetail")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.PERSONAL_MESSAGE_DETAIL, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("InternationalListEditManager")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.INTERNATIONAL_LIST_EDIT_MANAGER, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("StockDetailLayoutEdit")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.STOCK_DETAIL_LAYOUT_EDIT, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("InvestUnrealizeColumn")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.INVEST_UNREALIZE_COLUMN, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("InvestRealizeColumn")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.INVEST_REALIZE_COLUMN, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("SO_Order")) {
                            // In this table SO_Order is reached only when the activity produced no
                            // fragment. It is shown through showPage without the reuse and SODATA
                            // rebuild rules of the switch above.
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SO_ORDER, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("ODDLOT_Order")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.ODDLOT_ORDER, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("FO_Order_Future")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FO_ORDER_FUTURE, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("FO_Order_Option")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FO_ORDER_OPTION, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("FO_Order_Stop")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FO_ORDER_STOP, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("FO_Order_Touch")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FO_ORDER_TOUCH, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("GO_Order")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.GO_ORDER, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("EO_Order")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.EO_ORDER, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("EO_Order_Future")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.EO_ORDER_FUTURE, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("EO_Order_Option")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.EO_ORDER_OPTION, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("ShortCutEditManager")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SHORT_CUT_EDIT_MANAGER, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("AppExcuteSetting")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.APP_EXCUTE_SETTING, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("AppExcuteSettingSub")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.APP_EXCUTE_SETTING_SUB, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("InvestCalculatingV3")) {
                            // Two V3 names reuse the page types of older events:
                            // InvestCalculatingV3 opens INVEST_CALCULATOR, and
                            // ExcludeDRCalculatorV3 opens EXCLUDE_DR_CALCULATOR.
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.INVEST_CALCULATOR, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("ExcludeDRCalculatorV3")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.EXCLUDE_DR_CALCULATOR, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("SubscriptionPrefecture")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SUBSCRIPTION_PREFECTURE, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("SubscriptionPrefectureDetail")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SUBSCRIPTION_PREFECTURE_DETAIL, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("SubscriptionPrefectureAlert")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SUBSCRIPTION_PREFECTURE_ALERT, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("PiecemealDeal")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.PIECEMEAL_DEAL, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("AccountManager")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.ACCOUNT_MANAGER, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("PersonalInfo")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.PERSONAL_INFO, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("AccountEditor")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.ACCOUNT_EDITOR, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("AccountSequence")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.ACCOUNT_SEQUENCE, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("ShowHtmlPage")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SHOW_HTML_PAGE, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("Accounts")) {           //turn back to Accounts page
                            // Accounts pops back to an existing ACCOUNTS page when one is tagged
                            // and opens a new page only otherwise. Unlike the switch path, this
                            // check ignores the Reset flag and does not call hasFragment.
                            if (fm.findFragmentByTag(EnumSet.EventType.ACCOUNTS.name()) != null) {
                                fm.popBackStack(EnumSet.EventType.ACCOUNTS.name(), 0);
                            } else {
                                FragmentNavigator.showPage(activity, fm, EnumSet.EventType.ACCOUNTS, configBundle, fragment, requestCode, containerId);
                            }
                        }else if (functionEvent.equals("AccountsDetail")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.ACCOUNTS_DETAIL, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("ActiveBack")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.ACTIVE_BACK_SETTING, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("BranchMapList")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.BRANCH_MAP_LIST, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("WEB_GOOGLE_MAP")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.WEB_GOOGLE_MAP, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("TypeQuoteUS")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.TYPE_QUOTE_US, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("TypeQuoteHK")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.TYPE_QUOTE_HK, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("TypeQuoteCN")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.TYPE_QUOTE_CN, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("SECURITIES_NOTIFICATION")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SECURITIES_NOTIFICATION, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("SecretiesManage")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SECURITIES_MANAGE, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("SecretiesManageVoice")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SECURITIES_MANAGE_VOICE, configBundle, fragment, requestCode, containerId);
                        } else if (functionEvent.equals("ElecVote")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.ELEC_VOTE, configBundle, fragment, requestCode, containerId);
                        }else if (functionEvent.equals("FinanceAnalysisV2")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FINANCE_ANALYSIS_V2, configBundle, fragment, requestCode, containerId);
                        }else if (functionEvent.equals("TrendAnalysisV2")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.TREND_ANALYSIS_V2, configBundle, fragment, requestCode, containerId);
                        }else if(functionEvent.equals("ShowMode")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SYSTEM_SETTING_MODE_SWITCH, configBundle, fragment, requestCode, containerId);
                        }else if(functionEvent.equals("MiriRex")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FINGER_TOUCH, configBundle, fragment, requestCode, containerId);
                        }else if(functionEvent.equals("MiriRexAccount")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FINGER_TOUCH_ACCOUNT, configBundle, fragment, requestCode, containerId);
                        }else if(functionEvent.equals("VideoPlatform")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.VIDEO_PLATFORM, configBundle, fragment, requestCode, containerId);
                        } else if(functionEvent.equals("CooperationAreaMenu")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.COOPERATION_AREA_MENU, configBundle, fragment, requestCode, containerId);
                        } else if(functionEvent.equals("CooperationAreaSubMenu")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.COOPERATION_AREA_SUB_MENU, configBundle, fragment, requestCode, containerId);
                        } else if(functionEvent.equals("CooperationAreaDetail")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.COOPERATION_AREA_DETAIL, configBundle, fragment, requestCode, containerId);
                        } else if(functionEvent.equals(PrefKeys.declarationEvent)){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.DECLARATION, configBundle, fragment, requestCode, containerId);
                        } else if(functionEvent.equals("TradeRiskAgreement")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.TRADERISKAGREEMENT, configBundle, fragment, requestCode, containerId);
                        }else if(functionEvent.equals("DratetoChannel")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.DRATETO_CHANNEL, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("HomePage")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.EASY_HOMEPAGE, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("SelfChoose")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.EASY_SELFCHOOSE, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("EasyPrice")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.EASY_PRICE, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("EasyInformation")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.EASY_INFORMATION, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("AboutMe")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.EASY_ABOUTME, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("DratetoChannel")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.DRATETO_CHANNEL, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("NewEasyMenu")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NEW_EASY_MENU, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("EditEasyManager")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NEW_EASY_EDIT, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("SelfEditEasyFram")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NEW_SELF_EDIT, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("Noticeinformation")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NOTICEINFO, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("Promotion_area")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.PROMOTION_AREA, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("Promotion_area_detail")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.PROMOTION_AREA_DETAIL, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("CSCenter")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.CS_CENTER, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("StockDog")){
                            // StockDog and, further down, NewStockDetail both open
                            // COOPERATION_AREA_SUB_MENU.
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.COOPERATION_AREA_SUB_MENU, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("OfficialAccount")){
                        }else if(functionEvent.equals("SmartChooseEdit")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SMART_EDIT_CONDITION_GROUP, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("SmartChooseAdd")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SMART_ADD_CONDITION_GROUP, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("SmartContentPage")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SMART_CONTENT_CHOOSE_PAGE, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("SmartHomePage")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SMART_HOME_PAGE, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("SmartAlreadyCorssDay")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SMART_ALREADY_CORSSDAY_DEL, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("SmartGroupHistoryFragment")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SMART_GROUP_HISTORY, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("SmartGroupChangeFram")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SMART_GROUP_CHANGE_FRAM, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("NewStockDetail")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.COOPERATION_AREA_SUB_MENU, configBundle,fragment, requestCode,containerId);
                        } else if(functionEvent.equals("NewStockDetailSetting")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NEW_STOCK_DETAIL_SETTING, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("AutoLogout")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.AUTO_LOGOUT_SETTING, configBundle,fragment, requestCode,containerId);
                        } else if(functionEvent.equals("CertificationNoticeMessage")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.CERTIFICATION_NOTICE_MESSAGE_SETTING, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("NativeSpNewCorp")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NATIVE_SP_NEWCORP, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("NativeSpNewMDealer")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NATIVE_SP_NEW_MDEALER, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("NativeBrokerageBuySell")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NATIVE_BROKERAGE_BUYSELL, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("NewStockDetail_NativeStockInfo_V2")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NEWSTOCKDETAIL_NATIVESTOCKINFO_V2, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("NewStockDetail_NativeSpCorp")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NEWSTOCKDETAIL_NATIVESPCORP, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("NewStockDetail_NativeSpBroker")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NEWSTOCKDETAIL_NATIVESPBROKER, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("StockWarrantRiskHedging")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.RISK_HEDGING, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("StockWarrantRiskHedgingTable")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.RISK_HEDGING_TABLE, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("WatchTradeAccount")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.WATCH_TRADE_ACCOUNT, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("AddWatchTradeAccount")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.ADD_WATCH_TRADE_ACCOUNT, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("ShowTradeWebUrl")){
                            // ShowTradeWebUrl and ShowInternalWebUrl share the SHOW_TRADE_WEBURL
                            // page, which can tell them apart only by the FunctionEvent in
                            // configBundle.
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SHOW_TRADE_WEBURL, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("ShowInternalWebUrl")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SHOW_TRADE_WEBURL, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("FO_Order_Touch_Futures")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FO_ORDER_TOUCH_FUTURES, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("FO_Order_Touch_Option")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.FO_ORDER_TOUCH_OPTION, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("SeldaRex")){
                            // marketType must hold a SeldaRexMarket parcelable. A missing key
                            // reads as null, and null or any market not listed below matches no
                            // branch, so nothing is shown.
                            SeldaRexMarket type = configBundle.getParcelable("marketType");
                            if (type == SeldaRexMarket.STOCK) {
                                // Each of the four listed markets opens its own speed order page
                                // type: STOCK, TW_FUTURES, TW_OPTIONS and OVERSEAS_FUTURES.
                                FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SPEED_ORDER_STOCK, configBundle,fragment, requestCode,containerId);
                            }else if (type == SeldaRexMarket.TW_FUTURES) {
                                FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SPEED_ORDER_FUTURES, configBundle,fragment, requestCode,containerId);
                            }else if (type == SeldaRexMarket.TW_OPTIONS) {
                                FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SPEED_ORDER_OPTION, configBundle,fragment, requestCode,containerId);
                            }else if (type == SeldaRexMarket.OVERSEAS_FUTURES) {
                                FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SPEED_ORDER_OVERSEAS_FUTURES, configBundle, fragment, requestCode, containerId);
                            }
                        }else if(functionEvent.equals("StockSeldaRex")){
                            // The per-market names open the same speed order pages as SeldaRex but
                            // never read marketType, so their configBundle needs no parcelable.
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SPEED_ORDER_STOCK, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("FuturesSeldaRex")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SPEED_ORDER_FUTURES, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("OptionSeldaRex")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SPEED_ORDER_OPTION, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("OverSeasSeldaRex")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SPEED_ORDER_OVERSEAS_FUTURES, configBundle,fragment, requestCode,containerId);
                        } else if(functionEvent.equals("SeldaRexPreference")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SPEED_ORDER_PREFERENCE, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("SeldaRexFinanceListEdit")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SPEED_ORDER_FINANCE_LIST_EDIT, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("OddLotDetail")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.ODD_LOT_DETAIL, configBundle,fragment, requestCode,containerId);
                        }
                        else if (functionEvent.equals("OddQuoteTabPageFrame")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.ODD_SECTION, configBundle, fragment, requestCode, containerId);
                        }
                        else if (functionEvent.equals("OddFinanceListManager")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.ODD_FINANCE_LIST, configBundle, fragment, requestCode, containerId);
                        }else if(functionEvent.equals("SubBrokerageOrder")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SUB_BROKERAGE_ORDER, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("SkinSetting")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.SKIN_SETTING, configBundle,fragment, requestCode,containerId);
                        }else if(functionEvent.equals("NativeAfterDetailView")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NATIVE_AFTER_DETAIL_VIEW, configBundle,fragment, requestCode,containerId);
                        }else if (functionEvent.equals("NewsChannel")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NEWS_CHANNEL, configBundle,fragment, requestCode,containerId);
                        }else if (functionEvent.equals("NewsChannelSearch")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NEWS_CHANNEL_SEARCH, configBundle,fragment, requestCode,containerId);
                        }else if (functionEvent.equals("NewsChannelSubCategory")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NEWS_CHANNEL_SUB_CATEGORY, configBundle,fragment, requestCode,containerId);
                        }else if (functionEvent.equals("NewsChannelDetail")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NEWS_CHANNEL_DETAIL, configBundle,fragment, requestCode,containerId);
                        }else if (functionEvent.equals("NewsChannelEditSubscribe")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.NEWS_CHANNEL_EDIT_SUBSCRIBE, configBundle,fragment, requestCode,containerId);
                        }else if (functionEvent.equals("VideoChannelDetail")){
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.VIDEO_CHANNEL_DETAIL, configBundle,fragment, requestCode,containerId);
                        } else if (functionEvent.equals("StockNewsListV2")) {
                            // The V2 stock news names open their own V2 page types. The older
                            // StockNewsList and StockNewsDetail names are handled earlier in the
                            // chain and are unaffected.
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.STOCK_NEWS_LIST_V2, configBundle,fragment, requestCode,containerId);
                        } else if (functionEvent.equals("StockNewsDetailV2")) {
                            FragmentNavigator.showPage(activity, fm, EnumSet.EventType.STOCK_NEWS_DETAIL_V2, configBundle,fragment, requestCode,containerId);
                        }
                    }
                }
            }
        }
    }

    // True when no reset is requested and an existing page of this type can be brought back
    private static boolean shouldReuseFragment(Bundle configBundle, FragmentManager fragmentManager, EnumSet.EventType eventType) {
        // Three checks run in order and stop at the first failure: no Reset flag (an absent flag
        // reads false), a fragment tagged with the event type's name, then
        // FragmentNavigator.hasFragment. With Reset true, the result is false without querying the
        // manager, so the caller commits a fresh page.
        return !configBundle.getBoolean("Reset", false)
                && fragmentManager.findFragmentByTag(eventType.name()) != null
                && FragmentNavigator.hasFragment(fragmentManager, eventType);
    }
}
