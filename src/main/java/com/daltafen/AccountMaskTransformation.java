/*
 * Masks part of an account number when it is displayed. getTransformation wraps the source text in
 * a CharSequence whose charAt returns '*' for every index inside a configured inclusive range and
 * the real character everywhere else. length reports the source length unchanged. subSequence
 * builds its slice through charAt, so the mask also covers partial reads.
 */
package com.daltafen;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.drateto.securities.object.ACCInfo;

public class AccountMaskTransformation extends PasswordTransformationMethod {
    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedAccountSequence(source);
    }

    private static class MaskedAccountSequence implements CharSequence {
        private final CharSequence text;

        public MaskedAccountSequence(CharSequence text) {
            this.text = text;
        }

        @Override
        public char charAt(int index) {
            // The range is read from ACCInfo on every call as "start,end", and both ends are
            // included; with the default "2,4", "12345678" displays as "12***678". A value without
            // a comma, or with a part that is not a number, makes charAt throw.
            String config = ACCInfo.getValue("ACCOUNT_HIDE_LENGTH","2,4");
            int startIndex = Integer.parseInt(config.split(",")[0]);
            int endIndex = Integer.parseInt(config.split(",")[1]);
            if (index >= startIndex && index <= endIndex) {
                return '*';
            }
            return text.charAt(index);
        }

        @Override
        public int length() {
            return text.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            StringBuilder masked = new StringBuilder(end - start);
            for (int i = start; i < end; i++) {
                // Going through charAt, rather than copying from text, keeps the masked positions
                // hidden in any slice the view requests.
                masked.append(charAt(i));
            }
            return masked.toString();
        }
    }
}
