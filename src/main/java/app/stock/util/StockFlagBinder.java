/*
 * Shows up to three status labels on a stock row view. productStatus is read as a bit map: the
 * first matching case in a fixed priority order sets flag1, and only the two combined cases also
 * set flag2. classes, when present and not all zeros, picks the flag3 label. The row view is
 * hidden only in the branch where classes is absent or zero and no productStatus case matched;
 * hasOtherFlags carries that outcome from the first part to the second.
 */
package app.stock.util;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;

import com.drateto.function.ViewIds;

import java.math.BigDecimal;

public class StockFlagBinder {

    public static void bindFlags(View view, STKItem stock) {
        if (stock == null) {
            return;
        }
        // A productStatus that is null or not a number leaves fmap0 at 0, which hides flag1 and
        // flag2 below.
        long fmap0 = 0;
        try {
            fmap0 = new BigDecimal(stock.productStatus).longValue();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        TextView flag1 = view.findViewById(ViewIds.seldarex_stock_flag1);
        TextView flag2 = view.findViewById(ViewIds.seldarex_stock_flag2);
        TextView flag3 = view.findViewById(ViewIds.seldarex_stock_flag3);

        boolean hasOtherFlags = false;

        if (fmap0 > 0) {
            view.setVisibility(View.VISIBLE);
            // Bit value 256 combined with 2 or with 4 is tested before any single bit, so 258
            // shows the 緩跌 and 試撮 pair rather than 緩跌 alone.
            if (((fmap0 >> 8) & 1) > 0 && ((fmap0 >> 1) & 1) > 0) {
                flag1.setVisibility(View.VISIBLE);
                flag1.setTextColor(Color.parseColor("#008400"));
                flag1.setText("緩跌");
                flag2.setVisibility(View.VISIBLE);
                flag2.setTextColor(Color.parseColor("#C45200"));
                flag2.setText("試撮");
                hasOtherFlags = true;
            } else if (((fmap0 >> 8) & 1) > 0 && ((fmap0 >> 2) & 1) > 0) {
                flag1.setVisibility(View.VISIBLE);
                flag1.setTextColor(Color.parseColor("#FF0000"));
                flag1.setText("緩漲");
                flag2.setVisibility(View.VISIBLE);
                flag2.setTextColor(Color.parseColor("#C45200"));
                flag2.setText("試撮");
                hasOtherFlags = true;
            } else if ((fmap0 & 1) > 0) {
                flag1.setVisibility(View.VISIBLE);
                flag1.setTextColor(Color.parseColor("#CCCCCC"));
                flag1.setText("暫停");
                flag2.setVisibility(View.GONE);
                hasOtherFlags = true;
            } else if ((fmap0 & 2) > 0) {
                flag1.setVisibility(View.VISIBLE);
                flag1.setTextColor(Color.parseColor("#008400"));
                flag1.setText("緩跌");
                flag2.setVisibility(View.GONE);
                hasOtherFlags = true;
            } else if ((fmap0 & 4) > 0) {
                flag1.setVisibility(View.VISIBLE);
                flag1.setTextColor(Color.parseColor("#FF0000"));
                flag1.setText("緩漲");
                flag2.setVisibility(View.GONE);
                hasOtherFlags = true;
            } else if ((fmap0 & 8) > 0) {
                flag1.setVisibility(View.VISIBLE);
                flag1.setTextColor(Color.parseColor("#C45200"));
                flag1.setText("延後");
                flag2.setVisibility(View.GONE);
                hasOtherFlags = true;
            } else if ((fmap0 & 256) > 0) {
                flag1.setVisibility(View.VISIBLE);
                flag1.setTextColor(Color.parseColor("#C45200"));
                flag1.setText("試撮");
                flag2.setVisibility(View.GONE);
                hasOtherFlags = true;
            } else if ((fmap0 & 2048) > 0) {
                flag1.setVisibility(View.VISIBLE);
                flag1.setTextColor(Color.parseColor("#C45200"));
                flag1.setText("延後");
                flag2.setVisibility(View.GONE);
                hasOtherFlags = true;
            } else if ((fmap0 & 1024) > 0) {
                flag1.setVisibility(View.VISIBLE);
                flag1.setTextColor(Color.parseColor("#FFB000"));
                flag1.setText("外幣商品");
                flag2.setVisibility(View.GONE);
                hasOtherFlags = true;
            } else if ((fmap0 & 16) > 0) {
                flag1.setVisibility(View.VISIBLE);
                flag1.setTextColor(Color.WHITE);
                flag1.setText("非十元面額");
                flag2.setVisibility(View.GONE);
                hasOtherFlags = true;
            } else if ((fmap0 & 32) > 0) {
                flag1.setVisibility(View.VISIBLE);
                flag1.setTextColor(Color.RED);
                flag1.setText("異常推介");
                flag2.setVisibility(View.GONE);
                hasOtherFlags = true;
            } else if ((fmap0 & 64) > 0) {
                flag1.setVisibility(View.VISIBLE);
                flag1.setTextColor(Color.RED);
                flag1.setText("特殊異常");
                flag2.setVisibility(View.GONE);
                hasOtherFlags = true;
            } else {
                flag1.setVisibility(View.GONE);
                flag2.setVisibility(View.GONE);
                hasOtherFlags = false;
            }
        } else {
            flag1.setVisibility(View.GONE);
            flag2.setVisibility(View.GONE);
        }


        // The regex treats texts made only of zeros, with an optional zero fraction, such as "0",
        // "000" or "0.00", as no class.
        if (!TextUtils.isEmpty(stock.classes) && !stock.classes.matches("^[0]+(\\.[0]+)?$")) {

            view.setVisibility(View.VISIBLE);
            flag3 = view.findViewById(ViewIds.seldarex_stock_flag3);
            flag3.setVisibility(View.VISIBLE);

            // intValue drops any fraction, so "2.5" picks case 2; a text that is not a number
            // throws here, since this parse is not inside a try.
            switch (new BigDecimal(stock.classes).intValue()) {
                case 1:
                    flag3.setText("注意");
                    break;
                case 2:
                    flag3.setText("處置");
                    break;
                case 3:
                    flag3.setText("注意及處置");
                    break;
                case 4:
                    flag3.setText("再次處置");
                    break;
                case 5:
                    flag3.setText("注意及再次處置");
                    break;
                case 6:
                    flag3.setText("彈性處置");
                    break;
                case 7:
                    flag3.setText("注意及彈性處置");
                    break;
                // Values outside 1 to 7 hide flag3, while the view stays visible from the step
                // above.
                default:
                    flag3.setVisibility(View.GONE);
                    break;
            }
            flag3.invalidate();
        } else {

            flag3.setVisibility(View.GONE);

            // Only reached when classes shows nothing, so the view is hidden exactly when no
            // productStatus case matched either.
            if (hasOtherFlags == false) {
                view.setVisibility(View.GONE);
            }
        }


    }
}
