/*
 * Turns each message code (msg.what 0 to 6) into an alert dialog or an update of the shared
 * TPLoginDialog, so the work runs on this handler's looper thread. It reads and writes that
 * dialog's fields directly (password, branchList, isWarningShown, accountSpinner, accountInput2,
 * retryCount), so they must be set up before messages arrive. Codes 3 and 4 form a loop: the
 * password prompt posts 4 on empty or wrong input, and the notice shown for 4 posts 3 again when
 * closed. A correct entry writes a flag file and posts 5, whose dialog ends the login flow.
 */
package com.drateto.securities.phone.login;

import app.settings.LayoutIds;
import app.prefs2.FileStorage;
import app.util.PrefStore;

import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.tpparser.TPTelegramData;

/**
 * Holds a reference to the owning TPLoginDialog rather than a copy, so every change made here is
 * visible to that dialog at once.
 */
class DialogMessageHandler extends Handler {
    final TPLoginDialog dialog;

    DialogMessageHandler(TPLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        int item = msg.what;
        // Every message clears the stored password before dispatch, whatever its code, including
        // codes that show no error and codes that match no branch.
        dialog.password = "";

        // Code 0 expects msg.obj to be the message String; a non-String obj throws
        // ClassCastException at the cast.
        if (item == 0) {
            String string1 = (String) msg.obj;

            new Builder(dialog.activity)
                    .setIcon(dialog.loginHelper.getErrorMessageResId(200001))
                    .setTitle(ACCInfo.getString("MSG_NOTIFICATION"))
                    .setMessage(string1)
                    .setPositiveButton(ACCInfo.getString("OK"), new OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int item) {
                            // The default login dialog is reopened before this alert is dismissed,
                            // so the user is returned straight to the login form.
                            dialog.showDefaultLoginDialog();
                            dialogInterface.dismiss();
                        }
                    })
                    .show();

        } else if (item == 1) {
            String string2 = (String) msg.obj;

            new Builder(dialog.activity)
                    .setTitle(ACCInfo.getString("MSG_ERROR"))
                    .setMessage(string2)
                    .setPositiveButton(ACCInfo.getString("OK"), new OnClickListener() {
                        // The parameter named dialog shadows the field, so this call dismisses the
                        // alert itself, not the TPLoginDialog.
                        public void onClick(DialogInterface dialog, int item) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        } else if (item == 2) {
            // Code 2 expects a TPTelegramData whose bids fill the branch spinner and whose
            // accounts fill accountInput2.
            TPTelegramData telegramData = (TPTelegramData) msg.obj;

            // Each row of tempBranch is read as [0] branch id and [1] display text.
            String[][] tempBranch = dialog.accInfo.getBranch(dialog.accInfo
                    .getCompanyCode());
            String[] list = new String[telegramData.bids.length];
            dialog.isWarningShown = true;

            // Each bid takes the label of the first row with an equal id, as "id text"; for
            // example bid "12" with row {"12", "North"} gives "12 North". A bid with no matching
            // row leaves its entry null.
            for (int i = 0; i < telegramData.bids.length; i++) {
                for (int j = 0; j < tempBranch.length; j++) {
                    if (telegramData.bids[i].equals(tempBranch[j][0])) {
                        list[i] = telegramData.bids[i] + " " + tempBranch[j][1];
                        break;
                    }
                }
            }
            // One row per bid; only column 0 is filled, with the raw bid id, and column 1 stays
            // null.
            dialog.branchList = new String[list.length][2];

            for (int i = 0; i < list.length; i++) {
                dialog.branchList[i][0] = telegramData.bids[i];
            }

            ArrayAdapter adapter;

            // Tablets and phones use different spinner and drop-down layouts; the list contents
            // are the same.
            if (dialog.isTabletScreen()) {
                adapter = new ArrayAdapter(dialog.activity,
                        LayoutIds.spinner_textview_pad_login, list);
                adapter.setDropDownViewResource(LayoutIds.spinner_drop_textview_pad);
            } else {
                adapter = new ArrayAdapter(dialog.activity,
                        android.R.layout.simple_spinner_item, list);
                adapter.setDropDownViewResource(LayoutIds.spinner_drop_textview);
            }

            dialog.accountSpinner.setAdapter(adapter);
            // The first branch is the default; the saved-branch lookup below may override it.
            dialog.accountSpinner.setSelection(0);

            // The last-used branch is restored only when there is more than one branch to choose
            // from, read from the file named "<companyCode>_lastlogin".
            if (dialog.branchList.length > 1) {
                byte[] byteBranch = FileStorage.readFileOptional(dialog.activity,
                        dialog.accInfo.getCompanyCode() + "_lastlogin", true);

                if (byteBranch != null) {
                    String branch = FileStorage.decodeUtf8Trimmed(byteBranch);
                    // The saved text must split on "@" into exactly three fields, the first being
                    // a branch id; for example "12@a@b" selects the row whose id is "12", while
                    // any other field count is ignored.
                    String[] str = branch.split("@");

                    if (str.length == 3) {
                        branch = str[0];

                        // The loop does not break, so if ids repeat, the last matching row is the
                        // one selected.
                        for (int i = 0; i < dialog.branchList.length; i++) {
                            if (dialog.branchList[i][0].equals(branch)) {
                                dialog.accountSpinner.setSelection(i);
                            }
                        }
                    }
                }
            }

            // With more than one account, choosing a spinner position copies the account at that
            // position into accountInput2.
            if (telegramData.accounts.length > 1) {
                dialog.accountSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                            int position, long id) {
                        // For company code "ESUN", a position past the end of accounts falls back
                        // to the first account; for other codes the copy happens only while
                        // retryCount is 1.
                        if (dialog.accInfo.getCompanyCode().equals("ESUN")) {
                            if (position < telegramData.accounts.length) {
                                dialog.accountInput2.setText(telegramData.accounts[position]);
                            } else {
                                dialog.accountInput2.setText(telegramData.accounts[0]);
                            }
                        } else {
                            if (dialog.retryCount == 1) {
                                dialog.accountInput2.setText(telegramData.accounts[position]);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            } else {
                // The listener is cleared so one set by an earlier code-2 message cannot overwrite
                // the field. An empty accounts array makes accounts[0] throw
                // ArrayIndexOutOfBoundsException.
                dialog.accountSpinner.setOnItemSelectedListener(null);
                dialog.accountInput2.setText(telegramData.accounts[0]);
            }

        } else if (item == 3) {
            // Code 3 builds the prompt: a horizontal layout holding one masked, single-line
            // EditText that fills it with 6-pixel margins.
            LinearLayout ll = new LinearLayout(dialog.activity);
            ll.setOrientation(LinearLayout.HORIZONTAL);

            final EditText edittext = new EditText(dialog.activity);
            // The size is applied in raw pixels, taken from
            // loginHelper.getStatusCode("TEXT_SIZE").
            edittext.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    dialog.loginHelper.getStatusCode("TEXT_SIZE"));
            edittext.setSingleLine();
            edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
            edittext.requestFocus();

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            param.gravity = Gravity.CENTER;
            param.weight = 1;
            param.setMargins(6, 6, 6, 6);

            ll.addView(edittext, param);

            new Builder(dialog.activity)
                    .setIcon(dialog.loginHelper.getErrorMessageResId(200001))
                    .setTitle("\u8acb\u8f38\u5165\u7ba1\u7406\u5bc6\u78bc")
                    .setView(ll)
                    .setPositiveButton(ACCInfo.getString("OK"), new OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int item) {
                            // Input is trimmed first, so an entry of only spaces counts as empty
                            // and posts code 4, which shows a notice and then reopens this prompt.
                            String s = edittext.getText().toString().trim();
                            if (s.length() < 1) {
                                DialogMessageHandler.this.sendMessage(DialogMessageHandler.this
                                        .obtainMessage(4, "\u5bc6\u78bc\u6b04\u4f4d\u4e0d\u53ef\u70ba\u7a7a\u767d,\u8acb\u67e5\u660e\u5f8c\u518d\u8a66!"));
                            } else {
                                // Characters 4 to 5 and 6 to 7 of the formatted TimeMargin are
                                // parsed as ints; for example "1208" there gives 12 + 8 + 1 =
                                // "21". The result has no leading zero, so "09" never matches a
                                // value of 9, and a formatted string shorter than eight characters
                                // makes substring throw.
                                String TimeMargin = PrefStore.formatTime(dialog.loginInfo.TimeMargin);

                                // Expected password: the two date fields of the adjusted time, summed, plus one
                                String count = Integer.toString(
                                        Integer.parseInt(TimeMargin.substring(4, 6))
                                                + Integer.parseInt(TimeMargin.substring(6, 8))
                                                + 1);
                                // A match writes "Y" to the file "securitiestestmode" before
                                // posting code 5; a mismatch posts code 4, which leads back to
                                // this prompt.
                                if (s.equals(count)) {
                                    FileStorage.saveFile(dialog.activity,
                                            "securitiestestmode",
                                            FileStorage.getUtf8Bytes("Y"));
                                    DialogMessageHandler.this.sendMessage(DialogMessageHandler.this
                                            .obtainMessage(5, "\u8a2d\u5b9a\u5b8c\u6210,\u8acb\u91cd\u65b0\u555f\u52d5\u7a0b\u5f0f!"));
                                } else {
                                    DialogMessageHandler.this.sendMessage(DialogMessageHandler.this
                                            .obtainMessage(4, "\u5bc6\u78bc\u932f\u8aa4,\u8acb\u67e5\u660e\u5f8c\u518d\u8a66!"));
                                }
                            }
                        }
                    })
                    .setNegativeButton(ACCInfo.getString("CANCEL"), new OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Cancelling leaves the flow through DIALOG_EXIT for a
                            // single-securities setup, otherwise it resets the account state. The
                            // back-key cancel below does the same.
                            if (!dialog.accInfo.isMultiSecurities())
                                dialog.loginHelper.setAccountAndId("DIALOG_EXIT",
                                        ACCInfo.getString("LOGIN_EXIT"));
                            else
                                dialog.initAccountState();
                        }
                    })
                    .setOnCancelListener(new OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                            if (!dialog.accInfo.isMultiSecurities())
                                dialog.loginHelper.setAccountAndId("DIALOG_EXIT",
                                        ACCInfo.getString("LOGIN_EXIT"));
                            else
                                dialog.initAccountState();
                        }
                    })
                    .show();

        } else if (item == 4) {
            // Code 4 shows the String in msg.obj; both OK and cancel post code 3, so the prompt
            // returns until a correct entry or a cancel at the prompt itself.
            new Builder(dialog.activity)
                    .setIcon(dialog.loginHelper.getErrorMessageResId(200001))
                    .setTitle(ACCInfo.getString("MSG_NOTIFICATION"))
                    .setMessage((String) msg.obj)
                    .setPositiveButton(ACCInfo.getString("OK"), new OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // sendEmptyMessage is called on the enclosing handler, since the
                            // listener has no such method.
                            sendEmptyMessage(3);
                        }
                    })
                    .setOnCancelListener(new OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            sendEmptyMessage(3);
                        }
                    })
                    .show();

        } else if (item == 5) {
            // Code 5: OK always leaves through DIALOG_EXIT, even in a multi-securities setup,
            // while cancel branches on isMultiSecurities like the prompt does.
            new Builder(dialog.activity)
                    .setIcon(dialog.loginHelper.getErrorMessageResId(200001))
                    .setTitle(ACCInfo.getString("MSG_NOTIFICATION"))
                    .setMessage((String) msg.obj)
                    .setPositiveButton(ACCInfo.getString("OK"), new OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int item) {
                            dialog.loginHelper.setAccountAndId("DIALOG_EXIT",
                                    ACCInfo.getString("LOGIN_EXIT"));
                        }
                    })
                    .setOnCancelListener(new OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                            if (!dialog.accInfo.isMultiSecurities())
                                dialog.loginHelper.setAccountAndId("DIALOG_EXIT",
                                        ACCInfo.getString("LOGIN_EXIT"));
                            else
                                dialog.initAccountState();
                        }
                    })
                    .show();

        } else if (item == 6) {
            // Code 6 shows the String in msg.obj under a fixed title, and OK only dismisses it.
            String string = (String) msg.obj;

            new Builder(dialog.activity)
                    .setTitle("\u91cd\u65b0\u9023\u7dda")
                    .setMessage(string)
                    .setPositiveButton(ACCInfo.getString("OK"), new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }
}
