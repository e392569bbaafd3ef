/*
 * An account detail screen that puts a SeldaRexConfirm check in front of forwarding for the four
 * SeldaRex forward ids. Other ids go straight to the parent. Both callbacks, onConfirm (ignoring
 * its counter) and onProceed, continue with the parent's forwardRequest using the same id and
 * data. So for these ids the forward happens only when the check calls back.
 */
package com.daltafen;

import android.os.Bundle;

import com.drateto.securities.model.ForwardId;
import com.drateto.trade.account.AccountsDetail;

import seldarex.SeldaRexConfirm;

public class SeldaRexAccountsDetail extends AccountsDetail {

    @Override
    protected boolean needsCustomBackPress() {
        return true;
    }

    @Override
    protected void forwardRequest(final ForwardId forwardId, final Object data) {
        if (forwardId == ForwardId.StockSeldaRex || forwardId == ForwardId.FuturesSeldaRex ||
            forwardId == ForwardId.OptionSeldaRex || forwardId == ForwardId.OverSeasSeldaRex) {

            // The check gets a new, empty bundle, not any bundle held by the screen.
            Bundle configBundle = new Bundle();

            SeldaRexConfirm.check(activity, configBundle, new SeldaRexConfirm.SeldaRexConfirmCallback() {
                @Override
                public void onConfirm(int counter) {
                    SeldaRexAccountsDetail.super.forwardRequest(forwardId, data);
                }

                @Override
                public void onProceed() {
                    SeldaRexAccountsDetail.super.forwardRequest(forwardId, data);
                }
            });

        } else {
            super.forwardRequest(forwardId, data);
        }
    }
}
