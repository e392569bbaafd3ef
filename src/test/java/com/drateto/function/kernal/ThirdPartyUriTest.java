package com.drateto.function.kernal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import app.plugin.PluginRegistry;
import com.daltafen.MyDrateto;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.variable.object.CommonInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Another app's drateto: link reaches MainActivity, which keeps the order it carries for the trade login. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyUriTest {

    @Before
    public void freshProcess() {
        UserGroup.resetInstance(); // no trade login yet: the link's order waits for it
        CommonInfo.debugMode = false; // the link is handled on the first resume
    }

    @Test
    public void orderLinkFromAnotherAppIsKeptForTheTradeLogin() {
        Uri link = Uri.parse("drateto://order?DratetoAction=SO&STOCKID=2330&VOL=2&BS=B&PRICE=600&MARKET=T&USERID=A123456789");
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> targets = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        assertEquals(1, targets.size());
        assertEquals(MyDrateto.class.getName(), targets.get(0).activityInfo.name);

        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class, view).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals("SO", PluginRegistry.stockService.getThirdPartyAction());
        assertEquals(link.toString(), PluginRegistry.stockService.getThirdPartyUri());
        assertEquals("SO", ACCInfo.getInstance().getUrlOrderType());
        assertEquals(Arrays.asList("2330", "2", "", "C", "B", "600", "", "", "T"), Arrays.asList(ACCInfo.getInstance().getUrlOrderData()));
        // The link is handled once: a later resume does not act on it again.
        assertNull(activity.getIntent().getData());
    }
}
