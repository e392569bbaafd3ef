package com.drateto.function.kotlin.subbrokerage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.prefs2.EncryptedPreferences;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.variable.object.CommonInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 18: the US sub-brokerage deep link opens the application form from the server's form host. */
@RunWith(RobolectricTestRunner.class)
public class SubBrokerageOrderTest {

    @Test
    public void applyFormLinkOpensTheFormPageOfTheServersHost() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // the form host as LoginManager stores it from the server list reply ("qac")
        EncryptedPreferences settings = new EncryptedPreferences(activity);
        settings.initDefault();
        settings.putString("qac", "https://forms.example/");
        CommonInfo.pendingUri = "drateto://open?DratetoAction=ussapplyform&wvprops=US1";

        assertTrue(activity.dispatchSubBrokerageOrder());
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(page), page instanceof SubBrokerageOrder);
        WebView form = page.getView().findViewById(R.id.webView);
        assertEquals("https://forms.example/public/v1/uss/form", Shadows.shadowOf(form).getLastLoadedUrl());
    }
}
