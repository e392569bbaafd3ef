/*
 * Hosts the app's pages in a single content frame and gives them shared chrome: one of two bottom
 * menus, a ten-cell shortcut toolbar, progress overlays, a delay hint, a floating share button and
 * back-key handling that ends in an exit or re-login dialog. onCreate stores the activity in
 * CommonInfo.functionCallback, and pages then call the IFunction methods on it. Every page switch
 * goes through transactFragment, which posts FunctionNavigator.navigate to the UI thread.
 * setBottomMenuLayout must run before the menu methods, because bottomMenuLayout and cellToolBarV2
 * are only set there. The progress calls and the exit dialog are queued on Handlers created with
 * the activity.
 */
package com.drateto.function.kernal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.drateto.function.BaseStockFragment;
import app.resources3.DimenRes;
import com.drateto.function.DrawableRes;
import com.drateto.function.FragmentNavigator;
import com.drateto.function.Menu;
import com.drateto.function.ViewIds;
import com.drateto.function.util.OnFinishService;
import com.drateto.loginflow.FlowManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.ErrorListener;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ScreenCaptureUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CellToolBar;
import com.drateto.widget.CellToolBarV2;
import com.drateto.widget.MenuView;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.ShareView;

import app.navigation.BehaviorUtility;
import app.ui.colors.ThemeColors;
import app.navigation.FunctionNavigator;
import app.navigation.FunctionRouter;
import app.navigation.InputValidator;
import app.navigation.StockAppUtils;
import app.navigation.StockStatusStyler;

import app.events.OnActivityResultListener;

import app.plugin.KeyAwareListener;
import app.plugin.PluginRegistry;

import androidx.core.view.ViewCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import app.prefs2.EncryptedPreferences;

import app.net.NetworkManager;
import app.net.SocketClient;

import app.crashreport.CrashLogWriter;

import ads.AdReporter;

import app.dialog.DialogHelper;

/**
 * 基本的activity
 */
public abstract class BaseActivity extends AppCompatActivity implements IFunction, ErrorListener {

	/**
	 * Created lazily by getTitleView, so there is one menu per activity; the back key closes it
	 * before doing anything else.
	 */
	private MenuView menuView;
	/**
	 * Shared by setMessage and setVisible and looked up on first use by either of them, so the
	 * activity layout must contain activity_delay_hint.
	 */
	private TextView delayHintView;
	/**
	 * Stays null until setBottomMenuLayout runs; setCancelable, updateView and
	 * showBottomMenuIfEmpty check for null and do nothing in that case.
	 */
	private LinearLayout bottomMenuLayout;
	protected RelativeLayout bottomFrame;
	/**
	 * Filled by initBottomBar, one entry per bottom-frame child; showError writes labels through
	 * bottomTextViews by index.
	 */
	private ImageView[] bottomIconViews;
	private DratetoTextView[] bottomTextViews;
	/**
	 * The codes and names are also sent to the current page, in the 1011 result that initBottomBar
	 * delivers.
	 */
	private String[] bottomCodes;
	private String[] bottomNames;
	// progressBar
	private View progressBar, noProgressBar;
	/**
	 * Message codes for uiHandler. Only MSG_SHOW_CONTENT carries a payload, a Bundle in msg.obj.
	 */
	private static final int MSG_SHOW_CONTENT = 0;
	private static final int MSG_SHOW_PROGRESS = 1;
	private static final int MSG_HIDE_PROGRESS = 2;
	private static final int MSG_SHOW_NO_PROGRESS = 3;
	private static final int MSG_HIDE_NO_PROGRESS = 4;

	/**
	 * Set in onStop, and only when both bottomMenuLayout and cellToolBar exist. It is written to
	 * the saved state under "IsOpenBottom".
	 */
	private boolean isOpenBottom;
	/**
	 * The back stack size seen by the previous listener call. A smaller current size means an
	 * entry was popped.
	 */
	private int lastBackStackCount;

	private boolean moreExpanded;   // 判斷是否展開更多選項
	private boolean shortCutVisible; // 判斷快速搜需要顯示還是隱藏
	private CellToolBarV2 cellToolBarV2;
	private CellToolBar cellToolBar;
	private CellToolBar cellToolBarAlt;
	/**
	 * Receives the next activity result that is not request 9901, and is cleared right after, so
	 * it is notified once.
	 */
	private Fragment pendingFragment;

	/**
	 * Static, so a single listener serves every instance of the activity, and a later call
	 * replaces the earlier one.
	 */
	private static OnActivityResultListener globalListener;

	/**
	 * Passing null stops forwarding of activity results.
	 */
	public static void setGlobalListener(OnActivityResultListener listener) {
		globalListener = listener;
	}

	/**
	 * Builds the menu only when the strip exists and has no children, so repeated calls do not
	 * rebuild it. resetState passes 2, which setViewAt routes to loadBottomMenuButtons.
	 */
	private void showBottomMenuIfEmpty(int DELAY_HINT_VIEW_VISIBLE) {
		if (bottomMenuLayout != null && bottomMenuLayout.getChildCount() == 0) {
			setViewAt(DELAY_HINT_VIEW_VISIBLE, null);
		}
	}

	/**
	 * Created without a Looper, so it runs on the thread that builds the activity. start2 and
	 * onStop2 can therefore be called from any thread while the view changes happen there.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_CONTENT:
					// Opens the page described by the bundle in content_frame with no fragment
					// instance and flag 0, then falls through to the final return true.
					Bundle bundle = (Bundle) msg.obj;
					FunctionNavigator.navigate(BaseActivity.this, getSupportFragmentManager()
							, ViewIds.content_frame, bundle, null, 0);
					break;
				case MSG_SHOW_PROGRESS:
					showActivityProgressBar();
					return true;
				case MSG_HIDE_PROGRESS:
					// Looks the bar up again if showActivityProgressBar never cached it.
					if (progressBar == null) {
						progressBar = findViewById(ViewIds.activity_progress_bar);
					}
					if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
						// INVISIBLE rather than GONE, so the bar keeps its place in the layout.
						progressBar.setVisibility(View.INVISIBLE);
					}
					return true;

				case MSG_SHOW_NO_PROGRESS:
					// Unlike progressBar, this view is looked up again on every message and the
					// field is overwritten.
					noProgressBar = findViewById(ViewIds.no_progress_bar);
					noProgressBar.setVisibility(View.VISIBLE);
					noProgressBar.bringToFront();

					return true;

				case MSG_HIDE_NO_PROGRESS:
					noProgressBar = findViewById(ViewIds.no_progress_bar);
					noProgressBar.setVisibility(View.GONE);
					return true;

				default:
					// Returning false leaves an unknown message to the Handler's own
					// handleMessage.
					return false;
			}
			return true;
		}
	});

	/**
	 * Brings the bar to the front before showing it so that it draws over the content. If the bar
	 * is missing or already visible, nothing happens. isReady reports this visibility.
	 */
	protected void showActivityProgressBar() {
		if (progressBar == null) {
			progressBar = findViewById(ViewIds.activity_progress_bar);
		}
		if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
			progressBar.bringToFront();
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the image-only strip from scratch. It reads the comma-separated codes and loads
	 * each icon from the app-private file "<code>.png", using a black drawable when the file is
	 * absent. Each button records the click and then dispatches its code through FunctionRouter.
	 */
	private void loadBottomMenuButtons() {
		bottomMenuLayout.removeAllViews();

		bottomMenuLayout.setBackgroundColor(Color.rgb(41, 47, 50));
		// Changes the existing LayoutParams in place, so the strip must already be attached to a
		// parent.
		bottomMenuLayout.getLayoutParams().height = (int) getResources().getDimension(DimenRes.toolbar_height);
		String[] keysRaw;
		try {
			// An absent property makes getProperty return null, and split then throws. The catch
			// switches to BUTTON_CODE_DEFAULT and logs the socket state.
			keysRaw = AppConfigHelper.getConfig(this).getProperty("BUTTON_Code").split(",");
		} catch (Exception e) {
			keysRaw = AppConfigHelper.getConfig(this).getProperty("BUTTON_CODE_DEFAULT").split(",");

			// Each socket adds "server=shortHost=====" to the log text. For two sockets named A
			// and B on hosts h1 and h2, the text is "A=h1=====B=h2=====". The label wins over
			// currentAddress when it is set.
			StringBuffer msg = new StringBuffer();
			NetworkManager manager = NetworkManager.getInstance();
			SocketClient[] s = manager.getSockets();
			if (s != null) {
				for (SocketClient socket : s) {
					msg.append(socket.serverName).append("=");
					String address = socket.label != null ? socket.label : socket.currentAddress;
					String shortHost = manager.extractShortHost(address);
					msg.append(shortHost).append("=====");
				}
			}
			CrashLogWriter.writeExceptionLog(e, msg.toString());
		}

		final String[] keys = keysRaw;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Every button gets weight 1, so the leftover width of the strip is split evenly among
		// them.
		params.weight = 1.0f;

		// Drawables are loaded for every code, including codes that get no button.
		Drawable[] d = new Drawable[keys.length];

		// For these three timeout values the strip has keys.length - 1 buttons, and the list must
		// hold at least six codes. Otherwise it has exactly five buttons and needs at least five
		// codes.
		boolean cond_203 = (CommonInfo.timeout == 100002 ||CommonInfo.timeout == 100003 ||CommonInfo.timeout == 100004 );
		if(cond_203) {
			menuImageViews = new ImageView[keys.length -1];
		} else {
			menuImageViews = new ImageView[5];
		}

		ImageView[] images = new ImageView[menuImageViews.length];
		for (int i = 0; i < keys.length; i++) {
			try {
				d[i] = createDrawableFromFile(keys[i] + ".png");
			} catch (FileNotFoundException localFileNotFoundException) {
				d[i] = new ColorDrawable(Color.BLACK);
			}
		}
		for (int i = 0; i < images.length; i++) {
			final int index = i;
			images[i] = new ImageView(this);
			images[i].setScaleType(ImageView.ScaleType.FIT_XY);

			final String code;
			// At slot 4 under that condition, the image, tag and dispatched code come from
			// keys[5], while the content description stays keys[4]. Example: with seven codes
			// there are six buttons, and slots 4 and 5 both dispatch keys[5].
			if ( cond_203 && (i==4)) {
				images[i].setImageDrawable(d[5]);
				images[i].setTag(keys[5]);
				images[i].setContentDescription(keys[i]);
				code = keys[5];
			} else {
				images[i].setImageDrawable(d[i]);
				images[i].setTag(keys[i]);
				images[i].setContentDescription(keys[i]);
				code = keys[i];
			}
			images[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When tooltips are on, the tap first stores "9" under FBS_MenuMode in the
					// encrypted preferences.
					if (CommonInfo.showTooltip) {
						EncryptedPreferences p = new EncryptedPreferences(BaseActivity.this);
						p.initDefault();
						p.putString("FBS_MenuMode", "9");
					}
					// The click is logged with its code and slot before routing. The activity is
					// passed to FunctionRouter as both context and callback.
					BehaviorUtility.getInstance().addBottomMenuClick(BaseActivity.this,
							code, index);
					FunctionRouter.dispatchMenuFunction(BaseActivity.this,
							code, null, BaseActivity.this, null);
				}
			});

			// The public menuImageViews array is replaced on each rebuild, so references taken
			// earlier point to detached views.
			menuImageViews[i] = images[i];

			bottomMenuLayout.addView(images[i], params);
		}
	}

	/**
	 * Builds the icon-and-label bar inside the given view. It picks a code and name list, hands
	 * both lists to the current page, then styles each child of bottomFrame. getCurrentFragment
	 * must not be null here. Each child must be a ViewGroup holding an ImageView at index 0 and a
	 * DratetoTextView at index 1, and there must be no more children than codes and names.
	 */
	private void initBottomBar(View view) {
		bottomFrame = (RelativeLayout) view.findViewById(ViewIds.stock_detail_frame_bottom);
		// View.findViewById also matches the view itself, so this call makes bottomFrame visible.
		bottomFrame.findViewById(ViewIds.stock_detail_frame_bottom).setVisibility(View.VISIBLE);
		ViewCompat.setElevation(bottomFrame, DisplayUtil.scaledPx(this, 10));
		ViewCompat.setTranslationZ(bottomFrame, DisplayUtil.scaledPx(this, 10));
		String[] keys;
		String[] names;
		// The trade lists are used when showVolumeLine is set and either timeout is not 100003 or
		// useProxy is set. Example: showVolumeLine true, timeout 100003 and useProxy false select
		// the default lists.
		if (CommonInfo.showVolumeLine && (CommonInfo.timeout != 100003 || CommonInfo.useProxy)) {
			keys = AppConfigHelper.getConfig(this).getProperty("BUTTON_CODE_V1_DEFAULT_TRADE").split(",");
			names = AppConfigHelper.getConfig(this).getProperty("BUTTON_NAME_V1_DEFAULT_TRADE").split(",");
		} else {
			keys = AppConfigHelper.getConfig(this).getProperty("BUTTON_CODE_V1_DEFAULT").split(",");
			names = AppConfigHelper.getConfig(this).getProperty("BUTTON_NAME_V1_DEFAULT").split(",");
		}
		bottomIconViews = new ImageView[keys.length];
		bottomTextViews = new DratetoTextView[keys.length];

		//存起来 传给当前fragment

		bottomCodes = keys;
		bottomNames = names;
		Bundle b = new Bundle();
		b.putStringArray("bottomCodeArray", bottomCodes);
		b.putStringArray("bottomNameArray", bottomNames);
		// Delivered as a fake result with request 1011 and result 0; the page reads both arrays
		// from the intent extras.
		getCurrentFragment().onActivityResult(1011, 0, new Intent().putExtras(b));

		// The loop follows the children of the layout, not the code list, so the XML decides how
		// many items are wired.
		for (int i = 0; i < bottomFrame.getChildCount(); i++) {
			final int index = i;
			ViewGroup vg = (ViewGroup) bottomFrame.getChildAt(i);

			ImageView iv = (ImageView) vg.getChildAt(0);
			iv.getLayoutParams().height = DisplayUtil.scaledPx(this, 24);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

			DratetoTextView tv = (DratetoTextView) vg.getChildAt(1);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(DisplayUtil.scaledPx(this, 8));
			tv.setTextColor(Color.WHITE);
			tv.setText(names[i]);

			vg.setContentDescription(keys[i]);
			vg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tracking failure is only printed, so the function still gets dispatched.
					try {
						BehaviorUtility.getInstance().addBottomMenuClick(BaseActivity.this,
								keys[index], index);
					} catch (Exception e) {
						e.printStackTrace();
					}
					FunctionRouter.dispatchMenuFunction(BaseActivity.this,
							keys[index], null, BaseActivity.this, null);
				}
			});

			// Known codes use built-in icons, and three of them share the voice-buy icon. Any
			// other code loads "<code>.png" from private storage, with black as the fallback.
			if (keys[i].equals("BUTTOM_B1")) {
				iv.setImageResource(DrawableRes.btn_short_home);
			} else if (keys[i].equals("BUTTOM_B2")) {
				iv.setImageResource(DrawableRes.btn_short_chooseprice2);
			} else if (keys[i].equals("BUTTOM_B3")) {
				iv.setImageResource(DrawableRes.btn_short_intfinance);
			} else if (keys[i].equals("BUTTOM_B4")) {
				iv.setImageResource(DrawableRes.btn_short_addchoose);
			} else if (keys[i].equals("BUTTOM_B51")) {
				iv.setImageResource(DrawableRes.btn_short_voicebuy);
			} else if (keys[i].equals("BUTTOM_B52")) {
				iv.setImageResource(DrawableRes.btn_short_voicebuy);
			}else if (keys[i].equals("CUSTOM_ORDER_DLALOG")) {
				iv.setImageResource(DrawableRes.btn_short_voicebuy);
			}else if (keys[i].equals("BUTTOM_B11")) {
				iv.setImageResource(DrawableRes.btn_short_tradecheck);
			} else if (keys[i].equals("BUTTOM_CHANNEL_SMARTORDER")) {
				iv.setImageResource(DrawableRes.btn_short_smartorder);
			} else if (keys[i].equals("BUTTOM_I1")) {
				iv.setImageResource(DrawableRes.btn_short_index);
			} else {
				Drawable d;
				try {
					d = createDrawableFromFile(keys[i] + ".png");
				} catch (FileNotFoundException localFileNotFoundException) {
					d = new ColorDrawable(Color.BLACK);
				}
				iv.setImageDrawable(d);
			}
			bottomIconViews[i] = iv;
			bottomTextViews[i] = tv;
		}
	}

	/**
	 * openFileInput reads from the app's private files directory, and its FileNotFoundException
	 * reaches the caller, which substitutes black. The stream is closed in every case, and a
	 * failure to close is ignored.
	 */
	private Drawable createDrawableFromFile(String name) throws FileNotFoundException {
		FileInputStream in = openFileInput(name);
		try {
			return Drawable.createFromStream(in, name);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Intentionally does nothing.
	 */
	@Override
	public void showAlert(Activity activity, String str) {
	}

	@Override
	public void setMessage(String message) {
		if (delayHintView == null) {
			delayHintView = (TextView) findViewById(ViewIds.activity_delay_hint);
		}

		// Text size is reset in pixels on every call, because the delay hint is shared with
		// setVisible, which uses a different style.
		delayHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaledPx(this, 12));

		// The status styler decides whether the hint is shown; any delay icon left by
		// setVisible is removed.
		boolean visible = StockStatusStyler.applyStatusText(this, message, delayHintView);
		delayHintView.setCompoundDrawables(null, null, null, null);

		// Only the visibility change is posted; the text and style above are set on the calling
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				delayHintView.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void close() {
	}

	@Override
	public void setVisible(final boolean visible) {
		if (delayHintView == null) {
			delayHintView = (TextView) findViewById(ViewIds.activity_delay_hint);
		}

		DisplayUtil.setTextStyled(delayHintView,
				AppConfigHelper.getMessages(BaseActivity.this).getProperty("FINANCE_LIST_DELAY_HINT", ""),
				(int) DisplayUtil.screenWidth(this), DisplayUtil.scaledPx(this, 12), Color.parseColor("#FF5500"));

		Drawable img = getResources().getDrawable(DrawableRes.ic_delay);
		// setCompoundDrawables uses the drawable's own bounds, so without setBounds the icon would
		// have zero size. Here it is a 12-unit square.
		img.setBounds(0, 0, DisplayUtil.scaledPx(this, 12), DisplayUtil.scaledPx(this, 12));
		delayHintView.setCompoundDrawables(img, null, null, null);

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				delayHintView.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void transactFragment(final Bundle data, final FragmentManager fm, final int containerId,
								 final int flag, final Fragment fragment) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				FunctionNavigator.navigate(BaseActivity.this, fm, containerId, data, fragment, flag);
			}
		});
	}

	/**
	 * A page hands over a button of its title bar (its back button): its text gets the skin's
	 * button colour.
	 */
	@Override
	public void onSuccess(Object view) {
		// Any other kind of object is ignored.
		if (view instanceof TextView)
			((TextView) view).setTextColor(SkinUtility.getSkinColor(ThemeColors.BUTTON_TEXT_NORMAL));
	}

	@Override
	public void onError(Exception eCode, String szMessage) {
		// Logged with the prefix "FileSave_Error :" followed by the message.
		CrashLogWriter.writeExceptionLog(eCode, "FileSave_Error :" + szMessage);
	}

	@Override
	public boolean isReady() {
		// True only while the cached activity progress bar is visible. If the bar has never been
		// looked up, the result is false.
		return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
	}

	@Override
	public void setViewAt(int index, View view) {
		// Index 2 refills bottomMenuLayout with the image strip. Any other index builds the
		// labelled bar from view, which must contain stock_detail_frame_bottom.
		if (index == 2) {
			loadBottomMenuButtons();
		} else {
			initBottomBar(view);
		}
	}

	@Override
	public View getContentView() {
		// Null until setBottomMenuLayout has run.
		return (View) bottomMenuLayout;
	}

	@Override
	public void loadState(Bundle data) {
		// Opens the page described by data in content_frame, with 0 and no fragment instance.
		attachFragment(data, 0, null);
	}

	// The page switch is posted to the UI thread, because the certificate's registration calls
	// this from a network thread.
	@Override
	public void startFlow(final Bundle arguments) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				FragmentNavigator.showFragment(BaseActivity.this, getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, arguments, ViewIds.content_frame);
			}
		});
	}

	@Override
	public void setCancelable(boolean value) {
		// When stockIndex is 3, the content sits above the short_cut_title row and the cell
		// toolbar replaces the bottom strip; cellToolBarV2 must already be set. Otherwise the
		// content sits above content_bottom_menu and value shows or hides the strip. In that case
		// the method returns early when there is no strip.
		if (CommonInfo.stockIndex == 3) {
			int id = ViewIds.content_frame;
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) findViewById(id).getLayoutParams();
			int cellToolBarId = ViewIds.short_cut_title;
			// addRule with the same verb replaces the earlier anchor, so switching between the two
			// branches moves the content frame rather than stacking rules.
			rp.addRule(RelativeLayout.ABOVE, cellToolBarId);
			findViewById(id).setLayoutParams(rp);
			if (bottomMenuLayout != null && bottomMenuLayout.getVisibility() == View.VISIBLE) {
				bottomMenuLayout.setVisibility(View.GONE);
			}

			if (value) {
				cellToolBarV2.setVisibility(View.VISIBLE);
				// Even with the toolbar shown, the shortcut row appears only while moreExpanded is
				// set.
				findViewById(cellToolBarId).setVisibility(moreExpanded ? View.VISIBLE : View.GONE);
			} else {
				cellToolBarV2.setVisibility(View.GONE);
				findViewById(cellToolBarId).setVisibility(View.GONE);
			}
		} else {
			if (bottomMenuLayout == null)
				return;

			int id = ViewIds.content_frame;
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) findViewById(id).getLayoutParams();
			rp.addRule(RelativeLayout.ABOVE, ViewIds.content_bottom_menu);
			findViewById(id).setLayoutParams(rp);

			// Leaving the cell-toolbar mode hides both the toolbar and its shortcut row.
			if (cellToolBarV2 != null && cellToolBarV2.getVisibility() == View.VISIBLE) {
				cellToolBarV2.setVisibility(View.GONE);
				findViewById(ViewIds.short_cut_title).setVisibility(View.GONE);
			}
			if (value) {
				bottomMenuLayout.setVisibility(View.VISIBLE);
			} else {
				bottomMenuLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void setFullScreen(boolean value) {
		// The value shows or hides both toolbars and the short_cut_title row together. That row
		// must exist in the layout, or this call throws.
		shortCutVisible = value;
		if (cellToolBarV2 != null) {
			cellToolBarV2.setVisibility(value ? View.VISIBLE : View.GONE);
		}
		if(cellToolBarAlt != null) {
			cellToolBarAlt.setVisibility(value ? View.VISIBLE : View.GONE);
		}
		findViewById(ViewIds.short_cut_title).setVisibility(value ? View.VISIBLE : View.GONE);
	}

	@Override
	public void updateView() {
		// Refreshes the icons, tags and click targets of the strip's existing buttons without
		// rebuilding it, so the child count stays as built. An absent BUTTON_Code throws here,
		// because there is no fallback.
		if (bottomMenuLayout == null || bottomMenuLayout.getChildCount() <= 0) {
			return;
		}

		String[] keys = AppConfigHelper.getConfig(this).getProperty("BUTTON_Code").split(",");

		for (int i = 0; i < bottomMenuLayout.getChildCount(); i++) {
			ImageView iv = (ImageView) bottomMenuLayout.getChildAt(i);

			String code;
			Drawable d;
			// Slot 4 follows the same keys[5] rule as loadBottomMenuButtons. These listeners only
			// dispatch; they skip click tracking and the tooltip preference.
			if ((CommonInfo.timeout == 100002 ||CommonInfo.timeout == 100003 ||CommonInfo.timeout == 100004 )
					&& (i ==4) ) {
				try {
					d = createDrawableFromFile(keys[5] + ".png");
				} catch (FileNotFoundException localFileNotFoundException) {
					d = new ColorDrawable(Color.BLACK);
				}
				iv.setImageDrawable(d);
				iv.setTag(keys[5]);
				code = keys[5];
			} else {
				try {
					d = createDrawableFromFile(keys[i] + ".png");
				} catch (FileNotFoundException localFileNotFoundException) {
					d = new ColorDrawable(Color.BLACK);
				}
				iv.setImageDrawable(d);

				iv.setTag(keys[i]);
				code = keys[i];
			}
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FunctionRouter.dispatchMenuFunction(BaseActivity.this,
							code, null, BaseActivity.this, null);
				}
			});
		}
	}

	@Override
	public void dismiss() {
	}

	@Override
	public void showPage(int pageId, Bundle data) {
		// Sends the event to the fragment just below the newest one in the manager's list, and
		// only if it is a BaseStockFragment. Example: with [Menu, Detail], Menu receives it. With
		// fewer than two fragments nothing happens.
		List<Fragment> ffs = getSupportFragmentManager().getFragments();
		if (ffs != null && ffs.size() > 1) {
			Fragment f = ffs.get(ffs.size() - 2);
			if (f instanceof BaseStockFragment) {
				BaseStockFragment bsf = (BaseStockFragment) f;
				bsf.onFunctionEvent(pageId, data);
			}
		}
	}

	@Override
	public void start2() {
		// Posted through uiHandler, so callers on other threads are allowed.
		uiHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
	}

	@Override
	public void onStop2() {
		uiHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
	}

	@Override
	public Fragment getCurrentFragment() {
		// Null when content_frame holds no fragment.
		return getSupportFragmentManager().findFragmentById(ViewIds.content_frame);
	}

	@Override
	public View getTitleView() {
		if (menuView == null) {
			menuView = new MenuView(this);
		}
		return menuView;
	}

	@Override
	public void resetState() {
		// 2 selects the image strip in setViewAt.
		showBottomMenuIfEmpty(2);
	}

	@Override
	public void showMenu() {
		((MenuView) getTitleView()).show();
	}

	@Override
	public void showError(int index, final String errorMsg) {
		// initBottomBar must have run, and index must be below the number of bar items.
		bottomTextViews[index].setText(errorMsg);
	}

	@Override
	public void reload() {

		// The dialog is opened through a message, so it runs on the handler's thread and not on
		// the caller's.
		reloginHandler.sendEmptyMessage(1);

	}

	/**
	 * Also created without a Looper, so it runs on the thread that built the activity. Only
	 * message 1 is acted on.
	 */
	private Handler reloginHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					showReloginDialog();
					break;

			}
		}
	};

	private void showReloginDialog() {
		Properties properties = AppConfigHelper.getMessages(this);

		// When OPEN_RELOGIN is absent or "N", the dialog offers only exit and cancel. Any other
		// value adds a re-login button between them. All texts come from the message properties.
		if (AppConfigHelper.getConfig(this).getProperty("OPEN_RELOGIN") == null || AppConfigHelper.getConfig(this).getProperty("OPEN_RELOGIN").equals("N")) {
			DialogHelper.showConfirm(this,
					properties.getProperty("EXIT_APP_ASK"),
					properties.getProperty("CONFIRM"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							exitApplication();
						}
					},
					properties.getProperty("CANCEL"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					},
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					}
			).show();
		} else {
			DialogHelper.showConfirmWithRelogin(
					this,
					properties.getProperty("EXIT_APP_ASK"),
							properties.getProperty("CONFIRM"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									exitApplication();
								}
							},
							properties.getProperty("RELOGIN"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
									// A subclass that returns true from shouldRelogin suppresses
									// ReloginHelper.relogin.
									if (shouldRelogin(BaseActivity.this)) {
										return;
									}
									ReloginHelper.relogin(BaseActivity.this, null);
								}
							}
							, properties.getProperty("CANCEL"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							}
					).show();

		}

	}

	public boolean shouldRelogin(final Activity activity) {
		// Returns false here, so the re-login button always calls ReloginHelper.relogin unless a
		// subclass overrides this.
		return false;
	}

	protected void exitApplication() {
			// The session is ended and saved and the ad queue flushed before the process is
			// killed. Anything placed after System.exit would not run.
			BehaviorUtility.getInstance().endSession();
			BehaviorUtility.getInstance().saveToDb();
			AdReporter.getInstance().flush();
			if (CommonInfo.useFinishService) {
				// Only runs when CommonInfo.useFinishService is set, and it starts before finish
				// and exit.
				startService(new Intent(getApplicationContext(), OnFinishService.class));
			}
			finish();
			System.exit(0);

	}

	@Override
	public void showFullScreenProgress(final CharSequence title) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View v = (ViewGroup) findViewById(ViewIds.activity_full_screen_progress_bar);
				TextView tv = (TextView) v.findViewById(ViewIds.full_screen_progress_text);
				// A null or empty title keeps whatever text the view already shows.
				if (!TextUtils.isEmpty(title))
					tv.setText(title);
				v.setVisibility(View.VISIBLE);
				// Consumes every touch so that nothing beneath the overlay reacts while it is
				// shown.
				v.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						return true;
					}
				});
			}
		});
	}

	@Override
	public boolean validate(String type, String key, String message) {
		return InputValidator.isValid(type, key, message);
	}

	/**
	 * 取得前一頁的fragment名
	 */
	public String getPreviousFragmentName() {
		// Returns the name of the newest back stack entry, or "" when the stack is empty or the
		// entry has no name.
		int cnt = getSupportFragmentManager().getBackStackEntryCount();
		if (cnt == 0)
			return "";
		return getSupportFragmentManager().getBackStackEntryAt(cnt - 1).getName() != null ? getSupportFragmentManager().getBackStackEntryAt(cnt - 1).getName() : "";
	}

	protected ShareView shareView;

	/**
	 * 顯示浮動分享 view
	 */
	@Override
	public View getHeaderView() {
		// The floating share button is created and added to the window once. Later calls only add
		// it back when it has been detached, reusing the same shared parameters.
		final WindowManager windowManager = (WindowManager) getSystemService(
				Context.WINDOW_SERVICE);
		if (shareView == null) {
			// The shared static ShareView.sharedLayoutParams is changed in place. The 40-unit button is
			// placed 1.5 widths in from the right edge, halfway down the screen. For example, with
			// a width of 1080 and 40 units equal to 120 px, x is 1080 - 180 = 900.
			WindowManager.LayoutParams param = ShareView.sharedLayoutParams;
			// TYPE_APPLICATION ties the button to the activity's window. The two flags let touches
			// outside it reach the activity and keep it from taking focus. TOP|LEFT gravity makes
			// x and y offsets from the top-left corner.
			param.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			param.format = 1;
			param.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			param.gravity = Gravity.TOP | Gravity.LEFT;
			param.x = (int) (DisplayUtil.screenWidth(this) - DisplayUtil.scaledPx(this, 40) * 3 / 2);
			param.y = (int) (DisplayUtil.screenHeight(this) / 2.0F);
			param.width = DisplayUtil.scaledPx(this, 40);
			param.height = DisplayUtil.scaledPx(this, 40);
			shareView = new ShareView(this);
			shareView.setScaleType(ImageView.ScaleType.FIT_XY);
			shareView.setBackgroundResource(com.drateto.function.DrawableRes.btn_share_view_normal);
			shareView.setIconOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The button is removed before the capture so it does not appear in the
					// screenshot. It comes back through onActivityResult with 9901, or through the
					// catch block.
					windowManager.removeViewImmediate(shareView);
					Bitmap bitmap = ScreenCaptureUtility.capture(BaseActivity.this);
					try {
						// 檔案路徑
						File file = new File(getExternalCacheDir(), CommonInfo.appVersion + "share.png");
						try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
						}
						// 取得檔案 uri
						Uri uri = FileProvider.getUriForFile(BaseActivity.this,
								getPackageName() + ".fileprovider", file);
						// 傳遞檔案
						final Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						intent.setType("image/*");
						// Request code 9901 makes onActivityResult put the button back once the
						// chooser closes.
						startActivityForResult(Intent.createChooser(intent, AppConfigHelper.getMessages(BaseActivity.this).getProperty("COMMUNITY_SHARE", "社群分享")), 9901);
					} catch (Exception e) {
						e.printStackTrace();
						// On any failure a toast is shown and getHeaderView adds the button back.
						ToastUtil.showToast(BaseActivity.this, "分享失敗");
						getHeaderView();
					}
				}
			});
			windowManager.addView(shareView, param);
		} else {
			if (shareView.getParent() == null) {
				windowManager.addView(shareView, ShareView.sharedLayoutParams);
			}
		}
		return shareView;
	}

	/**
	 * 去除浮動 view
	 */
	@Override
	public void goBack() {
		// Removes the floating button only while it is attached. onDestroy calls this so a
		// destroyed activity does not leave a view in the window manager, and onResume calls it
		// when sharing is off.
		if (shareView != null) {
			if (shareView.getParent() != null) {
				WindowManager windowManager = (WindowManager) getApplication().getSystemService(
						Context.WINDOW_SERVICE);
				windowManager.removeView((View) shareView);
			}
		}
	}

	@Override
	public LinearLayout getButtonBar() {
		// The same strip that getContentView returns; null before setBottomMenuLayout.
		return bottomMenuLayout;
	}

	@Override
	public void replaceFragment(Bundle data, FragmentManager fm, int containerId) {
		// Uses flag 0 and no fragment instance.
		transactFragment(data, fm, containerId, 0, null);
	}

	@Override
	public RelativeLayout getContainer() {
		return bottomFrame;
	}

	@Override
	public void attachFragment(Bundle data, int containerId, Fragment fragment) {
		// Always targets content_frame.
		transactFragment(data, getSupportFragmentManager(), ViewIds.content_frame, containerId, fragment);
	}

	@Override
	public boolean isLoading() {
		return false;
	}

	@Override
	public View getView() {
		// The activity layout must contain activity_baseline, or this returns null.
		return findViewById(ViewIds.activity_baseline);
	}

	@Override
	public void dismissAll() {
		// Shows the activity progress bar rather than hiding anything.
		showActivityProgressBar();
	}

	/**
	 * 設定底下版型
	 */
	public void setBottomMenuLayout(LinearLayout b) {
		// Call this after the content view holding main_cell_toolbar is set, because the toolbar
		// is looked up and given a listener right away. It ends by filling the cells through
		// hideContent.
		bottomMenuLayout = b;
		cellToolBarV2 = (CellToolBarV2) findViewById(ViewIds.main_cell_toolbar);
		// A tapped cell opens its function as the menu opens that code; an empty (新增捷徑) cell opens
		// the shortcut editor.
		cellToolBarV2.setClickListener(new CellToolBarV2.OnCellClickListener() {
			@Override
			public void onCellClick(View view, int index, CellToolBar.CellData data) {
				// A cell made from "Empty" or from the default list has a null code.
				if (data.code != null) {
					FunctionRouter.dispatchMenuFunction(BaseActivity.this, data.code, data.name, BaseActivity.this, null);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "ShortCutEditManager");
					loadState(bundle);
				}
			}

			@Override
			public void onCellsChanged(ArrayList<CellToolBar.CellData> datas) {
			}
		});
		hideContent();
	}
	/**
	 * 依快捷選單設定更新cellToolBarV2
	 */
	@Override
	public void hideContent() {
		// 判斷是否有設定短選單
		if (cellToolBarV2 != null) {
			EncryptedPreferences shortCutListPreferences = new EncryptedPreferences(this);
			shortCutListPreferences.initDefault();

			String shortCutListCache = shortCutListPreferences.getString("SHORT_CUT_LIST_2", "");
			ArrayList<CellToolBar.CellData> homeTopCellDataList1 = new ArrayList<>();
			if (shortCutListCache.length() > 0) {
				String[] shortCutList = shortCutListCache.split(",");
				// Only the first ten entries are used. Example: "A,B,More,Empty,..." gives cells
				// A, B, a disabled More, a blank cell, and so on.
				for (int i = 0; i < 10; i++) {
					CellToolBar.CellData quickSearchData = new CellToolBar.CellData();
					if (shortCutList[i].equals("More")) {
						quickSearchData.code = shortCutList[i];
						if (moreExpanded) {
							quickSearchData.icon = getResources().getDrawable(StockAppUtils.getMenuIconPressed(shortCutList[i] + "_Up"));
						} else {
							quickSearchData.icon = getResources().getDrawable(StockAppUtils.getMenuIconId(shortCutList[i] + "_Down"));
						}
						quickSearchData.name = StockAppUtils.getShortcutName(this, shortCutList[i]);
						quickSearchData.enabled = false;
					} else if (!shortCutList[i].equals("Empty")) {
						quickSearchData.code = shortCutList[i];
						int resId = StockAppUtils.getMenuIconId(quickSearchData.code);
						if (resId == -1) {
							quickSearchData.icon = null;
						} else {
							quickSearchData.icon = getResources().getDrawable(resId);
						}
						quickSearchData.name = StockAppUtils.getShortcutName(this, shortCutList[i]);
					}
					homeTopCellDataList1.add(quickSearchData);
				}
			} else {
				//預設為空
				for (int i = 0; i < 10; i++) {
					homeTopCellDataList1.add(new CellToolBar.CellData());
				}
			}

			cellToolBarV2.setCellList(homeTopCellDataList1);
			cellToolBarV2.refreshCells();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// CommonInfo.functionCallback is static, so the activity created last receives the
		// callbacks.
		CommonInfo.functionCallback = this;
		// A pop is detected when the stack shrinks compared with the last call. The page that
		// reappears is then logged again: the menu as the "Menu" event, or a BaseStockFragment
		// with its config bundle. Example: going from 3 to 2 entries logs it, going from 3 to 4
		// does not.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				Fragment fragment = getSupportFragmentManager().findFragmentById(ViewIds.content_frame);
				int cnt = getSupportFragmentManager().getBackStackEntryCount();

				if (fragment instanceof Menu) {
					if (lastBackStackCount > cnt) {
						BehaviorUtility.getInstance().addEventByKey("Menu");
					}
				} else if (fragment instanceof BaseStockFragment) {
					if (lastBackStackCount > cnt) {
						BaseStockFragment base = (BaseStockFragment) fragment;
						Bundle data = base.getConfigBundle();
						BehaviorUtility.getInstance();
						BehaviorUtility.addFragmentBehavior(BaseActivity.this, null, base, data);
					}
				}
				// Updated on every change, both pushes and pops.
				lastBackStackCount = getSupportFragmentManager().getBackStackEntryCount();

				String fragmentName = fragment != null ? fragment.getTag() : null;
				if(fragmentName != null) {
					if (!fragment.getTag().equals("MENU")
							&& !fragmentName.equals(EnumSet.EventType.FINANCE_LIST_MANAGERV2.name())
							&& !fragmentName.equals(EnumSet.EventType.FINANCE_LIST_MANAGER_V3.name())
							&& !fragmentName.equals(EnumSet.EventType.FINANCE_LIST_MANAGER_SIMPLE_V3.name())) {
						if (fragmentName.equals(EnumSet.EventType.FINANCE_LIST_MANAGER_BIG_QUOTE_V3.name())) {
						} else {
						}
					}
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// isOpenBottom keeps the value set by the last onStop.
		outState.putBoolean("IsOpenBottom", this.isOpenBottom);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// isOpenBottom becomes true when either bar is visible. If either view is missing, the
		// previous value is kept.
		if (bottomMenuLayout != null && cellToolBar != null) {
			if (bottomMenuLayout.getVisibility() != View.VISIBLE &&
					cellToolBar.getVisibility() != View.VISIBLE) {
				this.isOpenBottom = false;
			} else {
				this.isOpenBottom = true;
			}
		}
	}

	public void progressbarClick(View view) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		goBack();
	}

	@Override
	protected void onResume() {
		// Shows or removes the floating share button on every resume, according to the
		// community-share setting.
		super.onResume();
		if (AppConfigHelper.isCommunityShareEnabled(this)) {
			getHeaderView();
		} else {
			goBack();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// Request 9901 comes back from the share chooser and only restores the button. Every other
		// result goes to the global listener, then to pendingFragment once or to the default
		// handling, and for 998 and 111 also to the current page.
		if (requestCode == 9901) {
			getHeaderView();
		} else {
			if (globalListener != null) {
				globalListener.onActivityResult(requestCode, resultCode, data);
			}
			if (pendingFragment != null) {
				pendingFragment.onActivityResult(requestCode, resultCode, data);
				pendingFragment = null;
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			if (requestCode == 998
					|| requestCode == 111) {
				final Fragment target = getSupportFragmentManager().findFragmentById(ViewIds.content_frame);
				if (target != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							target.onActivityResult(requestCode, resultCode, data);
						}
					});
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		Fragment fragment = getCurrentFragment();
		// Back first closes an open menu. With an empty stack, the page may consume the key, and
		// otherwise the exit dialog opens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (((MenuView) getTitleView()).isOpen()) {
				((MenuView) getTitleView()).close();
				return true;
			}
			int count = getSupportFragmentManager().getBackStackEntryCount();
			if (count == 0) {
				if (fragment != null) {
					if (fragment instanceof BaseStockFragment && ((BaseStockFragment) fragment).onKeyDown(keyCode, event)) {
						return true;
					} else if (fragment instanceof KeyAwareListener && ((KeyAwareListener) fragment).onKeyDown(keyCode, event)) {
						return true;
					} else {
						reload();
						return true;
					}
				} else {
					reload();
					return true;
				}
			} else if (count == 1) {
				FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(0);
				if (entry.getName().equals(EnumSet.EventType.MENU.name())) {
					if (fragment instanceof Menu && ((Menu) fragment).adBodyShown) {
						if (fragment instanceof BaseStockFragment && ((BaseStockFragment) fragment).onKeyDown(keyCode, event)) {
							return true;
						}
					}
					reload();
				} else if (fragment instanceof Menu && entry.getName().equals("CUSTOM_FUNCTION")) {
					reload();
				}
			}
		}
		// Keys that reach here, including back presses that were not handled above, go to the
		// current page before the default handling.
		if (fragment != null) {
			if (fragment instanceof BaseStockFragment && ((BaseStockFragment) fragment).onKeyDown(keyCode, event)) {
				return true;
			} else if (fragment instanceof KeyAwareListener && ((KeyAwareListener) fragment).onKeyDown(keyCode, event)) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 取得內容容器
	 */
	public ViewGroup getContentFrame() {
		// Returns null when the layout has no content_frame.
		return (ViewGroup) findViewById(ViewIds.content_frame);
	}

	/**
	 * Replaced on each rebuild of the image strip, with one entry per button in slot order.
	 */
	public ImageView[] menuImageViews;

	public interface ActivityCallback {

	}
}
