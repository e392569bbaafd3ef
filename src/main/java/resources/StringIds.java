/*
 * Holds string resource ids as static final int constants, which are inlined into callers at
 * compile time, so changing a value needs those callers recompiled.
 */
package resources;

/** Resource ids. */
public final class StringIds {

    /**
     * behavior has 0x7f0f0001, the lowest value in this class.
     */
    public static final int behavior = 0x7f0f0001;

    /**
     * Each plain name and its _cn counterpart have adjacent values, for example config 0x7f0f0004
     * and config_cn 0x7f0f0005.
     */
    public static final int config = 0x7f0f0004;

    public static final int config_cn = 0x7f0f0005;

    public static final int message = 0x7f0f0006;

    public static final int message_cn = 0x7f0f0007;

    public static final int notify = 0x7f0f0008;

    /**
     * The w constants are ordered by name as text, not as numbers, and their values rise by one in
     * that order, from 0x7f0f0011 for w0 to 0x7f0f004b for w908.
     */
    public static final int w0 = 0x7f0f0011;

    public static final int w10 = 0x7f0f0012;

    public static final int w10001 = 0x7f0f0013;

    public static final int w10002 = 0x7f0f0014;

    public static final int w10003 = 0x7f0f0015;

    public static final int w10004 = 0x7f0f0016;

    public static final int w10005 = 0x7f0f0017;

    public static final int w1027 = 0x7f0f0018;

    public static final int w1260 = 0x7f0f0019;

    public static final int w1261 = 0x7f0f001a;

    public static final int w1262 = 0x7f0f001b;

    public static final int w1263 = 0x7f0f001c;

    public static final int w1264 = 0x7f0f001d;

    public static final int w1265 = 0x7f0f001e;

    public static final int w1266 = 0x7f0f001f;

    public static final int w1267 = 0x7f0f0020;

    public static final int w1268 = 0x7f0f0021;

    public static final int w1269 = 0x7f0f0022;

    public static final int w1270 = 0x7f0f0023;

    public static final int w1271 = 0x7f0f0024;

    public static final int w1272 = 0x7f0f0025;

    public static final int w1273 = 0x7f0f0026;

    public static final int w1274 = 0x7f0f0027;

    public static final int w1275 = 0x7f0f0028;

    public static final int w1276 = 0x7f0f0029;

    public static final int w1277 = 0x7f0f002a;

    public static final int w1278 = 0x7f0f002b;

    public static final int w1279 = 0x7f0f002c;

    /**
     * Text order puts w128 after w1279, so it takes 0x7f0f002d, between w1279 at 0x7f0f002c and
     * w1280 at 0x7f0f002e.
     */
    public static final int w128 = 0x7f0f002d;

    public static final int w1280 = 0x7f0f002e;

    public static final int w1281 = 0x7f0f002f;

    public static final int w1282 = 0x7f0f0030;

    public static final int w1283 = 0x7f0f0031;

    public static final int w1284 = 0x7f0f0032;

    public static final int w1285 = 0x7f0f0033;

    /**
     * From w154 to w908 the same text order continues, so w16 follows w154 and w3 follows w235.
     */
    public static final int w154 = 0x7f0f0034;

    public static final int w16 = 0x7f0f0035;

    public static final int w184 = 0x7f0f0036;

    public static final int w19 = 0x7f0f0037;

    public static final int w20 = 0x7f0f0038;

    public static final int w22 = 0x7f0f0039;

    public static final int w235 = 0x7f0f003a;

    public static final int w3 = 0x7f0f003b;

    public static final int w305 = 0x7f0f003c;

    public static final int w338 = 0x7f0f003d;

    public static final int w34 = 0x7f0f003e;

    public static final int w394 = 0x7f0f003f;

    public static final int w461 = 0x7f0f0040;

    public static final int w462 = 0x7f0f0041;

    public static final int w5 = 0x7f0f0042;

    public static final int w53 = 0x7f0f0043;

    public static final int w57 = 0x7f0f0044;

    public static final int w664 = 0x7f0f0045;

    public static final int w689 = 0x7f0f0046;

    public static final int w7 = 0x7f0f0047;

    public static final int w71 = 0x7f0f0048;

    public static final int w82 = 0x7f0f0049;

    public static final int w828 = 0x7f0f004a;

    public static final int w908 = 0x7f0f004b;

    /**
     * Declared last but valued 0x7f0f0010, below every w constant and above notify, so declaration
     * order is not value order here.
     */
    public static final int tvruleauthorize = 0x7f0f0010;
}
