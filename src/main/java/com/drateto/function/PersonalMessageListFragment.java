/*
 * Shows a paged list of personal messages for one mail center chosen from a configured list, and
 * lets the user switch center, mark all messages read, or select and delete messages. Each query
 * is a request string built by QueryBuilder and sent through PublishTelegram. listCallback handles
 * first pages and refreshCallback handles later pages, and both post the decoded text to
 * resultHandler, which parses it and updates messageRows and the adapter. requestId holds the id
 * of the latest first-page request so older replies can be dropped, and loading stops
 * pull-to-refresh and the edit button from starting a second query. editMode decides whether rows
 * show checkboxes and what a row tap does.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.DialogHelper;
import app.navigation.BehaviorUtility;
import app.net.Record;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import app.prefs.PrefKeys;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CompleteListener;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DismissListener;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.XListView;

import java.util.ArrayList;
import java.util.Vector;

public class PersonalMessageListFragment extends BaseStockFragment {

    /**
     * Static, so the chosen center index outlives this fragment instance and a new instance opens
     * on the last chosen center. The value -1 means none has been chosen yet, and onCreate then
     * falls back to configuration.
     */
    private static int selectedCenterIndex = -1;

    private TextView titleView;

    private View progressBar;

    private View editButton;

    private View editBar;

    protected XListView listView;

    private DratetoTextView cancelView;

    private DratetoTextView  deleteOkView,deleteAllView;

    /**
     * Code of the center whose messages are shown. The code "01" turns the edit button into
     * mark-all-read, hides the edit bar and shows a type label on each row.
     */
    protected String currentCenterCode;

    /**
     * Parallel to centerNames: both are split from comma-separated properties, and entry i of one
     * matches entry i of the other, which getCenterName and the title menu rely on.
     */
    private String[] centerCodes;

    private String[] centerNames;

    /**
     * Id returned by the latest sendStockQuery for a first page, a mark-read request or a
     * delete-all request. listCallback and the delete-all listener ignore replies whose id is
     * smaller.
     */
    protected int requestId;

    protected MessageListAdapter adapter;

    private MessagePage parsedPage;

    protected QueryBuilder mailService;

    protected PublishTelegram telegramPublisher;

    /**
     * True while a first-page or mark-read query is pending. It is set before sending and cleared
     * when listCallback or refreshCallback gets a reply or a disconnect.
     */
    protected boolean loading;

    /**
     * When true, rows show checkboxes instead of the image and a row tap toggles selection instead
     * of opening the message. It is saved under "IsEditMode" across recreation.
     */
    private boolean editMode;

    private CustomDialog menuDialog;

    private View rootView;

    /**
     * This is a constant false, so onCreateView always builds the custom action bar.
     */
    protected final boolean useLegacyLayout = false;

    protected final String screenName = "PersonalMessageList";

    /**
     * The "what" code of resultHandler messages that replace the whole list. deleteMessages posts
     * the literal 1, which matches this code.
     */
    protected final int firstPageWhat = 1;

    /**
     * The "what" code of resultHandler messages whose rows are appended to the list.
     */
    private final int detailWhat = 2;

    /**
     * Rows of the shown list, each holding the "@@"-split fields of one response line.
     * replaceMessages swaps in a new Vector, while appendMessages adds to the current one.
     */
    protected Vector<String[]> messageRows = new Vector<String[]>();

    /**
     * Start index for the next load-more request, taken from the last parsed page header.
     * First-page requests send "0" instead.
     */
    protected int startIndex = 1;

    /**
     * Page size sent with each query. It is overwritten by the size the server reports in each
     * page header.
     */
    protected int pageSize = 50;

    protected int totalCount = 0;

    protected int unreadCount = 0;

    /**
     * Passed to the click tracker when a row is opened. It starts empty and nothing shown here
     * changes it.
     */
    protected String trackingParam = "";

    /**
     * Opens a menu of centerNames. Picking entry n makes centerCodes[n] current, clears the old
     * rows and checks, relabels the edit button for the new center, and then requests that
     * center's first page.
     */
    private OnClickListener titleClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            final Bundle msgArgs = new Bundle();
            msgArgs.putString("title",
                    layoutProperties.getProperty("PERSONAL_MESSAGE_DIALOG_TITLE", ""));
            msgArgs.putStringArray("menu", centerNames);

            menuDialog = DialogHelper.createMenuDialog(activity, msgArgs, true,
                    new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int msgPosition, long id) {

                            menuDialog.dismiss();
                            // Stored in the static index so a later instance of this fragment
                            // reopens on this center.
                            selectedCenterIndex = msgPosition;
                            currentCenterCode = centerCodes[msgPosition];
                            titleView.setText(getCenterName(centerCodes[msgPosition]));

                            // Unchecks and empties the adapter before the query, so rows from the
                            // old center do not stay on screen while the new page loads.
                            MessageListAdapter account_manager_adapter = adapter;
                            if (null != account_manager_adapter) {
                                account_manager_adapter.clearChecked();

                                account_manager_adapter.setRows(null);
                            }

                            // Center "01" has no edit mode: the button becomes mark-all-read and
                            // any open edit bar is closed. If editMode stayed true, getView would
                            // keep drawing checkboxes on its rows.
                            if (centerCodes[msgPosition].equals("01")) {
                                if (CommonInfo.stockIndex == 3) {
                                    ((Button) editButton)
                                            .setText(layoutProperties
                                                    .getProperty("SET_ALL_MSG_READ"));
                                } else {

                                    ((DratetoActionBarButton) editButton)
                                            .setText(layoutProperties
                                                    .getProperty("SET_ALL_MSG_READ"));
                                    editButton.invalidate();
                                }
                                editButton.setEnabled(true);
                                editMode = false;
                                editBar.setVisibility(View.GONE);
                            } else {
                                // For every other center the label goes back to EDIT; editMode and
                                // the edit bar are left as they were.
                                if (CommonInfo.stockIndex == 3)
                                    ((Button) editButton)
                                            .setText(layoutProperties.getProperty("EDIT"));
                                else {

                                    ((DratetoActionBarButton) editButton)
                                            .setText(layoutProperties.getProperty("EDIT"));
                                    editButton.invalidate();
                                }
                            }

                            String request;
                            // Setting loading before sending makes refreshListener and
                            // editClickListener ignore taps until listCallback clears it.
                            loading = true;
                            functionHost.showLoading();
                            // Requests the first page with start "0". Storing the new requestId
                            // makes listCallback drop any late reply to a query for the previous
                            // center.
                            request = buildRequest(CommonInfo.appVersion, currentCenterCode,
                                    String.valueOf("0"), String.valueOf(pageSize),
                                    DeviceConfig.setting11);
                            requestId = telegramPublisher.sendStockQuery("S",
                                    request, listCallback);
                        }


                    });
            menuDialog.show();
        }
    };

    /**
     * Asks for confirmation only when the adapter holds at least one row. Confirming deletes every
     * message of the current center through deleteMessages, and the other button only closes the
     * dialog.
     */
    private OnClickListener deleteAllClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            MessageListAdapter account_manager_adapter = adapter;

            if (null != account_manager_adapter) {

                if (account_manager_adapter.getCount() > 0) {

                    final Bundle msgArgs = new Bundle();
                    msgArgs.putString("message", layoutProperties.getProperty("CONFIRM_DELETE_ALL"));
                    // The negative button label is a fixed escaped literal, not a layoutProperties
                    // entry.
                    msgArgs.putString("negative", "\u53d6\u6d88");

                    DialogHelper.createTwoButtonDialog(
                            activity,
                            msgArgs,
                            new DialogInterface.OnClickListener() {


                                @Override
                                public void onClick(DialogInterface dialog, int position) {

                                    deleteMessages(currentCenterCode);
                                    dialog.dismiss();
                                }
                            },
                            new DialogInterface.OnClickListener() {


                                @Override
                                public void onClick(DialogInterface dialog, int position) {

                                    dialog.dismiss();
                                }
                            }).show();

                }
            }
        }
    };

    /**
     * Requests the page that starts at startIndex, which appendMessages or replaceMessages last
     * set from the server header. The reply goes to refreshCallback and is appended rather than
     * replacing the list. This path sets neither loading nor requestId.
     */
    protected DismissListener loadMoreListener = new DismissListener() {

        @Override
        public void onDismiss() {

            String request;
            request = buildRequest(CommonInfo.appVersion, currentCenterCode,
                    String.valueOf(startIndex), String.valueOf(pageSize),
                    DeviceConfig.setting11);
            telegramPublisher.sendStockQuery("S", request, refreshCallback);
        }
    };

    /**
     * Runs on pull-to-refresh. It is ignored while a query is pending; otherwise it reloads the
     * first page through listCallback and records its id.
     */
    private CompleteListener refreshListener = new CompleteListener() {

        @Override
        public void onComplete() {

            if (loading) {
                return;
            }

            loading = true;

            String request = buildRequest(CommonInfo.appVersion, currentCenterCode,
                    String.valueOf("0"), String.valueOf(pageSize),
                    DeviceConfig.setting11);
            requestId = telegramPublisher.sendStockQuery("S", request, listCallback);
        }
    };

    /**
     * A Handler built with a callback, bound to the looper of the thread that creates the
     * fragment. Network listeners post the decoded response text here, so parsing and adapter
     * changes run on that thread. Unknown codes return false and are left to the Handler's own
     * handling.
     */
    protected Handler resultHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {

                case firstPageWhat:
                   // replaceMessages then assigns a new Vector to messageRows anyway, so this
                   // clear only empties the Vector the old reference points to.
                   messageRows.clear();

                    replaceMessages(msg.obj);

                    return true;

                case detailWhat:

                    appendMessages(msg.obj);

                    return true;

                default:
                    return false;
            }
        }
    });

    /**
     * Handles replies to first-page, mark-read and center-switch queries. It always clears loading
     * and stops the refresh indicator first, even for stale replies, then drops any reply whose id
     * is below requestId. Remaining replies go to handleListResult.
     */
    protected Listener listCallback = new Listener() {

        @Override
        public void onMessage(TelegramResponse response) {

            loading = false;
            functionHost.dismissProgress();
            activity.runOnUiThread(new Runnable() {


                @Override
                public void run() {

                    // The list view is touched inside runOnUiThread because this callback is not
                    // assumed to run on the UI thread.
                    listView.setRefreshTime("");
                    listView.stopRefresh();
                }
            });

            // Responses to requests older than the latest one are ignored
            if (response.requestId < requestId) {
                functionHost.dismissProgress();
                return;
            }

            handleListResult(response);
        }

        // On a lost connection it clears loading, shows the timeout text and resets the list's
        // refresh time label.
        @Override
        public void onDisconnect() {

            loading = false;
            ToastUtil.showToast(activity, layoutProperties
                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionHost.dismissProgress();
            activity.runOnUiThread(new Runnable() {


                @Override
                public void run() {

                    listView.setRefreshTime("");
                }
            });
        }
    };

    /**
     * Handles replies to load-more queries and does not compare ids with requestId. On success it
     * copies the raw bytes into a string and posts it with detailWhat, so appendMessages adds the
     * rows; on error it shows the server message.
     */
    private Listener refreshCallback = new Listener() {

        @Override
        public void onMessage(TelegramResponse response) {

            loading = false;
            functionHost.dismissProgress();
            activity.runOnUiThread(new Runnable() {


                @Override
                public void run() {

                    listView.stopRefresh();
                }
            });

            // The same condition is tested twice; in effect success means errorCode equals zero.
            if ((0 == response.errorCode) && (0 == response.errorCode)) {

                String responseString = AppConfigHelper.bytesToString(AppConfigHelper
                        .copyAll(response.rawData));
                Message msg = resultHandler.obtainMessage(detailWhat, responseString);
                msg.sendToTarget();
            } else {

                ToastUtil.showToast(activity, response.message);
            }
        }

        // On a lost connection it shows the timeout text and stops the refresh indicator; the rows
        // already shown stay as they are.
        @Override
        public void onDisconnect() {

            loading = false;
            ToastUtil.showToast(activity, layoutProperties
                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionHost.dismissProgress();
            activity.runOnUiThread(new Runnable() {


                @Override
                public void run() {

                    listView.stopRefresh();
                }
            });
        }
    };

    /**
     * Builds a delete request for a whole center, passing null as the id list, and records its id
     * in requestId so a reply older than a later query is skipped.
     */
    private void deleteMessages(String centerCode) {

        String deleteMailRequest = mailService.buildDeleteMail(activity
                        .getString(StringRes.app_name), centerCode, null,
                DeviceConfig.setting11);
        functionHost.showLoading();
        handleResultCode(requestId = telegramPublisher.sendStockQuery("S", deleteMailRequest,
                new Listener() {

                    @Override
                    public void onMessage(TelegramResponse response) {

                        functionHost.dismissProgress();

                        if (response.requestId < requestId) {
                            return;
                        }

                        // On success it shows a fixed escaped message and posts an empty string
                        // with code 1. parseResponse("") yields one empty token, so no header and
                        // no rows, and replaceMessages empties the adapter without a new query.
                        if ((0 == response.errorCode)
                                && (0 == response.errorCode)) {
                            ToastUtil.showToast(activity, "\u6240\u6709\u8a0a\u606f\u5df2\u522a\u9664\u3002");

                            Message msg = resultHandler.obtainMessage(1, "");
                            msg.sendToTarget();

                        } else {

                            ToastUtil.showToast(activity, response.message);
                        }
                    }

                    @Override
                    public void onDisconnect() {

                        ToastUtil.showToast(activity, layoutProperties
                                .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        functionHost.dismissProgress();
                    }
                }));
    }

    /**
     * Ignored while a query is pending. For center "01" it sends a mark-all-read request whose
     * reply goes through listCallback and is parsed like a first page. For other centers it enters
     * edit mode: it disables the button so the mode is not entered twice, shows the edit bar and
     * redraws the rows so getView shows checkboxes.
     */
    private OnClickListener editClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (loading) {
                return;
            }

            if (currentCenterCode.equals("01")) {
                loading = true;

                functionHost.showLoading();
                String mailReadStatus = mailService.buildMailReadStatus(
                        CommonInfo.token,
                        CommonInfo.clientType,
                        CommonInfo.appVersion,
                        Build.VERSION.RELEASE.replaceAll(";", "@"),
                        DeviceConfig.setting11, CommonInfo.buildKey(),
                        activity.getString(StringRes.app_name),
                        CommonInfo.getServerUrl(), "01");
                requestId = telegramPublisher.sendStockQuery("S",
                        mailReadStatus, listCallback);
            } else {

                editMode = true;
                editButton.setEnabled(false);
                editBar.setVisibility(View.VISIBLE);


                adapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * Subtracts one from the list position before looking up the adapter item, then sends its
     * action and serial number as "Act" and "Sn" with the PersonalMessageDetail event.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            final Bundle args = new Bundle();
            MessageItem survey = (MessageItem) adapter.getItem(position - 1);
            args.putString("Act", survey.action);
            args.putString("Sn", survey.serialNo);

            sendEventManagerEvent("PersonalMessageDetail", args);
        }
    };

    /**
     * Linear search over centerCodes that returns the name at the first matching index, or an
     * empty string when nothing matches. For example, with codes "01,02" and names "All,News", the
     * code "02" gives "News". getView also calls it with item.action to label rows.
     */
    private String getCenterName(String centerCode) {

        String result = "";

        for (int i = 0; i < centerCodes.length; i++) {

            if (centerCode.equals(centerCodes[i])) {

                result = centerNames[i];
                break;
            }
        }

        return result;
    }

    /**
     * With an empty back stack it sends a Menu event with Back set to false. With a non-empty back
     * stack it does the same when the config has BackToMessageList set to true; otherwise it pops
     * the back stack.
     */
    private void goBack() {

        if (getFragmentManager().getBackStackEntryCount() == 0) {

            final Bundle args = new Bundle();
            args.putBoolean("Back", false);

            sendEventManagerEvent("Menu", args);
        } else {

            if (configBundle.getBoolean("BackToMessageList", false)) {

                final Bundle args = new Bundle();
                args.putBoolean("Back", false);

                sendEventManagerEvent("Menu", args);
            } else {

                getFragmentManager().popBackStack();
            }
        }
    }

    private MessagePage parseResponse(String response) {

        MessagePage page = new MessagePage();
        String[] tokens = response.split("\r\n");

        if (tokens[0].length() > 3) {

            // The header line is split again for each field, and its comma-separated fields are
            // read in the order start, size, total, unread.
            page.startIndex = tokens[0].split(",")[0];
            page.pageSize = tokens[0].split(",")[1];
            page.totalCount = tokens[0].split(",")[2];
            page.unreadCount = tokens[0].split(",")[3];
        }

        for (int i = 1; i < tokens.length; i++) {

            page.rows.add(tokens[i].split("@@"));
        }

        return page;
    }

    /**
     * Does nothing when the list is empty. With exactly one checked row it deletes at once, with
     * several it asks for confirmation first, and with none it shows an alert.
     */
    private void confirmDelete() {

        MessageListAdapter account_manager_adapter = adapter;
        if (null != account_manager_adapter) {
            if (account_manager_adapter.getCount() > 0) {
                if (adapter.getCheckedCount() == 1) {


                    deleteSelected();
                } else if (adapter.getCheckedCount() > 1) {

                    DialogHelper.createYesNoDialog(
                            activity,
                            layoutProperties.getProperty("PERSONAL_MESSAGE_DELETE_CHECK"),
                            layoutProperties.getProperty("CONFIRM"), new DialogInterface.OnClickListener() {


                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    deleteSelected();
                                }
                            }, layoutProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {


                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            }).show();
                } else {

                    DialogHelper.createAlertDialog(activity,
                            layoutProperties
                                    .getProperty("PERSONAL_MESSAGE_DELETE_ALERT")).show();
                }
            }
        }
    }

    /**
     * Sends the checked serial numbers with a null center code. On success it reloads the first
     * page through listCallback and records that query in requestId, so the progress indicator is
     * dismissed by that reply; on error it is dismissed here. Edit mode stays on after the
     * deletion.
     */
    private void deleteSelected() {

        String mailIds = adapter.getCheckedIds();
        String deleteMailRequest = mailService.buildDeleteMail(activity
                        .getString(StringRes.app_name), null, mailIds,
                DeviceConfig.setting11);
        functionHost.showLoading();
        handleResultCode(telegramPublisher.sendStockQuery("S", deleteMailRequest,
                new Listener() {

                    @Override
                    public void onMessage(TelegramResponse response) {

                        if ((0 == response.errorCode)
                                && (0 == response.errorCode)) {

                            String request = buildRequest(
                                    CommonInfo.appVersion, currentCenterCode,
                                    String.valueOf("0"),
                                    String.valueOf(pageSize),
                                    DeviceConfig.setting11);
                            requestId = telegramPublisher.sendStockQuery("S",
                                    request, listCallback);

                        } else {

                            ToastUtil.showToast(activity, response.message);
                            functionHost.dismissProgress();
                        }
                    }

                    @Override
                    public void onDisconnect() {

                        ToastUtil.showToast(activity, layoutProperties
                                .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        functionHost.dismissProgress();
                    }
                }));
    }

    /**
     * Resolves the starting center. The "Act" config value is matched case-insensitively against
     * centerCodes; if the index is still -1 afterwards, it defaults to 0 and then to the first
     * entry of the mailCenterKey property. For example, with no Act, no earlier selection and a
     * mailCenterKey of "02,05", the center becomes "02" if it is listed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mailService = QueryBuilder.getInstance();
        telegramPublisher = PublishTelegram.getInstance();

        centerCodes = stringProperties.getProperty("Mail_Center_Code").split(",");
        centerNames = stringProperties.getProperty("Mail_Center_Name").split(",");

        String args = configBundle.getString("Act", "");

        if (!args.equals("")) {

            for (int i = 0; i < centerCodes.length; i++) {

                if (centerCodes[i].equalsIgnoreCase(args)) {

                    selectedCenterIndex = i;
                    break;
                }
            }
        }

        // This fallback runs only when neither Act nor an earlier instance has set the static
        // index.
        if (-1 == selectedCenterIndex) {

            selectedCenterIndex = 0;

            if (true == stringProperties
                    .containsKey(PrefKeys.mailCenterKey)) {

                String rawKey = stringProperties
                        .getProperty(PrefKeys.mailCenterKey);
                String[] keys = rawKey.split(",");

                for (int i = 0; i < centerCodes.length; i++) {

                    if (centerCodes[i].equalsIgnoreCase(keys[0])) {

                        selectedCenterIndex = i;
                        break;
                    }
                }
            }
        }

        currentCenterCode = centerCodes[selectedCenterIndex];

        // Only edit mode is restored from saved state; onCreateView reads it later to set up the
        // button and the edit bar.
        if (savedInstanceState != null) {

            editMode = savedInstanceState.getBoolean("IsEditMode");
        }
    }

    /**
     * Loads the first page of the chosen center once the activity exists. loading and requestId
     * are set here so pull-to-refresh waits for the reply.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        functionHost.showLoading();
        loading = true;
        String request = buildRequest(CommonInfo.appVersion, currentCenterCode,
                String.valueOf("0"), String.valueOf(pageSize),
                DeviceConfig.setting11);
        requestId = telegramPublisher.sendStockQuery("S", request, listCallback);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putBoolean("IsEditMode", editMode);
    }

    /**
     * A record named "S" with a count of 0 triggers a first-page reload through listCallback, and
     * any record with a non-zero count dismisses the progress indicator. A record with a count of
     * 0 and any other name is ignored.
     */
    @Override
    protected void onDataReceived(Record record) {

        if (record.count == 0) {

            if (record.name.equals("S")) {

                String request = buildRequest(CommonInfo.appVersion, currentCenterCode,
                        String.valueOf(0), String.valueOf(pageSize), DeviceConfig.setting11);
                requestId = telegramPublisher.sendStockQuery("S", request, listCallback);
            }
        } else {

            functionHost.dismissProgress();
        }
    }

    /**
     * Builds one of two custom action bars chosen by stockIndex, then the list layout and the edit
     * bar with its delete, cancel and delete-all buttons, and finally an adapter over the current
     * messageRows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set before the superclass call so the value is already in place while super.onCreateView
        // runs.
        shouldRegister = true;

        super.onCreateView(inflater, container, savedInstanceState);

        functionHost.setMenuEnabled(true);

        if (!useLegacyLayout) {

            // stockIndex 3 uses a plain Button for editButton; other values use
            // DratetoActionBarButton. Every later setText casts by the same test.
            if(CommonInfo.stockIndex == 3){
                // In this layout the back button is 30dp square with a 5dp left margin, and it
                // calls functionHost.goBack rather than this class's goBack.
                View actionBarView = inflater.inflate(LayoutRes.actionbar_normal_v2_long_button, container, false);

                Button backButton = (Button) actionBarView.findViewById(ViewIds.left);
                backButton.setBackgroundResource(DrawableRes.btn_menu);

                ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).leftMargin = DisplayUtil.dpToPx(
                        activity, 5);
                ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).width = DisplayUtil.dpToPx(
                        activity, 30);
                ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).height = DisplayUtil.dpToPx(
                        activity, 30);


                backButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        functionHost.goBack();
                    }
                });

                titleView = (TextView) actionBarView.findViewById(ViewIds.text);
                Drawable drawable = activity.getResources().getDrawable(DrawableRes.btn_more_down_v3);
                drawable.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15),
                        DisplayUtil.dpToPx(activity, 15));

                titleView.setText(getCenterName(currentCenterCode));
                titleView.setCompoundDrawablePadding(DisplayUtil.dpToPx(
                        activity, 5));
                titleView
                        .setCompoundDrawables(null, null, drawable, null);
                titleView.setOnClickListener(titleClickListener);

                editButton = (Button)actionBarView.findViewById(ViewIds.right);
                getActionBar().setDisplayShowCustomEnabled(true);
                getActionBar().setDisplayShowHomeEnabled(false);
                getActionBar().setBackgroundDrawable(null);
                getActionBar().setCustomView(actionBarView);

            } else {
                View actionBarView = inflater.inflate(
                        LayoutRes.actionbar_personal_message_list, container, false);

                titleView = (TextView) actionBarView.findViewById(ViewIds.actionbar_title);
                Drawable drawable = activity.getResources().getDrawable(
                        DrawableRes.ic_link);
                drawable.setBounds(0, 0,
                        DisplayUtil.dpToPx(activity, 25),
                        DisplayUtil.dpToPx(activity, 25));
                titleView.setText(getCenterName(currentCenterCode));
                titleView.setContentDescription("\u6a19\u984c\u9ede\u9078");
                titleView.setCompoundDrawablePadding(DisplayUtil.dpToPx(
                        activity, 5));
                titleView
                        .setCompoundDrawables(null, null, drawable, null);
                titleView.setOnClickListener(titleClickListener);

                // In this layout the back button uses the local goBack, which can send a Menu
                // event instead of popping the back stack.
                DratetoActionBarButton backButton = (DratetoActionBarButton) actionBarView
                        .findViewById(ViewIds.actionbar_left);
                backButton.setText(layoutProperties.getProperty("BACK", ""));

                backButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        goBack();

                    }
                });

                editButton = actionBarView.findViewById(ViewIds.actionbar_right);
                getActionBar().setDisplayOptions(
                        ActionBar.DISPLAY_SHOW_CUSTOM);
                getActionBar().setCustomView(actionBarView);
            }
            // This default label is overwritten right away by the center-specific one below, so
            // the final text is either SET_ALL_MSG_READ or EDIT.
            if (CommonInfo.stockIndex == 3) {
                ((Button) editButton).setText(layoutProperties
                            .getProperty("FINANCE_LIST_MANAGER_EDIT", ""));
            }else {

                ((DratetoActionBarButton) editButton)
                        .setText(layoutProperties
                                .getProperty("FINANCE_LIST_MANAGER_EDIT", ""));

            }
            if (currentCenterCode.equals("01"))
            {
                if (CommonInfo.stockIndex == 3){
                    ((Button) editButton)
                            .setText(layoutProperties.getProperty(
                                "SET_ALL_MSG_READ", ""));

                }else {

                    ((DratetoActionBarButton) editButton)
                            .setText(layoutProperties.getProperty(
                                "SET_ALL_MSG_READ", ""));
                }
                    }
            else {

                if (CommonInfo.stockIndex == 3)
                    ((Button) editButton)
                                    .setText(layoutProperties.getProperty("EDIT",
                                            ""));

                else {

                    ((DratetoActionBarButton) editButton)
                            .setText(layoutProperties.getProperty("EDIT",
                                    ""));
                }
            }
            editButton.setOnClickListener(editClickListener);
            // Disabled while editing, so a view recreated in edit mode keeps the button disabled
            // until Cancel is pressed.
            editButton.setEnabled(!editMode);

        }

        rootView = inflater.inflate(LayoutRes.fragment_personal_message_list,
                container, false);

        progressBar = rootView.findViewById(ViewIds.progress_bar);

        editBar = rootView.findViewById(ViewIds.personal_message_edit_bar);
        // The edit bar's height is fixed at 48dp whatever the layout file says.
        editBar.getLayoutParams().height = DisplayUtil.dpToPx(activity,
                48);

        listView = (XListView) rootView
                .findViewById(ViewIds.personal_message_listview);
        // Pull-to-refresh is wired to refreshListener, which reloads the first page.
        listView.setPullRefreshEnable(refreshListener);

        deleteOkView = (DratetoTextView) editBar
                .findViewById(ViewIds.personal_message_delete_ok);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) deleteOkView
                .getLayoutParams();

        params.leftMargin = DisplayUtil.dpToPx(activity, 5);
        params.topMargin = DisplayUtil.dpToPx(activity, 5);
        params.bottomMargin = DisplayUtil.dpToPx(activity, 5);

        deleteOkView.setLayoutParams(params);
        // This listener is replaced further down by one that calls confirmDelete.
        deleteOkView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        cancelView = (DratetoTextView) editBar
                .findViewById(ViewIds.personal_message_cancel);

        params = (ViewGroup.MarginLayoutParams) cancelView.getLayoutParams();

        params.leftMargin = DisplayUtil.dpToPx(activity, 5);
        params.rightMargin = DisplayUtil.dpToPx(activity, 5);
        params.topMargin = DisplayUtil.dpToPx(activity, 5);
        params.bottomMargin = DisplayUtil.dpToPx(activity, 5);

        cancelView.setLayoutParams(params);

        deleteAllView = (DratetoTextView) editBar
                .findViewById(ViewIds.personal_message_delete_all);

        params = (ViewGroup.MarginLayoutParams) deleteAllView.getLayoutParams();

        params.rightMargin = DisplayUtil.dpToPx(activity, 5);
        params.topMargin = DisplayUtil.dpToPx(activity, 5);
        params.bottomMargin = DisplayUtil.dpToPx(activity, 5);

        deleteAllView.setLayoutParams(params);

        deleteOkView.setText(layoutProperties.getProperty("PERSONAL_MESSAGE_DELETE_OK", ""));
        deleteOkView.setTextSize(DisplayUtil.dpToPx(activity, 18));
        deleteOkView.setTextColor(Color.WHITE);
        deleteOkView.setGravity(Gravity.CENTER);
        deleteOkView.invalidate();
        deleteOkView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                confirmDelete();
            }
        });

        cancelView.setText(layoutProperties.getProperty("PERSONAL_MESSAGE_CANCEL", ""));
        cancelView.setTextSize(DisplayUtil.dpToPx(activity, 18));
        cancelView.setTextColor(Color.WHITE);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.invalidate();
        cancelView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel leaves edit mode, re-enables the edit button, hides the bar and unchecks
                // every item before redrawing.
                editMode = false;
                editButton.setEnabled(true);
                editBar.setVisibility(View.GONE);


                adapter.clearChecked();

                adapter.notifyDataSetChanged();

            }
        });

        deleteAllView.setText(layoutProperties.getProperty("PERSONAL_MESSAGE_DELETE_ALL", ""));
        deleteAllView.setTextSize(DisplayUtil.dpToPx(activity, 18));
        deleteAllView.setTextColor(Color.WHITE);
        deleteAllView.setGravity(Gravity.CENTER);
        deleteAllView.invalidate();

        deleteAllView.setOnClickListener(deleteAllClickListener);

        // The bar is shown only when editMode is true and the center is not "01".
        if (!editMode || currentCenterCode.equals("01")) {
            editBar.setVisibility(View.GONE);
        } else {
            editBar.setVisibility(View.VISIBLE);
        }

        // The adapter is built from messageRows as it stands, so after view recreation it shows
        // the rows already loaded.
        adapter = new MessageListAdapter(messageRows);
        listView.setAdapter(adapter);

        return rootView;
    }

    /**
     * The back key uses goBack, so it follows the same Menu or pop-back-stack logic as the back
     * button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps its own list of MessageItem parsed from the row Vectors it is given, not the Vector
     * itself. Changes to messageRows reach the screen only through setRows or appendRows.
     */
    protected class MessageListAdapter extends BaseAdapter {

        private ArrayList<MessageItem> items;

        public MessageListAdapter(Vector<String[]> rows) {

            items = parseRows(rows);
        }

        private ArrayList<MessageItem> parseRows(Vector<String[]> rows) {

            ArrayList<MessageItem> internalItems = new ArrayList<MessageItem>();

            if ((null != rows) && (!rows.isEmpty())) {

                int size = rows.size();

                for (int i = 0; i < size; i++) {

                    MessageItem item = new MessageItem();
                    item.action = rows.get(i)[0];
                    item.serialNo = rows.get(i)[1];
                    item.date = rows.get(i)[2];
                    item.title = rows.get(i)[3];
                    item.hasAttachment = !rows.get(i)[4].equals("0") ? true : false;
                    item.isRead = !rows.get(i)[5].equals("0") ? true : false;
                    item.extra = (rows.get(i).length > 6) ? rows.get(i)[6] : "";
                    item.isChecked = false;

                    internalItems.add(item);
                }
            }

            return internalItems;
        }

        public void appendRows(Vector<String[]> rows) {

            ArrayList<MessageItem> appendedItems = parseRows(rows);
            items.addAll(appendedItems);

            notifyDataSetChanged();
        }

        public int getCheckedCount() {

            int count = 0;

            for (MessageItem item : items) {

                if (item.isChecked) {
                    count++;
                }
            }

            return count;
        }

        /**
         * Joins the serial numbers of checked items, each followed by a comma. For example,
         * checked items 12 and 15 give "12,15,", and no checked item gives "".
         */
        public String getCheckedIds() {

            StringBuffer checkedIds = new StringBuffer();

            for (MessageItem item : items) {

                if (item.isChecked) {

                    checkedIds.append(item.serialNo);
                    checkedIds.append(",");
                }
            }

            return checkedIds.toString();
        }

        public void clearChecked() {

            if (null != items && !items.isEmpty()) {

                for (MessageItem item : items) {
                    if (item.isChecked) {
                        item.isChecked = false;
                    }
                }
            }
        }

        /**
         * Replaces every item. A null argument just empties the list, which the title menu uses
         * before loading a new center.
         */
        public void setRows(Vector<String[]> rows) {

            items.clear();

            if (null != rows) {

                items.addAll(parseRows(rows));
            }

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

        /**
         * Row ids are the positions themselves.
         */
        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Reuses a recycled row through its MessageViewHolder tag, then fills in the date, the
         * type label (center "01" only), the title color (white for unread, gray for read) and
         * either a checkbox or an image depending on editMode.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            MessageViewHolder viewHolder;
            final MessageItem item = items.get(position);

            if (null == convertView) {

                convertView = LayoutInflater.from(activity).inflate(
                        LayoutRes.ui_mail_center_item, parent, false);
                viewHolder = new MessageViewHolder();
                viewHolder.dateView = (TextView) convertView
                        .findViewById(ViewIds.mail_date);
                viewHolder.typeView = (TextView) convertView
                        .findViewById(ViewIds.mail_type);
                viewHolder.titleTextView = (TextView) convertView
                        .findViewById(ViewIds.mail_title);
                viewHolder.checkBox = (DratetoCheckBox) convertView
                        .findViewById(ViewIds.checkbox01);
                viewHolder.imageView = (ImageView) convertView
                        .findViewById(ViewIds.image01);
                convertView.setTag(viewHolder);
            } else {

                viewHolder = (MessageViewHolder) convertView.getTag();
            }

            // Date field is yyyyMMddHHmmss
            String date = item.date.substring(0, 4) + "/"
                    + item.date.substring(4, 6) + "/"
                    + item.date.substring(6, 8);
            // item.date must have at least 14 characters for these substrings.
            String time = item.date.substring(8, 10) + ":"
                    + item.date.substring(10, 12) + ":"
                    + item.date.substring(12, 14);
            viewHolder.dateView.setText(date + "  " + time);
            viewHolder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));

            if (!currentCenterCode.equals("01")) {

                viewHolder.typeView.setVisibility(View.GONE);
            } else {

                viewHolder.typeView.setVisibility(View.VISIBLE);
                viewHolder.typeView.setText(getCenterName(item.action));
                viewHolder.typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        DisplayUtil.dpToPx(activity, 14));
            }

            if (item.isRead == false) {
                viewHolder.titleTextView.setTextColor(Color.WHITE);
            } else {

                viewHolder.titleTextView.setTextColor(Color.GRAY);
            }

            viewHolder.titleTextView.setText(item.title);
            viewHolder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));

            if (editMode) {

                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.imageView.setVisibility(View.GONE);
                viewHolder.checkBox.setChecked(item.isChecked);
                // A new listener is set on every bind so the checkbox toggles the item now bound
                // to this recycled view, not the one it showed before.
                viewHolder.checkBox
                        .setOnClickListener(new CheckToggleListener(item));
            } else {

                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.imageView.setVisibility(View.VISIBLE);
            }

            final MessageViewHolder holder = viewHolder;
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // In edit mode, a row tap flips the checkbox view and the item's flag together
                    // so the two stay matched.
                    if (editMode) {

                        holder.checkBox.setChecked(!holder.checkBox
                                .isChecked());
                        CheckToggleListener listener = new CheckToggleListener(
                                item);
                        listener.onClick(v);
                    } else {

                        final Bundle args = new Bundle();
                        // Looks up the item again by position, records a click event with "02" and
                        // trackingParam, and then opens the message detail.
                        MessageItem item = (MessageItem) getItem(position);
                        args.putString("Act", item.action);
                        args.putString("Sn", item.serialNo);
                        BehaviorUtility.getInstance().addMsgClickEvent("02", item.serialNo, item.action, trackingParam);
                        sendEventManagerEvent("PersonalMessageDetail", args);
                    }
                }
            });

            convertView.setBackgroundResource(android.R.drawable.list_selector_background);

            return convertView;
        }
    }

    /**
     * One parsed message row. isChecked is a local selection state used by the delete actions and
     * is never sent to the server as a flag.
     */
    private class MessageItem {

        String action;
        String serialNo;
        String date;
        String title;
        boolean hasAttachment;
        boolean isRead;
        String extra;
        boolean isChecked;
    }

    private class MessageViewHolder {

        TextView dateView;
        TextView typeView;
        TextView titleTextView;
        DratetoCheckBox checkBox;
        ImageView imageView;
    }

    /**
     * Header values are kept as strings and turned into numbers with Integer.parseInt by
     * appendMessages and replaceMessages; rows keep the raw "@@"-split fields.
     */
    private class MessagePage {

        public String startIndex;
        public String pageSize;
        public String totalCount;
        public String unreadCount;
        public Vector<String[]> rows = new Vector<String[]>();
    }

    /**
     * Flips the bound item's isChecked on each click and ignores the view it receives.
     */
    private class CheckToggleListener implements OnClickListener {

        MessageItem item;

        public CheckToggleListener(MessageItem item) {

            this.item = item;
        }

        @Override
        public void onClick(View v) {

            item.isChecked = !item.isChecked;
        }

    }

    /**
     * Every list query goes through this method, so a subclass can override it to change the
     * request for all of them.
     */
    protected String buildRequest(String version, String centerCode,
                                  String startIndex, String pageSize, String ime) {

        return mailService.buildMailQuery(version, centerCode, startIndex, pageSize, ime);
    }

    /**
     * An empty page stops load-more. Otherwise the counters take the header values, the rows are
     * added to messageRows, and load-more stays on while start is below total: for example, a
     * header of "50,50,120,3" keeps it on, while "120,50,120,3" stops it.
     */
    protected void appendMessages(Object msgObj) {

        String s = (String) msgObj;
        parsedPage = parseResponse(s);

        if (parsedPage.rows.isEmpty()) {

            listView.stopLoadMore();
        } else {

            startIndex = Integer.parseInt(parsedPage.startIndex);
            pageSize = Integer.parseInt(parsedPage.pageSize);
            totalCount = Integer.parseInt(parsedPage.totalCount);
            unreadCount = Integer.parseInt(parsedPage.unreadCount);
            messageRows.addAll(parsedPage.rows);

            if (Integer.parseInt(parsedPage.startIndex) < Integer
                    .parseInt(parsedPage.totalCount)) {

                listView.setPullLoadEnable(loadMoreListener);
            } else {
                listView.stopLoadMore();
            }
        }

        // The adapter gets the new rows even when the page is empty; it then only redraws.
        adapter.appendRows(parsedPage.rows);
    }

    /**
     * An empty page stops load-more and empties the adapter. Otherwise the counters take the
     * header values and load-more is turned on when the page is full: 50 rows with a page size of
     * 50 turn it on, while 20 rows leave it as it was.
     */
    protected void replaceMessages(Object msgObj) {

        String s = (String) msgObj;
        parsedPage = parseResponse(s);

        if (parsedPage.rows.isEmpty()) {

            listView.stopLoadMore();
        } else {

            startIndex = Integer.parseInt(parsedPage.startIndex);
            pageSize = Integer.parseInt(parsedPage.pageSize);
            totalCount = Integer.parseInt(parsedPage.totalCount);
            unreadCount = Integer.parseInt(parsedPage.unreadCount);
            // messageRows now refers to the parsed Vector instead of the one cleared in
            // resultHandler.
            messageRows = parsedPage.rows;

            if (parsedPage.rows.size() >= pageSize) {

                listView.setPullLoadEnable(loadMoreListener);
            }
        }

        adapter.setRows(parsedPage.rows);
    }

    /**
     * On success it decodes the raw bytes into a string and posts it with firstPageWhat, so the
     * list is replaced on the handler's thread; on failure it shows the server message. Either way
     * the progress indicator is dismissed.
     */
    protected void handleListResult(TelegramResponse response) {

        if ((0 == response.errorCode) && (0 == response.errorCode)) {

            String responseString = AppConfigHelper.bytesToString(AppConfigHelper.copyAll(response.rawData));
            Message msg = resultHandler.obtainMessage(firstPageWhat, responseString);
            msg.sendToTarget();
            functionHost.dismissProgress();
        } else {

            ToastUtil.showToast(activity, response.message);
            functionHost.dismissProgress();
        }
    }
}
