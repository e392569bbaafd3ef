/*
 * Holds public integer constants that name resources by fixed numeric identifiers; as compile-time
 * constants their values are copied into any class that reads them, so a changed value only takes
 * effect in callers that are recompiled.
 */
package com.drateto.finance.chart;

public final class MessageResourceIds {

	/**
	 * The base names message, config and chart_message each have a _cn partner whose value is
	 * exactly one higher, e.g. message 2131689478 and message_cn 2131689479.
	 */
	public static final int message = 2131689478;

	public static final int message_cn = 2131689479;

	public static final int config = 2131689476;

	public static final int config_cn = 2131689477;

	public static final int chart_message = 2131689474;

	public static final int chart_message_cn = 2131689475;

	/**
	 * behavior and notify sit outside the paired group; notify's value falls between message_cn
	 * and the w constants.
	 */
	public static final int behavior = 2131689473;

	public static final int notify = 2131689480;

	/**
	 * The w constants take consecutive values from 2131689489 to 2131689547, one per declaration,
	 * in text order of their names, which is why w128 follows w1279 and w16 follows w154.
	 */
	public static final int w0 = 2131689489;

	public static final int w10 = 2131689490;

	public static final int w10001 = 2131689491;

	public static final int w10002 = 2131689492;

	public static final int w10003 = 2131689493;

	public static final int w10004 = 2131689494;

	public static final int w10005 = 2131689495;

	public static final int w1027 = 2131689496;

	public static final int w1260 = 2131689497;

	public static final int w1261 = 2131689498;

	public static final int w1262 = 2131689499;

	public static final int w1263 = 2131689500;

	public static final int w1264 = 2131689501;

	public static final int w1265 = 2131689502;

	public static final int w1266 = 2131689503;

	public static final int w1267 = 2131689504;

	public static final int w1268 = 2131689505;

	public static final int w1269 = 2131689506;

	public static final int w1270 = 2131689507;

	public static final int w1271 = 2131689508;

	public static final int w1272 = 2131689509;

	public static final int w1273 = 2131689510;

	public static final int w1274 = 2131689511;

	public static final int w1275 = 2131689512;

	public static final int w1276 = 2131689513;

	public static final int w1277 = 2131689514;

	public static final int w1278 = 2131689515;

	public static final int w1279 = 2131689516;

	public static final int w128 = 2131689517;

	public static final int w1280 = 2131689518;

	public static final int w1281 = 2131689519;

	public static final int w1282 = 2131689520;

	public static final int w1283 = 2131689521;

	public static final int w1284 = 2131689522;

	public static final int w1285 = 2131689523;

	public static final int w154 = 2131689524;

	public static final int w16 = 2131689525;

	public static final int w184 = 2131689526;

	public static final int w19 = 2131689527;

	public static final int w20 = 2131689528;

	public static final int w22 = 2131689529;

	public static final int w235 = 2131689530;

	public static final int w3 = 2131689531;

	public static final int w305 = 2131689532;

	public static final int w338 = 2131689533;

	public static final int w34 = 2131689534;

	public static final int w394 = 2131689535;

	public static final int w461 = 2131689536;

	public static final int w462 = 2131689537;

	public static final int w5 = 2131689538;

	public static final int w53 = 2131689539;

	public static final int w57 = 2131689540;

	public static final int w664 = 2131689541;

	public static final int w689 = 2131689542;

	public static final int w7 = 2131689543;

	public static final int w71 = 2131689544;

	public static final int w82 = 2131689545;

	public static final int w828 = 2131689546;

	public static final int w908 = 2131689547;

	/**
	 * Declared last, yet its value 2131689488 is one below w0, so declaration order does not
	 * follow value order here.
	 */
	public static final int tvruleauthorize = 2131689488;

}
