/*
 * Customizes the parent change-password dialog. It caps the old, new and confirm password fields
 * at 12 characters and gives them PrefStore's password key listener. It adds a six-character
 * minimum check on top of the parent's validation. It also builds an eye icon that switches a
 * password field between hidden and visible text. The fields and the oldPassword and newPassword
 * values it checks come from ChangePasswordHelper.
 */
package com.daltafen;

import app.util.PrefStore;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.FingerprintAuthenticator;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ChangePasswordHelper;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.TPLoginInfo;

public class ChangePasswordDialog extends ChangePasswordHelper {

    public ChangePasswordDialog(ITPLoginHelper tpLoginHelper, TPLoginInfo loginInfo, UserInfo userInfo, FingerprintAuthenticator fpAuth) {
        super(tpLoginHelper, loginInfo, userInfo, fpAuth);
    }

    @Override
    protected void applyLengthFilters() {

        // One LengthFilter array is shared by all three fields, and setFilters replaces whatever
        // filters each field had before, so 12 is the only length limit left on them.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(12);

        oldPwdInput.setFilters(FilterArray);
        newPwdInput.setFilters(FilterArray);
        confirmPwdInput.setFilters(FilterArray);
    }

    @Override
    protected void applyKeyListeners() {
        oldPwdInput.setKeyListener(PrefStore.getPasswordKeyListener());
        newPwdInput.setKeyListener(PrefStore.getPasswordKeyListener());
        confirmPwdInput.setKeyListener(PrefStore.getPasswordKeyListener());
    }

    @Override
    protected boolean checkAndValidate(String id) {
        // super runs first and its result is kept. The length check below still runs afterwards,
        // so the six-character alert appears even when super has already failed.
        boolean success = super.checkAndValidate(id);
        boolean checkLength = true;
        // Only id, old and new are checked here, and the confirm field is not. A five-character
        // new password such as "abc12" fails this check. The 12-character upper bound is enforced
        // by the input filter, not here.
        if (id.length() < 6 || oldPassword.length() < 6 || newPassword.length() < 6) {
            checkLength = false;
            showAlert(ACCInfo.getValue("changePWD_lengthSmallThanSix","密碼長度需為6~12位，請重新輸入！") );
        }
        if (success == false || checkLength == false) {
            return false;
        }
        return true;
    }

    @Override
    public View createEyeView() {
        View view = View.inflate(context, R.layout.csc_et_show_mp_eye, null);
        final ImageView eyes = (ImageView) view.findViewById(R.id.imv_show_mp);
        final EditText ed1 = (EditText) view.findViewById(R.id.et_show_mp);
        // A one-element array lets the anonymous listener flip the flag, because captured locals
        // must be effectively final. true means the text is currently hidden, so the first tap
        // reveals it.
        final Boolean[] eye = {true};
        eyes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 切換密碼是否可視
                if (eye[0]) {
                    ed1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // setInputType installs its own key listener, so PrefStore's listener has to
                    // be set again after every type switch.
                    ed1.setKeyListener(PrefStore.getPasswordKeyListener());
                    eyes.setBackground(context.getResources().getDrawable(R.drawable.openeye));
                    eye[0] = false;
                } else{
                    ed1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ed1.setKeyListener(PrefStore.getPasswordKeyListener());
                    eyes.setBackground(context.getResources().getDrawable(R.drawable.closeeye));
                    eye[0] = true;
                }
            }
        });
        return view;
    }
}
