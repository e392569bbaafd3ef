/*
 * Masks part of an ID number when it is displayed. getTransformation wraps the text in a
 * CharSequence whose charAt returns '*' for indices in the configured inclusive range and the real
 * character elsewhere. length passes through unchanged, and subSequence builds its slice through
 * charAt, so every read stays masked.
 */
package com.daltafen;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.drateto.securities.object.ACCInfo;

public class IdMaskTransformation extends PasswordTransformationMethod {
    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedIdSequence(source);
    }

    private static class MaskedIdSequence implements CharSequence {
        private final CharSequence text;

        public MaskedIdSequence(CharSequence text) {
            this.text = text;
        }

        @Override
        public char charAt(int index) {
            // The range comes from ACCInfo on every call, with "6,9" as the default. A
            // 10-character id such as "A123456789" displays as "A12345****", and indices outside
            // the range are shown as-is. A value without a comma, or with a non-numeric part,
            // makes charAt throw.
            String config = ACCInfo.getValue("ID_HIDE_LENGTH","6,9");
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
                masked.append(charAt(i));
            }
            return masked.toString();
        }
    }
}
