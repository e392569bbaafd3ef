/*
 * Converts stored data to and from its protected form. Byte arrays are written as Android Base64
 * (DEFAULT flags) passed through DratetoCrypto.convert, and read back through
 * DratetoCrypto.transform and then Base64 decoding. Strings are written as UTF-8 bytes passed
 * through DratetoCrypto.decrypt and hex-encoded, and read back from hex through
 * DratetoCrypto.encrypt and UTF-8 decoding. The IfEnabled variants read StorageInfo's
 * enableEncrypt flag on every call, so data must be read under the same flag value it was written
 * with.
 */
package app.prefs2;

import android.text.TextUtils;
import android.util.Base64;

import com.drateto.finance.sqlite.util.StorageInfo;

import app.fensavia.DratetoCrypto;

public class CipherUtils
{
    /**
     * Null or empty input is returned unchanged, with no crypto call.
     */
    public static final byte[] decryptBytesIfEnabled( byte[] data )
    {
        if ( data == null || data.length == 0 )
        {
            return data;
        }
        
        // 這個情形的狀況是有判斷是否要加密
        final boolean enableEncrypt = StorageInfo.getInstance().enableEncrypt;
        if ( enableEncrypt )
        {
            final byte[] newData = DratetoCrypto.transform( data, data, 0 );
            data = android.util.Base64.decode( newData, 0 );
        }
        
        return data;
    }
    
    /**
     * Null or empty text yields "" here, whereas the encrypt side hands null back as null.
     */
    public static final String decryptStringIfEnabled( String text )
    {
        if ( TextUtils.isEmpty( text ) )
        {
            return "";
        }
        
        // 是否要解密
        final boolean enableEncrypt = StorageInfo.getInstance().enableEncrypt;
        if ( enableEncrypt )
        {
            // Reverses the hex step of encryptStringIfEnabled before the DratetoCrypto call.
            final byte[] datas = FileStorage.hexToBytes( text );
            final byte[] decryptedData = DratetoCrypto.encrypt( datas, datas, 0 );
            text = FileStorage.decodeUtf8( decryptedData );
        }
        
        return text;
    }
    
    /**
     * Same as decryptBytesIfEnabled with the flag ignored, for data known to be protected.
     */
    public static final byte[] decryptBytes( byte[] data )
    {
        if ( data == null || data.length == 0 )
        {
            return data;
        }
        
        // 這個情況狀況是沒有判斷是否要解密
        final byte[] newData = DratetoCrypto.transform( data, data, 0 );
        data = android.util.Base64.decode( newData, 0 );
        return data;
    }
    
    /**
     * Returns "" for empty text but null when the hex parse yields null, so callers must handle
     * both.
     */
    public static final String decryptString( String text )
    {
        if ( TextUtils.isEmpty( text ) )
        {
            return "";
        }
        
        final byte[] datas = FileStorage.hexToBytes( text );
        if ( datas == null )
        {
            return null;
        }
        
        final byte[] decryptedData = DratetoCrypto.encrypt( datas, datas, 0 );
        return FileStorage.decodeUtf8( decryptedData );
    }
    
    /**
     * Base64 comes first, so the DratetoCrypto step sees only Base64 characters; decrypting
     * reverses the order.
     */
    public static final byte[] encryptBytesIfEnabled( byte[] data )
    {
        if ( data == null || data.length == 0 )
        {
            return data;
        }
        
        // 是否要加密
        final boolean enableEncrypt = StorageInfo.getInstance().enableEncrypt;
        if ( enableEncrypt )
        {
            final byte[] newData = android.util.Base64.encode( data, 0 );
            data = DratetoCrypto.convert( newData, newData, 0 );
        }
        return data;
    }
    
    /**
     * The hex output means the returned string is made only of hex digits, whatever the input
     * characters.
     */
    public static final String encryptStringIfEnabled( String text )
    {
        if ( TextUtils.isEmpty( text ) )
        {
            return text;
        }
        
        // 是否要加密
        final boolean enableEncrypt = StorageInfo.getInstance().enableEncrypt;
        if ( enableEncrypt )
        {
            final byte[] utf8Bytes = FileStorage.getUtf8Bytes( text );
            final byte[] ret = DratetoCrypto.decrypt( utf8Bytes, utf8Bytes );
            text = FileStorage.bytesToHex( ret );
        }
        return text;
    }
    
    /**
     * Unconditional form of encryptBytesIfEnabled; its output is what decryptBytes reads.
     */
    public static final byte[] encryptBytes( byte[] data )
    {
        if ( data == null || data.length == 0 )
        {
            return data;
        }
        
        final byte[] newData = android.util.Base64.encode( data, 0 );
        data = DratetoCrypto.convert( newData, newData, 0 );
        return data;
    }
    
    /**
     * Unconditional form of encryptStringIfEnabled; its output is what decryptString reads.
     */
    public static final String encryptString( String text )
    {
        if ( TextUtils.isEmpty( text ) )
        {
            return text;
        }
        
        final byte[] utf8Bytes = FileStorage.getUtf8Bytes( text );
        final byte[] ret = DratetoCrypto.decrypt( utf8Bytes, utf8Bytes );
        text = FileStorage.bytesToHex( ret );
        return text;
    }
}
