package cyrenor;

import app.net.Listener;

import com.drateto.trade.account.BaseFragment;

/**
 * Base of the speed-order pages (futures, options, overseas futures and their sub-classes).
 */
public abstract class BaseSeldaRexFragment extends BaseFragment implements Listener {
}
