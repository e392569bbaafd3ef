package account.dialog;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltafen.MyDrateto;
import com.drateto.securities.object.ActiveMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** An order report handed to the main activity pops up over the page with its text. */
@RunWith(RobolectricTestRunner.class)
public class ActiveMsgHelperTest {

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void orderReportPopsUpWithItsMessage() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        activity.onMessageShown(activity, new ActiveMessage("TYPE=ORDER;MKT=S;BS=B;TITLE=2330;MSG=2330 buy 1 lot accepted"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        WindowManager windows = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        boolean shown = false;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            shown |= shows(window, "2330 buy 1 lot accepted");
        }
        assertTrue("the report's pop-up shows its message", shown);
    }
}
