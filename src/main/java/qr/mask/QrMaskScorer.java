/*
 * Computes QR mask penalties over a ByteMatrix in which 1 marks a dark cell, and says which cells
 * a given mask pattern darkens. score adds only the run penalty for rows and columns. The 2x2
 * block, finder-like pattern and dark-ratio penalties are separate methods, and isMaskDark does no
 * scoring.
 */
package qr.mask;

import com.google.zxing.qrcode.encoder.ByteMatrix;

final class QrMaskScorer {
    static int score(ByteMatrix matrix) {
        return rowRunsPenalty(matrix, true) + rowRunsPenalty(matrix, false);
    }

    // Runs of five or more same-colored cells in a row (or column) score run length minus two
    private static int rowRunsPenalty(ByteMatrix matrix, boolean horizontal) {
        // One loop walks rows when horizontal is true and columns otherwise, by swapping which
        // dimension is outer.
        int outerLimit = horizontal ? matrix.getHeight() : matrix.getWidth();
        int innerLimit = horizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] array = matrix.getArray();
        int penalty = 0;
        for (int i = 0; i < outerLimit; i++) {
            // Starts at -1 so the first cell of every line opens a run of length 1.
            byte previous = -1;
            int runLength = 0;
            for (int j = 0; j < innerLimit; j++) {
                byte bit;
                if (horizontal) {
                    bit = array[i][j];
                } else {
                    bit = array[j][i];
                }
                if (bit == previous) {
                    runLength++;
                } else {
                    // A run is scored when the colour changes; for example, seven equal cells add
                    // 7 - 2 = 5.
                    if (runLength >= 5) {
                        penalty += runLength - 2;
                    }
                    previous = bit;
                    runLength = 1;
                }
            }
            // Scores a run that reaches the end of the line, which the change check never sees.
            if (runLength >= 5) {
                penalty += runLength - 2;
            }
        }
        return penalty;
    }

    /**
     * Counts every 2x2 square of one colour, overlapping squares included, at 3 points each; a 3
     * by 2 patch of one colour holds two squares and adds 6.
     */
    static int blockPenalty(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int i = 0;
        for (int i2 = 0; i2 < height - 1; i2++) {
            byte[] row = array[i2];
            for (int i3 = 0; i3 < width - 1; i3++) {
                byte b = row[i3];
                if (b == row[i3 + 1]) {
                    byte[] nextRow = array[i2 + 1];
                    if (b == nextRow[i3] && b == nextRow[i3 + 1]) {
                        i++;
                    }
                }
            }
        }
        return i * 3;
    }

    static int finderPenalty(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int i = 0;
        for (int i2 = 0; i2 < height; i2++) {
            for (int i3 = 0; i3 < width; i3++) {
                byte[] row = array[i2];
                // Looks for dark-light-dark-dark-dark-light-dark starting at this cell, with four
                // light cells before or after it. Cells outside the matrix count as light because
                // the helpers clip the range. Each match in either direction adds 40.
                if (i3 + 6 < width && row[i3] == 1 && row[i3 + 1] == 0 && row[i3 + 2] == 1 && row[i3 + 3] == 1 && row[i3 + 4] == 1 && row[i3 + 5] == 0 && row[i3 + 6] == 1 && (isWhiteHorizontal(row, i3 - 4, i3) || isWhiteHorizontal(row, i3 + 7, i3 + 11))) {
                    i++;
                }
                if (i2 + 6 < height && array[i2][i3] == 1 && array[i2 + 1][i3] == 0 && array[i2 + 2][i3] == 1 && array[i2 + 3][i3] == 1 && array[i2 + 4][i3] == 1 && array[i2 + 5][i3] == 0 && array[i2 + 6][i3] == 1 && (isWhiteVertical(array, i3, i2 - 4, i2) || isWhiteVertical(array, i3, i2 + 7, i2 + 11))) {
                    i++;
                }
            }
        }
        return i * 40;
    }

    static int balancePenalty(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int i = 0;
        for (int i2 = 0; i2 < height; i2++) {
            byte[] row = array[i2];
            for (int i3 = 0; i3 < width; i3++) {
                if (row[i3] == 1) {
                    i++;
                }
            }
        }
        int total = matrix.getHeight() * matrix.getWidth();
        // The gap between twice the dark count and the total measures imbalance, and integer
        // division turns it into steps of 10. For 441 cells with 265 dark: |530 - 441| = 89, 890 /
        // 441 = 2, giving 20; with 220 dark the gap is 1 and the result is 0.
        return (Math.abs((i << 1) - total) * 10) / total * 10;
    }

    /**
     * i picks mask 0 to 7, and i2 and i3 are the cell's coordinates. A cell is darkened when the
     * formula gives 0, so mask 1 darkens cells whose i3 is even and mask 2 those whose i2 is a
     * multiple of 3. Any other mask number throws IllegalArgumentException.
     */
    static boolean isMaskDark(int i, int i2, int i3) {
        int i4;
        switch (i) {
            case 0:
                i4 = (i3 + i2) & 1;
                break;
            case 1:
                i4 = i3 & 1;
                break;
            case 2:
                i4 = i2 % 3;
                break;
            case 3:
                i4 = (i3 + i2) % 3;
                break;
            case 4:
                i4 = ((i3 / 2) + (i2 / 3)) & 1;
                break;
            case 5:
                int i5 = i3 * i2;
                i4 = (i5 % 3) + (i5 & 1);
                break;
            case 6:
                int i6 = i3 * i2;
                i4 = ((i6 % 3) + (i6 & 1)) & 1;
                break;
            case 7:
                int i7 = i3 * i2;
                i4 = (((i7 % 3) + ((i3 + i2) & 1)) & 1) & 1;
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: ".concat(String.valueOf(i)));
        }
        return i4 == 0;
    }

    /**
     * True when no cell in [i, i2) is dark after clipping the range to the row; a range lying
     * fully off the row is empty and counts as light. Only the value 1 counts as dark.
     */
    private static boolean isWhiteHorizontal(byte[] row, int i, int i2) {
        for (int max = Math.max(i, 0); max < Math.min(i2, row.length); max++) {
            if (row[max] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Column version of isWhiteHorizontal: checks rows i2 up to i3 of column i.
     */
    private static boolean isWhiteVertical(byte[][] array, int i, int i2, int i3) {
        for (int max = Math.max(i2, 0); max < Math.min(i3, array.length); max++) {
            if (array[max][i] == 1) {
                return false;
            }
        }
        return true;
    }
}
