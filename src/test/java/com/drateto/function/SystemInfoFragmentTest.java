package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import app.net.NetworkManager;
import com.daltafen.MyDrateto;
import com.drateto.variable.utility.AppConfigHelper;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 54: the about menu (MENU_I13) lists the server's INFO entries and opens the version page. */
@RunWith(RobolectricTestRunner.class)
public class SystemInfoFragmentTest {

    @Before
    public void noServerConnections() {
        NetworkManager.getInstance().removeAllSockets(); // the version page lists every connection an earlier test left
    }

    @Test
    public void aboutMenuListsTheInfoEntriesAndShowsTheVersionPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // INFO.txt as the server delivers it: "key;value" rows.
        try (OutputStream out = app.openFileOutput("INFO.txt", 0)) {
            out.write("INFO_Code;VERISION\r\nINFO_Name;Version\r\n".getBytes(StandardCharsets.UTF_8));
        }
        AppConfigHelper.clearCaches();
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        FunctionRouter.dispatchMenuFunction(activity, "MENU_I13", "About", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(page instanceof SystemInfoFragment);
        GridView menu = page.getView().findViewById(ViewIds.content);
        assertEquals(1, menu.getAdapter().getCount());
        assertEquals("Version", menu.getAdapter().getItem(0));

        menu.performItemClick(null, 0, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment version = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(version instanceof SystemVersionFragment);
        String appLine = ((TextView) version.getView().findViewById(R.id.system_info_item1)).getText().toString();
        assertTrue(appLine, appLine.endsWith(activity.getString(R.string.app_name)));
    }
}
