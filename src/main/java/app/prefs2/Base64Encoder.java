/*
 * Encodes bytes as standard Base64 text, using the "+" and "/" alphabet and "=" padding, and
 * returns that text as a byte array. encode covers a whole array, and encodeInto covers a slice,
 * optionally appending to a caller's StringBuffer. Input is taken three bytes at a time, and each
 * 24-bit group becomes four 6-bit indexes into alphabet. A trailing one or two bytes are padded
 * with "==" or "=".
 */
package app.prefs2;

public class Base64Encoder
{
    /**
     * Encodes the whole array; a null array throws NullPointerException when its length is read.
     */
    public static byte[] encode( byte[] data )
    {
        return Base64Encoder.encodeInto( data, 0, data.length, null );
    }
    
    /**
     * The result is the entire buffer, so text already in a passed-in buffer comes back ahead of
     * the encoded slice.
     */
    public static byte[] encodeInto( byte[] data, int offset, int length,
                                     StringBuffer buffer )
    {
        if ( buffer == null )
        {
            // Capacity comes from the full array, not the slice, and is only a sizing hint.
            buffer = new StringBuffer( data.length * 3 / 2 );
        }
        
        // Last index at which a full three-byte group still fits; with length 0 it is below
        // offset, so nothing is appended.
        final int lengthIs3to1 = offset + length - 3;
        int i = offset;
        
        while ( i <= lengthIs3to1 )
        {
            final int dataBits = ( ( data[i] & 0xFF ) << 16 ) |
                                 ( ( data[i + 1] & 0xFF ) << 8 ) |
                                 ( data[i + 2] & 0xFF );
            buffer.append( Base64Encoder.alphabet[( dataBits >> 18 ) & 0x3F] );
            buffer.append( Base64Encoder.alphabet[( dataBits >> 12 ) & 0x3F] );
            buffer.append( Base64Encoder.alphabet[( dataBits >> 6 ) & 0x3F] );
            buffer.append( Base64Encoder.alphabet[dataBits & 0x3F] );
            i += 3;
        }
        // Two bytes left: 16 bits fill three 6-bit indexes (the third with two zero bits), then
        // one "=". Example: 5 bytes give 4 + 3 chars + "=", so 8 chars.
        if ( i == ( offset + length ) - 2 )
        {
            final int dataBits = ( ( data[i] & 0xFF ) << 16 ) |
                                 ( ( data[i + 1] & 0xFF ) << 8 );
            buffer.append( Base64Encoder.alphabet[( dataBits >> 18 ) & 0x3F] );
            buffer.append( Base64Encoder.alphabet[( dataBits >> 12 ) & 0x3F] );
            buffer.append( Base64Encoder.alphabet[( dataBits >> 6 ) & 0x3F] );
            buffer.append( "=" );
        }
        else if ( i == ( offset + length ) - 1 )
        {
            // One byte left yields two indexes. Example: 0xFF gives dataBits 0xFF0000, index 63
            // ("/") and 0xFF0 & 0x3F = 48 ("w"), so "/w==".
            final int dataBits = ( data[i] & 0xFF ) << 16;
            buffer.append( Base64Encoder.alphabet[( dataBits >> 18 ) & 0x3F] );
            buffer.append( Base64Encoder.alphabet[( dataBits >> 12 ) & 0x3F] );
            buffer.append( "==" );
        }
        
        return buffer.toString().getBytes();
    }
    
    static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                                        .toCharArray();
}
