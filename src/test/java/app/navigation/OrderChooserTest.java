package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.trade.order.EoOrderFuturePage;
import app.trade.order.FoOrderFuturePage;
import app.trade.order.SplitOrderFragment;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.drateto.function.ViewIds;
import com.drateto.trade.order.FoStopOrderPage;
import com.drateto.trade.order.OrderConfirmPage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** After a trade login MENU_I10 lists the order types; the voice and sales orders dial the order and sales lines the login brought,
 * 證券下單, 期貨下單 and 海外期貨下單 open their order pages through the broker's order menu, and the bar's order slot (BUTTOM_B51) opens the pages of the order names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderChooserTest {

    @Test
    public void theOrderMenuListsTheOrderTypesDialsTheVoiceOrderLineAndOpensTheOrderPages() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            MyDrateto activity = login.activity;
            // a phone that dials
            Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
            Shadows.shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
            ResolveInfo dialer = new ResolveInfo();
            dialer.activityInfo = new ActivityInfo();
            dialer.activityInfo.packageName = "dialer";
            dialer.activityInfo.name = "Dialer";
            for (String tel : new String[] {"tel:0212345678", "tel:0212345699"})
                Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse(tel)), dialer);

            // MENU_I10: the order types, the stock order first, the voice order among them; it dials the
            // order line of the app session's login (PHONES)
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I10", "下單", activity, null);
            login.idle(300);
            List<String> names = names();
            assertEquals(names.toString(), "證券下單", names.get(0));
            assertTrue(names.toString(), names.contains("期貨下單") && names.contains("選擇權下單"));
            pick("語音下單");
            login.idle(300);
            Intent dial = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:0212345678", dial.getDataString());
            // 營業員電話下單 dials the login's sales line (PHONES' third)
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I10", "下單", activity, null);
            login.idle(300);
            pick("營業員電話下單");
            login.idle(300);
            assertEquals("tel:0212345699", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
            // MENU_I10's 證券下單 and 期貨下單: the broker's order menu (the trade login's LIST, FOLIST) opens
            // the sub-menu of the kind, whose row opens its order page
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I10", "下單", activity, null);
            login.idle(300);
            pick("證券下單");
            login.idle(300);
            tap("整股下單", "證券下單|整股下單|零股下單|取消");
            AppLogin.idleUntil(() -> login.page() instanceof SplitOrderFragment, 120000);
            assertTrue(String.valueOf(login.page()), login.page() instanceof SplitOrderFragment);
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I10", "下單", activity, null);
            login.idle(300);
            pick("期貨下單");
            login.idle(300);
            tap("期貨下單", "期貨下單|期貨下單|取消");
            AppLogin.idleUntil(() -> login.page() instanceof FoOrderFuturePage, 120000);
            assertTrue(String.valueOf(login.page()), login.page() instanceof FoOrderFuturePage);
            // MENU_I10's 海外期貨下單: the broker's overseas futures menu (ELIST) opens the overseas futures order page
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I10", "下單", activity, null);
            login.idle(300);
            pick("海外期貨下單");
            login.idle(300);
            tap("海外期貨下單", "海外期貨下單|海外期貨下單|取消");
            // the page's exchange and product come with the broker's reply
            AppLogin.idleUntil(() -> login.page() instanceof EoOrderFuturePage && login.page().getView() != null
                    && ((TextView) login.page().getView().findViewById(ViewIds.tv_market)).length() > 0
                    && ((TextView) login.page().getView().findViewById(ViewIds.tv_item)).length() > 0, 120000);
            assertTrue(String.valueOf(login.page()), login.page() instanceof EoOrderFuturePage);
            AppLogin.assertPage(activity.getWindow().getDecorView());

            // BUTTOM_B51 (the bar's order slot): the app's stock order page
            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B51", "下單", activity, null);
            login.idle(300);
            pick("證券下單");
            AppLogin.idleUntil(() -> login.page() instanceof SplitOrderFragment, 120000);
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof SplitOrderFragment);
            // BUTTOM_B51: the futures/options touch and stop orders (the broker's FO_TOUCH, FOSTOP)
            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B51", "下單", activity, null);
            login.idle(300);
            pick("期權條件下單");
            AppLogin.idleUntil(() -> login.page() instanceof OrderConfirmPage, 120000);
            page = login.page();
            assertTrue(String.valueOf(page), page instanceof OrderConfirmPage);
            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B51", "下單", activity, null);
            login.idle(300);
            pick("期權停損下單");
            AppLogin.idleUntil(() -> login.page() != null && login.page().getClass() == FoStopOrderPage.class, 120000);
            page = login.page();
            assertTrue(String.valueOf(page), page.getClass() == FoStopOrderPage.class);
            // BUTTOM_B51: the futures order page
            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B51", "下單", activity, null);
            login.idle(300);
            pick("期貨下單");
            AppLogin.idleUntil(() -> login.page() instanceof FoOrderFuturePage, 120000);
            page = login.page();
            assertTrue(String.valueOf(page), page instanceof FoOrderFuturePage);
        }
    }

    private static List<String> names() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = AppLogin.find(dialog.getWindow().getDecorView(), ListView.class);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add((String) list.getAdapter().getItem(i));
        return names;
    }

    /** Taps the row (button) word of the sub-menu showing its title and rows (shown). */
    private static void tap(String word, String shown) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppLogin.assertPage(root);
        assertEquals(shown, AppLogin.texts(root));
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
    }

    private static void pick(String name) {
        ListView list = AppLogin.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        int at = names().indexOf(name);
        assertTrue(names().toString(), at >= 0);
        list.performItemClick(list.getChildAt(at), at, at);
    }
}
