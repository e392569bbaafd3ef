/*
 * Shows incoming messages one at a time in a popup at the top of the screen, backed by a
 * ViewFlipper whose three content views are reused in rotation. attach must run first to build the
 * window, flipper and Handler. addMessage then queues messages and shows the first one. When the
 * in-animation ends, the next flip is scheduled on the Handler. flipRunnable reports the head
 * message to the listener, removes it, and either binds and shows the next one or dismisses
 * everything. Touches can swipe a message away or click it, and both paths go through the same
 * flip. dismiss nulls the window, flipper and Handler, so attach must run again before the next
 * addMessage.
 */
package welmetra;

import app.prefs2.EncryptedPreferences;
import app.ca.res.AnimRes;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.StyleRes;
import app.util.PrefStore;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.drateto.securities.message.WelmeTraMsgContentView;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;

import java.util.ArrayList;

public class WelmeTraMsgPopup {
	private PopupWindow popupWindow;
	private WindowManager windowManager;
	private FrameLayout container;
	private ViewFlipper flipper;
	/**
	 * Head of the list is the message currently on screen; flipRunnable and onMessageClick read
	 * index 0, so they assume the list is non-empty.
	 */
	private ArrayList<ActiveMessage> messageQueue = new ArrayList<ActiveMessage>();
	private WelmeTraMsgListener listener;

	private Activity activity;
	private View anchorView;
	private Handler handler;
	private String pendingText;

	private int margin;
	private int screenWidth;
	private int touchDownX = 0;
	private int touchDownY = 0;
	private int lastTouchX = 0;
	private int textSizeDp = 15;
	private int msgTextLength = 20;
	private float textSize = 15;
	protected long displayDuration = 2500;
	/**
	 * Delay of the pending flip: 0 for an immediate flip, queueDelay for a shortened one, or
	 * displayDuration for a normal timeout; flipRunnable uses it to tell timeouts apart.
	 */
	private long currentDelay;
	private long queueDelay = 400;
	/**
	 * Cleared once a touch moves more than 20 px, so that ACTION_UP treats the gesture as a swipe
	 * rather than a click.
	 */
	private boolean clickable = true;
	private boolean swipeDismissed = false;
	/**
	 * Cleared by cancelFlip, so a flip that has already been dequeued does nothing after a cancel.
	 */
	private boolean running = true;
	
	private boolean useWindowManager = false;

	private VelocityTracker velocityTracker;

	WelmeTraMsgPopup() {}

	/**
	 * Returning true for ACTION_OUTSIDE consumes outside touches, so the outside-touchable popup
	 * is not closed by taps elsewhere.
	 */
	private View.OnTouchListener interceptTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Drags the message horizontally by scrolling its content view, then decides on ACTION_UP
	 * between a swipe-dismiss, a snap back, and a click.
	 */
	private View.OnTouchListener messageTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View view, MotionEvent event) {
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}

			velocityTracker.addMovement(event);
			int distance;

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				touchDownX = (int)event.getX();
				touchDownY = (int)event.getY();
				lastTouchX = (int)event.getX();
				break;

			case MotionEvent.ACTION_MOVE:
				// Positive distance means the finger moved left, which scrolls content left;
				// lastTouchX is updated so each move only applies its own delta.
				distance = (int) (lastTouchX - event.getX());

				// Once scrollX drops below zero, no further drag is applied, which keeps the
				// message from being dragged to the right.
				if (view.getScrollX() >= 0) {
					view.scrollBy(distance, 0);
					lastTouchX = (int)event.getX();
				}
				
				if(Math.abs((touchDownX - event.getX()))>20 || Math.abs((touchDownY - event.getY()))>20 )				
				{
					clickable = false;
				}
				
				break;

			case MotionEvent.ACTION_UP:
				onSwipeEnd(view);
				// onSwipeEnd runs first, so a long drag dismisses the message; clickable is then
				// reset for the next gesture.
				if(clickable) onMessageClick(view);
				clickable = true;
				break;
			}
			return true;
		}
	};

	/**
	 * Forces an immediate flip and reports the head message as clicked; the posted flip runs later
	 * on the Handler, so the listener still sees it at the head.
	 */
	private void onMessageClick(View view) {
		cancelFlip();
		postFlip();
		if (listener != null) {
			messageQueue.get(0).setClicked(true);
			listener.onMessageRead(messageQueue.get(0));
		}
	}

	/**
	 * Threshold is a fifth of the screen width: on a 1080 px screen a scroll of 216 px or more
	 * dismisses, while less scrolls back to the origin.
	 */
	private void onSwipeEnd(View view) {
		if (view.getScrollX() >= (screenWidth / 5)) {
			dismissCurrent();
		} else {
			view.scrollTo(0, 0);
		}
	}

	/**
	 * Fills the child after the displayed one, so the following showNext slides it in; the
	 * three-view rotation in flipRunnable keeps that slot available.
	 */
	private void bindMessage(ActiveMessage message) {
		WelmeTraMsgContentView contentView = (WelmeTraMsgContentView) flipper
				.getChildAt(flipper.getDisplayedChild() + 1);

		contentView.scrollTo(0, 0);
		contentView.setTextSize(textSize);
		contentView.setMsgTextLength(msgTextLength);
		contentView.setMsgText(message.text);
		contentView.setMarketType(message.marketType);
		contentView.setBS(message.buySell);

		// The order-type label depends on whether the message is a deal or an order; messages that
		// are neither get no label.
		if (message.isDeal()) {
			contentView.setOrderType(message.title, "成");
		} else if (message.isOrder()) {
			contentView.setOrderType(message.title, "委");
		}

		// Default background, replaced only when the side (buy or sell) and the kind (order or
		// deal) are both recognised.
		contentView.setBackgroundRes(DrawableRes.active_pop_msg_default);

		if (message.isBuy()) {
			if (message.isOrder()) {
				// 買進委託回報
				contentView.setBackgroundRes(DrawableRes.active_pop_msg_buy_order);
			} else if (message.isDeal()) {
				// 買進成交
				contentView.setBackgroundRes(DrawableRes.active_pop_msg_buy_deal);
			}
		} else if (message.isSell()) {
			if (message.isOrder()) {
				// 賣出委託回報
				contentView.setBackgroundRes(DrawableRes.active_pop_msg_sell_order);
			} else if (message.isDeal()) {
				// 賣出成交
				contentView.setBackgroundRes(DrawableRes.active_pop_msg_sell_deal);
			}
		}

		contentView.setOnTouchListener(messageTouchListener);
		contentView.setActiveMessage(message);
	}

	/**
	 * Ends the current message: reports it unless already consumed, drops it, then shows the next
	 * one or closes the popup.
	 */
	private final Runnable flipRunnable = new Runnable() {
		public void run() {

			if (running) {
				ActiveMessage message = messageQueue.get(0);

				if (listener != null && !message.isConsumed()) {
					// A flip scheduled with displayDuration means the message timed out on its
					// own; clicks post with 0 and queue draining uses queueDelay, so those are not
					// marked auto-closed.
					if (currentDelay == displayDuration)						
						message.setAutoClosed(true);
					if (swipeDismissed){
						message.setSwipeClosed(true);
						swipeDismissed = false;
					}
						
					message.setClicked(false);
					listener.onMessageRead(message);
				}

				// Removal happens after the listener call, so the listener receives the message
				// before it leaves the queue.
				messageQueue.remove(0);

				if (!messageQueue.isEmpty()) {
					bindMessage(messageQueue.get(0));
					flipper.showNext();

					// After showNext, the oldest child is moved to the end, so there is still a
					// spare view after the displayed one for the next bindMessage.
					WelmeTraMsgContentView currentView = (WelmeTraMsgContentView) flipper
							.getChildAt(0);

					flipper.removeViewAt(0);
					flipper.addView(currentView);
				} else {
					dismiss();
				}
			}
		}
	};

	/**
	 * Sizes the popup from a 320 by 568 reference layout; for example, portrait at 1080×1920 gives
	 * a margin of round(16.875)=17, a width of 1046, and a height of round(155.5)=155.
	 */
	private void layoutPopup() {
		final int widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
		final int heightPixels = activity.getResources().getDisplayMetrics().heightPixels;
		final int orientation = activity.getResources().getConfiguration().orientation;

		int width;
		int height;

		screenWidth = widthPixels;

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			margin = Math.round(widthPixels / 320f * 5f);
			width = widthPixels - margin * 2;
			popupWindow.setWidth(width);
			height = Math.round(heightPixels / 568f * 46f);
			popupWindow.setHeight(height);
		} else {
			if(useWindowManager){
				margin = Math.round(widthPixels / 320f * 5f);
				width = widthPixels - margin;
				popupWindow.setWidth(width);
				height = Math.round(heightPixels / 568f * 65f);
				popupWindow.setHeight(height);
			} else {
				// In landscape without the window manager, the shorter side (heightPixels) sets
				// the width, so the popup keeps its portrait width; at 1920×1080 that is 1046 wide
				// and 87 high.
				margin = Math.round(heightPixels / 320f * 5f);
				width = heightPixels - margin * 2;
				popupWindow.setWidth(width);
				height = Math.round(heightPixels / 568f * 46f);		
				popupWindow.setHeight(height);
			}
		}
	}

	/**
	 * Used by click and swipe paths; currentDelay 0 keeps the message from being marked
	 * auto-closed.
	 */
	private void postFlip() {
		currentDelay = 0;
		running = true;
		handler.post(flipRunnable);
	}

	private void postFlipDelayed(long delay) {
		currentDelay = delay;
		running = true;
		handler.postDelayed(flipRunnable, delay);
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	/**
	 * Only the first listener is kept; later calls are ignored until the object is recreated.
	 */
	public void setListener(WelmeTraMsgListener listener) {
		if (this.listener == null) {
			this.listener = listener;
		}
	}

	/**
	 * Requires attach to have run since the last dismiss, because popupWindow and flipper must
	 * exist.
	 */
	public void addMessage(ActiveMessage message) {
		if (!isShowing())
			popupWindow.showAtLocation(anchorView, Gravity.TOP, 0, 0);

		messageQueue.add(message);

		if (messageQueue.size() > 1) {
			// With a backlog, the current message is cut short to queueDelay; the check avoids
			// restarting the 400 ms timer on every new arrival.
			if (currentDelay != queueDelay) {
				cancelFlip();
				postFlipDelayed(queueDelay);
			}
		} else if (messageQueue.size() == 1) {
			// Only the first message is bound directly; later ones are bound by flipRunnable as
			// each earlier one leaves.
			bindMessage(message);
			flipper.showNext();
		}
	}

	private int getStatusBarHeight() {

		final Resources resources = activity.getResources();
		// Looks up the platform's status bar dimension by name; if it is missing, the height stays
		// 0.
		final int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		int height = 0;

		if (resourceId > 0)
			height = resources.getDimensionPixelSize(resourceId);

		return height;
	}

	public void cancelFlip() {
		running = false;

		if (handler != null)
			handler.removeCallbacks(flipRunnable);
	}

	/**
	 * Flags the message as swiped so flipRunnable marks it swipe-closed, then flips immediately.
	 */
	private void dismissCurrent() {
		swipeDismissed =  true;
		cancelFlip();
		postFlip();
	}

	/**
	 * Clears all state so the next attach rebuilds from scratch; attach checks popupWindow or
	 * container for null to decide that.
	 */
	public void dismiss() {
		cancelFlip();
		swipeDismissed = false;
		messageQueue.clear();
		flipper =  null;

		if (useWindowManager) {
			try {
				if (container != null) {
					windowManager.removeView(container);
					container = null;
				}
			} catch (Exception e) {
				// If removeView throws, for example when the view is not attached, container is
				// still cleared so that attach can recreate it.
				if (container != null) {
					container = null;
				}
			}
		} else {
			popupWindow.dismiss();
			popupWindow = null;
		}
		
		pendingText = null;
		handler = null;
	}

	/**
	 * Does nothing if a window already exists, so the first activity and anchor stay in use until
	 * dismiss.
	 */
	public void attach(final Activity activity, final View anchorView, int style) {

		if (popupWindow == null && !useWindowManager) {
			this.activity = activity;
			this.anchorView = anchorView;

			handler = new Handler();		

			flipper = (ViewFlipper) LayoutInflater.from(activity).inflate(
					LayoutIds.active_pop_msg_view, null);

			flipper.setBackgroundResource(0);
			flipper.setBackgroundColor(Color.TRANSPARENT);
			// Removes the inflated children so that the flipper holds only the three content views
			// added below.
			flipper.removeAllViews();

			flipper.setInAnimation(AnimationUtils.loadAnimation(activity,
					AnimRes.slide_in_right));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(activity,
					AnimRes.slide_out_left));

			flipper.setFlipInterval((int) displayDuration);

			// Every slide-in end schedules the next flip, which chains the queue: show, wait,
			// flip, show again.
			flipper.getInAnimation().setAnimationListener(
					new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {}

						public void onAnimationRepeat(Animation animation) {}

						public void onAnimationEnd(Animation animation) {
							cancelFlip();

							// When the account setting is on, the duration is re-read from
							// preferences each time; a non-numeric stored value makes parseInt
							// throw.
							if(ACCInfo.getInstance().isManualWelmeTraMsgDurationSystem())
							{
								EncryptedPreferences prefs = new EncryptedPreferences(activity);
								prefs.initDefault();
								displayDuration = Integer.parseInt(prefs.getString("WelmeTraMsgDurationSystem", "2000"));
							}
							
							if (messageQueue.size() > 1)
								postFlipDelayed(queueDelay);
							else
								postFlipDelayed(displayDuration);
						}
					});

			popupWindow = new PopupWindow(flipper, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			popupWindow
					.setAnimationStyle(StyleRes.WelmeTraMsg_Animation_RightIn_LeftOut);
			// Must run after popupWindow is created, since layoutPopup sets its width and height.
			layoutPopup();

			// Non-focusable, so the popup does not take keyboard focus from the activity
			// underneath.
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(true);
			popupWindow
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			popupWindow.setTouchInterceptor(interceptTouchListener);

			// Three views let one be shown, one slide out, and one be filled in advance for the
			// next message.
			for (int i = 0; i < 3; i++) {
				WelmeTraMsgContentView contentView = new WelmeTraMsgContentView(
						activity, false);
				flipper.addView(contentView);
			}

			textSize = PrefStore.getTextSize(activity, textSizeDp);

		} else if(container == null && useWindowManager) {
			this.activity = activity;
			this.anchorView = anchorView;

			// Window-manager path: the flipper is hosted in a FrameLayout with its own window
			// layout parameters instead of a PopupWindow.
			flipper = (ViewFlipper) LayoutInflater.from(activity).inflate(
					LayoutIds.active_pop_msg_view, null);

			flipper.setBackgroundResource(0);
			flipper.setBackgroundColor(Color.TRANSPARENT);
			flipper.removeAllViews();
			flipper.setInAnimation(AnimationUtils.loadAnimation(activity,
					AnimRes.slide_in_right));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(activity,
					AnimRes.slide_out_left));

			flipper.setFlipInterval((int) displayDuration);

			flipper.getInAnimation().setAnimationListener(
					new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {}

						public void onAnimationRepeat(Animation animation) {}

						public void onAnimationEnd(Animation animation) {
							cancelFlip();

							if (messageQueue.size() > 1)
								postFlipDelayed(queueDelay);
							else
								postFlipDelayed(displayDuration);
						}
					});
			
			for (int i = 0; i < 3; i++) {
				WelmeTraMsgContentView contentView = new WelmeTraMsgContentView(
						activity, true);
				flipper.addView(contentView);
			}
			
			StringBuffer strBuffer = new StringBuffer();
			
			for(int j=0; j<msgTextLength; j++) {
				strBuffer.append("難");
			}
			
			textSize = PrefStore.getTextSize(activity, textSizeDp);			
			container = new FrameLayout(activity);
			
			WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
			localLayoutParams.gravity = Gravity.TOP;
			// Not focusable and not touch-modal, so touches outside the message go to the app
			// beneath.
			int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
						WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
						WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES; 
			localLayoutParams.flags |= flags;			
			
			screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
			final int heightPixels = activity.getResources().getDisplayMetrics().heightPixels;
			final int orientation = activity.getResources().getConfiguration().orientation;			

			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				margin = Math.round(screenWidth / 320f * 5f);
				localLayoutParams.width = screenWidth - margin * 2;				
				localLayoutParams.height = Math.round(heightPixels / 568f * 46f);
			} else {
				// Landscape here uses the full width minus a single margin and a taller 65/568
				// height.
				margin = Math.round(screenWidth / 320f * 5f);
				localLayoutParams.width = screenWidth - margin;
				localLayoutParams.height = Math.round(heightPixels / 568f * 65f);
			}	
			
			localLayoutParams.format = PixelFormat.TRANSLUCENT;
			localLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;   
			// Places the window 5 px below the status bar.
			localLayoutParams.y = getStatusBarHeight() + 5;
			localLayoutParams.windowAnimations = StyleRes.WelmeTraMsg_Animation_RightIn_LeftOut;

			container.setLayoutParams(localLayoutParams);
			container.addView(flipper);
				
			// The Handler is created only if absent, because dismiss sets it to null.
			if (handler == null) {
				handler = new Handler();
			}
		}
	}
}
