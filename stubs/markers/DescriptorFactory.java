// Stand-in for the Play services maps client's bitmap descriptor factory: keeps the module's
// descriptor delegate once the maps module is initialized.
package markers;

import android.os.IInterface;

public final class DescriptorFactory {
    private static IInterface delegate;

    private DescriptorFactory() {
    }

    public static void setDelegate(IInterface descriptorDelegate) {
        if (descriptorDelegate == null) {
            throw new NullPointerException("delegate must not be null");
        }
        if (delegate == null) {
            delegate = descriptorDelegate;
        }
    }

    public static IInterface getDelegate() {
        return delegate;
    }
}
