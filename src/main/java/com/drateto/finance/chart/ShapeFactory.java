package com.drateto.finance.chart;

import chartdata.Chart301;
import chartdata.Chart302;
import chartdata.Chart303;
import chartdata.Chart304;
import chartdata.Chart305;
import chartdata.Chart306;
import chartdata.Chart307;
import chartdata.Chart308;
import chartdata.Chart309;
import chartdata.Chart310;
import chartdata.Chart311;
import chartdata.Chart312;
import chartdata.Chart313;
import chartdata.Chart314;
import chartdata.Chart315;
import chartdata.Chart316;
import chartdata.Chart317;
import chartdata.Chart318;
import chartdata.Chart319;
import chartdata.Chart320;
import chartdata.Chart321;
import chartdata.Chart322;
import chartdata.Chart323;
import chartdata.Chart324;
import chartdata.Chart325;
import chartdata.Chart326;
import chartdata.Chart327;
import chartdata.Chart328;
import chartdata.Chart335;

import indicator.BaseChart;
import indicator.Chart2;
import indicator.Chart3;
import indicator.Chart4;
import indicator.Chart100;
import indicator.Chart101;
import indicator.Chart102;
import indicator.Chart103;
import indicator.Chart104;
import indicator.Chart105;
import indicator.Chart106;
import indicator.Chart107;
import indicator.Chart108;
import indicator.Chart109;
import indicator.Chart110;
import indicator.Chart111;
import indicator.Chart201;
import indicator.Chart202;
import indicator.Chart203;
import indicator.Chart204;
import indicator.Chart205;
import indicator.Chart206;
import indicator.Chart207;
import indicator.Chart208;
import indicator.Chart209;
import indicator.Chart210;
import indicator.Chart211;
import indicator.Chart212;
import indicator.Chart213;
import indicator.Chart214;
import indicator.Chart215;
import indicator.Chart101Param;
import indicator.Chart102Param;
import indicator.Chart104Param;
import indicator.Chart108Param;
import indicator.Chart201Param;
import indicator.Chart202Param;
import indicator.Chart203Param;
import indicator.Chart204Param;
import indicator.Chart205Param;
import indicator.Chart206Param;
import indicator.Chart207Param;
import indicator.Chart208Param;
import indicator.Chart210Param;
import indicator.Chart211Param;
import indicator.Chart212Param;
import indicator.Chart213Param;
import indicator.Chart214Param;
import indicator.Chart215Param;
import indicator.Param;

public class ShapeFactory {
	/**
	 * Maps a numeric chart type code to a new BaseChart instance; each call builds a fresh object.
	 * Codes fall in three groups: 2 to 4, 100 to 111, 201 to 215, and 301 to 328 plus 335.
	 */
	public final static BaseChart createShape(int type) {
		BaseChart result = null;

		// Any code not listed here, such as 329 to 334 or 112, leaves result null, so callers must
		// check for null before use.
		switch (type) {
		case 2:
			result = new Chart2();
			break;
		case 3:
			result = new Chart3();
			break;
		case 4:
			result = new Chart4();
			break;
		case 100:
			result = new Chart100();
			break;
		case 101:
			result = new Chart101();
			break;
		case 102:
			result = new Chart102();
			break;
		case 103:
			result = new Chart103();
			break;
		case 104:
			result = new Chart104();
			break;
		case 105:
			result = new Chart105();
			break;
		case 106:
			result = new Chart106();
			break;
		case 107:
			result = new Chart107();
			break;
		case 108:
			result = new Chart108();
			break;
		case 109:
			result = new Chart109();
			break;
		case 110:
			result = new Chart110();
			break;
		case 111:
			result = new Chart111();
			break;

		case 201:
			result = new Chart201();
			break;
		case 202:
			result = new Chart202();
			break;
		case 203:
			result = new Chart203();
			break;
		case 204:
			result = new Chart204();
			break;
		case 205:
			result = new Chart205();
			break;
		case 206:
			result = new Chart206();
			break;
		case 207:
			result = new Chart207();
			break;
		case 208:
			result = new Chart208();
			break;
		case 209:
			result = new Chart209();
			break;
		case 210:
			result = new Chart210();
			break;
		case 211:
			result = new Chart211();
			break;
		case 212:
			result = new Chart212();
			break;
		case 213:
			result = new Chart213();
			break;
		case 214:
			result = new Chart214();
			break;
		case 215:
			result = new Chart215();
			break;

		case 301:
			result = new Chart301();
			break;
		case 302:
			result = new Chart302();
			break;
		case 303:
			result = new Chart303();
			break;
		case 304:
			result = new Chart304();
			break;
		case 305:
			result = new Chart305();
			break;
		case 306:
			result = new Chart306();
			break;
		case 307:
			result = new Chart307();
			break;
		case 308:
			result = new Chart308();
			break;
		case 309:
			result = new Chart309();
			break;
		case 310:
			result = new Chart310();
			break;
		case 311:
			result = new Chart311();
			break;
		case 312:
			result = new Chart312();
			break;
		case 313:
			result = new Chart313();
			break;
		case 314:
			result = new Chart314();
			break;
		case 315:
			result = new Chart315();
			break;
		case 316:
			result = new Chart316();
			break;
		case 317:
			result = new Chart317();
			break;
		case 318:
			result = new Chart318();
			break;
		case 319:
			result = new Chart319();
			break;
		case 320:
			result = new Chart320();
			break;
		case 321:
			result = new Chart321();
			break;
		case 322:
			result = new Chart322();
			break;
		case 323:
			result = new Chart323();
			break;
		case 324:
			result = new Chart324();
			break;
		case 325:
			result = new Chart325();
			break;
		case 326:
			result = new Chart326();
			break;
		case 327:
			result = new Chart327();
			break;
		case 328:
			result = new Chart328();
			break;
		// 335 is the only code above 328; the codes between are not mapped.
		case 335:
			result = new Chart335();
			break;

		}

		// Null means the type code is unknown; no exception is thrown.
		return result;
	}

	/**
	 * Returns a parameter object for the type code; only a subset of the codes accepted by
	 * createShape has one.
	 */
	public final static Param createLegacyShape(int type) {
		Param result = null;

		// Codes 103, 105 to 107, 109 to 111, 209 and every 3xx code have no Param here and return
		// null even though createShape accepts them.
		switch (type) {
		case 101:
			result = new Chart101Param();
			break;
		case 102:
			result = new Chart102Param();
			break;
		case 104:
			result = new Chart104Param();
			break;
		case 108:
			result = new Chart108Param();
			break;
		case 201:
			result = new Chart201Param();
			break;
		case 202:
			result = new Chart202Param();
			break;
		case 203:
			result = new Chart203Param();
			break;
		case 204:
			result = new Chart204Param();
			break;
		case 205:
			result = new Chart205Param();
			break;
		case 206:
			result = new Chart206Param();
			break;
		case 207:
			result = new Chart207Param();
			break;
		case 208:
			result = new Chart208Param();
			break;
		case 210:
			result = new Chart210Param();
			break;
		case 211:
			result = new Chart211Param();
			break;
		case 212:
			result = new Chart212Param();
			break;
		case 213:
			result = new Chart213Param();
			break;
		case 214:
			result = new Chart214Param();
			break;
		case 215:
			result = new Chart215Param();
			break;

		}

		// Null for any code without a matching Param class.
		return result;
	}

}
