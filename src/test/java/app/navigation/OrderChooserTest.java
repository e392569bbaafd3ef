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
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.trade.order.FoOrderFuturePage;
import app.trade.order.SplitOrderFragment;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.trade.order.TradeSession;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.SqliteCacheUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: MENU_I10 lists the order types; the voice order dials the stored order number. */
@RunWith(RobolectricTestRunner.class)
public class OrderChooserTest {

    @Test
    public void orderMenuListsTheOrderTypesAndVoiceOrderDialsTheStoredNumber() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Shadows.shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0212345678")), dialer);
        SqliteCacheUtil.saveString(activity, "OrderTel", "0212345678");

        FunctionRouter.dispatchMenuFunction(activity, "MENU_I10", "下單", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = TradeSession.find(dialog.getWindow().getDecorView(), ListView.class);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add((String) list.getAdapter().getItem(i));
        assertEquals("證券下單", names.get(0));
        int voice = names.indexOf(AppConfigHelper.getMessages(activity).getProperty("ORDER_VOICE", "語音下單"));
        assertTrue(names.toString(), voice >= 0);

        list.performItemClick(list.getChildAt(voice), voice, voice);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent dial = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
    }

    @Test
    public void afterATradeLoginTheOrderNamesOpenTheirPages() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            MyDrateto activity = login.activity;
            // MENU_I10: the app's stock order page
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I10", "下單", activity, null);
            login.idle(300);
            pick("證券下單");
            login.idle(1000);
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof SplitOrderFragment);
            // BUTTOM_B51: the futures order page
            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B51", "下單", activity, null);
            login.idle(300);
            pick("期貨下單");
            login.idle(1000);
            page = login.page();
            assertTrue(String.valueOf(page), page instanceof FoOrderFuturePage);
        }
    }

    private static void pick(String name) {
        ListView list = TradeSession.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add((String) list.getAdapter().getItem(i));
        int at = names.indexOf(name);
        assertTrue(names.toString(), at >= 0);
        list.performItemClick(list.getChildAt(at), at, at);
    }
}
