package restore;

import android.app.Activity;

import com.drateto.finance.chart.ChartGlobals;

/**
 * Gets a process that was killed in the background ready to read its saved state back: a
 * restored activity skips the first-start set-up, so the application context that the charts
 * and stores read through is set here.
 */
public class StateRestorer {

    private StateRestorer() {
    }

    public static void prepare(Activity activity) {
        ChartGlobals.appContext = activity.getApplication();
    }
}
