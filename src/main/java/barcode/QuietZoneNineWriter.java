/*
 * Lowers the inherited default side margin from ten to nine.
 */
package barcode;

public abstract class QuietZoneNineWriter extends OneDimensionalWriter {

    @Override
    public int getDefaultMargin() {
        //Default side margins
        return 9;
    }


}
