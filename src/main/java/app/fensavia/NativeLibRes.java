/*
 * Holds integer string-resource ids; so_name and so_ver are read by
 * DratetoCrypto.loadNativeLibrary.
 */
package app.fensavia;

public final class NativeLibRes {
    public static final int app_name = 2131755071;

    public static final int so_name = 2131755571;
    public static final int so_ver = 2131755575;
}
