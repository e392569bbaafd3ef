/*
 * A screen for authorizing a phone number in two steps: send the number, then send the
 * confirmation code the server returns. The send button locks the number field, checks the number
 * with StockCodeChecker.isLongCode and sends a phone query whose reply, in telegramCallback,
 * either reveals the code input or unlocks the field with an error. The code button locks the code
 * controls and sends a client-info query; on success it clears the NEED_PHONE_AUTHORIZE flag,
 * saves the data sources and the phone, and shows a success dialog that either pops back or logs
 * in again and opens the menu. Network callbacks only post messages, and the handler makes every
 * view change.
 */
package com.drateto.function;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ads.AdReporter;
import app.auth.PhoneStore;
import com.drateto.function.util.OnFinishService;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.BundleListener;
import com.drateto.variable.object.CommonInfo;
import app.prefs.PrefKeys;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.InfoPopup;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import app.dialog.DialogHelper;
import app.events.SettingsStore;
import app.login.LoginHandler;
import app.navigation.BehaviorUtility;
import app.navigation.StockAppUtils;
import app.navigation.StockCodeChecker;
import app.net.Listener;
import app.net.Message2;
import app.net.TelegramResponse;
import app.prefs2.EncryptedPreferences;
import app.telegram.QueryBuilder;
import theme.ThemeColor;

/**
 * <li>修改電話號碼</li>
 */
public class MobileAuthorizeChangePage extends BaseStockFragment {

    private final boolean isDebugMode = false;

    /**
     * The same background color is used for the page and for the simple action bar, so the two
     * look continuous.
     */
    private final int pageBackgroundColor = 0xFFF2F2F2;
    /**
     * These four sizes are read from resource integers in onCreate and are always passed through
     * DisplayUtil.scaleSize before use.
     */
    private int subtitleTextSize;
    private int buttonTextSize;
    private int sampleTextSize;
    private int editTextSize;
    private String functionName;
    private View leftButton;

    /**
     * Handler message codes. The code-entry step also uses the literals 3, which locks the code
     * controls, and 4, which unlocks them and shows an error.
     */
    private final int msgShowCodeInput = 0;
    private final int msgLockPhone = 1;
    private final int msgUnlockPhone = 2;
    private final int msgAuthSuccess = 5;
    private final int msgFillCode = 7;
    private final int msgTimeout = 8;

    private TextView subTitleView;
    private TextView sampleTitleView;
    private TextView sampleContentView1, sampleContentView2, sampleContentView3;
    private DratetoEditText mobileEdit;
    private DratetoTextView sendButton;
    private DratetoTextView resetButton;
    private DratetoTextView sendCodeButton;
    /**
     * The expected confirmation-code length from config; a code arriving through msgFillCode is
     * put in the field only if its length matches.
     */
    private int codeLength;
    private DratetoEditText codeEdit;
    /**
     * Stays null until onCreateView runs; the handler and the reset button look up child views
     * through it.
     */
    private View pageView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);

        functionName = configBundle.getString("functionName");
        subtitleTextSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.mobile_authorize_change_number_subtitle_text_size);
        buttonTextSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.mobile_authorize_change_number_button_text_size);
        sampleTextSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.mobile_authorize_change_number_sample_text_size);
        editTextSize = StockAppUtils.getIntegerById(activity, ResourceIntegers.mobile_authorize_change_edittext_text_size);
        // Properties.get returns the raw value and the cast can fail. The fallback uses
        // getProperty, which also searches default properties. If both fail, the exception from
        // parseInt leaves onCreate.
        try {
            codeLength = Integer.parseInt((String) stringProperties.get("AUTHORIZE_CONFIRM_CODE_LENGTH"));
        } catch (Exception e) {
            codeLength = Integer.parseInt(stringProperties.getProperty("AUTHORIZE_CONFIRM_CODE_LENGTH"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turns off the host menu while this screen is shown.
        functionHost.setMenuEnabled(false);
        // header
        View actionbar = null;
        // With stockIndex 3 the page uses a different action-bar layout with its own back drawable
        // and a black background; any other value uses the simple layout with a centered black
        // title.
        if (CommonInfo.stockIndex == 3) {
            actionbar = inflater.inflate(LayoutRes.actionbar_normal_v2, container, false);
            ((TextView) actionbar.findViewById(ViewIds.text)).setText(functionName);
            leftButton = actionbar.findViewById(ViewIds.left);
            leftButton.setBackgroundResource(DrawableRes.btn_back_2);
            actionbar.setBackgroundResource(DrawableRes.background_black);
        } else {
            actionbar = inflater.inflate(LayoutRes.actionbar_style_simple, container, false);
            actionbar.setBackgroundColor(pageBackgroundColor);
            DratetoTextView titleView = (DratetoTextView) actionbar.findViewById(ViewIds.actionbar_title);
            titleView.setTextSize(DisplayUtil.scaleSize(activity, 20));
            titleView.setTextColor(Color.BLACK);
            titleView.setGravity(Gravity.CENTER);
            titleView.setText(getLayoutProperties(activity).getProperty("MOBILE_AUTHORIZE_PHONE_TITLE", ""));
            leftButton = (DratetoActionBarButton) actionbar.findViewById(ViewIds.actionbar_left);
            leftButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.SECONDARY_BACKGROUND));
            ((DratetoActionBarButton) leftButton).setText(getLayoutProperties(activity).getProperty("CLOSE", "\u95DC\u9589"));
        }

        // Both branches assign leftButton, so this listener attaches to whichever button was
        // inflated.
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard first, because exitOrBack may finish the activity.
                StockAppUtils.hideKeyboard(activity, mobileEdit);
                exitOrBack();
            }
        });

        // The same action-bar setup order as the other pages: display options, then custom view,
        // then show.
        getActionBar().setDisplayOptions(Gravity.CENTER_VERTICAL);
        getActionBar().setCustomView(actionbar);
        getActionBar().show();

        pageView = inflater.inflate(LayoutRes.fragment_mobile_authorize_change_number, container, false);
        pageView.setBackgroundColor(pageBackgroundColor);

        pageView.findViewById(ViewIds.line).setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.SECONDARY_BACKGROUND));
        pageView.findViewById(ViewIds.line).setClickable(false);

        ((TextView) pageView.findViewById(ViewIds.description)).setText(Html.fromHtml(getLayoutProperties(activity).getProperty(
                "MOBILE_AUTHORIZE_PHONE_DESCRIPTION", "")));
        ((TextView) pageView.findViewById(ViewIds.authorizeText)).setText(getLayoutProperties(activity).getProperty("AUTHORIZE_TITLE", ""));
        ((TextView) pageView.findViewById(ViewIds.authorizeDescText)).setText(getLayoutProperties(activity).getProperty("AUTHORIZE_DESCRIPTION",
                ""));
        ((TextView) pageView.findViewById(ViewIds.description)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.scaleSize(activity, subtitleTextSize));

        subTitleView = (TextView) pageView.findViewById(ViewIds.subTitle);
        // The text is fitted to one third of the screen width, starting from the scaled subtitle
        // size.
        DisplayUtil.fitText(subTitleView, getLayoutProperties(activity).getProperty("MOBILE_AUTHORIZE_PHONE_NO", ""), (int) (DisplayUtil.getScreenWidth(activity) / 3f),
                      DisplayUtil.scaleSize(activity, subtitleTextSize));

        mobileEdit = (DratetoEditText) pageView.findViewById(ViewIds.mobile);
        mobileEdit.setHint(getLayoutProperties(activity).getProperty("MOBILE_AUTHORIZE_PHONE_HINT", ""));
        mobileEdit.setHintTextColor(Color.BLACK);
        mobileEdit.setTextColor(Color.BLACK);
        // Opens the phone keypad for input.
        mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // The edit text is fitted to three quarters of the screen width.
        DisplayUtil.fitEditText(mobileEdit, "", (int) (DisplayUtil.getScreenWidth(activity) * 0.75f),
                DisplayUtil.scaleSize(activity, editTextSize), Color.BLACK);

        // send
        sendButton = (DratetoTextView) pageView.findViewById(ViewIds.send);
        sendButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.BUTTON_BACKGROUND));
        sendButton.setText(getLayoutProperties(activity).getProperty("MOBILE_AUTHORIZE_OK_SEND", ""));
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setTextSize(DisplayUtil.scaleSize(activity, buttonTextSize));
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The number field is locked before validation. Every way out must therefore
                // unlock it: the invalid-number dialog sends msgUnlockPhone on OK, and the server
                // reply or a disconnect does the same.
                handler.sendEmptyMessage(msgLockPhone);
                StockAppUtils.hideKeyboard(activity, v);

                String phoneString = mobileEdit.getText().toString();

                // isLongCode is what decides whether the text is an acceptable phone number here.
                if (!StockCodeChecker.isLongCode(phoneString)) {
                    DialogHelper.createMessageDialog(activity, getLayoutProperties(activity).getProperty("MOBILE_AUTHORIZE_PHONE_NO_ERROR", ""), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.sendEmptyMessage(msgUnlockPhone);
                            dialog.dismiss();
                        }
                    }).show();
                    return;
                }
                QueryBuilder qb = QueryBuilder.getInstance();
                String telegram = qb.buildPhoneQuery(activity, phoneString);
                // The reply goes to telegramCallback; the packet id returned by sendQuery is
                // passed on to the inherited handleResultCode.
                int packetId = PublishTelegram.getInstance().sendQuery("S", telegram, "AUTH", telegramCallback, Message2.counter);
                handleResultCode(packetId);
            }
        });

        // sample
        sampleTitleView = (TextView) pageView.findViewById(ViewIds.sample_title);
        DisplayUtil.fitText(sampleTitleView, getLayoutProperties(activity).getProperty("SAMPLE", ""), (int) (DisplayUtil.getScreenWidth(activity) / 5f),
                      DisplayUtil.scaleSize(activity, sampleTextSize));

        sampleContentView1 = (TextView) pageView.findViewById(ViewIds.sample_content1);
        DisplayUtil.fitText(sampleContentView1, getLayoutProperties(activity).getProperty("MOBILE_AUTHORIZE_SAMPLE_CONTENT1", ""),
                      (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.scaleSize(activity, sampleTextSize));

        sampleContentView2 = (TextView) pageView.findViewById(ViewIds.sample_content2);
        DisplayUtil.fitText(sampleContentView2, getLayoutProperties(activity).getProperty("MOBILE_AUTHORIZE_SAMPLE_CONTENT2", ""),
                      (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.scaleSize(activity, sampleTextSize));

        sampleContentView3 = (TextView) pageView.findViewById(ViewIds.sample_content3);
        DisplayUtil.fitText(sampleContentView3, getLayoutProperties(activity).getProperty("MOBILE_AUTHORIZE_SAMPLE_CONTENT3", ""),
                      (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.scaleSize(activity, sampleTextSize));
        ImageView infoButton = (ImageView) pageView.findViewById(ViewIds.info);
        // The info icon is sized to 25 scaled units in both dimensions.
        infoButton.getLayoutParams().width = (int) DisplayUtil.scaleSize(activity, 25);
        infoButton.getLayoutParams().height = (int) DisplayUtil.scaleSize(activity, 25);
        // info
        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StockAppUtils.hideKeyboard(activity, mobileEdit);
                InfoPopup infoPopup = new InfoPopup(activity);
                infoPopup.show(v);
            }
        });

        // reset
        resetButton = (DratetoTextView) pageView.findViewById(ViewIds.resetMobile);
        resetButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.SECONDARY_BACKGROUND));
        resetButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.BUTTON_TEXT));
        resetButton.setGravity(Gravity.CENTER);
        resetButton.setText(getLayoutProperties(activity).getProperty("MOBILE_AUTHORIZE_RESET_PHONE_NO", ""));
        resetButton.setTextSize(DisplayUtil.scaleSize(activity, buttonTextSize));
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StockAppUtils.hideKeyboard(activity, v);
                // Reset takes the screen back to the first step: send is re-enabled, the code
                // input is hidden and the number field becomes editable again.
                pageView.findViewById(ViewIds.send).setEnabled(true);
                pageView.findViewById(ViewIds.send).setClickable(true);
                pageView.findViewById(ViewIds.inputConfirmCode).setVisibility(View.GONE);
                handler.sendEmptyMessage(msgUnlockPhone);
            }
        });

        codeEdit = (DratetoEditText) pageView.findViewById(ViewIds.confirmCode);
        codeEdit.setTextColor(Color.BLACK);
        // Numeric keypad for the confirmation code.
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setHint(getLayoutProperties(activity).getProperty("MOBILE_AUTHORIZE_HINT", ""));
        codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, editTextSize));

        // send code
        sendCodeButton = (DratetoTextView) pageView.findViewById(ViewIds.sendConfirmCode);
        sendCodeButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.BUTTON_BACKGROUND));
        sendCodeButton.setTextColor(SkinUtility.getSkinColor(ThemeColor.BUTTON_TEXT));
        sendCodeButton.setGravity(Gravity.CENTER);
        sendCodeButton.setText(getLayoutProperties(activity).getProperty("MOBILE_AUTHORIZE_OK_SEND", ""));
        sendCodeButton.setTextSize(DisplayUtil.scaleSize(activity, buttonTextSize));
        sendCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StockAppUtils.hideKeyboard(activity, v);
                String code = codeEdit.getText().toString();
                int codeLen = code.length();
                // A code shorter than four characters is rejected before any control is locked, so
                // this dialog only needs to dismiss.
                if (codeLen < 4) {
                    DialogHelper.createMessageDialog(activity, getLayoutProperties(activity).getProperty("MOBILE_AUTHORIZE_CODE_ERROR", ""),
                            new DialogInterface.OnClickListener() {

                                @Override
                                @SuppressLint("WrongViewCast")
                                public void onClick(DialogInterface dialog, int which) {
                                    LinearLayout progress = (LinearLayout) activity.findViewById(ViewIds.progress1);
                                    dialog.dismiss();
                                }
                            }).show();
                    return;
                }

                // Code 3 disables the code button, the reset button and the code field while the
                // request is in flight. Each reply path sends 4 to undo this, except success,
                // which leaves them locked.
                handler.sendEmptyMessage(3);
                String accNo = primaryDataSource.getUserInfo(activity).accountNo;
                // A null account or branch number is sent as an empty string.
                accNo = accNo == null ? "" : accNo;
                accNo = "".equals(accNo) ? "" : accNo;

                String branchNo = primaryDataSource.getUserInfo(activity).branchNo;
                branchNo = branchNo == null ? "" : branchNo;
                branchNo = "".equals(branchNo) ? "" : branchNo;

                QueryBuilder qb = QueryBuilder.getInstance();

                // The number is read again from mobileEdit. That field stays unfocusable after a
                // successful first step unless reset is pressed.
                String telegram = qb.buildClientInfo(activity, mobileEdit.getText().toString(), code, accNo, branchNo);

                Listener callback = new Listener() {

                    @Override
                    public void onMessage(TelegramResponse response) {
                        // The reply is read only when both errorCode and resultCode are zero;
                        // otherwise the response's own message is shown.
                        if (response.errorCode == 0 && response.resultCode == 0) {
                            String responseCode = StockAppUtils.bytesToString(response.rawData);
                            String[] resultSet = responseCode.split("\n");
                            resultSet[0] = resultSet[0].split("\r")[0];
                            // The first line is cut at any carriage return and read from index 2.
                            // For example, a first line "RC0\r" becomes "RC0", then "0", which
                            // counts as success.
                            if (resultSet[0].subSequence(2, resultSet[0].length()).toString().equals("0")) {
                                // Clears the phone-authorization flag in encrypted preferences,
                                // the same step the ignore button takes.
                                EncryptedPreferences preferences = new EncryptedPreferences(activity);
                                preferences.load();
                                preferences.putBoolean(PrefKeys.NEED_PHONE_AUTHORIZE, false);

                                primaryDataSource.save(activity);
                                secondaryDataSource.resetLists();

                                // Stores the authorized number together with the current
                                // CommonInfo.token.
                                PhoneStore.savePhone(activity, mobileEdit.getText().toString(), CommonInfo.token);
                                handler.sendEmptyMessage(msgAuthSuccess);
                            } else {
                                // On a non-zero status, the second line from index 2 is sent with
                                // code 4 and shown as the error dialog text.
                                Message msg = new Message();
                                msg.what = 4;
                                msg.obj = resultSet[1].subSequence(2, resultSet[1].length());
                                handler.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 4;
                            msg.obj = response.message;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        // A disconnect sends code 4 with no object, so the handler shows the
                        // server-timeout text.
                        handler.sendEmptyMessage(4);
                    }
                };
                int packetid = PublishTelegram.getInstance().sendQuery("S", telegram, "AUTH", callback, Message2.counter);
                handleResultCode(packetid);
            }
        });

        // Hidden while reauthorizing. INVISIBLE still keeps its layout space, so the other views
        // do not shift.
        DratetoButton ignore = (DratetoButton) pageView.findViewById(ViewIds.ignore);
        ignore.setContentDescription("略過電話認證");
        if (SettingsStore.isReauthorize) {
            ignore.setVisibility(View.INVISIBLE);
        } else {
            ignore.setVisibility(View.VISIBLE);
        }
        ignore.setBackgroundResource(SkinUtility.getSkinColor(ThemeColor.BUTTON_BACKGROUND));
        ignore.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(activity, buttonTextSize));
        ignore.setText(getLayoutProperties(activity).getProperty("MOBILE_AUTHORIZE_IGNORE", ""));
        ignore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skipping clears the same flag a successful authorization clears, then follows
                // the same navigation as the success dialog.
                EncryptedPreferences preferences = new EncryptedPreferences(activity);
                preferences.load();
                preferences.putBoolean(PrefKeys.NEED_PHONE_AUTHORIZE, false);

                if (SettingsStore.skipLoginAfterAuthorize) {
                    getFragmentManager().popBackStack();
                } else {
                    returnToMenu();
                }
            }
        });
        return pageView;
    }

    @Override
    public boolean shouldAdjustSoftInput() {
        // Reports false to the base class for soft-input adjustment.
        return false;
    }

    /**
     * Handles the reply to the phone query and turns it into handler messages. Success opens the
     * code step; anything else unlocks the number field.
     */
    private Listener telegramCallback = new Listener() {

        @Override
        public void onMessage(TelegramResponse response) {
            if (response.errorCode == 0 && response.resultCode == 0) {
                String responseCode = StockAppUtils.bytesToString(response.rawData);
                String[] resultSet = responseCode.split("\n");
                resultSet[0] = resultSet[0].split("\r")[0];
                // Uses the same status parsing as the code reply: the first line without its
                // carriage return, read from index 2, must equal "0".
                if (resultSet[0].subSequence(2, resultSet[0].length()).toString().equals("0")) {
                    handler.sendEmptyMessage(msgShowCodeInput);
                } else {
                    // A failure carries the server text from the second line, so the unlock step
                    // also shows it in a dialog.
                    Message msg = new Message();
                    msg.what = msgUnlockPhone;
                    msg.obj = resultSet[1].subSequence(2, resultSet[1].length());
                    handler.sendMessage(msg);
                }
            } else {
                Message msg = new Message();
                msg.what = msgUnlockPhone;
                msg.obj = response.message;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onDisconnect() {
            // Unlock is queued before timeout, so it runs first. The timeout then clears any
            // messages still pending.
            handler.sendEmptyMessage(msgUnlockPhone);
            handler.sendEmptyMessage(msgTimeout);
        }
    };

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the page. Callbacks post here instead of touching views directly.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgShowCodeInput:
                    pageView.findViewById(ViewIds.inputConfirmCode).setVisibility(View.VISIBLE);
                    // The code field is cleared each time the code step opens, so a previous
                    // attempt's code is not resent.
                    codeEdit.setText("");
                    break;
                case msgFillCode:
                    // A null object leaves pass empty, which only matches a codeLength of zero;
                    // otherwise a code of the wrong length is ignored.
                    String pass = "";
                    if (msg.obj != null) {
                        pass = msg.obj.toString();
                    }
                    if (pass != null) {
                        if (pass.length() == codeLength) {
                            codeEdit.setText(pass);
                        }
                    }
                    break;
                case msgTimeout:
                    // Dismisses the host's progress indicator and drops every pending message and
                    // callback on this handler.
                    functionHost.dismissProgress();
                    this.removeCallbacksAndMessages(null);
                    ToastUtil.showMessage(activity, getLayoutProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    break;
                case msgLockPhone:
                    // Locking disables the send button and makes the number field unfocusable, so
                    // the number cannot change while the query is out.
                    sendButton.setEnabled(false);
                    sendButton.setClickable(false);

                    mobileEdit.setFocusableInTouchMode(false);
                    mobileEdit.setFocusable(false);

                    break;
                case msgUnlockPhone:
                    sendButton.setEnabled(true);
                    sendButton.setClickable(true);

                    mobileEdit.setFocusableInTouchMode(true);
                    mobileEdit.setFocusable(true);

                    // An object on the message is shown as an error dialog; an empty unlock, such
                    // as one from reset, just re-enables the controls.
                    if (msg.obj != null) {
                        String errorString = msg.obj.toString();
                        DialogHelper.createMessageDialog(activity, errorString, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }

                    break;
                case 3:
                    sendCodeButton.setEnabled(false);
                    resetButton.setEnabled(false);

                    codeEdit.setFocusableInTouchMode(false);
                    codeEdit.setFocusable(false);
                    break;
                case 4:
                    // Code 4 re-enables the code controls. With no object it shows the
                    // server-timeout text, which is the disconnect case.
                    sendCodeButton.setEnabled(true);
                    resetButton.setEnabled(true);

                    codeEdit.setFocusableInTouchMode(true);
                    codeEdit.setFocusable(true);

                    if (msg.obj != null) {
                        String errorString = msg.obj.toString();
                        DialogHelper.createMessageDialog(activity, errorString, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        DialogHelper.createMessageDialog(activity, getLayoutProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", ""),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                    break;
                case msgAuthSuccess:
                    // The success dialog's OK shows the progress layout, then either pops this
                    // page or logs in again through returnToMenu, depending on
                    // skipLoginAfterAuthorize.
                    DialogHelper.createDialog(activity, -999, getLayoutProperties(activity).getProperty("HINT", ""),
                            getLayoutProperties(activity).getProperty("PHONE_NUMBER_AUTHORIZE_SUCCESS", ""),
                            getLayoutProperties(activity).getProperty("OK", ""), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((LinearLayout) activity.findViewById(ViewIds.progress1)).setVisibility(View.VISIBLE);
                                    dialog.dismiss();

                                    if (SettingsStore.skipLoginAfterAuthorize) {
                                        getFragmentManager().popBackStack();
                                    } else {
                                        returnToMenu();
                                    }
                                }
                            }, false).show();
                    break;
            }
        }
    };

    /**
     * Starts a fresh login. Its onUpdate pops the whole back stack (flag 1 is
     * POP_BACK_STACK_INCLUSIVE with a null name) and loads the Menu event with Back set to false;
     * onResult does nothing.
     */
    private void returnToMenu() {
        LoginHandler loginhandler = new LoginHandler(activity, getLayoutProperties(activity), stringProperties, new BundleListener() {

            @Override
            public void onResult(int aResultCode, Bundle aData) {
            }

            @Override
            public void onUpdate(int aResultCode, Bundle aData) {
                getFragmentManager().popBackStack(null, 1);
                Bundle bundle = new Bundle();
                Bundle config = new Bundle();
                config.putBoolean("Back", false);
                bundle.putBundle("Config", config);
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "Menu");
                functionHost.loadState(bundle);

            }
        });
        loginhandler.startLogin();
    }

    /**
     * When reauthorizing, it clears the flag and pops back. Otherwise it saves behavior data,
     * cancels the ad reporter, optionally starts OnFinishService, finishes the activity and ends
     * the process.
     */
    private void exitOrBack() {
        if (SettingsStore.isReauthorize) {
            SettingsStore.isReauthorize = false;
            getFragmentManager().popBackStack();
        } else {
            BehaviorUtility.getInstance().saveToDb();
            AdReporter.getInstance().cancel();
            if (CommonInfo.useFinishService) {
                activity.startService(new Intent(activity, OnFinishService.class));
            }
            activity.finish();
            System.exit(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the close button and consumes the event by returning
        // true.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitOrBack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
