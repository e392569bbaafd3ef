/*
 * Builds, signs and sends an option-style order as a W1701 request on top of the base
 * app.seldarex.SeldaRexExecutor. The constructor copies the user, detail, instrument, market,
 * symbol and search entry out of ExecutorParams once. buildTradeInfo fills a TradeInfo from those
 * values and then calls signOrder, which attaches a certificate signature when the user's option
 * detail needs a CA. signTrade then refuses a trade whose signature is missing, and
 * submitWithoutView checks the account and volume before publishing the request through
 * PublishTelegram.
 */
package com.drateto.trade.seldarex.order.executor;

import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.DebugLog;
import app.util.PrefStore;

import android.content.Context;
import android.view.View;

import app.dialog.DialogHelper;
import app.net.Listener;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.EOSubCatalog;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.seldarex.model.Price;
import com.drateto.trade.seldarex.widget.search.OsfSearchWindow;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import app.util.PhoneDialer;
import com.drateto.variable.utility.PriceFormatUtils;

import java.util.Hashtable;

public class SeldaRexExecutor extends app.seldarex.SeldaRexExecutor {

	private UserInfo userInfo;
	private Context context;
	private OsfSearchWindow.SearchItem orderInfo;
	private STKItem stkItem;
	private String accountId;
	private OsfSearchWindow.TradeMarketInfo marketInfo;
	private EOSubCatalog.Entry symbolInfo;
	private UserDetailInfo userDetail;
	private ExecutorParams params;
	private String pid;
	private Listener callback;

	public SeldaRexExecutor(Context context, ExecutorParams param, Listener listener)
	{
		super(context, param);
		userInfo = param.userInfo;
		userDetail = param.userDetail;
		this.context = context;
		callback = listener;
		stkItem = param.stkItem;
		// accountId and pid both hold the product id read at construction; pid is later used for
		// signing and as the "G:" tag of the request.
		accountId = ACCInfo.getInstance().getProdId();
		marketInfo = param.tradeMarket;
		symbolInfo = param.subCatalogEntry;
		orderInfo = param.searchItem;
		params = param;
		pid = ACCInfo.getInstance().getProdId();
	}


	@Override
	public boolean checkPrerequisites()
	{
		// A certificate check is needed only when the option detail requires a CA; otherwise the
		// prerequisites always pass.
		if (userInfo.getOptionDetail().isNeedCA())
		{
			return TradeUtility.checkCaCertificate(context, userInfo, TPLibAdapter.getInstance());
		}
		return true;

	}

	@Override
	public boolean signTrade(TradeInfo tradeInfo)
	{
		ACCInfo accInfo = ACCInfo.getInstance();
		// The signature is enforced only when both the option CA flag and the global check flag
		// are set; a null or empty signature posts message 1 with the SNP_CASIGN_MSG text and
		// blocks the trade.
		if (userInfo.getOptionDetail().isNeedCA() && accInfo.isCheckCaSign())
		{
			if(tradeInfo.getSignature() == null ||tradeInfo.getSignature().equals(""))
			{
				handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
				return false;
			}
		}
		return true;
	}

	@Override
	public TradeInfo buildTradeInfo()
	{
		TradeInfo info = new TradeInfo();
		info.setAccount(order.bidAccount);

		info.setExchange(marketInfo.code);// market
		// Market code comes from the catalog entry name and exchange from the market info code, so
		// tradeMarket and subCatalogEntry must both be set on the params.
		info.setMarketCode(symbolInfo.name);
		info.setStockName(stkItem.name);
		info.setProductName(orderInfo.name);
		info.setContractMonth(orderInfo.name); // the month the search names (OsfSeldaRex: SearchItem.name), W1701's DATE
		info.setSerialNo(params.orderDetails.serialNo);
		info.setBranchNo(params.orderDetails.branchNo);

		// A side of "B" shows 買 and any other non-null value shows 賣; a null side throws here.
		info.setSideText(order.side.equals("B") ? "買" : "賣");

		info.setSide(order.side);

		String cBuy = "";

		// cBuy stays empty unless the instrument's value is valid, and in that case both the limit
		// price and the ratio below are derived from it.
		if (TradeUtility.isValid(stkItem.cBuy)) {
			cBuy = stkItem.cBuy;
		}

		Price pr = params.price;
		String priceDisplay = pr.displayPrice;
		String price = pr.price;
		String ratio = "";

		if (TradeUtility.isValid(stkItem.cBuy)) {
			// The price is reformatted as a fraction and only the part before the first "@" is
			// kept, while the ratio is computed from the original, unformatted price string.
			price = PriceFormatUtils.formatFraction(context, price, stkItem.cBuy).split("@")[0];
			ratio = PriceFormatUtils.formatRatio(params.price.price, cBuy);
		}

		// The display price always keeps the caller's displayPrice, so it can differ from the
		// reformatted limit price.
		info.setPrice(priceDisplay); // display price
		info.setLimitPrice(price); // limit price
		info.setCBuy(cBuy); // CBUY
		info.setPriceRatio(ratio);

		// Both volumes take the same quantity string; submitWithoutView later clears only the
		// sending volume.
		info.setDisplayVolume(params.orderDetails.qty);
		info.setVolume(params.orderDetails.qty);

		// Signing happens inside the build step so that signTrade can check the signature; a
		// signing failure only shows an error, and the info is still returned without one.
		signOrder(info);

		return info;
	}

	@Override
	public void submitWithoutView(TradeInfo info)
	{
		// The account passes when it contains the current group detail's ac as a substring, for
		// example "9A0155210" containing "55210".
		String ac = UserGroup.getInstance().getCurrentDetail(3).getAc();
		boolean isAcOk = info.getAccount().contains(ac);

		// An empty volume blocks sending, and the volume is cleared right after the message is
		// built, so a second call with the same info shows the certificate dialog instead of
		// resending.
		if(isAcOk && !info.getVolume().equals(""))
		{
			String msg = TradeRequestBuilder.buildW1701Request(
					userInfo, info, CommonInfo.buildKey(), DeviceConfig.deviceSetting,
				AppConfigHelper.getServerTime(), "G:" + pid, true);
			info.setVolume("");
			PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", pid, msg, callback);
		} else {
			// With a matching account the failure is reported as a certificate problem; otherwise
			// the dialog names the expected account.
			if (isAcOk)
			{
				DialogHelper.createMessageDialog(context, "下單程序失敗,請確認您的憑證是否正常!!").show();
			} else {
				DialogHelper.createMessageDialog(context, "下單程序失敗,下單帳號[" + ac + "]").show();
			}
		}
	}

	/**
	 * No view-based input exists for this order type: verifyView returns false and submitWithView
	 * does nothing.
	 */
	@Override
	public boolean verifyView(View view) { return false; }

	@Override
	public void submitWithView(View view, TradeInfo info) { }

	/**
	 * Caller-filled order values: serialNo, branchNo and qty feed buildTradeInfo, and markCode is
	 * read only by the MLS branch of signOrder.
	 */
	public static class OrderDetails
	{
		public String markCode, serialNo, branchNo;
		public String qty;
		public Price price;
	}


	/**
	 * 組電文, 方便使用產生的電文去產生簽章
	 *
	 * @param flag 0: RAWSO, 1: RAWFO, 2: RAWGO, 3: RAWEO
	 */
	public String buildRawData(TradeInfo info, int flag, Hashtable<String, String> data)
	{
		ACCInfo accinfo = ACCInfo.getInstance();
		String serial = accinfo.getProdId();
		String rawData = "";

		// The template map is filled from the trade info and user, with the product id passed as
		// both serial arguments.
		Hashtable<String, String> dataContent = PrefStore.fillRawMap(context, data, info, userInfo, serial, serial, CommonInfo.buildKey(), CommonInfo.getAccountName(),
			DeviceConfig.deviceSetting, AppConfigHelper.getServerTime());

		try
		{
			// A flag outside 0 to 3 matches no branch and returns the empty string.
			if (flag == 0)
			{
			    rawData = TPParameters.getInstance().formatRAWSO(dataContent);
			}
			else if (flag == 1)
			{
			    rawData = TPParameters.getInstance().formatRAWFO(dataContent);
			}
			else if (flag == 2)
			{
			    rawData = TPParameters.getInstance().formatRAWGO(dataContent);
			}
			else if (flag == 3)
			{
			    rawData = TPParameters.getInstance().formatRAWEO(dataContent);
			}
		}
		catch (Exception e)
		{
			// A formatting failure shows the exception message in a dialog and still returns the
			// empty string, so callers receive "" rather than an exception.
			DialogHelper.createMessageDialog(context, e.getMessage()).show();
			e.printStackTrace();
		}
		DebugLog.log("rawData =" + rawData);

		return rawData;
	}

	/**
	 * Signs in one of two ways. If there is no RAWEO template, it builds OrderParams and raw
	 * requests through OrderRequestBuilder and signs element 0 after decoding. Otherwise it
	 * formats the RAWEO template with buildRawData flag 3 and signs the decoded result. Both paths
	 * set the certificate serial, subject and CA name before signing, and a signing exception
	 * shows an error and leaves the signature unset.
	 */
	public void signOrder(TradeInfo info)
	{
		// sign only when the option account needs a CA
		if (userInfo.getOptionDetail().isNeedCA())
		{
			ACCInfo accInfo = ACCInfo.getInstance();
			// A local copy of the product id, read again here, that shadows the field.
			String pid = accInfo.getProdId();
			UserInfo u = userInfo;
			UserGroup ug = UserGroup.getInstance();
			Hashtable<String, String> pf = TPParameters.getInstance().getRAWEO();
			if (pf == null || TPParameters.getInstance().getRAWEO().isEmpty())
			{
				OrderParams order = new OrderParams();
				order.setType(u.getOptionDetail().getType());
				order.setBid(u.getOptionDetail().getBid());
				order.setAc(u.getOptionDetail().getAc());
				order.setUserId(u.getDecodedId());
				order.setIp(u.getIp()); //IP
				order.setStockId(info.getStockId());
				order.setDueMonth(info.getDueMonth());
				order.setVolume(info.getVolume()); // 委託數量
				order.setSide(info.getSide()); //買賣別 BS
				order.setClientTime(PhoneDialer.formatNow("yyyyMMddHHmmss")); //client local time
				// The product id is compared in upper case, so "mls" also takes this branch.
				if (pid.toUpperCase().equals("MLS"))
				{
					order.setMarkCode(params.orderDetails.markCode);
					order.setProductCode(info.getProductCode());
					order.setMp(u.getMp());
					order.setDurationType(info.getDurationType());
					order.setMarketKind(info.getMarketKind());
					order.setDurationMarket(info.getDurationMarket());
					order.setTypeKind(info.getTypeKind());
					order.setRollFlag(info.getRollFlag());
					order.setRollValue(info.getRollValue());
					order.setProductKind("2");
					// the part after "W" is appended to the product id
					String w = info.getDueMonth();
					String wSuffix = "";
					String[] ws = null;
					if (w.contains("W"))
					{
						// Example: a due month of "202403W2" sends "202403" and changes stock id
						// "ABCT" to "ABC2", since one trailing "T" is removed before the suffix is
						// added. "202403W" splits to a single part, so the stock id is left
						// unchanged.
						ws = w.split("W");
						w = ws[0];
						if (ws.length > 1)
						{
							wSuffix = ws[1];
						}
					}
					order.setDueMonth(w);
					if (ws != null && ws.length>1)
					{
						order.setStockId(info.getStockId().replaceAll("T$","")+wSuffix);
					}
				}
				// The order is published through the static OrderRequestBuilder.currentOrder
				// before buildRequests, whose call does not pass the order itself.
				OrderRequestBuilder.currentOrder = order;
				String[] rawData = OrderRequestBuilder.buildRequests(
						context,
						pid,
						"11",
						AppConfigHelper.getServerTime()
				);
				Base64Codec bc64 = new Base64Codec();
				info.setCertSerial(CertSignFacade.getCertSerial(context, pid, u.getDecodedId()));
				info.setCertSubject(CertSignFacade.getCertSubject(context, pid, u.getDecodedId()));
				info.setCaName(CertHelper.getOu(context, pid, ug.getCurrentUser().getDecodedId()));
				// The decoded form replaces element 0, and only that element is signed.
				String rawdata = app.util.BaseFragment.applyRawDecode(info, rawData);
				rawData[0] = rawdata;

				try
				{
					String sign = CertSignFacade.signData(context, pid, u.getDecodedId(), rawData[0],
							TPParameters.getInstance().getP7() == 1);
					info.setSignature(sign);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					showError(ACCInfo.getMessageOrDefault("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!"));
				}
			} else {
				String rawData = buildRawData(info, 3, TPParameters.getInstance().getRAWEO());
				Base64Codec bc64 = new Base64Codec();

				info.setCertSerial(CertSignFacade.getCertSerial(context, pid, u.getDecodedId()));
				info.setCertSubject(CertSignFacade.getCertSubject(context, pid, u.getDecodedId()));
				info.setCaName(CertHelper.getOu(context, pid, ug.getCurrentUser().getDecodedId()));
				String data = app.util.BaseFragment.decodeSingle(info, rawData);
				// The old-CA flag is updated only on this template path, after decoding and before
				// signing.
				CertHelper.updateOldCaFlag(context, pid, u.getDecodedId());

				try
				{
					String sign = CertSignFacade.signData(context, pid, u.getDecodedId(), data,
							TPParameters.getInstance().getP7() == 1);
					info.setSignature(sign);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					showError(ACCInfo.getMessageOrDefault("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!"));
				}
			}
		}
	}

}
