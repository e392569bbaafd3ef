/*
 * Stock order page that, for accounts flagged for volume splitting, breaks a share order above 499
 * into packages of at most 499 and sends each as its own order telegram. Packages run one at a
 * time on a single background thread, 200 ms apart. A shared counter of unanswered packages and a
 * list of returned package numbers are reduced by replies, send failures and disconnects. When the
 * counter reaches zero the split state is cleared and normal handling resumes, and a 35-second
 * timeout reports any packages still unconfirmed.
 */
package app.trade.order;

import app.util.DebugLog;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daltafen.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.order.StockOrderPage5;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.DisplayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import app.net.TelegramResponse;

public class SplitOrderFragment extends StockOrderPage5 {

    /**
     * Package numbers returned by sendOrderTelegram that still await a reply; the worker thread
     * adds to it while reply callbacks remove from it, so onCreate wraps it in a synchronized
     * list.
     */
    private List<Integer> pendingPackageNos = new ArrayList<>();
    /**
     * Set in splitOrder and cleared by clearSplitState; while set, resetForm, onDisconnect,
     * onAccountsReceived and onTelegramFailed use split handling instead of the parent's.
     */
    volatile boolean splitOrderActive = false;
    /**
     * Count of packages not yet resolved; splitOrder sets it to the package count and each reply,
     * send failure or disconnect lowers it by one, with guards keeping it from going below zero.
     */
    AtomicInteger pendingOrderCount = new AtomicInteger(0);

    /**
     * Created in onCreateView and shut down in onDestroyView, so splitOrder can only run between
     * those calls.
     */
    SerialExecutor executor;


    /**
     * 清除拆單下單的狀態。
     */
    private void clearSplitState() {
        DebugLog.log("clearSplitOrderFlag()");
        splitOrderActive = false;
        pendingOrderCount.set(0);
        pendingPackageNos.clear();
    }

    /**
     * 執行拆單下單動作。
     * @param baseTradeInfo 下單物件。
     * @param totalVol 欲下單總量。
     */
    private void splitOrder(TradeInfo baseTradeInfo, int totalVol) {
        DebugLog.log("doSplitOrder() == orderVol=" + totalVol);

        // Ceiling division by the 499-share package size: 1200 gives 1200 / 499 = 2 with remainder
        // 202, so 3 packages; 998 gives exactly 2.
        int packageCount = (totalVol % 499 == 0) ? (totalVol / 499) : (totalVol / 499 + 1);
        int remainVol = totalVol;

        // Set before any task is queued, so that early callbacks count down from the full package
        // total.
        pendingOrderCount.getAndSet(packageCount);
		// The confirm button stays disabled so a second order cannot start while packages are
		// still outstanding.
		setConfirmEnabled(false);
		requestAccountRefresh();

        postProgress(ACCInfo.getMessage("ORDER_PROCESSING"));

        splitOrderActive = true;

        // remainVol drops by 499 on each pass; for 1200 the package volumes are 499, 499 and 202.
        for (int i=0; i<packageCount && remainVol >= 0; ++i, remainVol = remainVol - 499) {
            int currentVol = (remainVol >= 499) ? 499 : remainVol;

            // 當拆完後，剩下的量為0，不需要再下單。
            if (currentVol <= 0) break;

            // Each package is sent from its own clone, on which only that package's volume is set.
            TradeInfo tradeInfo = (TradeInfo) baseTradeInfo.clone();

            tradeInfo.setVolume(String.valueOf(currentVol));
            tradeInfo.setOrderVolume(String.valueOf(currentVol));

            // The package index is passed so a failed send can report which share range it
            // covered.
            executor.execute(new SendTelegramTask(tradeInfo, i, currentVol, new SplitOrderCallback() {
                @Override
                public void onSuccess(int idx, int packageNo) {
                }

                @Override
                public void onFailure(int idx) {
                    // onFailure runs on the worker thread; only the call that brings the count to
                    // zero posts to the handler, which checks the state again because replies may
                    // have cleared it in the meantime.
                    if (pendingOrderCount.decrementAndGet() == 0) {
                        timeoutHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (splitOrderActive && pendingOrderCount.get() == 0) {
                                    clearSplitState();
                                    resetAndReload();
                                }
                            }
                        });
                    }
                }
            }));
        }

        // Drops any earlier pending timeout so only one 35-second deadline, counted from this
        // split, is active.
        timeoutHandler.removeMessages(0);
        timeoutHandler.sendEmptyMessageDelayed(0, 35000);
    }


    /**
     * Lowers the counter by one even when packageNo is not in the list, then removes the first
     * matching entry; the comparison unboxes the Integer, so values are compared.
     */
    private void removeSplitPackage(int packageNo) {
        if (pendingOrderCount.get() > 0) pendingOrderCount.getAndDecrement();

        if (pendingPackageNos.contains(packageNo)) {
            for (int i=0; i<pendingPackageNos.size(); ++i) {
                if (pendingPackageNos.get(i) == packageNo) {
                    pendingPackageNos.remove(i);
                    break;
                }
            }
        }
    }


    /**
     * 拆單帳號時檢查數量是否為空或超過設定上限，否則執行父類別的數量檢查。
     * @return 檢查結果。
     */
    @Override
    protected boolean validateVolume() {
        // Orders in share units, or accounts without feature 22 or without volume splitting, use
        // the parent's quantity check.
        if (((RadioButton) rootView.findViewById(R.id.RB_Share)).isChecked() || !this.accountInfo.isFeature22Enabled()) {
            return super.validateVolume();
        } else {
            UserDetailInfo userDetail = userDetails.get(accountIndex);
            if (!this.accountInfo.isStockOrderVolSplit(userDetail)) {
                return super.validateVolume();
            }
        }

        String quantityStr = ((EditText) rootView.findViewById(R.id.ET_VOL)).getText().toString().trim();
        // An empty field is reported below; an entry that does not fit an int is treated as over
        // the limit below.
        int quantity;
        try {
            quantity = quantityStr.equals("") ? 0 : Integer.parseInt(quantityStr);
        } catch (NumberFormatException e) {
            quantity = Integer.MAX_VALUE;
        }

        if (quantityStr.equals("")){
            postErrorDialog(ACCInfo.getMessage("O_Q_EMPTY"));
            return false;
        }

        // The entered quantity is compared with the split maximum the adapter returns for this
        // key, with 5000 passed as the second argument.
        String splitMax = TPLibAdapter.getInstanceFor(activity).buildMessage("STOCK_ORDER_VOL_SPLIT_MAX", "5000");

        if (quantity > Integer.parseInt(splitMax)) {
            this.postErrorDialog(ACCInfo.formatMessage("O_Q_OUT_OF_RANGE", "\n", splitMax));
            return false;
        }

        return true;
    }


    /**
     * 拆單帳號的下單數量超過單筆上限時改為拆單送出。
     */
    @Override
    public void onTradeReady(){
        // An empty user id is filled from the first user in the group before sending.
        if (TextUtils.isEmpty(this.userInfo.getId())) {
            this.userInfo.setId(this.userGroup.getUser(0).getId());
        }

        // An empty password stops the order with a toast and resets the button and form.
        if (this.userInfo.getPassword().equals("")) {
            ToastUtil.show(this.activity, ACCInfo.getMessage("O_USERPWD_W"));
            resetConfirmButton();
            resetForm();

            return;
        }

        if (!((RadioButton) this.rootView.findViewById(R.id.RB_Share)).isChecked() &&
                this.accountInfo.isFeature22Enabled()) {
            UserDetailInfo userDetail = this.userDetails.get(this.accountIndex);

            if (this.accountInfo.isStockOrderVolSplit(userDetail)) {
                int orderVol;

                try {
                    // A volume that cannot be parsed stops the order with an error dialog.
                    orderVol = Integer.parseInt(this.tradeInfo.getOrderVolume());
                } catch (Exception e) {
                    e.printStackTrace();
                    this.postErrorDialog("下單數量有誤，請確認後重新下單。");
                    return;
                }

                // 大於單筆限制進入拆單。
                if (orderVol > 499) {
                    // A volume of 500 becomes packages of 499 and 1; 499 or less goes through the
                    // parent's single order.
                    splitOrder(this.tradeInfo, orderVol);
                    return;
                }
            }
        }

        super.onTradeReady();
    }


    /**
     * 依序執行工作，每筆之間間隔 200 毫秒。
     */
    class SerialExecutor implements Executor {

		/**
		 * Each task is wrapped so it sleeps 200 ms and then, in a finally block, schedules the
		 * next, so at most one wrapped task is handed to this executor at a time.
		 */
		final ExecutorService executor;
        /**
         * offer does not block: when 20 tasks are already waiting, a further task is not queued.
         */
        final BlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(20);
        /**
         * The wrapped task last handed to the executor, or null once a poll found the queue empty;
         * execute uses it to decide whether to start the chain.
         */
        Runnable current;
        SerialExecutor(ExecutorService executor) {
            this.executor = executor;
        }

        public ExecutorService getExecutor() {
			return this.executor;
        }


        protected synchronized void scheduleNext() {
            // The 200 ms pause runs on the worker thread before each task, outside this object's
            // lock.
            if ((current = queue.poll()) != null) {
                executor.execute(current);
            }
        }


		@Override
		public synchronized void execute(final Runnable task) {
            queue.offer(new Runnable() {
                public void run() {
                    try {
                        try {
                            // An interrupt during the pause is caught and the task still runs.
                            Thread.sleep(200);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        task.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // When nothing is running the chain is started here; otherwise the running task's
            // finally block picks this task up.
            if (current == null) {
                scheduleNext();
            }
        }

    }


    public int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Adds 0.5 to round to nearest: 10 dp at density 2.75 gives 27.5 + 0.5, cast to 28.
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }


    @Override
    public void resetForm() {
        // The form is kept as entered while split packages are outstanding.
        if (!splitOrderActive) {
            super.resetForm();
        }
    }


    @Override
    public void onDisconnect() {
        // During a split each disconnect counts as one resolved package, and the parent's handling
        // runs only when the last one is counted.
        if (splitOrderActive) {
            DebugLog.log("callbackTimeout == splitOrderCount=" + pendingOrderCount.get());

            // While paused the split state is dropped at once without the parent's disconnect
            // handling.
            if (paused) {
                clearSplitState();
                return;
            }

            if (pendingOrderCount.get() > 0) pendingOrderCount.getAndDecrement();

            if (pendingOrderCount.get() == 0) {
                clearSplitState();
                super.onDisconnect();
            }

        } else {
            super.onDisconnect();
        }
    }


    @Override
    protected void setupQuickButtons() {
        if ((this.accInfo.getBrokerCode().equals("KGI")
				&& CommonInfo.timeout!=100003)
                || this.accInfo.isShowFunctionButtons()) {
            this.rootView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);
            TextView btnEntrust = (TextView) rootView.findViewById(R.id.Btn_Account_entrust);
            TextView btnDeal = (TextView) rootView.findViewById(R.id.Btn_Account_deal);
            TextView btnModify =(TextView) rootView.findViewById(R.id.Btn_Account_modify);

            // Each quick button saves the entered order state before opening its account dialog.
            btnEntrust.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
                    saveInputState();
					account.dialog.AccountDialog.create((IFunction) activity)
							.openAccountItem("Btn_Account_entrust", "LIST");
                }

            });

            btnDeal.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    saveInputState();
					account.dialog.AccountDialog.create((IFunction) activity)
							.openAccountItem("Btn_Account_deal", "LIST");
                }
            });

            btnModify.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    saveInputState();
					account.dialog.AccountDialog.create((IFunction) activity)
							.openFunction(com.drateto.securities.object.Message.getInstance().getMessage("Btn_Account_modify"));
                }
            });

            if (accInfo.isHighlightFunctionButtons()) {
                int color = Color.argb(255, 255, 219, 128);
				btnEntrust.setTextColor(color);
				btnDeal.setTextColor(color);
				btnModify.setTextColor(color);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is still empty here, so wrapping it loses nothing; every later access goes
        // through the synchronized wrapper.
        pendingPackageNos = Collections.synchronizedList(pendingPackageNos);
    }


    @Override
    protected boolean isPriceInputAllowed() {
        // Price entry is always allowed on this page.
        return true;
    }


    @Override
    protected void showTitleMessageDialog() {
        // The payload is split on "|>" and each segment's first character picks its slot:
        // "4abc|>5def" gives message4 "abc" and message5 "def"; a later segment with the same tag
        // replaces an earlier one.
        String orderMessage = new String(this.payload);

        if (!TextUtils.isEmpty(orderMessage)) {
            String[] messages = orderMessage.split("\\|>");
            String message4 = "";
            String message5 = "";

            for (String message : messages) {
                if (!TextUtils.isEmpty(message)) {
                    switch (message.substring(0, 1)) {
                        case "4":
                            message4 = message.substring(1, message.length());
                            break;
                        case "5":
                            message5 = message.substring(1, message.length());
                            break;
                        default:
                            break;
                    }
                }
            }

            // The dialog is shown only when at least one of the three texts is non-empty.
            if (!TextUtils.isEmpty(this.alarmExplain) || !TextUtils.isEmpty(message4) || !TextUtils.isEmpty(message5)) {
                showOrderWarningDialog(this.alarmExplain, message4, message5);
            }
        }
    }


    /**
     * Only non-empty messages are made visible and filled in; the dialog cannot be cancelled and
     * closes only through its single button.
     */
    private void showOrderWarningDialog(String message1, String message2, String message3) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.activity);
        View dialogView = LayoutInflater.from(this.activity).inflate(R.layout.stock_warnimg_text_view, null);

        dialogView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (!TextUtils.isEmpty(message1)) {
            TextView textView = (TextView) dialogView.findViewById(R.id.message1);
            textView.setVisibility(View.VISIBLE);
            textView.setText(message1);
        }

        if (!TextUtils.isEmpty(message2)) {
            TextView textView = (TextView) dialogView.findViewById(R.id.message2);
            textView.setVisibility(View.VISIBLE);
            textView.setText(message2);
        }

        if (!TextUtils.isEmpty(message3)) {
            TextView textView = (TextView) dialogView.findViewById(R.id.message3);
            textView.setVisibility(View.VISIBLE);
            textView.setText(message3);
        }

        alertBuilder.setView(dialogView);
        TextView titleView = new TextView(activity);
        titleView.setText(ACCInfo.getMessageOrDefault("CSCTradeWarningDialogTitle", "個股狀態提示"));
        titleView.setGravity(Gravity.START);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getTextSize(activity, 14));
        titleView.setPadding(dpToPx(10), dpToPx(10), 0, dpToPx(10));
        alertBuilder.setCustomTitle(titleView);
        alertBuilder.setPositiveButton("確定", null);
        alertBuilder.setCancelable(false);
        alertBuilder.show();
    }


    @Override
    protected void onAccountsReceived(TPTelegramData telegramData) {
        // Each reply removes its package; the parent's handling runs once, for the reply that
        // brings the count to zero, and runs before the state is cleared, so resetForm is still
        // skipped during that call.
        if (splitOrderActive) {
            DebugLog.log("onOrderTelegramReceived() == packageNo=" + telegramData.packageNo + ", splitOrderCount=" + pendingOrderCount.get());
            removeSplitPackage(telegramData.packageNo);

            if (pendingOrderCount.get() == 0) {
                super.onAccountsReceived(telegramData);
                clearSplitState();
            }

            DebugLog.log("splitOrderCount=" + pendingOrderCount.get());

        } else {
            super.onAccountsReceived(telegramData);
        }
    }

    @Override
    protected void onTelegramFailed(TelegramResponse response) {
        // A failure shows its message, if any, and the response's request id is treated as the
        // package number to remove.
        if (splitOrderActive) {
            DebugLog.log("onTelegramFailed == " + response.message + ", splitOrderCount=" + pendingOrderCount.get());
            String message;
            if (!TextUtils.isEmpty(response.message)) {
                message = response.message;
                this.postErrorDialog(message);
            }

            removeSplitPackage(response.requestId);

            DebugLog.log("splitOrderCount == " + pendingOrderCount.get());
            if (pendingOrderCount.get() == 0) {
                clearSplitState();
                resetAndReload();
            }

        } else {
            super.onTelegramFailed(response);
        }
    }


    /**
     * Lets splitOrder react to each package's send result: onSuccess receives the package number,
     * onFailure the package index.
     */
    interface SplitOrderCallback {
        void onSuccess(int index, int packageNo);
        void onFailure(int index);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ScheduledExecutorService threadPool = Executors.newSingleThreadScheduledExecutor();
        executor = new SerialExecutor(threadPool);
        return this.rootView;
    }

    /**
     * Message 0 is sent 35 seconds after splitOrder; if packages are still unanswered then, the
     * user is told to check the order report and the page is reset.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (splitOrderActive && pendingOrderCount.get() > 0) {
                    postErrorDialog("尚有下單電文未確認回傳結果，請至委託回報確認下單狀態。");
                    clearSplitState();
                    resetAndReload();
                }
            }
        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the worker thread; onCreateView creates a new executor when the view is rebuilt.
        executor.getExecutor().shutdownNow();
        executor = null;

        rootView = null;
        quantityInput = null;
        priceInput = null;
        stockName = null;
    }

    class SendTelegramTask implements Runnable {
        int volume, index;
        TradeInfo tradeInfo;
        SplitOrderCallback callback;

        public SendTelegramTask(TradeInfo tradeInfo, int index, int volume, SplitOrderCallback callback) {
            this.tradeInfo = tradeInfo;
            this.volume = volume;
            this.index = index;
            this.callback = callback;
        }

        @Override
        public void run() {
            DebugLog.log("SendTpTelegramRunnable::run() == account=" + tradeInfo.getAccount() + ", orderVol=" + tradeInfo.getOrderVolume());
            // -99 stays when fillOrderInfo or the send throws, and any negative package number is
            // reported as a failed send.
            int packageNo = -99;

            try {
                fillOrderInfo(tradeInfo);
                packageNo = SplitOrderFragment.this.sendOrderTelegram(tradeInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (packageNo >= 0) {

                SplitOrderFragment.this.pendingPackageNos.add(packageNo);
                if (callback != null) {
                    callback.onSuccess(index, packageNo);
                }

            } else {
                // Shares are numbered from 1 across packages: index 2 with volume 202 gives the
                // range 999 ~ 1200.
                int rangeStart = index * 499;
                int rangeEnd = rangeStart + volume;
                String message = "(" + packageNo + ")下單電文傳送失敗[" + (rangeStart + 1) + " ~ " + (rangeEnd) + "],請至帳務委託回報確認。";
                SplitOrderFragment.this.postErrorDialog(message);
                if (callback != null) {
                    callback.onFailure(index);
                }
            }
        }
    }


    private int sendOrderTelegram(TradeInfo tradeInfo) {
        // Builds the order request from the user and trade data, clears the trade's volume after
        // building, and returns the package number assigned by the telegram publisher for the
        // request sent to TP_SERVER.
        String netPayload = TradeRequestBuilder.buildW1001Request(userInfo,
                tradeInfo,
                CommonInfo.buildKey(),
                DeviceConfig.setting11,
                AppConfigHelper.getServerTime(), "G:" + brokerId, true);
		tradeInfo.setVolume("");
        return PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", accInfo.getBrokerCode(), netPayload, this);
    }
}
