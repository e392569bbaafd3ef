package com.drateto.trade.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import app.net.Listener;
import app.net.TelegramResponse;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.securities.message.WelmeTraMsgContentView;
import com.drateto.telegram.publish.PublishTelegram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The order report the trade server pushes after an order, and the deal report after it is dealt, pop up
 * over the page one after the other, and the pop-up closes after the last; with deal reports turned off in the report
 * settings only the order report does. Robolectric's own ViewAnimator shadow starts no in-animation (whose end times
 * each report, WelmeTraMsgPopup:406) and keeps its shown index apart from the framework's, so the pop-up's rotation
 * (removeViewAt(0)) shows the first report again; the framework's ViewAnimator runs here, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CertActiveHandlerTest.FrameworkViewAnimator.class, qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class CertActiveHandlerTest {

    /** Leaves ViewAnimator (the pop-up's ViewFlipper) to the framework's code. */
    @Implements(ViewAnimator.class)
    public static class FrameworkViewAnimator extends ShadowViewGroup {
    }

    @Test
    public void orderAndDealReportsPopUpAndTheSettingsTurnDealReportsOff() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            MyDrateto activity = login.activity;
            // a buy above the stand-in's ask (2330: 130.50, limits 117 to 143): accepted and dealt at once at the ask;
            // both reports show in turn; which first depends on whether the deal report comes before the order
            // report is up (CertActiveHandler.postMessage queues the later one at the front)
            List<String> shown = new ArrayList<>();
            reportsShown(login, "FUN=W1001;PID=G:CSC;ID=A123456789;BID=9800;AC=1234567;STYPE=0;STKID=2330;BS=B;VOL=1000;ORDERPRICE=131;CHKCODE=7;", shown, 2);
            assertEquals(new HashSet<>(Arrays.asList("成|W1001 deal S00001: 9800-1234567 B 2330 1000 @ 130.50",
                    "委|W1001 order S00001: 9800-1234567 B 2330 1000 @ 131")), new HashSet<>(shown));

            Bundle open = new Bundle(); // as the settings list's ActiveBack item opens it
            open.putString("FunctionType", "EventManager");
            open.putString("FunctionEvent", "ActiveBack");
            Bundle config = new Bundle();
            config.putString("functionName", "回報設定");
            open.putBundle("Config", config);
            activity.loadState(open);
            login.idle(500);
            View settings = login.page().getView();
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            // an unchecked radio's circle (the theme's colorControlNormal) reads on the page too
            android.widget.RadioButton radio = AppLogin.find(settings, android.widget.RadioButton.class);
            android.util.TypedValue normal = new android.util.TypedValue();
            radio.getContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.colorControlNormal, normal, true);
            int circle = normal.resourceId != 0 ? androidx.appcompat.content.res.AppCompatResources.getColorStateList(radio.getContext(), normal.resourceId).getDefaultColor() : normal.data;
            String labels = AppLogin.texts(settings);
            assertTrue(labels, labels.contains("委託回報通知|開啟|關閉|委託回報") && labels.contains("成交回報通知|開啟|關閉|成交回報"));
            // the labels read against the page: the skin's text colour on the page's own background
            TextView label = settings.findViewById(R.id.subTitle1);
            View under = label;
            while (!(under.getBackground() instanceof ColorDrawable) && under.getParent() instanceof View) under = (View) under.getParent();
            int background = under.getBackground() instanceof ColorDrawable ? ((ColorDrawable) under.getBackground()).getColor() : Color.WHITE;
            assertTrue(Integer.toHexString(label.getCurrentTextColor()) + " on " + Integer.toHexString(background),
                    Math.abs(luminance(label.getCurrentTextColor()) - luminance(background)) > 0.4);
            assertTrue(Integer.toHexString(circle) + " on " + Integer.toHexString(background), Math.abs(luminance(circle) - luminance(background)) > 0.4);
            ((RadioGroup) settings.findViewById(R.id.rgroup3)).getChildAt(1).performClick(); // deal reports: 關閉
            assertTrue(click(activity.getWindow().getDecorView(), "完成"));
            login.idle(200);

            // the second order is dealt too, but only its order report joins the pop-up, which closes after it
            reportsShown(login, "FUN=W1001;PID=G:CSC;ID=A123456789;BID=9800;AC=1234567;STYPE=0;STKID=2330;BS=B;VOL=1000;ORDERPRICE=131;CHKCODE=8;", shown, Integer.MAX_VALUE);
            assertEquals(Arrays.asList("委|W1001 order S00002: 9800-1234567 B 2330 1000 @ 131"), shown.subList(2, shown.size()));
        }
    }

    /**
     * Sends the order on the app's trade connection and, once it is answered, adds to shown each report the pop-up
     * shows in turn, until shown has want of them or the pop-up has closed. The trade login ends itself 3 s (on the
     * main looper's clock) after it was made (LoginController:1064, as "hasLoginHTML" is never set), so the clock
     * runs on only after the reply and the reports have come.
     */
    private static void reportsShown(AppLogin login, String order, List<String> shown, int want) throws Exception {
        LinkedBlockingQueue<TelegramResponse> replies = new LinkedBlockingQueue<>();
        PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", "9800", order, new Listener() {
            public void onMessage(TelegramResponse response) { replies.offer(response); }
            public void onDisconnect() { }
        });
        TelegramResponse reply = null;
        for (int i = 0; i < 6000 && reply == null; i++) {
            login.idle(20);
            reply = replies.poll();
        }
        assertTrue("no reply to " + order, reply != null && reply.isSuccess());
        WindowManager windows = (WindowManager) login.activity.getSystemService(Context.WINDOW_SERVICE);
        // the reports pushed after the reply: until the pop-up shows one not yet read
        AppLogin.idleUntil(() -> {
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
                String text = AppLogin.find(window, WelmeTraMsgContentView.class) == null ? "" : AppLogin.texts(window);
                if (!text.isEmpty() && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text))) return true;
            }
            return false;
        }, 120000);
        boolean up = true;
        for (int i = 0; i < 100 && up && shown.size() < want; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            login.idle(20);
            up = false;
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
                if (AppLogin.find(window, WelmeTraMsgContentView.class) == null) continue;
                up = true;
                String text = AppLogin.texts(window);
                if (!text.isEmpty() && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text))) {
                    shown.add(text);
                    // the report on its buy face, laid out on the screen as it pops up (the page check's settling would
                    // close it): its 委/成 letter and message read on the face
                    if (window.getWidth() == 0) {
                        window.measure(View.MeasureSpec.makeMeasureSpec(window.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
                                View.MeasureSpec.makeMeasureSpec(window.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST));
                        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
                    }
                    ViewGroup reports = AppLogin.find(window, ViewAnimator.class);
                    for (int at = 0; at < reports.getChildCount(); at++) {
                        for (int id : new int[] {R.id.active_pop_msg_order_type, R.id.active_pop_msg1, R.id.active_pop_msg2}) {
                            TextView part = reports.getChildAt(at).findViewById(id);
                            if (part != null && part.isShown() && part.length() > 0) AppLogin.assertShows(part);
                        }
                    }
                }
            }
        }
        assertTrue("pop-up " + (up ? "still up" : "closed") + " after " + shown, want == Integer.MAX_VALUE ? !up : up);
    }

    private static double luminance(int color) {
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    }

    private static boolean click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root.performClick();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) if (click(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }
}
