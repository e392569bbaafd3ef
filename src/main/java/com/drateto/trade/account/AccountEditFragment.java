/*
 * Shows the stored users as an editable list in which rows can be dragged to reorder, ticked for
 * deletion, or added through a login flow. The adapter copies UserGroup into AccountItem rows. A
 * drag moves both the row array and the group, so their indexes stay aligned, and saveAccounts
 * relies on that when it maps ticked rows back to users. Finish or back saves: ticked users are
 * removed, the subscribe string and display name are refreshed, the account sequence may be
 * pruned, and the users after the first are written to PrefStore. The first row is fixed: it
 * cannot be dragged or ticked, and it is left out of the saved array.
 */
package com.drateto.trade.account;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.LoginStateListener;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.TouchInterceptor;

import app.mirirex.LoginHost;
import app.prefs2.FileStorage;
import app.settings.LayoutIds;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;
import app.util.CertificateUtils;
import app.util.PrefStore;

import java.util.ArrayList;
import java.util.List;

public class AccountEditFragment extends BaseFragment implements LoginStateListener {
	/**
	 * Holds the rows shown in touchList; the drag, drop and save paths all read its items array
	 * directly.
	 */
	protected AccountListAdapter accountAdapter;
	private TouchInterceptor touchList;
	private UserGroup userGroup;
	/**
	 * Key prefix taken from ACCInfo in onCreate; it prefixes the PrefStore save and the stored
	 * "AccountSequence" data.
	 */
	private String accountKeyPrefix = "";
	protected String accountSuffix = "";
	protected ViewGroup accountEditorView;
	protected ACCInfo accInfo;
	protected TPLibAdapter libAdapter;
	protected Button leftButton;
	/**
	 * Any message rebuilds the rows from UserGroup and redraws the list, so refreshList can post
	 * here instead of touching the adapter directly.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			accountAdapter.reload();
			accountAdapter.notifyDataSetChanged();
			touchList.postInvalidate();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The singletons and the key prefix and suffix are read once here, so values changed later
		// in ACCInfo are not seen until the fragment is recreated.
		super.onCreate(savedInstanceState);

		activity = getActivity();
		userGroup = UserGroup.getInstance();
		accInfo = ACCInfo.getInstance();

		accountKeyPrefix = accInfo.getAccountKeyPrefix();
		accountSuffix = accInfo.getAccountSuffix();
		libAdapter = TPLibAdapter.getInstanceFor(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final LayoutInflater li = activity.getLayoutInflater();
		accountEditorView = (ViewGroup) li.inflate(LayoutIds.account_editor, null);
		// The title bar is a custom action bar view; its parts are found by tag ("Text",
		// "BtnLeft", "BtnRight") rather than by id.
		View view = li.inflate(LayoutIds.trade_actionbar_normal, container, false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(view);

		TextView tv = (TextView) view.findViewWithTag("Text");
		tv.setText(activity.getString(StringIds.account_editor));

		Button btnLeft = (Button) view.findViewWithTag("BtnLeft");
		// The label comes from layoutProps, and the built-in string is used only when the
		// "ADD_ACCOUNT" property is absent.
		btnLeft.setText(layoutProps.getProperty("ADD_ACCOUNT", "\u52a0\u5165\u5e33\u865f"));

		// This finds the same BtnLeft view again and stores it in the field, so subclasses can
		// reach the add button.
		leftButton = (Button) view.findViewWithTag("BtnLeft");
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAddAccount();
			}
		});

		Button btnRight = (Button) view.findViewWithTag("BtnRight");
		btnRight.setText(layoutProps.getProperty("FINISH", "\u5b8c\u6210"));
		view.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishEdit();
			}
		});

		ViewGroup container1 = (ViewGroup) accountEditorView.findViewById(ViewIds.account_editor_content_layout);
		touchList = (TouchInterceptor) container1.findViewById(ViewIds.account_editor_list);

		TextView tv1 = (TextView) accountEditorView.findViewById(ViewIds.title_delete);
		TextView tv2 = (TextView) accountEditorView.findViewById(ViewIds.title_account);
		// Both column headers are fitted to half the screen width with a base size of 18, the same
		// sizing getView uses for row text.
		int num = (int) (DisplayUtil.getScreenWidth(activity) / 2.0F);
		DisplayUtil.fitTextSize(tv1, tv1.getText().toString(), num, DisplayUtil.getTextSize(activity, 18));
		DisplayUtil.fitTextSize(tv2, tv2.getText().toString(), num, DisplayUtil.getTextSize(activity, 18));

		accountAdapter = new AccountListAdapter();
		touchList.setCacheColorHint(0);
		touchList.setAdapter(accountAdapter);
		// A drop only clears the gap left by the dragged row; the reordering itself has already
		// been done step by step in drag.
		touchList.setDropListener(new TouchInterceptor.DropListener() {
			@Override
			public void drop(int from, int to) {
				accountAdapter.clearHighlight();
				accountAdapter.notifyDataSetChanged();
			}
		});
		touchList.setDragListener(new TouchInterceptor.DragListener() {
			// Moves one element inside the fixed-size array through a temporary list, then repeats
			// the same move in UserGroup. For example, rows [a,b,c,d] with from 1 and to 3 become
			// [a,c,d,b].
			private void moveItem(Object[] array, int from, int to) {
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < array.length; i++) {
					list.add(array[i]);
				}
				list.add(to, list.remove(from));
				for (int i = 0; i < array.length; i++) {
					array[i] = list.get(i);
				}

				// update user group
				UserInfo user = userGroup.getUserAt(from);
				userGroup.removeUser(user);
				userGroup.addUserAt(to, user);
			}

			@Override
			public void drag(int from, int to) {
				// Row 0 can be neither moved nor displaced, so the first user always stays at the
				// top of the group.
				if (from == 0 || to == 0) {
					return;
				}
				moveItem(accountAdapter.getItems(), from, to);
				// Marking the target row makes getView draw it invisible, which leaves a gap where
				// the dragged item will land.
				accountAdapter.setHighlightPosition(to);
				accountAdapter.notifyDataSetChanged();
			}
		});
		setMenuVisibility(true);

		// The footer with the add-account hints is shown only when ACCInfo sets this flag.
		if (accInfo.isMessageAddAccount) {
			showAddAccountMessage();
		}

		return accountEditorView;
	}

	/**
	 * Saving always happens before leaving, and onKeyDown routes the back key through here as
	 * well, so both exits keep the edits.
	 */
	private void finishEdit() {
		saveAccounts();

		activity.onBackPressed();
	}

	private void showAddAccountMessage() {
		LinearLayout footerView = (LinearLayout) accountEditorView.findViewById(ViewIds.account_editor_footer_layout);
		footerView.setVisibility(View.VISIBLE);
		String msgAddAccount = ACCInfo.getMessage("MESSAGE_ADD_ACCOUNT");

		// The message is converted by toHalfWidth first, so full-width periods become '.' before
		// being split on "<br>" and then on the first '.'.
		String[] tmpAddAccount = toHalfWidth(msgAddAccount).split("<br>");

		String[] msgObj1 = new String[tmpAddAccount.length];
		for (int i = 0; i < tmpAddAccount.length; i++) {
			String msg = tmpAddAccount[i];

			// Each line is split after its first '.': "1.Open app" gives title "1." and content
			// "Open app". A line with no '.' gives an empty title and the whole line as content.
			msgObj1[i] = msg.substring(0, msg.indexOf(".") + 1);
			tmpAddAccount[i] = msg.substring(msg.indexOf(".") + 1);
		}

		// The list is added only when there are at least two lines; with a single line the footer
		// is made visible but stays empty.
		if (tmpAddAccount.length > 1) {
			footerView.setOrientation(LinearLayout.VERTICAL);
			AddAccountMessageAdapter arrayAdapter = new AddAccountMessageAdapter(activity, msgObj1, tmpAddAccount);
			ListView listView = new ListView(activity);
			listView.setAdapter(arrayAdapter);
			listView.setDivider(null);
			footerView.addView(listView);
		}
	}

	protected void startAddAccount() {
		// With the event manager on, the add request goes to function.loadState as an "AddAccount"
		// event with an empty Config bundle; otherwise a login dialog in mode 1 is shown directly.
		if (CommonInfo.eventManagerEnabled) {
			Bundle b = new Bundle();
			b.putString("FunctionType", "EventManager");
			b.putString("FunctionEvent", "AddAccount");
			Bundle config = new Bundle();
			b.putBundle("Config", config);
			function.loadState(b);
		} else {
			TPLoginInfo loginInfo = new TPLoginInfo();
			// This fragment is passed to createLoginDialog; it implements LoginStateListener,
			// whose onCompleted then refreshes the list.
			TPLoginDialog loginDialog = libAdapter.loginHelper.createLoginDialog(this, null, null);
			loginDialog.setLoginMode(1);
			loginDialog.showDefaultLoginDialog();
		}
	}

	@Override
	public void onCompleted() {
		if (activity instanceof LoginHost) {
			LoginHost host = (LoginHost) activity;
			boolean b2FAEnabled = host.checkAccount(this);
			if (b2FAEnabled == false) {
				refreshList();
			}
		} else {
			refreshList();
		}
	}

	public void refreshList() {
		// The reload runs later through handler, on the thread that handler belongs to.
		handler.sendEmptyMessage(0);
	}

	protected void saveAccounts() {
		List<UserInfo> oldGroupData = userGroup.getGroup();
		AccountItem[] accounts = accountAdapter.getItems();

		ArrayList<UserInfo> deleted = new ArrayList<UserInfo>();
		// Starting at index 1 skips the first user. This relies on the rows and the group sharing
		// the same order and indexes, which the drag code keeps true.
		for (int i = 1; i < oldGroupData.size(); i++) {
			if (accounts[i].isChecked()) {
				deleted.add(oldGroupData.get(i));
			}
		}

		// Removal happens after the scan, so the indexes used above still match the old group
		// while it is being read.
		for (UserInfo user : deleted) {
			userGroup.removeUser(user);
		}

		List<UserInfo> groupData = userGroup.getGroup();
		// The saved array leaves out the first user. With three users left, userInfos holds
		// entries 1 and 2 only.
		UserInfo[] userInfos = new UserInfo[groupData.size() - 1];
		for (int i = 0; i < groupData.size() - 1; i++) {
			userInfos[i] = groupData.get(i + 1);
		}

		if (accInfo.isSaveAccountSequence()) {
			saveAccountSequence(userGroup);
		}

		StringBuffer sb = new StringBuffer();
		// The subscribe text lists each user's decoded id on its own line, followed by one line
		// per account made of bid and ac joined together. It ends with "MSG". A user "U1" with bid
		// "9" and ac "12" gives "U1\r\n912\r\nMSG\r\n".
		for (int i = 0; i < groupData.size(); i++) {
			sb.append(groupData.get(i).getDecodedId());
			sb.append("\r\n");
			List<UserDetailInfo> userDetailInfos = groupData.get(i).getAllAccounts();
			for (int j = 0; j < userDetailInfos.size(); j++) {
				sb.append(userDetailInfos.get(j).getBid());
				sb.append(userDetailInfos.get(j).getAc());
				sb.append("\r\n");
			}
		}
		sb.append("MSG").append("\r\n");
		accInfo.setSubscribeAccount(sb.toString());
		libAdapter.loginHelper.setDisplayName(accInfo.getDisplayName());

		PrefStore.saveUserInfos(activity, accountKeyPrefix, accountSuffix, userInfos);
	}

	/**
	 * Matches account detail strings formed as type + bid + ac, the same format the stored
	 * sequence entries are compared against.
	 */
	private boolean hasAccountDetail(int market, String account) {
		List<UserDetailInfo> allDetails = userGroup.getDetailsOfTypeAll(market);
		for (int i = 0; i < allDetails.size(); i++) {
			UserDetailInfo detail = allDetails.get(i);
			String accDetail = detail.getType() + detail.getBid() + detail.getAc();
			if (accDetail.equals(account)) {
				return true;
			}
		}
		return false;
	}

	protected void saveAccountSequence(UserGroup group) {
		// Works only when multi-account management is on and a stored sequence exists; otherwise
		// nothing is pruned or restored.
		if (true == accInfo.isMultiAccountManage()) {
			byte[] data = CertificateUtils.loadCertBytes(activity, accountKeyPrefix + "AccountSequence");
			if (data != null) {
				String str = FileStorage.decodeUtf8Trimmed(data);
				String[] sequence = str.split(";");

				// There are eight slots indexed by market number. Slots 4 and 5 are never filled
				// below and stay as empty lists.
				List[] accList = new List[8];
				// create one list per market type
				for (int i = 0; i < accList.length; i++) {
					if (accList[i] == null) {
						accList[i] = new ArrayList<String>();
					}
				}

				// keep only the entries that still match an existing account
				StringBuffer validAccSequence = new StringBuffer();
				// Each entry goes to the first letter it contains, checked in the order S, F, G,
				// E, I, T, which map to markets 0, 1, 2, 3, 6 and 7. An entry holding both "S" and
				// "F" goes to market 0. Entries with none of these letters are dropped.
				for (int i = 0; i < sequence.length; i++) {
					if (sequence[i].contains("S")) {
						if (hasAccountDetail(0, sequence[i])) {
							validAccSequence.append(sequence[i]).append(";");
						}
						// The entry is added to accList even when it has no matching detail. Only
						// the rewritten file is pruned, not the selections passed to
						// restoreSelections.
						accList[0].add(sequence[i]);
					} else if (sequence[i].contains("F")) {
						if (hasAccountDetail(1, sequence[i])) {
							validAccSequence.append(sequence[i]).append(";");
						}
						accList[1].add(sequence[i]);
					} else if (sequence[i].contains("G")) {
						if (hasAccountDetail(2, sequence[i])) {
							validAccSequence.append(sequence[i]).append(";");
						}
						accList[2].add(sequence[i]);
					} else if (sequence[i].contains("E")) {
						if (hasAccountDetail(3, sequence[i])) {
							validAccSequence.append(sequence[i]).append(";");
						}
						accList[3].add(sequence[i]);
					} else if (sequence[i].contains("I")) {
						if (hasAccountDetail(6, sequence[i])) {
							validAccSequence.append(sequence[i]).append(";");
						}
						accList[6].add(sequence[i]);
					} else if (sequence[i].contains("T")) {
						if (hasAccountDetail(7, sequence[i])) {
							validAccSequence.append(sequence[i]).append(";");
						}
						accList[7].add(sequence[i]);
					}
				}

				// The stored sequence is overwritten with only the entries that still match a
				// detail, each ending in ";".
				CertificateUtils.saveCertData(activity, accountKeyPrefix + "AccountSequence", FileStorage.getUtf8Bytes(validAccSequence.toString()));
				group.getCurrentUser().restoreSelections(accList);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishEdit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the add-account hint lines, each as a title on top of its content, at a fixed text
	 * size of 22. A new row view is inflated on every call.
	 */
	class AddAccountMessageAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		String[] titles;
		String[] contents;

		public AddAccountMessageAdapter(Context context, String[] images, String[] titles) {
			this.inflater = LayoutInflater.from(context);

			// Going by the assignments, the second constructor argument becomes titles and the
			// third becomes contents, whatever the parameter names say.
			this.titles = images;
			this.contents = titles;
		}

		@Override
		public int getCount() {
			// The row count follows contents, which has the same length as titles because both
			// come from the same split.
			return contents.length;
		}

		@Override
		public Object getItem(int pos) {
			return contents[pos];
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View v = inflater.inflate(LayoutIds.add_account_message, null);
			TextView tvTitle = (TextView) v.findViewById(ViewIds.tv_add_account_message);
			TextView tvContent = (TextView) v.findViewById(ViewIds.tv_add_account_message2);

			tvTitle.setText(titles[pos]);
			tvTitle.setTextSize(22.0f);
			tvContent.setText(contents[pos]);
			tvContent.setTextSize(22.0f);
			return v;
		}
	}

	/**
	 * Caches a row's three child views on its tag so getView can skip findViewById when a row view
	 * is reused.
	 */
	public class ItemViewHolder {
		private TextView nameView;
		private TextView numberView;
		private CheckBox checkBox;

		private void setNameView(TextView nameView) {
			this.nameView = nameView;
		}

		private void setNumberView(TextView numberView) {
			this.numberView = numberView;
		}

		private void setCheckBox(CheckBox checkBox) {
			this.checkBox = checkBox;
		}

		public TextView getNameView() {
			return nameView;
		}

		public TextView getNumberView() {
			return numberView;
		}

		public CheckBox getCheckBox() {
			return checkBox;
		}

		/**
		 * The arguments come in the order number, name, checkbox, which differs from the order of
		 * the fields.
		 */
		public void bind(TextView number, TextView name, CheckBox checkBox) {
			setNumberView(number);
			setNameView(name);
			setCheckBox(checkBox);
		}
	}

	public class AccountListAdapter extends BaseAdapter {

		/**
		 * The items are rebuilt from userInfos by buildItems. Tick state lives here, so a reload
		 * resets every tick to false.
		 */
		private AccountItem[] items;
		private UserInfo[] userInfos;
		private LayoutInflater inflater;
		/**
		 * -100 matches no position, so no row is hidden until a drag sets a real target.
		 */
		private int highlightPosition = -100;

		public AccountListAdapter() {
			inflater = activity.getLayoutInflater();

			List<UserInfo> groupData = userGroup.getGroup();
			userInfos = new UserInfo[groupData.size()];
			for (int i = 0; i < groupData.size(); i++) {
				userInfos[i] = groupData.get(i);
			}

			items = buildItems();
		}

		public void clearHighlight() {
			highlightPosition = -100;
		}

		private int size() {
			return userInfos.length;
		}

		private AccountItem[] buildItems() {
			AccountItem[] items = new AccountItem[size()];
			for (int i = 0; i < size(); i++) {
				// For login types 5 and 6 the subtitle is the first detail as "bid-ac", so each
				// user needs at least one account detail. Other types use the overridable
				// createAccountItem.
				if (accInfo.getLoginType() == 6 || accInfo.getLoginType() == 5) {
					UserDetailInfo item = userInfos[i].getAllAccounts().get(0);
					items[i] = new AccountItem(userInfos[i].getDisplayName(), item.getBid() + "-" + item.getAc(), false, userInfos[i].isLogin());
				} else {
					items[i] = createAccountItem(userInfos[i], i, userInfos.length);
				}
			}
			return items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public AccountItem getItem(int position) {
			return items[position];
		}

		public AccountItem[] getItems() {
			return items;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setHighlightPosition(int to) {
			highlightPosition = to;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final TextView nameView;
			final TextView numberView;
			final CheckBox checkBox;

			if (convertView == null) {
				convertView = (ViewGroup) inflater.inflate(LayoutIds.account_editor_row, null);
				checkBox = (CheckBox) convertView.findViewById(ViewIds.account_editor_row_cheack_box);
				numberView = (TextView) convertView.findViewById(ViewIds.account_editor_row_number);
				nameView = (TextView) convertView.findViewById(ViewIds.account_editor_row_name);
				numberView.setTextColor(Color.WHITE);
				nameView.setTextColor(Color.WHITE);

				ItemViewHolder holder = new ItemViewHolder();
				holder.bind(numberView, nameView, checkBox);
				convertView.setTag(holder);
			} else {
				ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
				nameView = holder.getNameView();
				numberView = holder.getNumberView();
				checkBox = holder.getCheckBox();
			}

			String mAccIdStr = "";
			if (accInfo.isHidePersonalId()) {
				// When personal ids are hidden, the subtitle is masked by PrefStore before it is
				// displayed.
				mAccIdStr = PrefStore.maskPersonalId(items[position].getSubtitle());
			} else {
				mAccIdStr = items[position].getSubtitle();
			}

			int num = (int) (DisplayUtil.getScreenWidth(activity) / 2.0F);
			DisplayUtil.fitText(numberView, mAccIdStr, num, DisplayUtil.getTextSize(activity, 18));
			DisplayUtil.fitText(nameView, items[position].getTitle(), num, DisplayUtil.getTextSize(activity, 18));

			AccountFilterHelper.applyCustomFont(activity, nameView);

			// The old listener is removed before setChecked, so a reused view does not write the
			// state of the row it last showed into this row's item.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(items[position].isChecked());
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					items[position].setChecked(isChecked);
				}
			});

			// During a drag, the target row is hidden to leave a gap; every other row is made
			// visible again because row views are reused.
			if (highlightPosition == position) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}

			// Row 0 is locked: its checkbox is disabled, the android.R.id.icon view is hidden, and
			// the row itself is disabled.
			if (position == 0) {
				checkBox.setEnabled(false);
				convertView.findViewById(android.R.id.icon).setVisibility(View.GONE);
				convertView.setEnabled(false);
			} else {
				checkBox.setEnabled(true);
				convertView.findViewById(android.R.id.icon).setVisibility(View.VISIBLE);
				convertView.setEnabled(true);
			}
			return convertView;
		}

		/**
		 * Takes a new snapshot of the group and rebuilds the items. Any ticks the user had set are
		 * lost.
		 */
		public void reload() {
			List<UserInfo> groupData = userGroup.getGroup();
			userInfos = new UserInfo[groupData.size()];
			for (int i = 0; i < groupData.size(); i++) {
				userInfos[i] = groupData.get(i);
			}
			items = buildItems();
		}
	}

	/**
	 * Hook for subclasses. This version ignores position and count and uses the display name and
	 * the decoded id, with the item unticked.
	 */
	protected AccountItem createAccountItem(UserInfo info, int position, int count) {
		return new AccountItem(info.getDisplayName(), info.getDecodedId(), false,info.isLogin());
	}

	/**
	 * One list row: the title is shown as the name, the subtitle as the number, and checked marks
	 * the row for deletion on save.
	 */
	public class AccountItem {
		private String title;
		private String subtitle;
		private boolean checked;
		private boolean enabled;

		public AccountItem(String title, String subtitle, boolean checked, boolean enabled) {
			this.title = title;
			this.subtitle = subtitle;
			this.checked = checked;
			this.enabled = enabled;
		}

		public String getTitle() {
			return title;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}

	/**
	 * Shifts characters in the range 65281 to 65374 down by 65248 and turns char 12288 into a
	 * space (32). For example, 65294 becomes 46, which is '.', the character showAddAccountMessage
	 * splits on. Other characters are left as they are.
	 */
	public static String toHalfWidth(String qjStr) {
		char[] c = qjStr.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}
