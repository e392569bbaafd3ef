package barcode;

import barcode2.BarcodeWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;

import java.util.Map;

/**
 * Subclasses supply only the bar pattern. This class rejects bad input, adds the quiet zone and
 * scales the bars to the requested size.
 */
public abstract class OneDimensionalWriter implements BarcodeWriter {

    /**
     * Encode the contents to boolean array expression of one-dimensional barcode.
     * Side margins should not be included.
     *
     * @param contents barcode contents to encode
     * @return a {@code boolean[]} of horizontal pixels (false = white, true = black)
     */
    public abstract boolean[] encodeContents(String contents);

    /**
     * Appends the given pattern to the target array starting at pos.
     *
     * @param target array horizontal pixels (false = white, true = black) to append pattern to
     * @param pos starting position in target to append pattern at
     * @param pattern pattern to append to target
     * @param startColor starting color in pattern; false = white, true = black
     * @return number of elements appended to target
     */
    protected static int appendPattern(boolean[] target, int pos, int[] pattern, boolean startColor) {
        // Pattern entries are run lengths of alternating colors. Target needs room for their sum
        // from pos. Example: {1,2,1} starting black at pos 0 writes black, white, white, black and
        // returns 4.
        boolean color = startColor;
        int numAdded = 0;
        for (int len : pattern) {
            for (int j = 0; j < len; j++) {
                target[pos++] = color;
            }
            numAdded += len;
            color = color ^ true; // flip color after each segment
        }
        return numAdded;
    }

    /**
     * Example: 95 modules with margin 10 give fullWidth 105. Width 300 gives multiple 2 and left
     * padding (300-190)/2 = 55. A width below 105 is raised to 105 with multiple 1, and height 0
     * still draws one row.
     */
    private static BitMatrix renderBitMatrix(boolean contents[], int width, int height, int sidesMargin) {
        int inputWidth = contents.length;
        // Add quiet zone on both sides.
        int fullWidth = inputWidth + sidesMargin;
        int outputWidth = Math.max(width, fullWidth);
        int outputHeight = Math.max(1, height);

        // Integer division, so leftover pixels become padding. The barcode is centered and never
        // stretched by a fraction.
        int multiple = outputWidth / fullWidth;
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);

        for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
            if (contents[inputX]) {
                output.setRegion(outputX, 0, multiple, outputHeight);
            }
        }
        return output;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                            Map<EncodeHintType,?> hints) {

        // A null contents throws NullPointerException here rather than IllegalArgumentException.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Negative size is not allowed. Input: "
                    + width + "x" + height);
        }

        // The margin is added once to the width, so it is the total for both sides, and centering
        // splits it.
        int sidesMargin = getDefaultMargin();
        if (hints != null && hints.containsKey(EncodeHintType.MARGIN)) {
            // The hint value is parsed from its toString(); a non-integer value throws
            // NumberFormatException.
            sidesMargin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
        }

        boolean code[] = encodeContents(contents);
        return renderBitMatrix(code, width, height, sidesMargin);
    }

    /**
     * Subclasses override this to change the default; a MARGIN hint still wins.
     */
    public int getDefaultMargin() {
        //Default side margins
        return 10;
    }


}
