package app.trade.order;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 16: the futures and options order pages open for the logged-in futures account with the first configured product. */
@RunWith(RobolectricTestRunner.class)
public class FoOrderFuturePageTest {

    @Test
    public void futuresOrderPageOpensOnTheFirstProduct() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            MyDrateto activity = login.activity;
            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B51", "下單", activity, null);
            login.idle(300);
            pick("期貨下單");
            login.idle(1500);
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof FoOrderFuturePage);
            String shown = "|" + AppLogin.texts(page.getView()) + "|";
            System.out.println("FUTURES: " + shown);
            System.out.println("DECOR: " + AppLogin.texts(activity.getWindow().getDecorView()));
            assertTrue(shown, shown.contains("|小臺指|") && shown.contains("|買|") && shown.contains("|賣|"));
            assertTrue(shown, shown.contains("|新倉|平倉|自動|"));

            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B51", "下單", activity, null);
            login.idle(300);
            pick("選擇權下單");
            login.idle(1500);
            page = login.page();
            assertTrue(String.valueOf(page), page instanceof FoOrderOptionPage);
            shown = "|" + AppLogin.texts(page.getView()) + "|";
            System.out.println("OPTIONS: " + shown);
            assertTrue(shown, shown.contains("|臺指選擇權|") && shown.contains("|新倉|") && shown.contains("|平倉|") && shown.contains("|自動|"));
        }
    }

    private static void pick(String name) {
        ListView list = AppLogin.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add((String) list.getAdapter().getItem(i));
        int at = names.indexOf(name);
        assertTrue(names.toString(), at >= 0);
        list.performItemClick(list.getChildAt(at), at, at);
    }
}
