package common;

import com.drateto.function.R;

/**
 * The spoken words of the quote reader (res/raw), one sound per word, taken from R.
 */
public final class RawResources {
    public static final int w0 = R.raw.w0;
    public static final int w10 = R.raw.w10;
    public static final int w10001 = R.raw.w10001;
    public static final int w10002 = R.raw.w10002;
    public static final int w10003 = R.raw.w10003;
    public static final int w10004 = R.raw.w10004;
    public static final int w10005 = R.raw.w10005;
    public static final int w1027 = R.raw.w1027;
    public static final int w1260 = R.raw.w1260;
    public static final int w1261 = R.raw.w1261;
    public static final int w1262 = R.raw.w1262;
    public static final int w1263 = R.raw.w1263;
    public static final int w1264 = R.raw.w1264;
    public static final int w1265 = R.raw.w1265;
    public static final int w1266 = R.raw.w1266;
    public static final int w1267 = R.raw.w1267;
    public static final int w1268 = R.raw.w1268;
    public static final int w1269 = R.raw.w1269;
    public static final int w1270 = R.raw.w1270;
    public static final int w1271 = R.raw.w1271;
    public static final int w1272 = R.raw.w1272;
    public static final int w1273 = R.raw.w1273;
    public static final int w1274 = R.raw.w1274;
    public static final int w1275 = R.raw.w1275;
    public static final int w1276 = R.raw.w1276;
    public static final int w1277 = R.raw.w1277;
    public static final int w1278 = R.raw.w1278;
    public static final int w1279 = R.raw.w1279;
    public static final int w128 = R.raw.w128;
    public static final int w1280 = R.raw.w1280;
    public static final int w1281 = R.raw.w1281;
    public static final int w1282 = R.raw.w1282;
    public static final int w1283 = R.raw.w1283;
    public static final int w1284 = R.raw.w1284;
    public static final int w1285 = R.raw.w1285;
    public static final int w154 = R.raw.w154;
    public static final int w16 = R.raw.w16;
    public static final int w184 = R.raw.w184;
    public static final int w19 = R.raw.w19;
    public static final int w20 = R.raw.w20;
    public static final int w22 = R.raw.w22;
    public static final int w235 = R.raw.w235;
    public static final int w3 = R.raw.w3;
    public static final int w305 = R.raw.w305;
    public static final int w338 = R.raw.w338;
    public static final int w34 = R.raw.w34;
    public static final int w394 = R.raw.w394;
    public static final int w461 = R.raw.w461;
    public static final int w462 = R.raw.w462;
    public static final int w5 = R.raw.w5;
    public static final int w53 = R.raw.w53;
    public static final int w57 = R.raw.w57;
    public static final int w664 = R.raw.w664;
    public static final int w689 = R.raw.w689;
    public static final int w7 = R.raw.w7;
    public static final int w71 = R.raw.w71;
    public static final int w82 = R.raw.w82;
    public static final int w828 = R.raw.w828;
    public static final int w908 = R.raw.w908;
}
