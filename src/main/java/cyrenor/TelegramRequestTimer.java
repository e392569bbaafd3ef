/*
 * Holds one trade request and sends it, wrapped in a wtmsg envelope, through PublishTelegram; as a
 * CountDownTimer it also fires a timeout when the time runs out. Callers set the parameters with
 * setRequestParams before any send, because sendRequest2 returns without doing anything while they
 * are null. requestType selects which order message is built, and the user detail sent comes from
 * userInfo for that type. When the timer finishes, the timeout callback runs if one was given.
 * Without a callback, the request is sent again with the resend flag set to "N".
 */
package cyrenor;

import app.util.DebugLog;

import android.app.Activity;
import android.os.CountDownTimer;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderRequestBuilder2;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.telegram.publish.PublishTelegram;

import app.net.Listener;
import app.net.NetworkManager;

public class TelegramRequestTimer extends CountDownTimer {

    /**
     * market is sent as the buy/sell argument of the built requests.
     */
    public static class RequestParams {
        public String code;
        public String market;
        public String quantity;
        public String price;

        public String orderFlag;
    }

    public interface TimeoutCallback {
        public void onTimeout();
    }

    /** user info */
    private UserInfo userInfo;

    /** user detail info */
    private UserDetailInfo userDetailInfo;

    /** 目前要送的request */
    private RequestParams requestParams;

    /** callback */
    private TimeoutCallback timeoutCallback;

    /** result code */
    private int resultCode;

    /** response handler */
    private Listener responseHandler;

    private Activity activity;

    public boolean pending;

    /**
     * Chooses the message built in sendRequest2: 0, 1 or 3; it is also the key passed to
     * userInfo.getDetailByType.
     */
    private int requestType;

    /** construct
     * 
     * @param userInfo 使用者資訊
     * @param type 類型
     * @param millisInFuture
     * @param countDownInterval
     * @param listener */
    public TelegramRequestTimer(Activity activity, UserInfo userInfo, int type, long millisInFuture, long countDownInterval, TimeoutCallback callback, Listener listener) {
        // millisInFuture is the timeout window and countDownInterval the tick period; onTick does
        // nothing, so only the end of the window matters.
        super(millisInFuture, countDownInterval);

        timeoutCallback = callback;

        this.userInfo = userInfo;
        pending = false;

        this.activity = activity;
        responseHandler = listener;

        requestType = type;
    }

    /** 是否有成功取得相關訊息 */
    public boolean isSuccess() {
        // resultCode holds the return of the last sendQueryRequest; -1 and -3 count as failure.
        // Before any send it is 0, which counts as success.
        if (resultCode == -3 || resultCode == -1) {
            return false;
        }

        return true;
    }

    public void sendRequest2(Listener listener, boolean resend) {
        if (requestParams == null) {
            return;
        }

        if (listener != null) {
            DebugLog.log("WTMSGTimer::sendRequest()!");

            String content = null;

            // The branch and id fields come from the detail looked up here for requestType.
            UserDetailInfo userDetailInfo = userInfo.getDetailByType(requestType);
            final long serverTimeDiff = NetworkManager.getInstance().getServerTimeDiff();

            // Type 0 sends only the product code. Type 1 adds side, price, size and order flag.
            // Type 3 sends code and side with empty price and size.
            if (requestType == 0) {
                content = OrderRequestBuilder2.buildS3085Request(userDetailInfo.getBid(), userDetailInfo.getAc(), serverTimeDiff, requestParams.code, resend ? "Y" : "N", userInfo);
            } else if (requestType == 1) {
                String bid = userDetailInfo.getBid();
                String ac = userDetailInfo.getAc();
                String code = requestParams.code;
                String bsType = requestParams.market;
                String price = requestParams.price;
                String size = requestParams.quantity;
                String orderFlag = requestParams.orderFlag;

                content = OrderRequestBuilder2.buildF3085Request(bid, ac, serverTimeDiff, code, bsType, price, size, orderFlag, resend ? "Y" : "N", userInfo);
            } else if (requestType == 3) {
                String bid = userDetailInfo.getBid();
                String ac = userDetailInfo.getAc();
                String code = requestParams.code;
                String bsType = requestParams.market;
                String price = "";
                String size = "";

                content = OrderRequestBuilder2.buildE3085Request(bid, ac, serverTimeDiff, code, bsType, size, price, resend ? "Y" : "N", userInfo);
            }

            UserDetailInfo detailInfo = userInfo.getDetailByType(requestType);
            // The inner message is wrapped with the user's decoded id and the same branch and
            // account.
            String wtmsgContent = TradeRequestBuilder.buildWtmsgRequest(userInfo.getDecodedId(), detailInfo.getBid(), detailInfo.getAc(), "Y", content);

            resultCode = PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", ACCInfo.getInstance().getTelegramParam(), wtmsgContent, listener);
        }
    }

    /** 重送功能 */
    public void resend(boolean resend) {
        // Goes through the listener passed to the constructor, so a resend reports to the same
        // handler. The flag becomes "Y" or "N" in the message.
        sendRequest2(responseHandler, resend);
    }

    /** set request params */
    public void setRequestParams(RequestParams requestParams) {
        this.requestParams = requestParams;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** 設定使用的使用者資料 */
    public void setUserDetailInfo(UserDetailInfo detailInfo) {
        userDetailInfo = detailInfo;
    }

    @Override
    public void onFinish() {
        DebugLog.log("WTMSGTimer::onFinish()!");
        // A callback replaces the automatic resend; the request is only sent again when no
        // callback was given.
        if (timeoutCallback != null) {
            timeoutCallback.onTimeout();
        } else {
            resend(false);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

}
