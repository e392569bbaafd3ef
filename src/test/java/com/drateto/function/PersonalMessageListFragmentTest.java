package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.R;
import com.drateto.variable.object.CommonInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The message centre (MENU_I30) lists the mails the server keeps for the logged-in user; 全部已讀
 * (SETMAILRD) marks them read and the list shows them read; a mail tapped opens its page (GETMAILDC) with the mail.
 * Opened after 系統設定's 版面設定, which clears the bar's ground, the centre and its bar show on a phone screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PersonalMessageListFragmentTest {

    @Test
    public void messageCentreListsTheUsersMails() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I12", "系統設定", login.activity, null);
            login.idle(0);
            login.page().getView().findViewWithTag("SkinSetting").performClick();
            login.idle(0);
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I30", "訊息中心", login.activity, null);
            String mail = "帳號 " + CommonInfo.token + " 的第 1 則通知（類別 01）";
            String shown = "";
            for (int i = 0; i < 1200 && !shown.contains(mail); i++) {
                login.idle(100);
                View list = login.page().getView().findViewById(R.id.personal_message_listview);
                shown = AppLogin.texts(list);
            }
            assertTrue(login.page() instanceof PersonalMessageListFragment);
            assertTrue(shown, shown.contains(mail));
            assertTrue(shown, shown.contains("到價警示"));
            assertTrue(mail, mail.toUpperCase().contains("A123456789"));

            ListView rows = login.page().getView().findViewById(R.id.personal_message_listview);
            assertEquals(Color.WHITE, title(rows, mail).getCurrentTextColor());
            // the unread mail's white title shows: the page draws it on a dark ground
            View root = login.activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            TextView drawn = null;
            for (int i = 0; i < rows.getChildCount() && drawn == null; i++) drawn = title(rows.getChildAt(i), mail);
            assertTrue(AppLogin.texts(rows), drawn != null);
            int[] at = new int[2];
            drawn.getLocationInWindow(at);
            int ground = shot.getPixel(at[0] + drawn.getWidth() - 2, at[1] + drawn.getHeight() / 2), bright = 0;
            for (int y = at[1]; y < at[1] + drawn.getHeight(); y++) {
                for (int x = at[0]; x < at[0] + drawn.getWidth(); x++) {
                    if (brightness(shot.getPixel(x, y)) > 600) bright++;
                }
            }
            assertTrue(Integer.toHexString(ground) + ", white pixels " + bright, brightness(ground) < 200 && bright > 0);
            // the bar's 返回, the centre's name and 全部已讀 show in a row within it
            View bar = login.activity.getSupportActionBar().getCustomView();
            TextView readAll = bar.findViewById(ViewIds.actionbar_right);
            assertEquals("全部已讀", readAll.getText().toString());
            AppLogin.assertPage(login.page().getView());
            AppLogin.assertShows(bar.findViewById(ViewIds.actionbar_left), bar.findViewById(ViewIds.actionbar_title), readAll);
            AppLogin.assertPage(bar);
            login.idle(300);
            root.requestLayout();
            login.idle(300);
            AppLogin.assertPage(root);
            readAll.performClick();
            for (int i = 0; i < 1200 && (title(rows, mail) == null || title(rows, mail).getCurrentTextColor() != Color.GRAY); i++) {
                login.idle(100);
            }
            assertTrue(AppLogin.texts(rows), title(rows, mail) != null);
            assertEquals(Color.GRAY, title(rows, mail).getCurrentTextColor());

            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                View row = rows.getAdapter().getView(i, null, rows);
                if (AppLogin.texts(row).contains(mail)) row.performClick();
            }
            String page = "";
            for (int i = 0; i < 1200 && !page.contains(mail); i++) {
                login.idle(100);
                WebView web = login.page() instanceof PersonalMessageDetailFragment ? AppLogin.find(login.page().getView(), WebView.class) : null;
                page = web == null || Shadows.shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
            }
            assertTrue(String.valueOf(login.page()) + page, page.contains(mail));
            // the mail's page: the web view takes the page's height above the 通知設定 button and the patent line at its end
            View detail = login.page().getView();
            WebView web = AppLogin.find(detail, WebView.class);
            AppLogin.assertPage(root);
            View setting = detail.findViewById(ViewIds.notification_setting);
            View patent = detail.findViewById(ViewIds.notification_patent_layout);
            assertTrue(setting.getTop() + "/" + patent.getBottom() + " in " + detail.getHeight(), web.getTop() == 0
                    && setting.getTop() > detail.getHeight() * 3 / 4 && patent.getBottom() == detail.getHeight());
            assertEquals("通知設定|本程式所用技術受專利保護", AppLogin.texts(detail));
            // a tap on the mail stays on its page: no unseen view over it opens the notification settings
            detail.getLocationInWindow(at);
            for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + detail.getWidth() / 2f, at[1] + setting.getTop() / 2f, 0));
            }
            login.idle(300);
            assertTrue(String.valueOf(login.page()), login.page() instanceof PersonalMessageDetailFragment);
        }
    }

    private static int brightness(int pixel) {
        return Color.red(pixel) + Color.green(pixel) + Color.blue(pixel);
    }

    /** The title of the list's row that shows the mail, as the list draws it (null: no such row). */
    private static TextView title(ListView rows, String mail) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TextView title = title(rows.getAdapter().getView(i, null, rows), mail);
            if (title != null) return title;
        }
        return null;
    }

    private static TextView title(View view, String mail) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(mail)) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView title = title(((ViewGroup) view).getChildAt(i), mail);
            if (title != null) return title;
        }
        return null;
    }
}
