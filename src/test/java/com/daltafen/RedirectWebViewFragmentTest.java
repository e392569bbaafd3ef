package com.daltafen;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drateto.function.ViewIds;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.widget.DratetoWebViewExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 48: the broker channel page (DratetoChannel) opens its web page signed on with the trade user. */
@RunWith(RobolectricTestRunner.class)
public class RedirectWebViewFragmentTest {

    @Test
    public void channelPageSignsOnWithTheTradeUser() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The trade login leaves its user as the current one and its broker product set.
        UserInfo user = new UserInfo();
        user.setId("A123456789");
        if (!UserGroup.getInstance().addUserAt(0, user)) {
            UserGroup.getInstance().addOrReplaceUser(user, 0);
        }
        ACCInfo.getInstance().setTPProdID(activity.getString(R.string.app_pid)); // as TPLibAdapter.setProdID does

        // As a server menu entry opens it: code "channel@showActionBar@includeExtra".
        Bundle config = new Bundle();
        config.putString("code", "NEWS@Y@N");
        config.putString("name", "Broker news");
        Bundle event = new Bundle();
        event.putString("FunctionType", "EventManager");
        event.putString("FunctionEvent", "DratetoChannel");
        event.putBundle("Config", config);
        activity.loadState(event);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(page instanceof RedirectWebViewFragment);
        DratetoWebViewExt web = (DratetoWebViewExt) ((ViewGroup) page.getView().findViewById(ViewIds.content)).getChildAt(0);
        String signOn = web.getHttpPostData();
        assertTrue(signOn, signOn.contains("idno=A123456789"));
        assertTrue(signOn, signOn.contains("&channel=NEWS"));
    }
}
