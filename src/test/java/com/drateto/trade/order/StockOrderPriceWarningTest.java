package com.drateto.trade.order;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import app.trade.order.SplitOrderFragment;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** 證券下單 with 2610: its 個股狀態提示 reads the stock's notice (the quote's U tag); a sell at 11.60, far from its last deal: the confirmation warns of the price's distance
 * from the deal in whole percent (ORDER_PRICE_OUT_OF_RANGE with its percentage), not the message's bare key. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockOrderPriceWarningTest {

    @Test
    public void aPriceFarFromTheDealIsConfirmedWithItsDistanceInPercent() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            Fragment page = openOrderPage(login, "2610");
            EditText price = page.getView().findViewById(R.id.ET_Price);
            // the page takes the last deal as its price
            BigDecimal deal = new BigDecimal(price.getText().toString());
            // its 個股狀態提示 reads the stock's notice (the quote's 商品說明): its market and state, its day's prices
            AppLogin.idleUntil(() -> showing("個股狀態提示") != null, 120000);
            String notice = Shadows.shadowOf(AppLogin.find(showing("個股狀態提示").getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
            assertTrue(notice, notice.contains("2610 上市股票，正常交易") && notice.contains("參考價 ") && !notice.contains("null"));
            for (Dialog open : ShadowDialog.getShownDialogs()) open.dismiss();
            page.getView().findViewById(R.id.s_rb_sell).performClick();
            ((EditText) page.getView().findViewById(R.id.ET_VOL)).setText("3");
            price.setText("11.60");
            page.getView().findViewById(R.id.But_Confirm).performClick();
            AppLogin.idleUntil(() -> showing("賣價：11.60") != null, 120000);
            Dialog confirm = showing("賣價：11.60");
            String shown = AppLogin.texts(confirm.getWindow().getDecorView());
            // the distance from the deal, rounded down to a whole percent (more than 2: the warning shows)
            int percent = new BigDecimal("11.60").subtract(deal).abs().multiply(BigDecimal.valueOf(100)).divide(deal, 0, RoundingMode.DOWN).intValue();
            assertTrue(deal + " " + shown, percent > 2 && shown.contains("商品：2610") && shown.contains("委託價與成交價相差" + percent + "%以上，請確認委託價格。")
                    && !shown.contains("ORDER_PRICE_OUT_OF_RANGE") && !shown.contains("[M0]"));
            AppLogin.assertPage(confirm.getWindow().getDecorView());
        }
    }

    /** 證券下單 (the bar's order slot, its first kind) with the stock typed into its code field, once the page took its last deal as its price. */
    public static Fragment openOrderPage(AppLogin login, String stock) throws Exception {
        MyDrateto activity = login.activity;
        FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B51", "下單", activity, null);
        login.idle(300);
        ListView kinds = AppLogin.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        kinds.performItemClick(kinds.getChildAt(0), 0, 0);
        AppLogin.idleUntil(() -> login.page() instanceof SplitOrderFragment && login.page().getView() != null, 120000);
        Fragment page = login.page();
        EditText code = page.getView().findViewById(R.id.ET_ITEMID_INPUT);
        code.setText(stock);
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        EditText price = page.getView().findViewById(R.id.ET_Price);
        AppLogin.idleUntil(() -> price.getText().toString().matches("\\d+\\.\\d\\d"), 120000);
        return page;
    }

    private static Dialog showing(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing() && AppLogin.texts(dialogs.get(i).getWindow().getDecorView()).contains(text)) return dialogs.get(i);
        return null;
    }
}
