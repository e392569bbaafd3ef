/*
 * Keeps an ordered list of account entries, each built from an AccountsObject and an account
 * number. Index accessors guard only the empty case. On an empty list, get, getLast, remove and
 * removeLast return null, and set and setLast do nothing. A bad index on a non-empty list still
 * throws from ArrayList. Each entry works out its caption, stylesheet name and enabled flag once,
 * in its constructor.
 */
package com.drateto.securities.accounts;

import android.text.TextUtils;

import com.drateto.securities.object.AccountsObject;

import java.util.ArrayList;
import java.util.List;

public class AccountList {
    private List<AccountEntry> accounts = new ArrayList<AccountEntry>();
    
    public void addAccount(AccountEntry account) {
        accounts.add(account);
    }
    
    public AccountEntry get(int index) {
        if (this.accounts.isEmpty()) {
            return null;
        }
        
        return this.accounts.get(index);
    }
    
    public void setLast(AccountList.AccountEntry account) {
        set(size() - 1, account);
    }
    
    /**
     * On an empty list size() - 1 is -1, but get returns null before it indexes, so nothing is
     * thrown.
     */
    public AccountList.AccountEntry getLast() {
        return get(size() - 1);
    }
    
    public AccountEntry removeLast() {
        return remove(size() - 1);
    }
    
    public AccountEntry remove(int index) {
        if (this.accounts.isEmpty()) {
            return null;
        }
        
        return this.accounts.remove(index);
    }
    
    /**
     * Because an empty list is skipped, set can replace entries but never insert the first one;
     * addAccount is the only way to add.
     */
    public void set(int index, AccountEntry account) {
        if (this.accounts.isEmpty()) {
            return;
        }
        
        this.accounts.set(index, account);
    }

    public void clearAccounts() {
        this.accounts.clear();
    }

    public int size() {
        return this.accounts.size();
    }
    
    public boolean isEmpty() {
        return this.accounts.isEmpty();
    }
    
    public boolean isSingle() {
        return this.accounts.size() == 1;
    }
    
    static public class AccountEntry {
        public String value = "";
        public boolean hasTemplate;
        public String cssFile;
        public String name;
        public AccountsObject accountsObject;
        public String accountNo;
        public boolean enabled;
        
        /**
         * The enabled flag is read only when accountsObject is non-null; a null object leaves the
         * caption empty and the css at its default.
         */
        public AccountEntry(AccountsObject accountsObject, String accountNo) {
            this.accountsObject = accountsObject;
            this.accountNo = accountNo;
            String isEnabled = "";
            if(accountsObject != null){
            	isEnabled = accountsObject.getNewPage();
            	setEnabledFromFlag(isEnabled);
            }
            
            if (accountsObject == null || TextUtils.isEmpty(accountsObject.getCap())) {
                name = "";
            } else {
                name = accountsObject.getCap();
            }
            
            // Example: a css of "MAIN" gives "MAIN.css", while null or empty falls back to
            // "ACCOUNTS.css".
            if (accountsObject == null || TextUtils.isEmpty(accountsObject.getCss())) {
                this.cssFile = "ACCOUNTS.css";
            } else {
                this.cssFile = accountsObject.getCss() + ".css";
            }
        }
        
        public boolean isEnabled() {
            return this.enabled;
        }
        
        public void setEnabledFromFlag(String isEnabledStr) {
            // Null or empty is mapped to "N" so the comparison never runs on null. Only "Y" or "y"
            // enables, so "N", "1" or "yes" all leave the entry disabled.
            isEnabledStr = TextUtils.isEmpty(isEnabledStr)? "N": isEnabledStr;
            this.enabled = isEnabledStr.equalsIgnoreCase("Y");
        }

        // keeps the text after "=" as the value
        public void setValueFrom(String value) {
            // hasTemplate becomes true for any non-empty input, even one with no "=". Only the
            // second piece is kept: "a=b=c" gives "b", while "a=" splits to a single piece and
            // leaves value as it was.
            this.hasTemplate = !TextUtils.isEmpty(value);
            if (!TextUtils.isEmpty(value)) {
                String[] values = value.split("=");
                if (values.length > 1) {
                    this.value = values[1];
                }
            }
            
        }
    }
}
