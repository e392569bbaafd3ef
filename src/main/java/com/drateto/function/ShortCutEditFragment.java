/*
 * Lets the user edit a fixed row of shortcut cells shown by a CellToolBarV2 in edit mode. The row
 * is read from the comma-separated setting "SHORT_CUT_LIST_2". When that key is absent, it comes
 * from the config value "SHORT_CUT_TOOLBAR", which is then stored under that key. The toolbar
 * reports reordered lists back into shortCutList, and the finish button writes that list back as
 * comma-joined codes with "Empty" for blank slots, while cancel leaves without saving. Two
 * CellLayouts share one DragLayer: a menu grid built from "MENU_Code", and a popup grid of "GID_"
 * cells filled when the "MENU_I3" cell is tapped, with a mask view blocking touches behind it.
 */
package com.drateto.function;

import com.drateto.function.R.drawable;
import com.drateto.function.R.layout;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.CellLayout;
import com.drateto.widget.CellLayout.TouchState;
import com.drateto.widget.CellToolBar.CellData;
import com.drateto.widget.CellToolBarV2;
import com.drateto.widget.CellToolBarV2.OnCellClickListener;
import com.drateto.widget.CellToolBarV2.ViewMode;
import com.drateto.widget.DragLayer;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

import app.navigation.StockAppUtils;
import theme.ThemeColor;
import app.prefs2.SettingsStore;

public class ShortCutEditFragment extends BaseStockFragment {
	private View rootView, popupView, actionBarView;
	private View maskView;
	
	/**
	 * Parallel arrays read from the config on each onCreateView; only menuCodes drives the cells
	 * built here.
	 */
	private String[] menuCodes, menuNames;
	
	private CellLayout shortCutLayout;
	private CellLayout availableLayout;
	
	private DragLayer dragLayer;
	
	/**
	 * Current shortcut row, one CellData per slot, where a null code marks an empty slot. It is
	 * set in onCreate, replaced in onCreateView by the list handed to the toolbar, and replaced
	 * again whenever the toolbar reports a change.
	 */
	private ArrayList<CellData> shortCutList;
	private CellToolBarV2 toolBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Built only on a fresh start; onCreateView rebuilds the row from settings and overwrites
		// this list anyway.
		if (savedInstanceState == null) {
			shortCutList = new ArrayList<CellData>();
			SettingsStore settings = new SettingsStore(this.activity);
			settings.initDefault();
			String shortCutListString = settings.getString("SHORT_CUT_LIST_2", "");
			
			// An empty stored string gives ten blank slots instead.
			if (shortCutListString.length() > 0) {
				String[] shortCutArray = shortCutListString.split(",");
				// Exactly ten slots are read, so the stored string is expected to hold at least
				// ten comma-separated entries.
				for (int i = 0; i < 10; i++) {
					CellData cellData = new CellData();
						// An "Empty" entry stays a CellData with no code, icon or name.
						if (!shortCutArray[i].equals("Empty")) {
							cellData.code = shortCutArray[i];
							cellData.icon = this.activity.getResources().getDrawable(StockAppUtils.getMenuIconId(shortCutArray[i]));
							cellData.name = StockAppUtils.getShortcutName(this.activity, shortCutArray[i]);
						}
					this.shortCutList.add(cellData);
				}
			}
			else {
				for (int i = 0; i < 10; i++) {
					CellData cellData = new CellData();
					this.shortCutList.add(cellData);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Disables the host menu while the shortcut row is being edited.
		this.functionHost.setMenuEnabled(false);
		this.menuCodes = AppConfigHelper.getConfig(this.activity).getProperty("MENU_Code").split(",");
		this.menuNames = AppConfigHelper.getConfig(this.activity).getProperty("MENU_Name").split(",");
		
		this.actionBarView = inflater.inflate(layout.actionbar_normal_v3, container, false);
		Button btnLeft = (Button) this.actionBarView.findViewWithTag("BtnLeft");
		btnLeft.setText(this.layoutProperties.getProperty("SHORT_CUT_EDIT_MANAGER_CANCEL"));
		btnLeft.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				ShortCutEditFragment.this.getParentFragmentManager().popBackStack();
			}
		});
		
		Button btnRight = (Button) this.actionBarView.findViewWithTag("BtnRight");
		btnRight.setText(this.layoutProperties.getProperty("SHORT_CUT_EDIT_MANAGER_FINISH"));
		btnRight.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Serializes the row in slot order into the same format the load code splits; for
				// codes "A", null, "B" the saved string is "A,Empty,B".
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < shortCutList.size(); i++) {
					String type = shortCutList.get(i).code;
					if (type == null) sb.append("Empty");
					else sb.append(type);
					// A comma goes only between entries, never after the last one.
					if (i < shortCutList.size() - 1) sb.append(",");
				}
				
				SettingsStore settings = new SettingsStore(ShortCutEditFragment.this.activity);
				settings.initDefault();
				settings.putString("SHORT_CUT_LIST_2", sb.toString());
				
				ShortCutEditFragment.this.functionHost.hideContent();
				ShortCutEditFragment.this.getParentFragmentManager().popBackStack();
			}
		});
		
		TextView tvTitle = (TextView) this.actionBarView.findViewWithTag("Text");
		tvTitle.setText(this.layoutProperties.getProperty("SHORT_CUT_EDIT_MANAGER_TITLE"));
		
		this.getActionBar().setDisplayOptions(Gravity.CENTER_VERTICAL);
		this.getActionBar().setCustomView(this.actionBarView);
		
		this.rootView = inflater.inflate(layout.fragment_short_cut_edit_manager_2, container, false);
		rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.pageBackground));
		
		toolBar = (CellToolBarV2) this.rootView.findViewById(ViewIds.main_cell_toolbar);
		toolBar.setViewMode(ViewMode.EDIT);
		toolBar.setTextSize(DisplayUtil.dpToPx(activity, 12));
		toolBar.setCellSize(DisplayUtil.dpToPx(activity, 35), DisplayUtil.dpToPx(activity, 20));
		
		toolBar.setClickListener(new OnCellClickListener() {
			
			// The toolbar hands back its reordered list after edits; the finish button saves
			// whatever list was last reported here, or the list the toolbar was filled with.
			public void onCellsChanged(ArrayList<CellData> list) {
				shortCutList = list;
			}
			
			public void onCellClick(View view, int pos, CellData cellData) {
				
			}
		});
		
		this.popupView = rootView.findViewById(ViewIds.popupView);
		this.popupView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.menuBackground));
		TextView tvTitle2 = ((TextView) this.popupView.findViewById(ViewIds.short_cut_edit_popup_title));
		tvTitle2.setTextColor(Color.WHITE);
		tvTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(this.activity, 12));
		
		((ImageView) this.popupView.findViewById(ViewIds.short_cut_edit_popup_colse)).getLayoutParams().width = DisplayUtil.dpToPx(this.activity, 15);
		((ImageView) this.popupView.findViewById(ViewIds.short_cut_edit_popup_colse)).getLayoutParams().height = DisplayUtil.dpToPx(this.activity, 15);
		((ImageView) this.popupView.findViewById(ViewIds.short_cut_edit_popup_colse)).setImageResource(drawable.btn_close);
		((ImageView) this.popupView.findViewById(ViewIds.short_cut_edit_popup_colse)).setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Closing the popup also hides the mask, so the grids below take touches again.
				popupView.setVisibility(View.INVISIBLE);
				maskView.setVisibility(View.INVISIBLE);
			}
		});
		
		this.maskView = this.rootView.findViewById(ViewIds.empty);
		// Returning true consumes every touch on the mask, so nothing beneath it reacts while it
		// is visible.
		this.maskView.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// Both CellLayouts below are given this same DragLayer to drag their cells over.
		this.dragLayer = (DragLayer) this.rootView.findViewById(ViewIds.dragLayer);
		
		toolBar.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.toolbarBackground));
		
		this.shortCutLayout = (CellLayout) this.rootView.findViewById(ViewIds.cell_layout);
		this.shortCutLayout.setPadding(DisplayUtil.dpToPx(this.activity, 5));
		this.shortCutLayout.setDragger(this.dragLayer);
		// Taps on the menu grid go to menuClickListener and long presses start a drag; the popup
		// grid gets only the long press.
		this.shortCutLayout.setOnClickListener(this.menuClickListener);
		this.shortCutLayout.setOnLongClickListener(this.shortCutLongClickListener);
		
		this.availableLayout = (CellLayout) this.rootView.findViewById(ViewIds.cell_layout_2);
		this.availableLayout.setPadding(DisplayUtil.dpToPx(this.activity, 5));
		this.availableLayout.setDragger(this.dragLayer);
		this.availableLayout.setOnLongClickListener(availableLongClickListener);
		
		RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) this.rootView.findViewById(ViewIds.popupView).getLayoutParams();
		l.topMargin = DisplayUtil.dpToPx(activity, 5);
		l.bottomMargin = DisplayUtil.dpToPx(activity, 5);
		l.rightMargin = DisplayUtil.dpToPx(activity, 5);
		l.leftMargin = DisplayUtil.dpToPx(activity, 5);
		
		String[] defaultMenu;
		SettingsStore settings = new SettingsStore(this.activity);
		settings.initDefault();
		// A stored row wins; otherwise the config default is used and saved at once, so later
		// opens read the setting.
		if (settings.contains("SHORT_CUT_LIST_2")) defaultMenu = settings.getString("SHORT_CUT_LIST_2", "").split(",");
		else {
			defaultMenu = AppConfigHelper.getConfig(this.activity).getProperty("SHORT_CUT_TOOLBAR").split(",");
			settings.putString("SHORT_CUT_LIST_2", AppConfigHelper.getConfig(this.activity).getProperty("SHORT_CUT_TOOLBAR"));
		}
		
		ArrayList<CellData> list = new ArrayList<CellData>();
		for (int i = 0; i < defaultMenu.length; i++) {
			CellData cellData = new CellData();
			cellData.code = defaultMenu[i];
			// "More" takes the icon for its code plus "_Down". "Empty" becomes a null code with no
			// icon, matching how the finish button writes null back as "Empty". A name is looked
			// up for every entry, "Empty" included.
			if (cellData.code.equals("More")) {
				cellData.icon = getResources().getDrawable(StockAppUtils.getMenuIconId(defaultMenu[i] + "_Down"));
			} else {
				if (cellData.code.equals("Empty")) cellData.code = null;
				else cellData.icon = getResources().getDrawable(StockAppUtils.getMenuIconId(defaultMenu[i]));
			}
			cellData.name = StockAppUtils.getShortcutName(this.activity, defaultMenu[i]);
			list.add(cellData);
		}
		// The toolbar and shortCutList start out holding the same list object, and refreshCells
		// redraws it.
		toolBar.setCellList(list);
		this.shortCutList = list;
		toolBar.refreshCells();

		// Builds one menu cell per configured code and stores the code as the view tag, which
		// menuClickListener later reads to decide what a tap does.
		for (int i = 0; i < this.menuCodes.length; i++) {
			View cellView = inflater.inflate(layout.include_short_cut, this.shortCutLayout, false);
			cellView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.menuBackground));
			cellView.setTag(this.menuCodes[i]);
			
			ImageView imageView = (ImageView) cellView.findViewById(ViewIds.image);
			DratetoTextView tvText = (DratetoTextView) cellView.findViewById(ViewIds.text);
			
			MarginLayoutParams lp = (MarginLayoutParams) imageView.getLayoutParams();
			lp.width = DisplayUtil.dpToPx(this.activity, 25);
			lp.height = DisplayUtil.dpToPx(this.activity, 25);
			
			MarginLayoutParams lpText = (MarginLayoutParams) tvText.getLayoutParams();
			lpText.height = DisplayUtil.dpToPx(this.activity, 20);
			
			imageView.setImageResource(StockAppUtils.getMenuIconId(this.menuCodes[i]));
			tvText.setText(StockAppUtils.getShortcutName(this.activity, this.menuCodes[i]));
			tvText.setTextSize(DisplayUtil.dpToPx(this.activity, 12));
			tvText.setGravity(Gravity.CENTER);
			
			this.shortCutLayout.addView(cellView);
		}
		this.actionBarView.findViewWithTag("Text").setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
			}
		});
		return this.rootView;
	}
    
    /**
     * Long press on a menu cell. The TouchState lives in the tag of the CellLayout, so v is either
     * that layout or one of its direct children.
     */
    private OnLongClickListener shortCutLongClickListener = new OnLongClickListener() {
		
		public boolean onLongClick(View v) {
			View parentView = null;
			if (v instanceof CellLayout) parentView = v;
			else parentView = (View) v.getParent();
			
			TouchState state = (TouchState) parentView.getTag();
			// With no TouchState, the press is consumed and no drag starts. With no touched cell,
			// it returns false, so the long press is not consumed.
			if (state == null) return true;
			if (state.touchedView == null) return false;
			
			// The cell is tinted while startDrag runs and then set back to the menu background
			// color.
			state.touchedView.setBackgroundColor(0xA010A010);
			
			shortCutLayout.startDrag(state);
			state.touchedView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.menuBackground));
			
			return true;
		}
	};
	
	/**
	 * Works like the menu long press, but a child view's TouchState is read from the tag two
	 * levels up. The cell is restored to the toolbar background color, which the popup cells use.
	 */
	private OnLongClickListener availableLongClickListener = new OnLongClickListener() {
		
		public boolean onLongClick(View v) {
			View parentView = null;
			if (v instanceof CellLayout) parentView = v;

			else parentView = (View) v.getParent().getParent();
			
			TouchState state = (TouchState) parentView.getTag();
			if (state == null) return true;
			if (state.touchedView == null) return false;
			
			state.touchedView.setBackgroundColor(0xA010A010);
			
			shortCutLayout.startDrag(state);
			state.touchedView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.toolbarBackground));
			
			return true;
		}
	};
    
    /**
     * Tap on the menu grid, where v is the CellLayout whose tag holds the TouchState.
     */
    private OnClickListener menuClickListener = new OnClickListener() {
		
		public void onClick(View v) {
			final TouchState state = (TouchState) v.getTag();
			if (state == null) return;
			if (state.touchedView == null) return;
			
			// The tag is the menu code set when the cell was built; only "MENU_I3" does anything.
			String tag = (String) state.touchedView.getTag();
			if (tag.equals("MENU_I3")) {
				ArrayList<String> infoCodes = ShortCutEditFragment.this.secondaryDataSource.getListItems(ShortCutEditFragment.this.activity, EnumSet.CustomListType.ALL);
				
				// The popup grid is cleared and rebuilt on every tap, so it follows the current
				// item list from secondaryDataSource.
				ShortCutEditFragment.this.availableLayout.removeAllViews();
				for (int index = 0; index < infoCodes.size(); index++) {
					View cellView = ShortCutEditFragment.this.activity.getLayoutInflater().inflate(layout.include_short_cut, ShortCutEditFragment.this.availableLayout, false);
					cellView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColor.toolbarBackground));
					// Each item code gets the "GID_" prefix; for item "7", the tag, icon lookup
					// and name lookup all use "GID_7".
					cellView.setTag("GID_" + infoCodes.get(index));
					
					ImageView imageView = (ImageView) cellView.findViewById(ViewIds.image);
					DratetoTextView tvText = (DratetoTextView) cellView.findViewById(ViewIds.text);
					
					MarginLayoutParams lp = (MarginLayoutParams) imageView.getLayoutParams();
					lp.width = DisplayUtil.dpToPx(ShortCutEditFragment.this.activity, 25);
					lp.height = DisplayUtil.dpToPx(ShortCutEditFragment.this.activity, 25);
					
					MarginLayoutParams lpText = (MarginLayoutParams) tvText.getLayoutParams();
					lpText.height = DisplayUtil.dpToPx(ShortCutEditFragment.this.activity, 20);
					
					imageView.setImageResource(StockAppUtils.getMenuIconId("GID_" + infoCodes.get(index)));
					tvText.setText(StockAppUtils.getShortcutName(ShortCutEditFragment.this.activity, "GID_" + infoCodes.get(index)));
					tvText.setTextSize(DisplayUtil.dpToPx(ShortCutEditFragment.this.activity, 12));
					tvText.setGravity(Gravity.CENTER);
					
					ShortCutEditFragment.this.availableLayout.addView(cellView);
				}
				
				((TextView) ShortCutEditFragment.this.popupView.findViewById(ViewIds.short_cut_edit_popup_title)).setText(StockAppUtils.getShortcutName(ShortCutEditFragment.this.activity, tag));
				
				// Each tap toggles the popup: if the mask is hidden, mask and popup are both
				// shown, otherwise both are hidden.
				if (maskView.getVisibility() == View.INVISIBLE) {
					ShortCutEditFragment.this.maskView.setVisibility(View.VISIBLE);
					ShortCutEditFragment.this.popupView.setVisibility(View.VISIBLE);
				}
				
				else {
					ShortCutEditFragment.this.maskView.setVisibility(View.INVISIBLE);
					ShortCutEditFragment.this.popupView.setVisibility(View.INVISIBLE);
				}
			}

		}
	};
}
