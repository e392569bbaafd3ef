/*
 * Static helpers that turn account request codes (actype strings) into account lists, counts,
 * selections, keys and messages, reading the UserGroup and ACCInfo singletons and the two static
 * list codes below. getAccountStatus classifies a code and, for some codes with a single account,
 * calls selectSingleAccount, which calls UserGroup.selectDetailById. Certificate gating runs
 * verifyCertificate, getUserDetailInfo and hasDetailList, then on a missing certificate
 * showCaMissingDialog, whose buttons lead through CaMissingClickListener and CallbackClickListener
 * to AccountActionListener.onAction.
 */
package com.drateto.securities.accounts;

import app.util.CertSignFacade;
import app.util.DebugLog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class AccountHelper {
    /**
     * Mutable shared codes read by getGroupListName, getTradeListName and hasAccount; the branch
     * order in each decides which result wins if one of them equals a fixed code.
     */
    public static String groupListCode = "";
    public static String electronicListCode = "";

    public enum AccountType {
        Securities, FuturesOptions, Foundation, HongKangStock, OverSeasStock, OverSeasFutures, FundTrade;

        /**
         * Branches are tried in order and the first match wins; null comes back when none matches,
         * and a null code throws NullPointerException. Foundation and HongKangStock are never
         * returned from here.
         */
        public static AccountType fromCode(String currentAccountType) {
            AccountType accountType = null;
            if (currentAccountType.startsWith("") || currentAccountType.startsWith("") || currentAccountType.startsWith("")
                    || currentAccountType.startsWith("") || currentAccountType.startsWith("") || currentAccountType.startsWith("")
                    || currentAccountType.startsWith("")) {
                accountType = Securities;

            } else if (currentAccountType.startsWith("") || currentAccountType.startsWith("")) {
                accountType = FuturesOptions;
            } else if (currentAccountType.startsWith("")) {
                accountType = OverSeasStock;
            } else if (currentAccountType.startsWith("") || currentAccountType.startsWith("")) {
                accountType = OverSeasFutures;
            } else if (currentAccountType.startsWith("")) {
                accountType = FundTrade;
            }
            return accountType;
        }

    }

    /**
     * Pairs a code with a display name; getAccountEntries builds these and getAccountCodes reads
     * the names back.
     */
    public static class AccountEntry {
        public String code;
        public String name;
        public AccountEntry(final String code, final String name) {
            this.code = code;
            this.name = name;
        }

        @Override
        public String toString() {
            // Null fields print as empty text.
            return "" + (code==null?"":code) + "],[name:" + (name==null?"":name) + "]";
        }
    }

    public interface AccountActionListener {
        /**
         * The callback to handle the action.
         *
         * @param accountNO    The account number.
         * @param displayName  The account name.
         */
        void onAction(String accountNO, String displayName);
    }

    /**
     * Exact string match only, so "2.0" or " 2" are not special; a null actype throws
     * NullPointerException.
     */
    public static boolean isSpecialAccountType(String actype) {
        return actype.equals("2") || actype.equals("3") || actype.equals("7") || actype.equals("12")
                || actype.equals("19") || actype.equals("20");
    }

    public static int getCountByKey(String mKey) {
        // Reads the static map accountsSaveSelectOld after touching the ACCInfo singleton; a
        // missing key gives 0, otherwise the stored Integer is unboxed.
        ACCInfo.getInstance();
        return ACCInfo.accountsSaveSelectOld.get(mKey) != null ? ACCInfo.accountsSaveSelectOld.get(mKey) : 0;
    }

    /**
     * Example: with a prefix of "U1_B_9_" and AccountId "123" the key is "U1_B_9_123"; with no
     * prefix it is just the id.
     */
    public static String buildQueryKey(String AccountId, String actype) {
        StringBuffer key = new StringBuffer();
        String strPrefix = buildAccountPrefix(actype);
        if (!TextUtils.isEmpty(strPrefix)){
            key.append(strPrefix);
        }
        key.append(AccountId);
        return key.toString();
    }

    /**
     * Input is ';'-separated entries such as "[A,x,y,K(T),z]"; brackets are removed and each entry
     * split on ','. At least four fields are needed and param[3] must hold "(" and ")", or array
     * access or substring throws. Each entry yields param[0] + ":" + a value + "@", e.g. "A:...@",
     * where the value is picked by selectData (text before "(", here "K") and optionType (text
     * inside, here "T").
     */
    public static String formatAccountList(String st) {

        StringBuffer newAllAccountID = new StringBuffer();

        String[] ara = st.split(";");
        for (int j = 0; j< ara.length; j++) {
            String[] param = ara[j].replace("[", "").replace("]", "").split(",");
            String selectData = param[3].substring(0, param[3].indexOf("("));
            String optionType = param[3].substring(param[3].indexOf("(") + 1, param[3].indexOf(")"));
            newAllAccountID.append(param[0]);
            newAllAccountID.append(":");
            if (selectData.equals("")) {
                UserGroup usGroup = UserGroup.getInstance();

                // The current user's detail chosen by optionType is appended as its getBid() value
                // followed by its getAc() value, with no separator.
                if (optionType.equals("")) {
                    newAllAccountID.append(usGroup.getCurrentUser().getStockDetail().getBid());
                    newAllAccountID.append(usGroup.getCurrentUser().getStockDetail().getAc());
                } else if (optionType.equals("")) {
                    newAllAccountID.append(usGroup.getCurrentUser().getFuturesDetail().getBid());
                    newAllAccountID.append(usGroup.getCurrentUser().getFuturesDetail().getAc());
                } else if (optionType.equals("")) {
                    newAllAccountID.append(usGroup.getCurrentUser().getOptionDetail().getBid());
                    newAllAccountID.append(usGroup.getCurrentUser().getOptionDetail().getAc());
                } else if (optionType.equals("")) {
                    newAllAccountID.append(usGroup.getCurrentUser().getGoldDetail().getBid());
                    newAllAccountID.append(usGroup.getCurrentUser().getGoldDetail().getAc());
                }

            } else if (selectData.equals("")|| selectData.equals("")||selectData.equals("")) {
                newAllAccountID.append("");

            } else if (selectData.equals("")) {
                // Uses param[4] unless it is empty, else optionType up to its ":", which must
                // exist or substring(0, -1) throws; a fifth field is required either way.
                newAllAccountID.append(param[4].equals("") ? optionType.substring(0, optionType.indexOf(":")) : param[4]);

            } else if (selectData.equals("")) {
                // 只讀取欄位，不加入結果
                String accountName = param[4];
            } else {
                newAllAccountID.append("");
            }

            newAllAccountID.append("@");
        }

        return newAllAccountID.toString();
    }

    /**
     * Logs, then stores str under actype + queryStatus; a null or empty actype leaves just
     * queryStatus. Example: ("Q", "11", s) stores s under "11Q".
     */
    public static void setQueryDataKey(String queryStatus, String actype, String str) {
        DebugLog.log("SetQueryDataKey(" + queryStatus +"," + actype + ") == " + str);
        StringBuffer key = new StringBuffer();
        UserGroup usgroup = UserGroup.getInstance();
        if (!TextUtils.isEmpty(actype)){
            key.append(actype);
        }
        key.append(queryStatus);
        usgroup.putQueryData(key.toString(), str);
    }

    /**
     * Build the string array of account names from the given account entry list.
     * @param accounts  The target account list.
     * @return The account names.
     */
    public static String[] getAccountCodes(List<AccountEntry> accounts) {
        // Returns each entry's name, not its code, in list order; a null list throws
        // NullPointerException.
        if (accounts.isEmpty())
            return new String[0];

        String[] data = new String[accounts.size()];
        int i = 0;
        for (Iterator<AccountEntry> it = accounts.iterator(); it.hasNext();) {
            AccountEntry entry = it.next();
            data[i] = entry.name;
            i++;
        }
        return data;
    }

    /**
     * Returns "MULTI", "SINGLE", "NO_ACCOUNT" or "" for a request code, and may select an account
     * as a side effect through selectSingleAccount. A null or empty actype is read as "0", and the
     * decimal part is dropped, so "16.2" is handled as "16".
     */
    public static String getAccountStatus(String actype, boolean isMulti) {
        UserGroup usgroup = UserGroup.getInstance();
        String temp = TextUtils.isEmpty(actype) ? "0" : actype;

        // remove the decimal part.
        if (temp.indexOf(".") > -1) {
            temp = temp.substring(0, temp.indexOf("."));
        }

        // isMulti wins before any list lookup and without touching the selection.
        if (isMulti) {
            return TYPE_MULTI;
        }

        // A non-null list with one name auto-selects it; an empty array falls to MULTI like a
        // longer one.
        if (temp.startsWith("0")) {
            String[] userList = usgroup.getDetailNames(0);
            if (userList != null) {
                if (usgroup.getDetailNames(0).length == 1) {
                    temp = selectSingleAccount(0, userList[0]);
                } else {
                    temp = TYPE_MULTI;
                }
            } else {// 帳號列表爲null
                temp = TYPE_NO_ACCOUNT;
            }
            return temp;
        } else if (temp.equals("11") || temp.equals("12") || temp.equals("13") || temp.equals("14")) {
            String[] list = usgroup.getDetailNames(2);
            if (list != null) {
                // Only "11" auto-selects a lone account; "12" to "14" give MULTI even then.
                if (usgroup.getDetailNames(2).length == 1 && temp.equals("11")) {
                    temp = selectSingleAccount(2, list[0]);
                } else {
                    temp = TYPE_MULTI;
                }
            } else {
                // 帳號列表爲null
                temp = TYPE_NO_ACCOUNT;
            }
            return temp;
        } else if (temp.equals("16")
                || temp.startsWith("18")
                || temp.startsWith("19")) {
            String[] searchList = usgroup.getDetailNames(3);
            if (searchList == null) {
                temp = TYPE_NO_ACCOUNT;
            } else {
                // Checks the original actype, so a decimal part such as "18.1" skips
                // auto-selection. actype is non-empty here, since an empty one became "0".
                if (usgroup.getDetailNames(3).length == 1&&actype.indexOf(".") == -1) { // 帳號只有一筆的情況下
                    String result = selectSingleAccount(3, searchList[0]);
                    // The lone account is selected for "18..." and "19..." codes as well, yet only
                    // "16" reports SINGLE.
                    temp = temp.equals("16") ? result : TYPE_MULTI;
                } else {
                    temp = TYPE_MULTI;
                }
            }
            return temp;
        } else if (temp.startsWith("17")) {
            // Codes starting with "17" never auto-select: a null list gives NO_ACCOUNT and any
            // other result MULTI.
            if (usgroup.getDetailNames(3) == null) {
                return TYPE_NO_ACCOUNT;
            } else {
                temp = TYPE_MULTI;
            }
        } else if (temp.startsWith("1")) {
            String[] searchList = usgroup.getDetailNames(1);
            if (temp.startsWith("10")) {
                return TYPE_MULTI;
            }
            if (searchList == null) {
                return TYPE_NO_ACCOUNT;
            } else if (usgroup.getDetailNames(1).length == 1) { // 帳號只有一筆的情況下
                temp = selectSingleAccount(1, searchList[0]);
            } else {
                temp = TYPE_MULTI;
            }
            return temp;
        } else if (temp.startsWith("4")) {
            String[] list = usgroup.getDetailNames(4);
            if (list == null) {
                return TYPE_NO_ACCOUNT;
            } else if (usgroup.getDetailNames(4).length == 1) { // 帳號只有一筆的情況下
                temp = selectSingleAccount(4, list[0]);
            } else {
                temp = TYPE_MULTI;
            }
            return temp;
        } else if (temp.startsWith("9")) {
            // No selection is made here; the answer depends only on how many users the group
            // holds.
            if (usgroup.getGroup().size() == 1) {
                temp = TYPE_SINGLE;
            } else {
                temp = TYPE_MULTI;
            }
            return temp;
        } else if (temp.equals("")) {
            temp = TYPE_SINGLE;
        } else if (temp.startsWith("2")
                || temp.startsWith("3")
                || temp.startsWith("5")
                || temp.startsWith("6")
                || temp.startsWith("7")
                || temp.startsWith("8")) {
            temp = TYPE_MULTI;
        } else {
            // Codes matching no branch, e.g. "A1", give an empty result.
            temp = "";
        }

        return temp;

    }

    /**
     * acName must be "first-second": "123-4567" selects ("123", "4567") in the given list index; a
     * name without "-" throws ArrayIndexOutOfBoundsException. SINGLE is returned in every case
     * that does not throw.
     */
    private static String selectSingleAccount(int index, String acName) {
        String[] account = acName.split("[-]");;
        UserGroup usgroup = UserGroup.getInstance();
        usgroup.selectDetailById(index, account[0], account[1]);
        return TYPE_SINGLE;
    }

    /**
     * Maps actype to a UserGroup list index (0 to 3, else 5) and selects selectItem there, which
     * needs a "-" in selectItem except for "9..." codes, which select the whole text as a user
     * name. "16", "17" and "18" are prefix tests but "19" must match exactly, and unmatched codes
     * such as "20" go to index 5.
     */
    public static void setAccountSelection(String selectItem, String actype) {
        String[] accountArr = selectItem.split("-");
        UserGroup usgroup = UserGroup.getInstance();

        if (actype.equals("0")
                || actype.equals("2")
                || actype.equals("6")
                || actype.equals("7")) {
            usgroup.selectDetailById(0, accountArr[0], accountArr[1]);
        } else if (actype.equals("1") || actype.equals("3") || actype.equals("8") || actype.equals("10")) {
            usgroup.selectDetailById(1, accountArr[0], accountArr[1]);
        } else if (actype.equals("11") || actype.equals("12") || actype.equals("13")
                || actype.equals("14") || actype.equals("15")) {
            usgroup.selectDetailById(2, accountArr[0], accountArr[1]);
        } else if (actype.startsWith("16")||actype.startsWith("17")||actype.startsWith("18")||actype.equals("19")) {
            usgroup.selectDetailById(3, accountArr[0], accountArr[1]);
        } else if (actype.startsWith("9")) {
            usgroup.selectUserByName(5, selectItem);
        } else {
            usgroup.selectDetailById(5, accountArr[0], accountArr[1]);
        }
    }

    /**
     * Result values of getAccountStatus and selectSingleAccount.
     */
    private static final String TYPE_MULTI = "MULTI";
    private static final String TYPE_SINGLE = "SINGLE";
    private static final String TYPE_NO_ACCOUNT = "NO_ACCOUNT";

    /**
     * trMode 100057 or 100058 yields exactly 1. Otherwise each non-null list counts once, the
     * foreign lists only when isMultiSecurities() is false, and the two fund lists together at
     * most once, so the result is 0 to 5; e.g. only stock and fund-trade lists give 2.
     */
    public static int countValidAccounts(int trMode, AccountsObject accountsObject) {
        int count = 0;
        ACCInfo accInfo = ACCInfo.getInstance();

        boolean isNotQuerySettle = trMode != 100057
                && trMode != 100058;

        // Count the available account lists.
        if (isNotQuerySettle) {
            if (accountsObject.getStockAccounts() != null) {
                count++;
            }

            if (accountsObject.getFuturesAccounts() != null) {
                count++;
            }

            if ((accountsObject.getForeignStockAccounts() != null) && !accInfo.isMultiSecurities()) {
                count++;
            }

            if ((accountsObject.getForeignFuturesAccounts() != null) && !accInfo.isMultiSecurities()) {
                count++;
            }

            if ((accountsObject.getFundAccounts() != null) || (accountsObject.getFundTradeAccounts() != null)) {
                count++;
            }
        } else {
            if (trMode == 100057) {
                count++;
            }

            if (trMode == 100058) {
                count++;
            }
        }
        return count;
    }

    // 查詢區間不得超過180天
    public static boolean validateDateRange(Context ctx, String bgDate, String endDate) {
        Calendar bgCal = new GregorianCalendar(); // Start.
        Calendar edCal = new GregorianCalendar(); // End.

        SimpleDateFormat sdf = new SimpleDateFormat("");
        new GregorianCalendar();
        try {
            bgCal.setTime(sdf.parse(bgDate));
            edCal.setTime(sdf.parse(endDate));

            // Whole days by integer division of the millisecond gap by 86,400,000, truncated
            // toward zero: 180 days 23 hours gives 180 and returns false, 181 days returns true
            // with a toast. An end before the start is negative and returns false.
            int period = (int) ((edCal.getTimeInMillis() - bgCal.getTimeInMillis()) / (24 * 60 * 60 * 1000));
            if (period > 180) {
                Toast.makeText(ctx, "對帳單僅提供近六個月的查詢!", Toast.LENGTH_LONG).show();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // A date that fails to parse is logged and the method falls through to false.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Cuts at the first ".": "12.5" gives "12", ".5" gives "", text without "." comes back
     * unchanged; null throws NullPointerException.
     */
    public static String removeDecimalPart(String value) {
        String result = value;
        if (result.indexOf(".") > -1) {
            result = result.substring(0, result.indexOf("."));
        }
        return result;
    }

    // 取得中括號內容，輸入 a[abc]def, 則從 reqType 取得 "abc"
    public static String extractBracketValue(String reqType) {
        // Default "0" for null or empty input.
        String reqType2 = "0";
        if (reqType != null && !reqType.equals("")) {
            // "]" is looked for first, so braces are used only when there is no "]". Without "[",
            // indexOf gives -1 and the value starts at 0, so "ab]" gives "ab"; a "]" before the
            // "[" throws StringIndexOutOfBoundsException. Braces work the same way: "x{ 7 }" gives
            // "7".
            if (reqType.indexOf("]") != -1) {
                reqType2 = reqType
                        .substring(reqType.indexOf("[") + 1, reqType
                                .indexOf("]")).trim();
            } else if (reqType.indexOf("}") != -1) {
                reqType2 = reqType
                        .substring(reqType.indexOf("{") + 1, reqType
                                .indexOf("}")).trim();
            }
        }
        return reqType2;
    }

    /**
     * Return the account entries for the request code.
     *
     * @param actype    The request code.
     */
    public static List<AccountEntry> getAccountEntries(Context ctx, String actype) {
        UserGroup usgroup = UserGroup.getInstance();
        String[] accountList = null;
        String[] aliasList = null;
        if (actype.equals("0")
            || actype.equals("20")
            || actype.equals("2")
            || actype.equals("6")
            || actype.equals("7")) {
            accountList = usgroup.getDetailNamesWithContext(ctx, 0);
            aliasList = usgroup.getDetailNamesArray(ctx, 0);
        } else if (actype.equals("1") || actype.equals("3")
                || actype.equals("8") || actype.equals("10")) {
            accountList = usgroup.getDetailNamesWithContext(ctx, 1);
            aliasList = usgroup.getDetailNamesArray(ctx, 1);
        } else if (actype.equals("11") || actype.equals("12") || actype.equals("13")
                || actype.equals("14") || actype.equals("15")) {
            accountList = usgroup.getDetailNamesWithContext(ctx, 2);
            aliasList = usgroup.getDetailNamesArray(ctx, 2);
        } else if (actype.equals("16") || actype.equals("17") || actype.equals("18") || actype.equals("19")) {
            accountList = usgroup.getDetailNamesWithContext(ctx, 3);
            aliasList = usgroup.getDetailNamesArray(ctx, 3);
        } else if (actype.equals("9")) {
            // Code "9" uses user names as both code and name.
            accountList = usgroup.getUserNames();
            aliasList = usgroup.getUserNames();
        } else {
            accountList = null;
            aliasList = null;
        }

        // Codes come from getDetailNamesWithContext and names from getDetailNamesArray at the same
        // index; a null or shorter alias list gives "" names. Unknown codes or a null list give an
        // empty list, never null.
        ArrayList<AccountEntry> result = new ArrayList<>();
        if (accountList != null) {
            for (int i = 0, count = accountList.length; i < count; i++) {
                String code = accountList[i];
                String name = (aliasList != null && aliasList.length > i) ? aliasList[i] : "";
                result.add(new AccountEntry(code, name));
            }
        }
        return result;
    }

    /**
     * Return no account message by request code.
     *
     * @param reqType      The request code.
     * @return The no account message.
     */
    public static String getNoAccountMessage(String reqType) {
        // Starts from the general no-account message and overrides it for the same code groups
        // getAccountEntries uses; other codes such as "9" keep the general one.
        ACCInfo.getInstance();
        String msg = ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE");
        if (reqType.equals("0")
            || reqType.equals("20")
            || reqType.equals("2")
            || reqType.equals("6")
            || reqType.equals("7")) {
            msg = ACCInfo.getMessage("ERR_SULIST_NULL");
        } else if (reqType.equals("1")
                || reqType.equals("3")
                || reqType.equals("8")
                || reqType.equals("10")) {
            msg = ACCInfo.getMessage("ERR_FULIST_NULL");
        } else if (reqType.equals("11") || reqType.equals("12") || reqType.equals("13")
                || reqType.equals("14") || reqType.equals("15")) {
            msg = ACCInfo.getMessage("ERR_GULIST_NULL");
        } else if (reqType.equals("16")
                || reqType.equals("17")
                || reqType.equals("18")
                || reqType.equals("19")) {
            msg = ACCInfo.getMessage("ERR_EULIST_NULL");
        }
        return msg;
    }

    public static String buildAccountPrefix(String actype) {
        StringBuffer sbPrefix = new StringBuffer();
        UserInfo currentUser = UserGroup.getInstance().getCurrentUser();

        // Branches are tried in order and only the first match is used; its detail yields
        // getUserId(), getBid() and getAc() joined and followed by "_", e.g. "U1_B_9_". No match
        // or a null detail gives "".
        if (actype.contains("") && actype.contains("")) {
            UserDetailInfo object = currentUser.getFuturesDetail();
            if (object != null) {
                sbPrefix.append(currentUser.getUserId());
                sbPrefix.append("_");
                sbPrefix.append(object.getBid());
                sbPrefix.append("_");
                sbPrefix.append(object.getAc());
                sbPrefix.append("_");
            }
        } else if (actype.contains("") && actype.contains("")) {
            UserDetailInfo object = currentUser.getGoldDetail();
            if (object != null) {
                sbPrefix.append(currentUser.getUserId());
                sbPrefix.append("_");
                sbPrefix.append(object.getBid());
                sbPrefix.append("_");
                sbPrefix.append(object.getAc());
                sbPrefix.append("_");
            }
        } else if (actype.contains("") && actype.contains("")) {
            UserDetailInfo object = currentUser.getOptionDetail();
            if (object != null) {
                sbPrefix.append(currentUser.getUserId());
                sbPrefix.append("_");
                sbPrefix.append(object.getBid());
                sbPrefix.append("_");
                sbPrefix.append(object.getAc());
                sbPrefix.append("_");
            }
        } else if (actype.contains("") && actype.contains("")) {
            UserDetailInfo object = currentUser.getStockDetail();
            if (object != null) {
                sbPrefix.append(currentUser.getUserId());
                sbPrefix.append("_");
                sbPrefix.append(object.getBid());
                sbPrefix.append("_");
                sbPrefix.append(object.getAc());
                sbPrefix.append("_");
            }
        }

        return sbPrefix.toString();
    }

    public static String getGroupListName(String requestCode) {
        // groupListCode is compared before the fixed codes and electronicListCode after two of
        // them; unmatched codes return null.
        if (requestCode.equals(groupListCode)) {
            return "GLIST";
        } else if (requestCode.equals("\u671f\u6b0a")) {
            return "FOLIST";
        } else if (requestCode.equals("\u8b49\u5238")) {
            return "LIST";
        } else if (requestCode.equals(electronicListCode)) {
            return "ELIST";
        } else if (requestCode.equals("\u57fa\u91d1")) {
            return "ILIST";
        } else {
            return null;
        }
    }

    public static String getTradeListName(String requestCode) {
        // Same code order as getGroupListName, each name carrying a "T" prefix; null when
        // unmatched.
        if (requestCode.equals(groupListCode)) {
            return "TGLIST";
        } else if (requestCode.equals("\u671f\u6b0a")) {
            return "TFOLIST";
        } else if (requestCode.equals("\u8b49\u5238")) {
            return "TLIST";
        } else if (requestCode.equals(electronicListCode)) {
            return "TELIST";
        } else if (requestCode.equals("\u57fa\u91d1")) {
            return "TILIST";
        } else {
            return null;
        }
    }

    public static boolean hasAccount(String accountType) {
        boolean hasAccount = false;
        int idx;
        try {
            // Maps to detail index 0 to 3, else -1, which is passed to getDetailNames as it is. A
            // null accountType throws NullPointerException here, caught and returned as false.
            idx = accountType.equals("\u8b49\u5238") ? 0 :
                    accountType.equals("\u671f\u6b0a") ? 1 :
                            accountType.equals(groupListCode) ? 2 :
                                    accountType.equals(electronicListCode) ? 3 : -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        String[] accounts = UserGroup.getInstance().getDetailNames(idx);

        // A non-null array counts even when it is empty.
        if (accounts != null) {
            hasAccount = true;
        }
        return hasAccount;
    }

    public static boolean hasDetailList(UserInfo userInfo, AccountHelper.AccountType accountType) {
        if (userInfo == null) {
            return false;
        }

        List<UserDetailInfo> uiList = null;
        // Foundation and HongKangStock have no list here, so they always give false.
        switch (accountType) {
            case Foundation:
                break;
            case Securities:
                uiList = userInfo.getStockDetails();
                break;
            case FuturesOptions:
                uiList = userInfo.getFuturesDetails();
                break;
            case FundTrade:
                uiList = userInfo.getFundTradeDetails();
                break;
            case HongKangStock:
                break;
            case OverSeasStock:
                uiList = userInfo.getOverseasStockDetails();
                break;
            case OverSeasFutures:
                uiList = userInfo.getOverseasFuturesDetails();
                break;
            default:
                break;
        }
        return uiList != null && !uiList.isEmpty();

    }

    public static boolean containsAccountKey(String result) {
        boolean retval = false;
        // Substring match against each non-empty key; a null or empty key array gives false.
        // Example: keys {"", "AB"} and result "xxABy" give true.
        String[] keys = ACCInfo.getInstance().getAccountKeys();
        int length = keys != null ? keys.length : 0;

        if (length <= 0) {
            return false;
        }

        for (int i = 0; i < length; i++) {
            if (TextUtils.isEmpty(keys[i]))
                continue;

            if (result.contains(keys[i])) {
                retval = true;
                break;
            }
        }

        return retval;
    }

    private static boolean needsCertCheck(UserDetailInfo udo) {
        return udo.isCaRequired();
    }

    /**
     * Returns true only when a detail exists for the type and either no CA is required or
     * CertSignFacade finds a certificate under getCertAccountId(), or under the user id when that
     * is empty. A missing detail gives false with no dialog.
     */
    public static boolean verifyCertificate(Context ctx, UserInfo user, AccountHelper.AccountType accountType,
                                            AccountActionListener act, AccountWebController.DialogBuilderFactory dg) {
        UserDetailInfo udo = getUserDetailInfo(user, accountType);
        String accountId = (udo==null)?null:udo.getCertAccountId();
        if (udo != null) {
            if (needsCertCheck(udo)
                && !CertSignFacade.checkCertAvailable(ctx, ACCInfo.getInstance().getCertType(),
                                                      TextUtils.isEmpty(accountId )?user.getUserId():accountId)) {

                // didn't get the cert yet, show a dialog to alert users and set the callback inside to
                // get the cert.
                // 證券帳號且subscription_caaply為true時不跳出憑証錯誤訊息
                if( accountType == AccountHelper.AccountType.Securities &&  ACCInfo.getInstance().subscription_caaply){
                } else {
                    // The dialog is skipped for Securities while subscription_caaply is set, yet
                    // false is returned in both cases; the user id and name passed here later
                    // reach AccountActionListener.onAction.
                    showCaMissingDialog(ctx, dg, act, user.getUserId(), user.getUserName());
                }
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * size is in raw pixels, not sp; padding is 10 on left, top and bottom and 0 on the right.
     */
    public static void setTextStyle(TextView view, int size) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        view.setPadding(10, 10, 0, 10);
        view.setTextColor(Color.WHITE);
    }

    public static void showCaMissingDialog(final Context ctx, AccountWebController.DialogBuilderFactory dg,
                                            final AccountActionListener act, final String accountNO,
                                            final String accountName) {
        final ACCInfo accInfo = ACCInfo.getInstance();
        // A supplied factory builds the dialog, otherwise a default builder on ctx; the positive
        // button hands the account data to CaMissingClickListener.
        AlertDialog.Builder builder = (dg != null)?
                dg.createBuilder(ctx) : (new AlertDialog.Builder(ctx));
        builder.setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
                .setMessage(ACCInfo.getMessage("CA_NOT_EXIT3"))
                .setPositiveButton(ACCInfo.getMessage(""),
                        new CaMissingClickListener(accInfo, ctx, act, accountNO, accountName)).show();
    }

    /**
     * Returns a detail only when hasDetailList finds a non-empty list for the type. By the code,
     * OverSeasStock returns getGoldDetail() and OverSeasFutures getOptionDetail(); Foundation and
     * HongKangStock give null.
     */
    public static UserDetailInfo getUserDetailInfo(UserInfo user, AccountHelper.AccountType accountType) {
        if (user!=null && accountType!=null && hasDetailList(user, accountType)) {
            switch (accountType) {
                case Foundation:
                    break;
                case Securities:
                    return user.getStockDetail();
                case FundTrade:
                    return user.getFundTradeDetail();
                case FuturesOptions:
                    return user.getFuturesDetail();
                case OverSeasStock:
                    return user.getGoldDetail();
                case HongKangStock:
                    break;
                case OverSeasFutures:
                    return user.getOptionDetail();
            }
        }
        return null;
    }
}
