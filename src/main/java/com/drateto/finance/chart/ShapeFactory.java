/*
 * Maps integer type codes to new chart objects. createShape returns a fresh BaseChart for codes 2
 * to 4, 100 to 111, 201 to 215, 301 to 328 and 335; createLegacyShape returns a fresh Param for a
 * subset of the 100 and 200 codes. Both use one numbering, so a code picks a chart in one method
 * and its Param counterpart in the other, as 101 does with MaIndicator and MovingAverageParams.
 * Any unlisted code, such as 0, 1, 112 or 329 to 334, yields null, so callers must check the
 * result.
 */
package com.drateto.finance.chart;

import app.chart.indicator.ForeignIOIndicator;
import app.chart.indicator.InvestmentIOIndicator;
import app.chart.indicator.DealersIOIndicator;
import app.chart.indicator.LegalIoChart;
import app.chart.indicator.ForeignDealIndicator;
import app.chart.indicator.InvestmentDealIndicator;
import app.chart.indicator.DealersDealIndicator;
import app.chart.indicator.LegalDealChart;
import app.chart.indicator.BullishIOIndicator;
import app.chart.indicator.BearishIoIndicator;
import app.chart.indicator.BullishRemainIndicator;
import app.chart.indicator.BearishRemainIndicator;
import app.chart.indicator.BullishDealIndicator;
import app.chart.indicator.BearishDealIndicator;
import app.chart.indicator.TotalRateIndicator;
import app.chart.indicator.BullishRateIndicator;
import app.chart.indicator.BearishRateIndicator;
import app.chart.indicator.DayTradingAmountIndicator;
import app.chart.indicator.DayTradingRateIndicator;
import app.chart.indicator.LegalFuturesChart;
import app.chart.indicator.TotalOpenIndicator;
import app.chart.indicator.MonthlyIncomeChart;
import app.chart.indicator.MonthlyIncreaseIndicator;
import app.chart.indicator.YearlyIncreaseIndicator;
import app.chart.indicator.FuturesOpenIndicator;
import app.chart.indicator.FuturesAmountIndicator;
import app.chart.indicator.OptionOpenIndicator;
import app.chart.indicator.OptionAmountIndicator;
import app.chart.indicator.CmPointIndicator;

import indicator.BaseChart;
import indicator.CandlestickIndicator;
import indicator.OhlcIndicator;
import indicator.CloseLineIndicator;
import indicator.CciIndicator;
import indicator.MaIndicator;
import indicator.BollingerIndicator;
import indicator.CdpIndicator;
import indicator.SarIndicator;
import indicator.RateOfChange;
import indicator.WcIndicator;
import indicator.AccumulationDistributionIndicator;
import indicator.EaseOfMovement;
import indicator.NegativeVolumeIndex;
import indicator.PviIndicator;
import indicator.VolumeAccumulationChart;
import indicator.VolumeIndicator;
import indicator.StochasticIndicator;
import indicator.MacdIndicator;
import indicator.RsiIndicator;
import indicator.DmiIndicator;
import indicator.BiasIndicator;
import indicator.PsyIndicator;
import indicator.WmsrIndicator;
import indicator.ObvIndicator;
import indicator.MomentumIndicator;
import indicator.BbiIndicator;
import indicator.ArIndicator;
import indicator.BrIndicator;
import indicator.VolumeRatioChart;
import indicator.KdjIndicator;
import indicator.MovingAverageParams;
import indicator.BollingerParam;
import indicator.SarParams;
import indicator.EomParam;
import indicator.VolumeParam;
import indicator.KdParams;
import indicator.MacdParams;
import indicator.RsiParam;
import indicator.DmiParam;
import indicator.BiasParam;
import indicator.PsyParams;
import indicator.WmsParams;
import indicator.MtmParams;
import indicator.BbiParam;
import indicator.ArParam;
import indicator.BrParams;
import indicator.VrParam;
import indicator.KdjParams;
import indicator.Param;

public class ShapeFactory {
	/**
	 * Each call builds a new instance and nothing is cached, so two calls with the same code
	 * return distinct objects that share no state.
	 */
	public final static BaseChart createShape(int type) {
		BaseChart result = null;

		switch (type) {
		// Codes 2, 3 and 4 are the only ones below 100; 0, 1 and negative values match nothing and
		// return null.
		case 2:
			result = new CandlestickIndicator();
			break;
		case 3:
			result = new OhlcIndicator();
			break;
		case 4:
			result = new CloseLineIndicator();
			break;
		// The 100 block runs without gaps from 100 to 111; of these only 101, 102, 104 and 108
		// also have a Param in createLegacyShape.
		case 100:
			result = new CciIndicator();
			break;
		case 101:
			result = new MaIndicator();
			break;
		case 102:
			result = new BollingerIndicator();
			break;
		case 103:
			result = new CdpIndicator();
			break;
		case 104:
			result = new SarIndicator();
			break;
		case 105:
			result = new RateOfChange();
			break;
		case 106:
			result = new WcIndicator();
			break;
		case 107:
			result = new AccumulationDistributionIndicator();
			break;
		case 108:
			result = new EaseOfMovement();
			break;
		case 109:
			result = new NegativeVolumeIndex();
			break;
		case 110:
			result = new PviIndicator();
			break;
		case 111:
			result = new VolumeAccumulationChart();
			break;

		// The 200 block starts at 201, so 200 returns null; it runs to 215, and each code here
		// except 209 also has a Param counterpart.
		case 201:
			result = new VolumeIndicator();
			break;
		case 202:
			result = new StochasticIndicator();
			break;
		case 203:
			result = new MacdIndicator();
			break;
		case 204:
			result = new RsiIndicator();
			break;
		case 205:
			result = new DmiIndicator();
			break;
		case 206:
			result = new BiasIndicator();
			break;
		case 207:
			result = new PsyIndicator();
			break;
		case 208:
			result = new WmsrIndicator();
			break;
		case 209:
			result = new ObvIndicator();
			break;
		case 210:
			result = new MomentumIndicator();
			break;
		case 211:
			result = new BbiIndicator();
			break;
		case 212:
			result = new ArIndicator();
			break;
		case 213:
			result = new BrIndicator();
			break;
		case 214:
			result = new VolumeRatioChart();
			break;
		case 215:
			result = new KdjIndicator();
			break;

		// The 300 block, 301 to 328, has no entries in createLegacyShape, so those codes give null
		// there.
		case 301:
			result = new ForeignIOIndicator();
			break;
		case 302:
			result = new InvestmentIOIndicator();
			break;
		case 303:
			result = new DealersIOIndicator();
			break;
		case 304:
			result = new LegalIoChart();
			break;
		case 305:
			result = new ForeignDealIndicator();
			break;
		case 306:
			result = new InvestmentDealIndicator();
			break;
		case 307:
			result = new DealersDealIndicator();
			break;
		case 308:
			result = new LegalDealChart();
			break;
		case 309:
			result = new BullishIOIndicator();
			break;
		case 310:
			result = new BearishIoIndicator();
			break;
		case 311:
			result = new BullishRemainIndicator();
			break;
		case 312:
			result = new BearishRemainIndicator();
			break;
		case 313:
			result = new BullishDealIndicator();
			break;
		case 314:
			result = new BearishDealIndicator();
			break;
		case 315:
			result = new TotalRateIndicator();
			break;
		case 316:
			result = new BullishRateIndicator();
			break;
		case 317:
			result = new BearishRateIndicator();
			break;
		case 318:
			result = new DayTradingAmountIndicator();
			break;
		case 319:
			result = new DayTradingRateIndicator();
			break;
		case 320:
			result = new LegalFuturesChart();
			break;
		case 321:
			result = new TotalOpenIndicator();
			break;
		case 322:
			result = new MonthlyIncomeChart();
			break;
		case 323:
			result = new MonthlyIncreaseIndicator();
			break;
		case 324:
			result = new YearlyIncreaseIndicator();
			break;
		case 325:
			result = new FuturesOpenIndicator();
			break;
		case 326:
			result = new FuturesAmountIndicator();
			break;
		case 327:
			result = new OptionOpenIndicator();
			break;
		case 328:
			result = new OptionAmountIndicator();
			break;
		// 335 stands alone after 328; codes 329 to 334 are not matched and return null.
		case 335:
			result = new CmPointIndicator();
			break;

		}

		// Null when no case matched; for example createShape(329) reaches here with result still
		// null.
		return result;
	}

	/**
	 * Builds a new Param for a code that also has a chart in createShape, so a caller can pair a
	 * chart with its parameter object by passing one code to both methods.
	 */
	public final static Param createLegacyShape(int type) {
		Param result = null;

		// Accepted codes are 101, 102, 104, 108, 201 to 208 and 210 to 215; codes that have a
		// chart but no Param, such as 2, 100, 103 or 209, return null.
		switch (type) {
		case 101:
			result = new MovingAverageParams();
			break;
		case 102:
			result = new BollingerParam();
			break;
		case 104:
			result = new SarParams();
			break;
		case 108:
			result = new EomParam();
			break;
		case 201:
			result = new VolumeParam();
			break;
		case 202:
			result = new KdParams();
			break;
		case 203:
			result = new MacdParams();
			break;
		case 204:
			result = new RsiParam();
			break;
		case 205:
			result = new DmiParam();
			break;
		case 206:
			result = new BiasParam();
			break;
		case 207:
			result = new PsyParams();
			break;
		case 208:
			result = new WmsParams();
			break;
		case 210:
			result = new MtmParams();
			break;
		case 211:
			result = new BbiParam();
			break;
		case 212:
			result = new ArParam();
			break;
		case 213:
			result = new BrParams();
			break;
		case 214:
			result = new VrParam();
			break;
		case 215:
			result = new KdjParams();
			break;

		}

		// A null result means the code has no Param type here, even when createShape accepts it.
		return result;
	}

}
