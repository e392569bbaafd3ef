/*
 * Builds and drives a scrolling stock detail screen made of up to six stacked child sections, each
 * a child fragment placed in one of the Func_1 to Func_6 containers under a matching Title_1 to
 * Title_6 header. onCreateView reads the current stock, the stock list, saved preferences and
 * screen size, and fixes the section order. onActivityCreated and showLoading run setupSections,
 * which sizes each slot, places its child through showSection and draws its header through
 * fillTitleLayout. Observer notifications, parent request codes and header clicks are turned into
 * messages on messageHandler, which adds, refreshes or updates the children. Scroll position and
 * chart mode are shared with other screens through SettingsStore.extras.
 */
package com.drateto.function;

import app.settings.LayoutIds;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.events.StockObserver;
import app.events.SettingsStore;
import app.navigation.StockAppUtils;
import app.prefs.PrefKeys;
import app.prefs2.EncryptedPreferences;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.StockDetailScrollView;

import java.util.ArrayList;
import java.util.Collections;

import app.ui.colors.ThemeColors;

/**
 * Registers as a StockObserver for window-change, pager-scroll and scroll-notify events between
 * onCreateView and onDestroyView. The parent fragment receives request codes 100, 102, 103, 1003
 * and 1006 from here, and the grandparent receives 105 and 106.
 */
public class NewStockDetailFragment extends BaseStockFragment implements StockObserver {

	/**
	 * Holds the sections; its scrollPosition field is the last y offset, mirrored into
	 * SettingsStore.extras under SCROLL_VALUE so the offset can be restored later.
	 */
	private StockDetailScrollView scrollView;
	private LinearLayout contentLayout;

	/**
	 * Header and body views for the six slots. Slot n shows the section at index n-1 of
	 * sectionOrder, so sectionView6 holds whichever section is sixth, which is DealVolume in the
	 * default order.
	 */
	private RelativeLayout titleLayout1, titleLayout2, titleLayout3, titleLayout4, titleLayout5, titleLayout6;
	private View sectionView1, sectionView2, sectionView3, sectionView4, sectionView5, sectionView6;

	private View rootView;
	/**
	 * titleTextSize and smallTextDp are in dp and are turned into pixels through
	 * DisplayUtil.toPixel before use.
	 */
	private int titleTextSize = 14, smallTextDp = 12, initialState = 0;
	/**
	 * screenHeight always holds the longer screen side and screenWidth the shorter one, so the
	 * ratios below do not change with rotation.
	 */
	private int screenHeight, screenWidth, rowHeight, rowMargin, rtDiagramHeight, detailState;
	private STKItem stock;
	private ArrayList<STKItem> stockList;
	/**
	 * Section keys in display order. Entries past the sixth get no slot, and a key that matches no
	 * known section gets a null title, a zero height and no child fragment.
	 */
	private ArrayList<String> sectionOrder;
	private int stockIndex;
	/**
	 * Comma-separated order read from the "StockDetailOrder" preference. When it is empty, the
	 * default order in sectionNames is used.
	 */
	private String sectionOrderConfig;
	/**
	 * Open state of the stock-info and volume sections, saved in the "Stockinfo_open" and
	 * "Volume_open" preferences. When a section is closed, its child is removed and its slot
	 * shrinks to one percent of screenHeight.
	 */
	private boolean stockInfoOpen;
	private boolean volumeOpen;
	private TextView rtTitleView;
	private ImageView rtToggleIcon;
	private Drawable shrinkIcon, enlargeIcon;

	private ColorStateList titleTextColors;

	private boolean isLoaded = false, expandOnStart = true, sectionRefreshed = false;

	/**
	 * Container id of the slot that holds the real-time chart, set by showSection. While it is -1,
	 * clicks on the chart header do nothing.
	 */
	private int rtContainerId = -1;

	/**
	 * Default section order. The keys must equal the *Key fields below, because every dispatch
	 * compares with equals.
	 */
	private final String[] sectionNames = { "RTDiagram", "DetailQuote", "TransactionDetail", "BestFive", "StockInfoMenu", "DealVolume" };

	/**
	 * Message codes read by messageHandler. The msgAdd* codes expect a Bundle in msg.obj with
	 * "containerViewId". msgUpdateStock expects "Func" (1 to 6), "stk" and "update".
	 */
	private final int msgWindowStatus = 1, msgEnableScroll = 2, msgRestoreScroll = 3, msgAddRtDiagram = 4, msgAddTransactionDetail = 5, msgAddBestFive = 6, msgAddDetailQuote = 7, msgAddDealVolume = 8, msgRefreshAll = 9, msgUpdateStock = 10;

	private final String rtDiagramKey = "RTDiagram", detailQuoteKey = "DetailQuote", transactionDetailKey = "TransactionDetail", bestFiveKey = "BestFive", stockInfoMenuKey = "StockInfoMenu", dealVolumeKey = "DealVolume";

	/**
	 * Function ids passed to StockAppUtils.hasCachedFunction. When the id is not cached for the
	 * stock, the "go" link is drawn in a dim color and gets no click handler.
	 */
	private final String stockInfoFunctionId = "100054";
	private final String dealVolumeFunctionId = "100030";
	/**
	 * Chart size mode, read from RTD_STATUS. 0 selects the tall chart height, the shrink icon and
	 * the highlighted title. Any other value selects 0.34 of screenHeight, the enlarge icon and
	 * the default title colors.
	 */
	private int rtDiagramMode = 2;
	int smallTextSize;

	boolean viewCreated3 = false;

	TextView dealVolumeTitle, stockInfoTitle;

	/**
	 * Set only when a section is toggled open, and cleared by request code 1003. A later 1003
	 * therefore reloads the child once after opening and never after closing.
	 */
	private boolean volumeStateChanged = false;
	private boolean stockInfoStateChanged = false;

	/**
	 * Hint text in the chart header, replaced each time the chart header is rebuilt. hintIndex
	 * below 2 picks the first hint string, and 2 or more picks the second.
	 */
	TextView hintText;
	int hintIndex = 0;

	/**
	 * Applies the current rtDiagramMode to the chart header icon and text color, then sets the
	 * height of whichever slot holds the chart. With screenHeight 2000, mode 0 gives
	 * rtDiagramHeight 1120 and any other mode gives 680.
	 */
	private void adjustRtDiagramHeight() {
		int windowHeight;
		// The icon and title fields used here are created in fillTitleLayout, so this must run
		// after the chart header has been drawn.
		if (rtDiagramMode == 0) {
			windowHeight = rtDiagramHeight;
			rtToggleIcon.setImageDrawable(shrinkIcon);
			rtTitleView.setTextColor(SkinUtility.getSkinColor(ThemeColors.titleHighlight));
		} else {
			windowHeight = (int) (0.34f * screenHeight);
			rtToggleIcon.setImageDrawable(enlargeIcon);
			rtTitleView.setTextColor(titleTextColors);
		}
		// The content description is set again because the same icon view switches between two
		// drawables.
		rtToggleIcon.setContentDescription("RTDWindowChange");
		// All six slots are handled here, so a chart in any slot gets its new height.
		for (int i = 0; i < sectionOrder.size(); i++) {
			// Only the slot whose key matches rtDiagramKey changes, and the chart can sit in any
			// of the six slots depending on the saved order.
			String section = sectionOrder.get(i);
			if (section.equals(rtDiagramKey)) {
				// Only the height field of the existing layout params is changed here, and the
				// same params object stays on the view.
				switch (i) {
				case 0:
					sectionView1 = rootView.findViewById(ViewIds.Func_1);
					LinearLayout.LayoutParams layoutParams1b = (LinearLayout.LayoutParams) sectionView1.getLayoutParams();
					layoutParams1b.height = windowHeight;
					break;
				case 1:
					sectionView2 = rootView.findViewById(ViewIds.Func_2);
					LinearLayout.LayoutParams layoutParams2b = (LinearLayout.LayoutParams) sectionView2.getLayoutParams();
					layoutParams2b.height = windowHeight;
					break;
				case 2:
					sectionView3 = rootView.findViewById(ViewIds.Func_3);
					LinearLayout.LayoutParams layoutParams3b = (LinearLayout.LayoutParams) sectionView3.getLayoutParams();
					layoutParams3b.height = windowHeight;
					break;
				case 3:
					sectionView4 = rootView.findViewById(ViewIds.Func_4);
					LinearLayout.LayoutParams layoutParams4b = (LinearLayout.LayoutParams) sectionView4.getLayoutParams();
					layoutParams4b.height = windowHeight;
					break;
				case 4:
					sectionView5 = rootView.findViewById(ViewIds.Func_5);
					LinearLayout.LayoutParams layoutParams5b = (LinearLayout.LayoutParams) sectionView5.getLayoutParams();
					layoutParams5b.height = windowHeight;
					break;
				case 5:
					sectionView6 = rootView.findViewById(ViewIds.Func_6);
					LinearLayout.LayoutParams layoutParams6b = (LinearLayout.LayoutParams) sectionView6.getLayoutParams();
					layoutParams6b.height = windowHeight;
					break;
				}
			}
		}
	}

	/**
	 * The handler is built without a Looper argument, so it binds to the looper of the thread that
	 * creates the fragment. Every child-fragment change driven by notifications and showPair
	 * passes through this callback.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// While the fragment is paused, the callback returns false for every message. No
			// handler override is shown, so these messages are dropped rather than kept for later.
			if (paused)
				return false;

			switch (msg.what) {
			// Resizes the chart slot first, then passes the new mode to the chart child as request
			// 101 with the mode as the result code. The child is found by its class-name tag.
			case msgWindowStatus:
				adjustRtDiagramHeight();
				// The sender puts AFTER_STATUS only for modes 0 and 2. For any other mode the
				// bundle is empty, and getInt falls back to 0.
				int afterStatus = ((Bundle) msg.obj).getInt("AFTER_STATUS");
				BaseStockFragment rtFrag = (BaseStockFragment) getChildFragmentManager().findFragmentByTag(RealTimeDiagramFragment.class.getName());
				if (rtFrag != null)
					rtFrag.onActivityResult(101, afterStatus, null);
				return true;
			// "IsScroll" defaults to true, so a bundle without it turns paging back on.
			case msgEnableScroll:
				Bundle customDataEnable = (Bundle) msg.obj;
				scrollView.setPagingEnabled(customDataEnable.getBoolean("IsScroll", true));
				return true;
			// Reads the shared offset again instead of the field, so a value saved by another
			// screen wins.
			case msgRestoreScroll:
				scrollView.scrollPosition = SettingsStore.extras.getInt(PrefKeys.SCROLL_VALUE, 0);
				scrollView.scrollTo(0, scrollView.scrollPosition);
				return true;
			// The msgAdd* cases share one pattern: build arguments and then add the child when the
			// container is empty, or replace the current child when it is not. Commits allow state
			// loss, so they do not throw after the state is saved.
			case msgAddRtDiagram:
				Bundle customDataA = (Bundle) msg.obj;
				int rtContainerA = customDataA.getInt("containerViewId");
				Fragment rtA = new RealTimeDiagramFragment();
				Bundle rtArgs = new Bundle();
				rtArgs.putBoolean("NewStockDetail", true);
				rtArgs.putBoolean("Composite", true);
				rtArgs.putBoolean("CompositeChild", true);
				rtArgs.putString("FRAME", "NewStockDetail");
				// Both calls use the key "stkItem", and a Bundle keeps only the last value, so the
				// child gets the single stock here.
				rtArgs.putSerializable("stkItem", stockList);
				rtArgs.putParcelable("stkItem", stock);
				rtArgs.putBoolean("IsFirst", true);
				rtArgs.putInt("CompositeKey", compositeKey);
				rtA.setArguments(rtArgs);
				// The tag is the class name, which is how msgWindowStatus and request 1005 find
				// children later with findFragmentByTag.
				if (getChildFragmentManager().findFragmentById(rtContainerA) == null)
					getChildFragmentManager().beginTransaction().add(rtContainerA, rtA, RealTimeDiagramFragment.class.getName()).commitAllowingStateLoss();
				else
					getChildFragmentManager().beginTransaction().replace(rtContainerA, rtA, RealTimeDiagramFragment.class.getName()).commitAllowingStateLoss();
				return true;
			case msgAddTransactionDetail:
				Bundle customDataB = (Bundle) msg.obj;
				int containerViewIdB = customDataB.getInt("containerViewId");
				TransactionDetailFragment transactionDetailFragment = new TransactionDetailFragment();
				Bundle transactionBundle = new Bundle();
				transactionBundle.putBoolean("NewStockDetail", true);
				transactionBundle.putBoolean("Composite", true);
				transactionBundle.putBoolean("CompositeChild", true);
				transactionBundle.putSerializable("stkItem", stockList);
				transactionBundle.putParcelable("stkItem", stock);
				transactionBundle.putBoolean("IsFirst", true);
				transactionBundle.putInt("CompositeKey", compositeKey);
				transactionDetailFragment.setArguments(transactionBundle);
				if (getChildFragmentManager().findFragmentById(containerViewIdB) == null)
					getChildFragmentManager().beginTransaction().add(containerViewIdB, transactionDetailFragment, TransactionDetailFragment.class.getName()).commitAllowingStateLoss();
				else
					getChildFragmentManager().beginTransaction().replace(containerViewIdB, transactionDetailFragment, TransactionDetailFragment.class.getName()).commitAllowingStateLoss();
				return true;
			// This case puts no list, "IsFirst" or "FRAME" entry, so the best-five child gets only
			// the flags, the stock and the composite key.
			case msgAddBestFive:
				Bundle customDataC = (Bundle) msg.obj;
				int containerViewIdC = customDataC.getInt("containerViewId");
				BestFiveFragment bestFiveFragment = new BestFiveFragment();
				Bundle bestFiveBundle = new Bundle();
				bestFiveBundle.putBoolean("NewStockDetail", true);
				bestFiveBundle.putBoolean("Composite", true);
				bestFiveBundle.putBoolean("CompositeChild", true);
				// stock is read when the message is handled, not when it was posted, so a later
				// showItem changes what the child gets.
				bestFiveBundle.putParcelable("stkItem", stock);
				bestFiveBundle.putInt("CompositeKey", compositeKey);
				bestFiveFragment.setArguments(bestFiveBundle);

				if (getChildFragmentManager().findFragmentById(containerViewIdC) == null)
					getChildFragmentManager().beginTransaction().add(containerViewIdC, bestFiveFragment, BestFiveFragment.class.getName()).commitAllowingStateLoss();
				else
					getChildFragmentManager().beginTransaction().replace(containerViewIdC, bestFiveFragment, BestFiveFragment.class.getName()).commitAllowingStateLoss();
				return true;
			case msgAddDetailQuote:
				Bundle customDataD = (Bundle) msg.obj;
				int containerViewIdD = customDataD.getInt("containerViewId");
				DetailQuoteFrame detailQuoteFragment = new DetailQuoteFrame();
				Bundle detailQuoteFragmentBundle = new Bundle();
				detailQuoteFragmentBundle.putBoolean("NewStockDetail", true);
				detailQuoteFragmentBundle.putBoolean("Composite", true);
				detailQuoteFragmentBundle.putBoolean("CompositeChild", true);
				detailQuoteFragmentBundle.putSerializable("stkItem", stockList);
				detailQuoteFragmentBundle.putParcelable("stkItem", stock);
				detailQuoteFragmentBundle.putBoolean("IsFirst", true);
				detailQuoteFragmentBundle.putInt("CompositeKey", compositeKey);
				detailQuoteFragment.setArguments(detailQuoteFragmentBundle);
				if (getChildFragmentManager().findFragmentById(containerViewIdD) == null)
					getChildFragmentManager().beginTransaction().add(containerViewIdD, detailQuoteFragment, DetailQuoteFrame.class.getName()).commitAllowingStateLoss();
				else
					getChildFragmentManager().beginTransaction().replace(containerViewIdD, detailQuoteFragment, DetailQuoteFrame.class.getName()).commitAllowingStateLoss();
				return true;
			// The volume child gets no "CompositeChild" flag, unlike the other sections.
			case msgAddDealVolume:
				Bundle customDataE = (Bundle) msg.obj;
				int containerViewIdE = customDataE.getInt("containerViewId");
				DealVolumeFragment dealVolumeFragment = new DealVolumeFragment();
				Bundle dealVolumeFragmentBundle = new Bundle();
				dealVolumeFragmentBundle.putBoolean("NewStockDetail", true);
				dealVolumeFragmentBundle.putBoolean("Composite", true);
				dealVolumeFragmentBundle.putSerializable("stkItem", stockList);
				dealVolumeFragmentBundle.putParcelable("stkItem", stock);
				dealVolumeFragmentBundle.putBoolean("IsFirst", true);
				dealVolumeFragmentBundle.putInt("CompositeKey", compositeKey);
				dealVolumeFragment.setArguments(dealVolumeFragmentBundle);
				if (getChildFragmentManager().findFragmentById(containerViewIdE) == null)
					getChildFragmentManager().beginTransaction().add(containerViewIdE, dealVolumeFragment, DealVolumeFragment.class.getName()).commitAllowingStateLoss();
				else
					getChildFragmentManager().beginTransaction().replace(containerViewIdE, dealVolumeFragment, DealVolumeFragment.class.getName()).commitAllowingStateLoss();
				return true;
			case msgRefreshAll:
				// Each slot is null-checked, so empty containers are skipped. Every occupied slot
				// must hold a BaseStockFragment, or the cast fails.
				if (getChildFragmentManager().findFragmentById(ViewIds.Func_1) != null)
					((BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.Func_1)).showLoading();
				if (getChildFragmentManager().findFragmentById(ViewIds.Func_2) != null)
					((BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.Func_2)).showLoading();
				if (getChildFragmentManager().findFragmentById(ViewIds.Func_3) != null)
					((BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.Func_3)).showLoading();
				if (getChildFragmentManager().findFragmentById(ViewIds.Func_4) != null)
					((BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.Func_4)).showLoading();
				if (getChildFragmentManager().findFragmentById(ViewIds.Func_5) != null)
					((BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.Func_5)).showLoading();
				if (getChildFragmentManager().findFragmentById(ViewIds.Func_6) != null)
					((BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.Func_6)).showLoading();
				return true;
			// Sends the pair only to the slot named by "Func". A missing or unknown value reads as
			// 0 or does not match, so nothing is updated and the message still counts as handled.
			case msgUpdateStock:
				Bundle customDataG = (Bundle) msg.obj;
				int funcId = customDataG.getInt("Func");
				STKItem updateA = (STKItem) customDataG.getParcelable("stk");
				STKItem updateB = (STKItem) customDataG.getParcelable("update");
				// Each slot is null-checked first, because an empty or closed section has no child
				// to receive the update.
				if (funcId == 1) {
					if (getChildFragmentManager().findFragmentById(ViewIds.Func_1) != null)
						((BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.Func_1)).showPair(updateA, updateB);
				} else if (funcId == 2) {
					if (getChildFragmentManager().findFragmentById(ViewIds.Func_2) != null)
						((BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.Func_2)).showPair(updateA, updateB);
				} else if (funcId == 3) {
					if (getChildFragmentManager().findFragmentById(ViewIds.Func_3) != null)
						((BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.Func_3)).showPair(updateA, updateB);
				} else if (funcId == 4) {
					if (getChildFragmentManager().findFragmentById(ViewIds.Func_4) != null)
						((BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.Func_4)).showPair(updateA, updateB);
				} else if (funcId == 5) {
					if (getChildFragmentManager().findFragmentById(ViewIds.Func_5) != null)
						((BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.Func_5)).showPair(updateA, updateB);
				} else if (funcId == 6) {
					if (getChildFragmentManager().findFragmentById(ViewIds.Func_6) != null)
						((BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.Func_6)).showPair(updateA, updateB);
				}
				return true;
			default:
				return false;
			}
		}
	});

	/**
	 * Makes the given stock current, swaps it into the list entry with the same code, and passes
	 * it to every child in the six slots.
	 */
	@Override
	public void showItem(STKItem stock) {
		super.showItem(stock);
		// stock is set before the list search, so it is current even if the search fails.
		this.stock = stock;

		// The first list entry whose code matches is replaced, and later duplicates stay as they
		// were. Any exception here, such as a null list or a null code, is ignored, so the
		// children below are still updated.
		try{
			for (int i = 0; i < stockList.size(); i++) {
				if (stock.code.equals(stockList.get(i).code)) {
					stockList.set(i, stock);
					break;
				}
			}
		}
		catch (Exception e) {
		}



		// Each slot is checked before the cast because empty slots return null. Any child present
		// must be a BaseStockFragment.
		if (getChildFragmentManager().findFragmentById(ViewIds.Func_1) != null)
			((BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.Func_1)).showItem(stock);
		if (getChildFragmentManager().findFragmentById(ViewIds.Func_2) != null)
			((BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.Func_2)).showItem(stock);
		if (getChildFragmentManager().findFragmentById(ViewIds.Func_3) != null)
			((BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.Func_3)).showItem(stock);
		if (getChildFragmentManager().findFragmentById(ViewIds.Func_4) != null)
			((BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.Func_4)).showItem(stock);
		if (getChildFragmentManager().findFragmentById(ViewIds.Func_5) != null)
			((BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.Func_5)).showItem(stock);
		if (getChildFragmentManager().findFragmentById(ViewIds.Func_6) != null)
			((BaseStockFragment) getChildFragmentManager().findFragmentById(ViewIds.Func_6)).showItem(stock);
	}

	/**
	 * Posts one msgUpdateStock message for each of the six slots instead of calling children
	 * directly, so each update runs on the handler thread and is dropped while the fragment is
	 * paused.
	 */
	@Override
	public void showPair(STKItem itemA, STKItem itemB) {
		Bundle customDataA = new Bundle();
		customDataA.putParcelable("stk", itemA);
		customDataA.putParcelable("update", itemB);
		customDataA.putInt("Func", 1);

		Message msg = new Message();
		msg.what = msgUpdateStock;
		msg.obj = customDataA;
		// A zero delay queues the messages in order, so slot 1 is updated before slot 6.
		messageHandler.sendMessageDelayed(msg, 0);

		Bundle customDataB = new Bundle();
		customDataB.putParcelable("stk", itemA);
		customDataB.putParcelable("update", itemB);
		customDataB.putInt("Func", 2);

		Message msg1 = new Message();
		msg1.what = msgUpdateStock;
		msg1.obj = customDataB;
		messageHandler.sendMessageDelayed(msg1, 0);

		Bundle customDataC = new Bundle();
		customDataC.putParcelable("stk", itemA);
		customDataC.putParcelable("update", itemB);
		customDataC.putInt("Func", 3);

		Message msg2 = new Message();
		msg2.what = msgUpdateStock;
		msg2.obj = customDataC;
		messageHandler.sendMessageDelayed(msg2, 0);

		Bundle customDataD = new Bundle();
		customDataD.putParcelable("stk", itemA);
		customDataD.putParcelable("update", itemB);
		customDataD.putInt("Func", 4);

		Message msg3 = new Message();
		msg3.what = msgUpdateStock;
		msg3.obj = customDataD;
		messageHandler.sendMessageDelayed(msg3, 0);

		Bundle customDataE = new Bundle();
		customDataE.putParcelable("stk", itemA);
		customDataE.putParcelable("update", itemB);
		customDataE.putInt("Func", 5);

		Message msg4 = new Message();
		msg4.what = msgUpdateStock;
		msg4.obj = customDataE;
		messageHandler.sendMessageDelayed(msg4, 0);

		Bundle customDataF = new Bundle();
		customDataF.putParcelable("stk", itemA);
		customDataF.putParcelable("update", itemB);
		customDataF.putInt("Func", 6);

		Message msg5 = new Message();
		msg5.what = msgUpdateStock;
		msg5.obj = customDataF;
		messageHandler.sendMessageDelayed(msg5, 0);
	}

	/**
	 * By this point onCreateView has built rootView and sectionOrder, which setupSections needs.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setupSections reads stock fields, so it relies on onCreateView having loaded the
		// composite data.
		setupSections();
		// The restore is posted rather than run inline, so it runs in a later looper turn after
		// the new sections have been added.
		Message restoreScrollMessage = new Message();
		restoreScrollMessage.what = msgRestoreScroll;
		messageHandler.sendMessage(restoreScrollMessage);
		// The action bar may be absent, so it is checked before it is shown.
		if (getActionBar() != null)
			getActionBar().show();
		viewCreated3 = true;
	}

	/**
	 * Dispatches the request codes this fragment gets from its children and parent, which are
	 * listed in the branches below.
	 */
	@Override
	public void onActivityResult(int what, int arg1, Intent intent) {
		super.onActivityResult(what, arg1, intent);
		// Code 100 switches to the stock at position arg1 in stockList, which must be a valid
		// index. It then posts the chart mode after 500 ms and rebuilds every section.
		if (what == 100) {
			stockIndex = arg1;
			// stockList.get throws when arg1 is out of range or the list is null.
			stock = stockList.get(stockIndex);
			sendWindowStatus();
			setupSections();
		} else if (what == 101) {
			// Code 101 scrolls to the y offset given in arg1.
			scrollView.scrollTo(0, arg1);
		} else if (what == 102) {
			// Code 102 sets the height of slot 6 while the volume section is open, either to arg1
			// in pixels or, when arg1 is -1, to the default 0.317 of screenHeight. With
			// screenHeight 2000 the default is 634.
			if (volumeOpen) {
				// This always resizes slot 6, which holds the volume section only when it is sixth
				// in sectionOrder, as in the default order.
				if (arg1 == -1) {
					int layoutHeight = (int) (0.317f * screenHeight);
					LinearLayout.LayoutParams rootLayoutParams = (LinearLayout.LayoutParams) sectionView6.getLayoutParams();
					rootLayoutParams.height = layoutHeight;
					sectionView6.setLayoutParams(rootLayoutParams);
				} else {
					LinearLayout.LayoutParams rootLayoutParams = (LinearLayout.LayoutParams) sectionView6.getLayoutParams();
					rootLayoutParams.height = arg1;
					sectionView6.setLayoutParams(rootLayoutParams);
				}
			}
		} else if (what == 1002) {
			// Code 1002 sends the parent 102 and then 103, saving the scroll offset between the
			// two calls. Scroll-notify events use the same pair of calls.
			getParentFragment().onActivityResult(102, 0, null);
			SettingsStore.extras.putInt(PrefKeys.SCROLL_VALUE, scrollView.scrollPosition);
			getParentFragment().onActivityResult(103, 0, null);

		} else if (what == 1003) {
			// Code 1003 needs a non-null intent. A missing "container_id" gives 0, which finds no
			// child, so nothing reloads.
			int container_id = intent.getIntExtra("container_id", 0);
			BaseStockFragment f1 = (BaseStockFragment) getChildFragmentManager().findFragmentById(container_id);
			// A flag is only consumed when its section is open and the child exists, so a reload
			// owed after opening waits until both are true.
			if (stockInfoOpen && f1 != null && stockInfoStateChanged) {
				stockInfoStateChanged = false;
				f1.showItem(stock);
			}
			// The volume child is also told to show loading after it gets the stock.
			if (volumeOpen && f1 != null && volumeStateChanged) {
				volumeStateChanged = false;
				f1.showItem(stock);
				f1.showLoading();
			}

		} else if (what == 1004) {
			// Code 1004 reads both open flags from preferences again and rebuilds the two toggled
			// sections and their labels. The slot ids come from the tags set in fillTitleLayout,
			// so both headers must have been drawn first.
			EncryptedPreferences pref = new EncryptedPreferences(activity);
			pref.initDefault();
			// The defaults here match onCreateView, where stock info defaults to false, so a
			// reload with no saved value keeps that section closed.
			stockInfoOpen = pref.getBoolean3("Stockinfo_open", false);
			volumeOpen = pref.getBoolean3("Volume_open", true);
			// The label is the expand_tv view next to the stored title, found through the title's
			// parent.
			updateExpandLabel(((TextView) ((View) stockInfoTitle.getParent()).findViewById(ViewIds.expand_tv)), stockInfoOpen);
			refreshSection(stockInfoMenuKey, (int) stockInfoTitle.getTag());
			updateExpandLabel(((TextView) ((View) dealVolumeTitle.getParent()).findViewById(ViewIds.expand_tv)), volumeOpen);
			refreshSection(dealVolumeKey, (int) dealVolumeTitle.getTag());
		} else if (what == 1005) {
			// Code 1005 is passed to the stock-info child when there is one.
			BaseStockFragment f = (BaseStockFragment) getChildFragmentManager().findFragmentByTag(NewStockInfoFragment.class.getName());
			if (f != null)
				f.onActivityResult(1005, 0, null);
		} else if (what == 1006) {
			getParentFragment().onActivityResult(1006, 0, null);
		} else if (what == 1009) {
			// Code 1009 needs a non-null intent, and a missing "index" reads as 0, which selects
			// the first hint.
			int index = intent.getIntExtra("index", 0);
			hintIndex = index;
			if (hintText != null) {
				// The hint text is updated only when the chart header exists. hintIndex keeps the
				// index either way.
				if (hintIndex < 2) {
					hintText.setText(AppConfigHelper.getMessages(activity).getProperty("STOCK_DETAIL_RT_DIAGRAM_HINT"));
				} else {
					hintText.setText(AppConfigHelper.getMessages(activity).getProperty("STOCK_DETAIL_RT_DIAGRAM_HINT_1"));
				}
			}

		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * When CommonInfo.stockIndex is 0 and this page is visible, the grandparent gets request 105.
	 * This needs two levels of parent fragments.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (CommonInfo.stockIndex == 0) {
			if (getUserVisibleHint()) {
				getParentFragment().getParentFragment().onActivityResult(105, 0, null);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Loads the stock, the list and the saved settings, works out sizes from the screen, and
	 * inflates the empty layout. Sections are placed later, in onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before super.onCreateView so that the base class sees it during that call.
		shouldRegister = true;

		super.onCreateView(inflater, container, savedInstanceState);

		// The chart mode comes from the shared store, so a mode changed on another screen carries
		// over here.
		rtDiagramMode = SettingsStore.extras.getInt(PrefKeys.RTD_STATUS);
		smallTextSize = (int) DisplayUtil.toPixel(activity, smallTextDp);
		// The composite bundle is looked up by compositeKey. If it is missing or malformed, the
		// error is only printed, and stock, stockList and stockIndex keep their prior values.
		Bundle data = StockAppUtils.getCompositeData(compositeKey);
		try {
			stock = (STKItem) data.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA);
			stockList = data.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST);
			stockIndex = data.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These three registrations are undone in onDestroyView, so notifications stop once the
		// view is gone.
		SettingsStore.notifier.register(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
		SettingsStore.notifier.register(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
		SettingsStore.notifier.register(this, EnumSet.ObserverType.NEWSTOCKDETAIL_SCROLLY_NOTIFY);
		// Built again on every view creation, so order changes saved elsewhere take effect.
		sectionOrder = new ArrayList<>();

		EncryptedPreferences pref = new EncryptedPreferences(activity);
		pref.initDefault();
		// The saved order is split on commas and kept as given, so duplicates are kept too.
		sectionOrderConfig = pref.getString("StockDetailOrder", "");
		stockInfoOpen = pref.getBoolean3("Stockinfo_open", false);
		volumeOpen = pref.getBoolean3("Volume_open", true);
		// Both open flags are read before the order is set up, because getSectionHeight and
		// showSection read them while the sections are built.
		if (sectionOrderConfig.equals("")) {
			Collections.addAll(sectionOrder, sectionNames);
		} else {
			// The stock-info and volume sections are appended to a saved order. Each is added
			// only when it is not already present.
			Collections.addAll(sectionOrder, sectionOrderConfig.split(","));
			if (!sectionOrder.contains("StockInfoMenu")) {
				sectionOrder.add("StockInfoMenu");
			}
			if (!sectionOrder.contains("DealVolume")) {
				sectionOrder.add("DealVolume");
			}
		}
		// The layout supplies the Func_n containers and Title_n headers that are filled later.
		rootView = inflater.inflate(LayoutIds.fragment_new_stock_detail, container, false);
		rootView.setBackgroundColor(Color.BLACK);
		contentLayout = (LinearLayout) rootView.findViewById(ViewIds.StockDetailContent);
		scrollView = (StockDetailScrollView) rootView.findViewById(ViewIds.StockDetailScrollView);
		scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		scrollView.setScrollViewListener(scrollListener);
		// The saved offset is copied into scrollPosition before any scroll event, so the listener
		// compares against it.
		scrollView.scrollPosition = SettingsStore.extras.getInt(PrefKeys.SCROLL_VALUE, 0);

		// When the screen is wider than it is tall, for example 2000 by 1080, the two values are
		// swapped so that screenHeight is 2000 and screenWidth is 1080.
		screenWidth = (int) DisplayUtil.getScreenWidth(activity);
		int height = (int) DisplayUtil.getScreenHeight(activity);
		screenHeight = height;
		// keep the longer side as the height
		if (screenWidth > height) {
			screenHeight = screenWidth;
			screenWidth = height;
		}

		// With screenHeight 2000, each header row is 84 px and rowMargin is 100 px.
		rowHeight = (int) (0.0420f * screenHeight);
		rowMargin = (int) (0.05f * screenHeight);
		// The tall chart height is 1.5 times the normal chart height plus one rowMargin. With
		// screenHeight 2000 this is 680 + (340 + 100) = 1120.
		rtDiagramHeight = (int) (0.34f * screenHeight) + (int) (0.34f * screenHeight / 2 + rowMargin);

		detailState = 0;

		// Loaded once here and swapped onto rtToggleIcon as the mode changes.
		shrinkIcon = activity.getResources().getDrawable(DrawableRes.b_btn_shrink2_small_p);
		enlargeIcon = activity.getResources().getDrawable(DrawableRes.b_btn_enlarge2_small_n);
		DisplayUtil.toPixel(activity, 15);
		return rootView;
	}

	/**
	 * Unregisters the same three observer types that onCreateView registered.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Each observer type is unregistered separately, matching its own register call.
		SettingsStore.notifier.unregister(this, EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE);
		SettingsStore.notifier.unregister(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
		SettingsStore.notifier.unregister(this, EnumSet.ObserverType.NEWSTOCKDETAIL_SCROLLY_NOTIFY);
	}

	/**
	 * Passes the visibility hint to every child fragment once the base view is created, so the
	 * children know when this page is on or off screen.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// viewCreated belongs to the base class, and viewCreated3 is not used here.
		if (viewCreated) {
			try {
				// The child list is fetched again for each index, and null entries are skipped.
				// Any exception is printed and ends the loop.
				int size = getChildFragmentManager().getFragments().size();
				for (int i = 0; i < size; i++) {
					Fragment f = getChildFragmentManager().getFragments().get(i);
					if (f != null)
						f.setUserVisibleHint(isVisibleToUser);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Puts the child fragment for sectionKey into container_id. If the slot is empty, a new child
	 * is added. If it holds a child of another type, that child is removed and a new one added in
	 * the same transaction. If it already holds the right type, nothing is committed and the
	 * existing child stays.
	 */
	private void showSection(int container_id, String sectionKey, int index) {

		// The current child decides between add, replace-by-remove and leaving the slot as it is.
		Fragment oldFragment = getChildFragmentManager().findFragmentById(container_id);
		Bundle args = new Bundle();
		// Unlike the msgAdd* messages, these arguments carry no stock or list, only flags and the
		// composite key.
		if (sectionKey.equals(rtDiagramKey)) {
			Bundle customData = new Bundle();
			customData.putBoolean("NewStockDetail", true);
			customData.putBoolean("Composite", true);
			customData.putBoolean("CompositeChild", true);
			customData.putString("FRAME", "NewStockDetail");
			customData.putBoolean("IsFirst", true);
			customData.putInt("CompositeKey", compositeKey);
			// A chart child is tagged with its class name, so msgWindowStatus can find it by tag.
			if (oldFragment == null) {
				BaseStockFragment newFragment = new RealTimeDiagramFragment();
				newFragment.setArguments(customData);
				getChildFragmentManager().beginTransaction().add(container_id, newFragment, RealTimeDiagramFragment.class.getName()).commitAllowingStateLoss();
			} else {
				if (oldFragment instanceof RealTimeDiagramFragment)
					Fragment.instantiate(activity, oldFragment.getClass().getName(), customData);
				else {
					BaseStockFragment newFragment = new RealTimeDiagramFragment();
					newFragment.setArguments(customData);
					getChildFragmentManager().beginTransaction().remove(oldFragment).add(container_id, newFragment, RealTimeDiagramFragment.class.getName()).commitAllowingStateLoss();
				}
			}
			// The chart slot is recorded on every pass, including when the existing child is kept,
			// so header clicks reach the right container.
			rtContainerId = container_id;
		} else if (sectionKey.equals(transactionDetailKey)) {
			Bundle customData = new Bundle();
			customData.putBoolean("NewStockDetail", true);
			customData.putBoolean("Composite", true);
			customData.putBoolean("CompositeChild", true);
			customData.putBoolean("IsFirst", true);
			customData.putInt("CompositeKey", compositeKey);
			if (oldFragment == null) {
				BaseStockFragment newFragment = new TransactionDetailFragment();
				newFragment.setArguments(customData);
				getChildFragmentManager().beginTransaction().add(container_id, newFragment, TransactionDetailFragment.class.getName()).commitAllowingStateLoss();
			} else {
				if (oldFragment instanceof TransactionDetailFragment)
					Fragment.instantiate(activity, oldFragment.getClass().getName(), customData);
				else {
					BaseStockFragment newFragment = new TransactionDetailFragment();
					newFragment.setArguments(customData);
					getChildFragmentManager().beginTransaction().remove(oldFragment).add(container_id, newFragment, TransactionDetailFragment.class.getName()).commitAllowingStateLoss();
				}
			}
		} else if (sectionKey.equals(bestFiveKey)) {
			Bundle customData = new Bundle();
			customData.putBoolean("NewStockDetail", true);
			customData.putBoolean("Composite", true);
			customData.putBoolean("CompositeChild", true);
			customData.putInt("CompositeKey", compositeKey);
			if (oldFragment == null) {
				BaseStockFragment newFragment = new BestFiveFragment();
				newFragment.setArguments(customData);
				getChildFragmentManager().beginTransaction().add(container_id, newFragment, BestFiveFragment.class.getName()).commitAllowingStateLoss();
			} else {
				if (oldFragment instanceof BestFiveFragment)
					Fragment.instantiate(activity, oldFragment.getClass().getName(), customData);
				else {
					BaseStockFragment newFragment = new BestFiveFragment();
					newFragment.setArguments(customData);
					getChildFragmentManager().beginTransaction().remove(oldFragment).add(container_id, newFragment, BestFiveFragment.class.getName()).commitAllowingStateLoss();
				}
			}
		} else if (sectionKey.equals(detailQuoteKey)) {
			Bundle customData = new Bundle();
			customData.putBoolean("NewStockDetail", true);
			customData.putBoolean("Composite", true);
			customData.putBoolean("CompositeChild", true);
			customData.putBoolean("IsFirst", true);
			customData.putInt("CompositeKey", compositeKey);
			if (oldFragment == null) {
				BaseStockFragment newFragment = new DetailQuoteFrame();
				newFragment.setArguments(customData);
				getChildFragmentManager().beginTransaction().add(container_id, newFragment, DetailQuoteFrame.class.getName()).commitAllowingStateLoss();
			} else {
				if (oldFragment instanceof DetailQuoteFrame)
					Fragment.instantiate(activity, oldFragment.getClass().getName(), customData);
				else {
					BaseStockFragment newFragment = new DetailQuoteFrame();
					newFragment.setArguments(customData);
					getChildFragmentManager().beginTransaction().remove(oldFragment).add(container_id, newFragment, DetailQuoteFrame.class.getName()).commitAllowingStateLoss();
				}
			}
		} else if (sectionKey.equals(dealVolumeKey)) {
			// A closed volume section has no child, so its slot stays empty at the height set by
			// getSectionHeight.
			if (volumeOpen) {
				args.putBoolean("NewStockDetail", true);
				args.putBoolean("Composite", true);
				args.putBoolean("IsFirst", true);
				args.putInt("CompositeKey", compositeKey);
				if (oldFragment == null) {
					BaseStockFragment newFragment = new DealVolumeFragment();
					newFragment.setArguments(args);
					getChildFragmentManager().beginTransaction().add(container_id, newFragment, DealVolumeFragment.class.getName()).commitAllowingStateLoss();
				} else {
					if (oldFragment instanceof DealVolumeFragment)
						Fragment.instantiate(activity, oldFragment.getClass().getName(), args);
					else {
						BaseStockFragment newFragment = new DealVolumeFragment();
						newFragment.setArguments(args);
						getChildFragmentManager().beginTransaction().remove(oldFragment).add(container_id, newFragment, DealVolumeFragment.class.getName()).commitAllowingStateLoss();
					}
				}
			} else {
				// Closing removes the existing child. An empty slot needs no transaction.
				if (oldFragment != null)
					getChildFragmentManager().beginTransaction().remove(oldFragment).commitAllowingStateLoss();
			}
		} else if (sectionKey.equals(stockInfoMenuKey)) {
			// The stock-info child also gets the stock, its code and isComposite. "isSupport" is
			// set to false only when the stock-info function is not cached for this stock.
			if (stockInfoOpen) {
				// stock must not be null here, because its code is read a few lines below.
				if (!StockAppUtils.hasCachedFunction(activity, stock, stockInfoFunctionId))
					args.putBoolean("isSupport", false);
				args.putBoolean("NewStockDetail", true);
				args.putBoolean("Composite", true);
				args.putParcelable("stkItem", stock);
				args.putBoolean("IsFirst", true);
				args.putString("stkID", stock.code);
				args.putBoolean("isComposite", isComposite);
				args.putInt("CompositeKey", compositeKey);
				if (oldFragment == null) {
					BaseStockFragment newFragment = new NewStockInfoFragment();
					newFragment.setArguments(args);
					getChildFragmentManager().beginTransaction().add(container_id, newFragment, NewStockInfoFragment.class.getName()).commitAllowingStateLoss();
				} else {
					if (oldFragment instanceof NewStockInfoFragment)
						Fragment.instantiate(activity, oldFragment.getClass().getName(), args);
					else {
						BaseStockFragment newFragment = new NewStockInfoFragment();
						newFragment.setArguments(args);
						getChildFragmentManager().beginTransaction().remove(oldFragment).add(container_id, newFragment, NewStockInfoFragment.class.getName()).commitAllowingStateLoss();
					}
				}
			} else {
				if (oldFragment != null)
					getChildFragmentManager().beginTransaction().remove(oldFragment).commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Places every section in sectionOrder into its slot and draws its header, in order. Indexes
	 * past 5 match no case and are skipped. The loop condition allows a null sectionOrder, which
	 * gives an empty screen.
	 */
	private void setupSections() {
		detailState = 0;
		// Each pass works out the title, then sets the slot's tag and height, places the child,
		// and finally draws the header.
		for (int i = 0; sectionOrder != null && i < sectionOrder.size(); i++) {
			String section = sectionOrder.get(i);
			String sectionTitle = null;
			if (section.equals(rtDiagramKey))
				sectionTitle = layoutProperties.getProperty("STOCK_DETAIL_RT_DIAGRAM", "");
			else if (section.equals(transactionDetailKey)) {
				// The transaction title is the fixed special text when marketType is "05", or when
				// the menu codes contain 100028 but not 100027. Otherwise it is the
				// STOCK_DETAIL_TRANSACTION property.
				if (stock.marketType == null || !stock.marketType.equals("05")) {
					boolean hasTradeReport = false;
					boolean hasMinuteTradeDetatil = false;
					String[] funcIds = AppConfigHelper.getMenuCodes(activity, stock.type, stock.marketType, stock.code);
					if (funcIds != null)
						for (int k = 0; k < funcIds.length; k++)
							if (funcIds[k].equals("100027"))
								hasTradeReport = true;
							else if (funcIds[k].equals("100028"))
								hasMinuteTradeDetatil = true;
					// With codes {"100028"} the special text is used. With {"100027", "100028"},
					// or with no codes, the property text is used.
					if (!hasTradeReport && hasMinuteTradeDetatil)
						sectionTitle = "今日明細";
					else
						sectionTitle = layoutProperties.getProperty("STOCK_DETAIL_TRANSACTION", "");
				} else
					sectionTitle = "今日明細";
			} else if (section.equals(bestFiveKey))
				sectionTitle = layoutProperties.getProperty("STOCK_DETAIL_BEST_FIVE");
			else if (section.equals(detailQuoteKey))
				sectionTitle = layoutProperties.getProperty("STOCK_DETAIL_DETAIL_QUOTE");
			else if (section.equals(dealVolumeKey))
				sectionTitle = layoutProperties.getProperty("STOCK_DETAIL_DEAL_VOLUME");
			else if (section.equals(stockInfoMenuKey))
				sectionTitle = layoutProperties.getProperty("STOCK_DETAIL_STOCKINFOMENU");

			// The slot's height is set before showSection, so the new child is laid out in a
			// container of the right size.
			switch (i) {
			case 0:
				sectionView1 = rootView.findViewById(ViewIds.Func_1);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sectionView1.getLayoutParams();
				// The tag stores the section key on the container view.
				sectionView1.setTag(section);
				layoutParams.height = getSectionHeight(section);
				showSection(ViewIds.Func_1, section, 0);
				break;
			case 1:
				sectionView2 = rootView.findViewById(ViewIds.Func_2);
				LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) sectionView2.getLayoutParams();
				sectionView2.setTag(section);
				layoutParams2.height = getSectionHeight(section);
				showSection(ViewIds.Func_2, section, 0);
				break;
			case 2:
				sectionView3 = rootView.findViewById(ViewIds.Func_3);
				LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) sectionView3.getLayoutParams();
				sectionView3.setTag(section);
				layoutParams3.height = getSectionHeight(section);
				showSection(ViewIds.Func_3, section, 0);
				break;
			case 3:
				sectionView4 = rootView.findViewById(ViewIds.Func_4);
				LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) sectionView4.getLayoutParams();
				sectionView4.setTag(section);
				layoutParams4.height = getSectionHeight(section);
				showSection(ViewIds.Func_4, section, 0);
				break;
			case 4:
				sectionView5 = rootView.findViewById(ViewIds.Func_5);
				LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) sectionView5.getLayoutParams();
				sectionView5.setTag(section);
				layoutParams5.height = getSectionHeight(section);
				showSection(ViewIds.Func_5, section, 0);
				break;
			case 5:
				sectionView6 = rootView.findViewById(ViewIds.Func_6);
				LinearLayout.LayoutParams layoutParams6 = (LinearLayout.LayoutParams) sectionView6.getLayoutParams();
				sectionView6.setTag(section);
				layoutParams6.height = getSectionHeight(section);
				showSection(ViewIds.Func_6, section, 0);
				break;
			}
			// fillTitleLayout gets the slot's container id, which the expandable headers keep as
			// the target for their toggles.
			switch (i) {
			case 0:
				titleLayout1 = (RelativeLayout) rootView.findViewById(ViewIds.Title_1);
				fillTitleLayout(sectionTitle, titleLayout1, section, ViewIds.Func_1);
				break;
			case 1:
				titleLayout2 = (RelativeLayout) rootView.findViewById(ViewIds.Title_2);
				fillTitleLayout(sectionTitle, titleLayout2, section, ViewIds.Func_2);
				break;
			case 2:
				titleLayout3 = (RelativeLayout) rootView.findViewById(ViewIds.Title_3);
				fillTitleLayout(sectionTitle, titleLayout3, section, ViewIds.Func_3);
				break;
			case 3:
				titleLayout4 = (RelativeLayout) rootView.findViewById(ViewIds.Title_4);
				fillTitleLayout(sectionTitle, titleLayout4, section, ViewIds.Func_4);
				break;
			case 4:
				titleLayout5 = (RelativeLayout) rootView.findViewById(ViewIds.Title_5);
				fillTitleLayout(sectionTitle, titleLayout5, section, ViewIds.Func_5);
				break;
			case 5:
				titleLayout6 = (RelativeLayout) rootView.findViewById(ViewIds.Title_6);
				fillTitleLayout(sectionTitle, titleLayout6, section, ViewIds.Func_6);
				break;
			}
		}// ForEnd
		// Requests a redraw after every slot's params and header have changed.
		rootView.invalidate();
	}

	/**
	 * Redraws only the six headers from sectionOrder, without touching the children or the
	 * heights.
	 */
	private void setupTitles() {
		for (int i = 0; i < sectionOrder.size(); i++) {
			String section = sectionOrder.get(i);
			String sectionTitle = null;
			if (section.equals(rtDiagramKey))
				sectionTitle = layoutProperties.getProperty("STOCK_DETAIL_RT_DIAGRAM", "");
			else if (section.equals(transactionDetailKey)) {
				// The transaction title rule here checks only marketType "05". It does not look at
				// the menu codes the way setupSections does.
				if (stock.marketType != null && stock.marketType.equals("05")) {
					sectionTitle = "今日明細";
				} else
					sectionTitle = layoutProperties.getProperty("STOCK_DETAIL_TRANSACTION", "");
			} else if (section.equals(bestFiveKey))
				sectionTitle = layoutProperties.getProperty("STOCK_DETAIL_BEST_FIVE");
			else if (section.equals(detailQuoteKey))
				sectionTitle = layoutProperties.getProperty("STOCK_DETAIL_DETAIL_QUOTE");
			else if (section.equals(dealVolumeKey))
				sectionTitle = layoutProperties.getProperty("STOCK_DETAIL_DEAL_VOLUME");
			else if (section.equals(stockInfoMenuKey))
				sectionTitle = layoutProperties.getProperty("STOCK_DETAIL_STOCKINFOMENU");

			switch (i) {
			case 0:
				titleLayout1 = (RelativeLayout) rootView.findViewById(ViewIds.Title_1);
				fillTitleLayout(sectionTitle, titleLayout1, section, ViewIds.Func_1);
				break;
			case 1:
				titleLayout2 = (RelativeLayout) rootView.findViewById(ViewIds.Title_2);
				fillTitleLayout(sectionTitle, titleLayout2, section, ViewIds.Func_2);
				break;
			case 2:
				titleLayout3 = (RelativeLayout) rootView.findViewById(ViewIds.Title_3);
				fillTitleLayout(sectionTitle, titleLayout3, section, ViewIds.Func_3);
				break;
			case 3:
				titleLayout4 = (RelativeLayout) rootView.findViewById(ViewIds.Title_4);
				fillTitleLayout(sectionTitle, titleLayout4, section, ViewIds.Func_4);
				break;
			case 4:
				titleLayout5 = (RelativeLayout) rootView.findViewById(ViewIds.Title_5);
				fillTitleLayout(sectionTitle, titleLayout5, section, ViewIds.Func_5);
				break;
			case 5:
				titleLayout6 = (RelativeLayout) rootView.findViewById(ViewIds.Title_6);
				fillTitleLayout(sectionTitle, titleLayout6, section, ViewIds.Func_6);
				break;
			}
		}// ForEnd
	}

	/**
	 * Returns the pixel height for a section's slot. With screenHeight 2000: chart 1120 (mode 0)
	 * or 680, best-five 714 for marketType "03" or else 634, detail quote 603, volume 634 when
	 * open, stock info 1160 when open, and 20 for a closed section. Unknown keys give 0.
	 */
	private int getSectionHeight(String sectionKey) {
		float height;
		if (sectionKey.equals(rtDiagramKey)) {
			// Reads the mode from the shared store again, so the field follows changes made
			// elsewhere before the height is chosen.
			rtDiagramMode = SettingsStore.extras.getInt(PrefKeys.RTD_STATUS);
			if (rtDiagramMode == 0)
				height = rtDiagramHeight;
			else {
				height = 0.34f * screenHeight;
			}
		} else if (sectionKey.equals(transactionDetailKey))
			return (int) DisplayUtil.toPixel(activity, 28) * 5 + 5;
		else if (sectionKey.equals(bestFiveKey)) {
			// Only marketType "03" gets the taller best-five slot. A null stock or marketType
			// falls to the shorter height.
			if (stock != null && stock.marketType != null && stock.marketType.equals("03")) {
				height = 0.357f * screenHeight;
			} else {
				height = 0.317f * screenHeight;
			}
		} else if (sectionKey.equals(detailQuoteKey)) {
			height = 0.3015f * screenHeight;
		} else if (sectionKey.equals(dealVolumeKey)) {
			// A closed section still keeps a one-percent strip, 20 px at screenHeight 2000.
			if (volumeOpen) {
				height = 0.317f * screenHeight;
			} else {
				height = 0.01f * screenHeight;
			}
		} else if (sectionKey.equals(stockInfoMenuKey)) {
			if (stockInfoOpen) {
				height = 0.58f * screenHeight;
			} else {
				height = 0.01f * screenHeight;
			}
		} else
			return 0;

		// The float is cut toward zero, so 0.3015 × 2000 = 603.0 gives 603.
		return (int) height;
	}

	/**
	 * Rebuilds one header from scratch for the section. The chart gets a toggle and a hint.
	 * Best-five gets buy and sell columns or is hidden. Transaction gets three column labels.
	 * Volume and stock info get an inflated expand/go row. Any other key gets a plain title.
	 */
	private void fillTitleLayout(String titleText, RelativeLayout titleLayout, String sectionKey, int container_id) {
		// Clearing the header first stops repeated rebuilds from stacking duplicate views.
		titleLayout.removeAllViews();
		// The chart header replaces the rtTitleView, rtToggleIcon and hintText fields each time it
		// is drawn. adjustRtDiagramHeight then works on the newest views.
		if (sectionKey.equals(rtDiagramKey)) {
			titleLayout.setBackgroundColor(0xff2c3235);
			LinearLayout rtTitleLayout = new LinearLayout(activity);
			rtTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lp_layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rtTitleLayout.setLayoutParams(lp_layout);
			rtTitleLayout.setGravity(Gravity.CENTER_VERTICAL);
			/** 即時圖 **/
			if (rtTitleView != null)
				rtTitleView.setText("");
			rtTitleView = new TextView(activity);
			rtTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixel(activity, titleTextSize));
			rtTitleView.setGravity(Gravity.CENTER_VERTICAL);
			rtTitleView.setBackgroundColor(0xff2c3235);
			rtTitleView.setText(titleText);
			rtTitleView.setContentDescription("RTDWindowChange");
			titleTextColors = rtTitleView.getTextColors();
			rtTitleLayout.addView(rtTitleView);
			/** 小圖示 **/
			if (rtToggleIcon != null)
				rtToggleIcon.setImageDrawable(null);
			rtToggleIcon = new ImageView(activity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) DisplayUtil.toPixel(activity, titleTextSize - 2), (int) DisplayUtil.toPixel(activity, titleTextSize - 2));
			lp.setMargins((int) DisplayUtil.toPixel(activity, 5), 0, (int) DisplayUtil.toPixel(activity, 20), 0);
			lp.gravity = Gravity.CENTER_VERTICAL;
			rtToggleIcon.setLayoutParams(lp);
			rtToggleIcon.setScaleType(ScaleType.FIT_XY);
			rtToggleIcon.setImageDrawable(enlargeIcon);
			if (rtDiagramMode == 0) {
				rtToggleIcon.setImageDrawable(shrinkIcon);
				rtTitleView.setTextColor(SkinUtility.getSkinColor(ThemeColors.titleHighlight));
			} else {
				rtToggleIcon.setImageDrawable(enlargeIcon);
				rtTitleView.setTextColor(titleTextColors);
			}
			rtTitleLayout.addView(rtToggleIcon);

			// Clicking the title row sends request 107 to the child in the chart slot. This only
			// happens once showSection has recorded that slot.
			rtTitleLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The child is not null-checked. The code relies on the recorded slot holding
					// the chart child.
					if (rtContainerId != -1) {
						Fragment f1 = getChildFragmentManager().findFragmentById(rtContainerId);
						f1.onActivityResult(107, 0, null);
					}
				}
			});
			// The title row is placed with the shared rowHeight, so every header row has the same
			// height.
			titleLayout.addView(rtTitleLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, rowHeight));
			/** 即時圖 Hint **/
			TextView hintTextView = new TextView(activity);
			// The hint view is created empty. Its text is set later by request 1009.
			hintText = hintTextView;
			hintTextView.setBackgroundColor(0xff2c3235);
			hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixel(activity, 10));
			hintTextView.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams rl_hintText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, rowHeight);
			rl_hintText.rightMargin = 10;
			rl_hintText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			titleLayout.addView(hintTextView, rl_hintText);
		} else if (sectionKey.equals(bestFiveKey)) {
			// The best-five header starts hidden and is shown only when one of the two branches
			// below builds the buy and sell columns.
			titleLayout.setVisibility(View.GONE);
			// A null marketType returns early, leaving the header hidden.
			if (stock.marketType == null)
				return;
			boolean hasOrder = false;
			// hasOrder becomes true when the menu codes contain 100026. Null codes leave it false.
			String[] funcIds = AppConfigHelper.getMenuCodes(activity, stock.type, stock.marketType, stock.code);
			if (funcIds != null)
				for (int j = 0; j < funcIds.length; j++) {
					if (funcIds[j].equals("100026"))
						hasOrder = true;
				}

			// The columns are built when marketType is "05" or when hasOrder is false. Each column
			// is half of screenWidth, for example 540 px each when the width is 1080.
			if (stock == null || stock.marketType == null || stock.marketType.equals("05") || !hasOrder) {
				TextView buy = new TextView(activity);
				buy.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixel(activity, 18));
				buy.setGravity(Gravity.CENTER);
				buy.setBackgroundColor(0xff990000);
				buy.setTextColor(Color.WHITE);
				buy.setText("委　買");
				buy.setIncludeFontPadding(false);
				titleLayout.addView(buy, new LayoutParams(screenWidth / 2, rowHeight));
				TextView sell = new TextView(activity);
				sell.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixel(activity, 18));
				sell.setGravity(Gravity.CENTER);
				sell.setBackgroundColor(0xff000099);
				sell.setTextColor(Color.WHITE);
				sell.setText("委　賣");
				sell.setIncludeFontPadding(false);
				sell.setWidth(1);
				RelativeLayout.LayoutParams rl_sell = new RelativeLayout.LayoutParams(screenWidth / 2, rowHeight);
				rl_sell.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				titleLayout.addView(sell, rl_sell);
				titleLayout.setVisibility(View.VISIBLE);
			} else if ("ZZ".equals(stock.type) || stock.marketType.equals("05")) {
				// This branch is reached only when hasOrder is true and marketType is not "05", so
				// only stock type "ZZ" reaches it. Any other stock leaves the header hidden.
				TextView buy = new TextView(activity);
				buy.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixel(activity, 18));
				buy.setGravity(Gravity.CENTER);
				buy.setBackgroundColor(0xff990000);
				buy.setTextColor(Color.WHITE);
				buy.setText("委　買");
				buy.setIncludeFontPadding(false);
				titleLayout.addView(buy, new LayoutParams(screenWidth / 2, rowHeight));
				TextView sell = new TextView(activity);
				sell.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixel(activity, 18));
				sell.setGravity(Gravity.CENTER);
				sell.setBackgroundColor(0xff000099);
				sell.setTextColor(Color.WHITE);
				sell.setText("委　賣");
				sell.setIncludeFontPadding(false);
				sell.setWidth(1);
				RelativeLayout.LayoutParams rl_sell = new RelativeLayout.LayoutParams(screenWidth / 2, rowHeight);
				rl_sell.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				titleLayout.addView(sell, rl_sell);
				titleLayout.setVisibility(View.VISIBLE);
			}

		} else if (sectionKey.equals(transactionDetailKey)) {
			// isTW is true only for type "ZZ" with marketType "01" or "02". It chooses which set
			// of column labels is shown.
			boolean isTW = false;
			// The null checks stop the equals calls from failing when the stock or its fields are
			// missing.
			if (stock != null && stock.marketType != null && stock.type != null)
				if ((stock.marketType.equals("01") || stock.marketType.equals("02")) && stock.type.equals("ZZ"))
					isTW = true;

			TextView rl_title_text1 = new TextView(activity);
			rl_title_text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixel(activity, titleTextSize));
			rl_title_text1.setGravity(Gravity.CENTER_VERTICAL);
			rl_title_text1.setBackgroundColor(0xff2c3235);
			rl_title_text1.setText(titleText);
			// The title fills the row, and the three column labels below sit over its right side.
			titleLayout.addView(rl_title_text1, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
			if (stock != null && stock.marketType != null && stock.type != null) {
				// Three labels are aligned to the right with right margins of 10, 10 + width/4 and
				// 10 + width/2. With screenWidth 1080 the margins are 10, 280 and 550.
				if (isTW) {
					TextView rl_title_text3 = new TextView(activity);
					rl_title_text3.setBackgroundColor(0xff2c3235);
					rl_title_text3.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixel(activity, 12));
					rl_title_text3.setGravity(Gravity.CENTER_VERTICAL);
					rl_title_text3.setText("總額(億)");
					RelativeLayout.LayoutParams rl_total = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, rowHeight);
					rl_total.rightMargin = 10;
					rl_total.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					titleLayout.addView(rl_title_text3, rl_total);

					TextView rl_title_text2 = new TextView(activity);
					rl_title_text2.setBackgroundColor(0xff2c3235);
					rl_title_text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixel(activity, 12));
					rl_title_text2.setGravity(Gravity.CENTER_VERTICAL);
					rl_title_text2.setText("漲跌");
					RelativeLayout.LayoutParams rl_text2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, rowHeight);
					rl_text2.rightMargin = 10 + screenWidth / 2 / 2;
					rl_text2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					titleLayout.addView(rl_title_text2, rl_text2);

					TextView rl_title_text4 = new TextView(activity);
					rl_title_text4.setBackgroundColor(0xff2c3235);
					rl_title_text4.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixel(activity, 12));
					rl_title_text4.setGravity(Gravity.CENTER_VERTICAL);
					rl_title_text4.setText("指數");
					RelativeLayout.LayoutParams rl_text4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, rowHeight);
					rl_text4.rightMargin = 10 + screenWidth / 2;
					rl_text4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					titleLayout.addView(rl_title_text4, rl_text4);
				} else {
					TextView rl_title_text3 = new TextView(activity);
					rl_title_text3.setBackgroundColor(0xff2c3235);
					rl_title_text3.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixel(activity, 12));
					rl_title_text3.setGravity(Gravity.CENTER_VERTICAL);
					rl_title_text3.setText("漲跌");
					RelativeLayout.LayoutParams rl_total = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, rowHeight);
					rl_total.rightMargin = 10;
					rl_total.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					titleLayout.addView(rl_title_text3, rl_total);

					TextView rl_title_text2 = new TextView(activity);
					rl_title_text2.setBackgroundColor(0xff2c3235);
					rl_title_text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixel(activity, 12));
					rl_title_text2.setGravity(Gravity.CENTER_VERTICAL);
					rl_title_text2.setText("單量");
					RelativeLayout.LayoutParams rl_text2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, rowHeight);
					rl_text2.rightMargin = 10 + screenWidth / 2 / 2;
					rl_text2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					titleLayout.addView(rl_title_text2, rl_text2);

					TextView rl_title_text4 = new TextView(activity);
					rl_title_text4.setBackgroundColor(0xff2c3235);
					rl_title_text4.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixel(activity, 12));
					rl_title_text4.setGravity(Gravity.CENTER_VERTICAL);
					rl_title_text4.setText("成交");
					RelativeLayout.LayoutParams rl_text4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, rowHeight);
					rl_text4.rightMargin = 10 + screenWidth / 2;
					rl_text4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					titleLayout.addView(rl_title_text4, rl_text4);
				}
			} else {
				// With no stock or no market or type fields, the labels used are the same as in
				// the isTW case.
				TextView rl_title_text3 = new TextView(activity);
				rl_title_text3.setBackgroundColor(0xff2c3235);
				rl_title_text3.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixel(activity, 12));
				rl_title_text3.setGravity(Gravity.CENTER_VERTICAL);
				rl_title_text3.setText("總額(億)");
				RelativeLayout.LayoutParams rl_total = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, rowHeight);
				rl_total.rightMargin = 10;
				rl_total.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				titleLayout.addView(rl_title_text3, rl_total);
				TextView rl_title_text2 = new TextView(activity);
				rl_title_text2.setBackgroundColor(0xff2c3235);
				rl_title_text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixel(activity, 12));
				rl_title_text2.setGravity(Gravity.CENTER_VERTICAL);
				rl_title_text2.setText("漲跌");
				RelativeLayout.LayoutParams rl_text2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, rowHeight);
				rl_text2.rightMargin = 10 + screenWidth / 2 / 2;
				rl_text2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				titleLayout.addView(rl_title_text2, rl_text2);
				TextView rl_title_text4 = new TextView(activity);
				rl_title_text4.setBackgroundColor(0xff2c3235);
				rl_title_text4.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixel(activity, 12));
				rl_title_text4.setGravity(Gravity.CENTER_VERTICAL);
				rl_title_text4.setText("指數");
				RelativeLayout.LayoutParams rl_text4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, rowHeight);
				rl_text4.rightMargin = 10 + screenWidth / 2;
				rl_text4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				titleLayout.addView(rl_title_text4, rl_text4);

			}
		} else if (sectionKey.equals(dealVolumeKey)) {
			// The title row is inflated into the header and attached to it, so v is the header
			// itself and the findViewById calls search it.
			LayoutInflater inflater = LayoutInflater.from(activity);
			View v = inflater.inflate(LayoutIds.item_stock_detail_deal_volume_title, titleLayout, true);
			dealVolumeTitle = ((TextView) v.findViewById(ViewIds.text));
			dealVolumeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixel(activity, titleTextSize));
			dealVolumeTitle.setText(titleText);
			// The container id is stored on the title so that request 1004 can refresh this slot
			// later.
			dealVolumeTitle.setTag(container_id);
			View line = v.findViewById(ViewIds.line);
			TextView expand_tv = (TextView) v.findViewById(ViewIds.expand_tv);
			expand_tv.setContentDescription("分價量表展開收合");
			sizeExpandView(line);
			sizeExpandView(expand_tv);
			expand_tv.setTag(container_id);
			updateExpandLabel(expand_tv, volumeOpen);
			// Flips the open state, saves it, resizes the slot and adds or removes the child
			// through refreshSection, then tells the parent with request 1003.
			expand_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is flipped before refreshSection, because getSectionHeight and
					// showSection read it.
					volumeOpen = !volumeOpen;

					int index = (int) v.getTag();
					EncryptedPreferences pref = new EncryptedPreferences(activity);
					pref.initDefault();
					pref.putBoolean("Volume_open", volumeOpen);

					refreshSection(sectionKey, index);
					// Set only when opening, which keeps one reload pending for the next request
					// 1003.
					volumeStateChanged = volumeOpen;
					updateExpandLabel((TextView) v, volumeOpen);
					getParentFragment().onActivityResult(1003, 0, null);
				}
			});
			TextView rangeHint = (TextView) v.findViewById(ViewIds.text2);
			rangeHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixel(activity, 10));
			rangeHint.setText("(取現價近100筆資料)");
			TextView go = (TextView) v.findViewById(ViewIds.go);
			sizeExpandView(go);
			go.setText("前往》");
			go.setSingleLine(true);
			// The "go" link is active only when the volume function is cached for this stock.
			boolean hasVolume = StockAppUtils.hasCachedFunction(activity, stock, dealVolumeFunctionId);
			if (hasVolume) {
				go.setTextColor(0xFFA3AEB2);
				go.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Before leaving, the parent gets request 102 and the offset is saved. The
						// grandparent then gets request 106 with "SelectCode" in the intent.
						getParentFragment().onActivityResult(102, 0, null);
						SettingsStore.extras.putInt(PrefKeys.SCROLL_VALUE, scrollView.scrollPosition);
						Intent intent = new Intent();
						intent.putExtra("SelectCode", "100030");
						getParentFragment().getParentFragment().onActivityResult(106, 0, intent);
					}
				});
			} else
				go.setTextColor(0xFF424749);
		} else if (sectionKey.equals(stockInfoMenuKey)) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			View v = inflater.inflate(LayoutIds.item_stock_detail_deal_volume_title, titleLayout, true);
			// Same inflated row as the volume header. Its title is stored separately so that
			// request 1004 can find the stock-info slot.
			stockInfoTitle = ((TextView) v.findViewById(ViewIds.text));
			stockInfoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixel(activity, titleTextSize));
			stockInfoTitle.setText(titleText);
			stockInfoTitle.setTag(container_id);

			View line = v.findViewById(ViewIds.line);
			TextView expand_tv = (TextView) v.findViewById(ViewIds.expand_tv);
			expand_tv.setContentDescription("盤後資訊展開收合");
			sizeExpandView(line);
			sizeExpandView(expand_tv);
			expand_tv.setTag(container_id);
			updateExpandLabel(expand_tv, stockInfoOpen);
			// Same toggle flow as the volume header, using the stock-info flag and the
			// "Stockinfo_open" preference.
			expand_tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					stockInfoOpen = !stockInfoOpen;
					int index = (int) v.getTag();
					EncryptedPreferences pref = new EncryptedPreferences(activity);
					pref.initDefault();
					pref.putBoolean("Stockinfo_open", stockInfoOpen);

					refreshSection(sectionKey, index);
					// As with volume, only opening leaves a reload pending for request 1003.
					stockInfoStateChanged = stockInfoOpen;
					updateExpandLabel((TextView) v, stockInfoOpen);
					getParentFragment().onActivityResult(1003, 0, null);
				}
			});
			TextView go = (TextView) v.findViewById(ViewIds.go);
			sizeExpandView(go);
			go.setSingleLine(true);
			go.setText("前往》");
			// Checked against stockInfoFunctionId. When the function is not cached, the link stays
			// dim and has no handler.
			boolean hasStockInfo = StockAppUtils.hasCachedFunction(activity, stock, stockInfoFunctionId);
			if (hasStockInfo) {
				go.setTextColor(0xFFA3AEB2);
				// Saves the scroll offset and loads the stock-info function through functionHost
				// with an event name built from the section key.
				go.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getParentFragment().onActivityResult(102, 0, null);
						SettingsStore.extras.putInt(PrefKeys.SCROLL_VALUE, scrollView.scrollPosition);
						Bundle customData = new Bundle();
						// For example, the event name is "NewStockDetail_StockInfoMenu".
						customData.putString("FunctionEvent", "NewStockDetail_" + stockInfoMenuKey);
						customData.putString("FunctionType", "EventManager");
						Bundle config = new Bundle();
						config.putBoolean("back", true);
						config.putInt("Stockinfo_Type", 0);
						config.putBoolean("isNewStockDetail", true);
						config.putParcelable("stkItem", stock);
						config.putInt("CompositeKey", compositeKey);
						customData.putBundle("Config", config);
						getActionBar().show();
						// The action bar is shown before the new function state loads.
						functionHost.loadState(customData);
					}
				});
			} else
				go.setTextColor(0xFF424749);
		} else {
			// The detail-quote section and any other key get a plain full-width title. For an
			// unknown key the text is null.
			TextView rl_title_text = new TextView(activity);
			rl_title_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixel(activity, titleTextSize));
			rl_title_text.setGravity(Gravity.CENTER_VERTICAL);
			rl_title_text.setBackgroundColor(0xff2c3235);
			rl_title_text.setText(titleText);
			titleLayout.addView(rl_title_text, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
		}
	}

	/**
	 * Open sections show the TITLE_CLOSE text in the muted color, and closed ones show
	 * TITLE_EXPAND in the accent color.
	 */
	private void updateExpandLabel(TextView label, boolean isOpen) {
		if (isOpen) {
			label.setText(layoutProperties.getProperty("TITLE_CLOSE"));
			label.setTextColor(0xFFA3AEB2);
		} else {
			label.setText(layoutProperties.getProperty("TITLE_EXPAND"));
			label.setTextColor(0xFF117EB9);
		}
	}

	/**
	 * Text views get the small text size, one eighth of the raw screen width and a full row
	 * height. Other views, such as the divider line, get half a row height.
	 */
	private void sizeExpandView(View expand_tv) {
		if (expand_tv instanceof TextView) {
			((TextView) expand_tv).setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
			// This uses the raw screen width, not the swapped screenWidth, so in landscape it is
			// one eighth of the long side. For example, 2000 / 8 = 250.
			expand_tv.getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity) / 8;
			expand_tv.getLayoutParams().height = rowHeight;
		} else
			expand_tv.getLayoutParams().height = rowHeight / 2;
		// The view is made visible after sizing, whatever its visibility was in the inflated
		// layout.
		expand_tv.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts the current chart mode as a mode change after 500 ms. Mode 2 is sent as 0→2 and mode 0
	 * as 2→0. Any other mode sends an empty bundle.
	 */
	private void sendWindowStatus() {
		rtDiagramMode = SettingsStore.extras.getInt(PrefKeys.RTD_STATUS);
		BaseBundle msgData = new Bundle();
		// rtDiagramMode is refreshed from the shared store first, so the message matches the saved
		// mode.
		if (rtDiagramMode == 2) {
			msgData.putInt("BEFORE_STATUS", 0);
			msgData.putInt("AFTER_STATUS", 2);
		} else if (rtDiagramMode == 0) {
			msgData.putInt("BEFORE_STATUS", 2);
			msgData.putInt("AFTER_STATUS", 0);
		}
		Message msg_windowStatus = new Message();
		msg_windowStatus.what = msgWindowStatus;
		msg_windowStatus.obj = msgData;
		// The 500 ms delay lets setupSections, which request 100 runs right after this, place the
		// chart before the message is handled.
		messageHandler.sendMessageDelayed(msg_windowStatus, 500);
	}

	/**
	 * Resizes one slot for its section and then places or removes its child. The container must
	 * exist in rootView.
	 */
	private void refreshSection(String sectionKey, int container_id) {
		View v = rootView.findViewById(container_id);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
		// The height is set before showSection, so a newly added child is laid out at the new
		// size.
		lp.height = getSectionHeight(sectionKey);
		showSection(container_id, sectionKey, 0);
	}

	/**
	 * Rebuilds headers and sections for the current stock, then posts msgRefreshAll so that every
	 * child shows its loading state after the rebuild's transactions.
	 */
	@Override
	public void showLoading() {
		setupTitles();
		setupSections();
		// The refresh is posted, so it runs after the fragment transactions committed above.
		messageHandler.sendEmptyMessage(msgRefreshAll);
	}

	/**
	 * Turns the three registered notifications into handler messages or parent calls. Other types
	 * are ignored.
	 */
	@Override
	public void onObserved(EnumSet.ObserverType type, Bundle customData, Bundle bundle) {
		// A pager-scroll notification needs "FRAME" in customData, and one without it is ignored.
		// customData itself must not be null.
		if (type == EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL) {
			String functionName = customData.getString("FRAME");
			if (functionName == null)
				return;

			Message scrollEvent = new Message();
			scrollEvent.what = msgEnableScroll;
			scrollEvent.obj = customData;
			messageHandler.sendMessage(scrollEvent);
		} else if (type == EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE) {
			// Flips the chart between modes 2 and 0 and saves the new mode in the shared store and
			// in the "NewStockDetail_RTDigram_Zoom" preference before posting the change. Any
			// other mode is kept and saved as it is, with an empty bundle.
			BaseBundle msgData = new Bundle();
			// For example, mode 2 becomes 0, and the bundle carries BEFORE_STATUS 2 and
			// AFTER_STATUS 0.
			int beforeStatus = rtDiagramMode;
			if (beforeStatus == 2) {
				msgData.putInt("BEFORE_STATUS", beforeStatus);
				rtDiagramMode = 0;
				msgData.putInt("AFTER_STATUS", rtDiagramMode);
			} else if (beforeStatus == 0) {
				msgData.putInt("BEFORE_STATUS", beforeStatus);
				rtDiagramMode = 2;
				msgData.putInt("AFTER_STATUS", rtDiagramMode);
			}
			// Saving to the shared store keeps getSectionHeight and sendWindowStatus in step with
			// this change.
			SettingsStore.extras.putInt(PrefKeys.RTD_STATUS, rtDiagramMode);
			EncryptedPreferences pref = new EncryptedPreferences(activity);
			pref.initDefault();
			pref.putInt("NewStockDetail_RTDigram_Zoom", rtDiagramMode);
			Message windowStatusMessage = new Message();
			windowStatusMessage.what = msgWindowStatus;
			windowStatusMessage.obj = msgData;
			messageHandler.sendMessage(windowStatusMessage);
		} else if (type == EnumSet.ObserverType.NEWSTOCKDETAIL_SCROLLY_NOTIFY) {
			// A scroll-notify event calls the parent with 102 and then 103. Unlike request 1002,
			// it saves the offset after both calls.
			getParentFragment().onActivityResult(102, 0, null);

			getParentFragment().onActivityResult(103, 0, null);

			SettingsStore.extras.putInt(PrefKeys.SCROLL_VALUE, scrollView.scrollPosition);
		}
	}

	/**
	 * Keeps scrollPosition and the shared SCROLL_VALUE in step with the scroll view. On each
	 * change of y, the parent gets request 100 with the new offset.
	 */
	private StockDetailScrollView.ScrollViewListener scrollListener = new StockDetailScrollView.ScrollViewListener() {
		@Override
		public void onScrollChanged2(StockDetailScrollView scrollView, int x, int y, int oldx, int oldy) {
			// Only vertical changes count. Repeated events with the same y do not notify the
			// parent again.
			if (y != scrollView.scrollPosition) {
				scrollView.scrollPosition = y;
				SettingsStore.extras.putInt(PrefKeys.SCROLL_VALUE, y);
				// The parent is null-checked because the fragment can be detached while scroll
				// events still arrive.
				BaseStockFragment f = (BaseStockFragment) getParentFragment();
				if (f != null)
					f.onActivityResult(100, scrollView.scrollPosition, null);
			}
		}
	};

}
