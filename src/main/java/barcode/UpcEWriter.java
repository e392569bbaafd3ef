/*
 * Expands a UPC-E string into its longer form by inserting zeros. Where the zeros go depends on
 * the last digit of the six-digit body.
 */
package barcode;

public final class UpcEWriter extends UpcBaseWriter {

    private static final int[] unitWidths = new int[] { 1, 1, 1, 1, 1, 1 };

    static final int[][] upceParityPatterns = {
            { 56, 52, 50, 49, 44, 38, 35, 42, 41, 37 },
            { 7, 11, 13, 14, 19, 25, 28, 21, 22, 26 }
    };

    public static  String expandUpcE(String s){

        char[] chunk = new char[6];
        // Characters 1 to 6 are the body, so the input needs at least seven characters, or
        // getChars throws StringIndexOutOfBoundsException.
        s.getChars(1,7,chunk,0);

        int length = 12;
        StringBuilder upcaString = new StringBuilder(length);
        upcaString.append(s.charAt(0));
        char lastChar = chunk[5];
        switch (lastChar) {
            // A body "123452" gives "12", "2", "0000", "345", so "0123452" becomes "01220000345".
            case '0':
            case '1':
            case '2':
                upcaString.append(chunk, 0, 2);
                upcaString.append(lastChar);
                upcaString.append("0000");
                upcaString.append(chunk, 2, 3);
                break;
            // A body "123453" gives "123", "00000", "45".
            case '3':
                upcaString.append(chunk, 0, 3);
                upcaString.append("00000");
                upcaString.append(chunk, 3, 2);
                break;
            // A body "123454" gives "1234", "00000", "5".
            case '4':
                upcaString.append(chunk, 0, 4);
                upcaString.append("00000");
                upcaString.append(chunk[4]);
                break;
            // Last digits 5 to 9 keep five digits, add four zeros, then the last digit, so
            // "123457" gives "12345" "0000" "7".
            default:
                upcaString.append(chunk, 0, 5);
                upcaString.append("0000");
                upcaString.append(lastChar);
                break;
        }
        // Only append check digit in conversion if supplied
        if (s.length() >= 8) {
            // The eighth character is copied as is, making twelve characters instead of eleven.
            upcaString.append(s.charAt(7));
        }

        return upcaString.toString();
    }



}
