/*
 * Serializable set of warrant query settings: securities, market type, stock name, type, side,
 * days, leverage, ratio, page and page count, plus a query-type value. The no-arg constructor runs
 * reset. The ten-argument constructor does not, so there mSendQRYType stays 0 rather than -1
 * unless setSendQRYType is called.
 */
package com.drateto.variable.object;

import java.io.Serializable;

public class WarrantParameter implements Serializable {
    /**
     * A fixed serialVersionUID lets existing serialized forms still be read while the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = -7884200161403606789L;
    private String mSecurities;
    private String mProductMarketType;
    private String mQueryStockName;
    private int mType;
    private int mSide;
    private int mDays;
    private int mLeverage;
    private int mRatio;
    private int mPage;
    private int mPCNT;
    private int mSendQRYType;

    public WarrantParameter() {
        reset();
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setSecurities(String securities) {
        mSecurities = securities;
    }

    public void setSendQRYType(int sendQRYType) {
        mSendQRYType = sendQRYType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getDays() {
        return mDays;
    }

    public int getLeverage() {
        return mLeverage;
    }

    public int getPCNT() {
        return mPCNT;
    }

    public int getPage() {
        return mPage;
    }

    public String getProductMarketType() {
        return mProductMarketType;
    }

    public String getQueryStockName() {
        return mQueryStockName;
    }

    public int getRatio() {
        return mRatio;
    }

    public String getSecurities() {
        return mSecurities;
    }

    public int getSide() {
        return mSide;
    }

    public int getType() {
        return mType;
    }

    /**
     * Restores the defaults: empty strings, zero numbers, mPCNT 50 and mSendQRYType -1.
     */
    public void reset() {
        mSecurities = "";
        mProductMarketType = "";
        mQueryStockName = "";
        mType = 0;
        mSide = 0;
        mDays = 0;
        mLeverage = 0;
        mRatio = 0;
        mPage = 0;
        mPCNT = 50;
        mSendQRYType = -1;
    }

    /**
     * queryStockName comes before productMarketType in the argument list, the reverse of the field
     * order, so callers must pass them in that sequence.
     */
    public WarrantParameter(String securities, String queryStockName, String productMarketType, int type, int side, int days, int leverage, int ratio, int page, int pcnt) {
        mSecurities = securities;
        mProductMarketType = productMarketType;
        mQueryStockName = queryStockName;
        mType = type;
        mSide = side;
        mDays = days;
        mLeverage = leverage;
        mRatio = ratio;
        mPage = page;
        mPCNT = pcnt;
    }
}
