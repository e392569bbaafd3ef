/*
 * Lets the user reorder accounts and mark them hidden, with one tab per account kind that the
 * group's ACO reports as present. The tags 證券, 期權, 複委託, 海期 and 基金 map to type slots 0, 1, 2, 3 and
 * 6. A tab switch loads that type's accounts into mAccountsByType and builds the matching hidden
 * flags, and createTabContent attaches a SequenceAdapter to the tab's drag-enabled list. Drags
 * move the account and its flag in step, and checkbox taps change the flag and the account's own
 * hidden value. finishEditing clears both stored records and rewrites them from the edited arrays,
 * then calls applySequence and leaves the screen.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.TabHost;
import com.drateto.widget.TouchInterceptorListView;

import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;
import app.util.CertificateUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountSequenceFragment extends BaseFragment implements
		TabHost.OnTabChangedListener, TabHost.TabChangeListener{
    protected TabHost		mTabHost;

    protected ViewGroup mContentLayout;

    private View mRootView;
    
    /**
     * This one string serves as both the preferences name and the key under which the last tab tag
     * is kept.
     */
    private final String SEQUENCE_KEY = "seq";
    /**
     * Holds the broker id, set in onCreate. Every stored record key starts with it, so each broker
     * keeps separate hidden and sequence records.
     */
    protected String mAccountKeyPrefix;
    
    protected Activity mActivity;
    protected ACCInfo mAccInfo;
    protected UserGroup mUserGroup;
    private LinearLayout.LayoutParams mListLayoutParams;

    /**
     * Indexes both mAccountsByType and mHiddenFlagsByType, and the adapter reads it on every call.
     * The tabs only ever set 0, 1, 2, 3 or 6.
     */
    protected int mCurrentTabType = 0;
    protected boolean mAtLastItem = false;
    
    protected UserDetailInfo[][] mAccountsByType;
    /**
     * Runs parallel to mAccountsByType: the same length and order per type, moved together on
     * every drag.
     */
    protected boolean[][] mHiddenFlagsByType;
    protected TouchInterceptorListView mListView = null;
    protected SequenceAdapter mAdapter;
    /**
     * Scroll position and offset are saved by the scroll listener and restored when a tab's
     * content is rebuilt.
     */
    protected int mScrollPosition = 0;
    protected int mScrollOffset = 0;
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }

	/**
	 * Returns true and shows a toast when hiding one more account would leave the tab with nothing
	 * visible. That is the case for a one-account tab, or for one where all but one account is
	 * already hidden. For example, with 3 accounts and 2 hidden, 3 == 2 + 1, so the hide is
	 * refused.
	 */
	protected boolean canHideCurrentTab() {
		int hiddenCount = 0;
		for (int i = 0; i < mHiddenFlagsByType[mCurrentTabType].length; i++) {
			if (mHiddenFlagsByType[mCurrentTabType][i])
				hiddenCount++;
		}
		
		if (mHiddenFlagsByType[mCurrentTabType].length == 1) {
			Toast.makeText(mActivity, layoutProps.getProperty("CAN_NOT_HIDDEN"), Toast.LENGTH_SHORT).show();
			return true;
		} else {
			if (mHiddenFlagsByType[mCurrentTabType].length == (hiddenCount + 1)) {
				Toast.makeText(mActivity, layoutProps.getProperty("CAN_NOT_HIDDEN"), Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		
		return false;
	}
	
	protected void applySequence(UserGroup userGroup) {
		// The sequence record is a ";"-separated list of entries written by appendSequenceEntry.
		// Nothing happens when no record is stored.
		byte[] seqBuffer = CertificateUtils.loadCertBytes(mActivity, mAccountKeyPrefix + "AccountSequence");
		if (seqBuffer != null) {
			String[] seqItems = FileStorage.decodeUtf8Trimmed(seqBuffer).split(";");		
			List[] seqGroups = new ArrayList[4]; // S, F, G, E
			for (int i = 0; i < seqGroups.length; i++) {
				// Each slot is still null just after the array is created, so every slot gets an
				// empty list.
				if (seqGroups[i] == null) {
					seqGroups[i] = new ArrayList<String>();
				}
			}
			
			for (int i = 0; i < seqItems.length; i++) {
				if (seqItems[i].startsWith("S")) {
					seqGroups[0].add(seqItems[i]);
				} else if (seqItems[i].startsWith("F")) {
					seqGroups[1].add(seqItems[i]);
				} else if (seqItems[i].startsWith("G")) {
					seqGroups[2].add(seqItems[i]);
				} else if (seqItems[i].startsWith("E")) {
					seqGroups[3].add(seqItems[i]);
				}
			}
			
			// Only whether a group is non-empty matters here; the grouped strings themselves are
			// not passed on. For example, "S1;F2;" fills groups 0 and 1, so setUserInfoForDetail
			// runs for indexes 0 and 1.
			for (int i = 0; i < seqGroups.length; i++) {
				if (seqGroups[i] != null && !seqGroups[i].isEmpty()) {				
					userGroup.setUserInfoForDetail(userGroup.getCurrentDetail(i));
				}
			}
		}
	}
	
	/**
	 * Walks the edited array in its on-screen order and updates every stored detail that
	 * isSameAccount matches. Because updateHiddenState appends to the sequence record, the record
	 * ends up in the user's chosen order.
	 */
	protected void hideAccountsOfType(int type, UserDetailInfo[] accounts) {
		if (accounts != null && accounts.length != 0) {
			List<UserDetailInfo> accountDetails = mUserGroup.getDetailsByType(mActivity, type);
			
			for (UserDetailInfo account : accounts) {
				for (int i = 0; i < accountDetails.size(); i++) {
					UserDetailInfo detail = accountDetails.get(i);
					
					if (detail.isSameAccount(account)) {
						updateHiddenState(detail, account);
					}
				}
			}
		}
	}

	/**
	 * The two records must be cleared first, because saveHiddenAccount and appendSequenceEntry add
	 * to whatever is already stored. Types whose tab was never opened are loaded fresh so they are
	 * rewritten too. Slots 4 and 5 are rewritten only if they were already filled, and the tabs
	 * never fill them.
	 */
	protected void finishEditing() {
		// The hidden record is keyed by the first user's id, while the sequence record is shared
		// by the broker prefix alone.
		String accountId = mUserGroup.getUserAt(0).getUserId();
		
		CertificateUtils.clearCertData(mActivity, mAccountKeyPrefix + accountId + "AccountHidden");
		CertificateUtils.clearCertData(mActivity, mAccountKeyPrefix + "AccountSequence");
		
		for (int type = 0; type < mAccountsByType.length; type++) {
			UserDetailInfo[] accounts = mAccountsByType[type];
			if (accounts == null && type != 4 && type != 5) {
				accounts = loadAccounts(type);
			}
			if (accounts != null && accounts.length > 0) {
				hideAccountsOfType(type, accounts);		
			}
		}
		
		applySequence(UserGroup.getInstance());
		Toast.makeText(mActivity, layoutProps.getProperty("ALREADY_FINISHED"), Toast.LENGTH_SHORT).show();
		mActivity.onBackPressed();
	}
    
    public String getSavedTab()
    {
        EncryptedPreferences prefs = new EncryptedPreferences(mActivity);
        prefs.openPreferencesWithMode(SEQUENCE_KEY,Activity.MODE_PRIVATE);

        // Falls back to the 證券 tag when no tab has been saved yet.
        return prefs.getString(SEQUENCE_KEY, "證券");
    }

	/**
	 * Copies the group's details for the type into an array. It returns an empty array, never
	 * null, when there are none, so callers can tell "loaded" from "not loaded" by null.
	 */
	protected UserDetailInfo[] loadAccounts(int type) {
		UserDetailInfo[] result = new UserDetailInfo[0];
		List<UserDetailInfo> accounts = mUserGroup.getDetailsByType(mActivity, type);
		if (accounts != null && !accounts.isEmpty()) {
			result = new UserDetailInfo[accounts.size()];
			for (int i = 0; i < accounts.size(); i++) {
				result[i] = accounts.get(i);
			}	
		}
		return result;
	}
    
    public View createTabIndicator (String name) {

        TextView tv = new TextView(mActivity);
        tv.setTextColor(Color.WHITE);
        tv.setText(name);

        // The text size is fitted to the full screen width and a 16-unit scaled height.
        int width = (int)DisplayUtil.getScreenWidth(mActivity);
        int height = (int) DisplayUtil.scaleSize(mActivity, 16);
        DisplayUtil.fitTextSize(tv, name, width, height);

        tv.setGravity(Gravity.CENTER);

        tv.setBackgroundResource(DrawableRes.cht_tab_indicator_background);
        return tv;
    }
    
    public void saveCurrentTab(String tag)
    {
        EncryptedPreferences prefs = new EncryptedPreferences(mActivity);
        prefs.openPreferencesWithMode(SEQUENCE_KEY,Activity.MODE_PRIVATE);

        prefs.putString(SEQUENCE_KEY,tag);

        // The adapter reads mCurrentTabType, so it is refreshed after the tab changes.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
	@Override
	public View createTabContent(String tag)
	{
		// An unknown tag matches no branch and leaves mCurrentTabType and mListView as they were.
		if(tag.equals("證券"))
		{
			mCurrentTabType = 0;
			if (mAccountsByType[0] == null)
				mAccountsByType[0] = loadAccounts(0);
			mListView = (TouchInterceptorListView) mTabHost.findViewById(ViewIds.ListView_SO);
			
		}
		else if(tag.equals("期權"))
		{
			mCurrentTabType = 1;
			if (mAccountsByType[1] == null)
				mAccountsByType[1] = loadAccounts(1);
			mListView = (TouchInterceptorListView) mTabHost.findViewById(ViewIds.ListView_FO);
		}
		else if(tag.equals("複委託"))
		{
			mCurrentTabType = 2;
			if (mAccountsByType[2] == null)
				mAccountsByType[2] = loadAccounts(2);
			mListView = (TouchInterceptorListView) mTabHost.findViewById(ViewIds.ListView_GO);
		}
		else if(tag.equals("海期"))
		{
			mCurrentTabType = 3;
			if (mAccountsByType[3] == null)
				mAccountsByType[3] = loadAccounts(3);
			mListView = (TouchInterceptorListView) mTabHost.findViewById(ViewIds.ListView_EO);
		}
		else if(tag.equals("基金"))
		{
			mCurrentTabType = 6;
			if (mAccountsByType[6] == null)
				mAccountsByType[6] = loadAccounts(6);
			mListView = (TouchInterceptorListView) mTabHost.findViewById(ViewIds.ListView_IO);
		}		
		
		// Flags are built once per type from each account's isHidden. Later drags and taps edit
		// them in place, and they are not rebuilt on return to the tab.
		if (mHiddenFlagsByType[mCurrentTabType] == null) {
			if (mAccountsByType[mCurrentTabType] != null) {
				mHiddenFlagsByType[mCurrentTabType] = new boolean[mAccountsByType[mCurrentTabType].length];
				for (int i = 0; i < mAccountsByType[mCurrentTabType].length; i++) {
					mHiddenFlagsByType[mCurrentTabType][i] = mAccountsByType[mCurrentTabType][i].isHidden();
				} 
			}
		}
		
		// Every call makes a new adapter and new listeners for the current tab's list.
		mAdapter = new SequenceAdapter(mActivity);
		
		// A cache colour hint of 0 is transparent.
		mListView.setCacheColorHint(0);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollPosition = view.getFirstVisiblePosition();
				View v = view.getChildAt(0);
				mScrollOffset = (v == null) ? 0 : v.getTop();
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// The reordering already happened in drag calls, so on drop only a redraw is needed, and
		// only when the item ended up elsewhere.
		mListView.setDropListener(new TouchInterceptorListView.OnDropListener() {
			@Override
			public void drop(int oldPosition, int newPosition) {
				mAdapter.mSelectedPosition = -100;
				if (oldPosition != newPosition) {
					mAdapter.notifyDataSetChanged();	
				}
			}
		});
		mListView.setDragListener(new TouchInterceptorListView.OnDragListener() {
			// Moves one element by removal and reinsertion; the elements in between shift by one
			// place. For example, [A,B,C,D] with 0→2 gives [B,C,A,D].
			private void moveItem(Object[] items,  final int oldPosition, final int newPosition) {
				ArrayList movedItems = new ArrayList();
				for (int i = 0; i < items.length; i++) {
					movedItems.add(items[i]);
				}
			
		    	Object item=movedItems.remove(oldPosition);
		        movedItems.add(newPosition, item);
		        
		        for (int i = 0; i < items.length; i++) {
					items[i] = movedItems.get(i);
				}			
			}
			
			// Applies the same move to the flags so each flag stays with its account.
			private void moveFlag(boolean[] hiddenFlags, final int oldPosition, final int newPosition) {
				ArrayList movedItems = new ArrayList();
				for (int i = 0; i < hiddenFlags.length; i++) {
					movedItems.add(hiddenFlags[i]);
				}
			
		    	Boolean item=(Boolean) movedItems.remove(oldPosition);
		        movedItems.add(newPosition, item);
		        
		        for (int i = 0; i < hiddenFlags.length; i++) {
		        	hiddenFlags[i] = (Boolean) movedItems.get(i);
				}			
			}
			
            @Override
            public void drag(int oldPosition, int newPosition) {
                if (oldPosition != newPosition) {					
					moveItem(mAccountsByType[mCurrentTabType], oldPosition, newPosition);
					moveFlag(mHiddenFlagsByType[mCurrentTabType], oldPosition, newPosition);
					mAdapter.mSelectedPosition = newPosition;
					mAdapter.notifyDataSetChanged();
                }
            }
        });        
		// Restores the scroll place saved by the scroll listener.
		mListView.setSelectionFromTop(mScrollPosition, mScrollOffset);
		mListView.requestLayout();
		
		return mListView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mActivity = getActivity();
        mListLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        mListLayoutParams.weight = 1.0f;
        
        // The broker id is read once here and used as the prefix for all stored record keys.
        mAccountKeyPrefix = ACCInfo.getInstance().getBrokerId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mAccInfo = ACCInfo.getInstance();
		mUserGroup = UserGroup.getInstance();
		
		LayoutInflater layoutInflater = mActivity.getLayoutInflater();
		
		mListLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mListLayoutParams.weight = 1.0f;
        
        // Seven slots let type index 6 fit. Both arrays are recreated on every onCreateView, so
        // edits that were never finished are discarded.
        mHiddenFlagsByType = new boolean[7][];
        mAccountsByType = new UserDetailInfo[7][];
        
		if (mRootView == null) {
			mTabHost = (TabHost) LayoutInflater.from(mActivity).inflate(LayoutIds.account_sequence_edit, null);
			mTabHost.setup();
	        // A tab is added only when the ACO reports that kind of account list. This fragment
	        // acts as the content factory for every tab.
	        if(mUserGroup.getACO().getStockAccounts() != null)
	        	mTabHost.addTab(mTabHost.newTabSpec("證券").setIndicator(createTabIndicator("證券")).setContent(this));
	        if(mUserGroup.getACO().getFuturesAccounts() != null)
	        	mTabHost.addTab(mTabHost.newTabSpec("期權").setIndicator(createTabIndicator("期權")).setContent(this));
	        if(mUserGroup.getACO().getSubBrokerageAccounts() != null)
	        	mTabHost.addTab(mTabHost.newTabSpec("複委託").setIndicator(createTabIndicator("複委託")).setContent(this));
	        if(mUserGroup.getACO().getOverseasFuturesAccounts() != null)
	        	mTabHost.addTab(mTabHost.newTabSpec("海期").setIndicator(createTabIndicator("海期")).setContent(this));
	        if(mUserGroup.getACO().getFundAccounts() != null)
	        	mTabHost.addTab(mTabHost.newTabSpec("基金").setIndicator(createTabIndicator("基金")).setContent(this));

	        mTabHost.setOnTabChangedListener(this);		
	    }
		
    	mContentLayout = (ViewGroup) layoutInflater.inflate(LayoutIds.account_sequence_main, null);
    	ViewGroup contentLayout = (ViewGroup) mContentLayout.findViewById(ViewIds.account_manager_content_layout);
        
    	{
            View view = layoutInflater.inflate(LayoutIds.trade_actionbar_normal, container, false);
	        
	        getActionBar().setDisplayShowCustomEnabled(true);
	        getActionBar().setDisplayShowHomeEnabled(false);
	        getActionBar().setBackgroundDrawable(null);
	        getActionBar().setCustomView(view);
	        
	        TextView textView = (TextView) view.findViewWithTag("Text");
	        textView.setText(mActivity.getString(StringIds.account_editor));
	        
	        Button button = (Button) view.findViewWithTag("BtnLeft");
	        button.setText(layoutProps.getProperty("BACK"));
	        button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.onBackPressed();
				}
			});
	        
	        button = (Button) view.findViewWithTag("BtnRight");
	        button.setText(layoutProps.getProperty("FINISH"));
	        button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    finishEditing();
				}
			});
    	}

    	contentLayout.addView(mTabHost, mListLayoutParams);
    	
        setTopBarVisible(true);
        
        // The saved tag is restored only if it names one of the five known tabs; otherwise the tab
        // host keeps its default tab.
        String savedTab = getSavedTab();
	    if(savedTab.equals("證券")||savedTab.equals("期權")||savedTab.equals("海期")||savedTab.equals("複委託")||savedTab.equals("基金"))
	    {
	    	mTabHost.setCurrentTabByTag(getSavedTab());
	    }
	    
		return mContentLayout;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Back leaves without writing anything, the same as the left action-bar button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            mActivity.onBackPressed();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Persists one account's hidden flag, appends it to the sequence record, and copies the flag
	 * onto the matching stored detail as "Y" or "N". detail is the edited array element, whose
	 * hidden value the check listener set.
	 */
	private void updateHiddenState(UserDetailInfo originalUserDetail, UserDetailInfo detail)
	{
		boolean hiddenTab; // 用來記錄是否為隱藏帳號
		String bid, ac, type;
		
		hiddenTab = detail.isHidden();
		bid = detail.getBid();
		ac = detail.getAc();
		type = detail.getType();
		
		saveHiddenAccount(hiddenTab, type, bid, ac);
		appendSequenceEntry(type, bid, ac);

		if (hiddenTab == true) {
			originalUserDetail.setHidden("Y");
		} else {
			originalUserDetail.setHidden("N");
		}
    }
	
	/**
	 * The hidden record is a run of type+bid+ac keys, each followed by ",". Hiding appends a key.
	 * Unhiding deletes the first occurrence plus its comma: "S01A,S02B," minus "S01A" gives
	 * "S02B,".
	 */
	private void saveHiddenAccount(boolean hidden, String type, String bid,
			String ac) {
		StringBuffer stringBuffer = new StringBuffer();
		String userId = mUserGroup.getUserAt(0).getUserId();

		byte[] dataBuffer = CertificateUtils.loadCertBytes(mActivity, mAccountKeyPrefix + userId + "AccountHidden");
		if (true == hidden) {
			if (dataBuffer != null) {
				stringBuffer.append(FileStorage.decodeUtf8Trimmed(dataBuffer));
			}
			
			stringBuffer.append(type);
			stringBuffer.append(bid);
			stringBuffer.append(ac);
			stringBuffer.append(",");
		} else {
			stringBuffer.append(FileStorage.decodeUtf8Trimmed(dataBuffer));

			String toDelete = type + bid + ac;
			int pos = stringBuffer.indexOf(toDelete);
			if (pos > -1) {
				stringBuffer.delete(pos, pos + toDelete.length() + 1);
			}
		}
		
		// A null part appended to a StringBuffer becomes the text "null", so every such text is
		// removed before saving.
		String strTemp = stringBuffer.toString().replace("null", ""); //避免出現null

		CertificateUtils.saveCertData(mActivity, mAccountKeyPrefix + userId + "AccountHidden", FileStorage.getUtf8Bytes(strTemp));
	}
	
	/**
	 * Appends "type bid ac;" to the broker-wide sequence record. applySequence later splits that
	 * record on ";" and groups the entries by their first letter.
	 */
	private void appendSequenceEntry(String type, String bid, String ac) {
		StringBuffer seqBuffer = new StringBuffer();
		byte[] seqData = CertificateUtils.loadCertBytes(mActivity, mAccountKeyPrefix + "AccountSequence");
		if (seqData != null) {
			seqBuffer.append(FileStorage.decodeUtf8Trimmed(seqData));
		}
		
		String entry = seqBuffer.append(type).append(bid).append(ac).append(";").toString();
		entry = entry.replace("null", "");
			
		CertificateUtils.saveCertData(mActivity, mAccountKeyPrefix + "AccountSequence", FileStorage.getUtf8Bytes(entry));
	}

	@Override
	public void onTabChanged(String tabId)
	{
		// Each branch loads the new type into its own slot if still empty, before switching.
		// createTabContent then keeps the loaded order.
		if (tabId.equals("證券")) {
			if(mAccountsByType[0]==null){
				mAccountsByType[0] = loadAccounts(0);
			}							
			mCurrentTabType = 0;
		} else if (tabId.equals("期權")) {
			if(mAccountsByType[1]==null){
				mAccountsByType[1] = loadAccounts(1);
			}						
			mCurrentTabType = 1;
		} else if (tabId.equals("海期")) {
			
			if(mAccountsByType[3]==null){
				mAccountsByType[3] = loadAccounts(3);
			}					
			mCurrentTabType = 3;
		} else if (tabId.equals("複委託")) {
			
			if(mAccountsByType[2]==null){
				mAccountsByType[2] = loadAccounts(2);
			}							
			mCurrentTabType = 2;
		} else if (tabId.equals("基金")) {
			if(mAccountsByType[6]==null){
				mAccountsByType[6] = loadAccounts(6);
			}		
			mCurrentTabType = 6;
		}	
		// Rebuilds the list and adapter for the new tab, then stores the tag so the next visit
		// opens on it.
		createTabContent(tabId);
		saveCurrentTab(tabId);
	}
	
	/**
	 * Caches a row's views; the holder is kept as the row view's tag.
	 */
	protected class ItemViewHolder {
		public CheckBox checkBox;
		public TextView nameText;
		public TextView idText;
		
		public ItemViewHolder(CheckBox checkBox, TextView nameText, TextView idText) {
			this.checkBox = checkBox;
			this.nameText = nameText;
			this.idText = idText;
		}
	}
	
	/**
	 * Rows show the current tab's accounts. mAtLastItem is reset while a row binds and set again
	 * once it is bound, so the check listener ignores the setChecked calls made during binding.
	 */
	protected class SequenceAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Set by the drag listener to the new position, and reset to -100 on drop.
		 */
		private int mSelectedPosition = -1;
		
		public SequenceAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			if (mAccountsByType != null && mAccountsByType[mCurrentTabType] != null) {
				return mAccountsByType[mCurrentTabType].length;				
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position)
		{
			// For an empty type this returns null, and getView then shows blank text.
			if (mAccountsByType[mCurrentTabType] == null || mAccountsByType[mCurrentTabType].length == 0) {
				return null;
			} else {
				return mAccountsByType[mCurrentTabType][position];
			}
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view = null;
			ItemViewHolder holder = null;
			// 如果是空的就新建一個
			if (convertView == null)
			{
				view = mInflater.inflate(LayoutIds.account_sequence_list_edit_item, null);
				holder = new ItemViewHolder( 
						(CheckBox) view.findViewById(ViewIds.check_box),
						(TextView) view.findViewById(ViewIds.TV_NAME_SEQ),
						(TextView) view.findViewById(ViewIds.TV_ID_SEQ));
				view.setTag(holder);
				
			}
			else
			{
				view = convertView;
				holder = (ItemViewHolder) view.getTag();
			}
			
			
			UserDetailInfo account = (UserDetailInfo) getItem(position);
			String nameStr = null;
        	String idStr = null;
        		
			if (account != null) {
				nameStr = account.getBid() + "-" + account.getMaskedAccount() + " " + account.getMaskedName();
				idStr = account.getId();
            }
			else	 {
				nameStr = "";
				idStr = "";
			}
	    	holder.nameText.setText(nameStr);
	    	AccountFilterHelper.applyCustomFont(mActivity, holder.nameText);
	    	holder.idText.setText(idStr);
				
			// If the type has no flags, the recycled checkbox keeps whatever state it showed
			// before.
			if (mHiddenFlagsByType[mCurrentTabType] != null) {
				// A recycled checkbox still carries the listener, so this flag makes the listener
				// ignore the setChecked calls below.
				mAtLastItem = false;
				if (mHiddenFlagsByType[mCurrentTabType][position] == true) {
					holder.checkBox.setChecked(true);
					holder.checkBox.setButtonDrawable(DrawableRes.checkbox_on);
					holder.checkBox.setText("隱藏");
					holder.checkBox.setTextColor(Color.RED);
				} else {
					holder.checkBox.setChecked(false);
					holder.checkBox.setButtonDrawable(DrawableRes.checkbox_off);
					holder.checkBox.setText("顯示");
					holder.checkBox.setTextColor(Color.GREEN);
				}
			}

			// The position tag lets the shared listener find the account and flag for this row.
			holder.checkBox.setTag(position);
			holder.checkBox.setOnCheckedChangeListener(mCheckListener);

			mAtLastItem = true;
			
			return view;
		}
		
	    private CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				int index = (int) button.getTag();
				
				// ignore the changes made while the list rows are being bound
				if(mAtLastItem == false) {
					return;
				}
				
				UserDetailInfo account = (UserDetailInfo) getItem(index);
				if (account != null) {
					
					//不是隱藏帳號 且勾選 --> true
					if (button.isChecked()) {
						// Hiding is refused when it would leave nothing visible; the flag and the
						// account stay unchanged.
						if (canHideCurrentTab() == true) {
							return;
						}
						button.setButtonDrawable(DrawableRes.checkbox_on);
						button.setText("隱藏");
						button.setTextColor(Color.RED);

						// The flag drives the display, and the account's own "Y"/"N" is what
						// finishEditing later persists, so both are updated together.
						boolean[] hiddenFlags  = mHiddenFlagsByType[mCurrentTabType];
						if (hiddenFlags != null) {
							hiddenFlags[index] = true;
							account.setHidden("Y");
						}						
					} else {
						button.setButtonDrawable(DrawableRes.checkbox_off);
						button.setText("顯示");
						button.setTextColor(Color.GREEN);

						boolean[] hiddenFlags  = mHiddenFlagsByType[mCurrentTabType];
						if (hiddenFlags != null) {
							hiddenFlags[index] = false;						
							account.setHidden("N");
						}						
					}
				}
			}
		};
	}
}
