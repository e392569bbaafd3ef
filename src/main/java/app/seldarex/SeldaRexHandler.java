/*
 * Receives order messages on the looper given to its constructor and carries them out for the
 * account chosen by accountIndex. Message arg1 values 1 and 3 create a market-specific executor
 * through overridable factory methods and run it. Values 2 and 4, given a non-empty user ip, build
 * a signed TradeInfo and send it to the trade server as a wtmsg telegram, as a bid or an ask
 * respectively. TradeInfo comes either from rendering a stored raw-data template and signing it
 * with the CA certificate, or, when no template exists, from sendStockOrder or sendFuturesOrder. A
 * null TradeInfo makes submitOrder show a toast and hand the listener a synthetic failure
 * response.
 */
package app.seldarex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.OrderRequestBuilder2;
import com.drateto.securities.object.RawData;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.WT0002;
import com.drateto.securities.utility.RawDataHelper;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.seldarex.order.executor.ExecutorParams;
import com.drateto.trade.seldarex.order.executor.FOOrderExecutor;
import com.drateto.trade.seldarex.order.executor.StockOrderExecutor;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.trade.SeldaRexMarket;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.ToastUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.prefs2.FileStorage;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;

public class SeldaRexHandler extends Handler {

	private Activity activity;
	private Listener listener;
	/**
	 * Index passed to getDetailByType to pick which of the user's account details supplies
	 * account, branch and id.
	 */
	private int accountIndex;
	
	public SeldaRexHandler(Activity activity, int accountIndex, Looper looper, Listener listener) {
		super(looper);
		this.activity = activity;
		this.listener = listener;
		this.accountIndex = accountIndex;
	}
	
	/**
	 * Returns null when template rendering throws, when a required CA certificate is missing or
	 * when signing throws; submitOrder treats null as a failed order.
	 */
	private TradeInfo buildTradeInfo(UserInfo info, String ip, SeldaRexMarket market, WT0002.Contract.TYPE type, ExecutorParams params) {
		String pid = ACCInfo.getInstance().getPid();
		UserDetailInfo detail = info.getDetailByType(accountIndex);
		
		TradeInfo tradeInfo = new TradeInfo();
		tradeInfo.setAc(detail.getAc());
		tradeInfo.setBid(detail.getBid());
		tradeInfo.setId(detail.getId());
		tradeInfo.setIp(ip);
		// Any type other than BID, including ASK, maps to S.
		tradeInfo.setSide((type == WT0002.Contract.TYPE.BID) ? "B" : "S");
		tradeInfo.setStockCode(params.stkItem.code);
		tradeInfo.setMarketType(params.stkItem.marketType);
		// Replaces the ip set above; when called from handleMessage, both values come from
		// params.userInfo.
		tradeInfo.setIp(params.userInfo.getIp());
		
		// 取得Certificate
		byte[] cert = CertificateUtils.loadCertBytes(activity, PrefStore.buildName("TWPD", info.getDecodedId()));
		
		// Without stored certificate bytes, the cert field is left unset and the build continues.
		if (cert != null) {
			String certString = FileStorage.decodeUtf8Trimmed(cert);
			tradeInfo.setCert(certString);
		}
		
		if (TPParameters.getInstance().isCERT64()) {
			tradeInfo.setCert64(AccountFilterHelper.fetchCertificate(activity, info));
		}

		// Certificate serial, subject and signing serial are all looked up by pid and decoded user
		// id; the signing serial reuses the same serial call.
		tradeInfo.setCertSerial(CertSignFacade.getCertSerial(activity, pid, info.getDecodedId()));
		tradeInfo.setCertSubject(CertSignFacade.getCertSubject(activity, pid, info.getDecodedId()));
		tradeInfo.setSignCertSerial(CertSignFacade.getCertSerial(activity, pid, info.getDecodedId()));

		// 讀取舊的OU資料
		tradeInfo.setOu(CertHelper.getOu(activity, pid, info.getDecodedId()));
		CertHelper.updateOldCaFlag(activity, pid, info.getDecodedId());

		// Subclass hook; the default returns the same instance, and every later field is set on
		// whatever it returns.
		TradeInfo result = prepareTradeInfo(tradeInfo);

		// 讀取資料
		String rawKey = "";
		// rawKey picks the template by market: STOCK and OVERSEAS_FUTURES have their own keys, and
		// every other market uses the last one.
		RawDataHelper rawHelper = RawDataHelper.getInstance();
		String rawData = "";
		// 判斷是哪個市場
		if (market == SeldaRexMarket.STOCK) {
			rawKey = "#RAWSD";

		} else if (market == SeldaRexMarket.OVERSEAS_FUTURES) {
			rawKey = "#RAWED";

		} else {
			// 其餘市場 (TW_FUTURES & TW_OPTIONS)
			rawKey = "#RAWFD";
		}
		// Order time is set before rendering so the template can use it; the pattern gives an
		// eight-digit date, a space and 24-hour time in the default time zone.
		DateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date now = new Date();
		result.setOrderTime(formatter.format(now));

		// Without a template for this key, the order goes through fallbackOrder instead of the
		// render and CA path.
		if (rawHelper.hasRawData(rawKey)) {
			try {
				RawData raw = rawHelper.getRawData(rawKey);
				// 轉出rawData
				rawData = raw.render(activity, result, info, pid,
						CommonInfo.getAppVersion(), CommonInfo.buildKey(),
						CommonInfo.getAccountName(),
						DeviceConfig.deviceInfo,
						AppConfigHelper.getServerTime());

			} catch (Exception e) {
				// If rendering fails, no TradeInfo is built.
				ToastUtil.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
				// Rendering errors are shown as a toast with the exception message before
				// returning null.
				return null;
			}

			// 這個也要填起來
			result.setRawData(rawData);

			// 判斷需不需要打CA
			if (detail.isNeedCA()) {
				// 需要CA，但是沒有CA則改寫訊息並return
				if (!TradeUtility.checkCaCertificate(activity, info, TPLibAdapter.getInstance())) {
					// No CA check runs unless detail.isNeedCA() is true; a failed check aborts
					// before any signing.
					ToastUtil.makeText(activity, ACCInfo.getInstance().getMessage("SNP_CASIGN_MSG"), Toast.LENGTH_LONG).show();
					// Returns null so the caller does not send the order.
					return null;
				}

				// 建立簽章資料
				String tmp = rawData;
				// 假如CAZERO不為0的話，需要補一個半形Null char
				if (!(TPParameters.getInstance().getCAZERO() == 0)) {
					// Only the signed copy gets the trailing null character; the rawData stored on
					// result stays without it.
					tmp += Character.toString((char) 0x00);
				}

				// The decoded string, not rawData itself, is what gets signed and logged.
				String data = app.util.BaseFragment.decodeSingle(result, tmp);

				try {
					// A P7 parameter of exactly 1 is passed as true; any other value is passed as
					// false.
					result.setSign(CertSignFacade.signData(activity, pid, info.getDecodedId(), data,
							TPParameters.getInstance().getP7() == 1));
					
					DebugLog.logWithError(
							"F1=pid==" + pid + "\n" + 
									"uid==" + info.getDecodedId() + "\n" + 
									"data==" + data + "\n" + 
									"sign==" + result.getSign(), null);

				} catch (Exception e) {
					// handleMessage runs on the constructor's looper, which need not be the main
					// thread, so this toast is posted with runOnUiThread.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ToastUtil.makeText(activity, ACCInfo.getInstance().getMessage("SNP_CASIGN_MSG"), Toast.LENGTH_LONG).show();
						}
					});
					return null;
				}
			}

		} else {
			// fallbackOrder signs only STOCK, TW_FUTURES and TW_OPTIONS orders; any other market,
			// including OVERSEAS_FUTURES, gets result back unchanged.
			result = fallbackOrder(info, result, market, params);
		}

		return result;
	}
	
	/**
	 * Builds the TradeInfo and, if it is non-null, wraps a market-specific order request in a
	 * wtmsg request and publishes it; otherwise it reports the failure by toast and, when a
	 * listener exists, by a synthetic response.
	 */
	private void submitOrder(UserInfo u, String ip, WT0002.Contract.TYPE type, ExecutorParams executor) {
		UserDetailInfo udi = u.getDetailByType(accountIndex);

		// 建立電文驗證物件
		SeldaRexMarket market = executor.marketInfo;
		TradeInfo info = buildTradeInfo(u, ip, market, type, executor);
		
		// 建立信任電文
		if (info != null) {
			String request = "";
			NetworkManager man = NetworkManager.getInstance();
			
			// Server time offset from NetworkManager, passed to each request builder.
			long timeDiff = man.getServerTimeDiff();
			
			String uid = u.getDecodedId();
			String bid = udi.getBid();
			String aid = udi.getAc();
			String nickName = "Y";
			
			// 期貨、選擇權
			if ((market == SeldaRexMarket.TW_FUTURES || (market == SeldaRexMarket.TW_OPTIONS))) {
				request = OrderRequestBuilder2.buildFOrderRequest(bid, aid, executor.note, timeDiff, u, info);
				
			// 現貨
			} else if (market == SeldaRexMarket.STOCK) {
				request = OrderRequestBuilder2.buildS2001Request(bid, aid, executor.note, timeDiff, u, info);
				
			// 海外
			} else if (market == SeldaRexMarket.OVERSEAS_FUTURES) {
				request = OrderRequestBuilder2.buildOrderRequest(bid, aid, executor.note, timeDiff, u, info);
			}

			String wtmsg = TradeRequestBuilder.buildWtmsgRequest(uid, bid, aid, nickName, request);

			PublishTelegram publish = PublishTelegram.getInstance();
			// The listener passed to the constructor is handed to sendQueryRequest along with the
			// server name and pid.
			publish.sendQueryRequest(
					"p",
					"TP_SERVER",
					ACCInfo.getInstance().getPid(),
					wtmsg, // 信任電文
					listener);
			
		} else {
			// The toast label follows the side: ASK gets the first label, and every other type
			// gets the second.
			String wayMsg = type == WT0002.Contract.TYPE.ASK ? "委賣" : "委買";
			ToastUtil.makeText(activity, wayMsg + "刪單委託失敗!", Toast.LENGTH_SHORT).show();
			
			if (listener != null) {
				// Uses resultCode -9999 with errorCode 0 and a func named after the market; func
				// stays unset for a market none of the branches match.
				TelegramResponse response = new TelegramResponse();
				response.resultCode = -9999;
				response.errorCode = 0;
				if (market == SeldaRexMarket.TW_FUTURES || market == SeldaRexMarket.TW_OPTIONS) { // 期貨、選擇權
					response.func = "F2001";
					
				} else if (market == SeldaRexMarket.STOCK) { // 現貨
					response.func = "S2001";
					
				} else if (market == SeldaRexMarket.OVERSEAS_FUTURES) { // 海外
					response.func = "E2001";
				}
				
				response.message = "刪單失敗，建立TradeInfo失敗\u2027";
				
				listener.onMessage(response);
			}
		}
	}
	
	/**
	 * marketInfo must be STOCK, TW_FUTURES, TW_OPTIONS or OVERSEAS_FUTURES; any other value leaves
	 * worker null, and execute throws NullPointerException.
	 */
	private void runExecutor(ExecutorParams executor) {
		SeldaRexMarket market = executor.marketInfo;
		SeldaRexExecutor worker = null;

		// 現貨
		if (market == SeldaRexMarket.STOCK) { 
			worker = createStockExecutor(activity, executor, listener);

		// 期貨、選擇權
		} else if ((market == SeldaRexMarket.TW_FUTURES || (market == SeldaRexMarket.TW_OPTIONS))) { 
			worker = createFOExecutor(activity, executor, listener);
			
		// 海外
		} else if (market == SeldaRexMarket.OVERSEAS_FUTURES) { 
			worker = createOverseasExecutor(activity, executor, listener);
		}

		worker.execute();
	}
	
	@Override
	public void handleMessage(Message msg) {
		// msg.obj must be an ExecutorParams; arg1 selects the action, and values outside 1 to 4
		// are ignored.
		ExecutorParams params = (ExecutorParams) msg.obj;
		int ctx = msg.arg1;
		
		switch (ctx) {
		case 1:
			runExecutor(params);
			break;
			
		case 2:
		case 4:
			String ip = params.userInfo.getIp();
			// A null or empty ip drops the message with no toast and no listener callback; arg1 2
			// sends a bid and 4 an ask.
			if (!TextUtils.isEmpty(ip)) {
				submitOrder(params.userInfo, ip, (ctx == 2) ? WT0002.Contract.TYPE.BID : WT0002.Contract.TYPE.ASK, params);
			}
			
			break;
			
		case 3:
			runExecutor(params);
			break;
		}
	}
	
	// 提供現貨的code
	protected String getStockCode() {
		// Type code passed to requestSignData by sendStockOrder; subclasses may override it.
		return "2";
	}

	// 提供期貨的code
	protected String getFuturesCode() {
		// Type code passed to requestSignData by sendFuturesOrder.
		return "5";
	}

	// 提供OrderRequestBuilder就帶入的參數
	protected String[] requestSignData(OrderParams order, String pType) {
		// Builds the sign data from pid, the type code and CommonInfo.lastUpdate, returning
		// whatever array OrderRequestBuilder.buildRequests gives.
		String pid = ACCInfo.getInstance().getPid();
		long updateKey = CommonInfo.lastUpdate;
		return OrderRequestBuilder.buildRequests(activity, pid, pType, updateKey);
	}

	protected OrderParams createStockRequest(UserInfo u, TradeInfo info, ExecutorParams params) {
		OrderParams order = new OrderParams();
		UserDetailInfo udi = u.getFuturesDetail();
		order.setType(udi.getType());
		order.setBid(udi.getBid());
		order.setAc(udi.getAc());
		order.setId(udi.getId());
		return order;
	}

	/**
	 * Unlike createStockRequest, this also copies the user's ip and the trade info's order key.
	 */
	protected OrderParams createFuturesRequest(UserInfo u, TradeInfo info, ExecutorParams params) {
		OrderParams order = new OrderParams();
		UserDetailInfo udi = u.getStockDetail();
		order.setType(udi.getType());
		order.setBid(udi.getBid());
		order.setAc(udi.getAc());
		order.setId(udi.getId());
		order.setIp(u.getIp());
		order.setOrderKey(info.getOrderKey());
		return order;
	}

	protected SeldaRexExecutor createStockExecutor(Context activity, ExecutorParams executor, Listener listener) {
		return new StockOrderExecutor(activity, executor, listener);
	}

	protected SeldaRexExecutor createOverseasExecutor(Context activity, ExecutorParams executor, Listener listener) {
		// The overseas (OsfSeldaRex) executor: reads the OrderDetails that page fills and sends W1701.
		return new com.drateto.trade.seldarex.order.executor.SeldaRexExecutor(activity, executor, listener);
	}

	protected SeldaRexExecutor createFOExecutor(Context activity, ExecutorParams executor, Listener listener) {
		return new FOOrderExecutor(activity, executor, listener);
	}

	private TradeInfo sendStockOrder(UserInfo u, TradeInfo info, ExecutorParams params) {
		// The assignment inside the argument stores the request in
		// OrderRequestBuilder.currentOrder before buildRequests runs.
		String[] signData = requestSignData(OrderRequestBuilder.currentOrder = createFuturesRequest(u, info, params), getStockCode());
		return signAndSubmit(signData, info, u);
	}

	private TradeInfo sendFuturesOrder(UserInfo u, TradeInfo info, ExecutorParams params) {
		String[] signData = requestSignData(OrderRequestBuilder.currentOrder = createStockRequest(u, info, params), getFuturesCode());
		return signAndSubmit(signData, info, u);
	}

	/**
	 * Hook applied in buildTradeInfo right after the certificate fields are filled.
	 */
	protected TradeInfo prepareTradeInfo(TradeInfo info) {
		return info;
	}

	protected TradeInfo fallbackOrder(UserInfo u, TradeInfo info, SeldaRexMarket market, ExecutorParams params) {
		TradeInfo result = info;
		if (market == SeldaRexMarket.STOCK) { // 現貨
			result = sendStockOrder(u, info, params);

		} else if (market == SeldaRexMarket.TW_FUTURES || market == SeldaRexMarket.TW_OPTIONS) { // 期貨、選擇權
			result = sendFuturesOrder(u, info, params);
		}
		
		return result;
	}

	/**
	 * Decodes rawData[0] through applyRawDecode, writes the result back into the caller's array
	 * and signs it; nothing is sent here, and info is returned whether or not signing succeeds.
	 */
	protected TradeInfo signAndSubmit(String[] rawData, TradeInfo info, UserInfo u) {
		DebugLog.log("====== DELETE ======");
		// rawData must be non-null and non-empty despite this check: the check only picks the
		// logged text, and rawData[0] is written below.
		String r = rawData != null && !TextUtils.isEmpty(rawData[0]) ? rawData[0] : "null";
		DebugLog.log("RAW DATA== " + r);
				
		String pid = ACCInfo.getInstance().getPid();
		// 解碼資料
		String tmp = app.util.BaseFragment.applyRawDecode(info, rawData);
		// 預設的RawData
		rawData[0] = tmp;

		try {
			info.setSign(CertSignFacade.signData(
					activity,
					pid,
					u.getDecodedId(),
					rawData[0],
					TPParameters.getInstance().getP7() == 1));
			
			DebugLog.log("S2=" + 
					"pid==" + pid + "\n" + 
					"uid==" + u.getDecodedId() + "\n" + 
					"data==" + rawData[0] + "\n" + 
					"sign==" + info.getSign() + "\n" + 
					CommonInfo.lastUpdate);

		} catch (Exception e) {
			// A signing exception is only logged, so info comes back without a new sign and
			// buildTradeInfo still passes it on to submitOrder.
			e.printStackTrace();
			
			DebugLog.log("S2=" + 
					"pid==" + pid + "\n" + 
					"uid==" + u.getDecodedId() + "\n" + 
					"data==" + rawData[0] + "\n" + 
					CommonInfo.lastUpdate + "\n" + 
					e.getMessage());
		}

		return info;
	}
}
