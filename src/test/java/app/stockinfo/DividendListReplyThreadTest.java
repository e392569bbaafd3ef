package app.stockinfo;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.ListView;

import app.net.Listener;
import app.net.TelegramResponse;
import com.daltafen.AppLogin;
import com.daltafen.R;
import com.drateto.function.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The stock info's dividend list: a reply from the network thread changes the rows only on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DividendListReplyThreadTest {

    @Test
    public void theRowsChangeOnlyOnTheMainThread() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            DividendListFragment page = new DividendListFragment();
            Bundle arguments = new Bundle();
            arguments.putString("stkID", "2330");
            page.setArguments(arguments);
            login.activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, page).commitNow();
            login.idle(0);
            ListView list = page.getView().findViewById(ViewIds.basedata_listview);

            TelegramResponse reply = new TelegramResponse();
            reply.rawData = "{\"root\":{\"rc\":\"000\",\"item\":[{\"a\":\"2024/07/01\",\"c\":\"3.5\"}]}}".getBytes("UTF-8");
            Thread network = new Thread(() -> ((Listener) ReflectionHelpers.getField(page, "listCallback")).onMessage(reply));
            network.start();
            network.join();
            assertEquals(0, list.getAdapter().getCount());
            login.idle(300);
            assertEquals(1, list.getAdapter().getCount());
        }
    }
}
