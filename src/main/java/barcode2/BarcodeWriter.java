/*
 * Declares the barcode encoding contract on top of ZXing's Writer: implementers supply the hinted
 * encode, and the four-argument form forwards to it with null hints.
 */
package barcode2;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;

import java.util.Map;

/**
 * 條碼編碼
 */
public interface BarcodeWriter extends com.google.zxing.Writer {

    /**
     * Implementations must accept null hints, because the default overload below always passes
     * null.
     */
    BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException;

    /** Encodes without hints. */
    @Override
    default BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }
}
