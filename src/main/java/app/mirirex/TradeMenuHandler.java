package app.mirirex;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.plugin.PagePlugin;
import app.trade.order.OrderEstimatePage;
import app.trade.order.SplitOrderFragment;

import com.drateto.securities.object.Properties;
import com.drateto.trade.account.AccountEditFragment;
import com.drateto.trade.account.AccountManagerFragment;
import com.drateto.trade.account.AccountPasswordFragment;
import com.drateto.trade.account.AccountSequenceFragment;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.AccountsFragment;
import com.drateto.trade.account.CaManageFragment;
import com.drateto.trade.account.SecuritiesManageFragment;
import com.drateto.trade.account.SecuritiesManageFragment2;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.WatchAccountFragment;
import com.drateto.trade.order.FoStopOrderPage;
import com.drateto.trade.order.OrderConfirmPage;
import com.drateto.trade.order.StockOrderPage;
import com.drateto.trade.secarea.BranchListFragment;
import com.drateto.trade.view.AuctionWebFragment;
import com.drateto.trade.view.MiriRexDialogFragment;
import com.drateto.trade.view.WebPageFragment;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.trade.SeldaRexMarket;

import cyrenor.SeldaRexFinanceListEditFragment;
import seldarex.FoSeldaRexPage;
import seldarex.SeldaRexFoPage;
import seldarex.SeldaRexPanel;

/**
 * The trade plug-in's pages (PluginRegistry.pagePlugin, set by AppHelper.initPlugins): creates the
 * trade pages for the event types that FragmentNavigator does not know, and opens the trade menu
 * entries that FunctionRouter hands it first.
 */
public class TradeMenuHandler implements PagePlugin {

    private Activity activity;

    public TradeMenuHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each trade page start keeps the trade-login adapter bound to the activity that shows it: the
     * adapter is a singleton and binds its activity only when it is created.
     */
    @Override
    public void onPageStart() {
        TPLibAdapter adapter = TPLibAdapter.getInstanceFor(activity);
        if (activity != null && adapter.getActivity() != activity) {
            adapter.setActivity(activity);
        }
    }

    @Override
    public Fragment createFragment(Activity activity, EnumSet.EventType eventType) {
        if (activity != null) {
            this.activity = activity;
        }
        switch (eventType) {
            case ACCOUNTS:
                return new AccountsFragment();
            case ACCOUNTS_DETAIL:
                return new AccountsDetail();
            case ACCOUNT_EDITOR:
                return new AccountEditFragment();
            case ACCOUNT_MANAGER:
                return new AccountManagerFragment();
            case ACCOUNT_SEQUENCE:
                return new AccountSequenceFragment();
            case WATCH_TRADE_ACCOUNT:
                return new WatchAccountFragment();
            case ADD_WATCH_TRADE_ACCOUNT:
                // WatchAccountFragment opens this page with INFO = "<mode>,<account>".
                return new AccountPasswordFragment();
            case PERSONAL_INFO:
                return new CaManageFragment();
            case FINGER_TOUCH:
                return new MiriRexDialogFragment();
            case FINGER_TOUCH_ACCOUNT:
                return new MiriRexFragment();
            case SECURITIES_MANAGE:
                return new SecuritiesManageFragment();
            case SECURITIES_MANAGE_VOICE:
                return new SecuritiesManageFragment2();
            case SHOW_TRADE_WEBURL:
                return new WebPageFragment();
            case WEB_AUCTION:
                return new AuctionWebFragment();
            case BRANCH_MAP_LIST:
                return new BranchListFragment();
            case SO_ORDER:
                return new SplitOrderFragment();
            case ODDLOT_ORDER:
                // the odd-lot order page (StockOrderPage takes the odd-lot mode when created)
                return new StockOrderPage();
            case GO_ORDER:
                return new OrderEstimatePage();
            case FO_ORDER_STOP:
                return new FoStopOrderPage();
            case FO_ORDER_TOUCH:
            case FO_ORDER_TOUCH_FUTURES:
            case FO_ORDER_TOUCH_OPTION:
                // the futures/options conditional (touch) order: the stop-order page's other form
                return new OrderConfirmPage();
            case SPEED_ORDER_FUTURES:
                return new SeldaRexFoPage();
            case SPEED_ORDER_OPTION:
                return new FoSeldaRexPage();
            case SPEED_ORDER_OVERSEAS_FUTURES:
                return new SeldaRexPanel();
            case SPEED_ORDER_FINANCE_LIST_EDIT:
                return new SeldaRexFinanceListEditFragment();
            default:
                return null;
        }
    }

    /**
     * Opens the speed-order ("smart order") channel: the first market of the broker's speed-order
     * markets (Properties.mode). Other ids are left to FunctionRouter.
     */
    @Override
    public boolean handleFunction(Activity activity, String id, String name, IFunction func, Bundle data) {
        if (!"BUTTOM_CHANNEL_SMARTORDER".equals(id) || func == null) {
            return false;
        }
        int mode = Properties.getInstance().mode;
        SeldaRexMarket market = null;
        if (SeldaRexMarket.containsStock(mode)) {
            market = SeldaRexMarket.STOCK;
        } else if (SeldaRexMarket.containsTwFutures(mode)) {
            market = SeldaRexMarket.TW_FUTURES;
        } else if (SeldaRexMarket.containsTwOptions(mode)) {
            market = SeldaRexMarket.TW_OPTIONS;
        } else if (SeldaRexMarket.containsOverseasFutures(mode)) {
            market = SeldaRexMarket.OVERSEAS_FUTURES;
        }
        if (market == null) {
            return false;
        }
        Bundle config = data == null ? new Bundle() : data;
        config.putParcelable("marketType", market);
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "SeldaRex");
        bundle.putBundle("Config", config);
        func.loadState(bundle);
        return true;
    }
}
