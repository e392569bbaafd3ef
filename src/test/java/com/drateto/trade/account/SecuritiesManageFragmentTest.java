package com.drateto.trade.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import app.navigation.FunctionRouter;
import com.daltafen.MyDrateto;
import com.daltafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 11: broker choice (MENU_I28) and voice-order numbers (MENU_I282) list the configured brokers, none chosen yet. */
@RunWith(RobolectricTestRunner.class)
public class SecuritiesManageFragmentTest {

    @Test
    public void theMenuOpensTheBrokerListAndTheVoiceNumberList() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        FunctionRouter.dispatchMenuFunction(activity, "MENU_I28", "券商管理", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SecuritiesManageFragment);
        assertEquals("常用券商(0)", ((TextView) activity.findViewById(R.id.OFTEN_TEXT)).getText().toString());
        int brokers = ((ListView) activity.findViewById(R.id.SERVICE_LIST)).getAdapter().getCount();
        assertEquals(1, brokers);
        assertEquals("券商列表(" + brokers + ")", ((TextView) activity.findViewById(R.id.SERVICE_TEXT)).getText().toString());

        FunctionRouter.dispatchMenuFunction(activity, "MENU_I282", "語音下單", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SecuritiesManageFragment2);
        assertEquals("常用券商(0)", ((TextView) activity.findViewById(R.id.OFTEN_TEXT)).getText().toString());
    }
}
