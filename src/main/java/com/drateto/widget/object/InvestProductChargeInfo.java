package com.drateto.widget.object;

/**
 * The broker charge settings of the investment calculator: the fee rate, its discount, and the
 * trade (tax) and loan rates, as stored in the charge table.
 */
public class InvestProductChargeInfo implements java.io.Serializable {
    private String charge;
    private String chargeDiscount;
    private String chargeTradeRate;
    private String chargeLoanRate;

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public String getChargeDiscount() {
        return chargeDiscount;
    }

    public void setChargeDiscount(String chargeDiscount) {
        this.chargeDiscount = chargeDiscount;
    }

    public String getChargeTradeRate() {
        return chargeTradeRate;
    }

    public void setChargeTradeRate(String chargeTradeRate) {
        this.chargeTradeRate = chargeTradeRate;
    }

    public String getChargeLoanRate() {
        return chargeLoanRate;
    }

    public void setChargeLoanRate(String chargeLoanRate) {
        this.chargeLoanRate = chargeLoanRate;
    }

    /** The trade rate (as getChargeTradeRate). */
    public String getTradeRate() {
        return chargeTradeRate;
    }

    /** The loan rate (as getChargeLoanRate). */
    public String getLoanRate() {
        return chargeLoanRate;
    }
}
