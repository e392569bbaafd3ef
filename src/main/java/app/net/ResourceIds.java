/*
 * Names a fixed set of integer identifiers so callers can use names rather than raw values; all
 * are compile-time constants and nothing here reads or changes them.
 */
package app.net;

public final class ResourceIds {
    public static final int app_name              = 0x7F10003F;
    public static final int so_name               = 0x7F100233;
    public static final int so_ver                = 0x7F100237;
    public static final int status_bar_notification_info_overflow = 0x7F100266;
    public static final int test_ipb_ip           = 0x7F10028D;
    public static final int test_osf_push_ip      = 0x7F10028E;
    public static final int test_osf_query_ip     = 0x7F10028F;
    public static final int test_tp_ip            = 0x7F100290;
    public static final int test_tw_push_ip       = 0x7F100291;
    public static final int test_tw_query_ip      = 0x7F100292;

    public static final int prod_id               = 0x7F10020E;
}
