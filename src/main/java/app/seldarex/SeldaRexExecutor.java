/*
 * Runs an order as a fixed sequence of subclass steps: checkPrerequisites, buildTradeInfo and
 * signTrade come first. If getView returns no view, submitWithoutView follows; otherwise
 * verifyView and then submitWithView. Any failed step stops the run with false, and a signing
 * failure also shows an error toast. A Handler bound to the main looper turns MSG_ALERT and
 * MSG_TOAST messages into an alert dialog or a toast, so showError can be called from any thread.
 */
package app.seldarex;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.trade.seldarex.order.executor.ExecutorParams;

import app.alert.AlertDialogUtil;

public abstract class SeldaRexExecutor {
	
	protected final int MSG_ALERT = 1;
	protected final int MSG_TOAST = 2;

	/**
	 * The busy guard only blocks when a subclass sets busy; here it starts false and is only read.
	 */
	protected boolean busy;
	public boolean verified;
	protected ExecutorParams order;
	protected Handler handler;
	
	private boolean guardEnabled;
	private Context context;

	public SeldaRexExecutor(Context context, ExecutorParams order) {
		this.context = context;
		this.guardEnabled = true;
		this.busy = false;
		this.order = order;
		this.handler = new Handler(this.context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_ALERT:
					AlertDialogUtil.showAlert(SeldaRexExecutor.this.context, (String) msg.obj);
					break;
				case MSG_TOAST:
					Toast.makeText(SeldaRexExecutor.this.context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	/**
	 * Returns false when busy, when prerequisites fail, when no trade could be built, or when
	 * signing fails; true means submit was called.
	 */
	public boolean execute() {
		// setGuardEnabled(false) lets execute run even while busy.
		if (guardEnabled && isBusy()) {
			return false;
		}
		if(!checkPrerequisites()) return false;
		TradeInfo tradeInfo = buildTradeInfo();
		if (tradeInfo == null) return false;
		if (signTrade(tradeInfo)) {
			View parentView = getView();
			if (parentView == null) {
				submitWithoutView(tradeInfo);
			} else {
				// verified is updated only on the view path; without a view it keeps its previous
				// value.
				this.verified = verifyView(parentView);
				submitWithView(parentView, tradeInfo);
			}
			return true;

		} else {
			showError(ACCInfo.getMessageOrDefault("ORDER_SIGNCA_FAILED_MSG", "下單程序失敗，簽章異常!!"));
			return false;
		}
	}

	/**
	 * Returning null sends every run through submitWithoutView unless a subclass overrides this
	 * method.
	 */
	public View getView() {
		return null;
	}

	public abstract boolean checkPrerequisites();
	public abstract boolean signTrade(TradeInfo tradeInfo);
	public abstract boolean verifyView(View parentView);
	
	public abstract TradeInfo buildTradeInfo();
	public abstract void submitWithView(View parentView, TradeInfo tradeInfo);
	public abstract void submitWithoutView(TradeInfo tradeInfo);

	public boolean isBusy() {
		return busy;
	}

	public void setGuardEnabled(boolean e) {
		this.guardEnabled = e;
	}

	public void showError(String msg) {
		Message message = handler.obtainMessage(MSG_TOAST, msg);
		handler.sendMessage(message);
	}
}
