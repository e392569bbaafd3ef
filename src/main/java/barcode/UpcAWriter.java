/*
 * Encodes UPC-A by putting a '0' in front of the contents and passing the result to an EAN-13
 * writer, with size and hints unchanged.
 */
package barcode;

import barcode2.BarcodeWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;

import java.util.Map;

public final class UpcAWriter implements BarcodeWriter {

    private final Ean13Writer ean13Writer = new Ean13Writer();

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                            Map<EncodeHintType,?> hints) {
        // Any format other than UPC_A is rejected before encoding begins.
        if (format != BarcodeFormat.UPC_A) {
            throw new IllegalArgumentException(
                    "Can only encode UPC-A, but got " + format);
        }

        // For example, "03600029145" becomes "003600029145".
        return ean13Writer.encode('0' + contents, BarcodeFormat.EAN_13, width, height, hints);
    }

}
