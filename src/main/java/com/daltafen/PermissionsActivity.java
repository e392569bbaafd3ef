/*
 * Permission screen shown before the main app. onCreate chooses the permissions to request and
 * sets appName from CommonInfo.proxyHost before handing off to AgreeAuthorityActivity's onCreate.
 * onPermissionsGranted opens MyDrateto and finishes this activity.
 */
package com.daltafen;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.navigation.PermissionHelper;
import com.drateto.securities.phone.login.AgreeAuthorityActivity;
import com.drateto.variable.object.CommonInfo;

public class PermissionsActivity extends AgreeAuthorityActivity {

    @Override
    protected void onPermissionsGranted() {
        startActivity(new Intent(this, MyDrateto.class));
        // finish removes this screen, so Back from MyDrateto does not return to it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // POST_NOTIFICATIONS is requested only on API 33 and later, and only while it has not been
        // granted. Every branch asks for phone state and call permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!PermissionHelper.hasPermission(this, Manifest.permission.POST_NOTIFICATIONS)) {
                requiredPermissions = new String[] {
                    Manifest.permission.POST_NOTIFICATIONS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CALL_PHONE
                };
            }else{
                requiredPermissions = requiredPermissions = new String[] {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE
                };
            }
        } else {
            requiredPermissions = requiredPermissions = new String[] {
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CALL_PHONE
            };
        }

        // requiredPermissions and appName are both assigned before super.onCreate runs, so they
        // are in place for the parent's setup.
        appName = CommonInfo.proxyHost;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.agree_authority_layout);
    }
}
