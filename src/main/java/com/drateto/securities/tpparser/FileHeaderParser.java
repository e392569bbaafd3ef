/*
 * Splits a fixed-layout binary header, after the optional 11-byte skip. Bytes 0–20 hold the
 * trimmed UTF-8 file name and bytes 21–35 the raw version. The int at offset 36 gives the payload
 * length, and the payload is copied from offset 41.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import app.prefs2.FileStorage;

public class FileHeaderParser extends TpParamParser {
    @Override
    public boolean parseBytes(Context context, TPTelegramData data, byte[] bytes) {
        if (decryptEnabled) {
            bytes = FileStorage.subBytes(bytes, 11, bytes.length - 11);
        }
        data.fileName = FileStorage.decodeUtf8TrimmedRange(bytes, 0, 21);
        data.version = FileStorage.subBytes(bytes, 21, 15);
        int length = FileStorage.readIntLittleEndian(bytes, 36);
        // A length that runs past the buffer fails; for example, a 50-byte buffer allows at most
        // 9. A zero or negative length gives an empty payload instead.
        if (length > bytes.length - 41) {
            return false;
        }
        if (length > 0) {
            data.data = FileStorage.subBytes(bytes, 41, length);
        } else {
            data.data = new byte[0];
        }
        return true;
    }
}
