/*
 * Shows a searchable list of branches read from a stored data file and lets the user call or map a
 * branch. onCreate decodes the config code, scales text sizes to the screen and loads the file
 * into branchRows; onCreateView builds the action bar and content, and setupView either lays out
 * one button per category or fills the list. Category taps and search typing rebuild displayRows,
 * the single list that BranchAdapter renders and that row actions index by position. viewMode
 * records whether category buttons (1) or a branch list (2) is showing, and back handling uses it
 * to return to the categories.
 */
package com.drateto.trade.secarea;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.trade.account.BaseFragment;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;

import app.dialog.DialogHelper;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.ui.colors.ThemeColors;

import java.util.Vector;

public class BranchListFragment extends BaseFragment {
	
	/**
	 * Data file name, taken from the part of the config Code before any '|'.
	 */
	private String code = "";
	private ACCInfo accountInfo;
	private View actionBarView;
	private View contentView;
	
	protected LinearLayout buttonLayout;
	protected ListView listView;
	protected DratetoEditText searchEdit;
	protected String title;
	/**
	 * Index of the tapped category button; buttons get their loop index as view id, so this
	 * indexes categoryItems.
	 */
	protected int selectedIndex;
	/**
	 * When true, the first line of the data file is read as the category list and the screen
	 * starts on category buttons.
	 */
	private boolean classMode;
	
	/**
	 * Screen height in 160-dp units (heightPixels / (160 * density)) divided by fixedScale; it
	 * multiplies text sizes and paddings.
	 */
	protected float screenScale;
	/**
	 * Part of the config Code after '|', or empty; selects the matching Sec_Map_Extend_Text entry.
	 */
	protected String  filterCode = "";
	/**
	 * Position of filterCode in Sec_Map_Branch_Type; picks the Sec_Map_Branch_Name entry, and
	 * stays 0 when nothing matches.
	 */
	protected int branchTypeIndex = 0;
	
	// 固定使用的縮放倍率
	final float fixedScale = 3.0f;
	protected int titleTextSize = 18;
	protected int contentTextSize = 16;
	protected int extendTextSize = 12;
	
	/**
	 * Category entries, each 'code;name', from the first line of the data file; set only in
	 * category mode.
	 */
	protected String[] categoryItems;
	/**
	 * Branches currently listed, each split on ';' into number, name, phone, address and two
	 * coordinates at indices 0 to 5, as openBranchMap reads them.
	 */
	protected Vector<String[]> displayRows = new Vector<>();
	/**
	 * One entry per data line after the category line: element 0 is the category code, and
	 * elements 1 onward are unsplit branch records.
	 */
	private Vector<String[]> branchRows = new Vector<>();
	
	/**
	 * 1 while category buttons or a search across all branches is shown, 2 while a branch list is
	 * shown.
	 */
	protected int viewMode = 1;
	
	protected BranchAdapter adapter = new BranchAdapter();
	
	TextWatcher searchWatcher;
	/**
	 * Message 0 (a category tap) loads the chosen category into displayRows and retitles the
	 * screen; message 1 only loads it. Both find the category by matching its code against element
	 * 0 of each branchRows entry, and if none matches, displayRows keeps its earlier contents.
	 */
	protected Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			String temp[];

			switch (msg.what) {
			case 0:
                // temp[0] is the category code and temp[1] its display name, e.g. 'A;North' gives
                // code A and title North.
                temp = categoryItems[selectedIndex].split(";");
                for (int i = 0; i < branchRows.size(); i++) {
                    String[] branchRow = branchRows.get(i);
                    if (branchRow[0].equals(temp[0])) {
                        displayRows.clear();
                        for (int d = 1; d < branchRow.length; d++)
                            displayRows.add(branchRow[d].split(";"));
                        break;
                    }
                }
                title = temp[1];
                ((TextView) actionBarView.findViewWithTag("Text")).setText(title);
                updateSearchHint(title);

                // Hides the category buttons and shows the refreshed list.
                buttonLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
				break;
			case 1:
                temp = categoryItems[selectedIndex].split(";");
                for (int i = 0; i < branchRows.size(); i++) {
                    String[] branchRow = branchRows.get(i);
                    if (branchRow[0].equals(temp[0])) { //符合的分類代碼
                        displayRows.clear();
                        for (int d = 1; d < branchRow.length; d++)
                            displayRows.add(branchRow[d].split(";"));

                        break;
                    }
                }
                buttonLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
				break;
			}

		}
	};

	public BranchListFragment() {
        // Rebuilds displayRows on each keystroke, matching the query as a case-sensitive
        // substring.
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Cleared first so the new result replaces the old one rather than adding to it.
                displayRows.clear();

                switch (viewMode) {
                    case 1: // 顯示分類
                        // An empty query in mode 1 returns to the category buttons and leaves the
                        // list empty.
                        if (String.valueOf(s).equals("")) {
                            listView.setVisibility(View.GONE);
                            buttonLayout.setVisibility(View.VISIBLE);
                        } else {
                            String[] branchRow;
                            for (int category = 0; category < branchRows.size(); category++) {
                                branchRow = branchRows.get(category);
                                for (int branch = 1; branch < branchRow.length; branch++) {
                                    // Fields 1 to 3 are searched, so each record needs at least
                                    // four ';' fields or branchData[x] throws.
                                    String[] branchData = branchRow[branch].split(";");

                                    // 搜尋關鍵字:分行名稱、分行地址、分行電話
                                    for (int x = 1; x <= 3; x++) {
                                        // The break stops at the first matching field, so a branch
                                        // is listed once even when 'Main' appears in both its name
                                        // and its address.
                                        if (branchData[x].contains(String.valueOf(s))) {
                                            // 找到任一個關鍵字就把此分行列入顯示
                                            displayRows.add(branchData);
                                            break;
                                        }
                                    }
                                }
                            }
                            buttonLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            listView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2: // 顯示分行
                        // Clearing the query in mode 2 restores the list shown before searching:
                        // the selected category in category mode, otherwise every branch.
                        if (String.valueOf(s).equals("")) {
                            // 還原成開始搜尋時看到的內容
                            String branchRow[];
                            if (classMode) {
                                // Indexes branchRows by selectedIndex directly, which relies on
                                // the data lines being in the same order as categoryItems; the
                                // handler matches by code instead.
                                branchRow = branchRows.get(selectedIndex);
                                for (int x = 1 ; x < branchRow.length ; x++)
                                    displayRows.add(branchRow[x].split(";"));
                            } else {
                                for (int category = 0; category < branchRows.size(); category++) {
                                    branchRow = branchRows.get(category);
                                    for (int branch = 1; branch < branchRow.length; branch++)
                                        displayRows.add(branchRow[branch].split(";"));
                                }
                            }
                        } else {
                            String[] branchRow;
                            // In category mode the search stays within the selected category;
                            // otherwise it spans all branches.
                            if (classMode) { //分類模式，由分類列表點選進來
                                branchRow = branchRows.get(selectedIndex);
                                for (int branch = 1; branch < branchRow.length; branch++) {
                                    String[] branchData = branchRow[branch].split(";");

                                    // 搜尋關鍵字:分行名稱、分行地址、分行電話
                                    for (int x = 1; x <= 3; x++) {
                                        if (branchData[x].contains(String.valueOf(s))) {
                                            // 找到任一個關鍵字就把此分行列入顯示
                                            displayRows.add(branchData);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                for (int category = 0; category < branchRows.size(); category++) {
                                    branchRow = branchRows.get(category);
                                    for (int branch = 1; branch < branchRow.length; branch++) {
                                        String[] branchData = branchRow[branch].split(";");

                                        // 搜尋關鍵字:分行名稱、分行地址、分行電話
                                        for (int x = 1; x <= 3; x++) {
                                            if (branchData[x].contains(String.valueOf(s))) {
                                                // 找到任一個關鍵字就把此分行列入顯示
                                                displayRows.add(branchData);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The category buttons are left alone here because mode 2 does not show
                        // them.
                        listView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    @Override
	public void onCreate(Bundle b) {
		super.onCreate(b);

        // Splits the config Code on a literal '|' (escaped because split takes a regex): 'BR|K2'
        // gives code BR and filterCode K2, and with Sec_Map_Branch_Type 'K1,K2' branchTypeIndex
        // becomes 1. Without a '|', filterCode stays empty and the index stays 0.
        String[] temp = config.getString("Code").split("\\|");
        if (temp.length > 1 ) {
            filterCode = temp[1];
            // 使用設定檔裡預存的查詢代碼找出分行別的索引值
            String filterCodeList[] = settingProps.getProperty("Sec_Map_Branch_Type").split(",");
            for (int x = 0 ; x < filterCodeList.length ; x++) {
                if (filterCodeList[x].equals(filterCode)) {
                    branchTypeIndex = x;
                    break;
                }
            }
        }
        code = temp[0];

		title = config.getString("Name");
		classMode = config.getBoolean("isClass");

		accountInfo = ACCInfo.getInstance();

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Worked example: heightPixels 1440 and density 2 give ppi 320, d 4.5 and screenScale 1.5,
		// so the three text sizes become 27, 24 and 18.
		float ppi = (float) 160 * dm.density;
		float d = (float) dm.heightPixels / ppi;
		screenScale = d / fixedScale;
		// Compound assignment casts back to int and truncates: 18 times 1.4 gives 25.
		titleTextSize *= screenScale;
		contentTextSize *= screenScale;
        extendTextSize *= screenScale;

		// Category mode starts on the button list (mode 1); otherwise branches are listed directly
		// (mode 2).
		if (classMode)
			viewMode = 1;
		else
			viewMode = 2;

		// Loaded here so branchRows is filled before onCreateView calls setupView.
		loadBranchData();
	}

	/**
	 * Reads the data file, preferring one named brokerId_code over plain code, and splits each
	 * line on '$' ('[$]' because '$' is special in a regex). A line 'A$001;Main;...$002;...'
	 * becomes ['A', '001;Main;...', '002;...']. When neither file exists, nothing is loaded and
	 * branchRows stays empty.
	 */
	private void loadBranchData() {
		byte[] readData = AppConfigHelper.loadData(activity, accountInfo.getBrokerId() + "_" + code);

        // 找不到個人化的設定檔，則使用預設值
        if (readData == null) {
            readData = AppConfigHelper.loadData(activity, code);
        }

		if (readData != null) {
            // Lines are split on CRLF only; a file with bare LF line ends is read as one line.
            String content = AppConfigHelper.bytesToString(readData);

			// 先拆開為各行資料
			String[] branchs = content.split("\r\n");

			int index = 0;

			// 分類模式時第一行是分類清單
			if (classMode) {
				categoryItems = branchs[0].split("[$]");
				index++;
			}
			
			for (; index < branchs.length; index++) {
				branchRows.add(branchs[index].split("[$]"));
			}
		}
	}

	/**
	 * Looks up the views in contentView and fills them for the current viewMode; it runs from
	 * onCreateView and again from backToClassList.
	 */
	private void setupView() {
		buttonLayout  = (LinearLayout) contentView.findViewById(ViewIds.layout_button);
		listView = (ListView) contentView.findViewById(ViewIds.showData);
		listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
		searchEdit = (DratetoEditText) contentView.findViewById(ViewIds.search_branch);
		searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);

		if (viewMode == 2)
			updateSearchHint(title);
		else
			updateSearchHint("全部");
		
		searchEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors.searchText));
		searchEdit.addTextChangedListener(searchWatcher);
		
		((TextView) actionBarView.findViewWithTag("Text")).setText(title);

        showSearchIfEnabled();
		
		// 分類模式時顯示分類按鈕
		if (classMode && viewMode == 1) {
			// Cleared first so a rerun of setupView does not duplicate the buttons.
			buttonLayout.removeAllViews();

			int itemMargin = DisplayUtil.dpToPx(activity, 2);

			for (int i = 0; i < categoryItems.length; i++) {
				DratetoButton btn = new DratetoButton(activity);
				btn.setSingleLine();

				// categoryItems:分類的代碼代表類別，位置代表btn id
				String[] temp = categoryItems[i].split(";");
				// Using the loop index as view id is how categoryClickListener learns which
				// category was tapped.
				btn.setId(i);
				btn.setSingleLine();
				btn.setTextColor(Color.BLACK);
				btn.setBackgroundColor(Color.LTGRAY);
				btn.setGravity(Gravity.CENTER);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
				btn.setText(temp[1]);
				btn.setOnClickListener(categoryClickListener);

				ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
				buttonLayout.addView(btn, lp);
			}
			buttonLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else
			updateHandler.sendEmptyMessage(1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching and installed as the action bar's custom view, which holds
		// the title text and the left and right buttons, found by tag.
		actionBarView = inflater.inflate(LayoutIds.trade_actionbar_normal,
				container, false);

		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBarView);

		((TextView) actionBarView.findViewWithTag("Text")).setText(title);
		((Button) actionBarView.findViewWithTag("BtnLeft"))
				.setText(layoutProps.getProperty("BACK"));
		// In category mode while a branch list is shown, back returns to the category buttons
		// instead of leaving the screen.
		actionBarView.findViewWithTag("BtnLeft").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (classMode && viewMode == 2)
							backToClassList();
						else {
							activity.onBackPressed();
						}
					}
				});
		actionBarView.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);
		
		// Inflated with a null parent, so the root's XML layout params are not applied.
		contentView = LayoutInflater.from(activity).inflate(
				LayoutIds.ui_branchmap_list, null);
		setupView();
		
		if (accountInfo.getUserData() != null) {
			function.setShowing(true);
		}

		return contentView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes back only while a category's branches are shown; it returns false in every
		// other case.
		if (keyCode == KeyEvent.KEYCODE_BACK && classMode && viewMode == 2) {
			backToClassList();

			return true;
		}
		
		return false;
	}

	/**
	 * Resets to mode 1 with the configured title and rebuilds the category buttons through
	 * setupView.
	 */
	public void backToClassList() {
		viewMode = 1;
		title = config.getString("Name");
		setupView();
	}
	
	protected void updateSearchHint(String hint) {
		// Places the given text between a fixed prefix and suffix.
		searchEdit.setHint("請輸入關鍵字搜尋"+hint+"據點");
	}
	
	/**
	 * Switches to mode 2 for the tapped category, whose index in categoryItems is the button's
	 * view id.
	 */
	private View.OnClickListener categoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			viewMode = 2;
			selectedIndex = v.getId();
			updateHandler.sendEmptyMessage(0);
			showSearchIfEnabled();
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new BranchItemClickListener(this);

    /**
     * With native maps supported, starts ShowBranchMapV2 with a Branch built from the row at
     * showPosition. Otherwise it builds a web map URL from the coordinates and app session values
     * and sends it, with the branch name, as a WEB_GOOGLE_MAP event.
     */
    protected void openBranchMap(int showPosition) {
        String strArray[] = displayRows.get(showPosition);
        if (true == CommonInfo.isMapSupported) {
            ShowBranchMapV2.Branch branchInfo = null;
            Intent intent = new Intent(activity, ShowBranchMapV2.class);

            branchInfo = new ShowBranchMapV2.Branch();
            // Field order in a row: 0 number, 1 name, 2 phone, 3 address, 4 longitude, 5 latitude.
            branchInfo.mNumber = strArray[0];
            branchInfo.mName = strArray[1];
            branchInfo.mAddress = strArray[3];
            branchInfo.mTelephone = strArray[2];
            // Sec_Map_Location_Reverse 'Y' means the file has latitude at index 4 and longitude at
            // index 5, so the two are swapped; any other value, or no key, keeps the default
            // order.
            if (settingProps.containsKey("Sec_Map_Location_Reverse")) {
                String reverseLatLng = settingProps.getProperty("Sec_Map_Location_Reverse");
                if (reverseLatLng.equals("Y")) { //經緯度顛倒
                    branchInfo.mLongitude = strArray[5];
                    branchInfo.mLatitude = strArray[4];
                } else {
                    branchInfo.mLongitude = strArray[4];
                    branchInfo.mLatitude = strArray[5];
                }
            } else
            {
                branchInfo.mLongitude = strArray[4];
                branchInfo.mLatitude = strArray[5];
            }
            intent.putExtra(ShowBranchMapV2.Branch.class.getName(), branchInfo);

            activity.startActivity(intent);
        } else {
            // Default order: lat takes index 5 and lon index 4; the reverse setting rebuilds the
            // URL with the two swapped.
            String url = "https://map-service.example/V/googlemap.asp?" + "lat=" + strArray[5] + "&lon=" + strArray[4] + "&p=" + CommonInfo.appVersion + "&a=" + CommonInfo.token + "&j=" + CommonInfo.getServerUrl() + "&s=" + CommonInfo.buildKey() + "&c=" + CommonInfo.getScreenWidth() + "&i=" + DeviceConfig.deviceId;
            if (settingProps.containsKey("Sec_Map_Location_Reverse")) {
                String reverseLatLng = settingProps.getProperty("Sec_Map_Location_Reverse");
                if (reverseLatLng.equals("Y")) { //經緯度顛倒
                    url = "https://map-service.example/V/googlemap.asp?" + "lat=" + strArray[4] + "&lon=" + strArray[5] + "&p=" + CommonInfo.appVersion + "&a=" + CommonInfo.token + "&j=" + CommonInfo.getServerUrl() + "&s=" + CommonInfo.buildKey() + "&c=" + CommonInfo.getScreenWidth() + "&i=" + DeviceConfig.deviceId;
                }
            }
            Bundle bundle = new Bundle();
            bundle.putStringArray("Data", new String[]{strArray[1], url});
            sendEvent("WEB_GOOGLE_MAP", bundle);
        }
    }

    /**
     * Devices with telSupport NONE get a message dialog, posted to the UI thread; others start
     * ACTION_CALL with the row's phone field, which needs the CALL_PHONE permission.
     */
    protected void dialPhone(int showPosition) {
        if (DeviceConfig.telSupport.equals("NONE")) activity.runOnUiThread(new Runnable() {
            public void run() {
                DialogHelper.createMessageDialog(activity, layoutProps.getProperty("NO_SUPPORT_TEL_MESSAGE")).show();
            }
        });
        else {
            String strArray[] = displayRows.get(showPosition);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + strArray[2]));
            activity.startActivity(intent);
        }
    }

    /**
     * Renders displayRows; getCount follows its size, so notifyDataSetChanged after each rebuild
     * is what refreshes the list.
     */
    protected class BranchAdapter extends BaseAdapter {
        public BranchAdapter() {
        }

        @Override
        public int getCount() {
            return displayRows.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed; callers use the position to index displayRows.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String strArray[] = displayRows.get(position);
            View data = LayoutInflater.from(activity).inflate(LayoutIds.ui_branchmap_adapter, null);

            TextView typeText = (TextView) data.findViewById(ViewIds.branch_type);
            TextView nameText = (TextView) data.findViewById(ViewIds.branch_name);
            TextView extendText = (TextView) data.findViewById(ViewIds.extend_text);
            TextView addressText = (TextView) data.findViewById(ViewIds.branch_address);
            TextView phoneText = (TextView) data.findViewById(ViewIds.branch_phone);
            ImageView zoom = (ImageView) data.findViewById(ViewIds.image);

            // 特殊需求:從設定檔裡面取得分行別並顯示在文字上
            if (settingProps.containsKey("Sec_Map_Branch_Name")) {
                String branchName = settingProps.getProperty("Sec_Map_Branch_Name");
                // Sec_Map_Branch_Name is a comma list indexed by branchTypeIndex, each entry
                // 'label|RRGGBB' with the colour optional.
                String branchNameGroup[] = branchName.split(",");
                // 找出分行別名稱與顯色
                String branchNameItem[] = branchNameGroup[branchTypeIndex].split("\\|");

                // parseInt of six hex digits minus 0x1000000 sets the alpha byte to FF: 'FF0000'
                // is 16711680, and minus 16777216 gives -65536, i.e. 0xFFFF0000, opaque red.
                if (branchNameItem.length > 1)
                    typeText.setTextColor(Integer.parseInt(branchNameItem[1], 16) - 0x1000000);
                typeText.setText(branchNameItem[0]);
                // The one-argument setTextSize uses sp units, like the other text sizes here.
                typeText.setTextSize(titleTextSize);

                int padding = (int) (10 * screenScale);
                typeText.setPadding(padding, 0, 0, 0);
                typeText.setVisibility(View.VISIBLE);

            } else {
                typeText.setVisibility(View.GONE);
            }

            // 特殊需求:使用ini設定副標題
            if (settingProps.containsKey("Sec_Map_Extend_Text")) {
                String branchName = settingProps.getProperty("Sec_Map_Extend_Text");
                String branchNameGroup[] = branchName.split(",");

                // 找出分行別名稱與顯色
                for (int x = 0 ; x < branchNameGroup.length ; x++) {
                    // Sec_Map_Extend_Text entries are 'filterCode|text|RRGGBB'; the first entry
                    // whose code equals filterCode sets the extend text, with text and colour both
                    // optional.
                    String branchNameItem[] = branchNameGroup[x].split("\\|");

                    if (branchNameItem[0].equals(filterCode)) {
                        if (branchNameItem.length > 1)
                            extendText.setText(branchNameItem[1]);

                        if (branchNameItem.length > 2)
                            extendText.setTextColor(Integer.parseInt(branchNameItem[2], 16) - 0x1000000);

                        extendText.setTextSize(extendTextSize);

                        int padding = (int) (10 * screenScale);
                        extendText.setPadding(padding, 0, 0, 0);
                        break;
                    }
                }
            }

            // 特殊需求:修正分行名稱後面的說明隱藏或顯示文字(內容有逗號的情況)
            if (settingProps.containsKey("Sec_Map_Show_ExtendText")) {
                // 設定檔有設定是否顯示。
                if (settingProps.getProperty("Sec_Map_Show_ExtendText").equals("Y")) {
                    // 全部文字，包含逗號後面的文字
                    extendText.setVisibility(View.VISIBLE);
                    // With the setting 'Y', the whole name, commas included, is shown and the
                    // extend text is always visible.
                    nameText.setText(strArray[1]);
                } else {
                    // Otherwise only the part before the first comma is shown as the name, and the
                    // extend text shows only when there is a comma: 'Main,24h' shows 'Main' with
                    // extend text, while 'Main' hides it.
                    String branchNameGroup[] = strArray[1].split(",");
                    if (branchNameGroup.length > 1) // 後面有文字要顯示
                        extendText.setVisibility(View.VISIBLE);
                    else
                        extendText.setVisibility(View.GONE);

                    nameText.setText(branchNameGroup[0]);
                }
            } else { // 沒有指定則說明文字預設顯示
                String branchNameGroup[] = strArray[1].split(",");
                if (branchNameGroup.length > 1) // 後面有文字要顯示
                    extendText.setVisibility(View.VISIBLE);
                else
                    extendText.setVisibility(View.GONE);

                nameText.setText(branchNameGroup[0]);
            }

            nameText.setTextSize(titleTextSize);

            // Opaque cyan by default, replaced when Sec_Map_Color_BranchName is set.
            nameText.setTextColor(0xff00ffff);
            nameText.setPadding((int) (10 * screenScale), 0, 0, 0);

            // 特殊需求:使用ini檔設定分行名稱顯色
            if (settingProps.containsKey("Sec_Map_Color_BranchName")) {
                String letters = settingProps.getProperty("Sec_Map_Color_BranchName");
                nameText.setTextColor(Integer.parseInt(letters, 16) - 0x1000000);
            }

            addressText.setText(strArray[3]);
            addressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
            addressText.setPadding((int) (10 * screenScale), 0, 0, 0);

            // 特殊需求:使用ini檔設定分行地址顯色
            if (settingProps.containsKey("Sec_Map_Color_BranchAddress")) {
                String letters = settingProps.getProperty("Sec_Map_Color_BranchAddress");
                addressText.setTextColor(Integer.parseInt(letters, 16) - 0x1000000);
            }

            phoneText.setText(strArray[2]);
            phoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
            // Only the phone line gets bottom padding, which spaces the rows apart.
            phoneText.setPadding((int) (10 * screenScale), 0, 0, (int) (10 * screenScale));

            // 特殊需求:使用ini檔設定分行電話顯色
            if (settingProps.containsKey("Sec_Map_Color_BranchPhone")) {
                String letters = settingProps.getProperty("Sec_Map_Color_BranchPhone");
                phoneText.setTextColor(Integer.parseInt(letters, 16) - 0x1000000);
            }

            zoom.setPadding(0, 0, (int) (8 * screenScale), 0);

            return data;
        }

    }

    /**
     * 設定檔有指定可使用搜尋時顯示搜尋欄
     */
    protected void showSearchIfEnabled() {
        // Only ever makes the field visible and never hides it, so without the setting the field
        // keeps the visibility it had.
        if (settingProps.containsKey("Sec_Map_Search") && settingProps.getProperty("Sec_Map_Search").equals("Y")) {
            searchEdit.setVisibility(View.VISIBLE);
        }
    }
}
