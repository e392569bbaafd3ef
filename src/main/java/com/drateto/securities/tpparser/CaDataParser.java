/*
 * Decodes a length-prefixed Base64 block into data.ca. When decryptEnabled is set, the first 11
 * bytes are dropped first. The int at offset 0 gives the payload length, and a negative length or
 * one that runs past the buffer returns false.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.miterio.codec.Base64Utils;

import app.prefs2.FileStorage;

public class CaDataParser extends TpParamParser {
    @Override
    public boolean parseBytes(Context context, TPTelegramData data, byte[] bytes) {
        if (decryptEnabled) {
            bytes = FileStorage.subBytes(bytes, 11, bytes.length - 11);
        }
        int len = FileStorage.readIntLittleEndian(bytes, 0);
        if (len < 0 || len > bytes.length - 4) {
            return false;
        }
        data.ca = Base64Utils.decode(FileStorage.decodeUtf8Trimmed(FileStorage.subBytes(bytes, 4, len)));
        data.parse_funcID = "CA";
        return true;
    }
}
