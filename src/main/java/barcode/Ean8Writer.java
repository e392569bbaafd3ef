package barcode;

/**
 * EAN-8 barcodes, drawn by UpcBaseWriter.
 */
public final class Ean8Writer extends UpcBaseWriter {
}
