package app.trade.order;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.trade.order.FoStopOrderPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A stop type picked on the stop page (期權停損下單) shows its stop price row, not hides it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FoStopOrderStopPriceRowTest {

    @Test
    public void pickingAStopTypeShowsTheStopPriceRow() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            MyDrateto activity = login.activity;
            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B51", "下單", activity, null);
            login.idle(300);
            FoOrderFuturePageTest.pick("期權停損下單");
            AppLogin.idleUntil(() -> login.page() instanceof FoStopOrderPage, 120000);
            View stop = login.page().getView();
            stop.findViewById(R.id.fo_layout_type).performClick();
            login.idle(300);
            ListView types = AppLogin.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
            types.performItemClick(types.getChildAt(0), 0, 0);
            login.idle(300);
            assertEquals(View.VISIBLE, stop.findViewById(R.id.layout_stprice).getVisibility());
        }
    }
}
