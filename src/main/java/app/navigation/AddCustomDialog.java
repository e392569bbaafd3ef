/*
 * Shows a dialog where the user types, or speaks, a stock code or name, checks it, sends a quote
 * query and passes the matching items to a Callback. All state is static: show2 stores the
 * callback, buildDialog stores the activity and the input field, and later handler messages,
 * listener callbacks and submitSearch all read those same fields, so opening a second dialog
 * overwrites the first one's state. Control runs from the confirm button through InputValidator to
 * submitSearch, which sends the query. The network listener then reports matches through the
 * callback or posts handler messages for the timeout and no-match cases.
 */
package app.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.function.kernal.BaseActivity;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.QuoteListResult;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.CustomDialog;
import com.drateto.widget.DratetoEditText;

import app.auth.CarrierSession;
import app.customlist.CustomListService;
import app.dialog.DialogHelper;
import app.events.OnActivityResultListener;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import app.ui.colors.ThemeColors;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class AddCustomDialog {
    /**
     * Field of the most recently built dialog; the handler, the speech listener and submitSearch
     * all read it, so buildDialog must set it before any of them run.
     */
    private static DratetoEditText inputEdit;
    //送出行情查詢電文結果
    private static QuoteListResult stockResult;
    /**
     * Set by buildDialog and used by handler messages for toasts, alerts and the keyboard.
     */
    private static Activity activity;
    /**
     * Set by show2; each use here checks it for null before calling it.
     */
    private static Callback callback;
    /**
     * Handles UI work by message code: 0 dismisses and toasts the text in obj (the disconnect
     * path), 1 dismisses and shows the no-match alert, 2 focuses the field and opens the soft
     * keyboard, and 17 fills the field with speech results. Any other code returns false, which
     * leaves the message unhandled.
     */
    private static Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    if (callback != null)
                        callback.onDismiss();
                    // A null obj shows an empty toast rather than throwing.
                    ToastUtil.showToast(activity, msg.obj != null ? msg.obj.toString() : "");
                    return true;
                }
                case 1: {
                    if (callback != null)
                        callback.onDismiss();
                    DialogHelper.createAlertDialog(activity, android.R.drawable.ic_dialog_alert,
                            AppConfigHelper.getMessages(activity).getProperty("MSG_NOTIFICATION", ""),
                            AppConfigHelper.getMessages(activity).getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
                            AppConfigHelper.getMessages(activity).getProperty("CLOSE", "關閉"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false).show();
                    return true;
                }
                case 2: {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputEdit != null) {
                        inputEdit.requestFocus();
                        inputMethodManager.showSoftInput(inputEdit, 0);
                    } else {
                        // With no field to focus, it toggles the keyboard instead of showing it
                        // for a view.
                        inputMethodManager.toggleSoftInput(0,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return true;
                }
                case 17: {
                    Object object = msg.obj;
                    if (object != null) {
                        // obj is the recognizer's result list; index 0 is its first candidate,
                        // which replaces whatever was typed.
                        ArrayList<String> list = (ArrayList<String>) object;
                        inputEdit.setText(list.get(0));
                    } else {
                        ToastUtil.showToast(activity,
                                AppConfigHelper.getMessages(activity).getProperty("SPEECH_TO_TEXT_ERROR"));
                    }
                    return true;
                }
            }
            return false;
        }
    });

    public static void show3(Activity activity, Callback listener) {
        // Uses the full screen width for the title, which is widthRatio 1.0.
        show2(activity, listener, 1.0f);
    }

    public static void show2(Activity activity, Callback listener, float widthRatio) {
        // The callback must be stored before buildDialog, because the listeners built there report
        // through it.
        AddCustomDialog.callback = listener;
        buildDialog(activity, widthRatio);
    }

    /**
     * Inflates the layout and wires the text watcher, the optional voice input and both buttons,
     * then shows the dialog. submitSearch calls this again to reopen the dialog after a rejected
     * name, which replaces inputEdit with a new field.
     */
    private static void buildDialog(final Activity activity, final float widthRatio) {
        AddCustomDialog.activity = activity;
        final View dialogView = activity.getLayoutInflater().inflate(LayoutRes.add_custom_dialog, null);
        TextView title = (TextView) dialogView.findViewById(ViewIds.add_custom_dialog_content_title);
        int titleWidth = dialogView.getWidth();
        // Title width is the screen width scaled by widthRatio; for example, a 1080 px screen with
        // ratio 0.8 gives 864 px, drawn at 16 dp in white.
        DisplayUtil.setupDialogText(title,
                AppConfigHelper.getMessages(activity).getProperty("ADD_CUSTOM_EDITTEXT_HINT",
                        "請輸入欲查詢的股票代號或名稱:"), (int) (DisplayUtil.getScreenWidth(activity) * widthRatio),
                DisplayUtil.dpToPixels(activity, 16), Color.WHITE);

        inputEdit = (DratetoEditText)
                dialogView.findViewById(ViewIds.add_custom_dialog_content_edit_text);
        inputEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors.inputTextColor));

        // After a failed check has shown the error label, the first edit hides it and restores the
        // normal input color.
        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (dialogView.findViewById(ViewIds.error_text).getVisibility() == View.VISIBLE) {
                    dialogView.findViewById(ViewIds.error_text).setVisibility(View.GONE);
                    inputEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors.inputTextColor));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Voice input is set up only when the config allows speech recognition for the current
        // carrier; otherwise the field just gets 16 dp text.
        if (AppConfigHelper.canRecognizeSpeech(activity, CarrierSession.getCarrierName())) {
            // The listener is registered globally on BaseActivity. Request code 1 here must match
            // the code passed to startActivityForResult below. The recognized list goes through
            // handler message 17 rather than being written into the field directly.
            BaseActivity.setGlobalListener(new OnActivityResultListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    switch (requestCode) {
                        case 1: {
                            if (resultCode == Activity.RESULT_OK && data != null) {
                                ArrayList<String> result = data
                                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                                Message msg = Message.obtain();
                                msg.what = 17;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            } else {
                                ToastUtil.showToast(activity,
                                        AppConfigHelper.getMessages(activity).getProperty("SPEECH_TO_TEXT_ERROR"));
                            }
                            break;
                        }
                    }
                }
            });

            ImageButton voice = (ImageButton) dialogView.findViewById(ViewIds.voice);
            // Fixes the button at 35 by 35 dp.
            voice.getLayoutParams().width = (int) DisplayUtil.dpToPixels(activity, 35);
            voice.getLayoutParams().height = (int) DisplayUtil.dpToPixels(activity, 35);
            voice.setScaleType(ImageView.ScaleType.CENTER_CROP);
            voice.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.voiceButtonBackground));
            voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    try {
                        // If no app handles speech recognition, the exception path shows the
                        // not-supported toast and the field keeps its text.
                        activity.startActivityForResult(intent, 1);
                        // The field is cleared only after the recognizer launches, so the spoken
                        // result replaces the old text.
                        inputEdit.setText("");
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showToast(activity,
                                AppConfigHelper.getMessages(activity)
                                        .getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });
            voice.setVisibility(View.VISIBLE);
            // With the voice button shown, the field uses 14 dp text instead of 16 dp.
            inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            inputEdit.setPrivateImeOptions("nm");
        } else {
            inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }

        CustomDialog dialog = DialogHelper.createCustomDialog(activity, -999,
                AppConfigHelper.getMessages(activity).getProperty("ADD_CUSTOM_LIST_TITLE", "加入自選"),
                dialogView, AppConfigHelper.getMessages(activity).getProperty("CONFIRM", "確定"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty input only shows a toast; the dialog stays open because
                        // auto-dismiss is turned off below.
                        if (TextUtils.isEmpty(inputEdit.getText())) {
                            ToastUtil.showToast(activity,
                                    AppConfigHelper.getMessages(activity).getProperty("ADD_CUSTOM_TOAST_MESSAGE", ""));
                        } else {
                            // The config supplies the maximum length and the regex. On failure the
                            // text turns to the error color, the error label appears, and the
                            // dialog stays open for correction.
                            if (!InputValidator.isValid(inputEdit.getText().toString(),
                                    AppConfigHelper.getConfig(activity).getProperty("KEY_IN_RULE5"),
                                    AppConfigHelper.getConfig(activity).getProperty("INPUT_RULE5"))) {
                                inputEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors.errorTextColor));
                                dialogView.findViewById(ViewIds.error_text).setVisibility(View.VISIBLE);
                                return;
                            }

                            // The search is sent before the dialog is dismissed; its results
                            // arrive later through the listener.
                            submitSearch(activity, widthRatio);
                            dialog.dismiss();
                        }
                    }
                }, AppConfigHelper.getMessages(activity).getProperty("CANCEL", ""),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StockAppUtils.hideKeyboard(AddCustomDialog.activity, inputEdit);
                        dialog.dismiss();
                    }
                }, false);
        // Keeps the buttons from closing the dialog on every press, so a failed check leaves the
        // input in place.
        dialog.setAutoDismiss(false);
        dialog.show();
        // Queued rather than run inline, so focusing the field and showing the keyboard happen
        // after show has returned.
        handler.sendEmptyMessage(2);
    }

    /**
     * Checks a name for the CHS version. Empty text fails with no toast. Otherwise each code point
     * adds one unit per non-zero byte: 'A' (0x41) adds 1 and any character from U+0100 to U+FFFF
     * adds 2, so "2330" counts 4 and nine such characters reach exactly 18. A total over 18 clears
     * the field and fails; the text must then match namePattern.
     */
    private static boolean validateName(Activity activity, DratetoEditText dratetoEditText, String text) {
        if (TextUtils.isEmpty(text))
            return false;

        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            int tmp = Character.codePointAt(text, i);
            // Shifts right one byte at a time, so the loop runs once for each byte the code point
            // needs.
            while (tmp > 0) {
                ++length;
                tmp = tmp >> 8;
            }
        }
        if (length > 18) {
            ToastUtil.showToast(activity, "輸入長度過長請重新輸入!");
            dratetoEditText.setText("");
            return false;
        }
        if (!namePattern.matcher(text).matches()) {
            ToastUtil.showToast(activity, "商品名稱僅可輸入英數中文及符號 . - *");
            return false;
        }
        return true;
    }

    private static final Pattern namePattern = Pattern.compile("[0-9a-zA-Z\\u4e00-\\u9fa5\\*\\.\\-]+");

    /**
     * Sends the quote query for the current field text, and calls callback.onError before sending.
     * If a CHS name fails validateName, it dismisses through the callback and rebuilds the dialog
     * with the same widthRatio instead of querying.
     */
    protected static void submitSearch(final Activity activity, float widthRatio) {
        StockAppUtils.hideKeyboard(AddCustomDialog.activity, inputEdit);
        if (inputEdit.getText().toString().length() != 0) {

            if (callback != null)
                callback.onError();

            String inputText = inputEdit.getText().toString();
            String symbols = CommonInfo.joinSymbols();
            if (CommonInfo.getAppVersion().equals("CHS")) {
                if (!validateName(activity, inputEdit, inputText)) {
                    if (callback != null)
                        callback.onDismiss();
                    buildDialog(activity, widthRatio);
                    return;
                }
            }

            // Returns a sequence number at once. A negative value means the request was not sent
            // and becomes an error toast below; responses arrive later through the Listener.
            int trSeq = PublishTelegram.getInstance().sendStockQuery(
                    "S",
                    QueryBuilder.getInstance().buildQueryDefault(inputText, "0123I",
                            0, symbols), new Listener() {

                        @Override
                        public void onMessage(TelegramResponse response) {
                            // The payload is parsed only when both errorCode and resultCode are
                            // zero; any other pair shows the response message as a toast.
                            if (response.errorCode == 0 && response.resultCode == 0) {
                                // 成功收到结果
                                stockResult = new QuoteListResult();
                                // Parses a copy of the raw bytes made by AppConfigHelper.copyAll.
                                stockResult = ParserTelegram.parseQuoteListResult(AppConfigHelper.copyAll(
                                        response.rawData));
                                // With matches, the presenter is given
                                // CustomListService.stockItems and then the callback receives the
                                // items; the cast requires the activity to implement IFunction,
                                // and with no callback nothing further happens. Zero items posts
                                // message 1 for the no-match alert.
                                if (stockResult.itemCount > 0) {
                                    if (callback != null) {
                                        callback.onDismiss();
                                        ((IFunction) activity).getPresenter().setStockItems(CustomListService.stockItems);
                                        callback.onResult(stockResult.items);
                                    }
                                } else {
                                    handler.sendEmptyMessage(1);
                                }
                            } else {
                                // 查询失败，根据错误信息给出提示
                                ToastUtil.showToast(activity, response.message);
                            }
                        }

                        @Override
                        public void onDisconnect() {
                            // A lost connection posts message 0 with the timeout text, which
                            // dismisses through the callback and shows a toast.
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.obj = AppConfigHelper.getMessages(activity).getProperty(
                                    "WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "");
                            handler.sendMessage(msg);
                        }

                    });


            if (trSeq < 0) {
                String msg = StockAppUtils.getErrorMessage(activity, trSeq);
                ToastUtil.showToast(activity, msg);
            }

        } else {
            ToastUtil.showToast(activity, AppConfigHelper.getMessages(activity)
                    .getProperty("ADD_CUSTOM_TOAST_MESSAGE", ""));
        }
    }

    /**
     * Implemented by the caller of show2 or show3. onResult receives the parsed quote items,
     * onError is called when a search starts, and onDismiss before results, alerts and timeouts.
     */
    public interface Callback {
        void onResult(ArrayList<STKItem> items);

        void onError();

        void onDismiss();
    }
}
