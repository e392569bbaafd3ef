package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import favorite.FinanceSpeaker;
import app.net.Listener;
import app.net.ResponseHandler;
import app.plugin.StatusQuery;

import java.util.ArrayList;

/**
 * Fragment for a finance list screen that also implements StatusQuery. Every field below starts at
 * its Java default (null, 0, 0.0 or false) until code assigns it.
 */
public class FinanceListFragment extends BaseStockFragment implements StatusQuery{

	private GroupListAdapter customAdapter;
	private String currentGroupKey;
	private DratetoButton nextButton;
	/**
	 * Arrays start null, not empty. Code that reads their length before they are assigned throws
	 * NullPointerException.
	 */
	private String[] groupCodes;
	private DratetoButton previousButton;
	private Handler delayHandler;
	private androidx.core.widget.ScrollerCompat dataScroller;
	private androidx.core.widget.ScrollerCompat listScroller;
	private FinanceListExpanableListView listView;
	private FinanceSpeaker speaker;
	private StockGroupAdapter adapter;
	private TextView titleView;
	private TextView subtitleText;
	private FinanceDataLayout dataLayout;
	private LinearLayout contentLayout;
	private MultipleOrientationSlidingDrawer slidingDrawer;
	private boolean isOption;
	private String[] internationalCodes;
	private boolean isFutures;
	private String[] internationalNames;
	private boolean isCodeDisplay;
	private String currentCode;
	private String currentName;
	private ImageView downArrow;
	private ImageView descriptionArrow;
	/**
	 * Both page counters start at 0, so the first page index is 0 until something else is
	 * assigned.
	 */
	private int currentPage;
	private RelativeLayout headerLayout;
	private String[] codeList;
	private Bundle checkedBundle;
	private Bundle pendingArgs;
	private String lastCode;
	private Bundle extras;
	/**
	 * Every item list starts null. Each must be created before items are added or it is iterated.
	 */
	private ArrayList<STKItem> backupItems;
	private String groupId;
	private String custom_key;
	private String[] alertKeys;
	private Bundle arguments;
	private String[] columnNames;
	private String[][] tableData;
	private String[] customKeys;
	private String[] customInternationalCodes;
	private LinearLayout bottomLayout;
	private int pageIndex;
	private String[] groupNamesList;
	private String[] columnKeys2;
	private ArrayList<STKItem> allItems;
	private View headerView;
	private ArrayList<STKItem> allItems2;
	private View actionBarView;
	private ArrayList<STKItem> displayItems;
	private TextView titleNameText;
	private ArrayList<STKItem> customItems;
	private CustomDialog backDialog;
	private int groupCount;
	private ExpandableListView expandableListView;
	private Bundle stateBundle;
	private HorizontalScrollView headerScroll;
	/**
	 * TAG, DEBUG and every MSG_ constant are blank finals. Each constructor must assign each one
	 * exactly once or the class does not compile, and none can change afterwards.
	 */
	private final String TAG;
	private final boolean DEBUG;
	/**
	 * Message codes are told apart only by their int values. If two of them share a Handler, they
	 * need distinct values or their messages cannot be distinguished.
	 */
	private final int MSG_REFRESH_LIST;
	private final int MSG_DISMISS_PROGRESS;
	private final int MSG_ADD_CUSTOM;
	private final int MSG_NOTIFY_LIST;
	private final int MSG_NOTIFY_CUSTOM;
	private final int MSG_REMOVE_PUSH;
	private final int MSG_SCROLL_TOP;
	private final int MSG_STOP_REFRESH;
	private final int MSG_HIDE_REFRESH_BAR;
	private final int MSG_LOAD_GROUP;
	private final int MSG_BUILD_ADAPTER;
	private final int MSG_REFRESH_DATA;
	private final int MSG_INVALIDATE_HOLDER;
	private final int MSG_OPEN_DETAIL;
	private final int MSG_RESTORE_SCROLL;
	private final int MSG_RESET_LIST;
	private final int MSG_PULL_DOWN;
	private final int MSG_CHECK_RESULT;
	private final int MSG_SHOW_TOAST;
	private final int MSG_NO_MATCH_DIALOG;
	private final int MSG_TIMEOUT_DIALOG;
	private final int MSG_SCROLL_TAB;
	private final int MSG_ALT_SCROLL_RESTORE;
	private final int MSG_REMOVE_CUSTOM;
	private final int MSG_SHOW_PROGRESS;
	private final int MSG_UPDATE_HEADER;
	private final int MSG_UPDATE_TITLE;
	private final int MSG_SWITCH_PAGE;
	private int pageCount;
	private boolean eventFlag;
	/**
	 * This is a blank final, like SCROLL_DELAY_MS, CHECK_INTERVAL_MS and HEADER_COLUMN_COUNT. It
	 * is fixed once the constructor finishes.
	 */
	private final int MAX_ITEMS_PER_PAGE;
	private boolean animateUpdates;
	private boolean hasCustomList;
	private int columnWidth;
	private int cacheSize;
	private final int SCROLL_DELAY_MS;
	private int customSelectedIndex;
	private int columnWidth2;
	private int count;
	private int colIndex;
	private boolean dataReady;
	private String accumulatedText;
	private boolean firstLoad;
	/**
	 * Both bounds start at 0.0, so a range computed before real values arrive has zero width.
	 */
	private double minValue;
	private double maxValue;
	private boolean dataLoaded;
	private int selectedIndex;
	private boolean hasData;
	/**
	 * This array starts null, so each header view slot exists only after the array is created.
	 */
	private TextView[] headerTextViews;
	private final int CHECK_INTERVAL_MS;
	private final int HEADER_COLUMN_COUNT;
	private boolean inverted;
	private boolean isCompact;
	private boolean crossExchangeSwitch;
	private boolean isFirstLoad;
	private boolean isSliding;
	private boolean autoRefresh;
	private boolean refreshing;
	private boolean hasFilter;
	private int editingRow;
	private int colIndex2;
	private int errorCode;
	private boolean isCollapsed;
	private boolean customFilter;
	private boolean headerExpanded;
	private boolean drawerOpenPending;
	private int gridOffset;
	private boolean layoutReady;
	private int drawerItemId;
	private int firstVisibleGroup;
	private int lastVisibleGroup;
	private int scrollOffsetX;
	private int scrollOffsetY;
	private boolean pushRegistered;
	/**
	 * These two fields have package access, unlike the private fields around them. Any class in
	 * com.drateto.function can read or replace them directly.
	 */
	String[] groupKeys;
	String[] groupNames;
	private String errorMessage;
	private boolean needsRefresh;
	private boolean isVisible;
	private boolean isPaused;
	private boolean isResumed;
	private boolean pendingUpdate;
	private boolean listLocked;
	private int lastFirstVisible;
	private int lastTopOffset;
	private String marketType;
	private int marketIndex;
	/**
	 * Listeners and handlers start null. Any path that uses them before they are assigned throws
	 * NullPointerException.
	 */
	private Listener customQueryListener;
	private Listener internationalQueryListener;
	private ResponseHandler pushListener;
	private Handler uiHandler;
	private Handler uiHandler2;
	private Handler backgroundHandler;
	private ExpandableListView.OnGroupClickListener groupClickListener;
	private ExpandableListView.OnChildClickListener childClickListener;
	private Handler customCountHandler;
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
}
