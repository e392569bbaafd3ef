/*
 * Base screen that makes sure runtime permissions are held before a subclass continues. onCreate
 * hides the title bar and checks requiredPermissions: it calls onPermissionsGranted at once when
 * none are missing, and otherwise asks the system for the missing ones. onRequestPermissionsResult
 * gathers the refused permissions into a readable list of group labels. It then either proceeds,
 * offers a retry dialog, or sends the user to the app's system settings page. missingPermissions
 * is shared between the first request and the retry button, and the canRetry and needsSettings
 * flags carry the outcome of a result into that choice.
 */
package com.drateto.securities.phone.login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

abstract public class AgreeAuthorityActivity extends AppCompatActivity {

    /**
     * Tags the permission request so onRequestPermissionsResult can recognise its own result; any
     * other code goes to the superclass.
     */
    protected final int requestCode = 0;
    /**
     * Below Android 10 (API 29), external storage write is requested as well; from that level on,
     * only phone state is requested.
     */
    protected String[] requiredPermissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            ? new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
            : new String[] {Manifest.permission.READ_PHONE_STATE};
    /**
     * Title of both permission dialogs; it stays empty unless a subclass assigns it.
     */
    protected String appName = "";
    /**
     * Holds the permissions found missing by the last requestMissingPermissions call, and the
     * retry button re-requests exactly this list.
     */
    protected List<String> missingPermissions = new ArrayList<>();

    /**
     * true 所需權限皆已取得
     * false 尚有權限未取得
     */
    private boolean canRetry = true;

    /**
     * 是否前往設定
     */
    private boolean needsSettings = false;

    protected abstract void onPermissionsGranted();

    /**
     * Rebuilds missingPermissions from scratch on each call, so a later request never includes a
     * permission granted in the meantime.
     */
    protected void requestMissingPermissions(String[] permissions) {

        missingPermissions.clear();

        for (int i = 0; i < permissions.length; i++) {

            int r = ContextCompat.checkSelfPermission(AgreeAuthorityActivity.this, permissions[i]);

            if (r != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permissions[i]);
            }
        }

        // When nothing is missing, the system prompt is skipped and the subclass continues
        // directly; an empty permissions array also lands here.
        if (missingPermissions.isEmpty()) {
            onPermissionsGranted();
        } else {
            ActivityCompat.requestPermissions(AgreeAuthorityActivity.this, missingPermissions.toArray(new String[missingPermissions.size()]), this.requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getSupportActionBar returns null when the theme supplies no action bar, so it is checked
        // before hide is called.
        if(getSupportActionBar()!=null)getSupportActionBar().hide();
        // The check runs at the end of onCreate, so onPermissionsGranted can run before onCreate
        // returns when everything is already granted.
        requestMissingPermissions(requiredPermissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == this.requestCode) {

            StringBuffer message = new StringBuffer();

            for (int i = 0; i < grantResults.length; i++) {

                // 通知權限不列入檢查
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        permissions[i].equals(Manifest.permission.POST_NOTIFICATIONS))
                    continue;

                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                    // The first label is appended bare and later ones follow a 、 separator, so a
                    // refused camera and location read 「相機」、「位置」.
                    if (TextUtils.isEmpty(message)) {
                        message.append(getPermissionLabel(permissions[i]));
                    } else {
                        message.append("、");
                        message.append(getPermissionLabel(permissions[i]));
                    }

                    // If this returns false after a refusal, the system will not show its own
                    // prompt again, so the settings route is chosen instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        // 可以再要求權限
                        canRetry = false;
                    } else {
                        // 前往設定
                        canRetry = false;
                        // One permission that needs settings is enough to send the whole result to
                        // the settings dialog.
                        needsSettings = true;
                    }
                }
            }

            // The system delivers empty arrays when the request interaction is cancelled, so the
            // permissions are checked again instead of a verdict being reached.
            if (permissions.length == 0 && grantResults.length == 0) {
                requestMissingPermissions(this.requiredPermissions);
            } else if (canRetry) {
                onPermissionsGranted();
            } else if (needsSettings) {
                showSettingsDialog(message.toString());
            } else {
                showRationaleDialog(message.toString());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private String getPermissionLabel(String permission) {

        // split takes a regular expression, so each dot matches any character;
        // android.permission.CAMERA still splits into an empty string and CAMERA.
        String[] array = permission.split("android.permission.");

        if (array.length > 1) {

            switch (array[1]) {

                case "READ_CALENDAR":
                case "WRITE_CALENDAR":

                    return "「日曆」";

                case "CAMERA":

                    return "「相機」";

                case "READ_CONTACTS":
                case "WRITE_CONTACTS":
                case "GET_ACCOUNTS":

                    return "「聯絡人」";

                case "ACCESS_FINE_LOCATION":
                case "ACCESS_COARSE_LOCATION":

                    return "「位置」";

                case "RECORD_AUDIO":

                    return "「麥克風」";

                case "READ_PHONE_STATE":
                case "READ_PHONE_NUMBERS":
                case "CALL_PHONE":
                case "USE_SIP":
                case "PROCESS_OUTGOING_CALLS":
                case "ADD_VOICEMAIL":
                case "READ_CALL_LOG":
                case "WRITE_CALL_LOG":

                    return "「電話」";

                case "BODY_SENSORS":

                    return "「感應器」";

                case "READ_EXTERNAL_STORAGE":
                case "WRITE_EXTERNAL_STORAGE":

                    return "「儲存」";

                case "READ_SMS":
                case "RECEIVE_WAP_PUSH":
                case "RECEIVE_MMS":
                case "RECEIVE_SMS":
                case "SEND_SMS":

                    return "「簡訊」";

                default:
                    return "";
            }

        } else {

            return "";
        }
    }

    /**
     * Cannot be cancelled, so the user must either re-request the saved missingPermissions or
     * leave the screen.
     */
    private void showRationaleDialog(String message) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        builder.setTitle(appName)
                .setMessage("此步驟所需要的" + message + "權限尚未取得，所以程式無法繼續執行，建議前往授權。")
                .setPositiveButton("前往授權", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Resetting canRetry lets a fully granted retry reach onPermissionsGranted
                        // through onRequestPermissionsResult.
                        canRetry = true;
                        ActivityCompat.requestPermissions(AgreeAuthorityActivity.this, missingPermissions.toArray(new String[missingPermissions.size()]), requestCode);

                    }
                })
                .setNegativeButton("離開", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // 關閉頁面
                        finish();

                    }
                });

        // Back presses and outside taps are ignored, so one of the two buttons must decide.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Opens this app's system details page and finishes this screen right after launching it.
     */
    private void showSettingsDialog(String message) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        builder.setTitle(appName)
                .setMessage("此步驟所需要的" + message + "權限尚未取得，所以程式無法繼續執行，建議前往系統設定進行授權。")
                .setPositiveButton("前往授權", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // 導向設定頁面
                        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI points the settings screen at this app's own entry.
                        final Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);

                        // 關閉頁面
                        finish();

                    }
                })
                .setNegativeButton("離開", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // 關閉頁面
                        finish();

                    }
                });

        builder.setCancelable(false);
        builder.show();
    }
}
