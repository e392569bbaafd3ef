/*
 * Shows a draggable floating badge with order and deal counts in a window placed through the
 * shared static floatParams. It snaps the badge to the nearer screen edge, and when idle it fades
 * to a dimmed, narrow strip. setCounts updates the counters, restores full opacity and starts a
 * 2.5 second blink timer; when that ends, it starts the deal dim timer if the shown deal text
 * changed, otherwise the fade timer, and either one calls setViewAlpha with the dim value, which
 * collapses the badge. onTouchEvent cancels the timers on touch down, moves the window with the
 * finger, widens the badge once it leaves its edge and checks overlap with a delete target. On
 * release it treats a small movement as a click, reports the delete zone or drops the badge, then
 * redocks it and restarts the fade timer; every layout change reaches the window manager through
 * applyLayout.
 */
package welmetra;

import com.drateto.variable.utility.DisplayUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TradeRequestBuilder;

import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

/**
 * Hosts the inflated badge layout. setAnchorViews must be called before any drag, because the move
 * handling reads the anchor view's parents directly, and the context must be an Activity, since
 * initView and setViewAlpha cast it.
 */
public class FloatMessageView extends RelativeLayout {
    private final int designHeight = 667;
    /**
     * Reference width for dpToPx: a size is scaled by screenWidth / 375, so on a 1080 pixel wide
     * screen 70 becomes round(201.6) = 202.
     */
    private final int designWidth = 375;
    private Context context;
    private CountDownTimer blinkTimer;
    private CountDownTimer dimTimer;
    private CountDownTimer fadeTimer;
    private float downRawX;
    private float downRawY;
    private boolean hasNewMessage;
    private RelativeLayout bgView;
    private int collapsedWidth;
    private int iconWidth;
    private View.OnClickListener iconClickListener;

    /**
     * Static, so every instance shares one set of window parameters; its x, y and width are the
     * badge's actual position and width whenever applyLayout pushes them.
     */
    public static WindowManager.LayoutParams floatParams = new WindowManager.LayoutParams();

    /**
     * Base size in pixels for the sizing branch of computeSizes that does not use dpToPx;
     * setFloatIconWidth replaces it.
     */
    int iconBaseSize = 120;

    /**
     * Largest x and y a drag is clamped to; recalcSize and fixOrientation recompute them.
     */
    private int maxX;
    private int maxY;

    private float rawX;
    private float rawY;
    private TextView orderCountView;
    private TextView orderTextView;
    private TextView dealCountView;
    private TextView dealTextView;
    /**
     * Alpha on the 0 to 255 scale for the background and text; setViewAlpha collapses the badge
     * whenever it is given the dim value.
     */
    private static int dimAlpha = 96;
    private static int fullAlpha = 255;
    private AnimationDrawable iconAnimation;

    private WindowManager windowManager;
    private int initScreenWidth;
    private int initScreenHeight;
    /**
     * docked says the badge sits at an edge; dockedLeft and dockedRight say which edge and decide
     * the drag distance at which onTouchEvent widens it.
     */
    private boolean docked;
    private boolean dockedRight;
    private boolean dockedLeft;
    private int barHeight;
    private Rect iconRect;
    private Rect deleteRect;
    private int retryCount = 10;
    private Vibrator vibrator;
    /**
     * Set while the dragged badge overlaps the delete target, so the vibration fires once per
     * entry and the release knows to report onDeleteZone.
     */
    private boolean overDelete;
    private View anchorView;
    private View deleteView;
    public Listener closeListener;
    private int fadeDelay;
    private int screenWidth;
    private int screenHeight;
    private float startY;
    private float startX;
    /**
     * Set by setCounts when the deal text differs from what is shown; it makes the blink timer
     * hand over to the dim timer instead of the fade timer.
     */
    private boolean dealChanged;
    private int dimDelay;

    /**
     * The delays set here are defaults that initView replaces with the values from ACCInfo before
     * the timers are built.
     */
    public FloatMessageView(Context context) {
        super(context);
        this.windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        this.fadeDelay = 5000;
        this.dimDelay = 8000;
        this.overDelete = false;
        this.hasNewMessage = false;
        this.docked = false;
        this.dockedRight = false;
        this.dockedLeft = false;
        this.dealChanged = false;

        initView(context);
    }

    /**
     * Builds the one-shot timers; their ticks are ignored and only onFinish matters.
     */
    private void initTimers() {
        // After fadeDelay milliseconds without a restart, dims the badge, which through
        // setViewAlpha also collapses it.
        fadeTimer = new CountDownTimer(fadeDelay, 1000L) {
            public void onTick(long l) {}

            public void onFinish() {
                setViewAlpha(dimAlpha);
            }
        };
        // Dims after the deal-specific delay and clears dealChanged, so the next blink ends with
        // the fade timer unless the deal text changes again.
        dimTimer = new CountDownTimer(dimDelay, 1000L) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                setViewAlpha(dimAlpha);
                dealChanged = false; // The flag where deal number changes
            }
        };
        // Lets the icon animation run for 2.5 seconds, then stops it and hands over to the dim or
        // fade timer.
        blinkTimer = new CountDownTimer(2500L, 1000L) {
            public void onTick(long l) {
            }

            public void onFinish() {
                if (iconAnimation != null) {
                    iconAnimation.stop();
                }

                // If the deal number changed, the dim timer is started.
                if (dealChanged) {
                    restartDimTimer();
                } else {
                    restartFadeTimer();
                }
            }

        };
        dimTimer = new CountDownTimer(dimDelay, 1000L) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                setViewAlpha(dimAlpha);
                dealChanged = false; // The flag where deal number changes
            }
        };
        blinkTimer = new CountDownTimer(2500L, 1000L) {
            public void onTick(long l) {
            }

            public void onFinish() {
                if (iconAnimation != null) {
                    iconAnimation.stop();
                }

                // If the deal number changed, the dim timer is started.
                if (dealChanged) {
                    restartDimTimer();
                } else {
                    restartFadeTimer();
                }
            }

        };
    }

    /**
     * Leaves the edge: clears the docked flags, widens the window and background to barHeight,
     * restores the glow background if a message is new, centres the text, shows the labels and
     * sets the background to full opacity.
     */
    private void expand() {
        docked = false;
        dockedRight = false;
        dockedLeft = false;

        floatParams.width = barHeight;
        // applyLayout sends the change to the window manager only while the view is attached.
        applyLayout();

        if (hasNewMessage) {
            bgView.setBackgroundResource(DrawableRes.active_message_bg_glow);
        } else  {
            bgView.setBackgroundResource(DrawableRes.active_message_bg);
        }
        bgView.getLayoutParams().width = barHeight;

        orderTextView.setGravity(Gravity.CENTER);
        dealTextView.setGravity(Gravity.CENTER);
        orderCountView.setGravity(Gravity.CENTER);
        dealCountView.setGravity(Gravity.CENTER);
        orderTextView.setVisibility(View.VISIBLE);
        dealTextView.setVisibility(View.VISIBLE);

        bgView.getBackground().setAlpha(fullAlpha);
    }

    private void collapse() {
        docked = true;

        // Nearer edge by the half-width threshold: with screenWidth 1080 and x 600, 600 >= 540, so
        // x becomes 1080 - collapsedWidth and the right-half background is used.
        if (floatParams.x >= screenWidth / 2) {
            floatParams.x = screenWidth - collapsedWidth;
            dockedRight = true;
            dockedLeft = false;
            if (hasNewMessage) {
                bgView.setBackgroundResource(DrawableRes.active_message_bg_glow_half_right);
            } else {
                bgView.setBackgroundResource(DrawableRes.active_message_bg_half_right);
            }
        } else {
            floatParams.x = 0;
            dockedRight = false;
            dockedLeft = true;
            if (hasNewMessage) {
                bgView.setBackgroundResource(DrawableRes.active_message_bg_glow_half_left);
            } else {
                bgView.setBackgroundResource(DrawableRes.active_message_bg_half_left);
            }
        }

        floatParams.width = collapsedWidth;
        applyLayout();

        orderTextView.setGravity(Gravity.CENTER);
        dealTextView.setGravity(Gravity.CENTER);
        orderCountView.setGravity(Gravity.CENTER);
        dealCountView.setGravity(Gravity.CENTER);
        // Unlike showDocked, the collapsed strip hides the labels and dims the background, leaving
        // only the counts.
        orderTextView.setVisibility(View.GONE);
        dealTextView.setVisibility(View.GONE);

        bgView.getLayoutParams().width = collapsedWidth;
        bgView.getBackground().setAlpha(dimAlpha);
    }

    /**
     * Rereads the screen size and derives the badge sizes. When TradeRequestBuilder.orgCode
     * matches, they scale with dpToPx, so on a 1080 wide screen 70, 47 and 35 give 202, 135 and
     * 101 pixels. Otherwise they come from iconBaseSize with integer division, so 120 gives 120,
     * 80 and 60.
     */
    private void computeSizes() {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        if(TradeRequestBuilder.orgCode.equals("GPHONE")) {
            barHeight = dpToPx(70);
            iconWidth = dpToPx(47);
            collapsedWidth = dpToPx(35);
        } else {
            barHeight = iconBaseSize;
            iconWidth = iconBaseSize / 3 * 2;
            collapsedWidth = iconBaseSize / 2;
        }
    }

    /**
     * Writes one count and styles its count and label views. A flag of exactly "1" gives both
     * views the flagged colour, sets hasNewMessage and starts the background animation; any other
     * value, null included, gives the other colour. hasNewMessage is only set here, never cleared.
     */
    private void updateCounter(TextView textView1, TextView textView2,  String str, String highlightFlag) {
        if ("1".equals(highlightFlag)) {
            textView1.setTextColor(-18944);
            textView2.setTextColor(-18944);
            this.hasNewMessage = true;
            startAnimation();
        } else {
            textView1.setTextColor(-1);
            textView2.setTextColor(-1);
        }

        // The count shows 0 when empty or null and 99+ above 99 (150 gives 99+); otherwise it
        // shows the string as given. A non-numeric string makes Integer.valueOf throw
        // NumberFormatException.
        if (TextUtils.isEmpty(str)) {
            textView1.setText("0");
        } else if (Integer.valueOf(str).intValue() > 99) {
            textView1.setText("99+");
        } else {
            textView1.setText(str);
        }
    }

    /**
     * Gives all four text views the same size, computed by DisplayUtil from 14, in raw pixels.
     */
    private void updateTextSize(){
        float size14 = DisplayUtil.getScaledSize(context, 14);
		orderCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size14);
		dealCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size14);
		orderTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size14);
		dealTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size14);
	}

    /**
     * Snaps to the nearer edge at the full iconWidth and keeps the labels visible. On the right
     * the labels are right-aligned; on the left the counts are left-aligned. Any gravity not set
     * here keeps its earlier value.
     */
    private void showDocked() {
        docked = true;

        if (floatParams.x >= screenWidth / 2) {
            floatParams.x = screenWidth - iconWidth;
            dockedRight = true;
            dockedLeft = false;
            if (hasNewMessage) {
                bgView.setBackgroundResource(DrawableRes.active_message_bg_glow_half_right);
            } else {
                bgView.setBackgroundResource(DrawableRes.active_message_bg_half_right);
            }
            orderTextView.setGravity(Gravity.RIGHT);
            dealTextView.setGravity(Gravity.RIGHT);
        } else {
            floatParams.x = 0;
            dockedRight = false;
            dockedLeft = true;
            if (hasNewMessage) {
                bgView.setBackgroundResource(DrawableRes.active_message_bg_glow_half_left);
            } else {
                bgView.setBackgroundResource(DrawableRes.active_message_bg_half_left);
            }
            orderCountView.setGravity(Gravity.LEFT);
            dealCountView.setGravity(Gravity.LEFT);
        }

        floatParams.width = iconWidth;
        applyLayout();

        bgView.getLayoutParams().width = iconWidth;
        orderTextView.setVisibility(View.VISIBLE);
        dealTextView.setVisibility(View.VISIBLE);

    }

    /**
     * Swaps in an animated background and starts it. When docked, it first calls showDocked, so x
     * is either 0 or at the right edge, and x == 0 picks the left variant. Every chosen resource
     * must be an animation drawable, because the background is cast to AnimationDrawable.
     */
    private void startAnimation() {
        if (!docked) {
            if (hasNewMessage) {
                bgView.setBackgroundResource(DrawableRes.active_message_float_bg_anim_glow);
            } else {
                bgView.setBackgroundResource(DrawableRes.active_message_float_bg_anim);
            }
        } else {
            showDocked();
            if (floatParams.x == 0) {
                if (hasNewMessage) {
                    bgView.setBackgroundResource(DrawableRes.active_message_float_bg_anim_32_left_glow);
                } else {
                    bgView.setBackgroundResource(DrawableRes.active_message_float_bg_anim_32_left);
                }
            } else {
                if (hasNewMessage) {
                    bgView.setBackgroundResource(DrawableRes.active_message_float_bg_anim_32_right_glow);
                } else {
                    bgView.setBackgroundResource(DrawableRes.active_message_float_bg_anim_32_right);
                }
            }
        }
        this.iconAnimation = (AnimationDrawable) this.bgView.getBackground();
        this.iconAnimation.start();
    }

    /**
     * Each restart builds the timers on first use, then cancels and starts, so the countdown
     * always begins again from its full length.
     */
    private void restartBlinkTimer() {
        if (blinkTimer == null) {
            initTimers();
        }
        blinkTimer.cancel();
        blinkTimer.start();
    }

    private void restartFadeTimer() {
        if (fadeTimer == null) {
            initTimers();
        }
        fadeTimer.cancel();
        fadeTimer.start();
    }

    private void restartDimTimer() {
        if (dimTimer == null) {
            initTimers();
        }
        dimTimer.cancel();
        dimTimer.start();
    }

    /**
     * Recomputes the position from the current touch and pushes it to the window.
     */
    private void refreshPosition() {
        moveWithTouch();
        applyLayout();
    }

    /**
     * One twelfth of the screen width, rounded: 1080 gives 90.
     */
    private int getCalculatePadWidth() {
        return Math.round(((float) this.screenWidth) / 12.0f);
    }

    /**
     * Looks up the four text views in the inflated layout and sizes their text; setCounts calls it
     * again if any of them is missing.
     */
    private void getTextViewId() {
		orderCountView = findViewById(ViewIds.order_count);
        dealCountView = findViewById(ViewIds.deal_count);
        orderTextView =  findViewById(ViewIds.order_text);
        dealTextView =  findViewById(ViewIds.deal_text);
        updateTextSize();
    }

    /**
     * Moves by the finger's travel since touch down: with startX 100, downRawX 300 and rawX 500, x
     * becomes 300. Values at or below 0 become 0, a value at or past the screen width or height
     * becomes maxX or maxY, and values between those pass unchanged.
     */
    private void moveWithTouch() {
        floatParams.x = (int) (rawX - downRawX + startX);
        floatParams.y = (int) (rawY - downRawY + startY);
        if (floatParams.x <= 0) {
            floatParams.x = 0;
        } else if (floatParams.x >= screenWidth) {
            floatParams.x = maxX;
        }

        if (floatParams.y <= 0) {
            floatParams.y = 0;
        } else if (floatParams.y >= screenHeight) {
            floatParams.y = maxY;
        }
    }

    /**
     * Reports onDetached only when a listener and an anchor are set and the anchor's parent has no
     * parent of its own; the anchor must have a parent, because getParent() is dereferenced.
     */
    private void notifyClose() {
        if (closeListener != null && anchorView != null && anchorView.getParent().getParent() == null) {
            closeListener.onDetached();
        }
    }

    /**
     * Rounds after scaling: 60 on a 750 wide screen gives 120.
     */
    private int dpToPx(int Dp) {
        return Math.round(screenWidth / (float) designWidth * Dp);
    }

    /**
     * Reads the default display's metrics afresh on each call, unlike the cached screenWidth and
     * screenHeight.
     */
    private float getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Scales by the smaller screen side, so the result is the same in either orientation.
     */
    private float scaleByMinSide(Context context, int z) {
        return scale(context, z, true);
    }

    /**
     * The view must already have layout params; it becomes iconWidth wide and barHeight tall.
     */
    private void setFloatIconSize(View view) {
        view.getLayoutParams().width = iconWidth;
        view.getLayoutParams().height = barHeight;
    }

    /**
     * Scales z against a 320 pixel reference: on a 1080 by 1920 screen with z 25, the smaller-side
     * variant gives 25 * 1080 / 320 = 84.375.
     */
    private float scale(Context context, int z, boolean z2) {
        if (z2) {
            return (((float) z) * Math.min(getScreenWidth(context), getScreenHeight(context))) / 320.0f;
        }
        return (((float) z) * getScreenWidth(context)) / 320.0f;
    }

    /**
     * Same fresh display query as getScreenHeight, for the width.
     */
    private float getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Caches the screen size and inflates the layout into this view. It starts docked on the right
     * with the right-half background and right-aligned labels. Sizes must be computed before
     * setFloatIconSize and maxX. The delays must be read before initTimers, because each timer
     * takes its length when built.
     */
    private void initView(Context context) {
        this.context = context;

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        initScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        initScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        LayoutInflater.from(context).inflate(LayoutIds.active_message_float_icon, this, true);
        bgView = (RelativeLayout) findViewById(ViewIds.bg_view);
        bgView.setBackgroundResource(DrawableRes.active_message_bg_half_right);
        docked = true;
        dockedRight = true;
        computeSizes();
        setFloatIconSize(bgView);
        getTextViewId();

        orderTextView.setGravity(Gravity.RIGHT);
        dealTextView.setGravity(Gravity.RIGHT);

        fadeDelay = ACCInfo.getInstance().getHalfTransparentTime();
        dimDelay = ACCInfo.getInstance().getHalfTransparentTimeDeal();
        initTimers();

        iconRect = new Rect();
        deleteRect = new Rect();

        // The context must be an Activity here, or the cast throws ClassCastException.
        vibrator = (Vibrator) ((Activity) context).getApplication().getSystemService(Context.VIBRATOR_SERVICE);

        // Right and bottom limits used when a drag runs past the screen edges.
        maxX = screenWidth - iconWidth;
        // On a 1080 by 1920 screen this is 1920 - (int) 84.375 = 1836.
        maxY = screenHeight - (int) scaleByMinSide(context, 25);
    }

    /**
     * Tests whether the first view, grown by 50 pixels on each side, overlaps the second, using
     * on-screen positions. On entering the overlap, it vibrates for 200 ms, shows the delete view,
     * hides this badge, sets overDelete and returns true. While still inside, it returns false
     * without repeating that. Outside, it restores both views and clears overDelete. If the first
     * view's x or y is not positive, it only clears overDelete.
     */
    private boolean checkDeleteOverlap(View anchor, View item) {
        int[] loc1 = new int[2];
        int[] loc2 = new int[2];
        if (anchor != null && item != null) {
            anchor.getLocationOnScreen(loc1);
            item.getLocationOnScreen(loc2);
            if (loc1[0] > 0 && loc1[1] > 0) {
                iconRect = new Rect(loc1[0] - 50, loc1[1] - 50, loc1[0] + anchor.getMeasuredWidth() + 50, loc1[1] + anchor.getMeasuredHeight() + 50);
                deleteRect = new Rect(loc2[0], loc2[1], loc2[0] + item.getMeasuredWidth(), loc2[1] + item.getMeasuredHeight());
                // intersect also shrinks iconRect to the shared area when the rectangles meet.
                if (iconRect.intersect(deleteRect)) {
                    if (!overDelete) {
                        vibrator.vibrate(200L);
                        deleteView.setVisibility(View.VISIBLE);
                        setVisibility(View.INVISIBLE);
                        overDelete = true;
                        return true;
                    }
                    return false;
                }
                deleteView.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
                overDelete = false;
                return false;
            }
            overDelete = false;
        }
        return false;
    }

    /**
     * Acts only when the cached width equals the current display height, as after a rotation, and
     * TradeRequestBuilder.orgCode matches. It then rereads the size, recomputes both drag limits
     * and snaps collapsed to the nearer edge as collapse does, but leaves the background alpha as
     * it is.
     */
    private void fixOrientation() {
        if (screenWidth == context.getResources().getDisplayMetrics().heightPixels && TradeRequestBuilder.orgCode.equals("GPHONE")) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            maxX = screenWidth - iconWidth;
            maxY = screenHeight - (int) scaleByMinSide(context, 25);
            docked = true;

            if (floatParams.x >= screenWidth / 2) {
                floatParams.x = screenWidth - collapsedWidth;
                dockedRight = true;
                dockedLeft = false;
                if (hasNewMessage) {
                    bgView.setBackgroundResource(DrawableRes.active_message_bg_glow_half_right);
                } else {
                    bgView.setBackgroundResource(DrawableRes.active_message_bg_half_right);
                }
            } else {
                floatParams.x = 0;
                dockedRight = false;
                dockedLeft = true;
                if (hasNewMessage) {
                    bgView.setBackgroundResource(DrawableRes.active_message_bg_glow_half_left);
                } else {
                    bgView.setBackgroundResource(DrawableRes.active_message_bg_half_left);
                }
            }

            floatParams.width = collapsedWidth;
            applyLayout();

            orderTextView.setGravity(Gravity.CENTER);
            dealTextView.setGravity(Gravity.CENTER);
            orderCountView.setGravity(Gravity.CENTER);
            dealCountView.setGravity(Gravity.CENTER);
            orderTextView.setVisibility(View.GONE);
            dealTextView.setVisibility(View.GONE);

            bgView.getLayoutParams().width = collapsedWidth;
        }
    }

    /**
     * Public entry to showDocked.
     */
    public void redock() {
        showDocked();
    }

    /**
     * Takes the order count, its flag, the deal count and its flag. Ends at full opacity and
     * restarts the blink timer, which later leads to the dim or fade timer.
     */
    public void setCounts(String strOrder, String strOrderHigh, String strDeal, String strDealHigh) {
        if (orderCountView == null || dealCountView == null || orderTextView == null || dealTextView == null) {
            getTextViewId();
        }

        // The new deal string is compared with the text already shown, which updateCounter may
        // have capped or replaced, so a shown 99+ compared with 150 counts as a change.
        if (!dealCountView.getText().toString().equals(strDeal)) {
            dealChanged = true;
        } else {
            dealChanged = false;
        }

        updateCounter(orderCountView, orderTextView, strOrder, strOrderHigh);
        updateCounter(dealCountView, dealTextView, strDeal, strDealHigh);
        setViewAlpha(fullAlpha);
        restartBlinkTimer();
    }

    public void applyLayout() { // applying the updated params to this rl
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        // While detached, the change stays only in floatParams.
        if (getParent() != null) {
            windowManager.updateViewLayout(this, floatParams);
        }
    }

    /**
     * Returns whichever of barHeight, iconWidth or collapsedWidth was last written to floatParams.
     */
    public int getCurrentFloatIconWidth() {
        return floatParams.width;
    }

    /**
     * Restarts the fade countdown from full opacity after rechecking the orientation; fadeTimer
     * must already exist.
     */
    public void resetAfterDrag() {
        fadeTimer.cancel();
        fixOrientation();
        setViewAlpha(fullAlpha);
        fadeTimer.start();
    }

    /**
     * A null anchor leaves both views unchanged, and deleteView must be non-null with layout
     * params. It gets a square size, 60 scaled through dpToPx or iconBaseSize, and is raised above
     * its siblings.
     */
    public void setAnchorViews(View anchorView, View deleteView) {
        if (anchorView != null) {
            this.anchorView = anchorView;
            this.deleteView = deleteView;
            this.deleteView.setBackground(context.getResources().getDrawable(DrawableRes.active_message_bg, null));
            if(TradeRequestBuilder.orgCode.equals("GPHONE")) {
                this.deleteView.getLayoutParams().width = dpToPx(60);
                this.deleteView.getLayoutParams().height = dpToPx(60);
            } else {
                this.deleteView.getLayoutParams().width = iconBaseSize;
                this.deleteView.getLayoutParams().height = iconBaseSize;
            }
            this.deleteView.bringToFront();
        }
    }

    /**
     * Always returns true, so this view keeps receiving the move and up events of a gesture it
     * starts.
     */
    public boolean onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops every countdown and the animation and snaps to the full docked width, so
                // the badge is fully visible while held.
                fadeTimer.cancel();
                dimTimer.cancel();
                showDocked();
                blinkTimer.cancel();
                if (this.iconAnimation != null) {
                    this.iconAnimation.stop();
                }

                setViewAlpha(fullAlpha);

                downRawX = event.getRawX();
                downRawY = event.getRawY();

                // moveWithTouch measures from this stored touch origin and window position.
                startX = floatParams.x;
                startY = floatParams.y;
                notifyClose();
                break;
            case MotionEvent.ACTION_MOVE:
                refreshPosition();
                // Widens the badge once it is dragged away from its edge: at least 20 pixels from
                // the left, or on the right to at most the screen width minus iconWidth minus 30,
                // which is 1080 - 80 - 30 = 970. The width check stops expand from being reapplied
                // on every move.
                if (dockedLeft && floatParams.x >= 20) {
                    if (bgView.getLayoutParams().width != barHeight) {
                        expand();
                    }
                } else if (dockedRight && floatParams.x <= (int) getScreenWidth(context) - iconWidth - 30) {
                    if (bgView.getLayoutParams().width != barHeight) {
                        expand();
                    }
                }
                // Overlap with the delete target is checked only while the anchor's parent is
                // itself attached to a parent.
                if (anchorView.getParent().getParent() != null) {
                    checkDeleteOverlap(anchorView, this);
                }
                break;
            case MotionEvent.ACTION_UP: // If the view is dropped in the deleteView
                if (anchorView != null && anchorView.getParent().getParent() != null) {
                    // closeListener must be set here, because it is called without a check.
                    closeListener.onDragEnd();
                }
                // Less than 20 pixels of travel on both axes counts as a tap, such as a move of 15
                // right and 10 down.
                if (Math.abs(rawX - downRawX) < 20 && Math.abs(rawY - downRawY) < 20) {
                    if (iconClickListener != null) {
                        iconClickListener.onClick(this);
                    }
                } else if (anchorView != null && anchorView.getParent().getParent() != null) {
                    // Dropped over the target: the badge is made visible again, the listener is
                    // told, and the window is parked at the right edge at the height given by
                    // scaleByMinSide(25).
                    if (overDelete) {
                        if (closeListener != null) {
                            setVisibility(View.VISIBLE);
                            closeListener.onDeleteZone();
                            floatParams.x = (int) getScreenWidth(context) - iconWidth;
                            floatParams.y = (int) scaleByMinSide(context, 25);
                        }
                    } else {
                        refreshPosition();
                        deleteView.setVisibility(View.GONE);
                        setVisibility(View.VISIBLE);
                    }
                } else {
                    refreshPosition();
                    setVisibility(View.VISIBLE);
                }
                // Clears the touch origin, snaps to the nearer edge and starts the fade countdown.
                // After a delete-zone drop x sits at the right edge, so redock docks it right
                // whenever iconWidth is at most half the width.
                downRawY = 0;
                downRawX = 0;
                redock();
                fadeTimer.start();
                break;
        }
        return true;
    }

    public void setCloseViewListener(Listener listener) {
        this.closeListener = listener;
    }

    /**
     * Only the sizes derived from iconBaseSize change; when the TradeRequestBuilder.orgCode branch
     * is taken, computeSizes ignores the new value. The background view is resized, but the window
     * params are not.
     */
    public void setFloatIconWidth(int i) {
        this.iconBaseSize = i;
        recalcSize();
        setFloatIconSize(bgView);
    }
    
    /**
     * Clearing the flag swaps in the plain half background for the current side. Setting it
     * changes nothing until the next background swap picks the glow variant.
     */
    public void setHasNewMessage(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
        if (!hasNewMessage) {
            if (floatParams.x >= screenWidth / 2) {
                bgView.setBackgroundResource(DrawableRes.active_message_bg_half_right);
            } else {
                bgView.setBackgroundResource(DrawableRes.active_message_bg_half_left);
            }
        }
    }

    public void setIconOnClickListener(View.OnClickListener onClickListener) {
        this.iconClickListener = onClickListener;
    }

    /**
     * Runs on the Activity's UI thread, so it can be called from any thread. withAlpha keeps each
     * text colour and replaces only its alpha, so the colours set by updateCounter survive. The
     * dim value also collapses the badge.
     */
    public void setViewAlpha(final int alpha) {
        ((Activity) FloatMessageView.this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatMessageView.this.bgView.getBackground().setAlpha(alpha);
                orderCountView.setTextColor(orderCountView.getTextColors().withAlpha(alpha));
                dealCountView.setTextColor(dealCountView.getTextColors().withAlpha(alpha));
                orderTextView.setTextColor(orderTextView.getTextColors().withAlpha(alpha));
                dealTextView.setTextColor(dealTextView.getTextColors().withAlpha(alpha));

                if(alpha == dimAlpha)
                    collapse();
            }
        });
    }

    /**
     * Cancels the fade and blink timers, restores full opacity and stops the animation.
     */
    public void stopTimers() {
        if (fadeTimer != null) {
            fadeTimer.cancel();
        }
        if (blinkTimer != null) {
            blinkTimer.cancel();
        }
        setViewAlpha(fullAlpha);

        if (iconAnimation != null) {
            iconAnimation.stop();
        }
    }

    /**
     * Call after the screen size or iconBaseSize changes, so both drag limits follow the new
     * sizes.
     */
    public void recalcSize() {
        computeSizes();
        maxX = screenWidth - iconWidth;
        maxY = screenHeight - (int) scaleByMinSide(context, 25);
    }

    /**
     * Drag callbacks: onDetached comes on touch down through notifyClose, onDragEnd on each
     * release while the anchor's parent is attached, and onDeleteZone on a release over the delete
     * target.
     */
    public interface Listener {
        void onDetached();

        void onDragEnd();

        void onDeleteZone();
    }

}
