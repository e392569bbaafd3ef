/*
 * Hosts one shared ActiveMessageWebView in a non-cancelable dialog, plus a draggable
 * FloatMessageView icon added straight to the window manager, with a close strip shown while the
 * icon is dragged. attach binds the manager to an activity and reads the screen size. The web
 * view's page callbacks then drive showDialog, hideDialog, updateFloatView and removeFloatView.
 * Each change to the dialog, icon or close strip is queued as a numbered message on one Handler,
 * so these window operations run in posting order on that handler's thread. Sizes are scaled from
 * a 375×667 design to the current screen.
 */
package activemessage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.drateto.securities.object.ActiveMessage;
import com.drateto.variable.utility.DisplayUtil;

import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

import java.io.File;

import welmetra.FloatMessageView;

/**
 * Also receives the icon's drag events: detach shows the close strip, drag end hides it, and a
 * drop on the delete zone removes the icon.
 */
public class ActiveMessageManager implements FloatMessageView.Listener {

    /**
     * Set by attach. The dialog, the web view, the inflater and the runOnUiThread calls all use
     * it, so attach has to run before the other public calls.
     */
    private Activity activity;

    private ActiveMessageWebView messageView;
    private Dialog dialog;
    private WindowManager windowManager;
    /**
     * The icon, close strip and its params are static, so they survive attach to a new activity;
     * only dialog and messageView are rebuilt then.
     */
    private static FloatMessageView floatView;
    private static View closeView;
    private static WindowManager.LayoutParams closeViewParams = new WindowManager.LayoutParams();
    private static ActiveMessageManager instance;
    /**
     * Pixel size read in attach. Until attach runs both are zero, so every scaled size is zero
     * too.
     */
    private int screenHeight, screenWidth;
    private final String jsAction = "execJS";
    private final String showValue = "1", hideValue = "0";
    // design size
    private final int designHeight = 667, designWidth = 375;
    /**
     * Codes for the handler below: each public request posts one of these and the callback
     * switches on message.what.
     */
    private final int MSG_POST_MESSAGE = 0;
    private final int MSG_SHOW_DIALOG = 1;
    private final int MSG_HIDE_DIALOG = 2;
    private final int MSG_ADD_FLOAT = 3;
    private final int MSG_REMOVE_FLOAT = 4;
    private final int MSG_ADD_CLOSE = 5;
    private final int MSG_REMOVE_CLOSE = 6;
    private final int MSG_RESET = 7;
    /**
     * Built with the looper of the thread that first calls getInstance. Every dialog and window
     * change goes through it, in the order the messages were posted.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_POST_MESSAGE:
                    // Hands the message's key and value to the web view. postMessage makes sure
                    // the view exists before it queues this.
                    ActiveMessage msg = (ActiveMessage) message.obj;
                    messageView.addFilter(msg.key, msg.value, null);
                    break;
                case MSG_SHOW_DIALOG:
                    // Builds the dialog here if no earlier step has done so yet.
                    if (dialog == null) {
                        createDialog();
                    }
                    dialog.show();
                    // Sets the wrap-content window size again, this time after the dialog is
                    // shown.
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    break;
                case MSG_HIDE_DIALOG:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case MSG_ADD_FLOAT:

                    // The params come from addFloatView. The parent check skips the add when the
                    // icon is already in the window, because adding an attached view again fails.
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) message.obj;
                    if (floatView.getParent() == null) {
                        windowManager.addView(floatView, params);
                    }
                    break;
                case MSG_REMOVE_FLOAT:
                    // Stops the icon's timers and clears its new-message flag, then removes the
                    // icon and the close strip synchronously, each only if it is attached.
                    floatView.stopTimers();
                    floatView.setHasNewMessage(false);
                    if (floatView.getParent() != null) {
                        windowManager.removeViewImmediate(floatView);
                    }
                    if (closeView != null && closeView.getParent() != null) {
                        windowManager.removeViewImmediate(closeView);
                    }
                    break;
                case MSG_ADD_CLOSE:
                    if (closeView != null && closeView.getParent() == null) {
                        windowManager.addView(closeView, closeViewParams);
                    }
                    break;
                case MSG_REMOVE_CLOSE:
                    if (closeView != null && closeView.getParent() != null) {
                        windowManager.removeViewImmediate(closeView);
                    }
                    break;
                case MSG_RESET:
                    reloadMessageView();
                    break;
                default:
                    // Unknown codes return false, so the Handler's own handleMessage still runs
                    // for them.
                    return false;
            }
            return true;
        }
    });

    private ActiveMessageManager() {
    }

    /**
     * Creates the web view once per activity. If billreport.html exists under the app's private
     * billreport directory, the view points there; otherwise it keeps its default URL. It then
     * loads, and the dialog is made if missing.
     */
    private void ensureMessageView() {
        if (messageView == null) {
            messageView = new ActiveMessageWebView(activity);
            File dir = activity.getFileStreamPath("billreport");
            File file = new File(dir.getPath() + "/billreport.html");
            if (file.exists()) {
                messageView.setActiveMessageUrl("file://" + file);
            }
            messageView.loadStartPage(false);
        }
        // createDialog assigns dialog before it calls back into this method, which is what stops
        // the two methods from recursing into each other.
        if (dialog == null) {
            createDialog();
        }
    }

    /**
     * Only queues the add; the actual addView runs later on the handler.
     */
    private void addFloatView(WindowManager.LayoutParams params) {
        ensureWindowManager();
        handler.sendMessage(handler.obtainMessage(MSG_ADD_FLOAT, params));
    }

    /**
     * Falls back to the application context's window manager only when attach has not set one.
     */
    private void ensureWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
    }

    /**
     * The web view is placed in the layout's rootView at 340×300 design units. For example, a
     * 1080×1920 screen gives 979×864 px: 1080/375×340 = 979.2 and 1920/667×300 = 863.6, each
     * rounded.
     */
    private void createDialog() {
        dialog = new Dialog(this.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.active_msg_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back presses and outside taps cannot close it; it closes through hideDialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout rootView = dialog.findViewById(ViewIds.rootView);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ensureMessageView();
        rootView.addView(messageView, layoutParams);
        messageView.getLayoutParams().height = scaleHeight(300);
        messageView.getLayoutParams().width = scaleWidth(340);
    }

    /**
     * A full-width strip placed at 80% of the screen height, with a height of 80 width units. A
     * 1080×1920 screen gives y = 1536 and a height of 230 px. Not-focusable plus not-touch-modal
     * lets touches outside it reach the activity.
     */
    private void initCloseView() {
        ensureWindowManager();
        closeViewParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        closeViewParams.format = PixelFormat.RGBA_8888;
        closeViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        // 預设居左
        closeViewParams.gravity = Gravity.LEFT | Gravity.TOP;
        closeViewParams.x = 0;
        closeViewParams.y = (int) (screenHeight * 0.8);
        closeViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        closeViewParams.height = scaleWidth(80);
        closeView = LayoutInflater.from(activity).inflate(LayoutIds.active_message_close_view, null);
    }

    /**
     * The float cast makes the ratio fractional before multiplying; integer division would turn
     * 1920/667 into 2. For example, scaleHeight(300) at 1920 px is round(2.8786×300) = 864.
     */
    private int scaleHeight(int height) {
        return Math.round((float) screenHeight / designHeight * height);
    }

    private int scaleWidth(int width) {
        return Math.round((float) screenWidth / designWidth * width);
    }

    /**
     * Sets up the icon's shared static params: 47×70 width units, placed flush with the right edge
     * and 25dp down. On a 1080-px-wide screen that gives 135×202 px at x = 945. A new icon is
     * created and queued for adding, and the counts are set on the UI thread.
     */
    private void showFloatView(final String dayOrder, final String dayDeal, final String monthOrder, final String monthDeal) {
        ensureWindowManager();
        // floatParams is static shared state. updateFloatView later re-adds the icon with these
        // same values.
        WindowManager.LayoutParams params = FloatMessageView.floatParams;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        // 預设居左
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = screenWidth - scaleWidth(47);
        params.y = DisplayUtil.dpToPx(this.activity, 25);

        params.width = scaleWidth(47);
        params.height = scaleWidth(70);

        floatView = new FloatMessageView(this.activity);
        floatView.setIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tap on the icon passes showValue and jsAction to the page through
                        // setFilterData, on the UI thread.
                        messageView.setFilterData(null, showValue, jsAction);
                    }
                });
            }
        });
        addFloatView(params);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                floatView.setCounts(dayOrder, dayDeal, monthOrder, monthDeal);
            }
        });
        // The close strip has to be inflated before the next lines read its views to use as the
        // icon's anchors.
        initCloseView();
        floatView.setCloseViewListener(this);
        floatView.setAnchorViews(closeView.findViewById(ViewIds.close_view), closeView.findViewById(ViewIds.close_bg_view));
    }


    /**
     * Lazy singleton; synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized ActiveMessageManager getInstance() {
        if (instance == null) {
            instance = new ActiveMessageManager();
        }
        return instance;
    }

    /**
     * Makes sure the web view exists before queuing, because the handler reads messageView
     * directly.
     */
    private void postMessage(ActiveMessage msg) {
        if (messageView == null) {
            ensureMessageView();
        }
        handler.sendMessage(handler.obtainMessage(MSG_POST_MESSAGE, msg));
    }

    private void reloadMessageView() {
        if (messageView != null) {
            messageView.loadStartPage(false);
        }
    }

    /**
     * After billreport.zip is downloaded again, points an open message view at the new
     * billreport.html and reloads it; without a message view there is nothing to refresh.
     */
    public void reloadBillReport(final Activity activity) {
        if (messageView == null || activity == null) {
            return;
        }
        // The file is resolved now, but its existence is checked on the UI thread. If it is
        // missing, the view reloads whatever URL it already holds.
        final File file = new File(activity.getFileStreamPath("billreport").getPath() + "/billreport.html");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (file.exists()) {
                    messageView.setActiveMessageUrl("file://" + file);
                }
                reloadMessageView();
            }
        });
    }

    /**
     * Every branch ends by queuing the message. The first branch also builds the dialog when
     * neither the dialog nor the icon exists yet.
     */
    public void showMessage(final ActiveMessage msg) {
        if (this.activity == null) {
            return;
        }
        if (dialog == null && floatView == null) {
            createDialog();
            postMessage(msg);
        } else if (dialog.isShowing()) {
            postMessage(msg);
        } else {
            postMessage(msg);
        }
    }

    /**
     * Only queues the request; the handler builds the dialog first if needed.
     */
    public void showDialog() {
        handler.sendEmptyMessage(MSG_SHOW_DIALOG);
    }

    /**
     * If the icon exists but is out of the window, it is re-added with the last params, and the
     * counts are then set on the UI thread. With no icon yet, showFloatView builds one.
     */
    public void updateFloatView(final String dayOrder, final String dayDeal, final String monthOrder, final String monthDeal) {
        if (floatView != null) {

            if (floatView.getParent() == null) {
                WindowManager.LayoutParams params = FloatMessageView.floatParams;
                addFloatView(params);
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    floatView.setCounts(dayOrder, dayDeal, monthOrder, monthDeal);
                }
            });
        } else {
            showFloatView(dayOrder, dayDeal, monthOrder, monthDeal);
        }
    }

    @Override
    public void onDragEnd() {
        ensureWindowManager();
        handler.sendMessage(handler.obtainMessage(MSG_REMOVE_CLOSE));
    }

    @Override
    public void onDeleteZone() {
        // 刪除float view 及close view
        handler.sendEmptyMessage(MSG_REMOVE_FLOAT);
        handler.sendEmptyMessage(MSG_RESET);
    }

    @Override
    public void onDetached() {
        ensureWindowManager();
        handler.sendEmptyMessage(MSG_ADD_CLOSE);
    }

    public void hideDialog() {
        handler.sendEmptyMessage(MSG_HIDE_DIALOG);
    }

    /**
     * Queues a removal only when an icon exists. The icon object is kept, so updateFloatView can
     * put it back.
     */
    public void removeFloatView() {
        ensureWindowManager();
        if (floatView != null) {
            handler.sendEmptyMessage(MSG_REMOVE_FLOAT);
        }
    }

    /**
     * Attaching the same activity again keeps the dialog and web view. Each call re-reads the
     * screen size and switches to the activity's own window manager before the web view is built.
     */
    public void attach(Activity act) {
        if (this.activity != act) {
            // The dialog and web view belong to the previous activity's window, so build new ones.
            dialog = null;
            messageView = null;
        }
        this.activity = act;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        ensureMessageView();
    }

    /**
     * Acts only while the icon is in the window. It calls the view directly on the caller's thread
     * rather than going through the handler.
     */
    public void dismissIcon() {
        if (floatView != null && floatView.getParent() != null) {
            floatView.resetAfterDrag();
        }
    }


}
