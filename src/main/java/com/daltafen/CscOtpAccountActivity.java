/*
 * Replaces the CA update button's action with an OTP renewal request. On tap it builds an
 * EventManager "OtpAuth" bundle carrying the current user, the stored login type and CSCOTPAuth's
 * renew process, with the main-account and sub-account flags set false. It then sets
 * CSCTPLogin.otpAuthRequested and passes the bundle to function.loadState.
 */
package com.daltafen;

import android.os.Bundle;
import android.view.View;

import app.prefs2.EncryptedPreferences;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.account.CaManageFragment;

public class CscOtpAccountActivity extends CaManageFragment {

    @Override
    protected void bindCaButtons() {
        super.bindCaButtons();
        // The user is captured once, when the buttons are bound, not at tap time.
        UserInfo userInfo = UserGroup.getInstance().getCurrentUser();

        EncryptedPreferences prefs = new EncryptedPreferences(getContext());
        prefs.initDefault();

        caUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loginType is read at each tap from the encrypted preferences, and is 0 when
                // nothing is stored.
                Integer loginType = prefs.getInt("loginType", 0);
                Bundle data = new Bundle();
                data.putString("FunctionType", "EventManager");
                data.putString("FunctionEvent", "OtpAuth");

                Bundle extraData = new Bundle();
                extraData.putSerializable("userInfo", userInfo);
                extraData.putSerializable("loginType", loginType);
                extraData.putSerializable("CAProcess", CSCOTPAuth.CA_PROCESS_RENEW);
                extraData.putSerializable("mainAccountLogin", false);
                extraData.putSerializable("subAccountNOCA", false);

                data.putBundle("Config", extraData);
                // The flag is set before loadState, so it is already true when the requested state
                // starts.
                CSCTPLogin.otpAuthRequested = true;
                function.loadState(data);

            }
        });
    }
}
