/*
 * Shows personal messages in a tabbed pager with one tab per center code, pulling page-sized lists
 * from a server and letting the user check rows and delete them. onCreate reads the center lists
 * and the saved tab, onCreateView builds one XListView and MessageAdapter per center, and
 * selectTab plus onActivityCreated send the first query for the current center. Every query is
 * built by requestBuilder and sent through publishTelegram, by one path when CommonInfo.isVip() is
 * true and by another when it is false. Replies arrive in refreshCallback or loadMoreCallback,
 * which drop any reply older than requestSerial and post the payload to messageHandler for parsing
 * and adapter updates. The fields loading, editMode, deleteAllMode, currentTab and the paging
 * counters are shared by all these listeners and decide what each click or reply does.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.auth.PhoneStore;
import app.dialog.DialogHelper;
import app.net.Record;
import app.net.Listener;
import app.net.TelegramResponse;
import app.prefs2.EncryptedPreferences;
import app.telegram.QueryBuilder;
import theme.ThemeColor;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.RDXParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import app.prefs.PrefKeys;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CompleteListener;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DismissListener;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.PagerSlidingTabStrip;
import com.drateto.widget.XListView;

import java.util.ArrayList;
import java.util.Vector;

public class MessageCenterFragment extends BaseStockFragment {


	/**
	 * Message codes handled by messageHandler: MSG_REFRESH replaces the current tab's rows,
	 * MSG_LOAD_MORE appends to them, and MSG_FINISH_EDIT hides the edit bar and clears checks.
	 */
	private final int MSG_REFRESH = 1;
	private final int MSG_LOAD_MORE = 2;
	private final int MSG_FINISH_EDIT = 3;

	private View pageView;
	private TextView titleText;
	private Button editButton;

	private View editBar;
	private Button deleteOkButton;
	private Button deleteAllButton;

	private ViewPager viewPager;
	/**
	 * One XListView per center code, in the same order as centerCodes, messageAdapters and the tab
	 * titles, so one index picks all of them.
	 */
	protected ArrayList<View> listViews;

	private TabPagerAdapter pagerAdapter;
	private View progressBar;
	private ArrayList<String> tabTitles;
	/**
	 * Index of the shown tab into centerCodes, listViews and messageAdapters; it is saved under
	 * PERSONAL_MESSAGE_TAB_INDEX so the next onCreate opens the same center.
	 */
	private int currentTab;



	/**
	 * When true, getView shows checkboxes instead of icons; it is written to the saved instance
	 * state and read back in onCreate.
	 */
	private boolean editMode;
	/**
	 * Set true by a second press on the edit button and false by the delete-ok button; after a
	 * delete, or when nothing is checked, it decides whether edit mode is closed through
	 * MSG_FINISH_EDIT.
	 */
	private boolean deleteAllMode;
	/**
	 * True while a list query is in flight; edit clicks and pull-to-refresh are ignored until
	 * refreshCallback or loadMoreCallback clears it.
	 */
	private boolean loading;

	private QueryBuilder requestBuilder;
	private PublishTelegram publishTelegram;
	/**
	 * Id returned by the latest send; a reply whose requestId is lower is dropped. Example: a
	 * query gets 7, a tab switch sends another that gets 8, and the late reply to 7 fails 7 < 8
	 * and is ignored.
	 */
	private int requestSerial;

	private String currentCenterCode;
	/**
	 * Parallel arrays split from comma-separated properties; the code at index i is shown under
	 * the name at index i, so both properties need the same number of entries.
	 */
	private String[] centerCodes;
	private String[] centerNames;
	private ArrayList<MessageAdapter> messageAdapters;

	/**
	 * Rows parsed from the last reply, each a String array whose first seven columns feed
	 * toMessageList. Adapters copy rows into their own lists, so clearing or replacing this Vector
	 * does not change what a list shows.
	 */
	private Vector<String[]> messages = new Vector<>();
	private RDXParser.SearchResult parsedResult;
	/**
	 * Paging state overwritten from every reply that has rows; pageNumber and pageSize feed the
	 * next load-more query.
	 */
	private int pageNumber = 1;
	private int pageSize = 50;
	private int pageCount = 0;
	private int recordCount = 0;

	/**
	 * Kept in a field so the item listener inside the dialog can dismiss it.
	 */
	private CustomDialog menuDialog;
	/**
	 * Offers the center names in a list dialog; choosing one saves the index, switches
	 * currentCenterCode, empties the shown tab's adapter, resets the edit button and asks for the
	 * first page of that center. currentTab is not changed here, so the reply fills the adapter of
	 * the tab that is on screen.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle args = new Bundle();
			args.putString("title", layoutProperties.getProperty("PERSONAL_MESSAGE_DIALOG_TITLE", ""));
			args.putStringArray("menu", centerNames);
			menuDialog = DialogHelper.showListDialog(activity, args, true, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					menuDialog.dismiss();

					EncryptedPreferences settings = new EncryptedPreferences(activity);

					settings.initDefault();
					// Saving the chosen index lets onCreate restore this center on the next visit.
					settings.putInt("PERSONAL_MESSAGE_TAB_INDEX", position);

					currentCenterCode = centerCodes[position];

						// Emptying the adapter at once keeps the previous center's rows off screen
						// while the new query runs.
						if (true == (messageAdapters.get(currentTab) != null)) {
							messageAdapters.get(currentTab).clearSelection();
							messageAdapters.get(currentTab).setMessages(null);
						}

						// For center "01" the edit button becomes the set-all-read action and edit
						// mode is left; other centers show the normal Edit label.
						if (centerCodes[position].equals("01")) {
							editButton.setText(layoutProperties.getProperty("SET_ALL_MSG_READ"));
							editButton.setEnabled(true);
							editMode = false;
							editBar.setVisibility(View.GONE);
						} else {
							editButton.setText(layoutProperties.getProperty("EDIT"));
							editBar.setVisibility(View.GONE);
						}

						loading = true;
						functionHost.showLoading();

						// The two paths differ in builder, page value and sender: one uses
						// buildMessageQuery with page "1" and sendRdxGetQuery, the other uses
						// buildMailQuery with appVersion, page "0" and sendStockQuery under name
						// "S". Both route the reply to refreshCallback.
						if (CommonInfo.isVip()) {
							String centerNo = currentCenterCode;
							String reqPage = String.valueOf("1");
							String reqPageSize = String.valueOf(pageSize);
							String msgText = DeviceConfig.setting11;

							String url = requestBuilder.buildMessageQuery(centerNo, reqPage, reqPageSize, msgText);

							// Storing the new serial makes any reply to an earlier query stale.
							requestSerial = publishTelegram.sendRdxGetQuery(url, refreshCallback);
						} else {
							String isvip = CommonInfo.appVersion;
							String centerNo = currentCenterCode;
							String reqPage = String.valueOf("0");
							String reqPageSize = String.valueOf(pageSize);
							String msgText = DeviceConfig.setting11;

							String url = requestBuilder.buildMailQuery(isvip, centerNo, reqPage, reqPageSize, msgText);

							requestSerial = publishTelegram.sendStockQuery("S", url, refreshCallback);
						}
				}
			});
			menuDialog.show();
		}
	};

	/**
	 * Ignored while a query is in flight. For center "01" it sends a delete URL with a null actNos
	 * and lets refreshCallback handle the reply like a list query; for other centers it toggles
	 * edit mode.
	 */
	private View.OnClickListener editClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (loading) {
				return;
			}

				if (currentCenterCode.equals("01")) {
				loading = true;
				functionHost.showLoading();

				String centerNo = currentCenterCode;
				String actNos = null;
				String eTel = PhoneStore.phoneNumber;

				String url = requestBuilder.buildMailDeleteUrl(centerNo, actNos, eTel);

				requestSerial = publishTelegram.sendRdxGetQuery(url, refreshCallback);
			} else {
				// Second press: edit mode is left with deleteAllMode true, so confirmDelete
				// deletes the checked rows and then closes edit mode, or closes it at once when
				// nothing is checked.
				if (editMode == true) {
					editMode = false;
					deleteAllMode = true;
					confirmDelete();
				} else {
					// notifyDataSetChanged makes getView run again so every row swaps its icon for
					// a checkbox.
					editMode = true;
					editButton.setEnabled(true);
					editBar.setVisibility(View.VISIBLE);
					editButton.setText(layoutProperties.getProperty("FINISH", ""));
					messageAdapters.get(currentTab).notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Only editMode is kept across recreation; onCreate reads it back under the same key.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("IsEditMode", editMode);
	}

	/**
	 * Makes position the current tab and center, saves it, empties that tab, resets the edit
	 * controls, sends the first-page query and moves the pager. Called from the tab strip's page
	 * listener and once at the end of onCreateView.
	 */
	private void selectTab(int position) {
		currentTab = position;

		String title = layoutProperties.getProperty("PERSONAL_MESSAGE_DIALOG_TITLE", "");
		String menu[] = centerNames;

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putStringArray("menu", menu);

		EncryptedPreferences settings = new EncryptedPreferences(activity);
		settings.initDefault();
		settings.putInt("PERSONAL_MESSAGE_TAB_INDEX", position);

		// currentTab and currentCenterCode are set before the query is sent because the reply
		// callbacks and the handler read both to pick the list and adapter to update.
		currentCenterCode = centerCodes[position];
			if (true == (messageAdapters.get(currentTab) != null)) {
				messageAdapters.get(currentTab).clearSelection();
				messageAdapters.get(currentTab).setMessages(null);
			}

			if (centerCodes[position].equals("01")) {
				editButton.setText(layoutProperties.getProperty("SET_ALL_MSG_READ"));
				editButton.setEnabled(true);
				editMode = false;
				editBar.setVisibility(View.GONE);
			} else {
				// Switching tabs always leaves edit mode, so checks from one center never carry to
				// another.
				editMode = false;
				editButton.setEnabled(true);
				editButton.setText(layoutProperties.getProperty("EDIT"));
				editBar.setVisibility(View.GONE);
			}

			loading = true;
			functionHost.showLoading();

			if (CommonInfo.isVip()) {
				String centerNo = currentCenterCode;
				String reqPage = String.valueOf("1");
				String reqPageSize = String.valueOf(pageSize);
				String msgText = DeviceConfig.setting11;

				String url = requestBuilder.buildMessageQuery(centerNo, reqPage, reqPageSize, msgText);

				requestSerial = publishTelegram.sendRdxGetQuery(url, refreshCallback);
			} else {
				String isvip = CommonInfo.appVersion;
				String centerNo = currentCenterCode;
				String reqPage = String.valueOf("0");
				String reqPageSize = String.valueOf(pageSize);
				String msgText = DeviceConfig.setting11;

				String url = requestBuilder.buildMailQuery(isvip, centerNo, reqPage, reqPageSize, msgText);

				requestSerial = publishTelegram.sendStockQuery("S", url, refreshCallback);
			}

		viewPager.setCurrentItem(position);

		messageAdapters.get(position).notifyDataSetChanged();
	}

	/**
	 * Asks the server to delete every message of centerCode by passing a null actNos, and
	 * refreshes the shown tab when the reply succeeds.
	 */
	private void deleteAllMessages(String centerCode) {
		String centerNo = centerCode;
		String actNos = null;
		String eTel = PhoneStore.phoneNumber;

		String url = requestBuilder.buildMailDeleteUrl(centerNo, actNos, eTel);
		functionHost.showLoading();

		// requestSerial is set inside the argument so this listener's stale check compares against
		// this very send.
		handleResultCode(requestSerial = publishTelegram.sendRdxGetQuery(url, new Listener() {

			@Override
			public void onMessage(TelegramResponse data) {
				functionHost.dismissProgress();
				// A reply older than the latest request only hides the progress view.
				if (data.requestId < requestSerial) {
					functionHost.dismissProgress();
					return;
				}

				String resultCode = ParserTelegram.parseReturnCode(data.content);

				// Success needs all three: transport resultCode 0, errorCode 0 and a parsed return
				// code "000".
				if (data.resultCode == 0 && data.errorCode == 0 && resultCode.equals("000")) {
					ToastUtil.show(activity,"所有訊息已刪除。");

					// An empty payload is posted instead of sending a new query; for non-VIP,
					// parseMessageList("") yields no header and no rows, so MSG_REFRESH empties
					// the tab.
					messageHandler.obtainMessage(MSG_REFRESH, "").sendToTarget();
					functionHost.dismissProgress();
				} else {
					// result code 005 shows no toast
					if (!resultCode.equals("005")) {
						ToastUtil.show(activity, data.message);
					}
					functionHost.dismissProgress();
				}
			}

			@Override
			public void onDisconnect() {
				ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				functionHost.dismissProgress();
			}
		}));
	}

	/**
	 * Deletes the checked rows of the current tab when at least one is checked. With nothing
	 * checked, deleteAllMode decides: true closes edit mode through MSG_FINISH_EDIT, false shows
	 * the PERSONAL_MESSAGE_DELETE_ALERT dialog. An empty tab closes edit mode only when
	 * deleteAllMode is true. Example: three rows, two checked, Finish pressed, so deleteSelected
	 * runs and its reply closes edit mode.
	 */
	private void confirmDelete() {
		if (null != messageAdapters.get(currentTab) && messageAdapters.get(currentTab).getCount() > 0) {
				if (messageAdapters.get(currentTab).getSelectedCount() >= 1) {
					deleteSelected();
				} else {
					if (messageAdapters.get(currentTab).getSelectedCount() > 1) {
						String message = layoutProperties.getProperty("PERSONAL_MESSAGE_DELETE_CHECK");

						DialogInterface.OnClickListener onPositiveListener = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteSelected();
							}
						};

						DialogInterface.OnClickListener onNegativeListener = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (deleteAllMode == true)
									messageHandler.sendEmptyMessage(MSG_FINISH_EDIT);
								dialog.dismiss();
							}
						};
						DialogHelper.showDialogWithButtons(
								activity,
								message,
								layoutProperties.getProperty("CONFIRM"),
								onPositiveListener,
								layoutProperties.getProperty("CANCEL"),
								onNegativeListener
						).show();

					} else {
						if (deleteAllMode == true) {
							messageHandler.sendEmptyMessage(MSG_FINISH_EDIT);
						} else {
							String message = layoutProperties.getProperty("PERSONAL_MESSAGE_DELETE_ALERT");

							DialogHelper.showSimpleDialog(getContext(), message).show();
						}
					}
				}
		} else if (deleteAllMode == true) {
			messageHandler.sendEmptyMessage(MSG_FINISH_EDIT);
		}
	}

	/**
	 * Linear search of centerCodes; returns the name at the first matching index, or "" when code
	 * is absent. Example: code at index 1 returns centerNames[1].
	 */
	private String getCenterName(String code) {
		String name = "";
		for (int i = 0; i < centerCodes.length; i++) {
			if (code.equals(centerCodes[i])) {
				name = centerNames[i];
				break;
			}
		}
		return name;
	}

	/**
	 * Acts only when the current tab has rows; after the user confirms, every message of
	 * currentCenterCode is deleted through deleteAllMessages.
	 */
	private View.OnClickListener deleteAllClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (null != messageAdapters.get(currentTab) && messageAdapters.get(currentTab).getCount() > 0) {
				Bundle msgBundle = new Bundle();
				msgBundle.putString("message", layoutProperties.getProperty("CONFIRM_DELETE_ALL"));
				msgBundle.putString("negative", "取消");

				DialogHelper.showConfirmDialog(activity, msgBundle, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteAllMessages(currentCenterCode);
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		}
	};

	/**
	 * The list position is reduced by one before indexing the adapter, so position 1 maps to item
	 * 0; the row's act and serial are sent as Act and Sn with the detail event.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
			Bundle args = new Bundle();
			MessageItem msg = (MessageItem) messageAdapters.get(currentTab).getItem(position - 1);

			args.putString("Act", msg.act);
			args.putString("Sn", msg.serial);

			sendEventManagerEvent("PersonalMessageDetail", args);
		}
	};

	/**
	 * With an empty back stack, a Menu event with Back set to false is sent; otherwise the top
	 * fragment entry is popped.
	 */
	private void handleBack() {
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			Bundle args = new Bundle();
			args.putBoolean("Back", false);

			sendEventManagerEvent("Menu", args);
		} else {
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * Handler(Callback) binds to the looper of the thread that builds the fragment, so parsing and
	 * adapter updates posted from the network callbacks run on that thread. Returning false for
	 * unknown codes leaves them unhandled.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
				case MSG_REFRESH: {
					// messages is cleared first so a reply without rows leaves an empty list
					// behind.
					messages.clear();

					if (CommonInfo.isVip()) {
						parsedResult = RDXParser.parseSearchResult((String) msg.obj);
					} else {
						parsedResult = parseMessageList((String) msg.obj);
					}

					// Paging fields come from the reply through Integer.parseInt, so a non-numeric
					// field throws NumberFormatException. Load-more is enabled when a full page
					// arrived: 50 rows with pageSize 50 enables it, 12 rows does not.
					if (null != parsedResult && !parsedResult.messages.isEmpty()) {
						pageNumber = Integer.parseInt(parsedResult.page);
						pageSize = Integer.parseInt(parsedResult.pageSize);
						pageCount = Integer.parseInt(parsedResult.totalPages);
						recordCount = Integer.parseInt(parsedResult.totalCount);
						messages = parsedResult.messages;

						if (parsedResult.messages.size() >= pageSize)
							((XListView) listViews.get(currentTab)).setPullLoadEnable(loadMoreListener);
					} else {
						((XListView) listViews.get(currentTab)).stopLoading();
					}

					// The adapter is refilled even when the reply had no rows, which empties the
					// tab.
					messageAdapters.get(currentTab).setMessages(parsedResult.messages);
					break;
				}
				// Same parsing as MSG_REFRESH, but rows are appended. Load-more stays on while
				// page < totalPages: page 2 of 3 keeps it, page 3 of 3 stops it.
				case MSG_LOAD_MORE: {
					if (CommonInfo.isVip()) {
						parsedResult = RDXParser.parseSearchResult((String) msg.obj);
					} else {
						parsedResult = parseMessageList((String) msg.obj);
					}

					if (null != parsedResult && !parsedResult.messages.isEmpty()) {
						pageNumber = Integer.parseInt(parsedResult.page);
						pageSize = Integer.parseInt(parsedResult.pageSize);
						pageCount = Integer.parseInt(parsedResult.totalPages);
						recordCount = Integer.parseInt(parsedResult.totalCount);

						// Appending keeps messages holding every row loaded since the last
						// refresh.
						messages.addAll(parsedResult.messages);

							int page = Integer.parseInt(parsedResult.page);
							int totalPages = Integer.parseInt(parsedResult.totalPages);

							if (page < totalPages) {
								((XListView) listViews.get(currentTab)).setPullLoadEnable(loadMoreListener);
							} else {
								((XListView) listViews.get(currentTab)).stopLoading();
							}

					} else {
						((XListView) listViews.get(currentTab)).stopLoading();
					}
					messageAdapters.get(currentTab).appendMessages(parsedResult.messages);
					break;
				}
				// Hides the edit bar and clears checks and the label but leaves editMode alone;
				// each sender sets editMode false before posting this.
				case MSG_FINISH_EDIT: {
					editButton.setEnabled(true);
					editBar.setVisibility(View.GONE);

					messageAdapters.get(currentTab).clearSelection();
					messageAdapters.get(currentTab).notifyDataSetChanged();
					editButton.setText(layoutProperties.getProperty("EDIT", ""));
					break;
				}
				default:
					return false;
			}

			return true;
		}
	});

	/**
	 * A Record with count 0 and name "S" triggers the first-page query for the current center
	 * again; any other Record only hides the progress view.
	 */
	@Override
	protected void onDataReceived(Record response) {
		if (response.count == 0) {
			if (response.name.equals("S")) {
				if (CommonInfo.isVip()) {
					String centerNo = currentCenterCode;
					String reqPage = String.valueOf("1");
					String reqPageSize = String.valueOf(pageSize);
					String msgText = DeviceConfig.setting11;

					String url = requestBuilder.buildMessageQuery(centerNo, reqPage, reqPageSize, msgText);

					requestSerial = publishTelegram.sendRdxGetQuery(url, refreshCallback);
				} else {
					String isvip = CommonInfo.appVersion;
					String centerNo = currentCenterCode;
					String reqPage = String.valueOf("0");
					String reqPageSize = String.valueOf(pageSize);
					String msgText = DeviceConfig.setting11;

					String url = requestBuilder.buildMailQuery(isvip, centerNo, reqPage, reqPageSize, msgText);

					requestSerial = publishTelegram.sendStockQuery("S", url, refreshCallback);
				}
			}
		} else {
			functionHost.dismissProgress();
		}
	}

	/**
	 * Runs after onCreateView, whose selectTab call already sent the same first-page query; this
	 * send overwrites requestSerial, so the earlier reply counts as stale whenever serials rise
	 * with each send.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		functionHost.showLoading();

		loading = true;

		if (CommonInfo.isVip()) {
			String centerNo = currentCenterCode;
			String reqPage = String.valueOf("1");
			String reqPageSize = String.valueOf(pageSize);
			String msgText = DeviceConfig.setting11;

			String url = requestBuilder.buildMessageQuery(centerNo, reqPage, reqPageSize, msgText);

			requestSerial = publishTelegram.sendRdxGetQuery(url, refreshCallback);
		} else {
			String isvip = CommonInfo.appVersion;
			String centerNo = currentCenterCode;
			String reqPage = String.valueOf("0");
			String reqPageSize = String.valueOf(pageSize);
			String msgText = DeviceConfig.setting11;

			String url = requestBuilder.buildMailQuery(isvip, centerNo, reqPage, reqPageSize, msgText);

			requestSerial = publishTelegram.sendStockQuery("S", url, refreshCallback);
		}
	}

	/**
	 * Loads the builder and sender singletons, splits the center lists and chooses the starting
	 * tab before any view exists, because onCreateView and selectTab index by currentTab.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestBuilder = QueryBuilder.getInstance();
		publishTelegram = PublishTelegram.getInstance();
		centerCodes = stringProperties.getProperty("Mail_Center_Code").split(",");
		centerNames = stringProperties.getProperty("Mail_Center_Name").split(",");

		EncryptedPreferences settings = new EncryptedPreferences(activity);
		settings.initDefault();
		// -1 means no tab was saved. A saved index is used as is, so it must be below
		// centerCodes.length.
		currentTab = settings.getInt("PERSONAL_MESSAGE_TAB_INDEX", -1);

		if (currentTab == -1) {
			currentTab = 0;

			// Without a saved tab, the first id of the default-center property picks the tab by a
			// case-insensitive match. Example: codes "01,02,03" and default "02,05" give
			// currentTab 1; no match leaves 0.
			if (true == stringProperties.containsKey(PrefKeys.defaultCenter)) {
				String defCenterIds[] = stringProperties.getProperty(PrefKeys.defaultCenter).split(",");
				for (int i=0; i< centerCodes.length; i++) {
					if (true == centerCodes[i].equalsIgnoreCase(defCenterIds[0])) {
						currentTab = i;
						break;
					}
				}
			}
		}

		currentCenterCode = centerCodes[currentTab];

		if (null != savedInstanceState) {
			editMode = savedInstanceState.getBoolean("IsEditMode");
		}

		// Replaced again in onCreateView, where one adapter per center is created.
		messageAdapters = new ArrayList<>();
	}

	/**
	 * Builds the custom action bar and the edit bar, then one list and adapter per center in a
	 * ViewPager with a tab strip, and finally selects the current tab, which sends the first
	 * query.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		shouldRegister = true;

		super.onCreateView(inflater, container, savedInstanceState);

		functionHost.setMenuEnabled(true);
		View actbarView = inflater.inflate(LayoutRes.actionbar_normal_v2_long_button, container, false);
		View btnLeft = actbarView.findViewById(ViewIds.left);
		btnLeft.setBackgroundResource(DrawableRes.btn_menu);
		((ViewGroup.MarginLayoutParams) btnLeft.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(activity, 5);
		((ViewGroup.MarginLayoutParams) btnLeft.getLayoutParams()).width = DisplayUtil.dpToPx(activity, 30);
		((ViewGroup.MarginLayoutParams) btnLeft.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 30);

		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				functionHost.goBack();
			}
		});

		titleText = (TextView) actbarView.findViewById(ViewIds.text);
		titleText.setText(layoutProperties.getProperty("SHORT_CUT_MENU_I30", ""));
		editButton = (Button) actbarView.findViewById(ViewIds.right);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		getActionBar().setCustomView(actbarView);

		editButton.setText(layoutProperties.getProperty("EDIT", ""));
		// Center "01" labels the edit button with the set-all-read text instead of Edit.
		if (currentCenterCode.equals("01")) {
			editButton.setText(layoutProperties.getProperty("SET_ALL_MSG_READ"));
		} else {
			editButton.setText(layoutProperties.getProperty("EDIT"));
		}

		editButton.setOnClickListener(editClickListener);
		editButton.setEnabled(!editMode);

		pageView = inflater.inflate(LayoutRes.fragment_personal_message_list_v3, container, false);
		viewPager = pageView.findViewById(ViewIds.viewpager);
		progressBar = pageView.findViewById(ViewIds.progress_bar);

		editBar = pageView.findViewById(ViewIds.personal_message_edit_bar);
		editBar.getLayoutParams().height = DisplayUtil.dpToPx(activity, 48);

		deleteOkButton = editBar.findViewById(ViewIds.personal_message_delete_ok);
		ViewGroup.MarginLayoutParams deleteOkLayoutParams = (ViewGroup.MarginLayoutParams) deleteOkButton.getLayoutParams();
		deleteOkLayoutParams.leftMargin = DisplayUtil.dpToPx(activity, 5);
		deleteOkLayoutParams.topMargin = DisplayUtil.dpToPx(activity, 5);
		deleteOkLayoutParams.bottomMargin = DisplayUtil.dpToPx(activity, 5);
		deleteOkButton.setLayoutParams(deleteOkLayoutParams);
		deleteOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		deleteAllButton = editBar.findViewById(ViewIds.personal_message_delete_all);
		ViewGroup.MarginLayoutParams deleteAllLayoutParams = (ViewGroup.MarginLayoutParams) deleteAllButton.getLayoutParams();
		deleteAllLayoutParams.leftMargin = DisplayUtil.dpToPx(activity, 5);
		deleteAllLayoutParams.rightMargin = DisplayUtil.dpToPx(activity, 5);
		deleteAllLayoutParams.topMargin = DisplayUtil.dpToPx(activity, 5);
		deleteAllLayoutParams.bottomMargin = DisplayUtil.dpToPx(activity, 5);
		deleteAllButton.setLayoutParams(deleteAllLayoutParams);

		deleteOkButton.setText(layoutProperties.getProperty("PERSONAL_MESSAGE_DELETE_OK", ""));
		deleteOkButton.setTextColor(0xffffffff);
		deleteOkButton.setGravity(Gravity.CENTER);
		deleteOkButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.deleteOkBackground));
		deleteOkButton.invalidate();
		// Delete-ok clears deleteAllMode so confirmDelete keeps edit mode open after deleting and
		// shows the alert when nothing is checked.
		deleteOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteAllMode = false;
				confirmDelete();
			}
		});

		deleteAllButton.setText(layoutProperties.getProperty("PERSONAL_MESSAGE_DELETE_ALL", ""));
		deleteAllButton.setTextColor(0xffffffff);
		deleteAllButton.setGravity(Gravity.CENTER);
		deleteAllButton.invalidate();
		deleteAllButton.setOnClickListener(deleteAllClickListener);
		deleteAllButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.deleteAllBackground));

		// The edit bar shows only in edit mode and never for center "01".
		if (editMode && currentCenterCode.equals("01") == false)
			editBar.setVisibility(View.VISIBLE);
		else
			editBar.setVisibility(View.GONE);

		listViews = new ArrayList<>();

		// Clearing first gives every new adapter an empty starting list.
		messages.clear();
		messageAdapters = new ArrayList<>();
		// Entry i of listViews and messageAdapters belongs to centerCodes[i]; the pager and the
		// handlers rely on this order.
		for (int i = 0; i < centerCodes.length; i++) {
			XListView listView = new XListView(activity);
			listView.setCacheColorHint(0);
			listView.setPullRefreshEnable(refreshListener);

			MessageAdapter adapter = new MessageAdapter(messages);
			messageAdapters.add(adapter);

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
					Bundle args = new Bundle();
					// The row is read from the adapter of currentTab, which selectTab keeps equal
					// to the shown page.
					MessageItem msg = (MessageItem) messageAdapters.get(currentTab).getItem(position - 1);

					args.putString("Act", msg.act);
					args.putString("Sn", msg.serial);

					sendEventManagerEvent("PersonalMessageDetail", args);
				}
			});
			listViews.add(listView);
		}

		// The pager's page count comes from this list, so it follows centerNames.length.
		tabTitles = new ArrayList<>();
		for (int i=0; i<centerNames.length; i++)
			tabTitles.add(centerNames[i]);

		pagerAdapter = new TabPagerAdapter(listViews, tabTitles);
		viewPager.setAdapter(pagerAdapter);

		PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) pageView.findViewById(ViewIds.tabs);
		tabStrip.setViewPager(viewPager);

		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});

		// Selecting the saved tab moves the pager there and sends that center's first query.
		selectTab(currentTab);

		return pageView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed and routed through handleBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks for the next page when the list is pulled past its end. Example with pageNumber 1: the
	 * VIP path requests page "2", the other path requests page "1". Replies go to
	 * loadMoreCallback.
	 */
	private DismissListener loadMoreListener = new DismissListener() {

		@Override
		public void onDismiss() {
			if (CommonInfo.isVip()) {
				String centerNo = currentCenterCode;
				String reqPage = String.valueOf(pageNumber + 1);
				String reqPageSize = String.valueOf(pageSize);
				String msgText = DeviceConfig.setting11;

				String url = requestBuilder.buildMessageQuery(centerNo, reqPage, reqPageSize, msgText);

				requestSerial = publishTelegram.sendRdxGetQuery(url, loadMoreCallback);
			} else {
				String isvip = CommonInfo.appVersion;
				String centerNo = currentCenterCode;
				String reqPage = String.valueOf(pageNumber);
				String reqPageSize = String.valueOf(pageSize);
				String msgText = DeviceConfig.setting11;

				String url = requestBuilder.buildMailQuery(isvip, centerNo, reqPage, reqPageSize, msgText);

				requestSerial = publishTelegram.sendStockQuery("S", url, loadMoreCallback);
			}
		}
	};

	/**
	 * Pull-to-refresh is ignored while a query is in flight; otherwise it sets loading and asks
	 * for the first page of the current center.
	 */
	private CompleteListener refreshListener = new CompleteListener() {

		@Override
		public void onComplete() {
			if (loading) {
				return;
			}

			loading = true;

			if (CommonInfo.isVip()) {
				String centerNo = currentCenterCode;
				String reqPage = String.valueOf("1");
				String reqPageSize = String.valueOf(pageSize);
				String msgText = DeviceConfig.setting11;

				String url = requestBuilder.buildMessageQuery(centerNo, reqPage, reqPageSize, msgText);

				requestSerial = publishTelegram.sendRdxGetQuery(url, refreshCallback);
			} else {
				String isvip = CommonInfo.appVersion;
				String centerNo = currentCenterCode;
				String reqPage = String.valueOf("0");
				String reqPageSize = String.valueOf(pageSize);
				String msgText = DeviceConfig.setting11;

				String url = requestBuilder.buildMailQuery(isvip, centerNo, reqPage, reqPageSize, msgText);

				requestSerial = publishTelegram.sendStockQuery("S", url, refreshCallback);
			}
		}
	};

	/**
	 * Handles first-page replies. loading is cleared and the refresh indicator stopped before the
	 * stale check, so any reply ends the in-flight state. stopRefresh runs through runOnUiThread
	 * so the call lands on the UI thread whichever thread delivers the reply.
	 */
	private Listener refreshCallback = new Listener() {

		@Override
		public void onMessage(TelegramResponse data) {
			loading = false;

			functionHost.dismissProgress();

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					((XListView) listViews.get(currentTab)).stopRefresh("");
				}
			});

			if (data.requestId < requestSerial) {
				functionHost.dismissProgress();
				return;
			}

			String resultCode = ParserTelegram.parseReturnCode(data.content);

			// Success needs errorCode 0, resultCode 0 and a parsed return code "000"; code "005"
			// fails without a toast.
			if (data.errorCode == 0 && data.resultCode == 0 && resultCode.equals("000") == true) {
				String dataString;

				// The VIP path passes the text content on; the other path decodes a copy of the
				// raw reply bytes into a String for parseMessageList.
				if (CommonInfo.isVip()) {
					dataString = data.content;
				} else {
					dataString = AppConfigHelper.bytesToString(AppConfigHelper.copyAll(data.rawData));
				}

				messageHandler.obtainMessage(MSG_REFRESH, dataString).sendToTarget();
				functionHost.dismissProgress();
			} else {
				// result code 005 shows no toast
				if (!resultCode.equals("005")) {
					ToastUtil.show(activity, data.message);
				}
				functionHost.dismissProgress();
			}
		}

		@Override
		public void onDisconnect() {
			// A lost connection also clears loading so the next refresh is accepted.
			loading = false;

			ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			functionHost.dismissProgress();

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					((XListView) listViews.get(currentTab)).stopRefresh("");
				}
			});
		}
	};

	/**
	 * Handles load-more replies like refreshCallback, but stops the load-more indicator and posts
	 * MSG_LOAD_MORE so rows are appended.
	 */
	private Listener loadMoreCallback = new Listener() {

		@Override
		public void onMessage(TelegramResponse data) {
			loading = false;

			functionHost.dismissProgress();

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					((XListView) listViews.get(currentTab)).stopLoadMore();
				}
			});

			// As in refreshCallback, a reply older than the latest request is dropped and the
			// result code is checked.
			if (data.requestId < requestSerial) {
				return;
			}

			String resultCode = ParserTelegram.parseReturnCode(data.content);

			if (data.errorCode == 0 && data.resultCode == 0 && resultCode.equals("000")) {

				String dataString;
				if (CommonInfo.isVip()) {
					dataString = data.content;
				} else {
					dataString = AppConfigHelper.bytesToString(AppConfigHelper.copyAll(data.rawData));
				}

				messageHandler.obtainMessage(MSG_LOAD_MORE, dataString).sendToTarget();
				functionHost.dismissProgress();
			} else {
				// result code 005 shows no toast
				if (!resultCode.equals("005")) {
					ToastUtil.show(activity, data.message);
				}
				functionHost.dismissProgress();
			}
		}

		@Override
		public void onDisconnect() {
			loading = false;

			ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			functionHost.dismissProgress();

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					((XListView) listViews.get(currentTab)).stopLoadMore();
				}
			});
		}
	};

	// First line: page,pageSize,totalPages,totalCount; each further line is one message with "@@"-separated columns.
	private RDXParser.SearchResult parseMessageList(String message) {
		// Lines are split on CRLF; String.split drops trailing empty strings, so a final CRLF adds
		// no row.
		RDXParser.SearchResult result = new RDXParser.SearchResult();

		String[] lines = message.split("\r\n");

		// The header is read only when longer than three characters. Example: "1,50,3,120" gives
		// page "1", pageSize "50", totalPages "3", totalCount "120"; a header with fewer than four
		// fields throws ArrayIndexOutOfBoundsException.
		if (lines[0].length() > 3) {
			result.page = lines[0].split(",")[0];
			result.pageSize = lines[0].split(",")[1];
			result.totalPages = lines[0].split(",")[2];
			result.totalCount = lines[0].split(",")[3];
		}

		for (int i = 1; i < lines.length; i++) {
			String line = lines[i];
			// A blank line becomes a one-element row, and toMessageList reads seven columns from
			// each row.
			String[] cols = line.split("@@");

			result.messages.add(cols);
		}

		return result;
	}

	/**
	 * Sends the checked serials joined with trailing commas and an empty center code. Example:
	 * serials 101 and 105 checked give actNos "101,105,".
	 */
	private void deleteSelected() {
		String centerNo = "";
		String actNos = messageAdapters.get(currentTab).getSelectedSerials();
		String eTel = PhoneStore.phoneNumber;

		String url = requestBuilder.buildMailDeleteUrl(centerNo, actNos, eTel);
		functionHost.showLoading();

		handleResultCode(publishTelegram.sendRdxGetQuery(url, new Listener() {

			@Override
			public void onMessage(TelegramResponse data) {
				String resultCode = ParserTelegram.parseReturnCode(data.content);

				// After a successful delete the first page is requested again, so the list shows
				// what the server now holds.
				if (data.resultCode == 0 && data.errorCode == 0 && resultCode.equals("000")) {
					if (CommonInfo.isVip()) {
						String centerNo = currentCenterCode;
						String reqPage = String.valueOf("1");
						String reqPageSize = String.valueOf(pageSize);
						String msgText = DeviceConfig.setting11;

						String url = requestBuilder.buildMessageQuery(centerNo, reqPage, reqPageSize, msgText);

						requestSerial = publishTelegram.sendRdxGetQuery(url, refreshCallback);
					} else {
						String isvip = CommonInfo.appVersion;
						String centerNo = currentCenterCode;
						String reqPage = String.valueOf("0");
						String reqPageSize = String.valueOf(pageSize);
						String msgText = DeviceConfig.setting11;

						String url = requestBuilder.buildMailQuery(isvip, centerNo, reqPage, reqPageSize, msgText);

						requestSerial = publishTelegram.sendStockQuery("S", url, refreshCallback);
					}
				} else {
					// result code 005 shows no toast
					if (!resultCode.equals("005")) {
						ToastUtil.show(activity, data.message);
					}
					functionHost.dismissProgress();
				}

				// When Finish started the delete, edit mode is closed whether or not the delete
				// succeeded.
				if (deleteAllMode) {
					editMode = false;
					messageHandler.sendEmptyMessage(MSG_FINISH_EDIT);
					functionHost.dismissProgress();
				}
			}

			@Override
			public void onDisconnect() {
				ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				functionHost.dismissProgress();

				if (deleteAllMode) {
					editMode = false;
					messageHandler.sendEmptyMessage(MSG_FINISH_EDIT);
				}
			}
		}));
	}

	/**
	 * One displayed message; checked is the selection flag toggled by CheckClickListener and read
	 * by getSelectedCount and getSelectedSerials.
	 */
	private class MessageItem {

		String act;
		String serial;
		String dateTime;
		String title;
		boolean unread;
		boolean important;
		String type;

		boolean checked;
	}

	/**
	 * Turns parsed rows into MessageItems held in its own list and draws them, with a checkbox per
	 * row in edit mode.
	 */
	private class MessageAdapter extends BaseAdapter {

		private ArrayList<MessageItem> items;

		public MessageAdapter(Vector<String[]> data) {
			items = toMessageList(data);
		}

		/**
		 * Column order: act, serial, date-time, title, unread flag, important flag, type. Flags
		 * are true for anything but "0": "1" gives true, "0" false, "" true. null or empty input
		 * gives an empty list.
		 */
		private ArrayList<MessageItem> toMessageList(Vector<String[]> data) {
			ArrayList<MessageItem> result = new ArrayList<>();

			if (data != null && !data.isEmpty()) {
				for (int i = 0, size = data.size(); i < size; i++) {
					MessageItem msg = new MessageItem();
					msg.act = data.get(i)[0];
					msg.serial = data.get(i)[1];
					msg.dateTime = data.get(i)[2];
					msg.title = data.get(i)[3];
					msg.unread = !data.get(i)[4].equals("0");
					msg.important = !data.get(i)[5].equals("0");
					msg.type = data.get(i)[6];
					msg.checked = false;

					result.add(msg);
				}
			}

			return result;
		}

		public void appendMessages(Vector<String[]> data) {
			items.addAll(toMessageList(data));

			notifyDataSetChanged();
		}

		public int getSelectedCount() {
			int count = 0;

			for (MessageItem msg : items) {
				if (msg.checked) {
					count++;
				}
			}
			return count;
		}

		/**
		 * Returns "" when nothing is checked; otherwise every checked serial followed by a comma.
		 */
		public String getSelectedSerials() {
			StringBuffer buffer = new StringBuffer();

			for (MessageItem msg : items) {
				if (msg.checked) {
					buffer.append(msg.serial);
					buffer.append(",");
				}
			}

			return buffer.toString();
		}

		/**
		 * Only resets flags; callers call notifyDataSetChanged or setMessages to redraw.
		 */
		public void clearSelection() {
			if (null != items && !items.isEmpty()) {
				for (MessageItem msg : items) {
					if (msg.checked)
						msg.checked = false;
				}
			}
		}

		/**
		 * null empties the list.
		 */
		public void setMessages(Vector<String[]> data) {
			items.clear();

			if (data != null)
				items.addAll(toMessageList(data));

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The serial must parse as a long or this throws NumberFormatException.
			return Long.parseLong(items.get(position).serial);
		}

		/**
		 * Reuses the row view and its ViewHolder tag when given one. dateTime needs at least 14
		 * characters: "12345678901234" is shown as "1234/56/78  90:12:34".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageItem msg = items.get(position);
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(LayoutRes.ui_mail_center_item, parent, false);
				holder = new ViewHolder();

				holder.dateView = (TextView) convertView.findViewById(ViewIds.mail_date);
				holder.typeView = (TextView) convertView.findViewById(ViewIds.mail_type);
				holder.titleView = (TextView) convertView.findViewById(ViewIds.mail_title);
				holder.checkBox = (DratetoCheckBox) convertView.findViewById(ViewIds.checkbox01);
				holder.iconView = (ImageView) convertView.findViewById(ViewIds.image01);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 設定日期
			String date = msg.dateTime.substring(0, 4) + "/" + msg.dateTime.substring(4, 6) + "/" + msg.dateTime.substring(6, 8);
			String time = msg.dateTime.substring(8, 10) + ":" + msg.dateTime.substring(10, 12) + ":" + msg.dateTime.substring(12, 14);
			holder.dateView.setText(date + "  " + time);
			holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
			// 設定類別
			if (!currentCenterCode.equals("01")) {
				holder.typeView.setVisibility(View.GONE);
			} else {
				holder.typeView.setVisibility(View.VISIBLE);
				holder.typeView.setText(getCenterName(msg.act));
				holder.typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
			}

			// 設定標題
			if (!msg.important) {
				// Important titles are drawn grey and the rest white.
				holder.titleView.setTextColor(0xffffffff);
			} else {
				holder.titleView.setTextColor(0xff888888);
			}

			holder.titleView.setText(msg.title);
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));

			// A local copy of holder is captured by the row's click listener below.
			ViewHolder captured = holder;

			if (editMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.iconView.setVisibility(View.GONE);

				holder.checkBox.setChecked(msg.checked);
				holder.checkBox.setOnClickListener(new CheckClickListener(msg));
			} else {
				holder.checkBox.setVisibility(View.GONE);
				holder.iconView.setVisibility(View.VISIBLE);
			}

			// In edit mode a row tap flips the checkbox and the item's checked flag together;
			// otherwise it opens the detail view with this position, with no offset.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (editMode) {
						captured.checkBox.setChecked(!captured.checkBox.isChecked());

						new CheckClickListener(msg).onClick(v);
					} else {
						Bundle args = new Bundle();
						MessageItem msg = (MessageItem) getItem(position);

						args.putString("Act", msg.act);
						args.putString("Sn", msg.serial);

						sendEventManagerEvent("PersonalMessageDetail", args);
					}
				}
			});

			convertView.setBackgroundResource(android.R.drawable.list_selector_background);

			return convertView;
		}
	}

	/**
	 * Flips the checked flag of the item it was built for; getView builds a new one on each bind.
	 */
	private class CheckClickListener implements View.OnClickListener {

		MessageItem item;

		public CheckClickListener(MessageItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			item.checked = !item.checked;
		}
	}

	private class ViewHolder {

		TextView dateView;
		TextView typeView;
		TextView titleView;
		DratetoCheckBox checkBox;
		ImageView iconView;
	}

	/**
	 * Serves the prebuilt list views as pages. instantiateItem adds the view and returns it as the
	 * page key, so isViewFromObject compares by identity, and destroyItem only detaches it for
	 * reuse.
	 */
	private class TabPagerAdapter extends PagerAdapter {

		private ArrayList<View> views;
		private ArrayList<String> titles;

		public TabPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
			this.views = views;
			this.titles = titles;
		}

		@Override
		public int getCount() {
			// The count comes from titles, so it matches the number of views only while both lists
			// have the same length.
			return (views == null) ? 0 : titles.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	}
}
