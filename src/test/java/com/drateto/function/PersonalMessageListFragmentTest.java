package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/**
 * Job 46: the message centre (MENU_I30) lists the mails the server keeps for the logged-in user; 全部已讀
 * (SETMAILRD) marks them read and the list shows them read; a mail tapped opens its page (GETMAILDC) with the mail.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalMessageListFragmentTest {

    @Test
    public void messageCentreListsTheUsersMails() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I30", "訊息中心", login.activity, null);
            String mail = "帳號 " + CommonInfo.token + " 的第 1 則通知（類別 01）";
            String shown = "";
            for (int i = 0; i < 50 && !shown.contains(mail); i++) {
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
            TextView readAll = login.activity.getSupportActionBar().getCustomView().findViewById(ViewIds.actionbar_right);
            assertEquals("全部已讀", readAll.getText().toString());
            readAll.performClick();
            for (int i = 0; i < 50 && (title(rows, mail) == null || title(rows, mail).getCurrentTextColor() != Color.GRAY); i++) {
                login.idle(100);
            }
            assertTrue(AppLogin.texts(rows), title(rows, mail) != null);
            assertEquals(Color.GRAY, title(rows, mail).getCurrentTextColor());

            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                View row = rows.getAdapter().getView(i, null, rows);
                if (AppLogin.texts(row).contains(mail)) row.performClick();
            }
            String page = "";
            for (int i = 0; i < 50 && !page.contains(mail); i++) {
                login.idle(100);
                WebView web = login.page() instanceof PersonalMessageDetailFragment ? AppLogin.find(login.page().getView(), WebView.class) : null;
                page = web == null || Shadows.shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
            }
            assertTrue(String.valueOf(login.page()) + page, page.contains(mail));
        }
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
