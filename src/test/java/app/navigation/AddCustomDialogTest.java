package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.customlist.CustomGroupManager;
import app.login.LoginHandler;
import app.net.NetworkManager;
import com.daltafen.MyDrateto;
import com.drateto.function.AddCustomListFragment;
import com.drateto.function.R;
import com.drateto.variable.object.BundleListener;
import com.drateto.variable.utility.AppConfigHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.QuoteTradeServer;

/** Job 23: the bottom bar's add button asks for a product (an empty field is refused), looks it up on the quote server (stand-in), lists it, and offers the custom groups to add it to. */
@RunWith(RobolectricTestRunner.class)
public class AddCustomDialogTest {

    @Test
    public void theAddDialogLooksUpTheProductAndOffersTheGroups() throws Exception {
        QuoteTradeServer server = new QuoteTradeServer();
        server.start();
        CustomGroupManager.setCustomStockData(null);
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        NetworkManager network = NetworkManager.getInstance();
        network.removeAllSockets();
        CountDownLatch connected = new CountDownLatch(1);
        network.addNetworkListener("AddCustomDialogTest", status -> {
            if ("S".equals(status.name) && status.count == 0) connected.countDown();
        });
        network.putServerIps("S", new ArrayList<>(Arrays.asList(server.address())));
        network.connectServer("S");
        try {
            assertTrue("connected", connected.await(10, TimeUnit.SECONDS));
            // the app-session login (a device's network has a type name, which the login sends)
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            Shadows.shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
            new LoginHandler(activity, AppConfigHelper.getMessages(activity), AppConfigHelper.getConfig(activity), new BundleListener() {
                public void onResult(int type, android.os.Bundle data) { }
                public void onUpdate(int code, android.os.Bundle data) { }
            }).startLogin();
            for (int i = 0; i < 20; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B4", "加入自選", activity, null);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.dialog_button_confirm).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals("請輸入要加入自選的商品代碼或名稱", ShadowToast.getTextOfLatestToast());
            ((EditText) dialog.findViewById(R.id.add_custom_dialog_content_edit_text)).setText("2330");
            dialog.findViewById(R.id.dialog_button_confirm).performClick();

            Fragment page = null;
            for (int i = 0; i < 50 && !(page instanceof AddCustomListFragment); i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
                page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            }
            assertTrue(String.valueOf(page), page instanceof AddCustomListFragment);
            ListView rows = (ListView) page.getView();
            assertEquals(1, rows.getCount());
            assertEquals("2330  2330", rows.getAdapter().getItem(0));

            // the row's pop-up lists the custom groups to add it to (CUSTOMER_Code)
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            ListView groups = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
            assertEquals(5, groups.getCount());
        } finally {
            network.disconnectAll2();
            network.removeServer("S");
            server.stop();
        }
    }
}
