/*
 * Horizontal row that shows one active message: a bold order-type label, a divider and the message
 * text. Both constructors set the pad flag before init. init inflates the layout and sizes the
 * label, message area and divider by scaling base sizes against the screen's pixel size. Text goes
 * in either through setMsgText, which lets one two-line view shrink and ellipsize it, or through
 * setTextView, which splits it across two views by a width count. The order type, bs, market type
 * and ActiveMessage are only stored for callers, and the string getters turn null or empty into
 * "".
 */
package com.drateto.securities.message;

import com.drateto.securities.widget.textview.AutoResizeTextView;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.util.PrefStore;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.object.ActiveMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WelmeTraMsgContentView extends LinearLayout {
    private Context context;
    private String orderType;
    private String bs;
    private String marketType;
    private View divider;
    private AutoResizeTextView orderTypeView, msgTextView;
    private TextView msgSuffixView;

    /**
     * 承載內容的linearLayout
     */
    private LinearLayout itemLayout;

    /**
     * 設定type字體大小
     */
    private int orderTypeTextSize = 33;
    /**
     * 訊息字數 ,未滿行數 msgTextView顯示，超過msgTextView + msgSuffixView 顯示，超過兩行，msgTextView + msgSuffixView顯示，第兩行加上 “..”
     */
    private int msgTextLength = 20;//字，默認20
    /**
     * setMsgTextLength keeps this at msgTextLength * 2 - 1; setTextView doubles both values into
     * width units.
     */
    private int msgMaxLength = 39;//msgTextLength *2 - 1

    /**
     * 是否設定為pad版面
     */
    private boolean isPad;

    /**
     * active Message
     */
    private ActiveMessage activeMessage;

    /**
     * order資料
     *
     * @param activeMessage
     */
    public void setActiveMessage(ActiveMessage activeMessage) {
        this.activeMessage = activeMessage;
    }


    public ActiveMessage getActiveMessage() {
        return this.activeMessage;
    }

    /**
     * @param isPad true:表示為pad，false：表示為phone
     */
    public void setIsPad(boolean isPad) {
        this.isPad = isPad;
    }

    /**
     * @return true: 中文字，false：其它字元
     */
    private boolean containsChinese(String str) {
        // The range covers the common CJK unified ideographs. Everything else, full-width
        // punctuation included, counts as width 1 in setTextView.
        Pattern regex = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher matcher = regex.matcher(str);
        return matcher.find();
    }

    /**
     * 處理顯示的字元換行
     *
     * @param message 訊息內容
     */
    private void setTextView(String message) {
        // Widths are counted in half units: a Chinese character counts 2 and anything else 1. With
        // the defaults, the first line holds width 40 and both lines together hold 78.
        int tempChineseLength = msgTextLength * 2;
        int tempMaxCharLength = msgMaxLength * 2;//msgTextLength *2 - 1

        // A null or empty message changes nothing, so the views keep any earlier text.
        if (!TextUtils.isEmpty(message)) {
            int lengthTemp = 0;
            int lengthMsg = 0;

            int originalLength = 0;
            int exceedLength = 0;
            char[] messageArray = message.toCharArray();
            // Widths only grow, so the characters counted in lengthTemp form a prefix and those in
            // exceedLength follow it directly. A Chinese character that would cross width 40 goes
            // wholly to the second part.
            for (int i = 0; i < message.length(); i++) {
                if (containsChinese(String.valueOf(messageArray[i]))) {
                    originalLength = originalLength + 2;
                } else {
                    originalLength = originalLength + 1;
                }

                // lengthTemp counts characters that fit the first line, exceedLength those that
                // fit after it up to the maximum.
                if (originalLength <= tempChineseLength) {
                    lengthTemp++;
                }

                if (originalLength > tempChineseLength && originalLength <= tempMaxCharLength) {
                    exceedLength++;
                }
            }

            /*
             * 1.full Line.
			 */
            if (originalLength > tempChineseLength) {
                // Example with defaults: 25 Chinese characters reach width 50, so the first view
                // shows characters 0 to 19 and the suffix shows 20 to 24. 45 characters reach
                // width 90, so the suffix shows 20 to 38 plus "..".
                msgTextView.setText(message.substring(lengthMsg, lengthTemp));
                msgSuffixView.setVisibility(View.VISIBLE);
                /*
				 * 2-1.displays a word containing the appendix "..
				 */

                if (originalLength > tempMaxCharLength) {
                    message = message.substring(lengthTemp, lengthTemp + exceedLength) + "..";
                    msgSuffixView.setText(message);
                }

                /*
                 * 2-2.message go to next line.
				 */

                else {
                    msgSuffixView.setText(message.substring(lengthTemp, lengthTemp + exceedLength));
                }
            }
			/*
			 * 3.no line exceeds.
			 */

            else {
                // The whole message fits the first line, so the suffix view is removed from the
                // layout.
                msgTextView.setText(message);
                msgSuffixView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Must run after isPad is set, as both constructors do; calling setIsPad later does not redo
     * this sizing.
     */
    public void init(Context context) {
        this.context = context;
        inflate(context, LayoutIds.active_pop_msg_content_view, this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // -------- Init View --------
        orderTypeView = (AutoResizeTextView) findViewById(ViewIds.active_pop_msg_order_type);
        msgTextView = (AutoResizeTextView) findViewById(ViewIds.active_pop_msg1);
        msgSuffixView = (TextView) findViewById(ViewIds.active_pop_msg2);
        divider = findViewById(ViewIds.view1);
        itemLayout = (LinearLayout) findViewById(ViewIds.active_pop_msg_layout);

        /**
         * dp轉px，數字為default值
         */
        int orderTypeMarginLeft = 8;
        int msgLayoutHeight = 30;
        int dividerWidth = 240;

        // Scaling treats 320 by 568 pixels as the reference screen; for a landscape pad the height
        // is measured against 320 instead.
        int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;

        /**
         * 元件大小
         */
        int orderTypeSize = 36;
        if (isPad) {
            if (context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                orderTypeSize = Math.round(heightPixels / 568f * (float) orderTypeSize);
                orderTypeMarginLeft = Math.round(heightPixels / 568f * (float) orderTypeMarginLeft);

            } else {
                orderTypeSize = Math.round(heightPixels / 320f * (float) orderTypeSize);
                orderTypeMarginLeft = Math.round(widthPixels / 568f * (float) orderTypeMarginLeft);
            }
        } else {
            // Phone example: a width of 1080 gives a label of round(1080 / 320 * 33) = 111 px and
            // a margin of 27 px, and a height of 1920 gives a row of 122 px.
            orderTypeSize = Math.round(widthPixels / 320f * 33f);
            orderTypeMarginLeft = Math.round(widthPixels / 320f * (float) orderTypeMarginLeft);
            msgLayoutHeight = Math.round(heightPixels / 568f * 36f);
        }
        // These casts and the LinearLayout.LayoutParams cast below rely on the label's layout
        // params coming from a LinearLayout parent; other params would throw ClassCastException.
        MarginLayoutParams param = (MarginLayoutParams) orderTypeView.getLayoutParams();
        param.setMargins(orderTypeMarginLeft, 0, orderTypeMarginLeft, 0);

        orderTypeView.getLayoutParams().width = orderTypeSize;
        // on phone the type label takes the scaled message row height
        orderTypeView.getLayoutParams().height = isPad ? orderTypeSize : msgLayoutHeight;
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) orderTypeView.getLayoutParams();
        p.gravity = Gravity.CENTER;

        orderTypeView.setGravity(Gravity.CENTER);

        /**
         * layout 大小
         */

        if (isPad) {
            // On a pad msgLayoutHeight is still the base 30 and is scaled here; on a phone it was
            // already scaled above and is used as is.
            if (context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                itemLayout.getLayoutParams().height = Math.round(heightPixels / 568f * (float) msgLayoutHeight);
                itemLayout.getLayoutParams().width = Math.round(widthPixels / 320f * (float) dividerWidth);
            } else {
                itemLayout.getLayoutParams().height = Math.round(heightPixels / 320f * (float) msgLayoutHeight);
                itemLayout.getLayoutParams().width = Math.round(widthPixels / 320f * (float) dividerWidth);
            }


        } else {
            itemLayout.getLayoutParams().height = msgLayoutHeight;
            itemLayout.getLayoutParams().width = Math.round(widthPixels / 320f * (float) dividerWidth);
        }
        /**
         * divider layout大小
         */
        int dividerHeight = 30;
        if (isPad) {
            if (context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                dividerHeight = Math.round(heightPixels / 568f * (float) msgLayoutHeight);
            } else {
                dividerHeight = Math.round(heightPixels / 320f * (float) msgLayoutHeight);
            }
        } else {
            // Phone divider: base 30 scaled by height, so a height of 1920 gives round(101.4) =
            // 101 px.
            dividerHeight = Math.round(heightPixels / 568f * (float) dividerHeight);
        }
        divider.getLayoutParams().height = dividerHeight;
        MarginLayoutParams dividerParam = (MarginLayoutParams) divider.getLayoutParams();
        // The divider's right margin reuses the same scaled margin as the label's sides.
        dividerParam.setMargins(0, 0, orderTypeMarginLeft, 0);
        // Style 1 is Typeface.BOLD; a null typeface keeps the default family.
        orderTypeView.setTypeface(null, 1);
    }

    /**
     * isPad is assigned before init because init reads it for every size.
     */
    public WelmeTraMsgContentView(Context context, boolean isPad) {
        super(context);
        this.isPad = isPad;
        init(context);
    }

    /**
     * Views built from XML always get phone sizing.
     */
    public WelmeTraMsgContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isPad = false;
        init(context);
    }

    /**
     * 設定order type
     *
     * @param orderType order type
     * @param fullName  order name
     */
    public void setOrderType(String orderType, String fullName) {
        this.orderType = orderType;
        orderTypeView.setText(fullName);
    }


    /**
     * The message views take the given size in pixels, while the type label ignores it and uses
     * the preference-scaled orderTypeTextSize of 33.
     */
    public void setTextSize(float msgTextSize) {
        msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, msgTextSize);
        msgSuffixView.setTextSize(TypedValue.COMPLEX_UNIT_PX, msgTextSize);
        orderTypeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrefStore.getScaledSize(context, orderTypeTextSize));
    }

    public String getBS() {
        if (!TextUtils.isEmpty(bs))
            return bs;
        return "";
    }

    public void setBS(String bs) {
        this.bs = bs;
    }

    public String getMarketType() {
        if (!TextUtils.isEmpty(marketType))
            return marketType;
        return "";
    }

    public void setMarketType(String marketType) {
        this.marketType = marketType;
    }

    public void setBackGroundColor(int colorId) {
        this.setBackgroundColor(colorId);
    }

    /**
     * Sets the background on the inner item view, whereas setBackGroundColor colors this whole
     * row.
     */
    public void setBackgroundRes(int resId) {
        findViewById(ViewIds.active_pop_msg_item).setBackgroundResource(resId);
    }

    public String getOrderType() {
        if (!TextUtils.isEmpty(orderType))
            return orderType;
        return "";
    }


    public View getView() {
        return this;
    }

    /**
     * Looks the view up again by the same id that init stored in itemLayout.
     */
    public View getItemLayout() {
        return findViewById(ViewIds.active_pop_msg_layout);
    }


    /**
     * 輸出訊息內容
     *
     * @param message 訊息內容
     */
    public void setMsgText(String message) {
        // Forces two lines in the auto-resizing view. The text may shrink to a scaled minimum of
        // 12 on phones or 10 on pads before it is cut with an ellipsis. isPad is read at call time
        // here, so setIsPad does affect this. The suffix view is hidden and plays no part.
        msgTextView.setLines(2);
        msgTextView.setMaxLines(2);
        if (!isPad) {
            msgTextView.setMinTextSize(PrefStore.getScaledSize(context, 12));
        } else {
            msgTextView.setMinTextSize(PrefStore.getScaledSize(context, 10));
        }
        msgTextView.setEllipsize(TextUtils.TruncateAt.END);
        msgTextView.setText(message);
        msgSuffixView.setVisibility(View.GONE);
    }

    /**
     * @param messageLength 訊息每行可顯示的最大字數
     */
    public void setMsgTextLength(int messageLength) {
        // No check is made on the input; for example, 15 makes msgMaxLength 29, so setTextView
        // uses widths 30 and 58.
        this.msgTextLength = messageLength;
        this.msgMaxLength = msgTextLength * 2 - 1;
    }
}
