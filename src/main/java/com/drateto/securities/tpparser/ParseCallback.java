/*
 * Contract for parsing a raw byte telegram reply and then reporting the outcome through onResult.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

public interface ParseCallback {
    boolean parseBytes(Context context, TPTelegramData tpTelegramData, byte[] _Result);
    
    void onResult(boolean forceExit);
}
