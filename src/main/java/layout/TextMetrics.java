package layout;

/**
 * The size a price takes when drawn by PriceTextRenderer.layoutPrice: the whole text, and for a
 * price written as a fraction its integer part, numerator, denominator and the stacked fraction.
 * A price without a fraction leaves the fraction fields at 0.
 */
public class TextMetrics {
    public int totalWidth;
    public int totalHeight;

    public int intWidth;
    public int intHeight;
    /** How far the integer part reaches below the baseline. */
    public int intBottom;

    public int numeratorWidth;
    public int numeratorHeight;
    public int denominatorWidth;
    public int denominatorHeight;

    public int fractionWidth;
    public int fractionHeight;

    public void reset() {
        totalWidth = totalHeight = 0;
        intWidth = intHeight = intBottom = 0;
        numeratorWidth = numeratorHeight = 0;
        denominatorWidth = denominatorHeight = 0;
        fractionWidth = fractionHeight = 0;
    }
}
