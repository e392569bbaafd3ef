/*
 * Routes an encode request to a writer chosen by barcode format and returns that writer's matrix
 * unchanged. Most formats go to this program's own writers from the barcode, app.qrcode and
 * barcode3 packages. Code 128, PDF417 and Data Matrix go to ZXing's built-in writers. Contents,
 * size and hints reach the chosen writer as given.
 */
package barcode2;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;

import java.util.Map;

/**
 * Picks the writer for the requested barcode format and delegates the encoding to it.
 */
public final class MultiFormatWriter implements BarcodeWriter {

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {

        com.google.zxing.Writer writer;
        // A new writer is built on every call, so no writer state carries over between encodes. A
        // null format makes this enum switch throw NullPointerException.
        switch (format) {
            // BarcodeFormat EAN_8：
            case EAN_8:
                writer = new barcode.Ean8Writer();
                break;
            // BarcodeFormat UPC_E：
            case UPC_E:
                writer = new barcode.UpcEWriter();
                break;
            // BarcodeFormat EAN_13：
            case EAN_13:
                writer = new barcode.Ean13Writer();
                break;
            // BarcodeFormat UPC_A：
            case UPC_A:
                writer = new barcode.UpcAWriter();
                break;
            // BarcodeFormat QR_CODE：
            case QR_CODE:
                writer = new app.qrcode.QrCodeWriter();
                break;
            // BarcodeFormat Code_39：
            case CODE_39:
                writer = new barcode.Code39Writer();
                break;
            case CODE_93:
                writer = new barcode.Code93Writer();
                break;
            // BarcodeFormat Code_128：
            case CODE_128:
                // Unlike most cases here, this one uses ZXing's own writer rather than one from
                // the program's packages.
                writer = new com.google.zxing.oned.Code128Writer();
                break;
            // BarcodeFormat ITF：
            case ITF:
                writer = new barcode.ItfWriter();
                break;
            // BarcodeFormat PDF_417：
            case PDF_417:
                writer = new com.google.zxing.pdf417.PDF417Writer();
                break;
            // BarcodeFormat CODABAR：
            case CODABAR:
                writer = new barcode.CodaBarWriter();
                break;
            case DATA_MATRIX:
                writer = new com.google.zxing.datamatrix.DataMatrixWriter();
                break;
            // BarcodeFormat AZTEC：
            case AZTEC:
                // Aztec comes from the barcode3 package, unlike the other local writers, which
                // come from the barcode package.
                writer = new barcode3.AztecEncoder();
                break;
            default:
                // Any other BarcodeFormat value, such as RSS_14, is rejected with an unchecked
                // IllegalArgumentException rather than WriterException. A caller that catches only
                // WriterException will see it propagate.
                throw new IllegalArgumentException(
                        "No encoder available for format " + format);
        }
        // Validation of size and hints, including null hints, is left to the chosen writer.
        return writer.encode(contents, format, width, height, hints);
    }

}
