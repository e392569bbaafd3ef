/*
 * Lets the user reorder the columns of the finance list by dragging rows, then stores the order as
 * comma-separated indexes into the default column list. onCreate fills columnNames and
 * defaultColumnNames. onCreateView builds the action bar, the restore-default button and the drag
 * list, whose ColumnAdapter reads columnNames directly, and each drag reorders that same array in
 * place. The changed flag is set by dragging and cleared by saveColumnSettings; the back button
 * and the Back key both check it and offer to save before popping the back stack.
 * saveColumnSettings briefly turns columnNames into index strings, then restores the names from
 * savedColumnNames.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.TouchInterceptor;

import java.util.ArrayList;

import app.dialog.DialogHelper;
import app.navigation.StockAppUtils;
import theme.ThemeColor;

public class FinanceListColumnSettingFragment extends BaseStockFragment {
	
	/**
	 * Gates every Log call in this class; while it is false nothing is logged.
	 */
	protected static boolean debugLog           = false;

	private TouchInterceptor columnList;
	protected ColumnAdapter columnAdapter;
	protected DratetoButton recoveryButton;
	protected String []  columnNames;       // 目前顯示資訊
	/**
	 * Copy of the names taken before saveColumnSettings overwrites columnNames with index strings,
	 * used to put the names back afterward.
	 */
	protected String []  savedColumnNames;  
	/**
	 * Reference order read from FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT; a column's stored value
	 * is its position in this array.
	 */
	protected String []  defaultColumnNames;
	protected View       editView                = null;
	/**
	 * Set by each drag and cleared by saveColumnSettings; it decides whether leaving the screen
	 * first asks to save.
	 */
	protected boolean    changed                 = false; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Split on commas, so "A,B,C" puts A at 0, B at 1 and C at 2; the stored setting refers to
		// these positions.
		defaultColumnNames                    = layoutProperties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "").split(",");

		//取得自訂欄位設定
		final String customSetting            = SqliteCacheUtil.loadString(activity, CommonInfo.appVersion+"_ColumnSetting_MutipleMode");

		if(debugLog) Log.d("FinanceListColumnSetting", "customSetting:"+customSetting);
		
		//有儲存資料,將索引值轉為欄位名稱
		if(customSetting != null && !customSetting.equals("")){

			try {

				// Semicolons are treated like commas, so "2;0,1" splits into 2, 0 and 1, each an
				// index into defaultColumnNames.
				final String[] regularExpression      =             customSetting.replaceAll(";", ",").split(",");

				columnNames                           = null;

				columnNames             = new String[regularExpression.length];

				savedColumnNames             = null;

				savedColumnNames             = new String[regularExpression.length];

					// Example: with defaults A,B,C and stored "2,0,1", columnNames becomes C,A,B
					// and savedColumnNames keeps the same three names.
					for(int i=0; i< regularExpression.length; i++){

						columnNames[i] = defaultColumnNames[ Integer.parseInt(regularExpression[i]) ];

						savedColumnNames[i] =columnNames[i] ;

					}

				if(debugLog) Log.d("FinanceListColumnSetting", "else mColumnName:" + columnNames);

				

			} catch(NullPointerException e){
				//regularExpression = null
				if(debugLog) Log.e("FinanceListColumnSetting", "regularExpression == null->"+e.toString());
			}

			// 只有12個欄位時補上 STKITEM_BUY_VOLUM1 , STKITEM_SELL_VOLUM1 , STKITEM_YCLOSE
			if(columnNames.length == 12){

				// buf keeps the 12 parsed names, which are copied into slots 0 to 11 of the new
				// 15-slot array before the three extra names fill slots 12 to 14.
				final String[] buf = columnNames;
				columnNames = new String[15];
				System.arraycopy(buf, 0, columnNames, 0, buf.length);

				columnNames[12] = "STKITEM_BUY_VOLUM1";
				columnNames[13] = "STKITEM_SELL_VOLUM1";
				columnNames[14] = "STKITEM_YCLOSE";

			}

		} else { //無儲存資料
			//將定義好的欄位名稱,用","分割
			columnNames                           = layoutProperties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "").split(",");

			if(debugLog) Log.d("FinanceListColumnSetting", "if mColumnName:" + columnNames);

		}
		
		// columnNames, the array the adapter and the drags work on, is taken from StockItemHelper
		// for mode 0, the same mode saveColumnSettings writes to.
		columnNames                                = StockItemHelper.loadColumnsForMode(activity, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The custom action bar holds a back button on the left, a save button on the right and a
		// centered title.
		final View actionBarView                   = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);

		final DratetoActionBarButton left           = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_left);

		left.setText(layoutProperties.getProperty("BACK", ""));
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With unsaved drags a confirm dialog decides: Yes saves and then leaves, while No
				// or cancelling leaves without saving. Without changes the screen closes at once.
				if(changed){
					DialogHelper.buildConfirmDialog(activity,
							layoutProperties.getProperty(("CONFIRM_ADD_CUSTOMER"), ""), 
							layoutProperties.getProperty("YES", "是"), 
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									saveColumnSettings();
									getFragmentManager().popBackStack();
									
								}
							}, 
							layoutProperties.getProperty("NO", "否"), 
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									getFragmentManager().popBackStack();
									
								}
							}, new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
									getFragmentManager().popBackStack();
									
								} 
								
							}).show();
				}else{
					
					if(debugLog)Log.d("FinanceListColumnSetting", layoutProperties.getProperty("BACK", ""));
					
					getFragmentManager().popBackStack();
					
				}
			}
		});
		
		final DratetoActionBarButton right          = (DratetoActionBarButton) actionBarView.findViewById(ViewIds.actionbar_right);
		right.setVisibility(View.VISIBLE);
		right.setText(layoutProperties.getProperty("SAVE", "儲存"));
		

		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(debugLog)Log.d("FinanceListColumnSetting", layoutProperties.getProperty("SAVE", ""));
				
				// Saving keeps the screen open and clears changed, so a later Back leaves without
				// asking.
				saveColumnSettings();
				
			} 
		});

		final DratetoTextView titleText             = (DratetoTextView) actionBarView.findViewById(ViewIds.actionbar_title);
		
		titleText.setText(layoutProperties.getProperty("FINANCE_LIST_COLUMN_TITLE", ""));
		
		titleText.setTextSize(DisplayUtil.scaleSize(activity, 20));
		
		titleText.setGravity(Gravity.CENTER);
		
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);

		editView                                   = inflater.inflate(LayoutRes.fragment_finance_list_col_edit_view, container, false);

		TextView textTitle                         = (TextView)editView.findViewById(ViewIds.title_0);

		DisplayUtil.setTextWithWidth(textTitle, layoutProperties.getProperty("COLUMN_NAME"), (int)DisplayUtil.getScreenWidth(activity), DisplayUtil.scaleSize(activity, 18));
		
		textTitle                                  = (TextView)editView.findViewById(ViewIds.title_1);
		
		DisplayUtil.setTextWithWidth(textTitle, layoutProperties.getProperty("MOVE"), (int)DisplayUtil.getScreenWidth(activity), DisplayUtil.scaleSize(activity, 18));
		
		ViewGroup.LayoutParams l21                 = new WindowManager.LayoutParams();
		
		l21.height                                 = ViewGroup.LayoutParams.WRAP_CONTENT;

		l21.width                                  = ViewGroup.LayoutParams.MATCH_PARENT;

		
		recoveryButton                             = (DratetoButton) editView.findViewById(ViewIds.btnRecovery);

		// The restore button is a quarter of the screen wide and a scaled 36 high, and its label
		// is fitted to that quarter width at a scaled 12 size.
		DisplayUtil.setTextWithWidth(recoveryButton, layoutProperties.getProperty("RECOVERY_DEFAULT"), (int)DisplayUtil.getScreenWidth(activity) / 4, DisplayUtil.scaleSize(activity, 12));
		
		recoveryButton.getLayoutParams().height    = (int)DisplayUtil.scaleSize(activity,36);
		
		recoveryButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.buttonText));
		
		recoveryButton.getLayoutParams().width     = (int)DisplayUtil.getScreenWidth(activity)/4;
		
		// Only for stockIndex 0 is the button background replaced by the transparent selector.
		if(CommonInfo.stockIndex == 0){
		
			recoveryButton.setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
		
		}
		
		recoveryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					
					if(debugLog)Log.d("FinanceListColumnSetting", layoutProperties.getProperty("RECOVERY_DEFAULT"));

					// Confirming replaces columnNames with the FINANCE_LIST_MANAGER_DEFAULT_COLUMN
					// list and saves it at once; Cancel leaves the current order untouched.
					DialogHelper.buildAlertDialog(activity, android.R.drawable.ic_dialog_alert, layoutProperties.getProperty("MSG_NOTIFICATION"), layoutProperties.getProperty("FINANCE_LIST_COLUMN_CONFIGM_RECOVERY"), layoutProperties.getProperty("OK"),
							new DialogInterface.OnClickListener() {
	  		                    	
		  		                    // 設定確定按鈕被點擊後，所要執行的動作
		  		                    @Override
		  		                    public void onClick(DialogInterface dialog, int which) {
		  		                        dialog.dismiss();   // 關閉Dialog視窗
		  		                        columnNames = null;
		  		                        columnNames                        =  layoutProperties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "").split(",");

		  		                        // The adapter reads the columnNames field on every call,
		  		                        // so reassigning it above is enough for the refresh inside
		  		                        // saveColumnSettings to show the default order.
		  		                        saveColumnSettings();
		  		                        
		  		                    }
	  		                    },layoutProperties.getProperty("CANCEL"),
	  		                    	new DialogInterface.OnClickListener() {
	  		                    	    // 設定取消按鈕被點擊後，所要執行的動作
	  		                    	    @Override
	  		                    	    public void onClick(DialogInterface dialog, int which) {
	  		                    	    	if(debugLog)Log.d("FinanceListColumnSetting", layoutProperties.getProperty("CANCEL"));

	  		                    	        dialog.dismiss();   // 關閉Dialog視窗
	  		                    	    }
	  		                    	})
	  		                    .show();

				
			}
		});
		
		columnList                                 = (TouchInterceptor)editView.findViewById(android.R.id.list);

		// A cache colour hint of 0 is transparent, so the list paints no opaque colour behind rows
		// while scrolling.
		columnList.setCacheColorHint(0);

		columnAdapter                              = new ColumnAdapter();

		columnList.setAdapter(columnAdapter);
		
		// Drop only ends the drag, because the drag calls have already changed the order. The
		// value -100 matches no position, so every row becomes visible again.
		columnList.setDropListener(new TouchInterceptor.DropListener() {
			@Override
			public void drop(int from, int to) {



				columnAdapter.selectedIndex = -100;
				columnAdapter.notifyDataSetChanged();

			}
		});

		columnList.setDragListener(new TouchInterceptor.DragListener() {

			// Moves one element inside the fixed-length array in place; for example, A,B,C,D with
			// src 0 and dst 2 gives B,C,A,D. The adapter sees the change because it reads the same
			// array.
			private void moveItem(final String[] array, final int srcIndex, final int dstIndex) {
				final ArrayList<String> l = new ArrayList<String>();

				for (int i = 0; i < array.length; i++)
					l.add(array[i]);

				// Removing first shifts later items left, so dstIndex is a position in the
				// shortened list; both indexes must lie within 0 to length-1.
				l.add(dstIndex, l.remove(srcIndex));

				for (int i = 0; i < array.length; i++)
					array[i] = l.get(i);
			}

			@Override
			public void drag(int from, int to) {
				// Each drag callback marks the order unsaved, moves the item from position from to
				// position to, and hides the row now at to, which holds the dragged item.
				changed                         = true;
				moveItem(columnNames, from, to);
				columnAdapter.selectedIndex = to;
				columnAdapter.notifyDataSetChanged();
			}
		});

		editView.setBackgroundColor(Color.BLACK);
		
		return editView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Writes the current order for mode 0 as comma-separated indexes into defaultColumnNames, then
	 * puts the names back so the list keeps showing labels. The copy into savedColumnNames must
	 * come first, because the conversion below overwrites columnNames in place.
	 */
	protected void saveColumnSettings() {
		changed = false;

		for (int i = 0; i < columnNames.length; i++){

			// savedColumnNames is allocated when null, or again when shorter than columnNames.
			if(savedColumnNames == null || savedColumnNames.length < columnNames.length){

				savedColumnNames = new String[columnNames.length];

			}

			savedColumnNames[i] = columnNames[i];

		}

		// 將欄位名稱轉換為索引值
		for (int i = 0; i < columnNames.length; i++) {
			// Example: with defaults A,B,C, columns C,A become "2","0". A name missing from the
			// defaults is left as the name itself.
			for (int j = 0; j < defaultColumnNames.length; j++) {

				if (columnNames[i].equals(defaultColumnNames[j])) {

					columnNames[i] = Integer.toString(j);

				}
			}
		}


		// Entries are joined with commas and no trailing separator, for example "2,0", which is
		// the shape onCreate splits.
		StringBuffer cols                                 = new StringBuffer();

		for (int i = 0; i < columnNames.length; i++) {

			cols.append(columnNames[i]);

			if (i < columnNames.length - 1){

				cols.append(",");
			}

		}

		if(debugLog)Log.d("TEXT", "cols.toString() : " + cols.toString());

		StockItemHelper.saveColumnSettingForMode(activity, 0, cols.toString());
		// When layoutProperties is null the messages are reloaded first, so the toast text lookup
		// has a table to read.
		if(layoutProperties == null){

			layoutProperties = AppConfigHelper.getMessages(activity);
		}

		Toast.makeText(activity, layoutProperties.getProperty("LIST_COLUMN_SETTING_OK"), Toast.LENGTH_SHORT).show();
		
		// Restores the names from savedColumnNames, which holds at least columnNames.length
		// entries after the copy loop above.
		for(int i=0 ; i < columnNames.length ; i++){
			
			columnNames[i]                                = savedColumnNames[i];
			
		}

		// columnAdapter is set in onCreateView and cleared in onDestroyView, so this call needs
		// the view to exist.
		columnAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Feeds the drag list from the outer columnNames field, showing each column's localized label
	 * and hiding the row at selectedIndex while it is dragged.
	 */
	public class ColumnAdapter extends BaseAdapter {
		/**
		 * Both -1 at the start and -100 after a drop match no row, so nothing is hidden; a drag
		 * sets it to the target position.
		 */
		private int               selectedIndex   = -1;
		private final LayoutInflater    inflater;
		final private int               layoutId; 
		/**
		 * Seven density-independent pixels, converted to pixels in the constructor; for example,
		 * density 2 gives 14.
		 */
		private int             itemWidth             = 7;

		public ColumnAdapter() {
			
			inflater                                  = LayoutInflater.from(activity);
			
			// Tablet layouts use the alternative row layout.
			if (StockAppUtils.isTabletLayout(activity)) {
				
				layoutId                              = LayoutRes.fragment_finance_list_col_item2;
				
			} else {
				
				layoutId                              = LayoutRes.fragment_finance_list_col_item;
				
			}

			itemWidth                                 = (int) (itemWidth * activity.getResources().getDisplayMetrics().density);
		}

		@Override
		public int getCount() {
			return columnNames.length;
		}

		@Override
		public Object getItem(int position) {
			return columnNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call, so convertView is never reused and visibility
			// is set afresh for each position.
			View v                           = inflater.inflate(layoutId, null);

			TextView tv                      = (TextView) v.findViewById(ViewIds.text);

			// The column name serves as a property key; a missing key shows empty text.
			tv.setText(layoutProperties.getProperty(columnNames[position], ""));
			
			if (selectedIndex == position) {
				v.setVisibility(View.INVISIBLE);
			} else {
				v.setVisibility(View.VISIBLE);
			}

			return v;
		}
	}
	
	
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		
		if(columnAdapter != null){
			columnAdapter = null;
			
		}
		
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		// The Back key follows the same save-or-leave flow as the action-bar back button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(debugLog)Log.d("FinanceListColumnSetting", "KEYCODE_BACK");

			if(changed){

				DialogHelper.buildConfirmDialog(activity,
						layoutProperties.getProperty(("CONFIRM_ADD_CUSTOMER"), ""), 
						layoutProperties.getProperty("YES", "是"), 
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								saveColumnSettings();
								getFragmentManager().popBackStack();

							}
							
						}, 
						layoutProperties.getProperty("NO", "否"), 
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								getFragmentManager().popBackStack();

							}
							
						}, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								getFragmentManager().popBackStack();

							} 
							
						}).show();

			}else{
				if(debugLog)Log.d("FinanceListColumnSetting", "no change!");

				getFragmentManager().popBackStack();

			}
		}else{
			
			if(debugLog)Log.d("FinanceListColumnSetting", "onKeyDown:" + Integer.toString(keyCode));
		}
		
		// Reports every key as handled, Back included.
		return true;
		
		
	}

}
