/*
 * Rebuilds the account table on the account-management screen. It pads and auto-sizes the three
 * header cells, then chooses row data by ACCInfo's account list mode. For each entry it adds an
 * AccountRowView and a one-pixel divider, wiring the row tap to onAccountClicked and the sign-in
 * button to a login dialog built from the adapter's loginHelper and loginCallback. It then shows
 * or hides the account-sequence button and appends a detail hint as the last child.
 */
package com.daltafen;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ServerEntry;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.trade.account.AccountManagerFragment;
import com.drateto.trade.account.AccountRowView;
import com.drateto.variable.utility.DisplayUtil;

public class CscAccountListActivity extends AccountManagerFragment {

    /**
     * Handles UI refresh of the account settings page.
     */
    @Override
    protected void refreshAccountTable() {
        // accInfo is refreshed from the singleton here because the sequence-button branch below
        // reads it.
        accInfo = ACCInfo.getInstance();

        // The account, CA and login header blocks get the same treatment: 2/4 pixel padding, and a
        // title auto-sized against the full screen width and 20dp converted to pixels. ll and tv
        // are reused for each block.
        TableLayout table = (TableLayout) rootView.findViewById(R.id.account_table);
        LinearLayout ll = (LinearLayout) table.findViewById(R.id.accountLayout);
        ll.setPadding(2, 4, 2, 4);
        TextView tv = (TextView) table.findViewById(R.id.title_account);
        DisplayUtil.setAutoSizeText(tv, tv.getText().toString(), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, 20));

        ll = (LinearLayout) table.findViewById(R.id.caLayout);
        ll.setPadding(2, 4, 2, 4);
        tv = (TextView) table.findViewById(R.id.title_ca);
        DisplayUtil.setAutoSizeText(tv, tv.getText().toString(), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, 20));

        ll = (LinearLayout) table.findViewById(R.id.loginLayout);
        ll.setPadding(2, 4, 2, 4);
        tv = (TextView) table.findViewById(R.id.title_login);
        DisplayUtil.setAutoSizeText(tv, tv.getText().toString(), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.dpToPx(activity, 20));

        ServerEntry[] tpserverarray;
        // Mode 14 selects the detailed item list, and any other mode uses the plain one.
        if (ACCInfo.getInstance().getAccountListMode() != 14) {
            tpserverarray = buildAccountItems();
        } else {
            tpserverarray = buildDetailedAccountItems();
        }

        // A full-width layout one pixel high, used for every divider ImageView added after a row.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);

        for (int i = 0; i < tpserverarray.length; i++) {
            ImageView line = new ImageView(activity);
            line.setBackgroundResource(R.drawable.main);
            final AccountRowView rowView = new AccountRowView(activity);
            rowView.bind(tpserverarray[i]);
            // dpToPx has already converted the 16dp size to pixels before it is passed on.
            rowView.setTextSizeWithUnit(0, DisplayUtil.dpToPx(activity, 16));

            rowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The index and account are read back from the tapped view, so each row
                    // reports its own data rather than the loop's last value.
                    AccountRowView arv = (AccountRowView) v;
                    onAccountClicked(arv.getUserInfoIndex(), arv.getAccountInfo());
                }
            });

            rowView.setSignInButtonOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The ServerEntry comes from the tapped button's tag, not from the loop array.
                    ServerEntry serverEntry = (ServerEntry) v.getTag();
                    TPLoginInfo loginInfo = new TPLoginInfo();
                    UserInfo userInfo = UserGroup.getInstance().findUserInfo(
                            serverEntry.getId(),
                            serverEntry.getBid(),
                            serverEntry.getAc()
                    );

                    // When no user matches the entry's id, bid and ac, the key of the group's
                    // first user is used instead. userInfo itself is still passed to the dialog
                    // below even when it is null.
                    String userKey = (userInfo != null) ? userInfo.getKey() :
                            UserGroup.getInstance().getUserAt(0).getKey();
                    ITPLoginHelper tpLoginHelper = adapter.loginHelper;
                    TPLoginDialog tpLoginDialog = tpLoginHelper.createLoginDialog(
                            CscAccountListActivity.this,
                            null,
                            adapter.loginCallback);
                    // The dialog is filled from the entry, phone key, login mode 2 and user before
                    // showDefaultLoginDialog, so it opens with these values already set.
                    tpLoginDialog.applyLoginResult(serverEntry);
                    tpLoginDialog.setPhoneNumber(userKey);
                    tpLoginDialog.setLoginMode(2);
                    tpLoginDialog.setUserInfo(userInfo);
                    tpLoginDialog.showDefaultLoginDialog();
                }
            });
            // Each row is followed by its divider, the last row included.
            table.addView(rowView);
            table.addView(line, lp);

        }

        // The button is looked up in rootView and null-checked in both branches, so a layout
        // without it is simply skipped.
        if (accInfo.isAccountSequenceEnabled()) {
            Button buttonSequence = (Button) rootView.findViewById(R.id.button_sequence);
            if (buttonSequence != null) {
                buttonSequence.setVisibility(View.VISIBLE);
                buttonSequence.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An EventManager request with FunctionEvent "AccountSequence" and an
                        // empty Config bundle, handed to function.loadState.
                        Bundle config = new Bundle();
                        config.putString("FunctionType", "EventManager");
                        config.putString("FunctionEvent", "AccountSequence");
                        config.putBundle("Config", new Bundle());
                        function.loadState(config);
                    }
                });
            }
        } else {
            Button buttonSequence = (Button) rootView.findViewById(R.id.button_sequence);
            if (buttonSequence != null)
                buttonSequence.setVisibility(View.GONE);
        }

        // Added after all rows and dividers, so the hint is always the table's final child.
        table.addView(createDetailHintView());
    }

}
