/*
 * Fetches one page of products over the "S" query channel and shows them as rows. Each row has a
 * fixed name column and data columns that scroll sideways together, and the screen offers paging,
 * refresh, sorting and a per-row action dialog. loadStockOptionList sends a query built from wp;
 * its reply fills mWarrantTable and the column titles, widths and edges, buildRows copies the
 * table into mRow and mContentValues, and uiHandler then builds the adapter and title row. The
 * header strip and every row share one ScrollerCompat and the offset mScrollX. Sorting goes
 * through sortHandler, which sorts the table in place and rebuilds the rows.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import app.navigation.StockAppUtils;
import app.navigation.PopupHelper;
import app.navigation.BehaviorUtility;

import app.dialog.DialogHelper;

import app.plugin.PluginRegistry;

import app.net.Record;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;

import app.events.ProductListParser;

import app.telegram.QueryBuilder;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.StockWarrantTextView;
import com.drateto.widget.WarrantFeatureDialog;

import theme.ThemeColor;

import app.expandable.ColumnNames;
import warrant.WarrantRow;
import app.expandable.WarrantTable;

import java.util.ArrayList;

/**
 * Subclasses must assign mView inside addStockTableHeader, because onCreateView looks up the title
 * strip and the list in mView right after that call and returns mView as the fragment's view.
 */
public abstract class BaseStockOptionList extends BaseStockFragment {

	private ArrayList<STKItem> mItemSet = null;
	private Bundle mPBundle = null;
	private Bundle mNBundle = null;
	/**
	 * Holds the number of data columns once a reply is parsed, and is also saved and restored with
	 * the instance state; buildRows copies indexes 0 to mCount of each row's values, so every
	 * content row has mCount + 1 entries.
	 */
	private int mCount = 0;
	private String stockOptionList;
	/**
	 * Query parameters for the list, including the zero-based page and the page size. onCreateView
	 * replaces whatever onCreate restored with the copy in the config bundle, and the paging menu
	 * changes its page before reloading.
	 */
	protected WarrantParameter wp = null;
	
	private String titleStockOptionName;
	/**
	 * Page count from the last reply, the item count divided by the page size and rounded up;
	 * buildOptionItems compares wp's page against it to choose the menu.
	 */
	private int mMaxPage;
	private CustomDialog stockOptionPopUpDialog = null;
	/**
	 * Written by buildOptionItems each time the menu is built and read by nextActionIndex when an
	 * item is picked, so both see the same menu layout.
	 */
	private FunctionState mOptionSet =  FunctionState.DEFAULT;
	/**
	 * sortHandler flips this flag just before sorting, and a click on a different column resets it
	 * to true first. Traced: a first click sets true, applySort draws the down arrow, sortHandler
	 * flips to false and sorts with direction 1; a second click on the same column draws the up
	 * arrow, flips to true and sorts with direction 0.
	 */
	private boolean mSortASCFlag =  true;
	/**
	 * 16 for the product title, 17 for a data title, 0 before any sort; applySort does nothing for
	 * 0.
	 */
	private int mSortType = 0;
	/**
	 * Title view of the last sort. applySort finds the arrow's view through its tag, and a reload
	 * replays the sort whenever this is set.
	 */
	private View sortColumn =  null;
	protected int pageNumber =  0;
	
	/**
	 * Group position of the row last touched, taken from the view id getGroupView assigns; -1
	 * until any row is touched, which makes onStopScroll ignore taps.
	 */
	private int movingSelected = -1;
	
	protected String[] mTypeName;
	
	private View actionbarView;
	protected View mView = null;
	private int columnUnitWidth;
	
	private TextView[] mColumnName = new TextView[5];
	/**
	 * Title of the fixed product column; clicking it sorts with type 16.
	 */
	TextView mColumnNameH;	
	protected Spinner mStockOption_TypeSpinner;
	
	/**
	 * Parsed reply. buildRows reads it row by row, and sortHandler sorts it in place before the
	 * rows are rebuilt.
	 */
	private  WarrantTable mWarrantTable;
	protected TextView mWFTypeNumber;
	/**
	 * Shared by the header strip and every row's data layout. It is created once and reused across
	 * reloads, so the header and all rows read the same fling position.
	 */
	private ScrollerCompat mScroller;
	private int mRowCount =  0;
	/**
	 * Horizontal offset of the data columns, kept by the scroll listener and applied to each row
	 * as it is bound, so recycled rows line up with the header strip.
	 */
	private int mScrollX =  0;
	private FinanceListExpanableListView mExpandableListView;
	/**
	 * Header strip of data column titles; it scrolls by the same amounts as the rows' data
	 * layouts.
	 */
	private FinanceDataLayout mRight08ColumnDataLayout;
	/**
	 * Largest horizontal offset: the data columns' total width minus the screen width, plus the
	 * fixed column's width.
	 */
	private int mMaxScrollWidth =  0;
	
	/**
	 * Sum of all data column widths; the header strip and each row's data layout are made this
	 * wide.
	 */
	private int mColumnWidthSum =  0;
	/**
	 * Width of the fixed product column at the left. It sizes the column's title and each row's
	 * name cell, and onStopScroll subtracts it to turn a tap's x into a data column offset.
	 */
	private int mColumnWidthA =  0;
	private GroupListAdapter mAdapter;
	/**
	 * Per-column widths and left edges, both filled by the same loop in loadStockOptionList and
	 * handed to each row's text view to draw its cells.
	 */
	private int[] mWidth = null;
	private int[] mPosition2 = null;
	private String[] mName;
	/**
	 * One entry per group; getGroupCount reads its length, so the list stays empty until buildRows
	 * has run.
	 */
	private WarrantRow[] mRow;
	
	
	/**
	 * Per row, the values the row's text view draws, which are the first mCount + 1 entries of
	 * that row's values array.
	 */
	private String[][] mContentValues;
	
    /**
     * Where the current touch went down, compared in onStopScroll to tell a tap from a drag.
     */
    private float mTouchX = 0, mTouchY = 0;
    
    private String responseText;
    private String lastSearch =  "";
    
 	//handler message setting
 	private final int MESSAGE_LOAD_STOCKOPTIONLIST = 0x00;
 	private final int MESSAGE_SETUP_LIST = 0x02;
 	private final int MESSAGE_SET_LIST_ADAPTER = 0x03;
 	private final int MESSAGE_NOTIFY_LIST_ADAPTER = 0x04;
 	private final int MESSAGE_SORT_LIST = 0x05;
 	
 	/**
 	 * Created in a field initializer, so it uses the looper of the thread constructing the
 	 * fragment; sortHandler is built the same way and shares that looper, which keeps their
 	 * messages in send order.
 	 */
 	private Handler uiHandler = new Handler(new Handler.Callback() {
 		@Override
 		public boolean handleMessage(Message msg) {
 			// Messages that arrive while paused are dropped rather than kept for later, and the
 			// progress indicator is not dismissed for them.
 			if(paused)
 				return false;
 			
 			switch (msg.what) {
 			// Order matters: setupList sizes the header strip and queues the adapter,
 			// buildTitleRow then fills the strip with the new titles, and loadWfTypes runs the
 			// subclass hook last.
 			case MESSAGE_LOAD_STOCKOPTIONLIST:
 				setupList();
 				buildTitleRow();
 				loadWfTypes();
 				
 				
 				// Replays the last sort on the new data, and the flip here offsets the flip in
 				// sortHandler. After a first click the flag rests at false; here it becomes true,
 				// applySort draws the down arrow again, and sortHandler turns it back to false and
 				// sorts with direction 1, as before.
 				if(sortColumn != null){
 					mSortASCFlag = !mSortASCFlag;
 					applySort(mSortType,sortColumn.getId());
 				}
 				break;
 			case MESSAGE_NOTIFY_LIST_ADAPTER:
 				mAdapter.notifyDataSetChanged();
 				break;
 			case MESSAGE_SETUP_LIST:
 				functionHost.dismissProgress();
 				break;
 			case MESSAGE_SET_LIST_ADAPTER:
 				mExpandableListView.setAdapter(mAdapter);
 				break;
 			}
 			
 			// Together with the MESSAGE_SETUP_LIST case, this hides the progress exactly once for
 			// every message that gets past the paused check.
 			if(msg.what != MESSAGE_SETUP_LIST)
 				functionHost.dismissProgress();
 			
 			return false;
 		}
 	});
 	
 	/**
 	 * Delegates to the subclass, which must inflate the layout into mView.
 	 */
 	private void addHeader(LayoutInflater inflater, ViewGroup container){
 		this.addStockTableHeader(inflater, container);
 	}
 	
 	protected abstract void addStockTableHeader(LayoutInflater inflater, ViewGroup container);
 	
	@Override
	protected void onDataReceived(Record response) {
		// Only a record named "S" whose count is zero starts a load; any other record is ignored.
		if (response.count == 0 && response.name.equals("S")) {
	        loadStockOptionList();
		}
	}

	/**
	 * The item set is stored as a simple string and turned back into STKItem objects in onCreate.
	 * wp goes in through putSerializable, so WarrantParameter has to stay Serializable.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putString("ItemSetString", STKItem.getSimpleListString(mItemSet));
		savedInstanceState.putBundle("mPosition", mPBundle);
		savedInstanceState.putBundle("mName", mNBundle);
		savedInstanceState.putInt("count", mCount);
		savedInstanceState.putSerializable("parameter", wp);
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		float screenWidth = DisplayUtil.getScreenWidth(activity);
		float screenHeight = DisplayUtil.getScreenHeight(activity);
		
		// Row and data layout heights are initialised from the screen size before any view of this
		// screen is created.
		FinanceRowLayout.initHeights(activity, screenWidth, screenHeight);
		FinanceDataLayout.initHeights(activity, screenWidth, screenHeight);
		
		this.layoutProperties = AppConfigHelper.loadLayoutProperties(this.activity);
		this.stringProperties = AppConfigHelper.loadStringProperties(this.activity);

		stockOptionList = configBundle.getString("StockOptionListTitle");
		
		// Restored only on recreation; on a first start these fields keep their initial values.
		if (savedInstanceState != null) {
			mItemSet 		= STKItem.simpleStringToSTKItemList( savedInstanceState.getString("ItemSetString"));
			mPBundle 		= savedInstanceState.getBundle("mPosition");
			mNBundle 		= savedInstanceState.getBundle("mName");
			mCount 			= savedInstanceState.getInt("count");
			wp = (WarrantParameter) savedInstanceState.getSerializable("parameter");
		}
		
		// The array is resized to the number of entries of the warrant list's column titles, replacing the initial
		// size of 5.
		mColumnName = new TextView[ColumnNames.columnTitles.length];
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.shouldRegister = true;
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		columnUnitWidth = (int)(DisplayUtil.getScreenWidth(activity)/6);
		this.titleStockOptionName = layoutProperties.getProperty("WARRANT_TITLE_NAME", "");
			wp = (WarrantParameter) configBundle.getSerializable("StockOptionParam");
		
		// The stock index picks the action bar layout, and setupActionBar branches on the same
		// test because the two layouts use different view ids; the two checks must stay in step.
		if(CommonInfo.stockIndex ==3){
			actionbarView = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
		}else
			actionbarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
		// Runs after actionbarView is inflated and installs it as the custom action bar view.
		setupActionBar();
		
		// mView is only set by this call, so the view lookups below must follow it.
		addHeader(inflater, container);
			mRight08ColumnDataLayout = (FinanceDataLayout)mView.findViewById(R.id.warrant_list_title_column_data);
		mExpandableListView = (FinanceListExpanableListView)mView.findViewById(R.id.warrant_list_expanablelistview);
		
		this.functionHost.setCancelable(true);
		
		return mView;
	}

	@Override
	public void onResume(){
		super.onResume();
		// The list is fetched only when a query parameter exists and the "S" channel can be used.
		// Otherwise onDataReceived triggers the load later.
		if (wp != null && NetworkManager.getInstance().isConnected("S")) {
			loadStockOptionList ();
		}
	}
	
	private void setupActionBar() {
			// Only the custom view is shown, in place of the standard title and home options.
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(actionbarView);
			
			View btn_action_bar_left;
			View btn_action_bar_right;
			
		if(CommonInfo.stockIndex == 3){
			TextView tv = (TextView)actionbarView.findViewById(R.id.text);
			btn_action_bar_left = (Button)actionbarView.findViewById(R.id.left);
			btn_action_bar_left.setBackgroundResource(R.drawable.btn_back_2);
			btn_action_bar_right = actionbarView.findViewById(R.id.right);
			((Button)btn_action_bar_right).setText(this.layoutProperties.getProperty("FUNCTION", "功能"));
			
			tv.setTextColor(Color.WHITE);
			tv.setText(stockOptionList);
		}else{
			DratetoTextView tv = (DratetoTextView)actionbarView.findViewById(R.id.actionbar_title);
			tv.setTextSize(DisplayUtil.dpToPx(activity, 20));
			tv.setGravity(Gravity.CENTER);
			tv.setText(stockOptionList);
			
			btn_action_bar_left = actionbarView.findViewById(R.id.actionbar_left);
			((DratetoActionBarButton)btn_action_bar_left).setText(this.layoutProperties.getProperty("BACK", ""));
			btn_action_bar_right = actionbarView.findViewById(R.id.actionbar_right);
			btn_action_bar_right.setVisibility(View.VISIBLE);
			((DratetoActionBarButton)btn_action_bar_right).setText(this.layoutProperties.getProperty("FUNCTION", "功能"));
		}
			
			
			// The menu is built anew on each press, so its items reflect the current page.
			// buildOptionItems also records which layout it chose in mOptionSet for the item
			// handler below.
			btn_action_bar_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					stockOptionPopUpDialog = DialogHelper.createListDialog(activity, buildOptionItems(), layoutProperties.getProperty("FUNCTION_ITEMS", "功能選項"), true, new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Dismissed before acting, so the menu is gone before a reload shows
							// its progress.
							stockOptionPopUpDialog.dismiss();
							
							// Pages are zero based. Traced with three pages while on page 1: the
							// menu reads previous, next, refresh; picking position 1 maps to
							// action 1, the page becomes 2 and the list reloads.
							switch(nextActionIndex(mOptionSet, position)){
							
							//上一頁
							case 0:
								wp.setPage(wp.getPage()-1);
								loadStockOptionList();
								break;
							
							//下一頁
							case 1:
								wp.setPage(wp.getPage()+1);
								loadStockOptionList();
								break;
								
							//重新整理
							case 2:
								loadStockOptionList();
								break;
							}
							
						}
					});
					stockOptionPopUpDialog.show();
				}
			});
			
			btn_action_bar_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Leaves through the parent fragment manager's back stack rather than
					// finishing the activity.
					getParentFragmentManager().popBackStack();

				}
			});
			
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// Tells the publisher to clear "P", then drops any queued uiHandler messages so none
		// reaches views after destruction.
		PublishTelegram.getInstance().sendClearMessage("P");
		uiHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Builds the header from mName, mWidth and mColumnWidthA, so it may only run after a reply has
	 * filled them. Each data title gets tag "topTitle_i" and id i. applySort and
	 * setupDefaultUpDownArrow find the titles again by that tag, and the id is the column index
	 * passed to the sort.
	 */
	private void buildTitleRow() {
		FinanceRowLayout mFinanceRowLayout = (FinanceRowLayout)mView.findViewById(R.id.warrant_list_main_title);
		mFinanceRowLayout.setIsV3Version(true);
		mFinanceRowLayout.setIsTitle(true);
		mFinanceRowLayout.updateHeight();
		mFinanceRowLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.TITLE_BACKGROUND));
		
		// Fixed product title, sized to mColumnWidthA; the subclass adjusts its layout params
		// before they are applied.
		mColumnNameH = (TextView)mView.findViewById(R.id.warrant_list_title_column_name);
		LinearLayout.LayoutParams par = (LinearLayout.LayoutParams)mColumnNameH.getLayoutParams();
		par.width = mColumnWidthA;
		par.gravity = Gravity.CENTER;
		
		styleTitleColumn(par);
		
		mColumnNameH.setLayoutParams(par);
		
		// A failure while fitting the text is printed, and the title keeps its inflated text.
		try {			
			DisplayUtil.setTextFit(mColumnNameH, layoutProperties.getProperty("STKOPLIST_PRODUCT", ""),  mColumnWidthA, DisplayUtil.dpToPx(activity, 18));
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		mColumnNameH.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Choosing another title, or switching between the product and data titles, resets
				// the flag to true. The first sort of a newly chosen column therefore always runs
				// in the same direction.
				if(v != sortColumn || mSortType != 16)
					mSortASCFlag = true;
				
				sortColumn = v;
				mSortType = 16;
				applySort(mSortType, 0);
			}
		});
		
		RelativeLayout layoutColumn = null;
		RelativeLayout.LayoutParams parDevLine = null;
		TextView txtColumn;
		RelativeLayout.LayoutParams parColumn = new RelativeLayout.LayoutParams(mColumnWidthA, DisplayUtil.dpToPx(activity, 32));
		LinearLayout.LayoutParams parLay = null;
		
		// Every reload builds the title row again, so the previous titles go first.
		mRight08ColumnDataLayout.removeAllViews();
		for(int i = 0; i < mName.length; i++) {
			layoutColumn = new RelativeLayout(activity);
			txtColumn = new TextView(activity);
			txtColumn.setGravity(Gravity.CENTER);
			DisplayUtil.setTextFitColor(txtColumn, mName[i], mWidth[i], DisplayUtil.dpToPx(activity, 18), Color.WHITE);
			txtColumn.setTag("topTitle_"+i);
			txtColumn.setId(i);
			txtColumn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(v != sortColumn || mSortType != 17)
						mSortASCFlag = true;
					
					sortColumn = v;
					mSortType = 17;
					applySort(mSortType, v.getId());
				}
			});
			
			// Each title is centred in a cell exactly as wide as its data column, so titles line
			// up with the cells below.
			parColumn = new RelativeLayout.LayoutParams(mWidth[i], DisplayUtil.dpToPx(activity, 32));
			parColumn.addRule(RelativeLayout.CENTER_IN_PARENT);
			layoutColumn.addView(txtColumn, parColumn);
			
			parDevLine = new RelativeLayout.LayoutParams(mWidth[i]-10,DisplayUtil.dpToPx(activity, 3));
			parDevLine.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			parDevLine.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			parLay = new LinearLayout.LayoutParams(mWidth[i], DisplayUtil.dpToPx(activity, 32));
			// Cells are added left to right in index order, so cell i starts at mPosition2[i]
			// within the strip.
			mRight08ColumnDataLayout.addView(layoutColumn, parLay);
		}
	}
	
	/**
	 * Copies every table row into a WarrantRow: named fields, an indexed values array, and a
	 * colour per value. In values, index 0 is the name, 1 the type name, 7 the underlying code,
	 * and the other indexes hold the column of the same number.
	 */
	private void buildRows(){
		mRow = new WarrantRow[mRowCount];
		for(int i = 0; i < mRowCount ; i++) {
			mRow[i] = new WarrantRow();

			mRow[i].code = mWarrantTable.getItem(i).getCode();
			mRow[i].name = mWarrantTable.getName(i);
			mRow[i].shortName = mWarrantTable.getShortName(i);
			mRow[i].typeName = mWarrantTable.getTypeName(i);
			mRow[i].column2 = mWarrantTable.getItem(i).getColumn2();
			mRow[i].column3 = mWarrantTable.getItem(i).getColumn3();
			mRow[i].column4 = mWarrantTable.getItem(i).getColumn4();
			mRow[i].column5 = mWarrantTable.getItem(i).getColumn5();
			mRow[i].column6 = mWarrantTable.getItem(i).getColumn6();
			mRow[i].stockStyle = mWarrantTable.getItem(i).getUnderlyingCode();
			mRow[i].stockId = mWarrantTable.getItem(i).getStockId();
			mRow[i].column8 = mWarrantTable.getItem(i).getColumn8();
			mRow[i].column9 = mWarrantTable.getItem(i).getColumn9();
			mRow[i].column10 = mWarrantTable.getItem(i).getColumn10();
			mRow[i].column11 = mWarrantTable.getItem(i).getColumn11();
			mRow[i].column12 = mWarrantTable.getItem(i).getColumn12();
			mRow[i].column13 = mWarrantTable.getItem(i).getColumn13();
			mRow[i].column14 = mWarrantTable.getItem(i).getColumn14();
			mRow[i].column15 = mWarrantTable.getItem(i).getColumn15();
			mRow[i].column16 = mWarrantTable.getItem(i).getColumn16();
			mRow[i].column17 = mWarrantTable.getItem(i).getColumn17();
			
			mRow[i].values[0] = mWarrantTable.getName(i);
			mRow[i].values[1] = mWarrantTable.getTypeName(i);
			mRow[i].values[2] = mWarrantTable.getItem(i).getColumn2();
			mRow[i].values[3] = mWarrantTable.getItem(i).getColumn3();
			mRow[i].values[4] = mWarrantTable.getItem(i).getColumn4();
			mRow[i].values[5] = mWarrantTable.getItem(i).getColumn5();
			mRow[i].values[6] = mWarrantTable.getItem(i).getColumn6();
			mRow[i].values[7] = mWarrantTable.getItem(i).getUnderlyingCode();
			mRow[i].values[8] = mWarrantTable.getItem(i).getColumn8();
			mRow[i].values[9] = mWarrantTable.getItem(i).getColumn9();
			mRow[i].values[10] = mWarrantTable.getItem(i).getColumn10();
			mRow[i].values[11] = mWarrantTable.getItem(i).getColumn11();
			mRow[i].values[12] = mWarrantTable.getItem(i).getColumn12();
			mRow[i].values[13] = mWarrantTable.getItem(i).getColumn13();
			mRow[i].values[14] = mWarrantTable.getItem(i).getColumn14();
			mRow[i].values[15] = mWarrantTable.getItem(i).getColumn15();
			mRow[i].values[16] = mWarrantTable.getItem(i).getColumn16();
			mRow[i].values[17] = mWarrantTable.getItem(i).getColumn17();
			
			// Colour codes run one below the value index, except that index 0 uses code 17. The
			// WithRatio calls pass a second column as the ratio: colors[2] follows the sign of
			// column 3, so a column 3 of "-0.4" makes it GREEN whatever column 2 holds.
			mRow[i].colors[0] = PriceColorHelper.colorForCode(17, mWarrantTable.getName(i));
			mRow[i].colors[1] = PriceColorHelper.colorForCode(0, mWarrantTable.getTypeName(i));
			mRow[i].colors[2] = PriceColorHelper.colorForCodeWithRatio(1, mWarrantTable.getItem(i).getColumn2(), mWarrantTable.getItem(i).getColumn3());
			mRow[i].colors[3] = PriceColorHelper.colorForCode(2, mWarrantTable.getItem(i).getColumn3());
			mRow[i].colors[4] = PriceColorHelper.colorForCodeWithRatio(3, mWarrantTable.getItem(i).getColumn4(), mWarrantTable.getItem(i).getColumn3());
			mRow[i].colors[5] = PriceColorHelper.colorForCodeWithRatio(4, mWarrantTable.getItem(i).getColumn5(),  mWarrantTable.getItem(i).getColumn3());
			mRow[i].colors[6] = PriceColorHelper.colorForCode(5, mWarrantTable.getItem(i).getColumn6());
			mRow[i].colors[7] = PriceColorHelper.colorForCode(6, mWarrantTable.getItem(i).getUnderlyingCode());
			mRow[i].colors[8] = PriceColorHelper.colorForCodeWithRatio(7, mWarrantTable.getItem(i).getColumn8(), mWarrantTable.getItem(i).getColumn9());
			mRow[i].colors[9] = PriceColorHelper.colorForCode(8, mWarrantTable.getItem(i).getColumn9());
			mRow[i].colors[10] = PriceColorHelper.colorForCode(9, mWarrantTable.getItem(i).getColumn10());
			mRow[i].colors[11] = PriceColorHelper.colorForCode(10, mWarrantTable.getItem(i).getColumn11());
			mRow[i].colors[12] = PriceColorHelper.colorForCode(11, mWarrantTable.getItem(i).getColumn12());
			mRow[i].colors[13] = PriceColorHelper.colorForCode(12, mWarrantTable.getItem(i).getColumn13());
			mRow[i].colors[14] = PriceColorHelper.colorForCode(13, mWarrantTable.getItem(i).getColumn14());
			mRow[i].colors[15] = PriceColorHelper.colorForCode(14, mWarrantTable.getItem(i).getColumn15());
			mRow[i].colors[16] = PriceColorHelper.colorForCode(15, mWarrantTable.getItem(i).getColumn16());
			mRow[i].colors[17] = PriceColorHelper.colorForCode(16, mWarrantTable.getItem(i).getColumn17());
		}
		
		// Index 17 of values is written above, and the loop below reads indexes 0 to mCount, so
		// mCount must stay within the values array. With 10 columns, each content row holds values
		// 0 to 10.
		String[][] a02 = new String[mRowCount][mCount + 1];
		for(int i = 0; i < mRowCount; i++) {
			for(int j = 0; j <= mCount; j++) {
				a02[i][j] = mRow[i].values[j];
			}			
		}
		mContentValues = a02;
	}
	
	/**
	 * Picks the menu for the current page and records its layout in mOptionSet. With mMaxPage 3,
	 * page 0 gives next and refresh (FIRST), page 2 gives previous and refresh (LAST), and page 1
	 * gives all three (MIDDLE). With one page or none, only refresh is offered.
	 */
	private String[] buildOptionItems() {
		if(mMaxPage > 1) {
			if(wp.getPage() == 0){
				mOptionSet =  FunctionState.FIRST;
				return new String[] {
						layoutProperties.getProperty("STOCK_OPTION_LIST_DOWN_PAGE", ""),
						layoutProperties.getProperty("STOCK_OPTION_LIST_REFRESH", "")
				};
			}
			else if(wp.getPage() == mMaxPage-1){
				mOptionSet =  FunctionState.LAST;
				return new String[] {
						layoutProperties.getProperty("STOCK_OPTION_LIST_UP_PAGE", ""),
						layoutProperties.getProperty("STOCK_OPTION_LIST_REFRESH", "")
				};
			}else{
				mOptionSet =  FunctionState.MIDDLE;
				return new String[] {
						layoutProperties.getProperty("STOCK_OPTION_LIST_UP_PAGE", ""),
						layoutProperties.getProperty("STOCK_OPTION_LIST_DOWN_PAGE", ""),
						layoutProperties.getProperty("STOCK_OPTION_LIST_REFRESH", "")
				};
			}
		}
		else {
			mOptionSet =  FunctionState.DEFAULT;
			return new String[] {
					layoutProperties.getProperty("STOCK_OPTION_LIST_REFRESH", "")
			};
		}
	}
	
	// maps a menu position to 0 (previous page), 1 (next page) or 2 (refresh)
	private int nextActionIndex(FunctionState optionsType,int position) {
		
		// Item positions shift with the layout. In FIRST, position 0 is next and 1 is refresh; in
		// LAST, 0 is previous and 1 is refresh; in MIDDLE the positions already match the action
		// numbers; DEFAULT has only refresh.
		switch(optionsType){
		case DEFAULT:
			return 2;
		case FIRST:
			if(position == 0){
				return 1;
			}else{
				return 2;
			}
		case MIDDLE:
			return position;
		case LAST:
			if(position == 0){
				return 0;
			}else{
				return 2;
			}
		default:	
			return 2;
		}
		
		
	}
	
	/**
	 * Prepares the list for new data. It keeps any existing scroller, widens the header strip to
	 * mColumnWidthSum, creates a fresh adapter and scroll listener, and queues attaching the
	 * adapter as its own uiHandler message, which runs after the current message finishes.
	 */
	private void setupList() {
		if (mScroller == null)
			mScroller = ScrollerCompat.create(activity);
		
		mRight08ColumnDataLayout.setScroller(mScroller);
		mRight08ColumnDataLayout.updateHeight();
		mRight08ColumnDataLayout.getLayoutParams().width = mColumnWidthSum;
		
		mAdapter = new GroupListAdapter();
		mExpandableListView.initScrollListener(activity,
			new FinanceListExpanableListView.ScrollListener() {
				@Override
				public void onCancel() {
				}

				/**
				 * remembers the touch point, stops any running fling and redraws the columns
				 */				
				@Override
				public void onDown(float x, float y) {
					// Recorded for the tap test in onStopScroll.
					mTouchX = x;
					mTouchY = y;
					
					// Stops any fling so the header and the rows hold their current position.
					mScroller.abortAnimation();
					mRight08ColumnDataLayout.invalidate();
					// invalidate all group views, not only expanded one
					for(int i = 0; i < mExpandableListView.getChildCount(); i++){
						if(((RelativeLayout)(mExpandableListView.getChildAt(i))).findViewById(R.id.list_item_stock_warrant_list_column_data) != null){
							((RelativeLayout)(mExpandableListView.getChildAt(i))).findViewById(R.id.list_item_stock_warrant_list_column_data).invalidate();
						}
					}
				}

				@Override
				public void onScrollX(int diffX) {
					
					// keep the columns between the left end and mMaxScrollWidth
					if(mRight08ColumnDataLayout.getScrollX() > 0 || diffX>=0){
						
						if(mRight08ColumnDataLayout.getScrollX()  <= mMaxScrollWidth || diffX<=0){
							for(int i = 0; i < mExpandableListView.getChildCount(); i++){
								if(((RelativeLayout)(mExpandableListView.getChildAt(i))).findViewById(R.id.list_item_stock_warrant_list_column_data) != null){
									((RelativeLayout)(mExpandableListView.getChildAt(i))).findViewById(R.id.list_item_stock_warrant_list_column_data).scrollBy(diffX, 0);
								}
							}
							// The header strip and mScrollX move by the same step as the visible
							// rows, so rows bound later use the same offset.
							mRight08ColumnDataLayout.scrollBy(diffX, 0);
							mScrollX += diffX;
						}else{
							for(int i = 0; i < mExpandableListView.getChildCount(); i++){
								if(((RelativeLayout)(mExpandableListView.getChildAt(i))).findViewById(R.id.list_item_stock_warrant_list_column_data) != null){
									((RelativeLayout)(mExpandableListView.getChildAt(i))).findViewById(R.id.list_item_stock_warrant_list_column_data).scrollTo(mMaxScrollWidth, 0);
								}
							}
							mRight08ColumnDataLayout.scrollTo(mMaxScrollWidth, 0);
							mScrollX = mMaxScrollWidth;
						}
					}else{
						for(int i = 0; i < mExpandableListView.getChildCount(); i++){
							if(((RelativeLayout)(mExpandableListView.getChildAt(i))).findViewById(R.id.list_item_stock_warrant_list_column_data) != null){
								((RelativeLayout)(mExpandableListView.getChildAt(i))).findViewById(R.id.list_item_stock_warrant_list_column_data).scrollTo(0, 0);
							}
						}
						mRight08ColumnDataLayout.scrollTo(0, 0);
						mScrollX = 0;
					}
				}

				@Override
				public void onStopScroll(float x, float y) {
					// Only a short touch counts as a tap. The handler stops here if there are no
					// rows, if the touch moved more than 5dp on either axis, or if no row was
					// touched.
					if(mRow == null || mRow.length == 0)
						return;
					
					if((Math.abs(mTouchX - x) > DisplayUtil.dpToPx(activity, 5)) ||
						(Math.abs(mTouchY - y) > DisplayUtil.dpToPx(activity, 5)))
						return;
					
					if(movingSelected < 0)
						return;
					
					String[] TYPE;
					mRow[movingSelected].tapped = true;
					
					// Turns the tap's screen x into an offset inside the data columns. With x 400,
					// mScrollX 200 and mColumnWidthA 108, the offset is 492, which is then
					// compared with the left edges in mPosition2; this needs at least eight
					// columns.
					mRow[movingSelected].tapOffset = x + (float)mScrollX - (float)mColumnWidthA;
					// a tap between the starts of columns 6 and 7 opens the dialog in mode 1
					if((mRow[movingSelected].tapOffset > mPosition2[6]) && (mRow[movingSelected].tapOffset < mPosition2 [7])) {
						// Mode 1 passes stockStyle and stockId to bindDialogActions, so the
						// dialog's queries use stockId; the other branch passes name and code, so
						// its queries use code.
						String mId = mRow[movingSelected].stockId;
						String StkStyle = mRow[movingSelected].stockStyle;
						TYPE = getStringArray2("WARRANT_DIAGNOSE_FEATURE");
						
						boolean support = false;
						// Feature support is on only when the property's first entry is "Y".
						if(TYPE != null && TYPE[0].equals("Y")){
							support = true;
						}
						
						String [] item = null;
						item = new String[] {
							mRow[movingSelected].code,
							mRow[movingSelected].name,
							mId, 
							StkStyle
						};
						
						// Records the click before the dialog opens.
						trackWarrantClick(mId);
						
						WarrantFeatureDialog wfd = new WarrantFeatureDialog(activity);
						wfd.setup(1, item, support);
						
						bindDialogActions(wfd, 
								mRow[movingSelected],
								StkStyle,
								mId);
						
						DialogHelper.showWithBackground(wfd,new ColorDrawable(0xE05C5C5C));
					}else{
						String mId = mRow[movingSelected].stockId;
						String StkStyle = mRow[movingSelected].stockStyle;
						TYPE = getStringArray2("WARRANT_DIAGNOSE_FEATURE");
						
						boolean support = false;
						if(TYPE != null && TYPE[0].equals("Y")){
							support = true;
						}
						
						String [] item = null;
						item = new String[] {
							mRow[movingSelected].code,
							mRow[movingSelected].name,
							mId, 
							StkStyle
						};
						
						trackWarrantClick(mId);
						
						WarrantFeatureDialog wfd = new WarrantFeatureDialog(activity);
						wfd.setup(0, item, support);
						
						bindDialogActions(wfd, 
								mRow[movingSelected],
								mRow[movingSelected].name,
								mRow[movingSelected].code);
						
						DialogHelper.showWithBackground(wfd,new ColorDrawable(0xE05C5C5C));
					}
					// Redraws the rows so the tapped flag set above shows.
					uiHandler.sendEmptyMessage(MESSAGE_NOTIFY_LIST_ADAPTER);
				}

				@Override
				public void onFling(int startX, int startY, int velocityX,
						int velocityY, int minX, int minY, int maxX, int maxY,
						int overScrollRangeX, int overScrollRangeY) {
					// ScrollerCompat takes minX and then maxX, so the fling's end is capped at
					// mMaxScrollWidth; the fling starts from the header strip's current offset.
					mScroller.fling(mRight08ColumnDataLayout.getScrollX(), startY, velocityX, velocityY,
							minX, mMaxScrollWidth, maxX, maxY, overScrollRangeX, overScrollRangeY);
					mRight08ColumnDataLayout.invalidate();
					// invalidate all group views, not only expanded one
					for(int i = 0; i < mExpandableListView.getChildCount(); i++){
						if(((RelativeLayout)(mExpandableListView.getChildAt(i))).findViewById(R.id.list_item_stock_warrant_list_column_data) != null){
							// each row ends where the fling ends, though the fling ends before the row draws again
							((RelativeLayout)(mExpandableListView.getChildAt(i))).findViewById(R.id.list_item_stock_warrant_list_column_data).scrollTo(mScroller.getFinalX(), 0);
							((RelativeLayout)(mExpandableListView.getChildAt(i))).findViewById(R.id.list_item_stock_warrant_list_column_data).invalidate();	
						}
					}
					// Rows bound afterwards are placed at the fling's final offset.
					mScrollX = mScroller.getFinalX();
				}

				public void onScrollToRow(int hScrollToY, String value) {
				}

				public void onAnimateToRow(int rightColAnimHToY, String value) {
				}

				public void onScrollStarted() {
				}

				public void onScrollStopped() {
				}
			});

		// No indicator is drawn, as groups never have children.
		mExpandableListView.setGroupIndicator(null);
		mExpandableListView.setCacheColorHint(Color.BLACK);
		mExpandableListView.setOnGroupExpandListener(null);
		
		uiHandler.sendEmptyMessage(MESSAGE_SET_LIST_ADAPTER);
	}
	
	protected abstract void onTypesLoaded();
	
	/**
	 * Splits the comma list of type names, then calls the subclass hook. A missing property yields
	 * a one-element array holding an empty string. Any exception, including one from the hook, is
	 * printed and skipped.
	 */
	private void loadWfTypes(){
		try {
			mTypeName = stringProperties.getProperty("WF_TYPE_Name", "").split(",");
			onTypesLoaded();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps a value's colour code and text to a colour. The ratio is a shared static:
	 * colorForCodeWithRatio stores it, and later calls for codes 1, 3, 4 and 7 use whatever was
	 * stored last. Each of those calls therefore needs its own WithRatio call first, as buildRows
	 * does.
	 */
	private static class PriceColorHelper {

        // the rows' ground is black: 認售 and falls in the green the related-products list gives 認售 (0, 102, 0 did not read on it)
        private static final int GREEN = Color.rgb(0, 255, 0);
        private static final int YELLOW = Color.rgb(238, 201, 0);

        private static String ratio = "1.0";

        /**
         * Codes 0 to 17 each map to one rule, and any other code gives white; codes 6 and 17 share
         * the same rule.
         */
        public static int colorForCode(int code, String data) {
            return switch (code) {
                case 0  -> colorByTypeName(data);
                case 1  -> colorByChangeDefault(data, ratio);
                case 2  -> colorBySignValue(data);
                case 3  -> colorByChangeRef(data, ratio);
                case 4  -> colorBySignRef(data, ratio);
                case 5  -> colorYellow(data);
                case 6  -> colorNeutralF(data);
                case 7  -> colorByChangeYellow(data, ratio);
                case 8  -> colorBySign(data);
                case 9  -> colorNeutralE(data);
                case 10 -> colorNeutralG(data);
                case 11 -> colorByInOut(data);
                case 12 -> colorNeutralA(data);
                case 13 -> colorNeutralC(data);
                case 14 -> colorNeutralB(data);
                case 15 -> colorNeutralD(data);
                case 16 -> colorAccent(data);
                case 17 -> colorNeutralF(data);
                default -> Color.WHITE;
            };
        }

        // the ratio stays set for later calls
        public static int colorForCodeWithRatio(int code, String data, String dataRatio) {
            ratio = dataRatio;
            return colorForCode(code, data);
        }

        /**
         * text must not be null. A value in neither set, such as an empty string, gives white.
         */
        public static int colorByTypeName(String text) {
            return text.equals("認購") || text.equals("上限") || text.equals("牛證") ?
                    Color.RED :
                    text.equals("認售") || text.equals("下限") || text.equals("熊證") ?
                            GREEN : Color.WHITE;
        }

        /**
         * The colour follows only the sign of the ratio; text is not read. "1.5" gives red, "-0.2"
         * gives GREEN, and "0" or anything unparsable gives YELLOW, since a failed parse leaves 0.
         */
        public static int colorByChangeRef(String text, String ratio) {
            float mPrice = 0;
            try { mPrice = Float.valueOf(ratio); } catch (Exception e) { }
            return  mPrice > 0 ? Color.RED : mPrice < 0 ? GREEN : YELLOW;
        }

        public static int colorNeutralA(String text) {
            return  Color.WHITE;
        }

        public static int colorNeutralB(String text) {
            return  Color.WHITE;
        }

        public static int colorNeutralC(String text) {
            return  Color.WHITE;
        }

        /**
         * The checks run in order, so text containing both characters takes the first colour.
         */
        public static int colorByInOut(String text) {
            return text.contains("內") ? Color.rgb(255,100,255) : text.contains("外") ? Color.rgb(100,100,255) : Color.WHITE;
        }

        public static int colorNeutralD(String text) {
            return Color.WHITE;
        }

        public static int colorAccent(String text) {
            return 0xffffff00;
        }

        public static int colorByChangeDefault(String t, String ratio) {
            float mPrice = 0;
            try { mPrice = Float.valueOf(ratio); } catch (Exception e) { }
            // Same sign rule as colorByChangeRef, but the zero case returns the literal colour
            // rather than the YELLOW constant.
            return  mPrice > 0 ? Color.RED : mPrice < 0 ? GREEN : 0xffffff00;
        }

        public static int colorNeutralE(String t) {
            return  Color.WHITE;
        }

        public static int colorNeutralF(String t) {
            return Color.WHITE;
        }

        public static int colorByChangeYellow(String text, String ratio) {
            float mPrice = 0;
            try { mPrice = Float.valueOf(ratio); } catch (Exception e) { }
            return  mPrice > 0 ? Color.RED : mPrice < 0 ? GREEN : 0xffffff00;
        }

        public static int colorBySignRef(String text, String ratio) {
        	float mPrice = 0;
            try {
                mPrice = Float.valueOf(ratio);
            } catch (Exception e) { }
            return mPrice > 0 ? Color.RED : mPrice < 0 ? GREEN : YELLOW;
        }

        public static int colorBySignValue(String text) {
            float mPrice = 0;
            try {
                mPrice = Float.valueOf(text);
            } catch (Exception e) { }
            // Parses text itself rather than the ratio; unparsable text counts as zero and gives
            // YELLOW.
            return mPrice > 0 ? Color.RED : mPrice < 0 ? GREEN : YELLOW;
        }

        public static int colorBySign(String text) {
            float mPrice = 0;
            try {
                mPrice = Float.valueOf(text);
            } catch (Exception e) { }
            return mPrice > 0 ? Color.RED : mPrice < 0 ? GREEN : YELLOW;
        }

        public static int colorNeutralG(String text) {
            return Color.WHITE;
        }
       
        public static int colorYellow(String text) {
            return  YELLOW;
        }
    }
	
	/**
	 * Menu layouts: first page, middle page, last page, or a single page.
	 */
	private enum FunctionState {FIRST, MIDDLE, LAST, DEFAULT}
	
	/**
	 * Array adapter whose rows use an 18dp text size, set in pixels because unit 0 is TypedValue's
	 * pixel unit.
	 */
	public class TextSizeArrayAdapter<T> extends ArrayAdapter<T>{
		private T[] mItems;
		private Context mContext;
		
		public TextSizeArrayAdapter(Context context, int textViewResourceId,
				T[] objects) {
			super(context, textViewResourceId, objects);
			mItems = objects;
			mContext = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View v = super.getView(position, convertView, parent);
			((TextView) v.findViewById(android.R.id.text1)).setTextSize(0,DisplayUtil.dpToPx(activity, 18));
			return v;
		}
		
	}
	
	protected abstract void styleTitleColumn(LinearLayout.LayoutParams par);
	
	/**
	 * A flat list built on an expandable list: groups are the rows and there are no children, so
	 * the child methods only return placeholders.
	 */
	private class GroupListAdapter extends BaseExpandableListAdapter{		
		
		@Override
		public Object getChild(int arg0, int arg1) {
			return arg1;
		}

		@Override
		public long getChildId(int arg0, int arg1) {
			return arg1;
		}

		@Override
		public View getChildView(int arg0, int arg1, boolean isLastChild,
				View arg3, ViewGroup arg4) {
			return arg3;
		}

		@Override
		public int getChildrenCount(int arg0) {
			return 0;
		}

		@Override
		public Object getGroup(int arg0) {
			return arg0;
		}

		@Override
		public int getGroupCount() {
			return mRow == null ? 0 : mRow.length;
		}

		@Override
		public long getGroupId(int arg0) {
			return arg0;
		}

		/**
		 * Each recycled view is built once, and its widths, column edges and scroller are set at
		 * that point. Data, listeners, id and scroll offset are set on every call, because
		 * recycled views move between positions.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(null == convertView){
				holder = new ViewHolder();
				
				convertView = activity.getLayoutInflater().inflate(R.layout.list_item_stock_warrant_list, parent, false);
				convertView.setBackgroundResource(R.drawable.item_list_cross_exchange);
				
				FinanceRowLayout rowV5 = (FinanceRowLayout)convertView.findViewById(R.id.list_item_stock_warrant_list_main_title);
				rowV5.setIsTitle(false);
				rowV5.updateHeight();
				
				FinanceDataLayout dataLyout = (FinanceDataLayout)convertView.findViewById(R.id.list_item_stock_warrant_list_column_data);
				dataLyout.setScroller(mScroller);
				dataLyout.updateHeight();
				
				// Underlined name cell as wide as the fixed column; clicking it opens the dialog
				// for the row.
				holder.mColumnName = (TextView)convertView.findViewById(R.id.list_item_stock_warrant_list_column_name);
				holder.mColumnName.setGravity(Gravity.CENTER);
				ViewGroup.LayoutParams par = holder.mColumnName.getLayoutParams();
				par.height = DisplayUtil.dpToPx(activity, 48);
				par.width = mColumnWidthA;
				holder.mColumnName.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
				
				holder.mDevLine = convertView.findViewById(R.id.list_item_stock_warrant_list_column_name_line);
				par = holder.mDevLine.getLayoutParams();
				par.height = DisplayUtil.dpToPx(activity, 3);
				par.width = mColumnWidthA-10;
				holder.mDevLine.setBackgroundColor(Color.parseColor("#ff23ff"));
				holder.mDevLine.setVisibility(View.GONE);
				
				holder.mRight08ColumnDataTextView = (StockWarrantTextView)convertView.findViewById(R.id.list_item_stock_warrant_list_right_data_textview);
				holder.mRight08ColumnDataTextView.setColumnWidth(mWidth);
				holder.mRight08ColumnDataTextView.setColumnPosition(mPosition2);
				holder.mRight08ColumnDataTextView.setColumnHeight(DisplayUtil.dpToPx(activity, 48));
				holder.mRight08ColumnDataTextView.setGravity(Gravity.RIGHT);
				holder.mRight08ColumnDataTextView.setContentValues(mContentValues[groupPosition]);
				holder.mRight08ColumnDataTextView.setProductRow(mRow[groupPosition]);
				holder.mRight08ColumnDataTextView.setProductCount(mCount);
				
				
				FinanceDataLayout rightV6 = (FinanceDataLayout)convertView.findViewById(R.id.list_item_stock_warrant_list_column_data);
				LinearLayout.LayoutParams parLy = (LinearLayout.LayoutParams)rightV6.getLayoutParams();
				parLy.width = mColumnWidthSum;
				rightV6.setLayoutParams(parLy);
				holder.mRight08ColumnDataTextView.setLayoutParams(parLy);
				
				convertView.setLayoutParams(new AbsListView.LayoutParams((int)DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, 48)));
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// onStopScroll relies on this id to find the row that was tapped.
			convertView.setId(groupPosition);
			convertView.setContentDescription("Column"+groupPosition);
			
			holder.mColumnName.setTag(groupPosition);
			
			holder.mDevLine.setTag("line_"+groupPosition+"_");
			holder.mRight08ColumnDataTextView.setTag("expandableListView"+groupPosition);
			// A new listener is set on each bind so it refers to this position's row.
			holder.mColumnName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Marks the row; the next sort clears the mark again. The dialog opens in mode
					// 0, and its queries use the row's code.
					mRow[groupPosition].nameClicked = true;
					
					String mId = mRow[groupPosition].stockId;
					String StkStyle = mRow[groupPosition].stockStyle;
					String[] TYPE = getStringArray2("WARRANT_DIAGNOSE_FEATURE");
					
					boolean support = false;
					if(TYPE !=null && TYPE[0].equals("Y")){
						support = true;
					}
					
					String [] item = null;
					item = new String[] {
						mRow[groupPosition].code,
						mRow[groupPosition].name,
						mId, 
						StkStyle
					};
					
					trackWarrantClick(mId);
					
					WarrantFeatureDialog wfd = new WarrantFeatureDialog(activity);
					wfd.setup(0, item, support);
					
					bindDialogActions(wfd, 
							mRow[groupPosition],
							mRow[groupPosition].name,
							mRow[groupPosition].code);
					
					DialogHelper.showWithBackground(wfd,new ColorDrawable(0xE05C5C5C));
					// Redraws the rows so the name-click mark shows.
					uiHandler.sendEmptyMessage(MESSAGE_NOTIFY_LIST_ADAPTER);
				}
			});
			
			convertView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Records which row a touch landed on, for onStopScroll; returning false lets
					// the list handle the touch as well.
					movingSelected = v.getId();
					return false;
				}
			});
			
			boolean BlackOrWhite = mRow[groupPosition].nameClicked;
			
			// The short name is used when present, otherwise the full name.
			if(mRow[groupPosition].shortName != null){
				DisplayUtil.setTextFitColor(holder.mColumnName, mRow[groupPosition].shortName, mColumnWidthA, DisplayUtil.dpToPx(activity, 18), Color.WHITE);
			}else{
				DisplayUtil.setTextFitColor(holder.mColumnName, mRow[groupPosition].name,  mColumnWidthA, DisplayUtil.dpToPx(activity, 18), Color.WHITE);
			}
			
			if(holder.mDevLine != null && holder.mDevLine.getAnimation() != null){
				holder.mDevLine.clearAnimation();
			}
			holder.mRight08ColumnDataTextView.setContentValues(mContentValues[groupPosition]);
			holder.mRight08ColumnDataTextView.setProductRow(mRow[groupPosition]);
			holder.mRight08ColumnDataTextView.invalidate();
			
			// Brings a recycled row to the current offset; while mScrollX is 0, the scroller's
			// current position is used instead.
			if(mScrollX != 0){
				((FinanceDataLayout)convertView.findViewById(R.id.list_item_stock_warrant_list_column_data)).scrollTo(mScrollX, 0);
			}else{
				((FinanceDataLayout)convertView.findViewById(R.id.list_item_stock_warrant_list_column_data)).scrollTo(mScroller.getCurrX(), 0);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}
		
	}

	private class ViewHolder{
		TextView mColumnName;
		View mDevLine;
		StockWarrantTextView mRight08ColumnDataTextView;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key goes to the activity's back handling and is reported as consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			activity.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void loadStockOptionList(){
		// Shows the loading indicator, sends the query built from wp on channel "S", and hands the
		// returned sequence number to handleResultCode. The reply listener builds the table and
		// the column geometry, then queues the view rebuild.
		functionHost.showLoading();
		
		String message = QueryBuilder.getInstance().buildWarrantQuery(wp);
		int sequence = PublishTelegram.getInstance().sendStockQuery("S", message,
				new Listener() {
					
					@Override
					public void onMessage(TelegramResponse resp) {
						// The reply is handled on the main thread, so the rows, names and widths
						// never change under the list while it draws, scrolls or sorts.
						if (Looper.myLooper() != Looper.getMainLooper()) {
							uiHandler.post(() -> onMessage(resp));
							return;
						}
						int statusCode = resp.errorCode;
						// Both the error code and the result code must be zero. A null text
						// conversion skips the rebuild but still dismisses the progress.
						if (statusCode == 0 && resp.resultCode == 0) {
							byte[] data = resp.rawData;
							responseText = StockAppUtils.bytesToString(data);
							
							if (responseText != null) {
								ProductListParser parser = new ProductListParser(responseText);
								mWarrantTable = parser.getItems();
								
								// 45 items at 20 per page give ceil(2.25) = 3 pages. No items give
								// 0, which buildOptionItems treats like a single page.
								mMaxPage = (int) Math.ceil((double) parser.getItemCount() / wp.getPCNT());
								String[] colName2 = ColumnNames.STOCK_OPTION_COLUMNS;
								mName = new String[colName2.length];
								mWidth = new int[colName2.length];
								mPosition2 = new int[colName2.length];
								mCount = colName2.length;
								
								mRowCount = mWarrantTable.getRowCount();
								
								// Reset on each reply so that widths from an earlier reply do not
								// add up.
								mColumnWidthSum = 0;
								for(int i = 0; i < mCount; i++) {
									// Each entry is the left edge of its column, the running sum
									// of the widths before it. Widths 100, 120 and 90 give edges
									// 0, 100 and 220. The tap test in onStopScroll compares against
									// these edges.
									mPosition2[i] = mColumnWidthSum;
									mName[i] = ColumnNames.STOCK_OPTION_COLUMNS[i];
									// Each title character gets 18dp, plus two more: a 4-character
									// title at 3x density is 54 px times 6, which is 324 px.
									mWidth[i] = DisplayUtil.dpToPx(activity, 18) * (mName[i].length() + 2);
									
									mColumnWidthSum += mWidth[i];
								}
								String prefix = layoutProperties.getProperty("STKOPLIST_PRODUCT", "");
								// The same rule sizes the fixed column, with one extra character
								// instead of two.
								mColumnWidthA = DisplayUtil.dpToPx(activity, 18) * (prefix.length()+1);
								// With data columns summing to 2000 px, a 1080 px screen and a 270
								// px fixed column, the bound is 1190 px.
								mMaxScrollWidth = (int)(mColumnWidthSum - DisplayUtil.getScreenWidth(activity)) + mColumnWidthA ;
								
								// Rows are built before the message is sent, so the handler sees
								// complete rows and sizes.
								buildRows();
								// Building views is handed to uiHandler as a message of its own.
								uiHandler.sendEmptyMessage(MESSAGE_LOAD_STOCKOPTIONLIST);
								
							}
							// Progress is dismissed here, and again by the handler when it
							// processes the load message.
							functionHost.dismissProgress();
						} else {
							// Error replies show the server's message as a toast.
							ToastUtil.show(activity, resp.message);
							functionHost.dismissProgress();
						}
					}
					
					@Override
					public void onDisconnect() {
						// A disconnect shows the timeout text from the layout properties and hides
						// the progress.
						ToastUtil.show(activity,
								layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						functionHost.dismissProgress();
					}
				});

		handleResultCode(sequence);
	}
	
	// columnType 16 sorts by the product name column, 17 by a data column
	private void applySort(int columnType,int columnName){
		// Nothing happens when there is no sort type, a negative column, no clicked title, or no
		// rows.
		if(columnType == 0)
			return;
		
		if(columnName < 0 )
			return ;
		
		if(sortColumn == null)
			return;
		
		if (mRow == null || mRow.length == 0)
			return;

		// All row marks and all title arrows are cleared first, so only the chosen title shows an
		// arrow.
		clearRowFlags();
		setupDefaultUpDownArrow();
		
		// set arrow current click button
		int bounds = DisplayUtil.dpToPx(activity, 48) / 3;
		
		if(columnType == 16){
			if(mSortASCFlag){
				Drawable  down = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
				down.setBounds(0, 0, bounds, bounds);
				mColumnNameH.setCompoundDrawables(null, null,down ,null);
			}else{
				Drawable up = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_up);
				up.setBounds(0, 0, bounds, bounds);
				mColumnNameH.setCompoundDrawables(null, null,up ,null);
			}
			mWarrantTable.clone();
			// The sort itself runs from sortHandler. Both handlers share a looper, so this
			// message, sent first, is handled before the notify queued at the end, and the adapter
			// redraws rows that are already sorted.
			Message msg = sortHandler.obtainMessage(16, Integer.valueOf(columnName));
			sortHandler.sendMessage(msg);
		}else{
			TextView txt =null;
			if(mSortASCFlag){
				Drawable  down = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
				down.setBounds(0, 0, bounds, bounds);
				// The arrow's view is found in the header strip by the clicked title's tag.
				txt = (TextView)mRight08ColumnDataLayout.findViewWithTag(sortColumn.getTag());
				txt.setCompoundDrawables(null, null,down ,null);
			}else{
				Drawable up = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_up);
				up.setBounds(0, 0, bounds, bounds);
				txt = (TextView)mRight08ColumnDataLayout.findViewWithTag(sortColumn.getTag());
				txt.setCompoundDrawables(null, null,up ,null);
			}
			mWarrantTable.clone();
			Message msg = sortHandler.obtainMessage(17, Integer.valueOf(columnName));
			sortHandler.sendMessage(msg);
		}
		uiHandler.sendEmptyMessage(MESSAGE_NOTIFY_LIST_ADAPTER);		
	}
	
	private void clearRowFlags() {
		// Resets the name-click, selection and tap marks on every row.
		for(int i = 0; i < mRow.length; i++){
			mRow[i].nameClicked = false;
			mRow[i].selected = false;
			mRow[i].tapped = false;
		}
	}
	
	private void setupDefaultUpDownArrow(){
		
		// Restores each title's text and removes its arrow. If the property is missing, the
		// product title falls back to its own default text, whereas buildTitleRow falls back to an
		// empty string.
		for(int i = 0; i < mCount ; i++){
			DisplayUtil.setTextFit((TextView)mRight08ColumnDataLayout.findViewWithTag("topTitle_"+i),
					ColumnNames.STOCK_OPTION_COLUMNS[i], mWidth[i], DisplayUtil.dpToPx(activity, 18));
			((TextView)mRight08ColumnDataLayout.findViewWithTag("topTitle_"+i)).setCompoundDrawables(null, null,null ,null);
		}
		DisplayUtil.setTextFit(mColumnNameH, layoutProperties.getProperty("STKOPLIST_PRODUCT",  "商品名稱"), mColumnWidthA, DisplayUtil.dpToPx(activity, 18));
		mColumnNameH.setCompoundDrawables(null, null,null ,null);
	}
	
	private Handler sortHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// Flips the flag and sorts the table in place, with direction 1 when the flag is now
			// false and 0 when it is true. Data title i sorts table column i + 1, and the product
			// title sorts column 0. The rows are then rebuilt from the sorted table.
			int index = (Integer)msg.obj;
			switch(msg.what){
				case 16:
					mSortASCFlag = !mSortASCFlag;
					mWarrantTable.sort(0, !mSortASCFlag ? 1 : 0);
					break;
				case 17:
					mSortASCFlag = !mSortASCFlag;
					mWarrantTable.sort(index+1, !mSortASCFlag ? 1 : 0);
					break;
			}
			
			buildRows();
		}
	}; 
	
	private void trackWarrantClick(String mId){
		// Logs a click event carrying the product id.
		BehaviorUtility.getInstance().addSimpleEvent("WarrantClick", "stk_id", mId);
	}
	
	/**
	 * Wires the dialog's buttons, and mId is the key for every query they send. Buy and sell fetch
	 * the product and run the stock action handler with 2 or 3; options 2 to 4 fetch it and open
	 * another function through functionHost. Each button closes the dialog right after sending,
	 * without waiting for the reply.
	 */
	private void bindDialogActions(WarrantFeatureDialog wfd,final WarrantRow row,final String stkStyle, final String mId){
		// buy
		wfd.setBuyListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Under these flag values, buy shows the order dialog instead of sending a query.
				if(!CommonInfo.showVolumeLine
						|| (CommonInfo.timeout == 100003 && !CommonInfo.useProxy)){
					StockAppUtils.showOrderDialog(activity);
				}else{
					String message = QueryBuilder.getInstance().buildDefaultStockQuery(mId);
					int transactionId = PublishTelegram.getInstance().sendStockQuery("S", message,
							new Listener() {
								
								@Override
								public void onMessage(TelegramResponse message) {
									// Progress is hidden before the reply is checked, so every
									// outcome leaves it hidden.
									functionHost.dismissProgress();
							
									int statusCode = message.errorCode;
									if (statusCode == 0 && message.resultCode == 0) {
										
										
										STKItem stkItem;
										ArrayList<STKItem> stkItems = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, message.content).items;
										
										// Only the first parsed item is used; a null or empty
										// result shows an error text and stops.
										if (stkItems != null && !stkItems.isEmpty() && stkItems.get(0) != null) {
											stkItem = stkItems.get(0); 
										} else
										{
											ToastUtil.show(activity,
													layoutProperties.getProperty("GetStockOptionInfoError"));
											return;
										}
										
										// Buy puts the item into the secondary data source before
										// the action; sell does not.
										ArrayList<STKItem> aryItem = new ArrayList<STKItem>();
										aryItem.add(stkItem);
										secondaryDataSource.setStockItems(aryItem);
										PluginRegistry.stockActionHandler.performAction(activity, stkItem, 2, stkItem.deal,false);
									} else {
										ToastUtil.show(activity, message.message);
									}
								}
								
								@Override
								public void onDisconnect() {
									ToastUtil.show(activity,
											layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
									functionHost.dismissProgress();
								}
							});

						handleResultCode(transactionId);
				}
				wfd.dismiss();
			}
		});
		// sell
		wfd.setSellListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same flag test as buy decides between the order dialog and a query.
				if(!CommonInfo.showVolumeLine
						|| (CommonInfo.timeout == 100003 && !CommonInfo.useProxy)){
					StockAppUtils.showOrderDialog(activity);
				}else{
					String message = QueryBuilder.getInstance().buildDefaultStockQuery(mId);
					int transactionId = PublishTelegram.getInstance().sendStockQuery("S", message,
							new Listener() {
								
								@Override
								public void onMessage(TelegramResponse message) {
									functionHost.dismissProgress();
							
									int statusCode = message.errorCode;
									if (statusCode == 0 && message.resultCode == 0) {
										STKItem stkItem;
										ArrayList<STKItem> stkItems = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, message.content).items;
										
										if (stkItems != null && !stkItems.isEmpty() && stkItems.get(0) != null) {
											stkItem = stkItems.get(0); 
										} else
										{
											ToastUtil.show(activity,
													layoutProperties.getProperty("GetStockOptionInfoError"));
											return;
										}
										
										PluginRegistry.stockActionHandler.performAction(activity, stkItem, 3, stkItem.deal,false);
									} else {
										ToastUtil.show(activity, message.message);
									}
								}
								
								@Override
								public void onDisconnect() {
									ToastUtil.show(activity,
											layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
									functionHost.dismissProgress();
								}
							});

						handleResultCode(transactionId);
				}
				
				wfd.dismiss();
			}
		});
		
		// optional 1
		wfd.setOption1Listener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds an item carrying only the code and opens the stock action popup; no query
				// is sent.
				STKItem stkItem = new STKItem();
				stkItem.code = mId;
				PopupHelper.showStockActions(activity, functionHost, configBundle, stkItem, false);
				wfd.dismiss();
			}
		});
		
		// optional 2
		wfd.setOption2Listener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String message = QueryBuilder.getInstance().buildDefaultStockQuery(mId);
				int transactionId = PublishTelegram.getInstance().sendStockQuery("S", message,
						new Listener() {
							
							@Override
							public void onMessage(TelegramResponse message) {
								functionHost.dismissProgress();
						
								int statusCode = message.errorCode;
								if (statusCode == 0 && message.resultCode == 0) {
									
									STKItem stkItem;
									ArrayList<STKItem> stkItems = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, message.content).items;
									
									if (stkItems != null && !stkItems.isEmpty() && stkItems.get(0) != null) {
										stkItem = stkItems.get(0); 
									} else
									{
										ToastUtil.show(activity,
												layoutProperties.getProperty("GetStockOptionInfoError"));
										return;
									}
									
									// Opens the detail function with the fetched items, starting
									// at position 0.
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "StockDetail");
									Bundle b = new Bundle();
									b.putParcelableArrayList("ItemSet", stkItems);
									b.putInt("ItemPosition", 0);
									bundle.putBundle("Config", b);
									functionHost.loadState(bundle);
								} else {
									ToastUtil.show(activity, message.message);
								}
							}
							
							@Override
							public void onDisconnect() {
								ToastUtil.show(activity,
										layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
								functionHost.dismissProgress();
							}
						});

					handleResultCode(transactionId);
				wfd.dismiss();
			}
		});
			
		// optional 3
		wfd.setOption3Listener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String message = QueryBuilder.getInstance().buildDefaultStockQuery(mId);
				int transactionId = PublishTelegram.getInstance().sendStockQuery("S", message,
						new Listener() {
							
							@Override
							public void onMessage(TelegramResponse message) {
								
								functionHost.dismissProgress();
						
								int statusCode = message.errorCode;
								if (statusCode == 0 && message.resultCode == 0) {
									STKItem stkItem;
									ArrayList<STKItem> stkItems = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, message.content).items;
									if (stkItems != null && !stkItems.isEmpty() && stkItems.get(0) != null) {
										stkItem = stkItems.get(0); 
									} else
									{
										ToastUtil.show(activity,
												layoutProperties.getProperty("GetStockOptionInfoError"));
										return;
									}
									
									// Opens the trend function with the first fetched item.
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "TrendAnalysis");
									Bundle tempBundle = new Bundle();
									tempBundle.putParcelable("stkItem", stkItems.get(0));
									bundle.putBundle("Config", tempBundle);
									functionHost.loadState(bundle);
									
								} else {
									ToastUtil.show(activity, message.message);
								}
							}
							
							@Override
							public void onDisconnect() {
								ToastUtil.show(activity,
										layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
								functionHost.dismissProgress();
							}
						});
					handleResultCode(transactionId);
				
				wfd.dismiss();
			}
		});
		
		// optional 4
		wfd.setOption4Listener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String message = QueryBuilder.getInstance().buildDefaultStockQuery(mId);
				int transactionId = PublishTelegram.getInstance().sendStockQuery("S", message,
						new Listener() {
							
							@Override
							public void onMessage(TelegramResponse message) {
								functionHost.dismissProgress();
						
								int statusCode = message.errorCode;
								if (statusCode == 0 && message.resultCode == 0) {
									STKItem stkItem;
									ArrayList<STKItem> stkItems = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, message.content).items;
									if (stkItems != null && !stkItems.isEmpty() && stkItems.get(0) != null) {
										stkItem = stkItems.get(0); 
									} else
									{
										ToastUtil.show(activity,
												layoutProperties.getProperty("GetStockOptionInfoError"));
										return;
									}
									
									// Opens the finance function with the first fetched item.
									Bundle bundle = new Bundle();
									bundle.putString("FunctionType", "EventManager");
									bundle.putString("FunctionEvent", "FinanceAnalysis");
									Bundle b = new Bundle();
									b.putParcelable("stkItem", stkItems.get(0));
									bundle.putBundle("Config", b);
									functionHost.loadState(bundle);
								} else {
									ToastUtil.show(activity, message.message);
								}
								
							}
							
							@Override
							public void onDisconnect() {
								ToastUtil.show(activity,
										layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
								functionHost.dismissProgress();
							}
						});
					handleResultCode(transactionId);
				
				wfd.dismiss();
			}
		});
	}
}
