/*
 * Edits which quote columns show in one list mode. onCreate builds the default and current
 * column-name arrays, the recovery button resets the columns to a default set, and
 * saveColumnSettings stores the choice as comma-separated indexes into defaultColumnNames.
 * columnNames, savedColumnNames and defaultColumnNames are fields shared with the parent fragment.
 * saveColumnSettings needs defaultColumnNames from onCreate to encode the names, and uses
 * savedColumnNames to put the names back after encoding them in place.
 */
package app.finance.list;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drateto.function.FinanceListColumnSettingFragment;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.SqliteCacheUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.DratetoTextView;

import app.dialog.DialogHelper;

public class ColumnSettingFragment extends FinanceListColumnSettingFragment {

    @Override
    public void onCreate(final Bundle paramBundle) {
        super.onCreate(paramBundle);
        this.columnNames = null;
        this.savedColumnNames = null;
        this.defaultColumnNames = null;
        // Order matters here: stored settings are indexes into this array, so each name's position
        // is its saved code, e.g. NAME is 0 and DEAL is 4.
        this.defaultColumnNames = stringProperties
                .getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT_SSF",
                        "NAME,DATE,SELL,BUY,DEAL,HI,LOW,VOLUME,UPDN_PRICE,OPEN,CB_VOLUME,CS_VOLUME,STARTDAY,CAPITAL,NOFFSET,BF,FLAP,RANGE,IOCOUNT,INSIDE,OUTSIDE,AP,CBUY,CSELL,YCLOSE,DSELL,SMALL_NC,CURRENT_PRICE")
                .split(",");

        // 取得使用者自訂值
        String colStr = SqliteCacheUtil.loadString(activity, CommonInfo.appVersion + "_ColumnSetting_MutipleMode_FORCSC_SSF");

        // With nothing stored, the current columns come from the FORCSC default list instead of
        // parsed indexes.
        if ((colStr == null) || colStr.equals("")) {
            this.columnNames = stringProperties.getProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_FORCSC_SSF",
                    "DEAL,UPDN_PRICE,CURRENT_PRICE,RANGE,BUY,SELL,STARTDAY,VOLUME,CB_VOLUME,CS_VOLUME,HI,LOW,OPEN,FLAP,YCLOSE,DATE")
                    .split(",");
        } else {
            try {
                // Both ';' and ',' are accepted as separators, so a stored "4;0" becomes DEAL then
                // NAME.
                colStr = colStr.replaceAll(";", ",");
                String[] arrayOfString = colStr.split(",");
                this.columnNames = null;
                this.columnNames = new String[arrayOfString.length];
                this.savedColumnNames = null;
                this.savedColumnNames = new String[arrayOfString.length];
                for (int i = 0; i < arrayOfString.length; i++) {
                    this.columnNames[i] = this.defaultColumnNames[Integer
                            .parseInt(arrayOfString[i])];
                    // savedColumnNames holds the same names as columnNames, at the same length.
                    this.savedColumnNames[i] = this.columnNames[i];
                }
            } catch (NullPointerException localNullPointerException) {
                localNullPointerException.printStackTrace();
            }

            // 12欄的設定補上3個欄位成為15欄
            if (this.columnNames.length == 12) {
                // A 12-entry setting is padded to 15 by copying the first 12 names and filling
                // slots 12 to 14 with fixed names; savedColumnNames is not padded and stays at 12.
                String[] tmpArray = new String[15];
                int i;
                for (i = 0; i < this.columnNames.length; i++) {
                    tmpArray[i] = this.columnNames[i];
                }
                tmpArray[12] = "STKITEM_BUY_VOLUM1";
                tmpArray[13] = "STKITEM_SELL_VOLUM1";
                tmpArray[14] = "STKITEM_YCLOSE";
                this.columnNames = tmpArray;
            }
        }

        // Whatever the branches above chose, columnNames ends as the list this call loads for mode
        // 6, while savedColumnNames keeps the parsed names.
        this.columnNames = StockItemHelper.loadColumnsForMode(this.activity, 6);
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
        // The action bar's custom view is fetched, retitled and set back; the editing view itself
        // comes from super.onCreateView and is returned at the end.
        android.view.View actionBarView = getActionBar().getCustomView();
        DratetoTextView titleTextView = (DratetoTextView) actionBarView.findViewById(com.daltafen.R.id.actionbar_title);
        titleTextView.setText("股期王報價欄位設定");
        getActionBar().setCustomView(actionBarView);
        this.recoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Restoring defaults asks for confirmation first, and only the OK handler changes
                // anything.
                Dialog localDialog1 = DialogHelper.createAlertDialog(ColumnSettingFragment.this.activity, 17301543,
                        ColumnSettingFragment.this.stringProperties.getProperty("MSG_NOTIFICATION"),
                        ColumnSettingFragment.this.stringProperties
                                .getProperty("FINANCE_LIST_COLUMN_CONFIGM_RECOVERY"),
                        ColumnSettingFragment.this.stringProperties.getProperty("OK"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialog, int paramInt) {
                                paramDialog.dismiss();
                                ColumnSettingFragment.this.columnNames = null;
                                // The FORCSC default list replaces the current columns and is
                                // saved at once, which also encodes it as indexes and refreshes
                                // the adapter.
                                ColumnSettingFragment.this.columnNames = ColumnSettingFragment.this.stringProperties
                                        .getProperty(
                                                "FINANCE_LIST_MANAGER_DEFAULT_COLUMN_FORCSC_SSF",
                                                "DEAL,UPDN_PRICE,CURRENT_PRICE,RANGE,BUY,SELL,STARTDAY,VOLUME,CB_VOLUME,CS_VOLUME,HI,LOW,OPEN,FLAP,YCLOSE,DATE")
                                        .split(",");
                                ColumnSettingFragment.this.saveColumnSettings();
                            }
                        }, ColumnSettingFragment.this.stringProperties.getProperty("CANCEL"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialog, int paramInt) {
                                paramDialog.dismiss();
                            }
                        });
                localDialog1.show();
            }
        });
        return this.editView;
    }

    @Override
    protected void saveColumnSettings() {
        // Clears the pending-change flag before writing. savedColumnNames then becomes a copy of
        // the names, so they can be restored after the in-place encoding below.
        this.changed = false;
        for (int i = 0; i < this.columnNames.length; i++) {
            if (this.savedColumnNames == null || this.savedColumnNames.length < this.columnNames.length) {
                // Created, or recreated when too short, at the length of columnNames.
                this.savedColumnNames = new String[this.columnNames.length];
            }
            this.savedColumnNames[i] = this.columnNames[i];
        }

        // Each name is replaced in place by its index in defaultColumnNames. If a name occurs
        // there more than once, the last index wins, and a name not found stays as text.
        for (int i = 0; i < this.columnNames.length; i++) {
            for (int j = 0; j < this.defaultColumnNames.length; j++) {
                if (this.columnNames[i].equals(this.defaultColumnNames[j])) {
                    this.columnNames[i] = Integer.toString(j);
                }
            }
        }

        // Joins the encoded entries with commas and no trailing comma, e.g. NAME and DEAL give
        // "0,4".
        StringBuffer localStringBuffer = new StringBuffer();
        for (int i = 0; i < this.columnNames.length; i++) {
            localStringBuffer.append(this.columnNames[i]);
            if (i < this.columnNames.length - 1) {
                localStringBuffer.append(",");
            }
        }

        if (FinanceListColumnSettingFragment.debugLog) {
            Log.d("TEXT", "cols.toString() : " + localStringBuffer.toString());
        }

        StockItemHelper
                .saveColumnSettingForMode(this.activity, 6, localStringBuffer.toString());

        // stringProperties is loaded here if still null, since the toast below reads its message
        // from it.
        if (this.stringProperties == null) {
            this.stringProperties = AppConfigHelper.getMessages(this.activity);
        }

        Toast.makeText(this.activity, this.stringProperties.getProperty("LIST_COLUMN_SETTING_OK"), 0)
                .show();

        // Puts the names back from the copy, so the list shows names rather than indexes when the
        // adapter redraws.
        for (int i = 0; i < this.columnNames.length; i++) {
            this.columnNames[i] = this.savedColumnNames[i];
        }

        this.columnAdapter.notifyDataSetChanged();
    }
}
