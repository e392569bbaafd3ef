/*
 * Draws a two-state on/off switch as a LinearLayout that inflates one of several layouts into
 * itself. It shows the state by making an "on" group of views (on_bg, on_layout) or an "off" group
 * (off_bg, off_layout) visible. setupLayout runs from onFinishInflate. It picks the layout from
 * the stored flags and CommonInfo.stockIndex, sets the start state from lockStatus, and attaches
 * tap handlers that call switchOn or switchOff. Those two methods swap the visible group and
 * report the new state to the CheckedChangeListener. setEnable swaps the normal handlers for ones
 * that report to the LockedClickListener. Every method that reads rootView needs setupLayout to
 * have run first.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.DisplayUtil;

public class SwitchButton extends LinearLayout {

	/**
	 * Kept for setSwitchWidth, which casts it to Activity for dpToPixel, so that call needs an
	 * Activity context.
	 */
	private Context context;

	/**
	 * View.inflate with this view as root attaches the layout and returns that root, so this is
	 * this view itself; it stays null until setupLayout runs.
	 */
	private View rootView;

	/**
	 * Set when the Phone_Style string resource equals "3"; setupLayout never sets it back to
	 * false.
	 */
	private boolean style3 = false;

	/**
	 * Set when CommonInfo.stockIndex is 3. It selects the layout that has only on_bg and off_bg,
	 * which is why most methods branch on it and the layout getters return null.
	 */
	private boolean dratetoLayout = false;

	/**
	 * Written by setScreenSize and read only by setupLayout.
	 */
	private boolean screenSize;

	private boolean titleMode = false;

	/**
	 * 1 shows the on state and 2 the off state, both with no tap handlers; any other value,
	 * including the default 0, keeps the layout's own visibility and attaches the toggling
	 * handlers.
	 */
	private int lockStatus;

	private CheckedChangeListener checkedChangeListener;

	private LockedClickListener lockedClickListener;

	/**
	 * The text, color and size below are the last values applied by applyOnText and applyOffText;
	 * the update methods reuse the stored color or size, and sizes are in dp.
	 */
	private String onText = "";

	private int onTextColor = Color.WHITE;

	private int onTextSize = 16;

	private String offText = "";

	private int offTextColor = Color.WHITE;
	;

	private int offTextSize = 16;

	/**
	 * Width in dp; 0 leaves the layout's widths unchanged.
	 */
	private int switchWidth = 0;

	private boolean enabled = true;

	/**
	 * Called with true after switchOn and false after switchOff, whether the change came from a
	 * tap or from code.
	 */
	public interface CheckedChangeListener {
		void onCheckedChanged(boolean enable);
	}

	/**
	 * Receives taps on the ball or side layout while setEnable(false) has locked the switch.
	 */
	public interface LockedClickListener {
		void onLockedClick(View view);
	}

	/**
	 * Does nothing when no listener is set.
	 */
	private void notifyLockedClick(View view) {
		if (lockedClickListener != null) {
			lockedClickListener.onLockedClick(view);
		}
	}

	/**
	 * Only state is set here; the layout is built by setupLayout, which onFinishInflate calls only
	 * after XML inflation, so a switch created in code needs setupLayout or initView.
	 */
	public SwitchButton(Context context) {
		super(context);
		this.context = context;
		lockStatus = 0;
	}

	public SwitchButton(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		lockStatus = 0;
	}

	/**
	 * Picks one of five layouts by precedence: stockIndex 3 wins, then screenSize, then titleMode,
	 * then the Phone_Style string "3", then the default. The views are attached to this view as
	 * children, in place of any an earlier call attached.
	 */
	public void setupLayout() {
		// Without this, each repeated call would add a further copy of the layout to this view.
		removeAllViews();

		// Neither flag is cleared here, so once either is set it stays set for later calls.
		if (CommonInfo.stockIndex == 3) {
			dratetoLayout = true;
		}
		if (getContext().getString(ResourceIds.Phone_Style).equals("3")) {
			style3 = true;
		}

		if (true == dratetoLayout) {
			rootView = View.inflate(getContext(), LayoutId.drateto_switch_button,
					this);
		} else
		{
			// Precedence example: screenSize and titleMode both true gives switch_button2, because
			// titleMode is checked only when screenSize is false.
			if(true == screenSize){
			rootView = View.inflate(getContext(), LayoutId.switch_button2,
					this);
			}else
			if (titleMode){
				rootView = View.inflate(getContext(), LayoutId.switch_button3_title,
						this);
				}
			else
			if (style3) {
				rootView = View.inflate(getContext(), LayoutId.switch_button3,
						this);
			} else {
				rootView = View.inflate(getContext(), LayoutId.switch_button,
						this);
			}
		}

		// Fixes this layout's switch at 60 by 40 dp converted to pixels; the cast needs an
		// Activity context.
		if (true == dratetoLayout) {
			rootView.findViewById(IdRes.switch_layout).getLayoutParams().width = (int) DisplayUtil
					.dpToPixel((Activity) getContext(), 60);
			rootView.findViewById(IdRes.switch_layout).getLayoutParams().height = (int) DisplayUtil
					.dpToPixel((Activity) getContext(), 40);
		}

		// Locked start states only set visibility, so taps do nothing until setEnable(true)
		// attaches handlers.
		if (1 == lockStatus) {
			if (true == dratetoLayout) {
				rootView.findViewById(IdRes.on_bg).setVisibility(View.VISIBLE);
				rootView.findViewById(IdRes.off_bg).setVisibility(View.GONE);
			} else {
				rootView.findViewById(IdRes.on_bg)
						.setVisibility(View.VISIBLE);
				rootView.findViewById(IdRes.on_layout).setVisibility(
						View.VISIBLE);
				rootView.findViewById(IdRes.off_bg)
						.setVisibility(View.GONE);
				rootView.findViewById(IdRes.off_layout).setVisibility(View.GONE);
			}
		} else if (2 == lockStatus) {
			if (true == dratetoLayout) {
				rootView.findViewById(IdRes.on_bg).setVisibility(View.GONE);
				rootView.findViewById(IdRes.off_bg)
						.setVisibility(View.VISIBLE);
			} else {
				rootView.findViewById(IdRes.on_bg).setVisibility(View.GONE);
				rootView.findViewById(IdRes.on_layout).setVisibility(View.GONE);
				rootView.findViewById(IdRes.off_bg).setVisibility(
						View.VISIBLE);
				rootView.findViewById(IdRes.off_layout).setVisibility(
						View.VISIBLE);
			}

		} else {
			// Unlocked: each tappable piece of the on group turns the switch off and each piece of
			// the off group turns it on, so any tap toggles.
			if (true == dratetoLayout) {
				rootView.findViewById(IdRes.on_bg).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switchOff();
							}
						});

				rootView.findViewById(IdRes.off_bg).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switchOn();
							}
						});
			} else {
				rootView.findViewById(IdRes.on_bg).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switchOff();
							}
						});
				rootView.findViewById(IdRes.on_layout).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switchOff();
							}
						});
				// Style-3 layouts get no handler on on_text; on_ball is cast to TextView, so it
				// must be a TextView in these layouts.
				if (style3 == false) {
					((TextView) rootView.findViewById(IdRes.on_text))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									switchOff();
								}
							});
				}
				((TextView) rootView.findViewById(IdRes.on_ball))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switchOff();
							}
						});

				rootView.findViewById(IdRes.off_bg).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switchOn();
							}
						});
				rootView.findViewById(IdRes.off_layout).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switchOn();
							}
						});

				if (style3 == false) {
					((TextView) rootView.findViewById(IdRes.off_text))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									switchOn();
								}
							});
				}
				((TextView) rootView.findViewById(IdRes.off_ball))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switchOn();
							}
						});
			}
		}

	}

	/**
	 * Applies and stores the values only when the layout has an off_text view; otherwise they are
	 * dropped, but a relayout is still requested. For example, applyOffText("OFF", Color.RED, 14)
	 * sets a 14 dp red label.
	 */
	public void applyOffText(String text, int color, int textsize) {
		if (rootView.findViewById(IdRes.off_text) != null) {
			offText = text;
			offTextColor = color;
			offTextSize = textsize;
			((TextView) rootView.findViewById(IdRes.off_text)).setText(offText);
			((TextView) rootView.findViewById(IdRes.off_text))
					.setTextColor(offTextColor);
			((TextView) rootView.findViewById(IdRes.off_text)).setTextSize(
					TypedValue.COMPLEX_UNIT_DIP, offTextSize);
		}
		requestLayout();
		postInvalidate();
	}

	/**
	 * Keeps the stored size, which is 16 dp unless applyOffText set another.
	 */
	public void updateOffText(String text, int color) {
		applyOffText(text, color, offTextSize);
	}

	/**
	 * Mirrors applyOffText for on_text and the on fields.
	 */
	public void applyOnText(String text, int color, int textsize) {
		if (rootView.findViewById(IdRes.on_text) != null) {
			onText = text;
			onTextColor = color;
			onTextSize = textsize;
			((TextView) rootView.findViewById(IdRes.on_text)).setText(onText);
			((TextView) rootView.findViewById(IdRes.on_text))
					.setTextColor(onTextColor);
			((TextView) rootView.findViewById(IdRes.on_text)).setTextSize(
					TypedValue.COMPLEX_UNIT_DIP, onTextSize);
		}
		requestLayout();
		postInvalidate();
	}

	public void updateOnText(String text, int color) {
		applyOnText(text, color, onTextSize);
	}

	/**
	 * Returns null for the stockIndex-3 layout, and also when the inflated layout has no
	 * off_layout.
	 */
	public View getOffLayout() {
		if (true == dratetoLayout) {
			return null;
		} else {
			return rootView.findViewById(IdRes.off_layout);
		}
	}

	public View getOnLayout() {
		if (true == dratetoLayout) {
			return null;
		} else {
			return rootView.findViewById(IdRes.on_layout);
		}
	}

	/**
	 * 切換 Off 開關
	 */
	public void switchOff() {
		// The state is not checked first, so calling this while already off notifies the listener
		// again with false.
		if (true == dratetoLayout) {
			rootView.findViewById(IdRes.on_bg).setVisibility(View.GONE);
			rootView.findViewById(IdRes.off_bg)
					.setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(IdRes.on_bg).setVisibility(View.GONE);
			rootView.findViewById(IdRes.on_layout).setVisibility(View.GONE);
			rootView.findViewById(IdRes.off_bg).setVisibility(
					View.VISIBLE);
			rootView.findViewById(IdRes.off_layout).setVisibility(
					View.VISIBLE);
			;
		}

		if (checkedChangeListener != null) {
			checkedChangeListener.onCheckedChanged(false);
		}
	}

	/**
	 * 切換 On 開關
	 */
	public void switchOn() {
		// Like switchOff, this notifies on every call, even when the switch is already on.
		if (true == dratetoLayout) {
			rootView.findViewById(IdRes.on_bg)
					.setVisibility(View.VISIBLE);
			rootView.findViewById(IdRes.off_bg).setVisibility(View.GONE);
		} else {
			rootView.findViewById(IdRes.on_bg)
					.setVisibility(View.VISIBLE);
			rootView.findViewById(IdRes.on_layout).setVisibility(
					View.VISIBLE);
			rootView.findViewById(IdRes.off_bg)
					.setVisibility(View.GONE);
			rootView.findViewById(IdRes.off_layout).setVisibility(View.GONE);
		}

		if (checkedChangeListener != null) {
			checkedChangeListener.onCheckedChanged(true);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Layout and listeners are built here, after XML inflation; flags set later through
		// setScreenSize, setTitleSize or setLockStatus take effect only if setupLayout is called
		// again, and each call replaces the copy inflated before.
		setupLayout();
	}

	/**
	 * Stored only; it affects the view when setupLayout or initView next runs.
	 */
	public void setLockStatus(int lockStatus) {
		this.lockStatus = lockStatus;
	}

	public void setLockedClickedListener(
			LockedClickListener lockedClickListener) {
		this.lockedClickListener = lockedClickListener;
	}

	public void setOnCheckedChangeListener(
			CheckedChangeListener checkedChangeListener) {
		this.checkedChangeListener = checkedChangeListener;
	}
	
	/**
	 * Stored only; selects switch_button2 on the next setupLayout call unless
	 * CommonInfo.stockIndex is 3.
	 */
	public void setScreenSize(boolean value){
		this.screenSize = value;
	}

	/**
	 * Keeps the current off color and size.
	 */
	public void setSwitchOFFText(String text) {
		updateOffText(text, offTextColor);
	}

	public void setSwitchONText(String text) {
		updateOnText(text, onTextColor);
	}

	/**
	 * Each side's block runs only when that side's background, its layout and main all exist and
	 * the width is nonzero. Example: setSwitchWidth(80) gives all five views dpToPixel(80) pixels,
	 * and main is set by both blocks to the same value.
	 */
	public void setSwitchWidth(int width) {
		this.switchWidth = width;

		if (rootView.findViewById(IdRes.on_bg) != null
				&& rootView.findViewById(IdRes.on_layout) != null
				&& rootView.findViewById(IdRes.main) != null
				&& switchWidth != 0) {

			rootView.findViewById(IdRes.on_bg).getLayoutParams().width = (int) DisplayUtil
					.dpToPixel((Activity) context, switchWidth);
			rootView.findViewById(IdRes.on_layout).getLayoutParams().width = (int) DisplayUtil
					.dpToPixel((Activity) context, switchWidth);
			rootView.findViewById(IdRes.main).getLayoutParams().width = (int) DisplayUtil
					.dpToPixel((Activity) context, switchWidth);
		}
		if (rootView.findViewById(IdRes.off_bg) != null
				&& rootView.findViewById(IdRes.off_layout) != null
				&& rootView.findViewById(IdRes.main) != null
				&& switchWidth != 0) {
			rootView.findViewById(IdRes.off_bg).getLayoutParams().width = (int) DisplayUtil
					.dpToPixel((Activity) context, switchWidth);
			rootView.findViewById(IdRes.off_layout).getLayoutParams().width = (int) DisplayUtil
					.dpToPixel((Activity) context, switchWidth);
			rootView.findViewById(IdRes.main).getLayoutParams().width = (int) DisplayUtil
					.dpToPixel((Activity) context, switchWidth);
		}

		requestLayout();
		postInvalidate();
	}
	/** 設定size */
	public void setTitleSize(boolean b){
		// Stored only; read by setupLayout, where it applies only when screenSize is false.
		this.titleMode = b;
	}
	/**
	 * Both branches find the current side from visibility: a disabled switch hides on_bg and shows
	 * lock_on_bg instead. Enabling brings back the normal backgrounds and ball drawable, hides the
	 * lock backgrounds, and attaches toggling handlers to the balls and side layouts.
	 */
	public void setEnable(boolean enabled) {
		this.enabled = enabled;
		if (enabled == true) {

			// The stockIndex-3 layout has no lock views, so enabling only attaches its two
			// background handlers again.
			if (true == dratetoLayout) {
				rootView.findViewById(IdRes.on_bg).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switchOff();
							}
						});
				rootView.findViewById(IdRes.off_bg).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switchOn();
							}
						});
			} else {
				// On counts as current if either the normal or the lock on-background is visible,
				// so toggling enable keeps the side the switch was on.
				if (rootView.findViewById(IdRes.on_bg).getVisibility() == View.VISIBLE
						|| rootView.findViewById(IdRes.lock_on_bg)
								.getVisibility() == View.VISIBLE) {
					rootView.findViewById(IdRes.on_bg)
							.setVisibility(View.VISIBLE);
					rootView.findViewById(IdRes.on_layout).setVisibility(
							View.VISIBLE);
					rootView.findViewById(IdRes.off_bg).setVisibility(
							View.GONE);
					rootView.findViewById(IdRes.off_layout).setVisibility(
							View.GONE);
				} else {
					rootView.findViewById(IdRes.off_bg).setVisibility(
							View.VISIBLE);
					rootView.findViewById(IdRes.off_layout).setVisibility(
							View.VISIBLE);
					rootView.findViewById(IdRes.on_bg)
							.setVisibility(View.GONE);
					rootView.findViewById(IdRes.on_layout).setVisibility(
							View.GONE);
				}

				rootView.findViewById(IdRes.lock_off_bg).setVisibility(
						View.GONE);
				rootView.findViewById(IdRes.lock_on_bg)
						.setVisibility(View.GONE);

				rootView.findViewById(IdRes.off_ball).setBackgroundResource(
						DrawableId.btn_switch_ball3);
				rootView.findViewById(IdRes.on_ball).setBackgroundResource(
						DrawableId.btn_switch_ball3);

				rootView.findViewById(IdRes.off_layout).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switchOn();
							}
						});
				rootView.findViewById(IdRes.on_layout).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switchOff();
							}
						});

				rootView.findViewById(IdRes.off_ball).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switchOn();
							}
						});
				rootView.findViewById(IdRes.on_ball).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switchOff();
							}
						});

			}
		} else {
			// For the stockIndex-3 layout, disabling only removes the handlers, so taps are
			// ignored and the LockedClickListener is not called.
			if (true == dratetoLayout) {
				rootView.findViewById(IdRes.on_bg).setOnClickListener(null);
				rootView.findViewById(IdRes.off_bg).setOnClickListener(null);
			} else {

				// The current side shows its lock background and layout, and its ball and layout
				// now report to the LockedClickListener instead of toggling.
				if (rootView.findViewById(IdRes.on_bg).getVisibility() == View.VISIBLE
						|| rootView.findViewById(IdRes.lock_on_bg)
								.getVisibility() == View.VISIBLE) {
					rootView.findViewById(IdRes.lock_on_bg).setVisibility(
							View.VISIBLE);
					rootView.findViewById(IdRes.on_layout).setVisibility(
							View.VISIBLE);
					rootView.findViewById(IdRes.lock_off_bg).setVisibility(
							View.GONE);

					rootView.findViewById(IdRes.on_ball).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									notifyLockedClick(v);
								}
							});
					rootView.findViewById(IdRes.on_layout).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									notifyLockedClick(v);
								}
							});

				} else {
					rootView.findViewById(IdRes.lock_on_bg).setVisibility(
							View.GONE);
					rootView.findViewById(IdRes.lock_off_bg).setVisibility(
							View.VISIBLE);
					rootView.findViewById(IdRes.off_layout).setVisibility(
							View.VISIBLE);

					rootView.findViewById(IdRes.off_ball).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									notifyLockedClick(v);
								}
							});
					rootView.findViewById(IdRes.off_layout).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									notifyLockedClick(v);
								}
							});
				}
				// Hiding both normal backgrounds hides any toggling handlers still attached to
				// them, so only the lock background and the locked handlers remain.
				rootView.findViewById(IdRes.on_bg).setVisibility(View.GONE);
				rootView.findViewById(IdRes.off_bg)
						.setVisibility(View.GONE);

				rootView.findViewById(IdRes.off_ball).setBackgroundResource(
						DrawableId.btn_switch_lock_ball3);
				rootView.findViewById(IdRes.on_ball).setBackgroundResource(
						DrawableId.btn_switch_lock_ball3);
			}
		}
	}

	/** The listener name some pages use. */
	public interface OnCheckedChangeListener extends CheckedChangeListener {
	}

	// The names some pages call these by.
	public void turnOn() {
		// Same as switchOn, including the listener call with true.
		switchOn();
	}

	public void turnOff() {
		// Same as switchOff, including the listener call with false.
		switchOff();
	}

	public void check() {
		switchOn();
	}

	public void uncheck() {
		switchOff();
	}

	public void initView() {
		// Rebuilds the switch so flags stored since the last build take effect; each call replaces
		// the layout and resets the state from lockStatus.
		setupLayout();
	}
}
