package barcode;

import barcode2.BarcodeWriter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * The UPC and EAN writers: each format is drawn by the zxing writer for it (EAN-8, EAN-13,
 * UPC-A, UPC-E); content the format rejects is an IllegalArgumentException.
 */
public class UpcBaseWriter implements BarcodeWriter {
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
            Map<EncodeHintType, ?> hints) {
        try {
            return write(contents, format, width, height, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static BitMatrix write(String contents, BarcodeFormat format, int width, int height,
            Map<EncodeHintType, ?> hints) throws WriterException {
        switch (format) {
            case EAN_8:
                return new com.google.zxing.oned.EAN8Writer().encode(contents, format, width, height, hints);
            case EAN_13:
                return new com.google.zxing.oned.EAN13Writer().encode(contents, format, width, height, hints);
            case UPC_A:
                return new com.google.zxing.oned.UPCAWriter().encode(contents, format, width, height, hints);
            case UPC_E:
                return new com.google.zxing.oned.UPCEWriter().encode(contents, format, width, height, hints);
            default:
                throw new IllegalArgumentException("Can only encode UPC or EAN, but got " + format);
        }
    }
}
