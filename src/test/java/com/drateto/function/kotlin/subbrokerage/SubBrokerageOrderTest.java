package com.drateto.function.kotlin.subbrokerage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.daltafen.AppLogin;
import com.daltafen.R;
import com.drateto.function.Menu;
import com.drateto.variable.object.DeviceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/** The US sub-brokerage deep link, tapped before the trade login, waits for it and opens the application
 * form from the form host the server list named over the menu, handing the form's script the app's values and the
 * link's (a page that lists what it is handed); back leaves the form for the menu. */
@RunWith(RobolectricTestRunner.class)
public class SubBrokerageOrderTest {

    @Test
    public void applyFormLinkWaitsForTheLoginAndOpensTheFormOverTheMenu() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            // the link tapped on the login page: the running MyDrateto (singleTask) gets it as a new intent
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            instrumentation.callActivityOnPause(login.activity);
            instrumentation.callActivityOnNewIntent(login.activity,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("drateto://open?DratetoAction=ussapplyform&wvprops=US1")));
            // resumed as Android resumes it (performResume: onResume, then the pages' own onResume through onPostResume)
            ReflectionHelpers.callInstanceMethod(android.app.Activity.class, login.activity, "performResume",
                    ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "newIntent"));
            login.idle(500);
            login.tradeLogin("A123456789", "abc123");

            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof SubBrokerageOrder);
            WebView form = page.getView().findViewById(R.id.webView);
            String url = "http://" + login.server.address() + "/public/v1/uss/form";
            assertEquals(url, Shadows.shadowOf(form).getLastLoadedUrl());
            Shadows.shadowOf(form).getWebViewClient().onPageFinished(form, url);
            String preset = Shadows.shadowOf(form).getLastLoadedUrl();
            // the product's id, the device's id and the link's wvprops handed to the form's script
            assertTrue(preset, preset.startsWith("javascript:setPreFormData('CSC',") && preset.contains(",'" + DeviceConfig.setting11 + "','GPHONE',")
                    && preset.endsWith(",'US1')"));
            // the page the form host answers: the broker's form, whose setPreFormData lists the values it is handed
            java.net.URLConnection answer = new java.net.URL(url).openConnection();
            String html = new String(answer.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(html, answer.getContentType().startsWith("text/html") && html.contains("function setPreFormData(")
                    && html.contains("<ul id=\"received\">"));
            // the back key
            login.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            login.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            login.idle(500);
            assertTrue(String.valueOf(login.page()), login.page() instanceof Menu);
        }
    }
}
