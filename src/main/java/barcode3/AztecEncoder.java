/*
 * Turns a string into an Aztec symbol that is scaled to fit a requested size. encode reads the
 * charset, error-correction percent and layer count from the hints, or uses ISO-8859-1, 33 and 0
 * when they are absent. encodeInternal checks the format, converts the text to bytes and runs the
 * ZXing Aztec encoder. renderMatrix then enlarges the module grid by a whole-number factor and
 * centres it. No state is kept between calls.
 */
package barcode3;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;

import barcode2.BarcodeWriter;

import com.google.zxing.common.BitMatrix;

/**
 *  Aztec 编码器
 *
 */
public final class AztecEncoder implements BarcodeWriter {

  private static BitMatrix encodeInternal(String contents,
                                    BarcodeFormat format,
                                    int width,
                                    int height,
                                    Charset charset,
                                    int eccPercent, int layers) {
    // Any format other than AZTEC is rejected before any encoding work is done.
    if (format != BarcodeFormat.AZTEC) {
      throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
    }

    // The Aztec encoder works on bytes, so the chosen charset decides how non-ASCII characters are
    // represented in the symbol.
    byte[] data = contents.getBytes(charset);

    AztecCode aztec = Encoder.encode(data, eccPercent, layers);

    return renderMatrix(aztec, width, height);
  }

  // 渲染数据
  private static BitMatrix renderMatrix(AztecCode aztec, int width, int height) {
      BitMatrix matrix = aztec.getMatrix();
      if (matrix == null) {
          throw new IllegalStateException();
      }
      int matrixWidth = matrix.getWidth();
      int matrixHeight = matrix.getHeight();
      // The output is never smaller than the symbol itself, so a zero or too-small requested size
      // still gives a scale of at least 1.
      int outputWidth = Math.max(width, matrixWidth);
      int outputHeight = Math.max(height, matrixHeight);

      // The scale is the largest whole factor that fits both directions; for example, a 23x23
      // symbol in 100x80 gives min(100/23, 80/23) = min(4, 3) = 3.
      int scale = Math.min(outputWidth / matrixWidth, outputHeight / matrixHeight);
      // Leftover pixels are split between the two sides; continuing the example, left = (100-69)/2
      // = 15 and top = (80-69)/2 = 5, and any odd extra pixel goes to the right or bottom.
      int leftPadding = (outputWidth - (matrixWidth * scale)) / 2;
      int topPadding = (outputHeight - (matrixHeight * scale)) / 2;

      BitMatrix output = new BitMatrix(outputWidth, outputHeight);

      for (int inputY = 0, outputY = topPadding; inputY < matrixHeight; inputY++, outputY += scale) {
          // Write the contents of this row of the barcode
          for (int inputX = 0, outputX = leftPadding; inputX < matrixWidth; inputX++, outputX += scale) {
              if (matrix.get(inputX, inputY)) {
                  // Each dark module becomes a scale-by-scale block of set pixels at its offset
                  // position.
                  output.setRegion(outputX, outputY, scale, scale);
              }
          }
      }
      return output;

  }

  @Override
  public BitMatrix encode(String contents,
                                  BarcodeFormat format,
                                  int width,
                                  int height,
                                  Map<EncodeHintType,?> hints) {
    Charset charset = StandardCharsets.ISO_8859_1;
    int eccPercent = 33;
    int layers = 0;
    if (hints != null) {
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        // The hint is read through toString, so either a Charset object or a charset name works;
        // an unknown name makes Charset.forName throw.
        charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        // The percent is parsed from the hint's text, so a non-numeric value throws
        // NumberFormatException.
        eccPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
        // The layer count is parsed in the same way; 0 is passed through when the hint is absent.
        layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
      }
    }
    return encodeInternal(contents, format, width, height, charset, eccPercent, layers);
  }
}
