/*
 * Caps the byte length of edited text by trimming characters after each change. onTextChanged
 * records where the latest inserted run ends, and afterTextChanged then deletes one character at a
 * time backwards from that point until byteLength fits within maxBytes.
 */
package com.drateto.widget;

import android.text.Editable;
import android.text.TextWatcher;

public class ByteLengthLimitWatcher implements TextWatcher {

    private int maxBytes;
    private int lastChangeEnd = 0;

    public ByteLengthLimitWatcher(int maxBytes) {
        setMaxBytes(maxBytes);
    }

    public void afterTextChanged(Editable editable) {
        while (byteLength(editable) > maxBytes) {
            // With no recorded end, for example once earlier deletes have reached index 0,
            // trimming falls back to the end of the text.
            if (lastChangeEnd <= 0) {
                lastChangeEnd = editable.length();
            }
            int end = lastChangeEnd;
            int start = end - 1;
            // Deleting only the low half would leave a lone high surrogate, so the whole pair is
            // removed together.
            if (start > 0 && Character.isLowSurrogate(editable.charAt(start))
                    && Character.isHighSurrogate(editable.charAt(start - 1))) {
                start--;
            }
            lastChangeEnd = start;
            editable.delete(start, end);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // just do nothing
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        lastChangeEnd = start + count;
    }

    protected int byteLength(CharSequence s) {
        int len = s.length();
        int blen = 0;
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (c >= 0x20 && c <= 0x7E) { // 0x20~0x7E are 1-byte in ASCII
                blen++;
            } else {
                // Any other char, including each half of a surrogate pair, counts two, so one
                // emoji counts four.
                blen += 2;
            }
        }
        return blen;
    }

    public final void setMaxBytes(int maxBytes) {
        this.maxBytes = maxBytes < 0 ? 0 : maxBytes;
    }
}
