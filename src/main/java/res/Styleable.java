package res;

import com.drateto.function.R;

/**
 * The attribute set of the auto-fitting text view and the index of each attribute in it, read from
 * R.
 */
public final class Styleable {
    public static final int[] AutofitTextView = R.styleable.AutofitTextView;
    public static final int AutofitTextView_sizeToFit = R.styleable.AutofitTextView_sizeToFit;
    public static final int AutofitTextView_minTextSize = R.styleable.AutofitTextView_minTextSize;
    public static final int AutofitTextView_precision = R.styleable.AutofitTextView_precision;
}
