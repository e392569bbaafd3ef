package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.net.NetworkManager;
import com.daltafen.MyDrateto;
import com.drateto.function.AddCustomListFragment;
import com.drateto.function.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.QuoteTradeServer;

/** Job 23: the bottom bar's add button asks for a product, looks it up on the quote server (stand-in) and lists it to add. */
@RunWith(RobolectricTestRunner.class)
public class AddCustomDialogTest {

    @Test
    public void theAddDialogLooksUpTheProductAndListsItToAdd() throws Exception {
        QuoteTradeServer server = new QuoteTradeServer();
        server.start();
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        NetworkManager network = NetworkManager.getInstance();
        CountDownLatch connected = new CountDownLatch(1);
        network.addNetworkListener("AddCustomDialogTest", status -> {
            if ("S".equals(status.name) && status.count == 0) connected.countDown();
        });
        network.putServerIps("S", new ArrayList<>(Arrays.asList(server.address())));
        network.connectServer("S");
        try {
            assertTrue("connected", connected.await(10, TimeUnit.SECONDS));
            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B4", "加入自選", activity, null);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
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
        } finally {
            network.disconnectAll2();
            network.removeServer("S");
            server.stop();
        }
    }
}
