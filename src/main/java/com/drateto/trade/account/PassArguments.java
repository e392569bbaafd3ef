/*
 * Carries arguments for an account view between components: a stock item, an account number,
 * either web view data or a JSON collection, account variables and a view parameter. toBundle and
 * fromBundle convert it to and from a Bundle, with each nested object writing or reading its own
 * sub-Bundle.
 */
package com.drateto.trade.account;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.variable.object.STKItem;

import java.io.Serializable;

public class PassArguments implements Serializable, Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel through the Parcel constructor and
     * to allocate typed arrays.
     */
    public static final Creator<PassArguments> CREATOR = new Creator<PassArguments>() {
        @Override
        public PassArguments createFromParcel(Parcel parcel) {
            return new PassArguments(parcel);
        }

        @Override
        public PassArguments[] newArray(int i) {
            return new PassArguments[i];
        }
    };

    private static final long serialVersionUID = -8466206631728474509L;

    public STKItem mSTKItem;
    public String mAccountNumber;
    public AccountsObject mWebViewData;
    public AccountVariable mAccountVariable;
    public AccountsDetail.Parameter mVewParameter;
    public JSONCollection JSCN;

    /**
     * This constructor and the next differ only in whether web view data or a JSON collection is
     * set. The other one stays null and is left out of the Bundle.
     */
    public PassArguments(AccountsObject mWebViewData,
                         AccountVariable mAccountVariable,
                         AccountsDetail.Parameter mVewParameter) {
        super();
        this.mWebViewData = mWebViewData;
        this.mAccountVariable = mAccountVariable;
        this.mVewParameter = mVewParameter;
    }

    public PassArguments(JSONCollection JSCN,
                         AccountVariable mAccountVariable,
                         AccountsDetail.Parameter mVewParameter) {
        super();
        this.JSCN = JSCN;
        this.mAccountVariable = mAccountVariable;
        this.mVewParameter = mVewParameter;
    }

    public PassArguments() {
    }

    /**
     * Account variables and view parameter must be non-null because their toBundle is called
     * unconditionally. Web view data and the JSON collection are written only when present.
     */
    public Bundle toBundle() {
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("mSTKItem", mSTKItem);
        mBundle.putString("mAccountNumber", mAccountNumber);
        mBundle.putBundle("mAccountVariable", mAccountVariable.toBundle());
        if (mWebViewData != null)
            mBundle.putBundle("mWebViewData", mWebViewData.toBundle());
        mBundle.putBundle("mVewParameter", mVewParameter.toBundle());
        if (JSCN != null)
            mBundle.putBundle("mJSONCollection", JSCN.toBundle());
        return mBundle;
    }

    /**
     * Account variables and view parameter are always recreated, even when their sub-Bundle is
     * absent. Web view data and the JSON collection are rebuilt only when their key exists;
     * otherwise earlier values stay.
     */
    public void fromBundle(Bundle mBundle) {
        this.mSTKItem = mBundle.getParcelable("mSTKItem");
        this.mAccountNumber = mBundle.getString("mAccountNumber");
        mAccountVariable = new AccountVariable();
        mAccountVariable.fromBundle(mBundle.getBundle("mAccountVariable"));
        if (mBundle.getBundle("mWebViewData") != null) {
            mWebViewData = new AccountsObject();
            mWebViewData.restoreFromBundle(mBundle.getBundle("mWebViewData"));
        }
        mVewParameter = new AccountsDetail.Parameter();
        mVewParameter.readFromBundle(mBundle.getBundle("mVewParameter"));
        if (mBundle.getBundle("mJSONCollection") != null) {
            JSCN = new JSONCollection();
            JSCN.fromBundle(mBundle.getBundle("mJSONCollection"));
        }
    }

    public PassArguments(Parcel in) {
    }
}
