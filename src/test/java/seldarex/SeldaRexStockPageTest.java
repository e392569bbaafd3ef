package seldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.trade.order.TradeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 20: the speed-order choice lists the markets of the trade login and opens the stock price ladder. */
@RunWith(RobolectricTestRunner.class)
public class SeldaRexStockPageTest {

    @Test
    public void speedOrderChoiceOpensTheStockLadderForTheLoggedInAccount() throws Exception {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        try (TradeSession session = new TradeSession(activity, "A123456789")) {
            activity.openSeldaRex(0);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Dialog choice = ShadowDialog.getLatestDialog();
            ListView list = TradeSession.find(choice.getWindow().getDecorView(), ListView.class);
            assertEquals("證券閃電下單", list.getAdapter().getItem(0));

            list.performItemClick(null, 0, 0);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // the speed-order notice comes first; the ladder opens once it is confirmed
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TradeSession.idle(1000);
            Object page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(page + " / " + ShadowDialog.getLatestDialog(), page instanceof SeldaRexStockPage);
        }
    }
}
