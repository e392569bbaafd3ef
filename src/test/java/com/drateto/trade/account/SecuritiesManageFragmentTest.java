package com.drateto.trade.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.navigation.FunctionRouter;

import com.daltafen.AppLogin;
import com.daltafen.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Broker choice (MENU_I28) and voice-order numbers (MENU_I282), after the trade login: the configured broker is
 * listed by name, none chosen yet; chosen as a frequent broker on the voice page, its row takes the
 * voice-order number the user sets (digits: letters are refused).
 */
@RunWith(RobolectricTestRunner.class)
public class SecuritiesManageFragmentTest {

    private AppLogin app;

    @After
    public void tearDown() {
        if (app != null) app.close();
    }

    @Test
    public void aChosenBrokerKeepsTheVoiceNumberSetForIt() throws Exception {
        app = AppLogin.start();
        // after the trade login (the refresh then sets the login button of the frequent rows)
        app.tradeLogin("A123456789", "abc123");
        FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I28", "券商管理", app.activity, null);
        app.idle(0);
        assertTrue(app.page() instanceof SecuritiesManageFragment);
        assertEquals("常用券商(0)|您尚未設定常用券商，請選擇常用券商!|券商列表(1)|德拉特托證券",
                AppLogin.texts(app.page().getView()));

        FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I282", "語音下單", app.activity, null);
        app.idle(0);
        assertTrue(app.page() instanceof SecuritiesManageFragment2);
        View page = app.page().getView();
        ListView service = page.findViewById(R.id.SERVICE_LIST);
        assertEquals("券商列表(1)", ((TextView) page.findViewById(R.id.SERVICE_TEXT)).getText().toString());
        View broker = service.getAdapter().getView(0, null, service);
        assertEquals("德拉特托證券", ((TextView) broker.findViewById(R.id.securitiesName)).getText().toString());
        // the broker's icon, which the login downloaded (files/CSC_ICON.png)
        assertNotNull(AppLogin.find(broker, android.widget.ImageView.class).getBackground());
        // its icon, name and check box side by side in one row
        broker.measure(View.MeasureSpec.makeMeasureSpec(page.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        broker.layout(0, 0, broker.getMeasuredWidth(), broker.getMeasuredHeight());
        View icon = broker.findViewById(R.id.securitiesIcon), name = broker.findViewById(R.id.securitiesName), check = broker.findViewById(R.id.securitiesCheck);
        assertTrue(icon.getRight() + " " + name.getLeft() + "-" + name.getRight() + " " + check.getLeft() + "-" + check.getRight() + " of " + page.getWidth(),
                icon.getParent() == name.getParent() && name.getParent() == check.getParent() && icon.getRight() <= name.getLeft()
                        && name.getLeft() < name.getRight() && name.getRight() <= check.getLeft() && check.getRight() <= page.getWidth() && check.getWidth() > 0);

        ((CheckBox) broker.findViewById(R.id.securitiesCheck)).setChecked(true);
        app.idle(0);
        assertEquals("常用券商(1)", ((TextView) page.findViewById(R.id.OFTEN_TEXT)).getText().toString());
        ListView often = page.findViewById(R.id.OFTEN_LIST);
        View row = often.getAdapter().getView(0, null, often);
        assertTrue(AppLogin.texts(row), AppLogin.texts(row).startsWith("德拉特托證券"));

        clickText(row, "設定");
        app.idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText number = AppLogin.find(dialog.getWindow().getDecorView(), EditText.class);
        // a number takes digits only (INPUT_RULE8)
        number.setText("abc");
        assertEquals("", number.getText().toString());
        number.setText("0227001234");
        clickText(dialog.getWindow().getDecorView(), "確定");
        app.idle(0);
        row = often.getAdapter().getView(0, null, often);
        assertEquals("德拉特托證券|0227001234|設定", AppLogin.texts(row));
    }

    static void clickText(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
