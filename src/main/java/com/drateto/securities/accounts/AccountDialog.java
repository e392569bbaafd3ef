/*
 * Builds and shows the condition dialogs for account queries, gathering an account, market,
 * product or stock code, query type and dates, then expands a command template with those choices
 * and hands the result to a ResultListener. Callers start with executeQueryWithKind,
 * executeCommand or executeQueryDialog, which call setQueryParams first to derive queryCode and
 * usesBraceKeys. Brace-form codes go through executeBraceQuery, showQueryConditionDialog and
 * buildCommandFromLayout; bracket-form codes go through executeBracketQuery, buildQueryLayout and
 * confirmQuery. Both paths end in processParameterCommand2, processCommand2 and
 * dispatchSubCommand. The market fields, activity and accountsObject are static and shared by
 * every instance.
 */
package com.drateto.securities.accounts;

import app.util.CertSignFacade;
import app.util.DebugLog;
import app.util.PrefStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.ca.ui.QueryHost;
import app.ca.ui.RequestCallback;
import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Device;
import com.drateto.securities.object.OrderSettings;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DatePickerDialog2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Holds per-query state in instance fields, while the market selection and the activity are
 * static, so a new instance or a setMarketIndex call changes what every other instance and outside
 * reader sees.
 */
public class AccountDialog implements QueryHost{
	//交易列表
	public static boolean hasAllAccounts;
	
	//交易使用的市場代號
	public static int marketIndex = -1;
	/**
	 * The MARK entry at marketIndex, "HK" when the index is past the end or no MARK list exists,
	 * and "" when marketIndex is -1.
	 */
	public static String marketCode = "";
	/**
	 * When true, buildQueryLayout forces defaultMarket and disables the market spinner so the user
	 * cannot change it.
	 */
	public static boolean hasSetMark;

    /**
     * Read only by buildQueryLayout, and only while hasSetMark is true.
     */
    public static String defaultMarket = "HK";
    /**
     * Consulted only when hasSetMark is false; it lets the saved order-settings market be chosen
     * if feature 21 is enabled for the broker.
     */
    public static boolean autoSelectSavedMarket = true;
    /**
     * Copied from marketCode on every setMarketIndex call and on every matching or clearing
     * selectMarket call.
     */
    public static String selectedMarketCode = "";

    /**
     * Set by executeQueryDialog only when a non-empty value is passed and never cleared here, so a
     * later call without a value reuses the last one as the "FBSurlcallappPARAM" replacement in
     * processCommand2.
     */
    public static String fbsUrlParam;

    /**
     * Static, so each constructor overwrites it for all instances; the static getCurrentQueryType
     * also needs it set before it can open preferences.
     */
    private static Activity activity;
    /**
     * Static and overwritten by each constructor; read by the static getCurrentQueryType and by
     * processParameterCommand2 when it has to look up a linked function.
     */
    private static AccountsObject accountsObject;
    private final String command = "";
    /**
     * Account-data spec set through setCommandParams: entries separated by ";", each a bracketed,
     * comma-separated field list whose last field is the default value used by buildResultCommand.
     */
    private String commandParams;

    private String queryKind;
    /**
     * The full command code from setQueryParams; processParameterCommand2 falls back to it as the
     * command template when no command is passed.
     */
    private String queryParam;
    /**
     * Last built "tag:value@" string, produced by the callback path of showQueryConditionDialog
     * and rewritten by buildResultCommand.
     */
    private String queryResult;

    /**
     * Built by buildQueryLayout and read by confirmQuery and the query-type listener through fixed
     * view ids: 0 account spinner, 1 text field, 2 second spinner, 3 start-date row, 4 end-date
     * row.
     */
    private LinearLayout queryLayout;
    private TextView startDateText;
    private TextView endDateText;
    /**
     * pickYear, pickMonth and pickDay hold the last date picked in either picker; pickMonth is the
     * zero-based Calendar month, so updateDateDisplay adds 1 before showing it.
     */
    private int pickYear;
    private int pickMonth;
    private int pickDay;
    /**
     * startDate and endDate are kept as yyyyMMdd strings with no separators; confirmQuery sends
     * them as SDATE and EDATE and clears startDate afterwards.
     */
    private String startDate = "";
    private String endDate = "";

    /**
     * Query-type labels including any appended date options; the query-type listener compares the
     * chosen label with "選擇區間" and "指定日期" to decide which date rows to show.
     */
    private String[] rangeOptions = null;

    private ResultListener listener;
    private CancelListener cancelListener;
    private ConfirmListener confirmListener;
    private DialogInterface.OnKeyListener keyListener;
    /**
     * Position of the id-2 spinner at the last confirmQuery; processParameterCommand2 records it
     * in ACCInfo.accountsSaveSelectOld under the query kind.
     */
    private int selectedPosition = 0;
    /**
     * executeBracketQuery sends these parameters instead of an empty map when the map is not
     * empty.
     */
    private HashMap<String, String> cachedParams = new HashMap<String, String>();
    /**
     * When non-empty, the matching account is preselected and the dialog is skipped; every path
     * that uses it resets it to "" afterwards so the next query shows its dialog.
     */
    private String searchText = "";

    // Shows or hides the date rows depending on the chosen query type
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Reads the selection from the view with id 2 found from parent; when this listener
            // sits on the query-type spinner, which has id 2, that is the spinner itself.
            int selectedItemPosition = ((Spinner) parent.findViewById(2)).getSelectedItemPosition();
            if (rangeOptions != null) {
                View sdate = queryLayout.findViewById(3);
                View edate = queryLayout.findViewById(4);
                // Any label other than the two date options hides both rows and blanks both dates,
                // so confirmQuery then sends empty SDATE and EDATE values.
                if (!rangeOptions[selectedItemPosition].equals("選擇區間")
                        && !rangeOptions[selectedItemPosition].equals("指定日期")) {
                    if (sdate != null) {
                        sdate.setVisibility(View.GONE);
                    }
                    if (edate != null) {
                        edate.setVisibility(View.GONE);
                    }
                    startDate = "";
                    endDate = "";
                } else {
                    // Either date option shows the start row, filled from the saved start date
                    // when date search is enabled, otherwise from the current pick.
                    sdate.setVisibility(View.VISIBLE);
                    if (accInfo.isDateSearchEnabled()) {
                        updateDateText("S");
                    } else {
                        updateDateDisplay("S");
                    }
                    // The end-date row exists only when the range type allows a span (qDate 2 or
                    // 3); for a single date it is hidden and only the start row is used.
                    if (edate != null) {
                        TextView sdateTitle = (TextView) sdate.findViewById(ViewIds.tv_sdate_title);
                        // The single-date option relabels the start row and hides the end row; the
                        // range option restores the start title and shows the end row too.
                        if (rangeOptions[selectedItemPosition].equals("指定日期")) {
                            sdateTitle.setText("指定日期");
                            edate.setVisibility(View.GONE);
                        } else {
                            sdateTitle.setText("區間起日:");
                            edate.setVisibility(View.VISIBLE);
                            if (accInfo.isDateSearchEnabled()) {
                                updateDateText("E");
                            } else {
                                updateDateDisplay("E");
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    private View.OnClickListener startDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The picker opens on yesterday by default; Calendar.add rolls across month and year
            // ends, so on the first of a month it lands on the last day of the previous one.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -1);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog2 dialog = new DatePickerDialog2(activity, new DatePickerDialog2.OnDateSelectedListener() {
                @Override
                public void onDateChanged(CustomDatePicker picker, int selYear, int selMonth, int selDay) {
                    View edate = picker.findViewById(4);
                    // Stores the pick in the shared fields before updateDateDisplay reads them to
                    // build both the label and startDate.
                    pickYear = selYear;
                    pickMonth = selMonth;
                    pickDay = selDay;
                    updateDateDisplay("S");
                    // When an end row is found and hidden, as in single-date mode, the end date is
                    // set to the same pick so both dates match.
                    if (edate != null && edate.getVisibility() == View.GONE) {
                        updateDateDisplay("E");
                    }
                }
            }, year, month, day);
            // With date search enabled and a saved start date, the picker opens on that date
            // instead: the formatted "-"-separated parts give year, month and day, and the month
            // part is reduced by one because Calendar months are zero-based, so "05" becomes 4.
            if (accInfo.isDateSearchEnabled() && accInfo.getAccountSavedDate("S") != null) {
                String[] parts = AccountFilterHelper.formatDateString(accInfo.getAccountSavedDate("S")).split("-");
                dialog.setDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
                dialog.onDateUpdated(null, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
            }
            dialog.show();
        }
    };

    private View.OnClickListener endDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same default as the start picker: yesterday.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -1);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog2 dialog = new DatePickerDialog2(activity, new DatePickerDialog2.OnDateSelectedListener() {
                @Override
                public void onDateChanged(CustomDatePicker picker, int selYear, int selMonth, int selDay) {
                    // Updates only the end date, unlike the start picker, which may copy its pick
                    // into a hidden end row.
                    pickYear = selYear;
                    pickMonth = selMonth;
                    pickDay = selDay;
                    updateDateDisplay("E");
                }
            }, year, month, day);
            // Reopens on the saved end date when date search is enabled, with the same zero-based
            // month adjustment as the start picker.
            if (accInfo.isDateSearchEnabled() && accInfo.getAccountSavedDate("E") != null) {
                String[] parts = AccountFilterHelper.formatDateString(accInfo.getAccountSavedDate("E")).split("-");
                dialog.setDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
                dialog.onDateUpdated(null, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
            }
            dialog.show();
        }
    };

    private ITPLoginHelper loginHelper;
    private CertSignFacade certSignFacade;
    private AccountVariable accountVariable;
    public int queryIndex=0;
    private ACCInfo accInfo;
    private UserGroup userGroup;
    private Device device;
    private boolean isPad;
    private String queryCode;
    private boolean usesBraceKeys;
    private boolean singleMode;

    /**
     * Binds the dialog to the login helper's activity, which replaces the static activity for all
     * instances, and resets the per-query fields; setQueryParams must still run before any query
     * is executed.
     */
    public AccountDialog(ITPLoginHelper iTPLoginHelper, AccountsObject accountsObject,
                         AccountVariable variable){
        loginHelper = iTPLoginHelper;
        activity = iTPLoginHelper.getActivity();
        certSignFacade = new CertSignFacade();
        this.accountsObject = accountsObject;
        accountVariable = variable;
        queryIndex = 0;
        accInfo = ACCInfo.getInstance();
        userGroup = UserGroup.getInstance();
        device = iTPLoginHelper.isLoginInProgress() ? Device.phone : Device.pad;
        isPad = device.isPhone();
        queryCode = null;
        usesBraceKeys = false;
        singleMode = false;
        searchText = "";
    }

    public static int getMarketIndex() {
		return marketIndex;
	}
	
	/**
	 * Maps an index into TPParameters MARK to a market code; with three codes, index 1 gives the
	 * second code, index 5 falls back to "HK", and -1 clears the code to "".
	 */
	public static void setMarketIndex(int marketIndex) {
		AccountDialog.marketIndex = marketIndex;
		if (marketIndex != -1) {
			TPParameters tpParameters = TPParameters.getInstance();
			if (tpParameters.getMARK() != null && tpParameters.getMARK().length > 0) {
				if (marketIndex < tpParameters.getMARK().length) {
					AccountDialog.marketCode = tpParameters.getMARK()[marketIndex];
				} else {
					AccountDialog.marketCode = "HK";
				}
			} else {
				AccountDialog.marketCode = "HK";
			}
		} else {
			AccountDialog.marketCode = "";
		}
        selectedMarketCode = marketCode;
	}
	

	/**
	 * Selects a market by code, ignoring case; an empty code clears all three fields to "" and -1.
	 * An unmatched code leaves the state unchanged, and because the loop never breaks, the last of
	 * any duplicate matches wins. The stored code keeps the MARK list's own spelling.
	 */
	public static void selectMarket(String marketCode) {
		if (TextUtils.isEmpty(marketCode)) {
			AccountDialog.marketCode = "";
			AccountDialog.marketIndex = -1;
            selectedMarketCode = "";
			return;
		}
		final String[] sa = TPParameters.getInstance().getMARK();
		if (sa != null) {
			for (int i=0; i<sa.length; i++) {
				String m = sa[i];
				if (m.equalsIgnoreCase(marketCode)) {
					AccountDialog.marketIndex = i;
					AccountDialog.marketCode = m;
                    selectedMarketCode = m;
				}
			}
		}
	}

    /**
     * Reads the stored list-name bytes for the current broker and sub-broker, decodes them and
     * reshapes "code:name" pairs separated by commas into a "|"-separated list in parentheses, so
     * "A:x,B:y" becomes "(A:x|B:y)". Every entry must contain a ":", since both sides are indexed.
     */
    private static String buildListNameSuffix(Context context){
        String decoded = FileStorage.decodeUtf8Trimmed(PrefStore.readBytes(context, "LIST_NAME_"+
                ACCInfo.getInstance().getBrokerCode() + "_"+ACCInfo.getInstance().getSubBrokerCode()));
        String[] parts = decoded.split(",");
        String result		= "";
        for(String part : parts){
            String code = part.split(":")[0];
            String name = part.split(":")[1];
            result += code+":"+name+"|";
        }
        // The substring drops the "|" left after the last pair.
        return "(" + result.substring(0,result.length()-1) + ")";
    }

    /**
     * Derives a default type from which list the accounts object holds: a securities list gives
     * "證券"; otherwise a futures/options list gives "期權", a group list gives groupListCode, and
     * anything else gives electronicListCode. A value saved by saveQueryType overrides that
     * default.
     */
    public static String getCurrentQueryType() {
        String quType;
        if (accountsObject.getList() == null){
            if (accountsObject.getFoList() != null){
                quType="期權";
            } else if (accountsObject.getGList() != null) {
                quType=AccountHelper.groupListCode;
            } else {
                quType=AccountHelper.electronicListCode;
            }
        }else{
            quType="證券";
        }

        // The same "thi" name is used for both the preferences file and the entry, matching what
        // saveQueryType writes.
        EncryptedPreferences sp = new EncryptedPreferences(activity);
        sp.openPreferencesWithMode("thi", Context.MODE_PRIVATE);
        return sp.getString("thi", quType);
    }

    /**
     * For each content-description marker starting with "T", the marker's index is also the id of
     * its account spinner. The first item whose text, with "-" removed, contains searchText is
     * selected; item "123-4567" becomes "1234567", which matches search text "4567".
     */
    private void selectSearchItem(LinearLayout layout){

        int spinnerId;
        if(!TextUtils.isEmpty(getSearchText())){
            String[] ary = layout.getContentDescription().toString().split(",");

            for(int i = 0; i < ary.length; i ++){
                if(ary[i].startsWith("T")){
                    spinnerId=i;
                    Spinner spinner = (Spinner) layout.findViewById(spinnerId);
                    int adapterCount = spinner.getAdapter().getCount();
                    for(int j= 0; j< adapterCount; j++){
                        Object item =  spinner.getAdapter().getItem(j);
                        String spiAccount = item.toString().replace("-","").trim();
                        if(spiAccount.contains(searchText)){
                            spinner.setSelection(j);
                            break;
                        }
                    }
                }
            }
        }
    }

    //account search date save
    private void updateDateText(String strDataType){
        // Saved dates win only when a saved start date exists; otherwise both types fall back to
        // the current pick. With a saved start date but no saved end date, an "E" request leaves
        // the end row and endDate unchanged.
        if(accInfo.getAccountSavedDate("S")!= null) {
            if ("S".equals(strDataType)) {
                String sDate = AccountFilterHelper.formatDateString(accInfo.getAccountSavedDate("S"));
                // The date is padded with full-width spaces to match the layout that
                // updateDateDisplay produces.
                startDateText.setText("　" + sDate + "　");
                startDate = accInfo.getAccountSavedDate("S");
            }
            if ("E".equals(strDataType)) {
                if (accInfo.getAccountSavedDate("E") != null) {
                    String sDate = AccountFilterHelper.formatDateString(accInfo.getAccountSavedDate("E"));
                    endDateText.setText("　" + sDate + "　");
                    endDate = accInfo.getAccountSavedDate("E");
                }
            }
        }else{
            updateDateDisplay(strDataType);
        }
    }

    /**
     * Replaces each value in queryResult with the default from the entry at the same position in
     * commandParams. For example, commandParams "[a,b,X];[c,d,Y]" and queryResult "T1:1@T2:2" give
     * "T1:X@T2:Y@". queryResult must not have more segments than commandParams has entries.
     */
    public String buildResultCommand(){

        String resultCommand;
        if(!TextUtils.isEmpty(commandParams)){

            String[] command = commandParams.split(";");
            String[] commandText = new String[command.length];
            for(int i=0;i<command.length;i++){
                String[] ary = command[i].split(",");
                // The last comma field, with its closing "]" removed, is the entry's default
                // value.
                if(!TextUtils.isEmpty(ary[ary.length-1])) {
                    commandText[i] = ary[ary.length - 1].replace("]", "");
                }
            }

            if(!TextUtils.isEmpty(queryResult) && !TextUtils.equals(queryResult,"") ) {
                String[] queryResultArray = queryResult.split("@");

                //put queryResult
                resultCommand ="";
                for(int i= 0; i<queryResultArray.length;i++) {
                    // Keeps each segment up to and including its first ":" and appends the
                    // default; a segment without ":" keeps nothing before the default.
                    queryResultArray[i] = queryResultArray[i].substring(0, queryResultArray[i].indexOf(":") + 1) + commandText[i];
                    resultCommand+=(queryResultArray[i]+"@");
                }

                //put queryCfgResult
                AccountFilterHelper.putConfigValue("",resultCommand);

                //update queryResult
                queryResult = resultCommand;
            }
        }
        // When commandParams or queryResult is empty, the stored queryResult is returned
        // unchanged, which may be null.
        return queryResult;
    }

    public void setResultListener(ResultListener listener){
        this.listener = listener;
    }

    public void setSearchText(String searchText){
        this.searchText = searchText;
    }
    public void setCommandParams(String parameters){
        this.commandParams = parameters;

    }
    public void setCancelListener(CancelListener listener){
        this.cancelListener = listener;
    }
    public void setConfirmListener(ConfirmListener listener){
        this.confirmListener = listener;
    }

    /**
     * Builds the bracket-path condition form from the query code with its decimal suffix removed,
     * using the fixed view ids that confirmQuery reads. The branches cover 13/14/15 for account,
     * market and product; 17/18 for account and exchange or data; a general set for account, stock
     * code, query type, dates and currency; and 9 for users. Any other code yields an empty
     * layout.
     */
    private LinearLayout buildQueryLayout(String fullCq, List<AccountHelper.AccountEntry> accountEntries, final String queryKind) {
        String[] items;
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams spiParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout line1 = new LinearLayout(activity);
        line1.setOrientation(LinearLayout.HORIZONTAL);
        line1.setFocusable(true);
        line1.setFocusableInTouchMode(true);

        String[] accountList = AccountHelper.getAccountCodes(accountEntries);
        String cq= AccountHelper.removeDecimalPart(fullCq);
        // Codes 13 and 14 start with an account spinner from account group 2; 15 has no account
        // row and begins with the market row.
        if (cq.equals("13") || cq.equals("14") || cq.equals("15")) {
            if (cq.equals("13") || cq.equals("14")) {
                TextView textView = new TextView(activity);
                textView.setTextSize(0, loginHelper.getStatusCode("TEXT_SIZE"));
                textView.setText("\u5e33\u865f:");
                Spinner spinner = new Spinner(activity);
                spinner.setAdapter(createSpinnerAdapter(activity, accountList, !isPad));
                spinner.setSelection(userGroup.getCurrentIndexWithContext(activity, 2));
                spinner.setId(0);

                line1.addView(textView, tvParams);
                line1.addView(spinner, spiParams);
                linearLayout.addView(line1);
            }

            LinearLayout aLine = new LinearLayout(activity);
            TextView tv = new TextView(activity);
            tv.setText("\u5e02\u5834:");

            tv.setTextSize(0, loginHelper.getStatusCode("TEXT_SIZE"));

            // For 13, the text after "." in fullCq chooses the QData list and its title; "13.2"
            // gives "2", and a code without a dot uses "0".
            if (cq.equals("13")) {
                String m;
                if (fullCq.indexOf(".") != -1)
                    m = fullCq.substring(fullCq.indexOf(".") + 1);
                else {
                    m = "0";
                }

                items = TPParameters.getInstance().getQDataShow(m);
                tv.setText(TPParameters.getInstance().getQDataTitle(m) + ":");
            } else if (cq.equals("14") || cq.equals("15"))
                items = TPParameters.getInstance().getMARK_SHOW();
            else {
                items = null;
            }
            final Spinner spinner = new Spinner(activity);
            spinner.setAdapter(createSpinnerAdapter(activity, items,
                    !isPad));
            spinner.setId(2);
            // Market selection has layers: a forced default, or a saved market when that feature
            // is enabled, sets marketIndex first. The later setSelection calls override earlier
            // ones, ending with the search-cache index and then the saved per-kind index.
            if (AccountDialog.hasSetMark) {
                selectMarket(AccountDialog.defaultMarket);
                spinner.setEnabled(false);
            } else if(autoSelectSavedMarket){
                OrderSettings orderSettings = new OrderSettings(activity,ACCInfo.getInstance().getBrokerCode());
                if(orderSettings.isFeatureEnabled(21)) {
                    selectMarket(orderSettings.getMarket());
                }
            }
            if (AccountDialog.marketIndex != -1) {
                spinner.setSelection(AccountDialog.marketIndex);
            } else {
                spinner.setSelection(AccountHelper.getCountByKey(queryKind));
            }
            if (queryKind.equals("@QRYGSTK")) {
                spinner.setSelection(AccountDialog.marketIndex);
            }

            //dynamic set cache text
			if(!accInfo.goSearchItemText.equals("")){
				// goSearchMarketSelect is applied only while a cached search text exists; the
				// product field below clears that text, and only codes 14 and 15 build that field.
				spinner.setSelection(accInfo.goSearchMarketSelect);
			}
        
            //write save selected index
            if(accInfo.isSaveMarketSelection() &&(queryKind.contains("@W36")||queryKind.equals("@QRYGSTK"))){
                spinner.setSelection(AccountFilterHelper.getSavedIndex(queryKind));
                // Saves every later change of this spinner under queryKind, so the next dialog of
                // the same kind reopens on it.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        AccountFilterHelper.saveSelection(queryKind,spinner.getSelectedItemPosition());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
            }
            aLine.addView(tv, tvParams);
            aLine.addView(spinner, spiParams);
            linearLayout.addView(aLine);

            // Codes 14 and 15 add a product field with id 1; confirmQuery sends its text as
            // GSTOCKID for 14 and as STKID otherwise.
            if (cq.equals("14") || cq.equals("15")) {
                LinearLayout line = new LinearLayout(activity);
                TextView textView = new TextView(activity);
                textView.setText("\u5546\u54c1:");

                textView.setTextSize(0, loginHelper.getStatusCode("TEXT_SIZE"));

                EditText editText = new EditText(activity);
                if(!loginHelper.isLoginInProgress())
                    editText.setTextSize(0, loginHelper.getStatusCode("TEXT_SIZE"));
                editText.setSingleLine(true);
                editText.setId(1);
                editText.setHint("\u4e0d\u8f38\u5165\u70ba\u67e5\u8a62\u5168\u90e8");
                editText.setGravity(Gravity.CENTER);

                //dynamic set cache edittext
				if(!accInfo.goSearchItemText.equals("")){
					editText.setText(accInfo.goSearchItemText);
					// Clearing the cached text makes the cache a one-time prefill: the next dialog
					// shows the field empty again.
					accInfo.goSearchItemText="";
				}
                line.addView(textView, tvParams);
                line.addView(editText, spiParams);
                linearLayout.addView(line);
            }
        }
        else if (cq.equals("17") || cq.equals("18")){
            TextView textView = new TextView(activity);
            textView.setTextSize(0, loginHelper.getStatusCode("TEXT_SIZE"));
            textView.setText("\u5e33\u865f:");

            Spinner spinner = new Spinner(activity);
            spinner.setAdapter(createSpinnerAdapter(activity, accountList,
                    !isPad));
            spinner.setSelection(userGroup.getCurrentIndexWithContext(activity, 3));
            spinner.setId(0);
            line1.addView(textView, tvParams);
            line1.addView(spinner, spiParams);
            linearLayout.addView(line1);

            LinearLayout aLine = new LinearLayout(activity);
            TextView tv = new TextView(activity);
            tv.setText("");
            tv.setTextSize(0, loginHelper.getStatusCode("TEXT_SIZE"));
            int queryBy67010 = 0;
            if (cq.equals("18")) {
                String m;
                if (fullCq.indexOf(".") != -1)
                    m = fullCq.substring(fullCq.indexOf(".") + 1);
                else {
                    m = "0";
                }
                // For 18, the text after "." in fullCq chooses the QData list and title, as it
                // does for 13.
                items = TPParameters.getInstance().getQDataShow(m);
                tv.setText(TPParameters.getInstance().getQDataTitle(m) + ":");

            } else if (cq.equals("17")) {
                items = TPParameters.getInstance().getEMARK_SHOW();
                tv.setText("交易所:");
                // The stored value is the decimal text of the exchange index that confirmQuery
                // writes for code 17.
                final byte[] selectedExChg = PrefStore.readBytes(activity, "GO_QUERY_W67010");
                if (selectedExChg != null) {
                    queryBy67010 = Integer.parseInt(FileStorage.decodeUtf8Trimmed(selectedExChg));
                }

            }else
                items = null;
            Spinner aSpinner = new Spinner(activity);
            aSpinner.setAdapter(createSpinnerAdapter(activity, items,
                    !isPad));
            aSpinner.setId(2);
            aSpinner.setSelection(queryBy67010);
            aSpinner.setSelection(AccountHelper.getCountByKey(queryKind));

            aLine.addView(tv, tvParams);
            aLine.addView(aSpinner, spiParams);
            linearLayout.addView(aLine);
        }
        else if (cq.equals("20") || cq.equals("0") || cq.startsWith("1") || cq.equals("2")
                || cq.equals("3")|| cq.equals("6")|| cq.equals("7")|| cq.equals("8")) {

            TextView tv = new TextView(activity);
            tv.setTextSize(0, loginHelper.getStatusCode("TEXT_SIZE"));
            int selectIndex = 0;

            // The label and the remembered account index depend on the code: 16 and 19 use group
            // 3, 11 and 12 use group 2, 0/2/6/7/20 use group 0, and 1/3/8/10 use group 1. Any
            // other code that starts with "1" keeps index 0 and no label.
            if (cq.equals("16") || cq.equals("19")) {
                selectIndex = userGroup.getCurrentIndexWithContext(activity, 3);
                tv.setTextSize(0, loginHelper.getStatusCode("TEXT_SIZE"));
                tv.setText("\u5e33\u865f:");
            } else {
                if(cq.equals("11")||cq.equals("12")||cq.equals("13") || cq.equals("14") || cq.equals("15")){
                    selectIndex = userGroup.getCurrentIndexWithContext(activity, 2);
                    tv.setText("\u8907\u59d4\u8a17\u5e33\u865f:");

                }else if (cq.equals("20") || cq.equals("0") || cq.equals("2") || cq.equals("6") ||cq.equals("7") ) {
                    selectIndex = userGroup.getCurrentIndexWithContext(activity, 0);
                    tv.setText("\u8b49\u5238\u5e33\u865f:");
                }else if (cq.equals("1") || cq.equals("3") ||cq.equals("8") || cq.equals("10")){
                    selectIndex = userGroup.getCurrentIndexWithContext(activity, 1);
                    tv.setText("\u671f\u6b0a\u5e33\u865f:");
                }

            }

            // Clamps a remembered index to the last account, so 5 accounts with a stored 7 select
            // 4. An empty list leaves 0 unchanged but turns any larger value into -1.
            if (selectIndex >= accountList.length) {
                if (selectIndex != 0) {
                    selectIndex = accountList.length - 1;
                }
            }

            Spinner spinner = new Spinner(activity);
            spinner.setAdapter(createSpinnerAdapter(activity, accountList, !isPad));
            spinner.setSelection(selectIndex);
            spinner.setId(0);

            line1.addView(tv, tvParams);
            line1.addView(spinner, spiParams);
            linearLayout.addView(line1);

            // Codes 6 and 7 add a stock-code field with id 1 that accepts at most six digits;
            // confirmQuery sends its text as STKID.
            if (cq.equals("6") || cq.equals("7")) {
                LinearLayout aLine = new LinearLayout(activity);

                TextView aTv = new TextView(activity);
                aTv.setText("股票代號:");
                aTv.setTextSize(0, loginHelper.getStatusCode("TEXT_SIZE"));
                EditText editText = new EditText(activity);
                editText.setSingleLine(true);
                editText.setId(1);
                if(!isPad)
                    editText.setTextSize(0, loginHelper.getStatusCode("TEXT_SIZE"));
                
                editText.setHint("全部查詢");
                editText.setGravity(Gravity.CENTER);
                editText.setMaxLines(1);
                editText.setEllipsize(TextUtils.TruncateAt.START);
                editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
                editText.setKeyListener(PrefStore.getDigitKeyListener());

                aLine.addView(aTv, tvParams);
                aLine.addView(editText, spiParams);
                linearLayout.addView(aLine);
            }

            if(AccountHelper.isSpecialAccountType(cq)){//查詢
                LinearLayout aLine = new LinearLayout(activity);

                TextView aTv = new TextView(activity);
                aTv.setText(ACCInfo.getLabel("ACCOUNTS_QTYPE_TEXT"));
                aTv.setTextSize(0, loginHelper.getStatusCode("TEXT_SIZE"));

                // The query-type list is chosen by the text after "." in fullCq, defaulting to
                // "0".
                String m="0";


                if (fullCq.indexOf(".") != -1) {
                    int i = fullCq.indexOf(".");
                    m = fullCq.substring(i + 1);
                }
                items = TPParameters.getInstance().getQTypeShow(m);

                // The suffix must be numeric because it is passed to parseInt. qDate 1 adds a
                // single-date option, 2 adds a range option, and 3 adds both after the normal
                // query types.
                int qDate = TPParameters.getInstance().getQDate(Integer.parseInt(m));
                // The appended labels are exactly the strings the query-type listener checks. For
                // example, items "A","B" with qDate 3 become the four options
                // "A","B","指定日期","選擇區間".
                if(qDate!=0 && AccountHelper.isSpecialAccountType(cq)) {
                    StringBuffer aBuffer = new StringBuffer();
                    if (items != null) {
                        for (int i = 0; i < items.length; i++) {
                            aBuffer.append(items[i]);
                            aBuffer.append(",");
                        }
                    }
                    if(qDate==2)
                        aBuffer.append("選擇區間");
                    else if(qDate==1)
                        aBuffer.append("指定日期");
                    else if(qDate==3)
                        aBuffer.append("指定日期,選擇區間");
                    items = aBuffer.toString().split(",");

                    rangeOptions = items;
                }else{
                    rangeOptions = items;
                }
                Spinner aSpinner = new Spinner(activity);
                aSpinner.setAdapter(createSpinnerAdapter(activity, items,
                        !isPad));
                // This listener shows or hides rows 3 and 4 as the query type changes; both rows
                // start hidden.
                aSpinner.setOnItemSelectedListener(itemSelectedListener);
                aSpinner.setId(2);
                aSpinner.setSelection(AccountHelper.getCountByKey(queryKind));

                aLine.addView(aTv, tvParams);
                aLine.addView(aSpinner, spiParams);
                linearLayout.addView(aLine);


                // The initial pick is today shifted by the first cached "Account_Query_Check_Day"
                // value when that format check passes, so -7 starts a week back; otherwise the
                // offset is 0 and the pick is today.
                int int_GetDays = 0;
                if(loginHelper.checkAccountFormat("Account_Query_Check_Day"))
                    int_GetDays = Integer.parseInt(((String[])loginHelper.getCachedData("Account_Query_Check_Day"))[0]);

                // Range types add start and end rows with ids 3 and 4, each with its own picker
                // button. Both start hidden and are revealed only by the query-type listener.
                if(AccountHelper.isSpecialAccountType(cq) && (qDate==2 || qDate==3)){
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, int_GetDays);
                    pickYear = c.get(Calendar.YEAR);
                    pickMonth = c.get(Calendar.MONTH);
                    pickDay = c.get(Calendar.DAY_OF_MONTH);

                    View sdate = LayoutInflater.from(activity).inflate(
                            LayoutIds.account_sdate, null);

                    startDateText = (TextView) sdate.findViewById(ViewIds.tv_sdate_data);
                    sdate.setId(3);
                    if(accInfo.isDateSearchEnabled()){
                        updateDateText("S");
                    }else
                        updateDateDisplay("S");
                    Button sdateBtn = (Button) sdate.findViewById(ViewIds.btn_sdate);

                    sdateBtn.setOnClickListener(startDateClickListener);
                    sdate.setVisibility(View.GONE);



                    View edate = LayoutInflater.from(activity).inflate(
                            LayoutIds.account_edate, null);
                    endDateText = (TextView) edate.findViewById(ViewIds.tv_edate_data);
                    edate.setId(4);
                    if(accInfo.isDateSearchEnabled()){
                        updateDateText("E");
                    }else
                        updateDateDisplay("E");
                    Button edateBtn = (Button) edate.findViewById(ViewIds.btn_edate);
                    edateBtn.setOnClickListener(endDateClickListener);

                    TextView sdateTitle = (TextView) sdate.findViewById(ViewIds.tv_sdate_title);
                    TextView edateTitle = (TextView) edate.findViewById(ViewIds.tv_edate_title);

                    startDateText.setTextSize(0, loginHelper.getStatusCode("ICON_TEXT_SIZE"));
                    endDateText.setTextSize(0, loginHelper.getStatusCode("ICON_TEXT_SIZE"));
                    sdateTitle.setTextSize(0, loginHelper.getStatusCode("TEXT_SIZE"));
                    edateTitle.setTextSize(0, loginHelper.getStatusCode("TEXT_SIZE"));
                    sdateBtn.setTextSize(0, loginHelper.getStatusCode("ICON_TEXT_SIZE"));
                    edateBtn.setTextSize(0, loginHelper.getStatusCode("ICON_TEXT_SIZE"));

                    edate.setVisibility(View.GONE);
                    linearLayout.addView(sdate);
                    linearLayout.addView(edate);
                }else if(AccountHelper.isSpecialAccountType(cq) && (qDate ==1)){//指定日期
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, int_GetDays);
                    pickYear = c.get(Calendar.YEAR);
                    pickMonth = c.get(Calendar.MONTH);
                    pickDay = c.get(Calendar.DAY_OF_MONTH);

                    View sdate = LayoutInflater.from(activity).inflate(
                            LayoutIds.account_sdate, null);
                    startDateText = (TextView) sdate.findViewById(ViewIds.tv_sdate_data);
                    TextView sdateTitle = (TextView) sdate.findViewById(ViewIds.tv_sdate_title);
                    sdateTitle.setText("指定日期");
                    sdate.setId(3);
                    updateDateDisplay("S");
                    Button sdateBtn = (Button) sdate.findViewById(ViewIds.btn_sdate);

                    sdateBtn.setOnClickListener(startDateClickListener);

                    sdate.setVisibility(View.GONE);
                    linearLayout.addView(sdate);
                    endDate = startDate;
                }
            }
            // Code 8 adds a currency spinner with id 2, whose list is chosen by the suffix after
            // "."; confirmQuery turns the chosen label into a CURR id.
            if (cq.equals("8")) { //幣別

                LinearLayout aLine = new LinearLayout(activity);

                TextView aTv = new TextView(activity);
                aTv.setText("幣別:");
                aTv.setTextSize(0, loginHelper.getStatusCode("TEXT_SIZE"));
                String m="0";

                if (fullCq.indexOf(".") != -1) {
                    int i = fullCq.indexOf(".");

                    m = fullCq.substring(i + 1);

                }

                items = TPParameters.getInstance().getCurrShow(m);

                Spinner aSpinner = new Spinner(activity);
                aSpinner.setAdapter(createSpinnerAdapter(activity, items,!isPad));
                aSpinner.setId(2);
                aSpinner.setSelection(AccountHelper.getCountByKey(queryKind));

                aLine.addView(aTv, tvParams);
                aLine.addView(aSpinner, spiParams);
                linearLayout.addView(aLine);
            }
        }
        else if (cq.equals("9")) {
            TextView textView = new TextView(activity);
            textView.setText(ACCInfo.getLabel("LOGIN_TITLE1"));
            textView.setTextSize(0, loginHelper.getStatusCode("TEXT_SIZE"));

            String[] userNames = this.userGroup.getUserNames();
            if (userNames != null && accInfo.isHidePersonalId()) {
                for (int i = 0; i < userNames.length; i++) {
                    userNames[i] = PrefStore.maskPersonalId(userNames[i]);
                }
            }
            Spinner spinner = new Spinner(activity);
            spinner.setAdapter(createSpinnerAdapter(activity, userNames,
                    !isPad));
            spinner.setId(0);

            line1.addView(textView, tvParams);
            line1.addView(spinner, spiParams);
            linearLayout.addView(line1);
        }
        return linearLayout;
    }

    /**
     * Runs the dialog flow with no URL parameter, so fbsUrlParam keeps its previous value.
     */
    public void executeCommand(String queryKind, String commandCode, String extraCode, String command) {
        executeQueryDialog(queryKind, commandCode, extraCode, command, null);
    }

    /**
     * setQueryParams must run first, because both the empty-code check and the brace/bracket
     * choice read the fields it sets. A non-null extraCode dispatches the stored query data for
     * queryKind at once and shows no dialog.
     */
    public void executeQueryDialog(String queryKind, String commandCode, String extraCode, String command, String  fbsUrlParamCall) {
        setQueryParams(queryKind, commandCode);

        String param = fbsUrlParamCall;

        if(!TextUtils.isEmpty(param) ){
            fbsUrlParam = param;
        }

        if (extraCode != null) {
            dispatchSubCommand(userGroup.getQueryData().get(queryKind), true);
            return;
        }

        // An empty queryCode means commandCode held no bracketed value, and the query cannot build
        // its "{code}" or "[code]" key.
        if (TextUtils.isEmpty(this.queryCode))
            throw new NullPointerException(
                    "queryKind is null , setupQueryDialogInfo() must called before executeQuery()! ");

        // Brace-form codes use the generic filter layout from the account-variable spec;
        // bracket-form codes use the layout built by buildQueryLayout.
        if (this.usesBraceKeys){
          executeBraceQuery(this.queryCode, queryKind, extraCode, command);
        }else
            executeBracketQuery(this.queryCode, queryKind, extraCode, command);
    }



    /**
     * KPPARAM 2 skips every dialog and sends the command at once; for brace codes the formatted
     * account list is substituted. KPPARAM 1 first looks for stored query data under a composite
     * key; a hit is passed on as extraCode with the key as kind, so executeQueryDialog dispatches
     * it without a dialog.
     */
    public void executeQueryWithKind(String kind, String commandCode, String command) {
        setQueryParams(kind, commandCode);
        if (TPParameters.getInstance().getKPPARAM() == 2) {
            // The arguments shift by one here: queryCode becomes runCommandWithParam's
            // commandCode, and the original commandCode becomes the command text it processes.
            runCommandWithParam(usesBraceKeys ? 1 : 0, kind, queryCode, commandCode);
            return;
        }
        String sb = null;
        if (TPParameters.getInstance().getKPPARAM() == 1) {
            String key = AccountHelper.buildQueryKey(kind, commandCode);
            if (userGroup.getQueryData().containsKey(key)) {
                sb = userGroup.getQueryData().get(key);
                kind = key;
            }
        }
        executeCommand(kind, commandCode, sb, command);
    }

    /**
     * Maps the code to an account group the same way saveDefaultQueryType does, defaulting to 0.
     * It then selects every account of that group whose key, with its "-" removed, equals
     * searchText; key "12-345" matches search text "12345". Each key must contain a "-".
     */
    public void selectMatchingItem(String inputCq) {
        UserGroup userGroup = UserGroup.getInstance();
        int accountStackCode;
        if (inputCq.equals("0") || inputCq.equals("2") ||inputCq.equals("6")|| inputCq.equals("7") || inputCq.equals("20"))
            accountStackCode = 0;
        else if (inputCq.equals("1") || inputCq.equals("3") ||inputCq.equals("8")||inputCq.equals("10"))
            accountStackCode = 1;
        else if (inputCq.equals("11") || inputCq.equals("12") || inputCq.equals("13") || inputCq.equals("14") || inputCq.equals("15"))
            accountStackCode = 2;
        else if (inputCq.startsWith("16") || inputCq.startsWith("17") || inputCq.startsWith("18") || inputCq.equals("19"))
            accountStackCode = 3;
        else
            accountStackCode = 0;

        List<UserDetailInfo> detailInfos = userGroup.getDetailsByType(activity, accountStackCode);
        for (UserDetailInfo info : detailInfos) {
            String[] ary = info.getAccountKey().split("-");
            if (searchText.equals(ary[0] + ary[1])) {
                userGroup.selectDetailById(accountStackCode, ary[0], ary[1]);
            }
        }
    }

    private String getSearchText(){
        return searchText;
    }

    /**
     * Writes the same "thi" entry that getCurrentQueryType reads, so the next default type lookup
     * returns this value.
     */
    public void saveQueryType(String qType) {
        EncryptedPreferences sp = new EncryptedPreferences(activity);
        sp.openPreferencesWithMode("thi", Context.MODE_PRIVATE);
        sp.putString("thi", qType);
    }

    /**
     * Uses the same grouping as selectMatchingItem, but a code outside the four groups saves
     * nothing and keeps the previous type.
     */
    public void saveDefaultQueryType(final String cq){
        if (cq.equals("0") || cq.equals("2") ||cq.equals("6")||cq.equals("7") || cq.equals("20")) {
            saveQueryType("證券");
        } else if (cq.equals("1") || cq.equals("3")|| cq.equals("8") || cq.equals("10")) {
            saveQueryType("期權");
        } else if (cq.equals("11") || cq.equals("12")|| cq.equals("13") || cq.equals("14") || cq.equals("15")) {
            saveQueryType(AccountHelper.groupListCode);
        } else if (cq.startsWith("16") || cq.startsWith("17") || cq.startsWith("18") || cq.equals("19")) {
            saveQueryType(AccountHelper.electronicListCode);
        }
    }

    public AccountVariable getAccountVariable(){
        return accountVariable;
    }
    public void setAccountVariable(AccountVariable variable){
        accountVariable = variable;
    }
    //Tool
    protected ArrayAdapter<String> createSpinnerAdapter(Context context, final String[] items, boolean isTwoPane) {
        ArrayAdapter<String> adapter;
        if(ACCInfo.getInstance().getBrokerCode().equals("CBS")){
            if (isTwoPane) {
                adapter = new AccountSpinnerAdapter(context,
                        LayoutIds.spinner_textview_pad, items);
                adapter.setDropDownViewResource(LayoutIds.spinner_drop_textview_pad);
            } else {
                adapter = new AccountSpinnerAdapter(context,
                        LayoutIds.spinner_textview, items);
                adapter.setDropDownViewResource(LayoutIds.spinner_drop_textview);
            }
        }else {

            if (isTwoPane){
                adapter = new ArrayAdapter<String>(context, LayoutIds.spinner_textview_pad, items);
                adapter.setDropDownViewResource(LayoutIds.spinner_drop_textview_pad);
            }
            else {
                adapter = new ArrayAdapter<String>(context,
                        LayoutIds.spinner_textview_small, items);
                adapter.setDropDownViewResource(LayoutIds.spinner_drop_textview);
            }

        }

        return adapter;
    }

    /**
     * Forces executeBracketQuery to treat the next query as SINGLE, skipping the condition dialog.
     */
    public void setSingleMode(boolean isSingle){
        singleMode = isSingle;
    }

    /**
     * Shows the filter dialog for commandParams with empty code fields and returns the built
     * string through callback; nothing happens when commandParams is empty.
     */
    public void showConditionDialog(ResultCallback callback) {
        if(!TextUtils.isEmpty(commandParams))
            this.showQueryConditionDialog(commandParams,"","","",callback);
    }

    /**
     * Ignores null or empty commands; otherwise gives the listener both the full command and the
     * version with its function prefix stripped.
     */
    public void dispatchSubCommand(String command, boolean flag) {
        DebugLog.log("subStart() == " + command);
        if(command != null && !command.equals("")){
            String result = AccountFilterHelper.stripFunctionPrefix(command);
            if (listener != null) listener.onSubCommand(command, result);
        }
    }

    /**
     * Adds the fixed replacements (URL parameter and the HKT, SST and UST values of
     * accountVariable) to the caller's map and has PrefStore expand the template. The listener
     * receives both texts before the result is returned.
     */
    public String processCommand2(String command,	HashMap<String, String> param){
        HashMap<String,String> hashMap = new HashMap<String,String>();
        hashMap.put("FBSurlcallappPARAM",fbsUrlParam);
        hashMap.put("HKT",accountVariable.getHkt());
        hashMap.put("SST",accountVariable.getSst());
        hashMap.put("UST",accountVariable.getUst());

        String rtnCommand = PrefStore.replaceCommandParams(activity, command, param, accountVariable.primaryValue, accountVariable.secondaryValue, accountVariable.extraValue, hashMap);

        if(listener != null){
            listener.onCommandProcessed(command,rtnCommand);
        }
        DebugLog.log("AccountDialog::processCommand() after == " + rtnCommand);

        return rtnCommand;
    }


    /**
     * With a callback, the built string goes to the callback, a null dialog is passed on, and
     * spinner selections are kept. Without one, the real dialog is passed on and
     * AccountFilterHelper spinner selections are cleared after OK or cancel. The positional
     * arguments reach buildCommandFromLayout as cq, commandCode and commandText.
     */
    private void showQueryConditionDialog(final String accountData, final String cq, final String commandText, final String s, final ResultCallback callback) {
        final LinearLayout linearLayout = AccountFilterHelper.buildFilterLayout(activity, loginHelper, accountData, cq,
                commandText,loginHelper.getStatusCode("TEXT_SIZE"), !isPad, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if(callback != null){
            TextView title = new TextView(activity);
            title.setText("查詢條件");
            if (!isPad) {
                title.setTextSize(0, loginHelper.getStatusCode("ICON_TEXT_SIZE"));
                title.setPadding(10, 10, 0, 10);
                title.setTextColor(Color.WHITE);
            } else {
                title.setTextSize(0, loginHelper.getStatusCode("TABLE_TEXT_SIZE"));
                title.setPadding(10, 10, 0, 10);
                title.setTextColor(Color.WHITE);
            }

            builder.setCustomTitle(title)
                    .setView(linearLayout)
                    .setPositiveButton(ACCInfo.getLabel("OK"), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            // The dialog argument is null here, so a ConfirmListener in this path
                            // receives a null dialog.
                            queryResult = buildCommandFromLayout(linearLayout, accountData, null, cq, commandText, s);

                            callback.onResult(queryResult);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(ACCInfo.getLabel("CANCEL"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Both the button and a back-cancel report notifyCancel as true in
                            // this dialog.
                            onDialogCancelled(dialog);
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    onDialogCancelled(dialog);
                }
            });

            if (keyListener != null) {
                builder.setOnKeyListener(keyListener);
            }
            // Pending search text skips the dialog: the matching account is preselected and the
            // command is built from a dialog that is never displayed.
            if (!TextUtils.isEmpty(getSearchText())) {
                selectSearchItem(linearLayout);
                searchText = "";
                queryResult = buildCommandFromLayout(linearLayout, accountData, builder.create(), cq, commandText, s);
                callback.onResult(queryResult);
            } else if (linearLayout != null) {
                builder.show();
            }
        }else {
            TextView title = new TextView(activity);
            title.setText("查詢條件");
            if (!isPad) {
                title.setTextSize(0, loginHelper.getStatusCode("ICON_TEXT_SIZE"));
                title.setPadding(10, 10, 0, 10);
                title.setTextColor(Color.WHITE);
            } else {
                title.setTextSize(0, loginHelper.getStatusCode("TABLE_TEXT_SIZE"));
                title.setPadding(10, 10, 0, 10);
                title.setTextColor(Color.WHITE);
            }
            builder.setCustomTitle(title)
                    .setView(linearLayout)
                    .setPositiveButton(ACCInfo.getLabel("OK"), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            buildCommandFromLayout(linearLayout, accountData, dialog, cq,
                                    commandText, s);
                            AccountFilterHelper.clearSpinnerSelections();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(ACCInfo.getLabel("CANCEL"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onDialogCancelled(dialog);
                            AccountFilterHelper.clearSpinnerSelections();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    onDialogCancelled(dialog);
                    AccountFilterHelper.clearSpinnerSelections();
                }
            });

            if (keyListener != null) {
                builder.setOnKeyListener(keyListener);
            }
            if (!TextUtils.isEmpty(getSearchText())) {
                selectSearchItem(linearLayout);
                // The no-callback search path also stores the default query type derived from
                // queryCode before building.
                saveDefaultQueryType(AccountHelper.removeDecimalPart(this.queryCode));
                searchText = "";
                buildCommandFromLayout(linearLayout, accountData, builder.create(), cq, commandText, s);
            } else if (linearLayout != null) {
                builder.show();
            }
        }
    }

    /**
     * Each ";" entry has its brackets removed and is split on commas; the parenthesised text in
     * the fourth field is the account type. Returns true if any entry's type is exactly "S|F", so
     * "[a,b,c,X(S|F)]" gives true. Every entry needs at least four fields and a parenthesised
     * type.
     */
    public Boolean containsFuturesType(String inputAccData){
        Boolean hasFuture = false;
        String[] strAry = inputAccData.split(";");
        String[] accData;
        for (int i = 0; i < strAry.length; i++) {
            strAry[i] = strAry[i].replace("[", "");
            strAry[i] = strAry[i].replace("]", "");
            accData = strAry[i].split(",");
            String acc = accData[3];
            String type = acc.substring(acc.indexOf("(") + 1,
                    acc.indexOf(")"));

            if(type.equals("S|F")){
                hasFuture=true;
            }
        }
        return hasFuture;
    }
    /**
     * Reports notifyCancel as true, unlike the bracket dialog's Cancel button, which passes false.
     */
    private void onDialogCancelled(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onCancelled(dialog, true);
        }
        dialog.dismiss();
    }

    /**
     * Turns the filter layout into a "tag:value@" string. Each content-description marker's index
     * is also the id of its view: T is an account spinner, C a code field, L a market, D a date
     * type and F a futures choice. The result is stored under the "{code}" or "[code]" key, saved
     * as config under commandCode, reported to the ConfirmListener and processed unless a futures
     * request took over.
     */
    private String buildCommandFromLayout(LinearLayout linearLayout, String aquireResult,
                                          DialogInterface dialog, String cq, String commandCode, String commandText) {
        boolean delaySend = false;
        hasAllAccounts = false;

        String[] accountData = aquireResult.split(";");
        String[] eachAccountData;
        String marketIndex = "";
        for (int j = 0; j < accountData.length; j++) {
            // Drops the first and last characters of each entry, which are its enclosing brackets,
            // before splitting the fields.
            String acc = accountData[j].substring(1, accountData[j].length() - 1);
            eachAccountData = acc.split(",");
            String accountDetail = eachAccountData[1];
            // Remembers the first field of the entry whose label contains "市場"; an L view whose
            // tag equals it also updates the global market index.
            if (accountDetail.contains("市場")) {
                marketIndex=String.valueOf(eachAccountData[0]);
            }
        }

        HashMap<String, String> strHashMap = new HashMap<String, String>();
        StringBuffer commandData = new StringBuffer();

        String[] strAry = linearLayout.getContentDescription().toString().split(",");
        String standardIndex;
        int spinnerId;

        for (int i = 0; i < strAry.length; i++) {
            if (strAry[i].startsWith("T")) {
                spinnerId=i;

                String choosedText = ((Spinner) linearLayout.findViewById(spinnerId))
                        .getSelectedItem().toString();

                // When account names are shown, the query type is saved from accountVariable's
                // list type or, failing that, from the "(…)" part of the marker; marker "T(S|F)"
                // saves "證券".
                if (accInfo.isShowAccName()||accInfo.use7003Name||accInfo.use7005Name) {

                    if(!TextUtils.isEmpty(accountVariable.getListType())) {
                        if (accountVariable.getListType().equals("LIST")) {
                            saveQueryType("證券");
                        } else if (accountVariable.getListType().equals("FOLIST")) {
                            saveQueryType("期權");
                        } else if (accountVariable.getListType().equals("GLIST")) {
                            saveQueryType(AccountHelper.groupListCode);
                        } else if (accountVariable.getListType().equals("ELIST")) {
                            saveQueryType(AccountHelper.electronicListCode);
                        } else if (accountVariable.getListType().equals("ILIST")){
                            saveQueryType("基金");
                        }
                    }else {

                        String headerType = strAry[i].substring(strAry[i].indexOf("(") + 1, strAry[i].indexOf(")"));

                        if (headerType.equals("S") || headerType.equals("S|F") || headerType.equals("S|ALL") || headerType.equals("T")){
                            saveQueryType("證券");
                        } else if(headerType.equals("F")){ //單一期權
                            saveQueryType("期權");
                        } else if (headerType.equals("E")) {
                            saveQueryType(AccountHelper.electronicListCode);
                        } else if (headerType.equals("G")){
                            saveQueryType(AccountHelper.groupListCode);
                        } else if (headerType.equals("I")){
                            saveQueryType("基金");
                        }
                    }
                }

                //get commandText
                String tag = (String) linearLayout.findViewById(spinnerId).getTag();

                // "全部" expands each "S|ALL" entry by the list name before its ":": ALLS is group
                // 0, ALLF 1, ALLG 2, ALLE 3, ALLI 6 and any other name 5. Every account in that
                // group is joined as "bid_ac|bid_ac", so two accounts give "B1_A1|B2_A2". Each
                // non-empty list adds its own segment under the same tag.
                if(choosedText.equals("全部")){
                    String[] temp = aquireResult.split(";");
                    for (int j = 0; j < temp.length; j++) {
                        String detail = temp[j].replace("[", "");
                        detail = detail.replace("]", "");
                        String[] item = detail.split(",");
                        String acc = item[3];
                        String typeStr = acc.substring(acc.indexOf("(") + 1,
                                acc.indexOf(")"));
                        StringBuffer tmp=new StringBuffer();
                        if (typeStr.startsWith("S|ALL")){
                            String[] typeSet = typeStr.split("\\|");
                            String[]listName=typeSet[1].split(":");
                            if(listName != null && listName.length > 1) {
                                int typeGet = -1;
                                if (listName[0].equals("ALLS")) {
                                    typeGet = 0;
                                } else if(listName[0].equals("ALLF")) {
                                    typeGet = 1;
                                } else if(listName[0].equals("ALLG")) {
                                    typeGet = 2;
                                } else if(listName[0].equals("ALLE")) {
                                    typeGet = 3;
                                } else if(listName[0].equals("ALLI")) {
                                    typeGet = 6;
                                }else {
                                    typeGet = 5;
                                }

                                List<UserDetailInfo> uDetails = userGroup.getDetailsOfTypeAll(typeGet);
                                if (uDetails != null) {
                                    for (int k = 0; k < uDetails.size(); k++) {
                                        if(k==0) {
                                            tmp.append(uDetails.get(k).getBid() + "_" + uDetails.get(k).getAc());
                                        }else {
                                            tmp.append("|" + uDetails.get(k).getBid() + "_" + uDetails.get(k).getAc());
                                        }
                                    }
                                }
                            }
                        }
                        if(!TextUtils.isEmpty(tmp)) {
                            hasAllAccounts = true;
                            commandData.append(tag);
                            commandData.append(":");
                            commandData.append(tmp);
                            commandData.append("@");
                        }
                    }
                }else{
                    // A specific account is looked up by spinner position in the detail array of
                    // the current query type, so the spinner order must match that array.
                    standardIndex=((Spinner)linearLayout.findViewById(spinnerId)).getSelectedItemPosition()+"";

                    int listType=0;
                    String quType = getCurrentQueryType();
                    if (quType.equals("證券")) {
                        // Securities accounts that also have a futures entry use group 4 rather
                        // than 0, both here and when selecting the account below.
                        if (containsFuturesType(aquireResult))
                            listType = 4; // 證券架構+期貨
                        else
                            listType = 0;// 證券架構
                    } else if (quType.equals("期權")) {
                        listType = 1;
                    }else if (quType.equals(AccountHelper.groupListCode)){
                        listType=2;
                    }else if (quType.equals(AccountHelper.electronicListCode)){
                        listType=3;
                    }else if(quType.equals("基金")) {
                        listType = 6;
                    }else{
                        listType=5;
                    }

                    UserDetailInfo[] details = userGroup.getDetailArray(activity,listType);
                    String accountKey = details[Integer.parseInt(standardIndex)].getAccountKey();
                    String[] splitKey = accountKey.split("-");
                    String keyCode = splitKey[0];

                    // With branch names shown, the key code is replaced by the value that
                    // AccountFilterHelper finds in the spinner's content description for this
                    // account.
                    if (accInfo.isShowBranchName()){
                        keyCode = AccountFilterHelper.findAccountValue(linearLayout.findViewById(spinnerId).getContentDescription().toString(),
                                splitKey[0] , splitKey[1]);
                    }

                    if (quType.equals("證券")) {

                        if (containsFuturesType(aquireResult))
                            userGroup.selectDetailById(4, keyCode, splitKey[1]);// 證券架構+期貨
                        else
                            userGroup.selectDetailById(0, keyCode, splitKey[1]);

                    } else if (quType.equals("期權")) {
                        userGroup.selectDetailById(1, keyCode, splitKey[1]);
                    }else if(quType.equals(AccountHelper.groupListCode)){
                        userGroup.selectDetailById(2, keyCode, splitKey[1]);
                    }else if (quType.equals(AccountHelper.electronicListCode)){
                        userGroup.selectDetailById(3, keyCode, splitKey[1]);
                    }else if(quType.equals("基金")) {
                        userGroup.selectDetailById(6, keyCode, splitKey[1]);
                    }else{
                        userGroup.selectDetailById(5, keyCode, splitKey[1]);
                    }

                    // The key code and account are joined with no separator, so key code "9A" and
                    // account "1234" give "tag:9A1234@".
                    commandData.append(tag);
                    commandData.append(":");
                    commandData.append(keyCode);
                    commandData.append(splitKey[1]);
                    commandData.append("@");
                }
            } else if (strAry[i].equals("C")) { //股票代號
                spinnerId=i;
                String tag = (String) linearLayout.findViewById(spinnerId).getTag();

                // An empty code field falls back to its hint, except when the hint equals the one
                // prompt literal compared below, in which case the value stays empty.
                String txt=((EditText) linearLayout.findViewById(spinnerId)).getText().toString();
                if(TextUtils.isEmpty(txt)) {
                    String hint = ((EditText) linearLayout.findViewById(spinnerId)).getHint().toString();
                    if(!TextUtils.equals(hint, "\u8acb\u8f38\u5165\u80a1\u7968\u4ee3\u78bc"))
                        txt = hint;
                }
                commandData.append(tag);
                commandData.append(":");
                commandData.append(txt);
                commandData.append("@");
            } else if (strAry[i].equals("L")) { // 市場
                spinnerId=i;
                String tag = (String) linearLayout.findViewById(spinnerId).getTag();
                // The view's content description lists market codes. The index comes from a
                // spinner position, or from a numeric hint on a text view, with 0 when the hint
                // cannot be parsed. An index of -1 is treated as 0 both for the global update and
                // for the value sent.
                String[] mStr=linearLayout.findViewById(spinnerId).getContentDescription().toString().split(",");
                int selectedIndex = 0;
                View view = linearLayout.findViewById(spinnerId);
                if(view instanceof Spinner) {
                    selectedIndex = ((Spinner) view).getSelectedItemPosition();
                } else if(view instanceof TextView) {
                    try {
                        selectedIndex = Integer.parseInt(((TextView) view).getHint().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        selectedIndex = 0;
                    }
                }

                if(tag.equals(marketIndex)) {
                    AccountDialog.setMarketIndex(TPParameters.getInstance().indexOfMark(mStr[selectedIndex == -1 ? 0 : selectedIndex]));
                }
                commandData.append(tag);
                commandData.append(":");
                if(selectedIndex == -1) {
                    selectedIndex = 0;
                }
                commandData.append(mStr[selectedIndex]);
                commandData.append("@");
            }
            else if (strAry[i].equals("D")) {
                spinnerId=i;
                String tag = (String) linearLayout.findViewById(spinnerId).getTag();
                String sdate="",edate="";
                int flag=0; //0: no startdate picker and enddatepicker 1: has startdate picker  2: has enddatepicker
                // The tag's first character is used as a view id: a tag starting with "A" looks
                // for the start-date text at id 65, the end-date text at 66, and checks visibility
                // at 67 and 68.
                int dateViewId = tag.charAt(0);

                if(linearLayout.findViewById(dateViewId) != null) {
                    // "-" separators are removed, so a "yyyy-MM-dd" label becomes "yyyyMMdd".
                    sdate=((TextView) linearLayout.findViewById(dateViewId)).getText().toString()
                            .replace("-", "").replace(" ","").replace("-", "");
                    flag=1;
                }

                if(linearLayout.findViewById(dateViewId + 1) != null) {
                    edate=((TextView) linearLayout.findViewById(dateViewId + 1)).getText().toString()
                            .replace("-", "").replace(" ","").replace("-", "");
                    flag=2;
                }
                String[] mStr=linearLayout.findViewById(spinnerId).getContentDescription().toString().split(",");
                int timePos=((Spinner)linearLayout.findViewById(spinnerId)).getSelectedItemPosition();

                // Options without "$" are sent as they stand. A "$" option sends the start date
                // when only a start view exists and id+2 is visible, or "start.end" when an end
                // view exists and id+3 is visible; otherwise nothing is appended for this tag.
                if(!mStr[timePos].contains("$"))//no datepicker
                {
                    commandData.append(tag);
                    commandData.append(":");
                    commandData.append(mStr[timePos]);
                    commandData.append("@");
                }
                else if(flag==1 &&mStr[timePos].contains("$") &&linearLayout.findViewById(dateViewId+2).getVisibility()==View.VISIBLE) {
                    commandData.append(tag);
                    commandData.append(":");
                    commandData.append(sdate);
                    commandData.append("@");
                }
                else if(flag==2 && mStr[timePos].contains("$")) {
                    if (linearLayout.findViewById(dateViewId+3).getVisibility()==View.VISIBLE){
                        commandData.append(tag);
                        commandData.append(":");
                        commandData.append(sdate);
                        commandData.append(".");
                        commandData.append(edate);
                        commandData.append("@");
                    }
                }


                // Dates are remembered for the next dialog only when both are non-empty.
                if(accInfo.isDateSearchEnabled()) {
                    if (!"".equals(sdate) && !"".equals(edate)) {
                        accInfo.putAccountSavedDate("S", sdate);
                        accInfo.putAccountSavedDate("E", edate);
                    }
                }
            }

            else if(strAry[i].equals("F")){//期貨帳號
                String isFuture = "";
                String compareText = "C:3";
                // The futures request is sent only when earlier segments contain "C:3"; its index
                // is the spinner position plus one.
                if(commandData.toString().contains(compareText) ) {
                    isFuture = String.valueOf(((Spinner)linearLayout.findViewById(i)).getSelectedItemPosition()+1);

                    String acctData = commandData.toString();
                    String futureCommand = usesBraceKeys ? ("{"+queryCode+"}") : ("["+queryCode+"]");

                    // The activity must implement RequestCallback; setting delaySend leaves the
                    // processing of this command to that request instead of the local call below.
                    strHashMap.put(futureCommand, acctData);
                    ((RequestCallback)activity).send(isFuture,commandText,futureCommand,strHashMap,commandCode,this);
                    delaySend = true;
                }
            }
        }
        // The key uses the same "{…}" or "[…]" form as the command template, so the collected data
        // replaces that marker when the command is processed.
        strHashMap.put(usesBraceKeys ? ("{"+queryCode+"}") : ("["+queryCode+"]"), commandData.toString());

        AccountFilterHelper.putConfigValue(commandCode, commandData.toString());

        if (confirmListener != null) {
            confirmListener.onDialogConfirmed(dialog,cq, commandCode, usesBraceKeys);
        }

        if (!delaySend) {
            processParameterCommand2(commandText, strHashMap, commandCode);
        }
        return commandData.toString();
    }

    /**
     * For brace codes, the formatted account list from the account-variable spec is substituted
     * under "{code}"; bracket codes are processed with an empty map. It also sets queryCode, which
     * later key building uses.
     */
    private void runCommandWithParam(int itemValue, String queryKind, String commandCode, String commandText) {
        this.queryCode = commandCode;
        HashMap<String , String> hashMap = new HashMap<String, String>();
        TPParameters stParameters = TPParameters.getInstance();
        if(itemValue == 1){
            String item = AccountHelper.formatAccountList(stParameters.getAccVarNew(commandCode));
            hashMap.put("{" + commandCode + "}" , item);
        }
        dispatchSubCommand(processCommand2(commandText, hashMap), true);
    }

    /**
     * Must run before a query executes: queryCode is the bracketed value taken from commandCode,
     * and usesBraceKeys is true only when commandCode starts with "{".
     */
    private void setQueryParams(String queryKind, String commandCode) {
        this.queryKind = queryKind;
        this.queryParam = commandCode;
        queryCode = AccountHelper.extractBracketValue(commandCode);
        usesBraceKeys = commandCode.startsWith("{");
    }

    /**
     * Formats the shared pick for display and storage; pickMonth 2 and pickDay 5 show as
     * "yyyy-03-05" and store as "yyyy0305". Any type other than "S" or "E" changes nothing.
     */
    private void updateDateDisplay(String strDataType) {
        String target = "";
		String targetE = "";
        
		if((pickMonth+1)<10){
			target = "0"+String.valueOf((pickMonth+1));
		}else{
			target = String.valueOf((pickMonth+1));
		}
		if(pickDay<10){
			targetE = "0"+String.valueOf(pickDay);
		}else{
			targetE = String.valueOf(pickDay);
		}
		
        if(strDataType.equals("S")){
        	startDateText.setText("　"+pickYear+"-"+((pickMonth+1)<10?("0"+(pickMonth+1)):(pickMonth+1))+"-"+(pickDay<10?("0"+pickDay):pickDay)
            		+"　");
        	startDate = pickYear+target+targetE;
        }
        else if(strDataType.equals("E")){
        	endDateText.setText("　"+pickYear+"-"+((pickMonth+1)<10?("0"+(pickMonth+1)):(pickMonth+1))+"-"+(pickDay<10?("0"+pickDay):pickDay)
        			+"　");
        	endDate = pickYear+target+targetE;
        }
    }

    /**
     * The account-variable spec for queryCode becomes the filter definition. kind and command are
     * passed on so that buildCommandFromLayout receives kind as its commandCode, which it uses as
     * the config key and as the kind in processParameterCommand2.
     */
    private void executeBraceQuery(String queryCode, String kind, String data, String command) {
        if (data != null) {
            String accountListing = userGroup.getQueryData().get(kind);
            if (!TextUtils.isEmpty(accountListing)) {
                dispatchSubCommand(accountListing, true);
                return;
            }
        }

        String item = TPParameters.getInstance().getAccVarNew(queryCode);
        // insert the saved list names after the "K" marker
        if (item.contains("[F,自選")) {
            // The list-name suffix is inserted right after the first "K" in the spec.
            int aIndex = item.indexOf("K");
            item = new StringBuilder(item).insert(aIndex+1, buildListNameSuffix(activity)).toString();
        }
        showQueryConditionDialog(item, queryCode, kind, command, null);
    }

    private void executeBracketQuery(final String cq, final String kind, final String extraCode, final String command) {
        if (extraCode != null) {
            final String accountListing = userGroup.getQueryData().get(kind);
            if (!TextUtils.isEmpty(accountListing)) {
                dispatchSubCommand(accountListing, true);
                return;
            }
        }

        final String status;
        if (singleMode) {
            status = "SINGLE";
        } else {
            status = AccountHelper.getAccountStatus(cq, usesBraceKeys);
        }

        final String newCq = AccountHelper.removeDecimalPart(cq);
        // The suffix after "." selects parameter lists; "13.2" gives "2", and a code without a dot
        // gives "0".
        final String queryExCode = cq.indexOf(".") > -1 ? cq.substring(cq.indexOf(".") + 1) : "0";

        if (status.equals("SINGLE") || kind.equals("@OPENCA")) {
            if (!TextUtils.isEmpty(getSearchText())) {
                selectMatchingItem(newCq);
                // Clears the search text in the no-dialog path so the next query is not affected.
                searchText = "";
            }
            HashMap<String, String> param = new HashMap<String, String>();
            if (!cachedParams.isEmpty()) {
                processParameterCommand2(command, cachedParams, kind);
            } else {
                processParameterCommand2(command, param, kind);
            }
        } else if (status.equals("NO_ACCOUNT")) {
            String noAccountHint = AccountHelper.getNoAccountMessage(newCq);
            if (listener != null) {
                listener.onError( noAccountHint);
            }
        } else {
            final List<AccountHelper.AccountEntry> accountEntries = AccountHelper.getAccountEntries(activity, newCq);

            if (accountEntries.isEmpty()) {
                if (listener != null) {
                    listener.onError(AccountHelper.getNoAccountMessage(newCq));
                }
                return;
            }
            if (!TextUtils.isEmpty(getSearchText())) {
                selectMatchingItem(newCq);
            }

            // The layout is built while searchText is still set, so confirmQuery below reads the
            // selections made by selectMatchingItem.
            queryLayout = buildQueryLayout(cq, accountEntries, kind);

            TextView title = new TextView(activity);
            title.setText("查詢條件");
            if (!isPad) {
                AccountHelper.setTextStyle(title, loginHelper.getStatusCode("ICON_TEXT_SIZE"));
            } else {
                AccountHelper.setTextStyle(title, loginHelper.getStatusCode("TABLE_TEXT_SIZE"));
            }

            // With pending search text, confirmQuery runs with a null dialog, so no
            // ConfirmListener call is made and the dialog is never shown.
            if (!TextUtils.isEmpty(getSearchText())) {
                confirmQuery(null, accountEntries, newCq, queryExCode, kind, command);
                searchText = "";
                return;
            }
				
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCustomTitle(title).setView(queryLayout).setPositiveButton(ACCInfo.getLabel("OK"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            confirmQuery(dialog, accountEntries, newCq, queryExCode, kind, command);
                        }
                    }).setNegativeButton(ACCInfo.getLabel("CANCEL"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (cancelListener != null) {
                        // The Cancel button reports notifyCancel as false, while a back-cancel
                        // reports true.
                        cancelListener.onCancelled(dialog, false);
                    }
                    dialog.dismiss();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (cancelListener != null) {
                        cancelListener.onCancelled(dialog, true);
                    }
                    dialog.dismiss();
                }
            });

            if (keyListener != null) {
                builder.setOnKeyListener(keyListener);
            }

            builder.show();
        }
    }
	
    /**
     * Fits each item's text to the screen width, starting from a scaled size of 18, and applies a
     * custom font for one broker code; the context must be an Activity because it is cast for the
     * size calculations.
     */
    public class AccountSpinnerAdapter extends ArrayAdapter<String> {
        private Context context;
        private String[] items;


        public AccountSpinnerAdapter(Context context, int resourceId,
                                     String[] objects) {
            super(context, resourceId, objects);
            this.context = context;
            this.items = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {

            // A new row view is inflated only when none is passed in for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        LayoutIds.spinner_drop_textview, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(ViewIds.sp_drop_text);
            AccountFilterHelper.fitTextSize(text, items[position], (int)AccountFilterHelper.getScreenWidth((Activity)context), AccountFilterHelper.getScaledSize((Activity)context,18));
            if (ACCInfo.getInstance().getBrokerCode().equals("CBS")){
                AccountFilterHelper.applyCustomFont(context, text);
            }

            return super.getDropDownView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        LayoutIds.spinner_textview, parent, false);

            }
            TextView text = (TextView) convertView.findViewById(ViewIds.sp_text);

            AccountFilterHelper.fitTextSize(text, items[position], (int)AccountFilterHelper.getScreenWidth((Activity)context), AccountFilterHelper.getScaledSize((Activity)context,18));
            if (ACCInfo.getInstance().getBrokerCode().equals("CBS")){
                AccountFilterHelper.applyCustomFont(context, text);
            }

            return convertView;
        }
    }

    /**
     * Reads the id-0 spinner to record the chosen account per code, the id-1 view for GSTOCKID,
     * QDATA or STKID, and the id-2 spinner for CURR, QDATA, exchange, MARK or QTYPE. It then adds
     * SDATE and EDATE, clears startDate and processes the command with these parameters.
     */
    protected void confirmQuery(DialogInterface dialog, List<AccountHelper.AccountEntry> accountEntries, String cq, String queryExCode, String kind, String command) {
        HashMap<String, String> param = new HashMap<String, String>();

        if (queryLayout != null && queryLayout.findViewById(0) != null) {
            int position = ((Spinner) queryLayout.findViewById(0)).getSelectedItemPosition();

            String quType = getCurrentQueryType();
            // Maps the query type to an account group: securities 0, futures/options 1, group 2,
            // electronic 3, "基金" 6 and anything else 5; unlike buildCommandFromLayout, securities
            // with futures are not moved to group 4 here.
            int quKind = quType.equals("證券") ? 0 :
                    (quType.equals("期權") ? 1 :
                            (quType.equals(AccountHelper.groupListCode) ? 2 :
                                    ((quType.equals(AccountHelper.electronicListCode)) ? 3 : ((quType.equals("基金")) ? 6 : 5))));
            UserDetailInfo[] aDetails = userGroup.getDetailArray(activity,
                    quKind);
            String strAccount = aDetails[position].getAccountKey();

            AccountHelper.setAccountSelection(strAccount, cq);
        }

        if (queryLayout != null && queryLayout.findViewById(1) != null) {
            if (cq.equals("14")) {
                param.put("GSTOCKID", ((EditText) queryLayout.findViewById(1)).getText().toString());
            } else if (cq.equals("20")) {
                param.put("QDATA", TPParameters.getInstance().getQData(queryExCode).get(((Spinner) queryLayout.findViewById(1)).getSelectedItemPosition()));
            } else {
                String strInput = ((EditText) queryLayout.findViewById(1)).getText().toString();
                // For one broker code, typed text equal to "全部查詢" is sent as an empty STKID.
                if(accInfo.getBrokerCode().equals("GCSC") && ((EditText) queryLayout.findViewById(1)).getText().toString().equals("全部查詢")) {
                    strInput = "";
                } 
                param.put("STKID",strInput);

            }
        }

        Spinner spinner = null;
        if (queryLayout != null) {
            spinner = (Spinner) queryLayout.findViewById(2);
        }
        if (spinner != null) {
            if (cq.equals("8")) { //幣別
                String[] aList = TPParameters.getInstance().getCurrShow(queryExCode);

                // The trimmed currency label is looked up in CURR and then CURR2; a label found in
                // neither sends a null CURR.
                String strTemp = aList[spinner.getSelectedItemPosition()].trim();
                String currId= TPParameters.getInstance().getCURR().get(strTemp);
                if(currId==null)
                    currId= TPParameters.getInstance().getCURR2().get(strTemp);

                param.put("CURR",currId);
            } else if (cq.equals("13")) {
                param.put("QDATA", spinner.getSelectedItem().toString());
            } else if (cq.equals("18")) {
                param.put("QDATA", spinner.getSelectedItem().toString());
            } else if (cq.equals("17")){
                TPParameters stParameters = TPParameters.getInstance();
                int queryBy67010 = spinner.getSelectedItemPosition();
                // Saves the chosen exchange index as text, which buildQueryLayout reads back for
                // code 17, and sets the matching EMARK code.
                PrefStore.writeBytes(activity, "GO_QUERY_W67010", FileStorage.encodeUtf8(Integer.toString(queryBy67010)));
                stParameters.setEMARK_CODE(stParameters.getEMARK()[queryBy67010]);
            } else if (cq.equals("14")) {
                String[] aList = TPParameters.getInstance().getMARK();
                int indexCode = spinner.getSelectedItemPosition();
                // A position past the MARK list clears the market index, and then the first MARK
                // code is sent; with three codes, position 3 sends MARK[0].
                if(indexCode >= aList.length) {
                    AccountDialog.setMarketIndex(-1);
                }
                else {
                    AccountDialog.setMarketIndex(indexCode);
                }
                param.put("MARK", aList[AccountDialog.getMarketIndex() == -1 ? 0 : AccountDialog.getMarketIndex()]);
            } else {
                param.put("QTYPE", spinner.getSelectedItem().toString());
            }
            selectedPosition = spinner.getSelectedItemPosition();
        }
    // Choosing the single-date option copies the start date into endDate before the EDATE checks.
    if((param.get("QTYPE") != null) && param.get("QTYPE").equals("指定日期"))
        endDate = startDate;
        

        // The start date is cleared only after the end-date checks below have used it.
        if (!startDate.equals("")) {
            param.put("SDATE", startDate);
			// qDate 1 means a single date, so EDATE is set to the start date as well.
			int aQDate = TPParameters.getInstance().getQDate(Integer.parseInt(queryExCode));
			if(aQDate == 1)
               param.put("EDATE", startDate);
        } else {
            param.put("SDATE", "");
        }
        if (queryLayout != null && queryLayout.findViewById(4) != null) {
            // For one broker code, when both dates are set and the code is 2 or 7, EDATE is added
            // only if validateDateRange returns false; in every other case EDATE is endDate. Other
            // brokers send endDate or "".
            if(accInfo.getBrokerCode().equals("GCSC")){
                if((startDate.length()>0) && (endDate.length()>0) && (cq.equals("2") || cq.equals("7"))) {
                    if (!AccountHelper.validateDateRange(activity, startDate, endDate)) {
                        param.put("EDATE", endDate);
                    }
                }else{
                    param.put("EDATE", endDate);
                }
            }else
            if (!endDate.equals("")) {
                param.put("EDATE", endDate);
            } else {
                param.put("EDATE", "");
            }
        } else {
            // Without an end row, EDATE is set to "" only when endDate is empty; otherwise it
            // keeps any value set by the qDate-1 step.
            if (endDate.equals("")) {
                param.put("EDATE", "");
            }
        }
        // Only startDate is cleared; endDate is kept until a later pick or selection changes it.
        startDate = "";



        if(accInfo.isDateSearchEnabled() && !"".equals(param.get("SDATE")) && !"".equals(param.get("EDATE"))){
            accInfo.putAccountSavedDate("S",param.get("SDATE"));
            accInfo.putAccountSavedDate("E", param.get("EDATE"));
        }

        // Notifies only when a real dialog exists, so the search-text path makes no confirm call.
        if (confirmListener != null && dialog != null) {
            confirmListener.onDialogConfirmed(dialog, queryCode, kind, usesBraceKeys);
        }

        processParameterCommand2(command, param, kind);
    }

    /**
     * notifyCancel is true for back-cancel and for the filter dialog's buttons, and false for the
     * bracket dialog's Cancel button.
     */
    public interface CancelListener{
        void onCancelled(DialogInterface dialog, boolean notifyCancel);
    }

    /**
     * onCommandProcessed comes from processCommand2, onError from the bracket path when there is
     * no account, and onSubCommand from dispatchSubCommand with the full and prefix-stripped
     * command.
     */
    public interface ResultListener{
        void onCommandProcessed(String command,String result);
        void onError(String msg);
        void onSubCommand(String command, String filterCommand);
    }

    /**
     * buildCommandFromLayout passes cq and its commandCode, while confirmQuery passes queryCode
     * and kind; isDynamicQuery carries usesBraceKeys in both.
     */
    public interface ConfirmListener{
        void onDialogConfirmed(DialogInterface dialog, String queryKind
                , String command, boolean isDynamicQuery);
    }

    /**
     * Receives the "tag:value@" string built from the filter layout.
     */
    public interface ResultCallback {
        void onResult(String result);
    }

    private void processParameterCommand2(String command, HashMap<String, String> param,String commandCodeByQueryKind){
        DebugLog.log("processParameterCommand() == " + command);
        try{
            if(command==null){
                if(TextUtils.isEmpty(queryParam))
                    command = accountsObject.getLinkFunc().get(commandCodeByQueryKind);
                else
                    command = queryParam;

            }
            // Under KPPARAM 1 an account prefix built from the command is part of the stored
            // query-data key; otherwise that part is "".
            String key3 = TPParameters.getInstance().getKPPARAM() == 1 ? AccountHelper.buildAccountPrefix(command) : "";
            String newCommand = processCommand2(command, param);
            // Under KPPARAM 1 with no kind, the kind is the text between the first "]" or "}" and
            // the first ",", with "FUN=" removed, so "[X]FUN=W1,…" gives "@W1".
            if( TPParameters.getInstance().getKPPARAM() == 1 && commandCodeByQueryKind.equals("") && newCommand.indexOf("]") > -1){
                commandCodeByQueryKind = "@" + newCommand .substring(newCommand.indexOf("]") + 1 , newCommand.indexOf(",")).replace("FUN=", "");               
            }else if(TPParameters.getInstance().getKPPARAM() == 1 && commandCodeByQueryKind.equals("") && newCommand.indexOf("}") > -1){
                commandCodeByQueryKind = "@" + newCommand .substring(newCommand.indexOf("}") + 1 , newCommand.indexOf(",")).replace("FUN=", "");
            }
            // "@W6601" is stored under "@QRYGSTK", so both kinds share the same saved data and
            // selection.
            if(commandCodeByQueryKind.equals("@W6601")){
                commandCodeByQueryKind = "@QRYGSTK";
            }
            
            AccountHelper.setQueryDataKey(commandCodeByQueryKind, key3, newCommand);
			// Selection positions are recorded only for bracket-form results; for one broker code,
			// each pair of related kinds shares a position, so choosing in one reopens the other
			// on the same entry.
			if(newCommand.indexOf("]") > -1) {
				if (ACCInfo.getInstance().getBrokerCode().equals("TSS") && (commandCodeByQueryKind.equals("@W3403") || commandCodeByQueryKind.equals("@W3004"))) {
					ACCInfo.accountsSaveSelectOld.put("@W3403", selectedPosition);
					ACCInfo.accountsSaveSelectOld.put("@W3004", selectedPosition);
				} else if (ACCInfo.getInstance().getBrokerCode().equals("TSS") && (commandCodeByQueryKind.equals("@W4005") || commandCodeByQueryKind.equals("@W40011"))) {
					ACCInfo.accountsSaveSelectOld.put("@W4005", selectedPosition);
					ACCInfo.accountsSaveSelectOld.put("@W40011", selectedPosition);
				} else {
					ACCInfo.accountsSaveSelectOld.put(commandCodeByQueryKind, selectedPosition);
				}
			}

            dispatchSubCommand(newCommand, true);
        }catch(Exception e) {
            e.printStackTrace();
            if(!commandCodeByQueryKind.equals("@TCS1")){
                loginHelper.setStatusText("["+commandCodeByQueryKind + "]參數處理異常，無法執行功能。");
            }
        }
    }
}
