/*
 * Lists the watch PIN records stored for the broker and lets the user delete one or open the PIN
 * form to change, unlock or add an account. onCreateView fills accountNumbers, then setupActionBar
 * assigns addButton, and then setupList loads the records and calls setAddButton, which needs
 * both, so that order matters. AccountAdapter draws rows from the shared list field. A delete
 * reloads list and messages handler, which refreshes the adapter and the add button. The change,
 * unlock and add buttons each launch the AddWatchTradeAccount event with an INFO string of mode
 * and hex account id, which AccountPasswordFragment parses.
 */
package com.drateto.trade.account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.util.PrefStore;

import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

public class WatchAccountFragment extends BaseFragment{
	private ViewGroup rootView;
	private Button addButton;
	private UserGroup userGroup;
	private WatchAccountFragment.AccountAdapter adapter;
	private ACCInfo accInfo;
	private DratetoDatabase db;
	/**
	 * Each record is a String[] whose index 1 holds the hex account id and index 4 holds "0" for a
	 * record offered for change; any other value is offered for unlock.
	 */
	private ArrayList<String[]> list;
	private String[] accountNumbers;
	private Toast toast = null;
	/**
	 * The no-argument Handler runs on the looper of the thread that builds the fragment; the
	 * message's contents are ignored.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			setAddButton();
		}
	};

	private void setAddButton() {
		// The add button is hidden when no account is left without a PIN entry. Example: 3 accounts
		// with 3 entries gives 3-3=0, so it is hidden; with 2 entries it shows.
		if(null != list && 0 >= ((accountNumbers.length-list.size()))){
			addButton.setVisibility(View.INVISIBLE);
			addButton.setText("");
		}else{
			addButton.setVisibility(View.VISIBLE);
			addButton.setText("新增");
		}
	}

	/**
	 * Per-row view cache; the position field is written on each bind, but the click listeners use
	 * the final position captured in getView.
	 */
	private class ViewHolder {
		ImageView imageView;
		TextView textView;
		int position;
		DratetoButton button;
		Drawable background;
	}

	private class AccountAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts 0 until list is loaded, so the adapter can be attached before any query
			// returns.
			if (list != null)
				return list.size();
			else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the record; callers read list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			WatchAccountFragment.ViewHolder holder = null;

			if (convertView == null) {
				holder = new WatchAccountFragment.ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(LayoutIds.watch_account_list_item, parent, false);
				holder.imageView = (ImageView) convertView.findViewById(ViewIds.imgView);
				holder.textView = (TextView) convertView.findViewById(ViewIds.txtView);
				holder.button = (DratetoButton) convertView.findViewById(ViewIds.btnView);
				// The button's own background is saved at first inflation, so a recycled row that
				// was painted red for unlock can get it back when it shows a change record.
				holder.background = holder.button.getBackground();
				convertView.setTag(holder);
			} else {
				holder = (WatchAccountFragment.ViewHolder) convertView.getTag();
			}
			holder.position = position;
			holder.textView.setText(app.prefs2.FileStorage.hexToString((list.get(position))[1]));
			if((list.get(position))[4].equals("0")){
				holder.button.setText("變更");
				holder.button.setBackground(holder.background);
			}else{
				holder.button.setText("解鎖");
				holder.button.setBackground(new ColorDrawable(Color.RED));
			}
			// Listeners are set again on every bind, so a recycled row acts on its current
			// position and not the one it was first made for.
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("確認視窗")
							.setMessage("確定刪除\"" + (list.get(position))[1] + "\"的WATCH交易登入帳號?");
					builder.setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The success toast and the list reload happen only when deleteWatchPin
							// removes this account's record. The reload always queries by user 0's
							// id.
							if(db.deleteWatchPin(accInfo.getBrokerId(),(list.get(position))[1])){
								list = db.getWatchPins(accInfo.getBrokerId(), userGroup.getUser(0).getId());
								// list is replaced before the message is sent, so the handler
								// refreshes against the new data.
								handler.sendEmptyMessage(0);
								showToast("刪除成功！");
							}else{
								showToast("刪除失敗！");
							}
						}
					}).setNegativeButton(accInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}
			});
			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both branches build the same bundle and differ only in the mode word put
					// before the hex account id in INFO.
					if((list.get(position))[4].equals("0")){
						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");
						bundle.putString("FunctionEvent", "AddWatchTradeAccount");
						Bundle config = new Bundle();
						config.putString("INFO", "變更手錶密碼"+","+(list.get(position))[1]);
						bundle.putBundle("Config", config);
						function.loadState(bundle);
					}else{
						Bundle bundle = new Bundle();
						bundle.putString("FunctionType", "EventManager");
						bundle.putString("FunctionEvent", "AddWatchTradeAccount");
						Bundle config = new Bundle();
						config.putString("INFO", "解鎖交易登入帳號"+","+(list.get(position))[1]);
						bundle.putBundle("Config", config);
						function.loadState(bundle);
					}
				}
			});
			return convertView;
		}

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		userGroup = UserGroup.getInstance();
		accInfo=ACCInfo.getInstance();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater adChoInflater = activity.getLayoutInflater();
		rootView = (ViewGroup) adChoInflater.inflate(LayoutIds.watch_account_editor, null);
		if(accInfo.isSingleIdMode()){
			accountNumbers = userGroup.getUser(0).getId().split(",");
		}else{
			accountNumbers = userGroup.getUserNamesWithDetails();
		}
		// action bar
		setupActionBar(adChoInflater.inflate(LayoutIds.trade_actionbar_normal, container, false));
		setupList();
		setTopBarVisible(true);
		return rootView;
	}

	private void setupList() {
		TextView title = (TextView) rootView.findViewById(ViewIds.title_delete);
		// toPixels converts 16 and the result is set in COMPLEX_UNIT_PX, so it is not scaled
		// again.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 16));
		title = (TextView) rootView.findViewById(ViewIds.title_account);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 16));
		title = (TextView) rootView.findViewById(ViewIds.title_pw);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPixels(activity, 16));
		db=new DratetoDatabase(getActivity());
		// Records are fetched by user 0's id, the same query the delete handler reloads with.
		list = db.getWatchPins(accInfo.getBrokerId(), userGroup.getUser(0).getId());
		ListView listView = (ListView) rootView.findViewById(ViewIds.account_listview);
		adapter = new WatchAccountFragment.AccountAdapter();
		listView.setAdapter(adapter);
		setAddButton();
	}



	private void setupActionBar(View actionBar) {
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actionBar);

		TextView title = (TextView) actionBar.findViewWithTag("Text");
		title.setText(layoutProps.getProperty(
				"WATCH_ACCOUNT_MANAGER_TITLE", "交易登入清單"));

		// left button
		Button button = (Button) actionBar.findViewWithTag("BtnLeft");
		button.setText(layoutProps.getProperty("BACK", "返回"));
		if(CommonInfo.stockIndex==0) actionBar.findViewWithTag("BtnLeft").setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
		actionBar.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

		// right button
		addButton = (Button) actionBar.findViewWithTag("BtnRight");
		addButton.setText(layoutProps.getProperty("ALERT_NOTIFICATION_ADD", "新增"));
		actionBar.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "AddWatchTradeAccount");
				Bundle config = new Bundle();
				// Add mode sends the mode with a trailing comma and no account, and
				// AccountPasswordFragment then lets the user choose the account.
				config.putString("INFO", "新增交易登入帳號"+",");
				bundle.putBundle("Config", config);
				function.loadState(bundle);
			}
		});
	}

	/**
	 * Same single reused Toast as in AccountPasswordFragment, so rapid delete results replace each
	 * other.
	 */
	private void showToast(String message) {
		if (toast == null)
			toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
		else {
			toast.setText(message);
		}

		toast.show();
	}
}
