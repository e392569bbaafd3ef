package com.daltafen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.login.LoginManager;
import app.net.NetworkManager;
import app.util.CertificateUtils;
import app.prefs2.EncryptedPreferences;
import com.drateto.function.ChargeFragment;
import com.drateto.function.Menu;
import com.drateto.function.ViewIds;
import com.drateto.loginflow.FlowManager;
import com.drateto.trade.view.MiriRexDialogFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.QuoteTradeServer;

/**
 * The one shared login helper of the tests: it starts the program as a new user on a fresh install
 * (risk notice agreed, Internet on the carrier page, Connect) and lets the program's own login flow
 * run against the stand-in server on this machine (server list over HTTP, settings files, app
 * session). The only thing it sets is the setting that names the server list host. Job tests start
 * here; none builds its own connection.
 */
public final class AppLogin implements AutoCloseable {
    /** The certificate's password the user types as the program applies for the certificate. */
    public static final String CERTIFICATE_PASSWORD = "cert5678";
    public final QuoteTradeServer server;
    public final MyDrateto activity;
    /**
     * Set by a test to hold the main thread 3 s as the login flow starts again after the
     * certificate apply (its page up, the trade connection dropped), as a loaded machine does.
     */
    public boolean busyAfterCertificate;
    /**
     * Set by a test of the fingerprint login: the offer of it that the login's end brings up on a
     * device with a working sensor stays; otherwise the user passes it over (its ignore button).
     */
    public boolean keepFingerprintOffer;

    private AppLogin(QuoteTradeServer server, MyDrateto activity) {
        this.server = server;
        this.activity = activity;
    }

    /**
     * Runs the start until the main menu shows or the program asks for its trade login (its login
     * page CSCTPLogin, or a login dialog, which the product's start brings up before the app
     * session when the trade library's level is not 3), at most 60 s.
     */
    public static AppLogin start() throws Exception {
        QuoteTradeServer server = new QuoteTradeServer();
        server.start();
        // The setting that names the server list host (the stored server group of the Internet
        // carrier, which a server list reply's "GS" entry writes): this machine, the stand-in's port.
        EncryptedPreferences settings = new EncryptedPreferences(RuntimeEnvironment.getApplication());
        settings.initDefault();
        settings.putString("GS_ServerList_0", "{\"list\":[{\"uri\":\"http://" + server.address()
                + "/M/s2.asp\",\"desc\":\"stand-in\"}],\"timesup\":4,\"timeout\":4}");
        // the device is on Wi-Fi (the login names the network type it goes out on)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        AppLogin login = new AppLogin(server, Robolectric.buildActivity(MyDrateto.class).setup().get());
        login.idle(0);
        ((Button) login.activity.findViewById(R.id.button01)).performClick();
        login.idle(0);
        View charge = ((ChargeFragment) login.page()).getView();
        ((Spinner) charge.findViewById(ViewIds.spinner1)).setSelection(0);
        charge.findViewById(ViewIds.ok).performClick();
        for (int i = 0; i < 600 && !(login.page() instanceof Menu) && !(login.page() instanceof CSCTPLogin)
                && login.loginDialog() == null; i++) {
            login.idle(100);
        }
        return login;
    }

    /**
     * The program's trade login from its login page (CSCTPLogin), as a user: ID and password, 登入.
     * Without a certificate for the ID on the device the page says 【無憑證】; its 確認 opens the OTP
     * page, where the code is requested by SMS and the one the stand-in sent is entered; the
     * program then applies for its certificate (FSCACHK, FSCAAPPLY, FSCAREG) and starts its login
     * flow again, which comes back to the login page, where 登入 is tapped again. Returns once the
     * stand-in has answered the signed login (W7003) and the reply has been handled, each step waiting at most 2 min (a loaded machine).
     */
    public void tradeLogin(String id, String password) throws Exception {
        int checked = server.answers().ca.logins().size();
        fillAndTapLogin(id, password);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        if (notice != null && notice.isShowing() && "【無憑證】".equals(String.valueOf(Shadows.shadowOf(notice).getTitle()))) {
            notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(0);
            activity.findViewById(R.id.sendOTP_btn).performClick();
            for (int i = 0; i < 1200 && server.answers().lastOtpSent() == null; i++) idle(100);
            // typed once the page shows 驗證有效時間, as a user would: the page has then read the reply that gives its serial
            TextView time = activity.findViewById(R.id.certify_time_textview);
            for (int i = 0; i < 1200 && !(time.isShown() && time.getText().toString().startsWith("驗證有效時間")); i++) idle(100);
            ((EditText) activity.findViewById(R.id.otp_certify_input_editText)).setText(server.answers().lastOtpSent());
            activity.findViewById(R.id.otp_certify_input_button).performClick();
            // the broker asks the certificate's password as the program applies for it (CAPW): the user types one
            for (int i = 0; i < 1200 && !(ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ET_CApw) != null); i++) idle(100);
            ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ET_CApw)).setText(CERTIFICATE_PASSWORD);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
            for (int i = 0; busyAfterCertificate && i < 12000 && !(page() instanceof LoginManager); i++) {
                if (looper.isIdle()) Thread.sleep(10);
                else looper.runOneTask();
            }
            if (busyAfterCertificate) Thread.sleep(3000);
            for (int i = 0; i < 1200 && !CertificateUtils.isCertAvailable(activity, "CSC", id.toUpperCase()); i++) idle(100);
            // the program starts its login flow again, which comes back to the login page
            for (int i = 0; i < 1200 && !(page() instanceof CSCTPLogin && page().getView() != null
                    && page().getView().findViewById(R.id.login_ID) != null); i++) idle(100);
            fillAndTapLogin(id, password);
        }
        for (int i = 0; i < 1200 && server.answers().ca.logins().size() == checked; i++) idle(100);
        // the trade login done, the program logs in to the app session (SYSLOGIN) and goes on to
        // its menu (LoginHandler.restartApplication marks the login type 6)
        for (int i = 0; i < 1200 && !FlowManager.getInstance().isLoginType(6); i++) idle(100);
        idle(500);
        if (!keepFingerprintOffer && page() instanceof MiriRexDialogFragment) {
            activity.findViewById(R.id.dialog_finger_touch_button_ignore).performClick();
            idle(500);
        }
    }

    private void fillAndTapLogin(String id, String password) throws InterruptedException {
        View login = page().getView();
        ((EditText) login.findViewById(R.id.login_ID)).setText(id);
        ((EditText) login.findViewById(R.id.login_password_ID)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        idle(0);
    }

    /** The program's trade login dialog while it shows (an AlertDialog with input fields), else null. */
    public AlertDialog loginDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing()
                && find(dialog.getWindow().getDecorView(), EditText.class) != null ? (AlertDialog) dialog : null;
    }

    /** Runs the main looper for millis (at least once), so replies from other threads are handled. */
    public void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    public Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The visible texts under root, depth first, '|'-joined. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() == 0 ? "" : "|").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The texts the view draws (Canvas.drawText), each with its paint's colour, in the order drawn. */
    public static java.util.List<java.util.Map.Entry<String, Integer>> drawn(View view) {
        java.util.List<java.util.Map.Entry<String, Integer>> out = new java.util.ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.add(new java.util.AbstractMap.SimpleEntry<>(text, paint.getColor()));
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                drawText(text.subSequence(start, end).toString(), x, y, paint);
            }

            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                drawText(new String(text, index, count), x, y, paint);
            }
        });
        return out;
    }

    /**
     * Whether the text reads on the ground behind it (the colour of the nearest background at or above it): a contrast
     * of at least 3:1.
     */
    public static boolean readsOnGround(TextView text) {
        return contrast(text.getCurrentTextColor(), ground(text)) >= 3;
    }

    private static double contrast(int colour, int ground) {
        double light = luminance(colour), dark = luminance(ground);
        return (Math.max(light, dark) + 0.05) / (Math.min(light, dark) + 0.05);
    }

    /**
     * Asserts that each view shows on the screen: within its width (left >= 0, right <= the screen's width, width and
     * height > 0), and each text it shows standing out from the ground behind it (the colour of the nearest background
     * at or above it; a contrast of at least 3:1).
     */
    public static void assertShows(View... views) {
        for (View view : views) {
            String name = view.getClass().getSimpleName() + " " + (view.getId() == View.NO_ID ? view.getTag() : view.getResources().getResourceEntryName(view.getId()));
            org.junit.Assert.assertTrue(name + " is not shown", view.isShown());
            assertShows(view instanceof TextView
                    ? java.util.Collections.singletonList(new java.util.AbstractMap.SimpleEntry<>(((TextView) view).getText().toString(), ((TextView) view).getCurrentTextColor()))
                    : drawn(view), view, name);
        }
    }

    /**
     * The page check: asserts of every text and button shown under root (a page, its bar, or the window's decor view)
     * that it lies within the screen (left >= 0, right <= the screen's width, width and height > 0), has room for its
     * text (its height at least its lines' height), reads on its ground as drawn (a contrast of at least 3:1 with the
     * nearest face at or above it, a button's own face counted), and that no plain-faced button stands empty.
     */
    public static void assertPage(View root) {
        org.junit.Assert.assertTrue(root + " is not shown", root.isShown());
        check(root);
    }

    private static void check(View root) {
        if (!root.isShown()) return;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) check(((ViewGroup) root).getChildAt(i));
            return;
        }
        String name = root.getClass().getSimpleName() + " " + (root.getId() == View.NO_ID || root.getId() < 0x01000000 ? root.getTag() : root.getResources().getResourceEntryName(root.getId()));
        if (root instanceof TextView && ((TextView) root).getLayout() != null) {
            TextView text = (TextView) root;
            android.text.Layout layout = text.getLayout();
            int lines = Math.min(layout.getLineCount(), text.getMaxLines() > 0 ? text.getMaxLines() : Integer.MAX_VALUE);
            int room = text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom();
            if (text.length() > 0 || text.getHint() != null && text.getHint().length() > 0) {
                org.junit.Assert.assertTrue(name + " (" + (text.length() > 0 ? text.getText() : text.getHint()) + "): " + room + " px high for "
                        + layout.getLineBottom(lines - 1) + " px of text", room >= layout.getLineBottom(lines - 1) - 1);
            }
            if (text.length() == 0 && text.getHint() != null && text.getHint().length() > 0) {
                assertShows(java.util.Collections.singletonList(new java.util.AbstractMap.SimpleEntry<>(text.getHint().toString(), text.getCurrentHintTextColor())), root, name);
                return;
            }
            android.graphics.drawable.Drawable face = face(root.getBackground());
            org.junit.Assert.assertFalse(name + " is an empty button", text instanceof Button && !(text instanceof android.widget.CompoundButton) && text.length() == 0
                    && text.getWidth() > 0 && text.getHeight() > 0 && (face instanceof ColorDrawable || face instanceof android.graphics.drawable.GradientDrawable));
        }
        java.util.List<java.util.Map.Entry<String, Integer>> texts = root instanceof TextView && ((TextView) root).length() > 0
                ? new java.util.ArrayList<>(java.util.Collections.singletonList(new java.util.AbstractMap.SimpleEntry<>(((TextView) root).getText().toString(), ((TextView) root).getCurrentTextColor())))
                : drawn(root);
        texts.removeIf(text -> text.getKey().trim().isEmpty());
        if (!texts.isEmpty()) assertShows(texts, root, name);
    }

    private static void assertShows(java.util.List<java.util.Map.Entry<String, Integer>> texts, View view, String name) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        int screen = view.getResources().getDisplayMetrics().widthPixels;
        org.junit.Assert.assertTrue(name + " " + texts + " at x=" + at[0] + ".." + (at[0] + view.getWidth()) + " of " + screen + ", " + view.getHeight() + " high",
                at[0] >= 0 && at[0] + view.getWidth() <= screen && view.getWidth() > 0 && view.getHeight() > 0);
        int ground = ground(view);
        for (java.util.Map.Entry<String, Integer> text : texts) {
            if (text.getKey().trim().isEmpty()) continue;
            org.junit.Assert.assertTrue(name + ": " + text.getKey() + " #" + Integer.toHexString(text.getValue()) + " on #" + Integer.toHexString(ground),
                    contrast(text.getValue(), ground) >= 3);
        }
    }

    /** The drawable that shows as a face: a state list's current one, a ripple's or layer list's top layer that has a colour, an inset's inner one. */
    private static android.graphics.drawable.Drawable face(android.graphics.drawable.Drawable drawable) {
        if (drawable instanceof android.graphics.drawable.DrawableContainer) return face(drawable.getCurrent());
        if (drawable instanceof android.graphics.drawable.DrawableWrapper) return face(((android.graphics.drawable.DrawableWrapper) drawable).getDrawable());
        if (drawable instanceof android.graphics.drawable.LayerDrawable) {
            android.graphics.drawable.LayerDrawable layers = (android.graphics.drawable.LayerDrawable) drawable;
            for (int i = layers.getNumberOfLayers() - 1; i >= 0; i--) {
                android.graphics.drawable.Drawable layer = face(layers.getDrawable(i));
                if (layers.getId(i) != android.R.id.mask && layer != null && !(layer instanceof android.graphics.drawable.GradientDrawable
                        && ((android.graphics.drawable.GradientDrawable) layer).getColor() == null && ((android.graphics.drawable.GradientDrawable) layer).getColors() == null)) {
                    return layer;
                }
            }
            return null;
        }
        return drawable;
    }

    /** The colour of the nearest background at or above the view (the action bar's own, which it keeps apart, too). */
    private static int ground(View view) {
        for (View under = view; under != null; under = under.getParent() instanceof View ? (View) under.getParent() : null) {
            android.graphics.drawable.Drawable background = under instanceof androidx.appcompat.widget.ActionBarContainer
                    ? ReflectionHelpers.getField(under, "mBackground") : under.getBackground();
            Integer colour = colour(background, under);
            if (colour != null && Color.alpha(colour) > 0) return colour;
        }
        throw new AssertionError(view + " stands on no ground");
    }

    private static Integer colour(android.graphics.drawable.Drawable drawable, View view) {
        android.graphics.ColorFilter filter = drawable == null ? null : drawable.getColorFilter();
        drawable = face(drawable);
        if (drawable != null && drawable.getColorFilter() != null) filter = drawable.getColorFilter();
        if (filter instanceof android.graphics.PorterDuffColorFilter) return ReflectionHelpers.callInstanceMethod(filter, "getColor");
        if (drawable != null && view.getBackgroundTintList() != null && drawable == face(view.getBackground())) {
            return view.getBackgroundTintList().getColorForState(view.getDrawableState(), 0);
        }
        if (drawable instanceof android.graphics.drawable.GradientDrawable && ((android.graphics.drawable.GradientDrawable) drawable).getColors() != null) {
            int[] colours = ((android.graphics.drawable.GradientDrawable) drawable).getColors();
            return colours[colours.length / 2];
        }
        if (drawable instanceof ColorDrawable) return ((ColorDrawable) drawable).getColor();
        if (drawable instanceof android.graphics.drawable.GradientDrawable && ((android.graphics.drawable.GradientDrawable) drawable).getColor() != null) {
            return ((android.graphics.drawable.GradientDrawable) drawable).getColor().getColorForState(view.getDrawableState(), 0);
        }
        if (drawable instanceof android.graphics.drawable.BitmapDrawable) {
            Bitmap image = ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap();
            return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        }
        return null;
    }

    private static double luminance(int colour) {
        double sum = 0;
        int[] parts = {Color.red(colour), Color.green(colour), Color.blue(colour)};
        double[] weights = {0.2126, 0.7152, 0.0722};
        for (int i = 0; i < 3; i++) {
            double part = parts[i] / 255.0;
            sum += weights[i] * (part <= 0.03928 ? part / 12.92 : Math.pow((part + 0.055) / 1.055, 2.4));
        }
        return sum;
    }

    /** The first view of the type under root (root included), depth first; null if none. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Ends the connections, the stand-in and the login flow's thread, so the next start begins afresh. */
    @Override
    public void close() {
        NetworkManager.getInstance().destroy();
        server.stop();
        FlowManager.getInstance().setFlowState(66001);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        FlowManager.getInstance().setFlowState(66002);
    }
}
