/*
 * Named int ids; app_pid and app_sn are set in the static block, so they are not compile-time
 * constants.
 */
package app.resource;

public final class AppResources {
    public static final int app_pid;
    public static final int app_sn;
    public static final int app_name = 2131755071;
    public static final int so_name = 2131755571;
    public static final int so_ver = 2131755575;
    public static final int hello = 2131755382;

    static {
        app_pid = 2131755072;
        app_sn = 2131755073;
    }
}
