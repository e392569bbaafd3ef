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
    /** The activity's controller: a test turns the screen with it (configurationChange), as the system does once the program asks for another orientation. */
    public org.robolectric.android.controller.ActivityController<MyDrateto> controller;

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
        org.robolectric.android.controller.ActivityController<MyDrateto> started = Robolectric.buildActivity(MyDrateto.class);
        // the orientation the manifest asks for, which the system gives the activity as it starts (Robolectric leaves it unspecified)
        started.get().setRequestedOrientation(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), MyDrateto.class), 0).screenOrientation);
        AppLogin login = new AppLogin(server, started.setup().get());
        login.controller = started;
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

    public void fillAndTapLogin(String id, String password) throws InterruptedException {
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

    /**
     * Runs the main looper (as {@link #idle(long)}) until shown holds, at most maxMillis: a reply is waited for as long as
     * a busy machine takes to bring it, and no longer.
     */
    public static void idleUntil(java.util.function.BooleanSupplier shown, long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (!shown.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /**
     * As {@link #idleUntil}, with the main looper's clock moved on twice as fast as the real time passes, so that what
     * a service posts with a delay (its first and next updates) runs as the wait goes on.
     */
    public static void idleUntilTimed(java.util.function.BooleanSupplier shown, long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        } while (!shown.getAsBoolean() && System.currentTimeMillis() < end);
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

    /** A text a view draws, its paint's colour, the ground the view drew under it before it (its pixels under the text averaged, their alpha kept), and its size as drawn (px). */
    private static final class Drawn extends java.util.AbstractMap.SimpleEntry<String, Integer> {
        final int ground;
        final float size;

        Drawn(String text, int colour, int ground, float size) {
            super(text, colour);
            this.ground = ground;
            this.size = size;
        }
    }

    /** The texts the view draws (Canvas.drawText), each with its paint's colour, in the order drawn. */
    public static java.util.List<java.util.Map.Entry<String, Integer>> drawn(View view) {
        java.util.List<java.util.Map.Entry<String, Integer>> out = new java.util.ArrayList<>();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // the ground under the text as drawn so far (the view's own bars and faces): its bounds mapped to the bitmap
                android.graphics.Rect bounds = new android.graphics.Rect();
                paint.getTextBounds(text, 0, text.length(), bounds);
                float width = paint.measureText(text), left = x - (paint.getTextAlign() == Paint.Align.CENTER ? width / 2 : paint.getTextAlign() == Paint.Align.RIGHT ? width : 0);
                android.graphics.RectF at = new android.graphics.RectF(left + bounds.left, y + bounds.top, left + bounds.right, y + bounds.bottom);
                getMatrix().mapRect(at);
                long alpha = 0, red = 0, green = 0, blue = 0, count = 0;
                for (int py = Math.max(0, (int) at.top); py < Math.min(bitmap.getHeight(), (int) Math.ceil(at.bottom)); py++) {
                    for (int px = Math.max(0, (int) at.left); px < Math.min(bitmap.getWidth(), (int) Math.ceil(at.right)); px++) {
                        int pixel = bitmap.getPixel(px, py);
                        count++;
                        alpha += Color.alpha(pixel);
                        red += Color.red(pixel) * (long) Color.alpha(pixel);
                        green += Color.green(pixel) * (long) Color.alpha(pixel);
                        blue += Color.blue(pixel) * (long) Color.alpha(pixel);
                    }
                }
                out.add(new Drawn(text, paint.getColor(), alpha == 0 ? 0 : Color.argb((int) (alpha / count), (int) (red / alpha), (int) (green / alpha), (int) (blue / alpha)), getMatrix().mapRadius(paint.getTextSize())));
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
        int ground = ground(text);
        return contrast(blend(text.getCurrentTextColor(), ground), ground) >= 3;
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
     * that it lies within the screen (left >= 0, right <= the screen's width, top >= 0, bottom <= the height left above
     * the bottom bar, width and height > 0; within a pager or a scrolled view only the part it shows is checked, and
     * what lies wholly outside it is not shown, nor what lies wholly under an opaque view drawn after it), that no view
     * drawn after it paints over its text, that its text is not
     * cut (its height at least its lines' height, its lines not wider than its room unless ellipsized, not cut off by
     * a group above it), that it reads on its ground as drawn (a contrast of at least 3:1 of the text, its alpha
     * blended with the ground, to the nearest face at or above it, a button's own face counted, a disabled one's faded word
     * not held to it; faces that unwrapping
     * gives no colour, nine-patches, images and colour-filtered ones, are drawn and their pixels read), that it is drawn
     * at least 8 sp high (a drawn text at its paint's size as the canvas scales it), and that no button stands empty (a
     * plain-faced Button or clickable TextView without a word; an ImageView or ImageButton that is clickable or has a
     * listener, or a clickable plain View with a face, drawing nothing, one plain face, an image of one plain face, or
     * its word as a missing glyph) and no other image view draws nothing
     * or a missing glyph (a plain placeholder image, one solid shape, may stand where it is no button), and that no
     * view that takes taps (clickable with a click listener, or with a touch listener) is drawn 0 px high or wide, itself
     * or in a group that is (one hidden by its visibility is not checked; a WebView at the size it measured).
     * It first lets the main looper's delayed messages run (see {@link #settle()}), as a user sees the page a moment
     * after it opens.
     */
    public static void assertPage(View root) {
        settle();
        org.junit.Assert.assertTrue(root + " is not shown", root.isShown());
        check(root);
    }

    /** The box of the widget that {@link #assertWidget} checks, on the screen: what it shows lies within it. Null on a page. */
    private static android.graphics.Rect widgetBox;

    /**
     * The page check over a home-screen widget's view, laid out as the home screen shows it at the least size its
     * provider declares (the minWidth and minHeight of its info xml, the manifest's android.appwidget.provider entry,
     * in dp at the test's density), in a window of its own: each text and button lies within that size. A group
     * widget's list (an AbsListView in it) is first given the rows of list, the widget's remote adapter, as the
     * home screen binds it; list may be null.
     */
    public static void assertWidget(View widget, Class<? extends android.appwidget.AppWidgetProvider> provider,
            android.widget.RemoteViewsService.RemoteViewsFactory list) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        int width, height;
        try {
            android.content.pm.PackageManager packages = context.getPackageManager();
            android.content.pm.ActivityInfo receiver = packages.getReceiverInfo(new android.content.ComponentName(context, provider),
                    android.content.pm.PackageManager.GET_META_DATA);
            android.content.res.XmlResourceParser xml = context.getResources().getXml(receiver.metaData.getInt(android.appwidget.AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
            while (xml.next() != org.xmlpull.v1.XmlPullParser.START_TAG) continue;
            android.content.res.TypedArray size = context.getResources().obtainAttributes(android.util.Xml.asAttributeSet(xml),
                    new int[] {android.R.attr.minWidth, android.R.attr.minHeight});
            width = size.getDimensionPixelSize(0, 0);
            height = size.getDimensionPixelSize(1, 0);
            size.recycle();
            xml.close();
        } catch (Exception e) {
            throw new AssertionError(provider.getName() + " declares no widget size", e);
        }
        org.junit.Assert.assertTrue(provider.getName() + " declares " + width + "x" + height + " px", width > 0 && height > 0);
        android.app.Activity home = Robolectric.setupActivity(android.app.Activity.class);
        if (widget.getParent() != null) ((ViewGroup) widget.getParent()).removeView(widget);
        android.widget.FrameLayout cell = new android.widget.FrameLayout(home);
        cell.addView(widget, new android.widget.FrameLayout.LayoutParams(width, height));
        home.setContentView(cell, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        android.widget.AbsListView rows = find(widget, android.widget.AbsListView.class);
        if (list != null && rows != null) {
            rows.setAdapter(new android.widget.BaseAdapter() {
                @Override
                public int getCount() {
                    return list.getCount();
                }

                @Override
                public Object getItem(int position) {
                    return position;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    return list.getViewAt(position).apply(parent.getContext(), parent);
                }
            });
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        widget.getLocationOnScreen(at);
        widgetBox = new android.graphics.Rect(at[0], at[1], at[0] + width, at[1] + height);
        try {
            assertPage(widget);
        } finally {
            widgetBox = null;
            // off the window again, as the widget host holds it: its provider's next update (from its updater's thread) reapplies to it
            cell.removeView(widget);
            home.finish();
        }
    }

    /**
     * Lets the main looper run the messages posted with a delay of up to 3 s (its clock moved on in steps), which
     * {@link #idle(long)} never runs (it waits in real time while the looper's clock stands): a page's delayed
     * fill, a tab's scroll, a hint shown later. Call it before reading what a page shows after such a delay.
     */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void check(View root) {
        // a view wholly under an opaque view drawn after it is not seen (as one hidden by its visibility)
        if (!root.isShown() || coveredBy(root) != null) return;
        if (root.isClickable() && root.hasOnClickListeners() || touchListener(root) != null) {
            // a view that takes taps is drawn with some size: one drawn 0 px high or wide (or in a group that is) can't be tapped
            for (View up = root; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
                org.junit.Assert.assertTrue(name(root) + " takes taps but is drawn " + width(root) + "x" + height(root) + " px"
                        + (up == root ? "" : " in " + name(up) + ", drawn " + width(up) + "x" + height(up) + " px"), width(up) > 0 && height(up) > 0);
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) check(((ViewGroup) root).getChildAt(i));
            return;
        }
        if (shown(root) == null) return;
        String name = name(root);
        // an image button (clickable or with a listener) and a clickable plain View with a face of its own (not a ground colour) draw their word;
        // any other image view draws its image (a plain ground of its own, without an image, may stand as a bar or line)
        boolean button = (root instanceof android.widget.ImageView || root.getClass() == View.class && root.getBackground() != null
                && !(face(root.getBackground()) instanceof ColorDrawable)) && (root.isClickable() || root.hasOnClickListeners());
        if (button || root instanceof android.widget.ImageView) {
            String fault = fault(root);
            org.junit.Assert.assertTrue(name + (button ? " is an empty button: " : " shows no image: ") + fault, fault == null || !button && fault.endsWith(PLAIN));
            if (button) assertShows(java.util.Collections.emptyList(), root, name);
        }
        if (root instanceof TextView && ((TextView) root).getLayout() != null) {
            TextView text = (TextView) root;
            android.text.Layout layout = text.getLayout();
            int lines = Math.min(layout.getLineCount(), text.getMaxLines() > 0 ? text.getMaxLines() : Integer.MAX_VALUE);
            int room = text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom();
            CharSequence shows = text.length() > 0 ? text.getText() : text.getHint();
            if (shows != null && shows.length() > 0) {
                org.junit.Assert.assertTrue(name + " (" + shows + "): " + room + " px high for "
                        + layout.getLineBottom(lines - 1) + " px of text", room >= layout.getLineBottom(lines - 1) - 1);
                int across = text.getWidth() - text.getCompoundPaddingLeft() - text.getCompoundPaddingRight();
                for (int line = 0; line < lines && !(text instanceof EditText) && text.getEllipsize() != android.text.TextUtils.TruncateAt.MARQUEE; line++) {
                    org.junit.Assert.assertTrue(name + " (" + shows + "): line " + line + " is " + Math.round(layout.getLineMax(line)) + " px wide in "
                            + across + " px, cut across", layout.getEllipsisCount(line) > 0 || layout.getLineMax(line) <= across + 1);
                }
            }
            if (text.length() == 0 && text.getHint() != null && text.getHint().length() > 0) {
                assertShows(java.util.Collections.singletonList(new java.util.AbstractMap.SimpleEntry<>(text.getHint().toString(), text.getCurrentHintTextColor())), root, name);
                return;
            }
            android.graphics.drawable.Drawable face = face(root.getBackground());
            // a Button, or a clickable TextView (not a switch's knob on its track), standing without a word
            boolean noMark = (text instanceof Button || (text.isClickable() || text.hasOnClickListeners()) && !knob(text)) && !(text instanceof android.widget.CompoundButton)
                    && !(text instanceof EditText) && text.length() == 0 && text.getWidth() > 0 && text.getHeight() > 0
                    && java.util.Arrays.stream(text.getCompoundDrawables()).allMatch(java.util.Objects::isNull);
            String fault = noMark ? fault(root) : null;
            org.junit.Assert.assertFalse(name + " is an empty button: " + fault, noMark && (text instanceof Button && (face instanceof ColorDrawable
                    || face instanceof android.graphics.drawable.GradientDrawable || face instanceof android.graphics.drawable.NinePatchDrawable)
                    || fault != null && !fault.equals(NOTHING)));
        }
        java.util.List<java.util.Map.Entry<String, Integer>> texts = root instanceof TextView && ((TextView) root).length() > 0
                ? new java.util.ArrayList<>(java.util.Collections.singletonList(new java.util.AbstractMap.SimpleEntry<>(((TextView) root).getText().toString(), ((TextView) root).getCurrentTextColor())))
                : drawn(root);
        texts.removeIf(text -> text.getKey().trim().isEmpty());
        if (!texts.isEmpty()) assertShows(texts, root, name);
    }

    private static final String NOTHING = "it draws nothing", PLAIN = "one plain face, no word";

    /**
     * The width the view is drawn at: of a WebView, the width it measured (its frame is set by its web engine, which
     * Robolectric's stand-in engine never sets, so it stays 0 however it is laid out).
     */
    private static int width(View view) {
        return view instanceof android.webkit.WebView ? view.getMeasuredWidth() : view.getWidth();
    }

    /** The height the view is drawn at: of a WebView, the height it measured (see {@link #width}). */
    private static int height(View view) {
        return view instanceof android.webkit.WebView ? view.getMeasuredHeight() : view.getHeight();
    }

    /**
     * The opaque view drawn after the view (a later sibling of it or of a group above it, or one standing higher) whose
     * box holds the view's whole box, or null: a view with a size under such a view is not seen.
     */
    private static View coveredBy(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) return null;
        android.graphics.Rect box = box(view);
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            boolean after = false;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View sibling = parent.getChildAt(i);
                if (sibling == child) {
                    after = true;
                } else if ((after && sibling.getZ() >= child.getZ() || sibling.getZ() > child.getZ()) && sibling.getVisibility() == View.VISIBLE
                        && sibling.getAlpha() >= 1f) {
                    int[] at = new int[2];
                    sibling.getLocationOnScreen(at);
                    if (!new android.graphics.Rect(at[0], at[1], at[0] + sibling.getWidth(), at[1] + sibling.getHeight()).contains(box)) continue;
                    Integer colour = colour(sibling.getBackground(), sibling);
                    if (colour != null && Color.alpha(colour) == 255) return sibling;
                }
            }
        }
        return null;
    }

    /** The view's class and its id's name (or its tag). */
    private static String name(View view) {
        return view.getClass().getSimpleName() + " " + (view.getId() == View.NO_ID || view.getId() < 0x01000000 ? view.getTag() : view.getResources().getResourceEntryName(view.getId()));
    }

    /** The touch listener set on the view, or null. */
    private static View.OnTouchListener touchListener(View view) {
        Object listeners = ReflectionHelpers.getField(view, "mListenerInfo");
        return listeners == null ? null : ReflectionHelpers.getField(listeners, "mOnTouchListener");
    }

    /** Whether the view is a knob on a track: a face drawn before it, beside it or beside its group, holds its box (a switch's ball). */
    private static boolean knob(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        android.graphics.Rect box = new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        for (View child : new View[] {view, (View) view.getParent()}) {
            if (!(child.getParent() instanceof ViewGroup)) continue;
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = 0; i < parent.indexOfChild(child); i++) {
                View track = parent.getChildAt(i);
                track.getLocationOnScreen(at);
                if (track.getVisibility() == View.VISIBLE && track.getBackground() != null
                        && new android.graphics.Rect(at[0], at[1], at[0] + track.getWidth(), at[1] + track.getHeight()).contains(box)) return true;
            }
        }
        return false;
    }

    /**
     * What is wrong with the face the view draws, or null: it draws nothing, one plain face only (no word, no mark: its
     * opaque pixels nearly all its ground's colour, the colour most of them have), an image that is one plain face (drawn
     * alone it fills most of its box in one colour, as a solid square on a button's frame), or its word as a missing glyph
     * (its image, or its face if it has none, drawn alone: the marks off that image's ground lie only round the edge of
     * their box, taller than wide: the box a font draws for a sign it lacks).
     */
    private static String fault(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap whole = picture(view::draw, view.getWidth(), view.getHeight());
        int ground = most(whole), seen = 0, odd = 0;
        for (int y = 0; y < whole.getHeight(); y++) {
            for (int x = 0; x < whole.getWidth(); x++) {
                if (Color.alpha(whole.getPixel(x, y)) < 128) continue;
                seen++;
                if (off(whole.getPixel(x, y), ground)) odd++;
            }
        }
        android.graphics.drawable.Drawable image = view instanceof android.widget.ImageView ? ((android.widget.ImageView) view).getDrawable() : null;
        // without native graphics nothing is drawn: there a view draws nothing that has no image and no face
        if (seen == 0) return image == null && (view.getBackground() == null || face(view.getBackground()) instanceof ColorDrawable
                && Color.alpha(((ColorDrawable) face(view.getBackground())).getColor()) == 0) ? NOTHING : null;
        android.graphics.drawable.Drawable face = image != null ? image : view.getBackground();
        if (face == null) return odd * 50 < seen ? PLAIN : null;
        android.graphics.Rect bounds = face.copyBounds();
        int w = face.getIntrinsicWidth() > 0 ? face.getIntrinsicWidth() : view.getWidth(), h = face.getIntrinsicHeight() > 0 ? face.getIntrinsicHeight() : view.getHeight();
        face.setBounds(0, 0, w, h);
        Bitmap own = picture(face::draw, w, h);
        face.setBounds(bounds);
        int under = most(own), left = own.getWidth(), top = own.getHeight(), right = -1, bottom = -1, opaque = 0, marked = 0;
        for (int y = 0; y < own.getHeight(); y++) {
            for (int x = 0; x < own.getWidth(); x++) {
                if (Color.alpha(own.getPixel(x, y)) < 128) continue;
                opaque++;
                if (!off(own.getPixel(x, y), under)) continue;
                marked++;
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
            }
        }
        if (image != null && !(face(image) instanceof ColorDrawable) && opaque * 3 >= own.getWidth() * own.getHeight() * 2 && marked * 50 < opaque) {
            return "its image is " + PLAIN;
        }
        if (odd * 50 < seen) return PLAIN;
        android.graphics.Rect marks = new android.graphics.Rect(left, top, right + 1, bottom + 1), inside = new android.graphics.Rect(marks);
        inside.inset(marks.width() / 4, marks.height() / 4);
        for (int y = inside.top; y < inside.bottom; y++) {
            for (int x = inside.left; x < inside.right; x++) if (Color.alpha(own.getPixel(x, y)) >= 128 && off(own.getPixel(x, y), under)) return null;
        }
        return marks.height() >= 6 && marks.height() > marks.width() * 1.3 ? "its word draws as a missing glyph (a box)" : null;
    }

    /** What the painter draws on a canvas of the size given, scaled to at most 160 px a side. */
    private static Bitmap picture(java.util.function.Consumer<Canvas> painter, int width, int height) {
        int w = Math.min(width, 160), h = Math.min(height, 160);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(w / (float) width, h / (float) height);
        painter.accept(canvas);
        return bitmap;
    }

    /** The colour most of the bitmap's opaque pixels have (to 4 bits a part). */
    private static int most(Bitmap bitmap) {
        java.util.Map<Integer, Integer> colours = new java.util.HashMap<>();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) if (Color.alpha(bitmap.getPixel(x, y)) >= 128) colours.merge(bitmap.getPixel(x, y) & 0xf0f0f0 | 0x080808, 1, Integer::sum);
        }
        return colours.isEmpty() ? 0 : java.util.Collections.max(colours.entrySet(), java.util.Map.Entry.comparingByValue()).getKey();
    }

    /** Whether the pixel's colour stands off the ground's (a mark on it). */
    private static boolean off(int pixel, int ground) {
        return Math.abs(Color.red(pixel) - Color.red(ground)) + Math.abs(Color.green(pixel) - Color.green(ground)) + Math.abs(Color.blue(pixel) - Color.blue(ground)) > 48;
    }

    /**
     * The part of the view a user can see on the screen (or scroll to): its box on the screen (a text's lines only),
     * cut to each pager or scrolled view above it; null if it lies wholly outside one (another page, a scrolled-off row).
     */
    private static android.graphics.Rect shown(View view) {
        android.graphics.Rect box = box(view);
        boolean swiped = false;
        for (android.view.ViewParent up = view.getParent(); up instanceof View; up = up.getParent()) {
            View under = (View) up;
            android.graphics.Rect pane = box(under);
            // a row the code scrolls sideways with a scroller of its own (reporting no scroll range) shows, as do the
            // groups above it that clip it, only what lies within them: the rest is reached by swiping
            swiped |= scroller(under);
            boolean across = under instanceof androidx.viewpager.widget.ViewPager || under instanceof android.widget.HorizontalScrollView
                    || under.getScrollX() != 0 || under.canScrollHorizontally(1) || under.canScrollHorizontally(-1)
                    || swiped && under instanceof ViewGroup && ((ViewGroup) under).getClipChildren();
            boolean down = under instanceof android.widget.ScrollView || under instanceof androidx.core.widget.NestedScrollView
                    || under instanceof android.widget.AbsListView || under instanceof androidx.recyclerview.widget.RecyclerView
                    || under instanceof android.webkit.WebView || under.getScrollY() != 0 || under.canScrollVertically(1) || under.canScrollVertically(-1);
            if (view.getWidth() > 0 && across) {
                if (box.right <= pane.left || box.left >= pane.right) return null;
                box.left = Math.max(box.left, pane.left);
                box.right = Math.min(box.right, pane.right);
            }
            if (view.getHeight() > 0 && down) {
                if (box.bottom <= pane.top || box.top >= pane.bottom) return null;
                box.top = Math.max(box.top, pane.top);
                box.bottom = Math.min(box.bottom, pane.bottom);
            }
        }
        return box;
    }

    /** Whether the view is one of the app's own that holds a scroller (Scroller, OverScroller, ScrollerCompat) set by its code. */
    private static boolean scroller(View view) {
        for (Class<?> type = view.getClass(); type != null && !type.getName().startsWith("android"); type = type.getSuperclass()) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) || !(android.widget.Scroller.class.isAssignableFrom(field.getType())
                        || android.widget.OverScroller.class.isAssignableFrom(field.getType()) || field.getType().getName().equals("androidx.core.widget.ScrollerCompat"))) continue;
                field.setAccessible(true);
                try {
                    if (field.get(view) != null) return true;
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return false;
    }

    /** The view's box on the screen; of a text with a layout, the box of its lines within it (where they lie in it); of an edit box, the room inside its padding. */
    private static android.graphics.Rect box(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        android.graphics.Rect box = new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        if (view instanceof TextView && ((TextView) view).getLayout() != null && ((TextView) view).length() > 0 && !(view instanceof EditText)) {
            TextView text = (TextView) view;
            android.text.Layout layout = text.getLayout();
            int lines = Math.min(layout.getLineCount(), text.getMaxLines() > 0 ? text.getMaxLines() : Integer.MAX_VALUE);
            int top = at[1] + text.getTotalPaddingTop() - text.getScrollY(), left = at[0] + text.getCompoundPaddingLeft() - text.getScrollX();
            float lineLeft = Float.MAX_VALUE, lineRight = -Float.MAX_VALUE;
            for (int line = 0; line < lines; line++) {
                lineLeft = Math.min(lineLeft, layout.getLineLeft(line));
                lineRight = Math.max(lineRight, layout.getLineRight(line));
            }
            android.graphics.Rect lineBox = new android.graphics.Rect(left + (int) lineLeft, top, left + (int) Math.ceil(lineRight), top + layout.getLineBottom(lines - 1));
            if (lineBox.intersect(box)) return lineBox;
        }
        if (view instanceof EditText) {
            TextView text = (TextView) view;
            return new android.graphics.Rect(box.left + text.getCompoundPaddingLeft(), box.top + text.getCompoundPaddingTop(),
                    Math.max(box.left + text.getCompoundPaddingLeft(), box.right - text.getCompoundPaddingRight()), Math.max(box.top + text.getCompoundPaddingTop(), box.bottom - text.getCompoundPaddingBottom()));
        }
        return box;
    }

    /** The bottom of the room left above the window's bottom bar (the main menu or show mode 4's tool bar) for a view not in it, else the screen's height. */
    private static int floor(View view) {
        int floor = view.getResources().getDisplayMetrics().heightPixels;
        for (int id : new int[] {R.id.content_bottom_menu, R.id.main_cell_toolbar}) {
            View bar = view.getRootView().findViewById(id);
            if (bar == null || !bar.isShown() || bar.getHeight() == 0) continue;
            boolean inBar = false;
            for (android.view.ViewParent up = view.getParent(); up instanceof View; up = up.getParent()) inBar |= up == bar;
            if (!inBar) floor = Math.min(floor, box(bar).top);
        }
        return floor;
    }

    /** The view drawn after the box's view (a later sibling of it or of a group above it, or one standing higher) that paints over the box, or null. */
    private static View over(View view, android.graphics.Rect box) {
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            boolean after = false;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View sibling = parent.getChildAt(i);
                if (sibling == child) {
                    after = true;
                } else if (after && sibling.getZ() >= child.getZ() || sibling.getZ() > child.getZ()) {
                    View paints = paints(sibling, box);
                    if (paints != null) return paints;
                }
            }
        }
        return null;
    }

    /** The view at or under view that paints over the box (a face of its own, a text's lines, an image), or null. */
    private static View paints(View view, android.graphics.Rect box) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0 || view.getAlpha() < 0.5f) return null;
        android.graphics.Rect at = box(view);
        if (!at.intersect(box) || at.width() < 3 || at.height() < 3) return null;
        Integer colour = colour(view.getBackground(), view);
        if (colour != null && Color.alpha(colour) >= 0x80 || view instanceof TextView && ((TextView) view).length() > 0
                || view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View paints = paints(((ViewGroup) view).getChildAt(i), box);
                if (paints != null) return paints;
            }
        }
        return null;
    }

    /** The group above the view that cuts off part of its box (a group that neither scrolls nor pages, whose box it leaves), or null. */
    private static View cutBy(View view, android.graphics.Rect box) {
        for (android.view.ViewParent up = view.getParent(); up instanceof ViewGroup; up = up.getParent()) {
            ViewGroup under = (ViewGroup) up;
            android.graphics.Rect pane = box(under);
            if (under.getClipChildren() && (box.top < pane.top - 1 || box.bottom > pane.bottom + 1)) {
                return under;
            }
        }
        return null;
    }

    private static void assertShows(java.util.List<java.util.Map.Entry<String, Integer>> texts, View view, String name) {
        android.graphics.Rect box = shown(view);
        if (box == null) box = box(view);
        boolean lines = view instanceof TextView && ((TextView) view).getLayout() != null && ((TextView) view).length() > 0 && !(view instanceof EditText);
        for (android.view.ViewParent up = view.getParent(); !lines && up instanceof ViewGroup; up = up.getParent()) {
            // a face or drawn view shows as far as the groups above it let it (an image button taller than its bar shows the bar's height)
            android.graphics.Rect pane = box((View) up);
            if (((ViewGroup) up).getClipChildren()) box.set(box.left, Math.max(box.top, pane.top), box.right, Math.max(Math.max(box.top, pane.top), Math.min(box.bottom, pane.bottom)));
        }
        int screen = view.getResources().getDisplayMetrics().widthPixels, floor = floor(view), left = 0, top = 0;
        if (widgetBox != null) { // a widget shows what lies within its size
            left = widgetBox.left;
            top = widgetBox.top;
            screen = Math.min(screen, widgetBox.right);
            floor = Math.min(floor, widgetBox.bottom);
        }
        org.junit.Assert.assertTrue(name + " " + texts + " at x=" + box.left + ".." + box.right + " of " + left + ".." + screen + ", " + view.getHeight() + " high",
                box.left >= left && box.right <= screen && view.getWidth() > 0 && view.getHeight() > 0);
        org.junit.Assert.assertTrue(name + " " + texts + " at y=" + box.top + ".." + box.bottom + ", below the room of " + top + ".." + floor + " above the bottom bar and the screen's end",
                box.top >= top && box.bottom <= floor);
        View over = over(view, box);
        org.junit.Assert.assertNull(name + " " + texts + " at y=" + box.top + ".." + box.bottom + " lies under " + over, over);
        View cut = lines ? cutBy(view, box) : null;
        org.junit.Assert.assertNull(name + " " + texts + " at y=" + box.top + ".." + box.bottom + " is cut off by " + cut, cut);
        int ground = ground(view);
        float least = android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 8, view.getResources().getDisplayMetrics());
        for (java.util.Map.Entry<String, Integer> text : texts) {
            float size = text instanceof Drawn ? ((Drawn) text).size : view instanceof TextView ? ((TextView) view).getTextSize() : least;
            org.junit.Assert.assertTrue(name + ": " + text.getKey() + " drawn " + size + " px high, under 8 sp (" + least + " px)", text.getKey().trim().isEmpty() || size >= least - 0.5f);
            if (text.getKey().trim().isEmpty() || !view.isEnabled()) continue; // a disabled control's faded word is meant to read as off
            int under = text instanceof Drawn ? blend(((Drawn) text).ground, ground) : ground; // a drawn text stands on what its view drew under it
            int drawn = blend(text.getValue(), under);
            org.junit.Assert.assertTrue(name + ": " + text.getKey() + " #" + Integer.toHexString(text.getValue()) + " (drawn #" + Integer.toHexString(drawn) + ") on #" + Integer.toHexString(under),
                    contrast(drawn, under) >= 3);
        }
    }

    /** The colour over the ground, its alpha blended with it. */
    private static int blend(int colour, int ground) {
        float alpha = Color.alpha(colour) / 255f;
        return Color.rgb(Math.round(Color.red(colour) * alpha + Color.red(ground) * (1 - alpha)), Math.round(Color.green(colour) * alpha + Color.green(ground) * (1 - alpha)),
                Math.round(Color.blue(colour) * alpha + Color.blue(ground) * (1 - alpha)));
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

    /**
     * The colour of the ground behind the view: the nearest background at or above it (the action bar's own, which it
     * keeps apart, too), a translucent one blended over the next one under it.
     */
    private static int ground(View view) {
        java.util.List<Integer> faces = new java.util.ArrayList<>();
        for (View under = view; under != null && (faces.isEmpty() || Color.alpha(faces.get(faces.size() - 1)) < 255);
                under = under.getParent() instanceof View ? (View) under.getParent() : null) {
            android.graphics.drawable.Drawable background = under instanceof androidx.appcompat.widget.ActionBarContainer
                    ? ReflectionHelpers.getField(under, "mBackground") : under.getBackground();
            Integer colour = colour(background, under);
            if (colour != null && Color.alpha(colour) > 0) faces.add(colour);
        }
        if (faces.isEmpty()) throw new AssertionError(view + " stands on no ground");
        int ground = faces.get(faces.size() - 1) | 0xff000000;
        for (int i = faces.size() - 2; i >= 0; i--) ground = blend(faces.get(i), ground);
        return ground;
    }

    /** The colour a face draws: read from it where unwrapping gives one plainly, else its pixels drawn at the view's size and averaged (their middle). */
    private static Integer colour(android.graphics.drawable.Drawable drawable, View view) {
        if (drawable == null) return null;
        android.graphics.drawable.Drawable outer = drawable;
        drawable = face(drawable);
        if (outer.getColorFilter() == null && (drawable == null || drawable.getColorFilter() == null)) {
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
        }
        return drawnColour(outer, view);
    }

    /** The drawable drawn at the view's size (scaled to at most 64 px a side) and the pixels of its middle averaged, their alpha kept; null if the view has no size. */
    private static Integer drawnColour(android.graphics.drawable.Drawable drawable, View view) {
        int width = view.getWidth() > 0 ? view.getWidth() : drawable.getIntrinsicWidth(), height = view.getHeight() > 0 ? view.getHeight() : drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) return null;
        int w = Math.min(width, 64), h = Math.min(height, 64);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(w / (float) width, h / (float) height);
        android.graphics.Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        long alpha = 0, red = 0, green = 0, blue = 0, count = 0;
        for (int y = h / 4; y < Math.max(h / 4 + 1, h - h / 4); y++) {
            for (int x = w / 4; x < Math.max(w / 4 + 1, w - w / 4); x++) {
                int pixel = bitmap.getPixel(x, y);
                count++;
                alpha += Color.alpha(pixel);
                red += Color.red(pixel) * (long) Color.alpha(pixel);
                green += Color.green(pixel) * (long) Color.alpha(pixel);
                blue += Color.blue(pixel) * (long) Color.alpha(pixel);
            }
        }
        if (alpha == 0) return 0;
        return Color.argb((int) (alpha / count), (int) (red / alpha), (int) (green / alpha), (int) (blue / alpha));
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
