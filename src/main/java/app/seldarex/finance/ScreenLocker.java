/*
 * Shows and hides a screen lock in one of two modes, picked on each call to showLocker. One mode
 * is a full-screen, non-cancelable Dialog with a transparent background, and the other is the
 * overlay view with id screen_locker inside the anchor view. Both surfaces carry a lock button
 * that calls dismiss, and dismiss and isShowing act only on the surface of the mode last passed to
 * showLocker. The listener hears onShow and onDismiss only when that surface actually changes
 * state.
 */
package app.seldarex.finance;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

public class ScreenLocker {
	private Context context;
	private View anchorView;
	private View lockerView;
	private Dialog dialog;
	/**
	 * True while the dialog mode is selected; false, the starting value, selects the overlay.
	 */
	private boolean locked;
	private ScreenLockerListener listener;
	
	public ScreenLocker(Context context, View anchorView) {
		this.context = context;
		this.anchorView = anchorView;
		this.locked = false;
		this.dialog = createDialog();
		this.lockerView = createLockerView(anchorView);
	}
	
	private void bindLockButton(View screenLockerLayout) {
		View lockButton = screenLockerLayout.findViewById(ViewIds.seldarex_lock);
		lockButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	private View createLockerView(View anchorView) {
		View lockerView = anchorView.findViewById(ViewIds.screen_locker);
		// Swallows clicks so they do not reach the views underneath
		lockerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		bindLockButton(lockerView);
		
		return lockerView;
	}
	
	public Dialog createDialog() {
		Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Not cancelable, so the back key does not close it, leaving dismiss and showLocker(false)
		// to close it.
		dialog.setCancelable(false);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		dialog.setContentView(createDialogView(context), lp);
		return dialog;
	}
	
	protected View createDialogView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout must contain a seldarex_lock view, which bindLockButton wires to
		// dismiss.
		View screenLockerLayout = inflater.inflate(LayoutIds.seldarex_screenlocker_view,
				null);
		bindLockButton(screenLockerLayout);
		return screenLockerLayout;
	}
	
	public void dismiss() {
		if (locked) {
			if (this.dialog != null && this.dialog.isShowing()) {
				this.dialog.dismiss();
				if (listener != null) {
					listener.onDismiss();
				}
			}
		} else {
			// Any visibility other than GONE, INVISIBLE included, is set to GONE and reported as a
			// dismiss, although isShowing treats INVISIBLE as not showing.
			if (lockerView.getVisibility() != View.GONE) {
				lockerView.setVisibility(View.GONE);
				if (listener != null) {
					listener.onDismiss();
				}
			}
		}
	}
	
	public boolean isShowing() {
		if (locked) {
			return this.dialog.isShowing();
		} else {
			return lockerView.getVisibility() == View.VISIBLE;
		}
	}
	
	public void  setScreenLockerListener(ScreenLockerListener screenLockerListener) {
		this.listener = screenLockerListener;
	}
	
	public ScreenLocker showLocker(boolean lock) {
		// The mode is stored before showing, so a later dismiss or isShowing checks the matching
		// surface; switching to the overlay hides a showing dialog.
		this.locked = lock;
		if (lock) {
			if (dialog == null) {
				dialog = createDialog();
			}
			if (!dialog.isShowing()) {
				dialog.show();
				if (listener != null) {
					listener.onShow();
				}
			}
		} else {
			// Hides the dialog without calling onDismiss; only the overlay becoming visible is
			// reported, through onShow.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (lockerView.getVisibility() != View.VISIBLE) {
				lockerView.setVisibility(View.VISIBLE);
				if (listener != null) {
					listener.onShow();
				}
			}
		}
		// Returns this so calls can be chained.
		return this;
	}
	
	public interface ScreenLockerListener {
		public abstract void onShow();
		public abstract void onDismiss();
	}
}
