package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import favorite.FinanceSpeaker;
import app.finance.StockBatch;
import app.net.Listener;
import app.net.ResponseHandler;

import java.util.ArrayList;

/**
 * Fragment that keeps the state of a paged, sortable, expandable finance list. Every field is
 * per-instance, so a new fragment instance starts from Java defaults, not from an earlier one's
 * values.
 */
public class FinanceListManager extends BaseStockFragment {
    private DratetoButton nextPageButton;
    private String[] filterNames;
    private DratetoButton lastPageButton;
    private FinanceListExpanableListView listView;
    private StockListAdapter financeAdapter;
    private HorizontalScrollView scrollView;
    private TextView titleView;
    private TextView titleViewCountText;
    private StockBatch stockBatchData;
    private FinanceSpeaker financer;
    private FinanceDataLayout financeDataLayout;
    private ArrayList<NCData> ncDataList;
    private RelativeLayout titleLayout;
    private String[] code;
    private LinearLayout stockBtnLayout;
    private MultipleOrientationSlidingDrawer drawer;
    private boolean leftAble;
    private boolean rightAble;
    private String[] name;
    private boolean clickInside;
    private String[] optionValue;
    private String[] customListId;
    private String sortColumn;
    private String sortType;
    private ImageView upButton;
    private ImageView downButton;
    private int pageIndex;
    private ScrollerCompat scrollCoordinator;
    private Bundle packageBundle;
    private Bundle postData;
    private Bundle postSpecifiedData;
    private ArrayList<STKItem> contentItem;
    private String actionGetHot;
    private String stockList;
    private String[] titleNames;
    private String[] titleCodes;
    private String keyword;
    private String[] groupNames;
    private String[][] customerList;
    private String[] groupCodes;
    private int startIndex;
    private LinearLayout titleBtnLayout;
    private String[] marketCodes;
    private Bundle bundleBroker;
    private NCData ncData;
    private ArrayList<STKItem> subContentItem;
    private View view;
    private ArrayList<STKItem> customContentItem;
    private View listHeader;
    private ArrayList<STKItem> topItems;
    private TextView drawerText;
    private ArrayList<STKItem> flatTopItems;
    private CustomDialog dialog;
    private int drawerState;
    private ExpandableListView groupListView;
    private Bundle chartArguments;
    private GroupListAdapter groupAdapter;
    private String userGroup;
    /**
     * The final fields below have no initializer here, so Java requires each constructor to assign
     * every one of them exactly once. A constructor that skips one will not compile.
     */
    private final String tag;
    private final boolean debug;
    /**
     * These message codes are read by the handlers declared at the end of the class. Keep them
     * distinct, or two kinds of message will be handled alike.
     */
    private final int whatQuery;
    private final int whatUpdate;
    private final int whatSort;
    private final int whatRefresh;
    private final int whatPageUp;
    private final int whatPageDown;
    private final int whatExpand;
    private final int whatCollapse;
    private final int whatShowDialog;
    private final int whatDismissDialog;
    private final int whatLoadData;
    private final int whatLoadMore;
    private final int whatError;
    private final int whatTimeout;
    private final int whatScroll;
    private final int whatSelect;
    private final int whatLongPress;
    private final int whatClick;
    private final int whatPush;
    private final int whatNotify;
    private final int whatReset;
    private final int whatFilter;
    private final int whatSwitchMarket;
    private final int whatSwitchGroup;
    private final int whatOpenDrawer;
    private final int whatCloseDrawer;
    private final int whatDone;
    private int endIndex;
    private boolean isInitiate;
    private final int limitPerGroup;
    private boolean individualFlag;
    private String userId;
    private boolean isOversea;
    private int count;
    private int lastIndex;
    private final int limitForGroups;
    private int columnCount;
    private int onLongPressedGroupIndex;
    private int onLongPressedChildIndex;
    private int listCount;
    private boolean clickCustomGroup;
    private boolean sortOn;
    private double touchStartX;
    private double touchStartY;
    private boolean viewChangeFlag;
    private int fontSize;
    private boolean pageBackSort;
    private int pageCount;
    private TextView[] titleTextViews;
    private final int leadingPadding;
    private final int trailingPadding;
    /**
     * This is a boxed Boolean, so it can be null as well as true or false. Unboxing it while it is
     * null throws a NullPointerException, so check for null before using it as a plain boolean.
     */
    private Boolean isSortAsc;
    private boolean refreshAble;
    private boolean disabledTouch;
    private boolean deleteRefresh;
    private boolean handleHorn;
    private boolean nextPageAble;
    private boolean prevPageAble;
    private boolean listFirstLoad;
    private int dividerColor;
    private int borderColor;
    private int headerColor;
    private boolean customerListFlag;
    private int textColor;
    private boolean hitCode;
    private boolean hitGroup;
    private boolean isSender;
    private boolean isShowFakeStockItemType;
    private int hintColor;
    private boolean tryPlay;
    private int textSize;
    private int secondTextSize;
    private int buttonColor;
    private int paraColor;
    private int xOffset;
    private boolean sortFieldChanged;
    /**
     * These two arrays have package access rather than private, so other classes in
     * com.drateto.function can read and replace them directly.
     */
    String[] categoryCodes;
    String[] categoryNames;
    private String categoryCode;
    private boolean isPushing;
    private boolean isQuerying;
    private boolean isScrolling;
    private boolean isLoading;
    private int hornType;
    private boolean visibleToUser;
    private boolean resumed;
    private String pushDate;
    private int lastVisibleItem;
    private int screenWidth;
    private int lastScreenWidth;
    private ResponseHandler chartHandler;
    private ResponseHandler listHandler;
    private Listener pushListener;
    /**
     * All of these handlers are plain fields. Nothing here ties them to the fragment's lifecycle,
     * so messages already posted can still run after the view is gone.
     */
    private Handler handler;
    private Handler defaultHandler;
    private Handler restoreHandler;
    private Handler chartUpdateHandler;
    private ExpandableListView.OnGroupClickListener groupClickListener;
    private ExpandableListView.OnChildClickListener childClickListener;
    private Handler queryHandler;
    private Handler pushHandler;
}
