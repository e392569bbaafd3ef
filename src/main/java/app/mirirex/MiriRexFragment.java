/*
 * Shows the accounts that can use fingerprint or biometric login and lets the user switch or
 * delete each one. onCreateView opens the fingerprint store and runs loadAccounts, which builds a
 * row for each active user. It then adds stored records that match users who are not logged in,
 * builds the action bar and the header, and binds the list to AccountAdapter. Every row is an
 * AccountEntry whose data array carries the encrypted account key, the encrypted credential and a
 * "1"/"0" switch state. The adapter shows a masked account and either a delete button or a switch
 * that writes the state back to the store for the current app version.
 */
package app.mirirex;

import app.garriro.FinanceDatabase;
import app.prefs2.CipherUtils;
import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.plugin.PluginRegistry;
import app.trade.BiometricHelper;
import app.util.PrefStore;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.account.BaseFragment;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;

import app.ui.colors.ThemeColors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Both the entries list and the key set are rebuilt on every onCreateView, so the list never
 * carries rows over from an earlier view.
 */
public class MiriRexFragment extends BaseFragment {

    private View accountView;
    private View actionBarView;
    private LinearLayout titleBar;
    private ListView listView;

    /**
     * Plain, unencrypted account labels of the active users, collected by loadAccounts and checked
     * by the scan of stored records in onCreateView.
     */
    protected HashSet<String> accountKeys;
    /**
     * Backs the adapter: active users come first in UserGroup order, then the stored records
     * matched to other users.
     */
    protected ArrayList<AccountEntry> accountEntries;
    /**
     * Opened in onCreateView before loadAccounts runs, because loadAccounts queries it for each
     * user.
     */
    protected FinanceDatabase fingerprintStore;
    /**
     * Overwritten for every active user, so after loadAccounts it holds the sub-account state of
     * the last user with a row.
     */
    protected boolean isSubAccountMode;

    private AccountAdapter accountAdapter;
    /**
     * Fixed when the fragment is built and picks the BIOMETRIC_* or FINGER_TOUCH_* text keys
     * everywhere below.
     */
    private boolean biometricMode = BiometricHelper.biometricSupported;

    /**
     * Pairs a user with its row: index 0 is the encrypted key, 1 is the encrypted credential, 2 is
     * the switch state "1" or "0".
     */
    protected class AccountEntry {
        UserInfo user;
        String[] data;

        public AccountEntry(UserInfo user, String[] data) {
            this.user = user;
            this.data = data;
        }

        /**
         * A null data array yields "", and an index outside the array throws.
         */
        public String getField(int idx) {
            return data != null ? data[idx] : "";
        }

        String[] getData() {
            return data;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fingerprintStore.close();
    }

    /**
     * A sub account becomes branch code, a dash and account number, e.g. branch "123" with number
     * "4567890" gives "123-4567890". Any other user gets its display id.
     */
    protected String getAccountLabel(UserInfo user) {
        String account;

        if (user.isSubAccount()) {
            account = user.getBranchCode() + "-" + user.getAccountNumber();
        }
        else {
            account = user.getDisplayId();
            // TextUtils.isEmpty treats null and "" alike, so either one falls back to the user id.
            if (TextUtils.isEmpty(account)) {
                account = user.getId();
            }
        }

        return account;
    }

    protected void loadAccounts() {
        List<UserInfo> users = UserGroup.getInstance().getActiveUsers();

        // Rows are built in the order getActiveUsers returns.
        for (int i = 0; i < users.size(); i++) {
            String[] row = new String[3];
            UserInfo user = users.get(i);
            String value = getAccountLabel(user);

            // As the fingerprint dialog and the login's check key it: in a multi-broker setup a
            // main account gets the broker prefix plus "-" ("prefix-label"), else the label alone.
            if (PluginRegistry.stockService.isMultiBroker() && !user.isSubAccount()) {
                value = PluginRegistry.pluginCallbacks.getKeyInBid() + "-" + getAccountLabel(user);
            }

            isSubAccountMode = user.isSubAccount();

            // A user whose label comes out empty gets no row and no key.
            if (!TextUtils.isEmpty(value)) {
                // The encrypted label is the key the fingerprint store is queried and updated
                // with, and also the key the delete and toggle actions use.
                row[0] = CipherUtils.encryptString(value);
                accountKeys.add(value);
                row[1] = CipherUtils.encryptString(user.getCredential());
                // The used flag is read only when a record exists for this key and app version;
                // otherwise the switch starts off as "0".
                boolean isEligible = fingerprintStore.hasTouchRecord(row[0], CommonInfo.appVersion);

                if (isEligible) {
                    boolean availability = fingerprintStore.isTouchUsed(row[0], CommonInfo.appVersion);
                    row[2] = availability ? "1" : "0";
                } else {
                    row[2] = "0";
                }

                accountEntries.add(new AccountEntry(user, row));
            }
        }
    }

    // For "prefix-number" ids only the first two and last two characters of the number stay visible.
    protected String maskAccount(String accountId) {
        StringBuilder masked = new StringBuilder();
        String[] parts = null;

        // Splitting on "-" keeps only the first two pieces, so any text after a second dash is
        // dropped from the result.
        if (accountId.contains("-")) {
            parts = accountId.split("-");
        }

        if (parts != null) {
            masked.append(parts[0]);
            masked.append("-");

            int len = parts[1].length();

            // Worked example: "123-4567890" has a number of length 7, so indexes 0, 1, 5 and 6
            // stay and give "123-45***90". A number of four characters or fewer stays unmasked.
            for (int i = 0; i < len; i++) {
                if (i <= 1 || i >= len - 2) {
                    String seg = parts[1].substring(i, i + 1);
                    masked.append(seg);
                } else {
                    masked.append("*");
                }
            }
        } else {
            // Ids without a dash are masked entirely by PrefStore's rule.
            masked.append(PrefStore.maskAccount(accountId));
        }

        return masked.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Opening the store here, before loadAccounts, is needed because loadAccounts calls
        // hasTouchRecord and isTouchUsed on it.
        fingerprintStore = new FinanceDatabase(activity);
        ArrayList<String[]> records = new ArrayList<>();

        // Fresh collections on each call keep a recreated view from doubling the rows.
        accountKeys = new HashSet<>();
        accountEntries = new ArrayList<>();
        UserGroup userGroup = UserGroup.getInstance();
        loadAccounts();

        records = fingerprintStore.getTouchAccounts(CommonInfo.appVersion);

        // A null result from the store is treated as no records.
        if (records == null) {
            records = new ArrayList<>();
        }

        ArrayList<String[]> processed = new ArrayList<>();

        // Stored records are walked from the newest; records of other accounts are added to the list.
        for (int i = records.size() - 1; i >= 0; i--) {
            String accountKey = records.get(i)[0];
            // The walk ends at the first record, counted from the end, whose first field is in
            // accountKeys, so older records are never examined.
            if (accountKeys.contains(accountKey)) {
                break;
            }

            // Logged-in users are skipped, so only users who are not logged in can be matched to a
            // stored record.
            for (UserInfo account : userGroup.getGroup()) {
                if (account.isLoggedIn()) {
                    continue;
                }

                String accountLabel = getAccountLabel(account);

                // A match means encrypting the user's label gives the record's key. The stored
                // record array itself becomes the row, so its switch state comes from the store.
                if (!TextUtils.isEmpty(accountLabel) && accountKey.equals(CipherUtils.encryptString(accountLabel))) {
                    accountEntries.add(new AccountEntry(account, records.get(i)));
                    processed.add(records.get(i));
                    break;
                }
            }
        }

        layoutProps = AppConfigHelper.getMessages(activity);

        // When stockIndex is 3, the v2 bar with an image back button is used. Any other value
        // gives the simple bar with a text back button and a skin background. Both buttons pop the
        // back stack.
        if (CommonInfo.stockIndex == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            Button backButton = actionBarView.findViewById(ViewIds.left);
            backButton.setBackgroundResource(DrawableRes.btn_back_2);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });

            TextView title = actionBarView.findViewById(ViewIds.text);
            title.setText(layoutProps.getProperty((biometricMode ? "BIOMETRIC_LOGIN" : "FINGER_TOUCH_LOGIN")));
        }
        else {
            actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
            DratetoActionBarButton backButton = actionBarView.findViewById(ViewIds.actionbar_left);
            backButton.setText(layoutProps.getProperty("BACK"));
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });

            DratetoTextView title = actionBarView.findViewById(ViewIds.actionbar_title);
            title.setTextSize(DisplayUtil.dpToPx(activity, 20));
            title.setGravity(Gravity.CENTER);
            title.setText(layoutProps.getProperty((biometricMode ? "BIOMETRIC_LOGIN" : "FINGER_TOUCH_LOGIN")));
            actionBarView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.background));
        }

        // Only the custom view is shown, replacing the title and other default action bar content.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarView);
        getActionBar().show();

        accountView = inflater.inflate(LayoutIds.fragment_finger_touch_account, container, false);
        titleBar = accountView.findViewById(ViewIds.view_title);
        titleBar.getLayoutParams().height = DisplayUtil.dpToPx(activity, 30);
        titleBar.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.titleBackground));

        // The header's children are read by position, 0 delete, 1 id, 2 on, so the header layout
        // must keep that order and those view types or the casts fail.
        DratetoTextView delete = (DratetoTextView) titleBar.getChildAt(0);
        delete.setGravity(Gravity.CENTER);
        delete.setText(layoutProps.getProperty((biometricMode ? "BIOMETRIC_DELETE" : "FINGER_TOUCH_DELETE")));
        delete.setTextSize(DisplayUtil.dpToPx(activity, 16));
        delete.setTextColor(SkinUtility.getSkinColor(ThemeColors.titleText));

        DratetoTextView id = (DratetoTextView) titleBar.getChildAt(1);
        id.setGravity(Gravity.CENTER);
        id.setText(layoutProps.getProperty((biometricMode ? "BIOMETRIC_DIALOG_ID" : "FINGER_TOUCH_DIALOG_ID")));
        id.setTextSize(DisplayUtil.dpToPx(activity, 16));
        id.setTextColor(SkinUtility.getSkinColor(ThemeColors.titleText));

        DratetoTextView toggle = (DratetoTextView) titleBar.getChildAt(2);
        toggle.setGravity(Gravity.CENTER);
        toggle.setText(layoutProps.getProperty((biometricMode ? "BIOMETRIC_ON" : "FINGER_TOUCH_ON")));
        toggle.setTextSize(DisplayUtil.dpToPx(activity, 16));
        toggle.setTextColor(SkinUtility.getSkinColor(ThemeColors.titleText));
        accountView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.background));

        listView = accountView.findViewById(ViewIds.listview);

        // The adapter is created once and reused when the view is rebuilt; it reads the
        // accountEntries field directly, so it sees the new list.
        if (accountAdapter == null) {
            accountAdapter = new AccountAdapter();
        }

        listView.setAdapter(accountAdapter);
        return accountView;
    }

    /**
     * Row positions map one to one onto accountEntries, and the item id is the position itself.
     */
    private class AccountAdapter extends BaseAdapter {

        /**
         * Removes by index and redraws. The position captured by a row's delete listener relies on
         * notifyDataSetChanged rebinding every row.
         */
        private void removeItem(int idx) {
            accountEntries.remove(idx);
            notifyDataSetChanged();
        }

        /**
         * Only rows whose user is not logged in can be deleted; logged-in users get the switch
         * instead.
         */
        private boolean isDeletable(int idx) {
            AccountEntry entry = (AccountEntry) getItem(idx);
            return !entry.user.isLoggedIn();
        }

        @Override
        public int getCount() {
            return accountEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return accountEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final AccountEntry entry = (AccountEntry) getItem(position);
            ViewHolder holder = null;

            // A recycled row reuses the view references cached through setTag instead of looking
            // them up again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(LayoutIds.item_finger_touch_account, parent, false);
                holder.deleteButton = convertView.findViewById(ViewIds.delete);
                holder.nameView = convertView.findViewById(ViewIds.text1);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 18));
                holder.switchButton = convertView.findViewById(ViewIds.switch_button);
                holder.disableMask = convertView.findViewById(ViewIds.switch_button_disable_mask);
                ((AbsListView.LayoutParams)convertView.getLayoutParams()).height = DisplayUtil.dpToPx(activity, 48);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Decrypts the row key back to the label built in loadAccounts, or to the label behind
            // a stored record.
            String accountLabel = CipherUtils.decryptString(entry.getField(0));

            // With login enabled, a main account's "prefix-label" key drops the prefix, e.g.
            // "B01-A123456" becomes "A123456". A key with more than one dash is left as it is.
            if (accountLabel.contains("-") && ACCInfo.getInstance().isLoginEnabled() && !entry.user.isSubAccount()) {
                String[] parts = accountLabel.split("-");

                if (parts.length == 2) {
                    accountLabel = parts[1];
                }
            }

            // Masking happens on the label being shown; the encrypted key stays unchanged for
            // store calls.
            String maskedValue = maskAccount(accountLabel);
            holder.nameView.setText(maskedValue);
            boolean deletable = isDeletable(position);
            // INVISIBLE rather than GONE keeps the button's space, so labels stay in one column
            // whether or not a row can be deleted.
            holder.deleteButton.setVisibility(deletable ? View.VISIBLE : View.INVISIBLE);
            holder.deleteButton.setBackgroundColor(Color.RED);
            holder.deleteButton.setText(layoutProps.getProperty((biometricMode ? "BIOMETRIC_DELETE" : "FINGER_TOUCH_DELETE")));
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Deletes the store record for this key and app version first, then drops the
                    // row from the list.
                    fingerprintStore.deleteTouchRecord(entry.getField(0), CommonInfo.appVersion);
                    removeItem(position);
                }
            });

            // The listener is cleared before the switch is set from data[2], so any change
            // callback from check or uncheck on a recycled row reaches no listener.
            holder.switchButton.setOnCheckedChangeListener(null);

            if (entry.data[2].equals("1")) {
                holder.switchButton.check();
            } else {
                holder.switchButton.uncheck();
            }

            // Only rows that cannot be deleted, i.e. those of logged-in users, get a listener that
            // writes the switch state.
            if (!deletable) {
                holder.switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        if (isChecked) {
                            entry.getData()[2] = "1";
                            ToastUtil.show(activity, layoutProps.getProperty((biometricMode ? "BIOMETRIC_TOAST_ON" : "FINGER_TOUCH_TOAST_ON")));
                        } else {
                            entry.getData()[2] = "0";
                            ToastUtil.show(activity, layoutProps.getProperty((biometricMode ? "BIOMETRIC_TOAST_OFF" : "FINGER_TOUCH_TOAST_OFF")));
                        }

                        // The new state is written into the entry's own data array before the
                        // store update, so a later rebind of the row shows it.
                        fingerprintStore.updateTouchRecord(entry.getField(0), entry.getField(1), CommonInfo.appVersion, entry
                                .data[2]);
                    }
                });
            }

            // The switch can be used exactly when the delete button is hidden.
            holder.switchButton.setEnabled(!deletable);
            holder.disableMask.setBackgroundResource(DrawableRes.switch_btn_disable_mask);

            // A disabled switch is covered by the mask, and bringToFront puts the mask above the
            // switch.
            if (!holder.switchButton.isEnabled()) {
                holder.disableMask.setVisibility(View.VISIBLE);
                holder.disableMask.bringToFront();
            } else {
                holder.disableMask.setVisibility(View.GONE);
            }

            // With no current user every switch is disabled and masked, overriding the choice made
            // above.
            if (UserGroup.getInstance().getCurrentUser() == null) {
                holder.switchButton.setEnabled(false);
                holder.disableMask.setVisibility(View.VISIBLE);
                holder.disableMask.bringToFront();
            }

            return convertView;
        }
    }

    /**
     * Caches the views of one row layout so that getView can reuse them.
     */
    private class ViewHolder {
        TextView nameView;
        DratetoButton deleteButton;
        SwitchButton switchButton;
        View disableMask;
    }
}
