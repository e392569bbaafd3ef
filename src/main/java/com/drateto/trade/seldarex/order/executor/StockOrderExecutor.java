/*
 * Builds, signs and sends a stock order as a W1001 request on top of the base
 * app.seldarex.SeldaRexExecutor. buildTradeInfo turns the transaction type and side into
 * trade-kind codes and flags, then adds optional extra fields, the condition, price, volume and
 * certificate details. Signing uses the #RAWSO template when one exists and otherwise goes through
 * signOrderData, which chains buildRequest, OrderRequestBuilder.currentOrder and prepareRawData
 * before signing element 0. When no CA is needed, the template's decoded raw data is attached
 * unsigned instead. submitWithoutView publishes the request and reports a negative send result
 * through the handler.
 */
package com.drateto.trade.seldarex.order.executor;

import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.DebugLog;

import android.content.Context;
import android.view.View;

import app.net.Listener;
import app.seldarex.SeldaRexExecutor;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.RawDataHelper;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.seldarex.model.Price;
import com.drateto.trade.seldarex.model.StockTransactionType;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.utility.AppConfigHelper;
import app.stock.util.NumberUtil;

import java.util.ArrayList;

public class StockOrderExecutor extends SeldaRexExecutor {

	private UserInfo userInfo;
	private STKItem stkItem;
	private Context context;
	private Listener callback;
	private ArrayList<String> extraFields;
	private String pid;

	public StockOrderExecutor(Context context, ExecutorParams params, Listener listener)
	{
		super(context, params);
		userInfo = params.userInfo;
		this.context = context;
		callback = listener;
		stkItem = params.stkItem;
		// The product id is read once here and used by signOrderData.
		pid = ACCInfo.getInstance().getProdId();
		extraFields = params.extraFields;
}

	@Override
	public boolean checkPrerequisites() {
		// Same rule as the option executor, but driven by the stock detail's CA flag.
		if (userInfo.getStockDetail().isNeedCA())
		{
			return TradeUtility.checkCaCertificate(context, userInfo, TPLibAdapter.getInstance());
		}
		return true;
	}

	@Override
	public boolean signTrade(TradeInfo tradeInfo)
	{
		ACCInfo accInfo = ACCInfo.getInstance();
		// A missing or empty signature blocks the trade only when both the stock CA flag and the
		// global check flag are set.
		if (userInfo.getStockDetail().isNeedCA() && accInfo.isCheckCaSign())
		{
			if(tradeInfo.getSignature() == null ||tradeInfo.getSignature().equals(""))
			{
				// 无CA签章
				handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
				return false;
			}
		}
		return true;
	}

	@Override
	public TradeInfo buildTradeInfo()
	{
		ACCInfo accinfo = ACCInfo.getInstance();
		TradeInfo tradeInfo = new TradeInfo();

		tradeInfo.seldaRexFlag = "Y";

		tradeInfo.setAccount(order.bidAccount);
		// Example: name "ABC" and code "1234" give the display name "ABC(1234)".
		tradeInfo.setStockName(stkItem.name + "(" + stkItem.code + ")");// stock name
		tradeInfo.setMarketCode(stkItem.code);// stock code
		tradeInfo.setMarketType(stkItem.marketType); // market type
		tradeInfo.setStockType(stkItem.type); // stock type/category

		String side = order.side;
		tradeInfo.setSide(side);
		// Writes the stock type into static state on OrderParams, which other code can read after
		// this call.
		OrderParams.lastKey = stkItem.type;

		StockTransactionType stt = order.transactionType;
		// These defaults are reset before the switch so that each transaction type sets only its
		// own flags.
		tradeInfo.setOrderCondition("0");
		tradeInfo.setSellFlag("");
		tradeInfo.setBuyFlag("");
		tradeInfo.setCrossFlag("");

		// A null transaction type throws here; Cash, MarginLoad and StockLoan map to trade kinds
		// C, D and G, and any other value sets no trade kind.
		switch (stt)
		{
			case Cash:
				tradeInfo.setTradeKind("C");
				if (side.equals("B"))
				{
					tradeInfo.setTradeKindText("現買");
				} else {
					tradeInfo.setTradeKindText("現賣");
				}
				break;
			case MarginLoad:
				tradeInfo.setTradeKind("D");
				if (side.equals("B"))
				{
					tradeInfo.setTradeKindText("資買");
				} else {
					tradeInfo.setTradeKindText("資賣");
				}
				break;
			case StockLoan:
				tradeInfo.setTradeKind("G");
				if (side.equals("B"))
				{
					tradeInfo.setTradeKindText("劵買");
				} else {
					tradeInfo.setTradeKindText("劵賣");
				}
				break;
			case MarginTrading:
				// Margin trading sets the cross flag and picks its kind by side: a buy becomes D
				// and a sell becomes G.
				tradeInfo.setCrossFlag("Y");
				if (side.equals("B"))
				{
					tradeInfo.setTradeKind("D");
					tradeInfo.setTradeKindText("資買");
				} else {
					tradeInfo.setTradeKind("G");
					tradeInfo.setTradeKindText("劵賣");
				}
				break;
			case dayTradeSell:
				// A day-trade sell stays kind C and marks only the flag for its side.
				tradeInfo.setTradeKind("C");
				if (side.equals("B"))
				{
					tradeInfo.setBuyFlag("Y");
				} else {
					tradeInfo.setSellFlag("Y");
				}
				break;
		}

		if (side.equals("B"))
		{
			tradeInfo.setSideText("買");
		} else {
			tradeInfo.setSideText("賣");
		}

		if (accinfo.isExtraFieldEnabled())
		{
			applyExtraFields(tradeInfo);
		}

		if (accinfo.isConditionEnabled())
		{
			tradeInfo.setConditionCode(order.transactionCondition.getCodeNumber());
		}

		tradeInfo.setPriceCode(order.price.getPriceCode()); // price code
		tradeInfo.setPrice(order.price.price); // price
		// The volume is taken from order.remark, and the display volume then copies whatever was
		// set.
		tradeInfo.setVolume(order.remark);
		tradeInfo.setDisplayVolume(tradeInfo.getVolume()); // order qty
		tradeInfo.setTradeUnit(String.valueOf(stkItem.unit));

		UserInfo u = order.userInfo;
		TPParameters tpp = TPParameters.getInstance();
		// The certificate itself is attached only in CERT64 mode, while the CA name is always set.
		if (tpp.isCERT64()) {
			tradeInfo.setCertificate(AccountFilterHelper.fetchCertificate(context, u));///憑證
		}
		tradeInfo.setCaName(CertHelper.getOu(context, pid, u.getDecodedId())); //可信任的CA的中文名稱

		boolean assignNeedCA = u.getStockDetail().isNeedCA();
		// Always-sign mode forces signing even when the stock detail needs no CA.
		if (accinfo.isAlwaysSign())
		{
			assignNeedCA = true;
		}

		//簽章
		String pid = ACCInfo.getInstance().getProdId();
		tradeInfo.setCertSerial(CertSignFacade.getCertSerial(context, pid, u.getDecodedId())); //憑證序號
		tradeInfo.setCertSubject(CertSignFacade.getCertSubject(context, pid, u.getDecodedId()));
		// The order certificate serial uses this executor's own user, while the other certificate
		// fields use order.userInfo, so the two can differ.
		tradeInfo.setOrderCertSerial(CertSignFacade.getCertSerial(context, pid, this.userInfo.getDecodedId())); //下單憑證序號
		CertHelper.updateOldCaFlag(context, pid, u.getDecodedId());
		if (assignNeedCA)
		{
			if (RawDataHelper.getInstance().hasRawData("#RAWSO"))
			{
				String raw = "";

				try
				{
					// If building the request fails, raw stays "" and an error message is posted,
					// but the code still goes on to sign.
					raw = TradeUtility.buildRequest(context, "#RAWSO", u, tradeInfo);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
				}

				// When CAZERO is nonzero, a NUL character is appended to the raw data before it is
				// decoded and signed.
				String dsp = app.util.BaseFragment.decodeSingle(tradeInfo, TPParameters.getInstance().getCAZERO() != 0 ? raw + '\0' : raw);
				try
				{
					String sign = CertSignFacade.signData(context, pid, u.getDecodedId(), dsp, tpp.getP7() == 1);
					tradeInfo.setSignature(sign);
					DebugLog.log("S1=pid==" + pid + "\nuid==" + u.getDecodedId() + "\ndata==" + dsp + "\nsign==" + sign);
				}
				catch (Exception e)
				{
					DebugLog.logWithError("S1=pid==" + pid + "\nuid==" + u.getDecodedId() + "\ndata==" + dsp, e);
					showError(ACCInfo.getMessageOrDefault("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!"));
				}
			}
			else
			{
				// Without a #RAWSO template, the order is signed through the OrderParams path
				// instead.
				tradeInfo = this.signOrderData(tradeInfo, u);
			}
		}
		else
		{
			// When no signature is needed and no template exists, no raw data is attached at all.
			if (RawDataHelper.getInstance().hasRawData("#RAWSO"))
			{

				String raw = "";
				try
				{
					raw = TradeUtility.buildRequest(context, "#RAWSO", u, tradeInfo);
				}
				catch (Exception e)
				{
					handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
					e.printStackTrace();
				}

				final String data = app.util.BaseFragment.decodeWithConfigSign(raw);
				tradeInfo.setRawData(data);
			}
		}

		return tradeInfo;
	}

	@Override
	public void submitWithoutView(TradeInfo info)
	{
		String msg = TradeRequestBuilder.buildW1001Request(
				userInfo, info, CommonInfo.buildKey(), DeviceConfig.deviceSetting,
				AppConfigHelper.getServerTime(), "G:" + ACCInfo.getInstance().getProdId(), true);
		// The send result is checked only for a negative value; the reply itself goes to the
		// listener.
		int response = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", ACCInfo.getInstance().getProdId(), msg, callback);

		if (response < 0) {
			// Message 2 carries the price object's string form as part of the failure text.
			handler.sendMessage(handler.obtainMessage(2, "下單失敗[" + order.price + "]!"));
		}
	}

	@Override
	public boolean verifyView(View view) { return false; }

	@Override
	public void submitWithView(View view, TradeInfo info) { }

	protected String getSignType()
	{
		// This value reaches prepareRawData as its sign argument, and subclasses can override it.
		return "1";
	}

	protected OrderParams buildRequest(TradeInfo info, UserInfo u)
	{
		OrderParams order = new OrderParams();
		order.setType(u.getStockDetail().getType());
		order.setBid(u.getStockDetail().getBid());
		order.setMp(u.getMp());
		order.setNeedCA(u.getStockDetail().isNeedCA());
		order.setAc(u.getStockDetail().getAc());
		order.setUserId(u.getDecodedId());
		order.setStockSymbol(info.getStockSymbol());
		order.setMarketNo(1);
		order.setStockCode(info.getStockId());
		// 'A' for buy, 'B' for sell
		order.setSideCode(info.getSide().equals("B") ? 65 : 66);
		// The flags are checked in order of priority: day trade first, then lend, then trade kind
		// C or D, and everything else falls to the last code; for example kind "G" with neither
		// flag set gives 35.
		int sth = info.getDayTradeFlag().equals("Y") ? 36 :
				info.getLendFlag().equals("Y") ? 37 :
						info.getTradeKind().equals("C") ? 33 :
								info.getTradeKind().equals("D") ? 34 : 35;
		order.setOrderType(sth);
		// Session "0" is the normal market, "1" is the share market, and any other value,
		// including empty, counts as after-hours.
		String market = info.getMarketSession().equals("0") ? "S_MARKET_NORMAL" : info.getMarketSession().equals("1") ? "S_MARKET_SHARE" : "S_MARKET_AFTER";
		order.setMarketName(market);
		order.setClientTime(TradeUtility.getInstance().formatTimestamp(AppConfigHelper.getServerTime()));
		order.setIp(u.getIp()); //IP
		order.setUnitShares(String.valueOf(stkItem.unit)); // unit shares

		String ptype = this.order.price.price;
		// A no-price value with price flag 'M' is treated as "M"; any price not listed below sends
		// an empty price type.
		if (StockTypes.isNoPrice(this.order.price.price) && info.getPriceFlag() == 'M')
		{
			ptype = "M";
		}
		if (ptype.equals("#1"))
		{
			order.setPriceType(priceTypeCode(51));
		}
		else if (ptype.equals("#3"))
		{
			order.setPriceType(priceTypeCode(53));
		}
		else if (ptype.equals("#5"))
		{
			order.setPriceType(priceTypeCode(50));
		}
		else if (ptype.equals("#9"))
		{
			order.setPriceType(priceTypeCode(49));
		}
		else if (ptype.equals("N"))
		{
			order.setPriceType(priceTypeCode(54));
		}
		else if (ptype.equals("M"))
		{
			order.setPriceType(priceTypeCode(55));
		}
		else
		{
			order.setPriceType(priceTypeCode(0));
		}


		// Special prices send a value of "0" instead of their marker text.
		if (Price.isSpecialPrice(this.order.price.price))
		{
			order.setPriceValue("0");
		}
		else
		{
			order.setPriceValue(this.order.price.price);
		}

		// In the share market the volume is sent as entered; otherwise it is multiplied by the
		// unit size, so volume "3" with unit 1000 sends 3000, and intValue keeps only the int part
		// of the result.
		if (order.getMarketName().equals("S_MARKET_SHARE"))
		{
			order.setQuantity(Integer.parseInt(info.getVolume()));
		}
		else
		{
			order.setQuantity(new java.math.BigDecimal(NumberUtil.multiply(info.getVolume(), String.valueOf(stkItem.unit))) // 委託數量
					.intValue());
		}
		// For MLS the raw volume replaces the result above, whatever the market, and a non-integer
		// volume makes parseInt throw.
		if (ACCInfo.getInstance().getProdId().equals("MLS"))
		{
			order.setQuantity(Integer.parseInt(info.getVolume()));
		}
		order.setENumber(u.getStockDetail().getENumber());
		if (ACCInfo.getInstance().isConditionEnabled())
		{
			order.setConditionCode(info.getConditionCode());
		}
		return order;
	}

	/** The price type goes out as one character code ('1'..'7'); 0 sends no code. */
	private static String priceTypeCode(int code)
	{
		// Any nonzero code becomes the one-character string of that char value, and 0 becomes "".
		return code == 0 ? "" : String.valueOf((char) code);
	}

	protected String[] prepareRawData(OrderParams order, String sign)
	{
		String account = ACCInfo.getInstance().getProdId();
		// The order argument is not passed on; signOrderData stores it in
		// OrderRequestBuilder.currentOrder before calling this method.
		return OrderRequestBuilder.buildRequests(context, account, sign, AppConfigHelper.getServerTime());
	}

	protected void applyExtraFields(TradeInfo tradeInfo)
	{
		if (extraFields == null)
		{
			return;
		}
		// Index i fills Extra(i+1), so at most ten values are used and any entries past the tenth
		// are ignored.
		for (int i = 0; i < extraFields.size(); i++)
		{
			String value = extraFields.get(i);

			switch (i)
			{
				case 0:
					tradeInfo.setExtra1(value);
					break;
				case 1:
					tradeInfo.setExtra2(value);
					break;
				case 2:
					tradeInfo.setExtra3(value);
					break;
				case 3:
					tradeInfo.setExtra4(value);
					break;
				case 4:
					tradeInfo.setExtra5(value);
					break;
				case 5:
					tradeInfo.setExtra6(value);
					break;
				case 6:
					tradeInfo.setExtra7(value);
					break;
				case 7:
					tradeInfo.setExtra8(value);
					break;
				case 8:
					tradeInfo.setExtra9(value);
					break;
				case 9:
					tradeInfo.setExtra10(value);
					break;
			}
		}
	}


	protected TradeInfo signOrderData(TradeInfo trade, UserInfo u)
	{
		ACCInfo accInfo = ACCInfo.getInstance();
		accInfo.getProdId();
		TPParameters tpp = TPParameters.getInstance();

		// The order must be stored in currentOrder before prepareRawData runs, because that method
		// builds the requests without the order.
		OrderParams order = buildRequest(trade, u);
		OrderRequestBuilder.currentOrder = order;//先保留下單資訊
		String[] rawData = prepareRawData(order, getSignType());
		DebugLog.log("====== ORDER ======");
		// Logging element 1 assumes the builder returned at least two elements.
		DebugLog.log("RAW DATA== " + rawData[1]);

		// Element 0 is replaced by its decoded form, and that element is what gets signed with the
		// product id read at construction.
		String rawdata = app.util.BaseFragment.applyRawDecode(trade, rawData);
		rawData[0] = rawdata;
		try
		{
			String sign = CertSignFacade.signData(context, pid, u.getDecodedId(), rawData[0], tpp.getP7() == 1);
			trade.setSignature(sign);
			DebugLog.logWithError("S2=pid==" + pid + "\nuid==" + u.getDecodedId() + "\ndata==" + rawData[0] + "\nsign==" + sign, null);
		}
		catch (Exception e)
		{
			// A signing failure is logged and shown, and the trade is returned without a
			// signature, so signTrade will block it if CA checking is on.
			DebugLog.logWithError("S2=pid==" + pid + "\nuid==" + u.getDecodedId() + "\ndata==" + rawData[0], e);
			showError(ACCInfo.getMessageOrDefault("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!"));
		}

		return trade;
	}
}
