package barcode;

import barcode2.BarcodeWriter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * Code 93 barcodes, drawn by the zxing writer.
 */
public final class Code93Writer implements BarcodeWriter {
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
            Map<EncodeHintType, ?> hints) throws WriterException {
        return new com.google.zxing.oned.Code93Writer().encode(contents, format, width, height, hints);
    }
}
