/*
 * Holds a width and height pair with value equality, so it can serve as a hash key; there are no
 * setters, and the no-argument constructor gives 0x0.
 */
package barcode2;

public final class Dimension {
    private int width;
    private int height;

    public Dimension() {
    }

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof  Dimension) {
            Dimension d = (Dimension) obj;
            return width == d.width && height == d.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Both fields feed the hash, so equal pairs hash alike; for example, 2x3 hashes to
        // 2*32713+3 = 65429.
        return width * 32713 + height;
    }

    @Override
    public String toString() {
        // Prints as width, then "x", then height; for example, 640x480.
        return width + "x" + height;
    }
}
