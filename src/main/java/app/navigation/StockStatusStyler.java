package app.navigation;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prefs2.EncryptedPreferences;
import com.drateto.function.DrawableRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import app.expandable.ItemState;
import app.ui.colors.ThemeColors;

/**
 * Display styling and status icons for stock quote items.
 *
 * <p>Decodes the productStatus bitmask on {@link STKItem} to drive the status
 * card, the status icons, the WOD icon and the KBar.</p>
 */
public class StockStatusStyler {

    // Color constants
    private static final int STATUS_TEXT_COLOR = Color.parseColor("#FF5500");

    // ==================== Blink Animations ====================

    /**
     * Make a TextView flash with blinking animation.
     *
     * @param stkItem The stock item
     * @param textView The TextView to flash
     * @param text Text to display
     * @param intervalTime Animation interval time in milliseconds
     */
    public static void flashTextView(STKItem stkItem, TextView textView, String text, int intervalTime) {
        // The view is shown and tinted before the fade; the listener below hides it again with
        // GONE once the single pass ends, so each call produces one flash.
        textView.setVisibility(View.VISIBLE);
        textView.setTextColor(STATUS_TEXT_COLOR);
        DisplayUtil.setFitText(textView, text,
            textView.getLayoutParams().width, textView.getTextSize());

        // Fades from full to 40% opacity over intervalTime; there is no repeat count, so the
        // animation runs once.
        Animation animation = new AlphaAnimation(1.0f, 0.4F);
        animation.setDuration(intervalTime);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        textView.startAnimation(animation);
    }

    /**
     * Make a View flash with blinking animation.
     *
     * @param state The item state
     * @param view The View to flash
     * @param intervalTime Animation interval time in milliseconds
     */
    public static void flashView(final ItemState state, final View view, int intervalTime) {
        // Same one-shot flash as flashTextView, but on the view's background colour instead of
        // text; the state argument is not read.
        view.setVisibility(View.VISIBLE);
        view.setBackgroundColor(Color.parseColor("#ff23ff"));

        Animation animation = new AlphaAnimation(1.0f, 0.4F);
        animation.setDuration(intervalTime);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(animation);
    }

    /**
     * Builds an HTML font tag for Html.fromHtml; the colour is inserted unquoted, so callers pass
     * values such as "#007B00 " with a trailing space.
     */
    private static String wrapInColor(String content, String color) {
        return "<font color=" + color + ">" + content + "</font>";
    }

    // ==================== Status Icon Display ====================

    /**
     * Show the WOD icon when bit 7 of productStatus is set; bit 9 picks the icon.
     *
     * @param stkItem Stock item
     * @param wodIcon WOD icon ImageView
     */
    public static void updateWodIcon(STKItem stkItem, ImageView wodIcon) {
        // Starts hidden so a null productStatus leaves the icon invisible rather than showing a
        // stale image.
        wodIcon.setVisibility(View.INVISIBLE);
        String productStatusStr = stkItem.productStatus;
        if (productStatusStr != null) {
            long productStatus;
            try {
                productStatus = Long.parseLong(productStatusStr);
            } catch (Exception e) {
                e.printStackTrace();
                // An unparsable status counts as 0, which clears every flag and keeps the icon
                // hidden.
                productStatus = 0;
            }

            // Bit 7 (0x80) gates the icon; bit 9 (0x200) only matters when bit 7 is set. Example:
            // 0x280 shows ic_wod, 0x080 shows ic_wod_one.
            boolean isDuring = ((productStatus & 0x80) != 0);
            boolean isWod = isDuring && ((productStatus & 0x200) != 0);

            if (isDuring) {
                wodIcon.setImageResource(isWod ? DrawableRes.ic_wod : DrawableRes.ic_wod_one);
                // Even with bit 7 set, the icon is visible only while CommonInfo.showMa is true.
                if (CommonInfo.showMa) {
                    wodIcon.setVisibility(View.VISIBLE);
                } else {
                    wodIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                wodIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    // ==================== Status card ====================

    /**
     * Update status card, WOD icon and KBar from the regular productStatus.
     *
     * @param instance Calling Activity/Fragment instance
     * @param stkItem Stock item
     * @param kBar KBar widget
     * @param statusLayout Product status layout
     * @param nightVolumeLayout Layout whose background is cleared when the item has no name2
     * @param volumeLayout Volume background layout
     * @param buySellLayout Buy/sell volume background layout
     * @param ma60 WOD icon
     */
    public static void updateStatus(Context instance, STKItem stkItem,
                                     KBar kBar, LinearLayout statusLayout,
                                     View nightVolumeLayout, View volumeLayout, View buySellLayout, ImageView ma60) {
        // Delegates with isMarket false, so the regular productStatus is read and the KBar may be
        // shown.
        updateStatusFull(instance, stkItem, kBar, statusLayout, nightVolumeLayout, volumeLayout, buySellLayout, ma60, false);
    }

    /**
     * Update status card, WOD icon and KBar from the productStatus bitmask.
     *
     * @param instance Calling Activity/Fragment instance
     * @param stkItem Stock item
     * @param kBar KBar widget
     * @param statusLayout Product status layout
     * @param nightVolumeLayout Layout whose background is cleared when the item has no name2
     * @param volumeLayout Volume background layout
     * @param buySellLayout Buy/sell volume background layout
     * @param ma60 WOD icon
     * @param isMarket True to use oddIntraProductStatus instead of productStatus
     */
    public static void updateStatusFull(Context instance, STKItem stkItem,
                                                      KBar kBar, LinearLayout statusLayout,
                                                      View nightVolumeLayout, View volumeLayout,
                                                      View buySellLayout, ImageView ma60,
                                                      boolean isMarket) {
        // The preferences object is created before the null check because the KBar step after the
        // status block uses it even when the status string is null.
        EncryptedPreferences preferences = new EncryptedPreferences(instance);
        preferences.initDefault();
        // setkbar stays at this default when the status string is null, so a null status with
        // isMarket false can still show the KBar.
        boolean setkbar = !isMarket;
        String productStatusStr = isMarket ? stkItem.oddIntraProductStatus : stkItem.productStatus;
        if (productStatusStr != null) {
            long productStatus = 0;
            try {
                productStatus = Long.parseLong(productStatusStr);
            } catch (Exception e) {
                e.printStackTrace();
                productStatus = 0;
            }

            // Zero or negative values, including parse failures, go to the else branch, which
            // hides the status card and allows the KBar.
            if (productStatus > 0) {
                kBar.setVisibility(View.INVISIBLE);
                statusLayout.setVisibility(View.VISIBLE);
                // Both text views are reset on every call so colours and the second label from an
                // earlier status do not carry over.
                statusLayout.setBackgroundColor(0);

                TextView tv1 = (TextView) statusLayout.findViewById(ViewIds.before_match);
                TextView tv2 = (TextView) statusLayout.findViewById(ViewIds.before_match1);
                tv1.setBackgroundColor(Color.TRANSPARENT);
                tv2.setVisibility(View.GONE);

                // Combined flags are checked first, single flags follow in priority order
                // bit8 + bit1: slowed decline with trial matching
                if (((productStatus >> 8) & 1) > 0 && ((productStatus >> 1) & 1) > 0) {
                    tv1.setText("緩跌");
                    tv2.setText("試撮");
                    tv1.setBackgroundColor(Color.parseColor("#003C00"));    // 緩跌綠
                    tv2.setBackgroundColor(Color.parseColor("#803000"));    // 試撮橘
                    tv2.setVisibility(View.VISIBLE);

                    setkbar = false;
                }
                // bit8 + bit2: slowed rise with trial matching
                else if (((productStatus >> 8) & 1) > 0 && ((productStatus >> 2) & 1) > 0) {
                    tv1.setText("緩漲");
                    tv2.setText("試撮");
                    tv1.setBackgroundColor(Color.parseColor("#5D0000"));    // 緩漲紅
                    tv2.setBackgroundColor(Color.parseColor("#803000"));    // 試撮橘
                    tv2.setVisibility(View.VISIBLE);

                    setkbar = false;
                }
                //bit0 暫停
                else if (((productStatus) & 0x1) > 0) {
                    statusLayout.setBackgroundColor(Color.parseColor("#454545"));
                    tv1.setText("暫停");

                    setkbar = false;
                }
                //bit1 緩跌
                else if (((productStatus) & 0x2) > 0) {
                    statusLayout.setBackgroundColor(Color.parseColor("#003C00"));
                    tv1.setText("緩跌");
                    tv2.setVisibility(View.GONE);

                    setkbar = false;
                }
                //bit2 緩漲
                else if (((productStatus) & 0x4) > 0) {
                    statusLayout.setBackgroundColor(Color.parseColor("#5D0000"));
                    tv1.setText("緩漲");
                    tv2.setVisibility(View.GONE);

                    setkbar = false;
                }
                //bit3 延後
                else if (((productStatus) & 0x8) > 0) {
                    statusLayout.setBackgroundColor(Color.parseColor("#6C4700"));
                    tv1.setText("延後");

                    setkbar = false;
                }
                //bit8 試撮
                else if (((productStatus) & 0x100) > 0) {
                    statusLayout.setBackgroundColor(Color.parseColor("#803000"));
                    tv1.setText("試撮");

                    setkbar = false;
                }
                //bit11 延後
                else if (((productStatus) & 0x800) > 0) {
                    statusLayout.setBackgroundColor(Color.parseColor("#6C4700"));
                    tv1.setText("延後");

                    setkbar = false;
                }
                else {
                    statusLayout.setVisibility(View.INVISIBLE);

                    setkbar = true;
                }
            } else {
                // Only this branch null-checks statusLayout; the positive branch above
                // dereferences it without a check.
                if (statusLayout != null) {
                    statusLayout.setVisibility(View.INVISIBLE);
                }
                setkbar = true;
            }

            // bit7 shows the WOD icon, bit9 picks which one
            boolean isDuring = ((productStatus & 0x80) != 0);
            boolean isWod = isDuring && ((productStatus & 0x200) != 0);
            // For the odd-lot status the icon also needs CommonInfo.showNews.
            if (isMarket && !CommonInfo.showNews) {
                isDuring = false;
            }

            // The odd-lot status never shows the KBar, whatever the bits say.
            if(isMarket){
                setkbar = false;
            }
            // The config default seeds the user preference, which decides whether the WOD icon may
            // appear.
            String isOnOff = AppConfigHelper.getConfig(instance).getProperty("SYSTEM_SETTING_DEFAULT_STOCK_DESCRIPTION_TAG_SETTING", "false").toString().trim();
            boolean itemRegular = Boolean.parseBoolean(isOnOff);
            if(isDuring && preferences.getBoolean3("StockDescriptionTagSetting", itemRegular)){
                if(isWod){
                    ma60.setImageResource(DrawableRes.ic_wod);
                }else{
                    ma60.setImageResource(DrawableRes.ic_wod_one);
                }
                if(CommonInfo.showMa) {
                    ma60.setVisibility(View.VISIBLE);
                } else{
                    ma60.setVisibility(View.INVISIBLE);
                }
            }else{
                ma60.setVisibility(View.INVISIBLE);
            }
        }

        // Reached for both null and non-null status; with a null status, setkbar is still
        // !isMarket.
        String isKBarOnOff = AppConfigHelper.getConfig(instance).getProperty("SYSTEM_SETTING_DEFAULT_FINANCEKBAR", "false").toString().trim();
        boolean isFinanceKBarToggle = Boolean.parseBoolean(isKBarOnOff);
        if (setkbar && preferences.getBoolean3("FinanceKBar", isFinanceKBarToggle)) {
            kBar.setVisibility(View.VISIBLE);
            if (stkItem != null) {
                // Non-tradable items pass "0" for the up and down limits instead of their own
                // values.
                if (StockTypes.isTradable(stkItem))
                    kBar.setValues(stkItem.open, stkItem.deal, stkItem.hi, stkItem.low, stkItem.yClose, stkItem.upPrice, stkItem.downPrice);
                else
                    kBar.setValues(stkItem.open, stkItem.deal, stkItem.hi, stkItem.low, stkItem.yClose, "0", "0");
            }
        } else {
            kBar.setVisibility(View.INVISIBLE);
        }

        // Runs after the stkItem != null check above, so a null item would already fail here.
        if (stkItem.name2 != null) {
            buySellLayout.setBackgroundColor(0);
            volumeLayout.setBackgroundColor(0);
        } else {
            nightVolumeLayout.setBackgroundColor(0);
        }

    }

    /**
     * Apply status text based on productStatus bitmask
     *
     * @param context Context
     * @param productStatusStr Product status bitmask string
     * @param textView TextView to display
     * @return boolean True if status was applied
     */
    public static boolean applyStatusText(Context context, String productStatusStr, TextView textView) {
        if (productStatusStr == null) {
            return false;
        }

        long productStatus = 0;
        try {
            productStatus = Long.parseLong(productStatusStr);
        } catch (Exception e) {
            e.printStackTrace();
            productStatus = 0;
        }

        if (productStatus > 0) {
            // bit8 + bit1
            if (((productStatus >> 8) & 1) > 0 && ((productStatus >> 1) & 1) > 0) {
                // Tests bit 8 with bit 1; the message text comes from STOCKSTATUS1 and
                // STOCKSTATUS2, coloured green and orange.
                textView.setText(Html.fromHtml(wrapInColor(AppConfigHelper.getMessages(context).getProperty("STOCKSTATUS1"), "#007B00 ") + "　" + wrapInColor(AppConfigHelper.getMessages(context).getProperty("STOCKSTATUS2"), "#AD3E00 ")));
                return true;
            }
            // bit8 + bit2
            else if (((productStatus >> 8) & 1) > 0 && ((productStatus >> 1) & 2) > 0) {
                textView.setText(Html.fromHtml(wrapInColor(AppConfigHelper.getMessages(context).getProperty("STOCKSTATUS"), "#960000 ") + "　" + wrapInColor(AppConfigHelper.getMessages(context).getProperty("STOCKSTATUS2"), "#AD3E00 ")));
                return true;
            }
        }

        // Returns false for null, non-positive or unparsable input and for any status without
        // these combinations, leaving the text unchanged.
        return false;
    }

    /**
     * Update status icons based on productStatus bitmask (includes leftIcon, rightIcon and layout backgrounds)
     *
     * @param context Context
     * @param stkItem Stock item
     * @param nightVolumeLayout Layout whose background is cleared when the item has no name2
     * @param volumeLayout Volume layout
     * @param buySellLayout Buy/sell layout
     * @param leftIcon Left icon ImageView
     * @param rightIcon Right icon ImageView
     */
    public static void updateIcons(Context context, STKItem stkItem,
                                    View nightVolumeLayout, View volumeLayout, View buySellLayout,
                                    ImageView leftIcon, ImageView rightIcon, boolean showStatusBar) {
        // Delegates with isMarket false, so the regular productStatus is read.
        updateIconsFull(context, stkItem, nightVolumeLayout, volumeLayout, buySellLayout, leftIcon, rightIcon, showStatusBar, false);
    }

    /**
     * Update status icons based on productStatus bitmask (includes leftIcon, rightIcon and layout backgrounds)
     *
     * @param context Context
     * @param stkItem Stock item
     * @param nightVolumeLayout Layout whose background is cleared when the item has no name2
     * @param volumeLayout Volume layout
     * @param buySellLayout Buy/sell layout
     * @param leftIcon Left icon ImageView
     * @param rightIcon Right icon ImageView
     * @param isMarket True to use oddIntraProductStatus instead of productStatus
     */
    public static void updateIconsFull(Context context, STKItem stkItem,
                                         View nightVolumeLayout, View volumeLayout, View buySellLayout,
                                         ImageView leftIcon, ImageView rightIcon, boolean showStatusBar, boolean isMarket) {
        String productStatusStr = isMarket ? stkItem.oddIntraProductStatus : stkItem.productStatus;
        // With the bar off or no status, nothing is touched, including visibility and layout
        // backgrounds.
        if (!showStatusBar || productStatusStr == null) {
            return;
        }

        // Starts at -1 so a parse failure falls into the else branch and hides both icons.
        long productStatus = -1;
        try {
            productStatus = Long.parseLong(productStatusStr);
        } catch (Exception e) {
            // Ignore
        }

        if (productStatus > 0) {
            // Pick leftIcon from the status flags
            int icon = -1;
            boolean isDisplay = false;

            // Bits 3 and 11 share the delay icon and take priority over bits 2, 1 and 0. Example:
            // 0xC shows the delay icon, not the up icon.
            boolean isGRN = (((productStatus) & 0x8) > 0) || (((productStatus) & 0x800) > 0);
            boolean isRed = ((productStatus) & 0x4) > 0;
            boolean isGreen = ((productStatus) & 0x2) > 0;
            boolean isYellow = ((productStatus) & 0x1) > 0;


            if (isGRN) {
                icon = DrawableRes.ic_delay_close;
                isDisplay = true;
            } else if (isRed) {
                icon = DrawableRes.ic_up;
                isDisplay = true;
            } else if (isGreen) {
                icon = DrawableRes.ic_down;
                isDisplay = true;
            } else if (isYellow) {
                icon = DrawableRes.ic_pause;
                isDisplay = true;
            }

            boolean isDuring = ((productStatus & 0x80) != 0);
            boolean isWod = isDuring && ((productStatus & 0x200) != 0);
            boolean isMa = isDuring;
            if (isMarket && !CommonInfo.showNews) {
                isMa = false;
            }

            // Layout backgrounds are cleared only when the status is positive, unlike
            // updateStatusFull, which clears them whenever it runs.
            if (stkItem.name2 != null) {
                buySellLayout.setBackgroundColor(0);
                volumeLayout.setBackgroundColor(0);
            } else {
                nightVolumeLayout.setBackgroundColor(0);
            }

            if (isMa) {
                rightIcon.setImageResource(isWod ? DrawableRes.ic_wod : DrawableRes.ic_wod_one);
                if(CommonInfo.showMa) {
                    rightIcon.setVisibility(View.VISIBLE);
                } else{
                    rightIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                rightIcon.setVisibility(View.INVISIBLE);
            }

            // Apply left icon settings
            if (isDisplay && icon != -1) {
                leftIcon.setImageResource(icon);
                leftIcon.setVisibility(View.VISIBLE);
            } else {
                leftIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            leftIcon.setVisibility(View.INVISIBLE);
            rightIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Update the status card, WOD icon and KBar from the regular productStatus.
     *
     * @param instance Calling Activity/Fragment instance
     * @param stkItem Stock item
     * @param kbarCard Status card layout
     * @param kBar KBar widget
     * @param ma60 WOD icon
     */
    public static void updateKBar(Context instance, STKItem stkItem,
                                   LinearLayout kbarCard, KBar kBar, ImageView ma60) {
        // Delegates with isMarket false, so the regular productStatus is read and the KBar may be
        // shown.
        updateKBarFull(instance, stkItem, kbarCard, kBar, ma60, false);
    }
    /**
     * Update the status card, WOD icon and KBar from the productStatus bitmask.
     * The KBar is only updated for the odd-lot status or when no status is available.
     *
     * @param instance Calling Activity/Fragment instance
     * @param stkItem Stock item
     * @param kbarCard Status card layout
     * @param kBar KBar widget
     * @param ma60 WOD icon
     * @param isMarket True to use oddIntraProductStatus instead of productStatus
     */
    public static void updateKBarFull(Context instance, STKItem stkItem,
                                       LinearLayout kbarCard, KBar kBar, ImageView ma60, boolean isMarket) {
        // Hidden first so a null status string never leaves an old WOD icon showing.
        ma60.setVisibility(View.INVISIBLE);
        EncryptedPreferences preferences = new EncryptedPreferences(instance);
        preferences.initDefault();
        String productStatusStr = isMarket ? stkItem.oddIntraProductStatus : stkItem.productStatus;
        if (productStatusStr != null) {
            long productStatus = 0;
            try {
                productStatus = Long.parseLong(productStatusStr);
            } catch (Exception e) {
                e.printStackTrace();
                productStatus = 0;
            }

            if (productStatus > 0) {
                // Apply status styling to kbarCard
                kbarCard.setVisibility(View.VISIBLE);
                kbarCard.setBackgroundColor(0);

                TextView tv1 = (TextView) kbarCard.findViewById(ViewIds.before_match);
                TextView tv2 = (TextView) kbarCard.findViewById(ViewIds.before_match1);
                tv1.setBackgroundColor(Color.TRANSPARENT);
                tv2.setVisibility(View.GONE);
                // Both labels get a fixed 12dp size in pixels, unlike updateStatusFull, which
                // leaves the text size alone.
                float size = DisplayUtil.dpToPx(instance, 12);
                tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

                // Combined flags are checked first, single flags follow in priority order
                // bit8 + bit1: slowed decline with trial matching
                if (((productStatus >> 8) & 1) > 0 && ((productStatus >> 1) & 1) > 0) {
                    tv1.setText("緩跌");
                    tv2.setText("試撮");
                    tv1.setBackgroundColor(Color.parseColor("#003C00"));    // 緩跌綠
                    tv2.setBackgroundColor(Color.parseColor("#803000"));    // 試撮橘
                    tv2.setVisibility(View.VISIBLE);
                }
                // bit8 + bit2: slowed rise with trial matching
                else if (((productStatus >> 8) & 1) > 0 && ((productStatus >> 2) & 1) > 0) {
                    tv1.setText("緩漲");
                    tv2.setText("試撮");
                    tv1.setBackgroundColor(Color.parseColor("#5D0000"));    // 緩漲紅
                    tv2.setBackgroundColor(Color.parseColor("#803000"));    // 試撮橘
                    tv2.setVisibility(View.VISIBLE);
                }
                //bit0 暫停
                else if (((productStatus) & 0x1) > 0) {
                    kbarCard.setBackgroundColor(Color.parseColor("#454545"));
                    tv1.setText("暫停");
                }
                //bit1 緩跌
                else if (((productStatus) & 0x2) > 0) {
                    kbarCard.setBackgroundColor(Color.parseColor("#003C00"));
                    tv1.setText("緩跌");
                }
                //bit2 緩漲
                else if ((productStatus & 0x4) > 0) {
                    kbarCard.setBackgroundColor(Color.parseColor("#5D0000"));
                    tv1.setText("緩漲");
                }
                //bit3 延後
                else if ((productStatus & 0x8) > 0) {
                    kbarCard.setBackgroundColor(Color.parseColor("#6C4700"));
                    tv1.setText("延後");
                }
                //bit8 試撮
                else if ((productStatus & 0x100) > 0) {
                    kbarCard.setBackgroundColor(Color.parseColor("#803000"));
                    tv1.setText("試撮");
                }
                //bit11 延後
                else if ((productStatus & 0x800) > 0) {
                    kbarCard.setBackgroundColor(Color.parseColor("#6C4700"));
                    tv1.setText("延後");
                }
                else {
                    // No status flags, hide
                    kbarCard.setVisibility(View.INVISIBLE);
                }
            } else {
                if (kbarCard != null) {
                    kbarCard.setVisibility(View.INVISIBLE);
                }
            }

            boolean isDuring = ((productStatus & 0x80) != 0);
            boolean isWod = isDuring && ((productStatus & 0x200) != 0);

            if (isMarket && !CommonInfo.showNews) {
                isDuring = false;
            }

            // The preference default here is false, not the config default used in
            // updateStatusFull.
            if (isDuring && preferences.getBoolean3("StockDescriptionTagSetting", false)) {
                if (isWod) {
                    ma60.setImageResource(DrawableRes.ic_wod);
                } else {
                    ma60.setImageResource(DrawableRes.ic_wod_one);
                }
                if (CommonInfo.showMa) {
                    ma60.setVisibility(View.VISIBLE);
                } else {
                    ma60.setVisibility(View.INVISIBLE);
                }
            } else {
                ma60.setVisibility(View.INVISIBLE);
            }

            // Odd-lot calls stop here and never touch the KBar; regular calls and null status
            // strings continue.
            if (isMarket) {
                return;
            }
        }

        // Visibility depends only on the FinanceKBar preference (default false), not on the status
        // bits.
        boolean isFinanceKBarToggle = preferences.getBoolean3("FinanceKBar", false);
        kBar.setVisibility(isFinanceKBarToggle ? View.VISIBLE : View.INVISIBLE);
        if (stkItem != null && isFinanceKBarToggle) {
            if (StockTypes.isTradable(stkItem))
                kBar.setValues(stkItem.open, stkItem.deal, stkItem.hi, stkItem.low, stkItem.yClose, stkItem.upPrice, stkItem.downPrice);
            else
                kBar.setValues(stkItem.open, stkItem.deal, stkItem.hi, stkItem.low, stkItem.yClose, "0", "0");
        }
    }
    /**
     * Delegates with isMarket false, so the bar can be shown when the FinanceInOut preference
     * allows it.
     */
    public static void updateInOutBar(Context instance, InOutBar inOutBar, STKItem stkItem) {
        updateInOutBarFull(instance, inOutBar, stkItem, false);
    }
    public static void updateInOutBarFull(Context instance, InOutBar inOutBar, STKItem stkItem, boolean isMarket) {
        EncryptedPreferences preferences = new EncryptedPreferences(instance);
        preferences.initDefault();

        // The odd-lot view always hides the bar; FinanceInOut defaults to true.
        if (isMarket || !preferences.getBoolean3("FinanceInOut", true)) {
            inOutBar.setVisibility(View.GONE);
        }else {
            inOutBar.setVisibility(View.VISIBLE);
            // Type "ZZ" gets a full neutral bar with no volume split.
            if (stkItem != null && stkItem.type != null && stkItem.type.equals("ZZ")) {
                int color = SkinUtility.getSkinColor(ThemeColors.neutralColor);
                inOutBar.setColors(color, color);
                inOutBar.setData(1.0f);
            } else {
                // Inside-volume share of total volume. Example: 300 of 1000 gives 0.3. Missing,
                // unparsable or zero volumes leave the ratio NaN or infinite and fall back to the
                // neutral bar.
                float ratio = Float.NaN;
                if (stkItem != null && stkItem.volume != null && stkItem.insideVolume != null) {
                    try {
                        ratio = Float.parseFloat(stkItem.insideVolume) / Float.parseFloat(stkItem.volume);
                    } catch (NumberFormatException e) {
                        ratio = Float.NaN;
                    }
                }
                if (stkItem != null && stkItem.volume != null && !stkItem.volume.equals("0")
                        && !Float.isNaN(ratio) && !Float.isInfinite(ratio)) {
                    int green = 0xff007e00;
                    int red = 0xffaf0000;
                    inOutBar.setColors(green, red);
                    inOutBar.setData(ratio);
                } else {
                    int color = SkinUtility.getSkinColor(ThemeColors.neutralColor);
                    inOutBar.setColors(color, color);
                    inOutBar.setData(1.0f);
                }
            }
        }
    }


    /**
     * Delegates with isMarket false, so productStatus decides between the card and the KBar.
     */
    public static void updateMarketBar(Context context, STKItem stkItem, KBar kBar, LinearLayout kbarCard) {
        updateMarketBarFull(context, stkItem, kBar, kbarCard, false);
    }

    public static void updateMarketBarFull(Context context, STKItem stkItem, KBar kBar, LinearLayout kbarCard, boolean isMarket) {
        EncryptedPreferences preferences = new EncryptedPreferences(context);
        preferences.initDefault();
        boolean result = !isMarket;

        if (!isMarket) {
            String productStatusStr = stkItem.productStatus;
            if (productStatusStr != null) {
                long productStatus = 0;
                try {
                    productStatus = Long.parseLong(productStatusStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    productStatus = 0;
                }
                // Only bit 8 shows the card and suppresses the KBar here; the other status bits
                // are ignored.
                if ((productStatus & 0x100) > 0) {
                    kBar.setVisibility(View.GONE);
                    kbarCard.setVisibility(View.VISIBLE);
                    result = false;
                } else {
                    if (kbarCard != null) {
                        kbarCard.setVisibility(View.GONE);
                    }
                    result = true;
                }
            }
        }

        if (isMarket) {
            kBar.setVisibility(View.GONE);
        } else {
            // FinanceKBar defaults to true here, unlike the false default in updateKBarFull.
            if (result && preferences.getBoolean3("FinanceKBar", true)) {
                kBar.setVisibility(View.VISIBLE);

                if (stkItem != null) {
                    if (StockTypes.isTradable(stkItem))
                        kBar.setValues(stkItem.open, stkItem.deal, stkItem.hi, stkItem.low, stkItem.yClose, stkItem.upPrice, stkItem.downPrice);
                    else
                        kBar.setValues(stkItem.open, stkItem.deal, stkItem.hi, stkItem.low, stkItem.yClose, "0", "0");
                }
            } else {
                kBar.setVisibility(View.GONE);
            }
        }
    }

}
