/*
 * Shows a server-supplied account form in a web view and turns the page's link clicks into
 * actions: opening URLs, going back, or submitting a filled-in request over the telegram sender. A
 * form link calls a page script named in the link. The script's alert text is merged into the
 * saved form template and sent, so UrlLoadClient and JsAlertClient share formPayload and
 * formFieldKey and must fire in that order. Replies arrive through onData, which stores dialog
 * text in dialogMessages and needCertSign and posts to messageHandler to show a confirm or
 * certificate dialog, or to leave the page. The static loginStage changes link handling and
 * certificate behaviour for all instances.
 */
package com.drateto.trade.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import app.ca.model.KeyRecord;
import app.dialog.DialogHelper;
import app.prefs2.FileStorage;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.util.CertSignFacade;
import app.util.PrefStore;

import com.drateto.securities.certificate.CertificateOrder;
import com.drateto.securities.certificate.CertificateOrder2;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoWebView;

import java.util.Hashtable;

public class ProductLoginFragment extends BaseFragment implements ICACallBack {
    protected String title;
    protected String cssFileName = "ACCOUNTS.css";
    protected final int resultCode = -2;
    protected AccountsObject accountsObject;
    protected LinearLayout.LayoutParams webLayoutParams;
    protected UserInfo userInfo;
    /**
     * Form template from the last clicked link after user fields are filled in; read when the page
     * script raises its alert.
     */
    protected String formPayload = "";
    protected ViewGroup contentLayout;
    protected DratetoWebView webView;
    private AlertDialog dialog = null;
    /**
     * Name of the page script to call, taken from the [*name] marker of the clicked link; the same
     * marker is later replaced by the alert text.
     */
    protected String formFieldKey = "";
    private String confirmValue;
    /**
     * Set when a W1111 reply asks for a certificate check. It makes showVerifyDialog use its
     * two-part form, and startCertSign clears it so a repeat tap cannot order twice.
     */
    private boolean needCertSign = false;
    protected String productId = "";
    private KeyRecord certRequest;
    private CertificateOrder certSigner;
    /**
     * Text for the pending dialog: one entry for plain or certificate-status dialogs, or message
     * and option for a certificate check.
     */
    private String[] dialogMessages;
    protected LinearLayout headerLayout;
    protected LinearLayout footerLayout;
    protected TPLibAdapter libAdapter;
    protected ACCInfo accInfo;
    private Button[] actionButtons = new Button[4];
    /**
     * Static, so it is shared by every instance. It becomes 1 once setupLoginView runs, which
     * makes link clicks store the URL as the web login URL; at 2 the certificate dialog only goes
     * back.
     */
    public static int loginStage;

    /**
     * Attached after the toggle is set checked in buildHeader, so only user changes are saved.
     */
    protected CompoundButton.OnCheckedChangeListener loginCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                saveCheckOn();
            } else {
                saveCheckOff();
            }
        }
    };

    protected String[][] accountFields;
    /**
     * Created on the thread that builds the fragment, so dialogs and the back-stack pop run there
     * whichever thread calls onData. Message 0 shows the verify dialog, 1 pops the back stack and
     * 2 shows the certificate dialog.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                showVerifyDialog((AccountsObject) msg.obj);
            } else if (msg.what == 1) {
                ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
            } else if (msg.what == 2) {
                showCertDialog();
            }
        }
    };

    /**
     * Returns the CSS text to splice into the page. On a read failure it returns an empty string
     * and shows a warning, so the page still loads, unstyled.
     */
    protected String loadCss() {
        String bg = "";
        if (cssFileName == null) {
            this.cssFileName = "ACCOUNTS.css";
        }
        try {
            bg = new String(FileStorage.readFile(activity, this.cssFileName));
        } catch (Exception e1) {
            bg = "";
            new AlertDialog.Builder(activity).setTitle("警告").setMessage("CSS檔案讀取錯誤").setPositiveButton("確認", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            }).show();
        }
        return bg;
    }

    /**
     * Creates headerLayout and footerLayout, which setupLoginView adds afterwards; calling it
     * again replaces both. The header gives the title weight 3 and the toggle weight 1, so they
     * share the row's spare width 3 to 1.
     */
    protected void buildHeader() {

        headerLayout = new LinearLayout(activity);

        TextView textView = new TextView(activity);

        textView.setTextColor(Color.BLACK);
        DisplayUtil.setFitText(textView, ACCInfo.getMessage("VAR_LOGIN_TITLE"), (int) (DisplayUtil.getScreenWidth(activity) / 2.0f), 20.0f);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 3.0f;
        headerLayout.addView(textView, layoutParams);

        ToggleButton checkBox = new ToggleButton(activity);
        // Checked before the listener is attached, so this initial state is not written to
        // preferences.
        checkBox.setChecked(true);
        checkBox.setOnCheckedChangeListener(loginCheckListener);

        LinearLayout.LayoutParams checkBoxParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkBoxParam.weight = 1.0f;
        headerLayout.addView(checkBox, checkBoxParam);

        headerLayout.setGravity(Gravity.BOTTOM);

        headerLayout.setBackgroundColor(Color.WHITE);

        footerLayout = new LinearLayout(activity);

        TextView textView2 = new TextView(activity);

        textView2.setTextColor(Color.GRAY);
        DisplayUtil.setFitText(textView2, ACCInfo.getMessage("VAR_LOGIN_TEXT"), (int) (DisplayUtil.getScreenWidth(activity) / 2.0f), 20.0f);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.weight = 3.0f;

        footerLayout.setBackgroundColor(Color.WHITE);

        footerLayout.addView(textView2, layoutParams2);
    }

    /**
     * Without a certificate check, dialogMessages[0] has the form message:label,value;... and only
     * the first button is used. For example, Saved?:OK,1;Back,0 gives the message Saved?, the
     * button OK and confirmValue 1. Text without a colon or comma throws
     * ArrayIndexOutOfBoundsException.
     */
    private void showVerifyDialog(AccountsObject obj) {
        if (dialogMessages == null)
            return;
        String message = null, option = null, buttonText;
        if (needCertSign) {
            message = dialogMessages[0];
            option = dialogMessages[1];
            buttonText = "確認";
        } else {
            message = dialogMessages[0].split(":")[0];
            String buttons[] = dialogMessages[0].split(":")[1].split(";");
            String btns[] = buttons[0].split(",");
            buttonText = btns[0];
            confirmValue = btns[1];
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("確認訊息");
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // needCertSign is read at tap time, so the mode in force when the button is
                // pressed decides between signing and leaving.
                if (needCertSign) {

                    startCertSign(dialogMessages[1]);
                } else {
                    activity.onBackPressed();
                }
            }

        });
        builder.show();
    }

    /**
     * Runs the order at most once per check, since it clears needCertSign first. The secret is the
     * option from $CHECKCA and is handed to the certificate order or applier as the password. The
     * page is left afterwards whether or not an order was started.
     */
    private void startCertSign(String secret) {

        if (needCertSign) {
            needCertSign = false;
            certRequest = new KeyRecord();
            certRequest.alias = productId;
            certRequest.token = accInfo.getToken();
            // The secret field combines a fixed prefix, the product id and the current session id.
            certRequest.secret = "G:" + accInfo.getProdID() + CommonInfo.getSessionId();
            certRequest.timestamp = CommonInfo.lastUpdate;
            certRequest.label = DeviceConfig.deviceModel;
            certRequest.hint = DeviceConfig.setting11;
            if (accInfo.useCertificateOrder()) {
                certSigner = new CertificateOrder(libAdapter.telegramSender, null, UserGroup.getInstance().getUserAt(0), certRequest);
                // For product TSS, in any letter case, the order runs silently but still reports
                // the registration result.
                if (accInfo.getProdID().toUpperCase().equals("TSS")) {
                    certSigner.setSilentMode(true);
                    certSigner.setShowRegisterResult(true);
                }
                certSigner.startOrderWithPassword(secret);
            } else {
                new com.drateto.securities.certificate.CertificateApplier(libAdapter.telegramSender, UserGroup.getInstance().getUserAt(0), certRequest, secret);
            }

        }
        activity.onBackPressed();
    }

    /**
     * Unless loginStage is 2, confirming pops this page, gives the first user to the login helper
     * and starts a CertificateOrder2 with a freshly built key record; at stage 2 it only goes
     * back.
     */
    private void showCertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("訊息");
        builder.setMessage(dialogMessages[0]);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                if (2 != loginStage) {

                    getFragmentManager().popBackStack();

                    UserInfo user = UserGroup.getInstance().getUserAt(0);
                    libAdapter.loginHelper.setUserInfo(user);

                    certRequest = new KeyRecord();
                    certRequest.alias = productId;
                    certRequest.token = accInfo.getToken();
                    certRequest.secret = "G:" + accInfo.getProdID() + CommonInfo.getSessionId();
                    certRequest.timestamp = CommonInfo.lastUpdate;
                    certRequest.label = DeviceConfig.deviceModel;
                    certRequest.hint = DeviceConfig.setting11;
                    new CertificateOrder2(libAdapter.loginHelper.getTelegramSender(), user, certRequest, 0);

                } else {
                    activity.onBackPressed();
                }
            }
        });
        builder.show();
    }

    /**
     * Builds a web view only when the object carries HTML; otherwise webView keeps its previous
     * value. A CSS name from the object overrides cssFileName before loadCss reads it.
     */
    protected void loadWebContent(AccountsObject obj) {
        if (obj.getHtml() != null) {

            String html = obj.getHtml();
            if (obj.getCss() != null && !obj.getCss().equals("")) {
                this.cssFileName = obj.getCss();
            }
            webView = new DratetoWebView(activity);
            webView.setWebViewClient(new UrlLoadClient());
            webView.setWebChromeClient(new JsAlertClient());
            // With CA enabled, each touch requests focus for the web view; returning false still
            // passes the touch on to it.
            if (ACCInfo.getInstance().isCAEnabled()) {
                webView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        webView.requestFocus();
                        return false;
                    }
                });
            }
            StringBuffer buffer = new StringBuffer();
            // The page is <html>, the CSS text, the HTML, then closing body and html tags; no
            // opening body tag is added here.
            buffer.append("<html>").append(loadCss()).append(html).append("</body></html>");
            // The base URL is the app's files directory, so relative links in the page resolve to
            // file URLs under /files/, which UrlLoadClient strips.
            String baseUrl = activity.getFilesDir().getPath() + "/";
            webView.loadDataWithBaseURL("file://" + baseUrl, buffer.toString(), "text/html", "utf-8", null);
        }

    }

    /**
     * Intercepts every navigation and always returns true, so the web view never loads a link
     * itself; the link text is treated as a command.
     */
    private class UrlLoadClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("about:")) {
                url = url.replace("about:", "");
            }
            if (url.indexOf("/files/") > -1) {
                url = url.substring(url.indexOf("/files/") + 7);
            }

            // At login stage 1, every link is stored as the web login URL instead of being run,
            // and the webView field is dropped.
            if (loginStage == 1) {
                ACCInfo.getInstance().setWebLoginUrl(url);
                webView = null;
            } else if (url.startsWith("$URL")) {
                // Takes the text between the first ( and the first ), so $URL(N,2,p,page.html)
                // yields four fields; a URL containing a comma or ) is cut short.
                String urlInfo = url.substring(url.indexOf("(") + 1, url.indexOf(")"));
                openUrlAction(urlInfo.split(","));
            } else if (url.startsWith("$CANCEL")) {
                activity.onBackPressed();
            } else {
                // Any other link is treated as a form: user fields are filled in, then the script
                // named by [*name] is called. For example, a link containing [*getPw] runs
                // javascript:getPw(), whose alert completes the submit in JsAlertClient. A link
                // with no * shows FORM ERROR instead.
                formPayload = PrefStore.fillUserFields(url, userInfo);
                int temp;
                if ((temp = url.indexOf("*")) > -1) {
                    formFieldKey = url.substring(temp + 1, url.indexOf("]", temp));
                    String jsUrl = "javascript:" + formFieldKey + "()";
                    webView.loadUrl(jsUrl);
                } else {
                    Toast.makeText(activity, "FORM ERROR : " + url, Toast.LENGTH_LONG).show();
                }
            }

            return true;
        }

    }

    /**
     * Receives the alert raised by the form script; the alert text is the value for the [*name]
     * marker.
     */
    class JsAlertClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (formPayload.startsWith("$FORM")) {
                // For example, with formPayload $FORM(id=[*getPw]), formFieldKey getPw and alert
                // text abc, the payload sent is id=abc. Any [CN] is then replaced by the
                // certificate serial for this product and the user's decoded id.
                String payload = formPayload.substring(formPayload.indexOf("(") + 1, formPayload.indexOf(")")).replace("[*" + formFieldKey + "]", message);
                if (payload.contains("[CN]")) {
                    CertSignFacade csF = new CertSignFacade();
                    payload = payload.replace("[CN]", csF.getCertSerial(activity, productId, userInfo.getDecodedId()));
                }

                libAdapter.telegramSender.onResult(ProductLoginFragment.this, payload);
            }

            // Confirms every alert, form or not, so the page script is never left waiting.
            result.confirm();
            return true;
        }

    }

    /**
     * Fields are flag, type, page name and URL; fewer than four fields throws, and a non-numeric
     * type throws NumberFormatException. Types 0 and 1 both open the URL with an ACTION_VIEW
     * intent. Any other type loads it into this web view, but only when the flag is N.
     */
    protected void openUrlAction(String[] urlInfo) {
        boolean beforeLogin = !urlInfo[0].equals("N");
        int type = Integer.parseInt(urlInfo[1]);
        String pageName = urlInfo[2];
        String urlStr = urlInfo[3];
        if (type == 0) {
            // External browser
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
            activity.startActivity(it);

        } else if (type == 1) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
            activity.startActivity(intent);
        } else {
            // Internal web view
            if (!beforeLogin) {
                webView.loadUrl(urlStr);
            }
        }

    }

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        activity = getActivity();

        accInfo = ACCInfo.getInstance();
        productId = accInfo.getProdID();

        // The user comes from saved state when the fragment is recreated, otherwise from its
        // config arguments.
        this.libAdapter = TPLibAdapter.getInstanceFor(activity);
        // Check whether we're recreating a previously destroyed instance
        if (bundle != null) {
            userInfo = (UserInfo) bundle.getSerializable("user");
        } else {
            userInfo = (UserInfo) this.config.getSerializable("user");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle destoryedState) {

        // The form shown is the current AccountsObject held by UserGroup; its caption, when
        // present, becomes the action bar title.
        this.accountsObject = UserGroup.getInstance().getACO();

        this.webLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.webLayoutParams.weight = 1.0f;

        if (accountsObject.getCap() != null) {
            title = accountsObject.getCap();
        }
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        ViewGroup rootView = (ViewGroup) layoutInflater.inflate(LayoutIds.show_html_page, null);

        // 建立 ActionBar
        View actionBarView = layoutInflater.inflate(LayoutIds.trade_actionbar_normal, parent, false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

        // If the content layout cannot be found, the root view takes the web view and login rows
        // instead.
        try {
            contentLayout = (ViewGroup) rootView.findViewById(ViewIds.account_manager_content_layout);
        } catch (Exception e) {
            e.printStackTrace();
            contentLayout = rootView;
        }

        ((TextView) actionBarView.findViewWithTag("Text")).setText(title);
        ((Button) actionBarView.findViewWithTag("BtnLeft")).setText(layoutProps.getProperty("CLOSE", "關閉"));
        actionBarView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the host is a TPLoginAction and isAccountValid returns true for the shown
                // title, the close tap is consumed and the page stays; otherwise it goes back.
                if (activity instanceof TPLoginAction && ((TPLoginAction) activity).isAccountValid(((TextView) actionBarView.findViewWithTag("Text")).getText().toString())) {
                    return;
                }
                activity.onBackPressed();
            }
        });

        actionBarView.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);

        // 顯示 ActionBar
        getActionBar().show();

        // ADD WEBVIEW
        loadWebContent(accountsObject);
        // Added only when loadWebContent left a web view in place.
        if (webView != null) {
            contentLayout.addView(webView, webLayoutParams);
        }
        // A non-empty variable-login setting adds the login header and footer below the web view.
        if (!ACCInfo.getInstance().getVarLogin().equals("")) {

            setupLoginView(rootView);

        }

        return rootView;
    }

    /**
     * Sets the shared loginStage to 1, which changes link handling in every instance; buildHeader
     * must run before the rows are added because it creates them.
     */
    protected void setupLoginView(ViewGroup rootView) {
        // Setup login variables
        accountFields = accountsObject.getStkList();

        loginStage = 1;
        buildHeader();
        contentLayout.addView(headerLayout);

        contentLayout.addView(footerLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The view is detached before destroy, so the layout no longer holds a destroyed web view.
        if (webView != null) {
            if (contentLayout != null) {
                contentLayout.removeView(this.webView);
            }
            this.webView.destroy();
            this.webView = null;
        }
    }

    /**
     * Posts to the UI thread, so onData can call it from any thread.
     */
    protected void showErrorMessage(final String message) {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                DialogHelper.createMessageDialog(activity, message).show();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed after going back; other keys fall through to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                activity.onBackPressed();
                break;


            default:
                return super.onKeyDown(keyCode, event);

        }
        return true;
    }

    @Override
    public void onData(final Object obj) {
        final TPTelegramData data = (TPTelegramData) obj;

        if (data.gatewayCode == 0 && data.peterCode == 0) {

            final AccountsObject accountsObject = (AccountsObject) data.tp;

            if (data.funcID.equals("W9999")) {

                if (accountsObject.getDlg() != null) {
                    dialogMessages = accountsObject.getDlg();
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, accountsObject));
                }

            } else if (accountsObject.getMsg() != null && ! accountsObject.getMsg().equals("")) {
                if (data.funcID.equals("W1111") && ACCInfo.getInstance().isCAEnabled()) {
                    // Verify CA

                    if (accountsObject.getMsgAct() != null && accountsObject.getMsgAct().startsWith("$CHECKCA(")) {
                        String message = accountsObject.getMsg();
                        // For example, $CHECKCA(abc) gives option abc, which startCertSign later
                        // uses as the password.
                        String option = accountsObject.getMsgAct().substring(accountsObject.getMsgAct().indexOf("(") + 1, accountsObject.getMsgAct().indexOf(")"));
                        dialogMessages = new String[]{message, option};
                        needCertSign = true;
                        messageHandler.sendMessage(messageHandler.obtainMessage(0, accountsObject));
                    } else if (accountsObject.getMsg() != null && !accountsObject.getMsg().equals("")) {
                        showErrorMessage(accountsObject.getMsg());
                        messageHandler.sendEmptyMessage(1);
                    }
                } else if (data.funcID.equals("W1234") && accInfo.getProdID().toUpperCase().equals("WLS")) {
                    // Verify CA Cert status
                    String message = accountsObject.getMsg();
                    dialogMessages = new String[]{message};
                    messageHandler.sendEmptyMessage(2);
                } else {
                    showErrorMessage(accountsObject.getMsg());
                    messageHandler.sendEmptyMessage(1);
                }

            } else {
                // A success with no account message stays on the page and only shows the telegram
                // message, if it has one.
                if (data.message != null && !data.message.equals("")) {
                    showErrorMessage(data.message);
                }
            }

        } else {
            showErrorMessage(data.message);
        }

    }

    /**
     * Unchecking the toggle stores 1 under LOGIN_VAR_CHECK; checking it stores 0.
     */
    private void saveCheckOff() {
        PrefStore.saveData(activity, "LOGIN_VAR_CHECK", FileStorage.getUtf8Bytes("1"));
    }

    private void saveCheckOn() {
        PrefStore.saveData(activity, "LOGIN_VAR_CHECK", FileStorage.getUtf8Bytes("0"));
    }

}
