package com.daltafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.crashreport.CrashHandler;
import app.navigation.FunctionRouter;
import app.net.NetworkManager;
import app.plugin.PluginRegistry;
import com.drateto.function.ChargeFragment;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.SqliteCacheUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: the manifest's application and launcher; the first-run risk notice; the carrier page;
 * Connect runs the login flow against the stand-in, then the menu page; the
 * start installs the crash capture, which keeps a crash's report for upload.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void applicationLoadsTheProductSettingsFromResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DratetoApplication);

        assertEquals(Integer.parseInt(app.getString(R.string.product_type)), CommonInfo.timeout);
        assertEquals(app.getString(R.string.app_pid), CommonInfo.appVersion);
        assertTrue(CommonInfo.showVolume);
    }

    @Test
    public void launcherOpensTheMainActivityOnceThePermissionsAreGranted() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        PermissionsActivity launcher = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(MyDrateto.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstRunShowsTheRiskNoticeAndAgreeingRecordsIt() throws Exception {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        saveScreenshot(activity.getWindow().getDecorView(), new File("target/start.png"));

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(page instanceof TradeRiskAgreementFragment);
        assertNull(PluginRegistry.actionHandler.readAsset(activity, "IsReadTradeRiskAgreement"));

        ((Button) activity.findViewById(R.id.button01)).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", new String(PluginRegistry.actionHandler.readAsset(activity, "IsReadTradeRiskAgreement")));
        // Next, the carrier billing choice replaces the notice.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ChargeFragment);
    }

    @Test
    public void aCrashAfterTheStartIsKeptForUpload() throws Exception {
        // as in a newly started process, no crash handler yet (an earlier test's start set one in this JVM)
        Thread.setDefaultUncaughtExceptionHandler(null);
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        for (int i = 0; i < 12000 && !(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler); i++) Thread.sleep(10);

        Thread crash = new Thread(() -> { throw new IllegalStateException("crash after the start"); });
        crash.start();
        crash.join();
        // the report lies in the Documents folder where the upload (CrashUploader.uploadStackTraces) looks for it
        // (the test's media store keeps the folder as written; a device's ends in '/', as the upload asks)
        Uri files = MediaStore.Files.getContentUri("external");
        String folder = Environment.DIRECTORY_DOCUMENTS + "/" + CommonInfo.appVersion + "Exception/", report = "";
        try (Cursor kept = activity.getContentResolver().query(files, null, null, null, null)) {
            while (kept.moveToNext()) {
                String path = kept.getString(kept.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH));
                String name = kept.getString(kept.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                if (!(path.endsWith("/") ? path : path + "/").equals(folder) || !name.contains(".stacktrace")) continue;
                report += new String(java.nio.file.Files.readAllBytes(new File(
                        kept.getString(kept.getColumnIndex(MediaStore.MediaColumns.DATA))).toPath()), StandardCharsets.UTF_8);
            }
        }
        assertTrue(report, report.contains("java.lang.IllegalStateException: crash after the start"));
    }

    @Test
    public void refusingTheRiskNoticeAsksWithConfirmAndCancel() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        ((Button) activity.findViewById(R.id.button02)).performClick();
        String texts = AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts, texts.contains("請確定是否離開程式?") && texts.contains("確定") && texts.contains("取消"));
    }

    @Test
    public void carrierPageOffersItsChoicesAndAsksBeforeExit() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        ((Button) activity.findViewById(R.id.button01)).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View charge = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        android.widget.Spinner choices = (android.widget.Spinner) charge.findViewById(com.drateto.function.ViewIds.spinner1);
        assertEquals("網際網路", choices.getAdapter().getItem(0));
        assertEquals("中華電信行動上網", choices.getAdapter().getItem(1));
        charge.findViewById(com.drateto.function.ViewIds.cancel).performClick();
        String texts = AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts, texts.contains("感謝您使用本系統。") && texts.contains("離開程式"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void connectLogsInThroughTheTradeLoginToTheAppSessionAndItsMenu() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            // the risk notice agreed is recorded, the carrier choice Internet kept
            assertEquals("1", new String(PluginRegistry.actionHandler.readAsset(login.activity, "IsReadTradeRiskAgreement")));
            assertEquals("0", SqliteCacheUtil.loadString(login.activity, "charge"));
            assertEquals(login.server.address(), NetworkManager.getInstance().getServerIps("S")[0]);
            String info = new String(AppConfigHelper.readFileBytes(login.activity, "INFO.txt"), StandardCharsets.UTF_8);
            assertTrue(info, info.contains("PID;" + CommonInfo.appVersion));
            assertNotNull(AppConfigHelper.readFileBytes(login.activity, "common_FUTCATN.txt"));
            // the product's start asks for the trade login next (its level is not 3): its own login page
            assertTrue(String.valueOf(login.page()), login.page() instanceof CSCTPLogin);
            // the user leaves the app on the login page (to read the SMS) and comes back: the login still goes on
            Activity activity = login.activity;
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performStop",
                    ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "stop"));
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performSaveInstanceState",
                    ReflectionHelpers.ClassParameter.from(android.os.Bundle.class, new android.os.Bundle()));
            login.idle(0);
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performRestart",
                    ReflectionHelpers.ClassParameter.from(boolean.class, true));
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                    ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "resume"));
            login.idle(0);
            long started = System.currentTimeMillis();
            login.tradeLogin("a123456789", "abc123");
            assertTrue("login took " + (System.currentTimeMillis() - started) + " ms", System.currentTimeMillis() - started < 60000);
            // then the app session: the markets of the stand-in's SYSLOGIN reply
            assertArrayEquals(new String[] {"01", "02", "03", "04", "11", "12", "13"}, CommonInfo.pinnedCodes);
            // and the menu page is sent after the login
            assertTrue(String.valueOf(login.page()), login.page() instanceof com.drateto.function.Menu);
            View root = login.activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            // the bottom bar shows its buttons (the first five of BUTTON_Code) at the bottom of the screen
            ViewGroup bottomMenu = login.activity.findViewById(R.id.content_bottom_menu);
            StringBuilder codes = new StringBuilder();
            for (int i = 0; i < bottomMenu.getChildCount(); i++) {
                View button = bottomMenu.getChildAt(i);
                assertTrue(button.isShown() && button.getWidth() > 0 && button.getHeight() > 0);
                codes.append(codes.length() == 0 ? "" : ",").append(button.getTag());
            }
            assertTrue(codes.toString(), codes.toString().equals("BUTTOM_B1,BUTTOM_B2,BUTTOM_B12,BUTTOM_B51,BUTTOM_B11"));
            View content = login.activity.findViewById(android.R.id.content);
            int[] barAt = new int[2], contentAt = new int[2];
            bottomMenu.getLocationInWindow(barAt);
            content.getLocationInWindow(contentAt);
            assertEquals(contentAt[1] + content.getHeight(), barAt[1] + bottomMenu.getHeight());
            android.widget.GridView grid = AppLogin.find(login.page().getView(), android.widget.GridView.class);
            assertTrue(grid.getAdapter().getCount() > 0);
            assertTrue("grid height " + grid.getHeight(), grid.getHeight() > 0);
            // its items read as a user reads them: dark text on the item's light face, letters as tall
            // as the list font (not 10 px white on a light page)
            View item = grid.getChildAt(0);
            Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            int[] at = new int[2];
            item.getLocationInWindow(at);
            int top = -1, bottom = -1;
            for (int y = at[1]; y < at[1] + item.getHeight(); y++) {
                for (int x = at[0]; x < at[0] + item.getWidth(); x++) {
                    int pixel = shot.getPixel(x, y);
                    if (android.graphics.Color.red(pixel) + android.graphics.Color.green(pixel) + android.graphics.Color.blue(pixel) < 200) {
                        if (top < 0) top = y;
                        bottom = y;
                    }
                }
            }
            int font = (int) com.drateto.variable.utility.DisplayUtil.textToDimen(login.activity,
                    login.activity.getResources().getInteger(R.integer.list_font_size));
            assertTrue("item " + item.getWidth() + "x" + item.getHeight() + ", dark text rows " + top + ".." + bottom + ", font " + font,
                    top >= 0 && bottom - top + 1 >= font / 2);
            // the bar over it is the menu's (not the fingerprint offer's 生物辨識登入), its title on the screen apart
            // from the bar's ground; each bottom-bar button shows its art, a colour with its word (not a black square)
            View title = login.activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);
            assertEquals("選單", ((com.drateto.widget.DratetoTextView) title).getText());
            assertShowsText(shot, title);
            for (int i = 0; i < bottomMenu.getChildCount(); i++) assertShowsText(shot, bottomMenu.getChildAt(i));
            // its exit entry asks before it ends the program
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I14", "exit", login.activity, null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(shows(dialog.getWindow().getDecorView(), "請確定是否離開程式?"));
        }
    }

    /** The view lies within the screen, and drawn there shows text: pixels far from its ground (its top-left pixel). */
    private static void assertShowsText(Bitmap shot, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(view + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight(), at[0] >= 0
                && at[0] + view.getWidth() <= shot.getWidth() && view.getWidth() > 0 && view.getHeight() > 0);
        int ground = shot.getPixel(at[0], at[1]), ink = 0;
        for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
            for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
                int pixel = shot.getPixel(x, y);
                if (Math.abs(android.graphics.Color.red(pixel) - android.graphics.Color.red(ground)) + Math.abs(android.graphics.Color.green(pixel)
                        - android.graphics.Color.green(ground)) + Math.abs(android.graphics.Color.blue(pixel) - android.graphics.Color.blue(ground)) > 300) ink++;
            }
        }
        assertTrue(view.getTag() + " on " + Integer.toHexString(ground) + ": " + ink + " text pixels", ink > 50);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The first screen as the README's start command leaves it: the decor view drawn into a PNG. */
    private static void saveScreenshot(View root, File file) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
