/*
 * Reacts to broadcasts by starting to watch the phone's call state, and forwards each call-state
 * change to a shared observer registry as a Bundle whose int "CALL_STATUS_TYPE" holds the
 * TelephonyManager state.
 */
package com.drateto.function.object;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.drateto.function.ObserverRegistry;
import com.drateto.variable.object.EnumSet;

import app.events.SettingsStore;

public class PhoneReceiver extends BroadcastReceiver {

    PhoneStateListener stateListener = new PhoneStateListener(){
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            Bundle callInfo = new Bundle();
            callInfo.putInt("CALL_STATUS_TYPE", state);

            // The registry is read from SettingsStore.helper at each change; when it is null the
            // change is dropped without notice.
            ObserverRegistry register = SettingsStore.helper;
            if(register != null)
                register.dispatch(EnumSet.ObserverType.CALL_CHANGE, callInfo, null);
        }
    };

    public void onReceive(Context context, Intent intent) {
        String action =	intent.getAction();
        // Outgoing-call broadcasts are ignored; any other action registers the listener for
        // call-state changes.
        if(!action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
            //監控電話
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
}
