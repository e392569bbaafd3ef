/*
 * Chooses which list view the manager shows, based on the list mode stored in encrypted
 * preferences under FinanceListMode. The stored mode is first adjusted to the current refresh
 * settings and written back. A push list then picks the header, pager or grid fragment for modes
 * 0, 3 and 4, while a non-push list always uses the header fragment.
 */
package app.finance.list;

import android.content.Context;

import com.drateto.variable.object.CommonInfo;

import app.customlist2.FinanceListManager;
import app.prefs2.EncryptedPreferences;

public class FinanceListHost extends FinanceListManager {
    public FinanceListHost(Context context, boolean isPush) {
        super(context, isPush);

        EncryptedPreferences prefs = new EncryptedPreferences(context);
        prefs.initDefault();

        // Defaults to 0 when nothing is stored. Below, mode 3 becomes 4 when refreshInterval is 4
        // and timeout is not 100003, and mode 4 drops back to 0 when refreshInterval is 3.
        int mode = prefs.getInt("FinanceListMode", 0);

        // Adjust the stored list mode to the current settings
        if ((mode == 3) && (CommonInfo.timeout != 100003) && (CommonInfo.refreshInterval == 4)) {
            mode = 4;
            prefs.putInt("FinanceListMode", mode);
        } else if ((mode == 4) && (CommonInfo.refreshInterval == 3)) {
            mode = 0;
            prefs.putInt("FinanceListMode", mode);
        }

        if (isPush) {
            switch (mode) {
                case 0: {
                    this.view = new FinanceListHeaderFragment();
                    this.mode = mode;
                    break;
                }
                case 3:{
                    this.view = new FinanceListPagerFragment();
                    this.mode = mode;
                    break;
                }
                case 4:{
                    this.view = new FinanceListGridFragment();
                    this.mode = mode;
                    break;
                }
                default: {
                    this.view = new FinanceListHeaderFragment();
                    this.mode = mode;
                    // Any other mode shows the header fragment and resets the stored mode to 0,
                    // while this.mode keeps the unrecognized value, e.g. 1.
                    prefs.putInt("FinanceListMode", 0);
                }
            }
        } else {
            this.view = new FinanceListHeaderFragment();
            this.mode = mode;
        }
    }
}
