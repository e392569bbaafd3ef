package barcode;

/**
 * EAN-13 barcodes, drawn by UpcBaseWriter.
 */
public final class Ean13Writer extends UpcBaseWriter {
}
