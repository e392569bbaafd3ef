package com.drateto.trade.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.function.ViewIds;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Job 51: the auction page (WEB_AUCTION) opens for the trade user and loads nothing without a certificate. */
@RunWith(RobolectricTestRunner.class)
public class AuctionWebFragmentTest {

    @Test
    public void auctionWithoutCertificateLoadsNoPageAndSaysWhy() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The trade login leaves its user as the current one and its broker product set.
        UserInfo user = new UserInfo();
        user.setId("A123456789");
        if (!UserGroup.getInstance().addUserAt(0, user)) {
            UserGroup.getInstance().addOrReplaceUser(user, 0);
        }
        ACCInfo.getInstance().setTPProdID(activity.getString(R.string.app_pid)); // as TPLibAdapter.setProdID does

        FunctionRouter.dispatchMenuFunction(activity, "WEB_AUCTION", "Auction", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(page instanceof AuctionWebFragment);
        WebView web = (WebView) ((ViewGroup) page.getView()).getChildAt(0);
        assertNull(Shadows.shadowOf(web).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ACCInfo.getMessage("CA_NOT_EXIT2"), ((TextView) dialog.findViewById(ViewIds.drateto_dialog_context_message)).getText().toString());
    }
}
