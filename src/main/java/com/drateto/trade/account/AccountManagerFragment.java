/*
 * Shows the signed-in trading accounts as a table with one row per user in the UserGroup
 * singleton, and lets the user open an account or log in to it. onCreate caches the activity,
 * ACCInfo and adapter; onCreateView then inflates the layout, sets up the action bar and calls
 * refreshAccountTable. refreshAccountTable builds ServerEntry rows that carry certificate and
 * login status, and appends them under the table's header. Tapping a row either asks
 * function.loadState to open the personal info screen or shows the login dialog. When a login
 * completes, onCompleted posts to the handler, which strips the rows and rebuilds them.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.dialog.DialogHelper;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.util.CertificateUtils;
import app.util.PrefStore;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ServerEntry;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.LoginStateListener;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;

import java.util.List;

/**
 * 帳號管理畫面
 */
public class AccountManagerFragment extends BaseFragment implements LoginStateListener {

    protected Activity activity3;
    /**
     * Inflated in onCreateView; handleMessage and refreshAccountTable look up the table inside it,
     * so it must be set before either runs.
     */
    protected ViewGroup rootView;

    /**
     * Re-read from ACCInfo.getInstance() in onCreate, onCreateView and refreshAccountTable, so
     * each rebuild sees the current company id and list mode.
     */
    protected ACCInfo accInfo;

    /**
     * Supplies the loginHelper and loginCallback used to build the login dialog in
     * showLoginDialog.
     */
    protected TPLibAdapter adapter;


    /**
     * 收到訊息時重新建立帳號列表
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message content is ignored; any message triggers a full rebuild, and nothing
            // happens if the layout has no account table.
            TableLayout table = (TableLayout) rootView.findViewById(ViewIds.account_table);
            if (table != null) {
                // Drops every child after the first. With 2 users, the previous pass appended 2
                // rows, 2 divider lines and 1 hint view, so a one-child layout goes from 6
                // children to 1. Without this, the rebuild would append a duplicate set under the
                // old one.
                table.removeViews(1, table.getChildCount() - 1);
                refreshAccountTable();
                table.requestLayout();
            }
        }
    };

    /**
     * 實作LoginStateListener.onCompleted()，通知重新整理帳號列表
     */
    @Override
    public void onCompleted() {
        // Going through the handler runs the rebuild on the looper of the thread that constructed
        // this fragment, even if the login callback arrives elsewhere.
        handler.sendEmptyMessage(0);
    }

    /**
     * 建立顯示說明字樣的TextView物件
     *
     * @return TextView
     */
    protected View createDetailHintView() {
        TextView textView = new TextView(activity3);
        textView.setTextColor(Color.WHITE);
        // The layout property, when present, replaces the built-in default text.
        textView.setText(layoutProps.getProperty("ACCOUNT_INTO_DETAIL_DESCRIPTION", "★ 點選帳號列即可進入子功能項目"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity3, 16));
        return textView;
    }

    /**
     * 回傳數位簽章狀態：有效回傳 "Y"，即將過期回傳 "D"，已過期回傳 "E"，沒有憑證回傳 "N"
     *
     * @param userInfo 帳號資料
     * @return 狀態代碼
     */
    protected String getSignStatus(UserInfo userInfo) {
        String companyId = accInfo.getCompanyId();
        String account = userInfo.getUserId();
        // Without an imported certificate for this company and account the status is "N" and no
        // date is read.
        boolean isImportCa = CertificateUtils.hasCertificate(activity3, companyId, account);
        if (true == isImportCa) {

            String ca_date = CertificateUtils.getCertificateDate(activity3, companyId, account);
            // A null date or one of 13 characters or fewer is not parsed and counts as valid
            // ("Y").
            if (ca_date != null && ca_date.length() > 13) {

                // The code treats a result of zero or less as expired. With a range of 30: 10 days
                // gives "D", 45 days gives "Y", and 0 days gives "E".
                float float_days = PrefStore.getDaysBetween(AppConfigHelper.getCurrentDateTime(), ca_date);

                if (float_days <= 0) {
                    // 過期
                    return "E";
                } else {
                    // A CA_CHECK_DATE_RANGE value that is not an integer makes parseInt throw
                    // NumberFormatException.
                    int int_days = Integer.parseInt(layoutProps.getProperty("CA_CHECK_DATE_RANGE", "30")); // 過期日期範圍
                    if (float_days <= int_days) {
                        // 快過期
                        return "D";
                    } else {
                        // 安全
                        return "Y";
                    }
                }
            } else {
                // 安全
                return "Y";
            }
        } else {
            // 沒CA
            return "N";
        }
    }

    /**
     * A null userInfo falls back to the first user's login name. The fragment itself is passed to
     * createLoginDialog as the first argument, and it implements LoginStateListener.
     */
    protected void showLoginDialog(UserInfo userInfo, ServerEntry entry) {
        String accountName;
        if (userInfo != null) {
            accountName = userInfo.getLoginName();
        } else {
            accountName = UserGroup.getInstance().getUser(0).getLoginName();
        }
        TPLoginDialog dialog = adapter.loginHelper
                .createLoginDialog(this, null, adapter.loginCallback);
        dialog.setAccountItem(entry);
        dialog.setLoginName(accountName);
        dialog.setLoginType(2);
        dialog.setAccountManagerMode(true);
        dialog.setUserInfo(userInfo);
        dialog.showDialog();
    }

    protected ServerEntry[] buildDetailedAccountItems() {
        UserGroup ug = UserGroup.getInstance();
        List<UserInfo> users = ug.getUserList();
        int num = users.size();
        ServerEntry[] items = new ServerEntry[num];
        for (int i = 0; i < num; i++) {
            UserInfo user = ug.getUser(i);
            List<UserDetailInfo> users_Detail = user.getDetailList();
            // Account and branch numbers come from the user's first detail entry, so a user with
            // an empty detail list makes get(0) throw. The index i is stored so a row can be
            // mapped back to its UserGroup position.
            items[i] = new ServerEntry(user.getName(), user.getAccountLabel(), users_Detail.get(0).getAccountNo(), users_Detail.get(0).getBranchNo(), getSignStatus(user), user.isLoggedIn(), i);
        }
        return items;
    }

    public ServerEntry[] buildAccountItems() {
        UserGroup ug = UserGroup.getInstance();
        List<UserInfo> users = ug.getUserList();
        int num = users.size();
        ServerEntry[] items = new ServerEntry[num];
        for (int i = 0; i < num; i++) {
            UserInfo user = users.get(i);
            // For company "SUN" the row label is the user's first sub-account instead of the
            // account label; otherwise both branches build the same entry.
            if (accInfo.getCompanyId().equals("SUN")) {
                items[i] = new ServerEntry(user.getName(), user.getSubAccount(0), user.getUserId(), getSignStatus(user), user.isLoggedIn(), i);
            } else {
                items[i] = new ServerEntry(user.getName(), user.getAccountLabel(), user.getUserId(), getSignStatus(user), user.isLoggedIn(), i);
            }
        }
        return items;
    }

    protected void refreshAccountTable() {
        accInfo = ACCInfo.getInstance();
        ServerEntry[] entries;
        // Unlike handleMessage there is no null check, so the inflated layout must contain the
        // account table and its header views.
        TableLayout table = (TableLayout) rootView.findViewById(ViewIds.account_table);

        //各欄列表頭銜資訊 帳號、數位簽章、登入，透過工具調整字型
        LinearLayout accountLayout = (LinearLayout) table.findViewById(ViewIds.accountLayout);
        accountLayout.setPadding(2, 4, 2, 4);
        TextView titleAccount = (TextView) table.findViewById(ViewIds.title_account);
        // Each header title is fitted to the full screen width, with a scaled size of 20 as the
        // upper bound passed to fitTextSize.
        int accountLayoutWidth = (int) DisplayUtil.getScreenWidth(activity3);
        DisplayUtil.fitTextSize(titleAccount, titleAccount.getText().toString(), accountLayoutWidth, DisplayUtil.scaleSize(activity3, 20));

        LinearLayout caLayout = (LinearLayout) table.findViewById(ViewIds.caLayout);
        caLayout.setPadding(2, 4, 2, 4);
        TextView title_CA = (TextView) table.findViewById(ViewIds.title_ca);
        DisplayUtil.fitTextSize(title_CA, title_CA.getText().toString(), (int) DisplayUtil.getScreenWidth(activity3), DisplayUtil.scaleSize(activity3, 20));

        LinearLayout loginLayout = (LinearLayout) table.findViewById(ViewIds.loginLayout);
        loginLayout.setPadding(2, 4, 2, 4);
        TextView title_Login = (TextView) table.findViewById(ViewIds.title_login);
        DisplayUtil.fitTextSize(title_Login, title_Login.getText().toString(), (int) DisplayUtil.getScreenWidth(activity3), DisplayUtil.scaleSize(activity3, 20));


        // List modes 5 and 6 use the per-detail entries with branch and account numbers; every
        // other mode uses the plain user entries.
        if ((ACCInfo.getInstance().getAccountListMode() == 6) || (ACCInfo.getInstance().getAccountListMode() == 5)) {
            entries = buildDetailedAccountItems();
        } else {
            entries = buildAccountItems();
        }
        // Full width and 1 pixel high, the size used for each divider line under a row.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        for (int i = 0; i < entries.length; i++) {
            ImageView iv_line = new ImageView(activity3);
            iv_line.setBackgroundResource(DrawableRes.main);
            AccountRowView row = new AccountRowView(activity3);
            row.bind(entries[i]);
            row.setTextSizeWithUnit(0, (int) DisplayUtil.scaleSize(activity3, 16));
            // Account row click: open personal info or show login
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountRowView r = (AccountRowView) v;
                    // The row hands back the index and entry it was bound with, so
                    // onAccountClicked can fetch the UserInfo again.
                    onAccountClicked(r.getUserInfoIndex(), r.getAccountInfo());
                }
            });
            // Sign-in button: show login dialog for the row's user
            row.setSignInButtonOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sign-in button's tag is read as the ServerEntry of its row.
                    ServerEntry entry = (ServerEntry) v.getTag();
                    new TPLoginInfo();
                    // The user is looked up by the entry's id, bid and ac. If no match is found,
                    // showLoginDialog receives null and uses the first user's login name.
                    UserInfo userInfo = UserGroup.getInstance().findUserInfo(entry.getId(), entry.getBid(), entry.getAc());

                    showLoginDialog(userInfo, entry);
                }
            });

            // Rows and dividers are appended after the layout's own children, which is why
            // handleMessage can keep the first child and remove the rest.
            table.addView(row);
            table.addView(iv_line, params);
        }
        // Visibility is set on each rebuild, so a change in ACCInfo shows or hides the sequence
        // button the next time the table is refreshed.
        if (accInfo.isAccountSequenceEnabled()) {
            Button sequenceButton = (Button) rootView.findViewById(ViewIds.button_sequence);
            if (sequenceButton != null) {
                sequenceButton.setVisibility(View.VISIBLE);
                sequenceButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle config = new Bundle();
                        Bundle root = new Bundle();
                        root.putString("FunctionType", "EventManager");
                        root.putString("FunctionEvent", "AccountSequence");
                        root.putBundle("Config", config);
                        // Asks the host to switch to the EventManager function with the
                        // AccountSequence event and an empty Config bundle.
                        function.loadState(root);
                    }
                });
            }
        } else {
            Button sequenceButton = (Button) rootView.findViewById(ViewIds.button_sequence);
            if (sequenceButton != null) {
                sequenceButton.setVisibility(View.GONE);
            }
        }
        // Added last so the hint sits below every row and divider.
        table.addView(createDetailHintView());
    }

    protected void onAccountClicked(int index, ServerEntry entry) {
        // The index comes from the entry built in refreshAccountTable and is used as the position
        // in UserGroup.
        UserInfo userInfo = UserGroup.getInstance().getUser(index);
        String accountName;
        if (userInfo != null) {
            accountName = userInfo.getLoginName();
        } else {
            accountName = UserGroup.getInstance().getUser(0).getLoginName();
        }
        if (userInfo != null) {
            // A logged-in user opens PersonalInfo with the UserInfo serialized into Config; any
            // other user gets the login dialog first.
            if (true == userInfo.isLoggedIn()) {
                Bundle config = new Bundle();
                Bundle root = new Bundle();
                root.putString("FunctionType", "EventManager");
                root.putString("FunctionEvent", "PersonalInfo");
                config.putSerializable("user", userInfo);
                root.putBundle("Config", config);
                function.loadState(root);
            } else {
                showLoginDialog(userInfo, entry);
            }
        } else {
            // Reached when no user exists at that index; an alert is shown instead of navigating.
            DialogHelper.createAlertDialog(activity3, layoutProps.getProperty("NO_ACCOUNT_ERROR_MESSAGE", "無可使用的帳號,請查明後再試!")).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity3, accInfo and adapter are set here and used by onCreateView and the table
        // code, so the view must not be built before this runs.
        activity3 = getActivity();
        accInfo = ACCInfo.getInstance();
        adapter = TPLibAdapter.getInstanceFor(activity3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        accInfo = ACCInfo.getInstance();
        LayoutInflater inflater2 = activity3.getLayoutInflater();
        // Inflated without a parent, so the fragment manager attaches the returned view. The
        // root's layout_ attributes from the XML are not applied.
        rootView = (ViewGroup) inflater2.inflate(LayoutIds.account_manager, null);
        // Inflated against the container only to resolve layout params; attach is false because
        // the view goes into the action bar.
        View actionBarView = inflater2.inflate(LayoutIds.trade_actionbar_normal, container, false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);
        ((TextView) actionBarView.findViewWithTag("Text")).setText(layoutProps.getProperty("ACCOUNT_MANAGER", "帳號管理"));
        ((Button) actionBarView.findViewWithTag("BtnLeft")).setText(layoutProps.getProperty("BACK", "返回"));
        if (CommonInfo.stockIndex == 0) {
            ((Button) actionBarView.findViewWithTag("BtnLeft")).setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
        }
        actionBarView.findViewWithTag("BtnLeft").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity3.onBackPressed();
            }
        });
        // The right action bar button is hidden unless account editing is enabled in ACCInfo.
        if (true == accInfo.isAccountEditEnabled()) {
            ((Button) actionBarView.findViewWithTag("BtnRight")).setText(layoutProps.getProperty("ACCOUNT_EDIT", "編輯"));
            actionBarView.findViewWithTag("BtnRight").setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle config = new Bundle();
                    Bundle root = new Bundle();
                    root.putString("FunctionType", "EventManager");
                    root.putString("FunctionEvent", "AccountEditor");
                    root.putBundle("Config", config);
                    function.loadState(root);
                }
            });
        } else {
            actionBarView.findViewWithTag("BtnRight").setVisibility(View.GONE);
        }

        setTopBarVisible(true);
        // The table is built before returning, so rootView must already hold the inflated layout
        // at this point.
        refreshAccountTable();
        return rootView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to the activity and reported as handled by returning true; any other key
        // goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity3.onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
