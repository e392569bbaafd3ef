package com.drateto.trade.view;

import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.prefs2.FileStorage;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.DebugLog;
import app.util.PrefStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.securities.accounts.AccountWebController;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.order.NewOrderFrame;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.BestFiveOrderView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class OrderConfirmView extends BaseFragment {
    private StockPushWebView webView;
    private ImageView statusIcon;
    private boolean isConfirmed;
    public String cssFileName = "";

    private Activity activity9;
    private UserGroup userGroup;
    private String brokerId;
    private String channelId;
    private String branchNo;
    private String deviceId;
    private String accountNo;
    private long requestId;
    private ACCInfo accInfo;

    public AccountWebController.PageCommandListener accountCallback;

    private NewOrderFrame.OrderCallback orderFrame;

    private BestFiveOrderView bestFiveFirst;
    private BestFiveOrderView altBestFiveView;
    private BestFiveOrderView bestFiveView;
    private STKItem stockItem;

    private Handler messageHandler;

    private View createModifyQuantityView(String[] geParts) {
        int limitQty = Integer.parseInt(geParts[4]);
        int shareUnit;
        int changeableQty;
        // Quantities are compared as integers: a current quantity below the limit in field 4 means
        // shares ("股"), otherwise lots ("單位"). Both branches compute the changeable quantity the
        // same way; only the unit differs. Fields 3 and 4 must parse as integers or this throws.
        if (Integer.parseInt(geParts[3]) < limitQty) {
            shareUnit = 1;
            changeableQty = adjustPageIndex(Integer.parseInt(geParts[3]), limitQty);
        } else {
            shareUnit = 0;
            changeableQty = adjustPageIndex(Integer.parseInt(geParts[3]), limitQty);
        }
        View alterView = LayoutInflater.from(activity9).inflate(LayoutIds.accounts_web_alter, null);
        String unit;
        // Only the share unit writes into the unit label; for lots the label keeps its layout text
        // while the data line still says "單位".
        if (shareUnit != 0) {
            TextView unitView = alterView.findViewById(ViewIds.TV_Unit);
            unit = "股";
            unitView.setText(unit);
        } else {
            unit = "單位";
        }
        String dataText = geParts[0] + "\n\n可變更數量:" + changeableQty + unit + "\n";
        int dataId = ViewIds.TV_Data;
        alterView.<TextView>findViewById(dataId).setText(dataText);
        alterView.<TextView>findViewById(dataId).setVisibility(View.GONE);

        // The quantity title depends on the SUBVOL setting and on the unit in use
        String count = "";
        // SUBVOL 0 always titles the field as the amount to keep and 1 as the amount to cut. 2 and
        // 3 pick by unit in opposite ways. Any other value leaves the title empty.
        if (TPParameters.getInstance().getSUBVOL() == 0) {
            count = "保留量";
        } else if (TPParameters.getInstance().getSUBVOL() == 1) {
            count = "欲減量";
        } else if (TPParameters.getInstance().getSUBVOL() == 2) {
            if (shareUnit != 0) {
                count = "欲減量";
            } else {
                count = "保留量";
            }
        } else if (TPParameters.getInstance().getSUBVOL() == 3) {
            if (shareUnit != 0) {
                count = "保留量";
            } else {
                count = "欲減量";
            }
        }
        alterView.<TextView>findViewById(ViewIds.TV_AlterTitle).setText(count);

        String tpwdVal = PrefStore.getUserValue("TWPD", this.userGroup.getCurrentUser().getDecodedId());
        CheckBox checkBox = (CheckBox) alterView.findViewById(ViewIds.CB_TPWD);
        EditText tpwdEditText;
        if (this.accInfo.isLongTouchShowPw) {
            alterView.findViewById(ViewIds.ET_TPWD).setVisibility(View.GONE);
            alterView.findViewById(ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
            tpwdEditText = alterView.findViewById(ViewIds.et_show_mp);
            setupPasswordToggle(alterView);
        } else {
            tpwdEditText = alterView.findViewById(ViewIds.ET_TPWD);
        }
        setupPasswordFields(alterView, tpwdVal, true);

        // Resetting the last activity time happens on every dialog build, just before the view is
        // returned.
        TPLoginDialog.lastActivityTime = 0;
        return alterView;
    }

    private void refreshBestFiveViews() {
        if (this.altBestFiveView != null) {
            this.altBestFiveView.setItemData(this.stockItem);
            this.altBestFiveView.invalidate();
        }
        if (this.bestFiveFirst != null) {
            this.bestFiveFirst.setItemData(this.stockItem);
            this.bestFiveFirst.invalidate();
        }
        if (this.bestFiveView != null) {
            this.bestFiveView.setItemData(this.stockItem);
            this.bestFiveView.invalidate();
        }
    }

    private void showChangePriceDialog(String[] geParts) {
        View changeView = LayoutInflater.from(this.activity9).inflate(LayoutIds.accounts_web_change, null);
        // Field 7 holds the original price, where "M" and "N" are codes shown as market and range
        // market price; any other text is shown as given.
        if (geParts[7].equals("M")) {
            changeView.<TextView>findViewById(ViewIds.TV_Data).setText("原委託價：市價");
        } else if (geParts[7].equals("N")) {
            changeView.<TextView>findViewById(ViewIds.TV_Data).setText("原委託價：範圍市價");
        } else {
            changeView.<TextView>findViewById(ViewIds.TV_Data).setText("原委託價：" + geParts[7]);
        }
        String tpwdVal = PrefStore.getUserValue("TWPD", this.userGroup.getCurrentUser().getDecodedId());
        TextView passwordField = findPasswordField(changeView);
        if (this.accInfo.isLongTouchShowPw) {
            changeView.findViewById(ViewIds.ET_TPWD).setVisibility(View.GONE);
            changeView.findViewById(ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
            setupPasswordToggle(changeView);
        }
        // This broker's password field is capped at 10 characters before the shared setup runs, so
        // that setup sees the field already limited.
        if (this.brokerId.equals("ESUN")) {
            passwordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        setupPasswordFields(changeView, tpwdVal, true);
        Spinner spinner = changeView.findViewById(ViewIds.SP_MPrice);
        ArrayAdapter<String> adapter;
        // The spinner position maps straight to the cases below: 0 limit, 1 market, 2 range
        // market. Position 2 can only be chosen when range market pricing is enabled.
        if (TPParameters.getInstance().isRangeMarketPriceEnabled()) {
            adapter = new ArrayAdapter<String>(
                    this.activity9, android.R.layout.simple_spinner_item,
                    new String[]{"限價", "市價", "範圍市價"});
        } else {
            adapter = new ArrayAdapter<String>(
                    this.activity9, android.R.layout.simple_spinner_item,
                    new String[]{"限價", "市價"});
        }
        adapter.setDropDownViewResource(LayoutIds.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Transparent serves as a marker for "not captured yet"; the first limit selection
            // swaps it for the edit text's real color, so later switches back restore that color
            // after the magenta price labels.
            int defaultTextColor = OrderConfirmView.this.activity9.getResources().getColor(android.R.color.transparent);

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    // A limit price allows only ROD; market prices turn ROD off and default to
                    // IOC.
                    case 0: {
                        changeView.findViewById(ViewIds.ET_AlterPrice).setEnabled(true);
                        ((EditText) changeView.findViewById(ViewIds.ET_AlterPrice)).setText("");
                        if (defaultTextColor == OrderConfirmView.this.activity9.getResources().getColor(android.R.color.transparent)) {
                            defaultTextColor = ((EditText) changeView.findViewById(ViewIds.ET_AlterPrice)).getCurrentTextColor();
                        }
                        ((EditText) changeView.findViewById(ViewIds.ET_AlterPrice)).setTextColor(defaultTextColor);
                        changeView.findViewById(ViewIds.RB_ROD).setEnabled(true);
                        changeView.findViewById(ViewIds.RB_IOC).setEnabled(false);
                        changeView.findViewById(ViewIds.RB_FOK).setEnabled(false);
                        ((RadioButton) changeView.findViewById(ViewIds.RB_ROD)).setChecked(true);
                        break;
                    }
                    case 1: {
                        ((EditText) changeView.findViewById(ViewIds.ET_AlterPrice)).setText("市價");
                        ((EditText) changeView.findViewById(ViewIds.ET_AlterPrice)).setTextColor(Color.MAGENTA);
                        changeView.findViewById(ViewIds.ET_AlterPrice).setEnabled(false);
                        changeView.findViewById(ViewIds.RB_ROD).setEnabled(false);
                        changeView.findViewById(ViewIds.RB_IOC).setEnabled(true);
                        ((RadioButton) changeView.findViewById(ViewIds.RB_IOC)).setChecked(true);
                        // FOK stays off when field 8 is a positive number. An empty field 8
                        // enables it, but non-numeric text throws.
                        if (!geParts[8].equals("") && Integer.parseInt(geParts[8]) > 0) {
                            changeView.findViewById(ViewIds.RB_FOK).setEnabled(false);
                        } else {
                            changeView.findViewById(ViewIds.RB_FOK).setEnabled(true);
                        }
                        break;
                    }
                    case 2: {
                        ((EditText) changeView.findViewById(ViewIds.ET_AlterPrice)).setText("範圍市價");
                        ((EditText) changeView.findViewById(ViewIds.ET_AlterPrice)).setTextColor(Color.MAGENTA);
                        changeView.findViewById(ViewIds.ET_AlterPrice).setEnabled(false);
                        changeView.findViewById(ViewIds.RB_ROD).setEnabled(false);
                        changeView.findViewById(ViewIds.RB_IOC).setEnabled(true);
                        ((RadioButton) changeView.findViewById(ViewIds.RB_IOC)).setChecked(true);
                        if (!geParts[8].equals("") && Integer.parseInt(geParts[8]) > 0) {
                            changeView.findViewById(ViewIds.RB_FOK).setEnabled(false);
                        } else {
                            changeView.findViewById(ViewIds.RB_FOK).setEnabled(true);
                        }
                        break;
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        showPriceChangeDialog(this.activity9, changeView, geParts);
        EditText priceEditText = (EditText) changeView.findViewById(ViewIds.ET_AlterPrice);
        // The price length limit is applied after the dialog is shown, because isShown is only
        // true once the view is attached.
        if (priceEditText != null && priceEditText.isShown()) {

            priceEditText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(TradeInfo.MAX_PRICE_LENGTH) });
        }

    }

    private void showGenDialog(String geType) {
        DebugLog.log("AccountWebView::GENDialog() == " + geType);
        UserInfo user;
        String branchNo;
        final String alertFile;
        boolean needAlert;
        TradeInfo tradeInfo;
        String certHex;
        String result;

        String[] parts = geType.split(",");
        // Yields true only when a fourth comma field exists, is non-empty and equals "Y" in any
        // case; a short or blank field means no confirmation prompt and the request is sent at
        // once.
        needAlert = parts.length < 4 ? false : parts[3].isEmpty() ^ true ? parts[3].equalsIgnoreCase("Y") : false;
        // The alert file name is kept only when a fifth field exists and starts with "IP"; any
        // other value, or a missing field, becomes an empty file name on the request.
        alertFile = parts.length >= 5 ? (parts[4].isEmpty() ^ true ? parts[4].startsWith("IP") ? parts[4] : "" : "") : "";
        tradeInfo = new TradeInfo();
        user = this.userGroup.getCurrentUser();
        // Fields 1 and 2 are read without a length check, so a type string with fewer than three
        // comma fields throws here; for "msg,QUJD,123" field 1 is "QUJD" and field 2 is "123".
        String geTypePref = parts[1];
        branchNo = parts[2];
        String numb = parts[2];
        tradeInfo.setSerialNumber(branchNo);
        UserDetailInfo optionDetail = user.getDetailInfo(user.currentType);
        // Falls back to the first detail entry when the current type has none; if that entry is
        // also null, a certificate is treated as required.
        if (optionDetail == null) {
            optionDetail = (UserDetailInfo) user.getDetailList().get(0);
        }
        boolean needCa = optionDetail == null ? true : optionDetail.isNeedCA();
        // Certificate data is filled in only when one is both required and present; when required
        // but absent the user gets a message and no request is built.
        if (needCa && CertSignFacade.checkCertAvailable(this.activity9, this.brokerId, this.userGroup.getCurrentUser().getDecodedId())) {
            tradeInfo.setCertSerial(CertSignFacade.getCertSerial(this.activity9, this.brokerId, this.userGroup.getCurrentUser().getDecodedId()));
            tradeInfo.setCertSubject(CertSignFacade.getCertSubject(this.activity9, this.brokerId, this.userGroup.getCurrentUser().getDecodedId()));
            tradeInfo.setCertOu(CertHelper.getOu(this.activity9, this.brokerId, user.getDecodedId()));
            if (TPParameters.getInstance().isCERT64()) {
                tradeInfo.setCertBase64(AccountFilterHelper.fetchCertificate(this.activity9, user));
            }
        } else if (needCa) {
            this.messageHandler.sendMessage(this.messageHandler.obtainMessage(1, ACCInfo.getMessage("CA_NOT_EXIT2")));
            return;
        }

        // Field 1 is Base64 text; its decoded, trimmed form decides whether a signature is
        // produced, and an empty result leaves the signature blank.
        String gH = FileStorage.decodeUtf8Trimmed(new Base64Codec().decode(geTypePref));
        certHex = app.util.BaseFragment.decodeSingle(tradeInfo, gH);
        if (needCa && !TextUtils.isEmpty(gH)) {
            result = AccountFilterHelper.fetchCertificateData(this.activity9, user.getDecodedId(), certHex);
            tradeInfo.setSignature(result);
        } else {
            tradeInfo.setSignature("");
        }


        // The order number comes from the type string, while branch and account come from this
        // view's own fields, so these two branch values can differ.
        result = TradeRequestBuilder.buildW1101Request(user, tradeInfo, numb, this.branchNo, this.accountNo, this.requestId, this.channelId);
        AccountWebController.RequestTask.AccountRequest request = new AccountWebController.RequestTask.AccountRequest(result, null);
        request.fileName = alertFile;
        if (needAlert) {
            TextView textView = new TextView(this.activity9);
            textView.setText(parts[0]);
            textView.setTextAppearance(this.activity9, android.R.style.TextAppearance_Medium);
            AlertDialog.Builder builder = createDialogBuilder(this.activity9);
            builder.setTitle("確認訊息").setView(textView)
                    .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The request is forwarded only from the OK button; cancelling drops
                            // it and nothing is sent.
                            forwardResult(request);
                        }
                    })
                    .setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
                    .show();
        } else {
            forwardResult(request);
        }
    }

    private void showCheckDialog(String req, final String[] web) {
        View checkLayout = LayoutInflater.from(this.activity9).inflate(LayoutIds.accounts_web_check, null);
        checkLayout.<TextView>findViewById(ViewIds.TV_Data).setText(web[0]);
        final LinearLayout row = checkLayout.findViewById(ViewIds.LinearLayout02);
        ((ViewGroup) row.getParent()).removeView(row);

        // The request is split on "-" and only parts 0 and 1 are used, so a request without a dash
        // fails when OK is pressed.
        final String[] parts = req.split("-");
        AlertDialog.Builder builder = createDialogBuilder(this.activity9);
        builder.setTitle(ACCInfo.getMessage("AO_TITLE")).setView(checkLayout)
                .setPositiveButton(ACCInfo.getMessage("OK"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                TradeInfo tradeInfo = new TradeInfo();
                                String tpwd = web[1];
                                tradeInfo.setTradePassword(tpwd);
                                String userId = web[2];
                                String rawData = "";
                                // An empty user id in the web data falls back to the current
                                // user's decoded id.
                                if (!userId.equals("")) {
                                    tradeInfo.setUserId(web[2]);
                                } else {
                                    tradeInfo.setUserId(userGroup.getCurrentUser().getDecodedId());
                                }
                                tradeInfo.setCodePrefix(parts[0]);
                                tradeInfo.setCodeSuffix(parts[1]);
                                if (TPParameters.getInstance().isCERT64()) {
                                    tradeInfo.setCertBase64(AccountFilterHelper.fetchCertificate(OrderConfirmView.this.activity9,
                                            OrderConfirmView.this.userGroup.getCurrentUser()));
                                }
                                String ou = CertHelper.getOu(OrderConfirmView.this.activity9,
                                        OrderConfirmView.this.brokerId,
                                        OrderConfirmView.this.userGroup.getCurrentUser().getDecodedId());
                                tradeInfo.setCertOu(ou);

                                // Signing happens only when CA is needed and a RAWAO template
                                // exists. If formatting throws, the raw data stays empty and
                                // signing is still tried. A failed signature stops before the
                                // confirmed flag is set.
                                if (OrderConfirmView.this.userGroup.getCurrentUser().getStockDetail().isNeedCA()) {
                                    if (null != TPParameters.getInstance().getRAWAO() &&
                                            !TPParameters.getInstance().getRAWAO().isEmpty()) {
                                        Hashtable<String, String> variables = TPParameters.getInstance().getRAWAO();
                                        Hashtable<String, String> filled = PrefStore.fillRawVariables(OrderConfirmView.this.activity9, variables, tradeInfo,
                                                OrderConfirmView.this.userGroup.getCurrentUser(), OrderConfirmView.this.brokerId,
                                                OrderConfirmView.this.channelId, OrderConfirmView.this.branchNo,
                                                OrderConfirmView.this.deviceId, OrderConfirmView.this.accountNo, OrderConfirmView.this.requestId);
                                        try {
                                            rawData = TPParameters.getInstance().formatRAWAO(filled);
                                        } catch (Exception e) {
                                            messageHandler.sendMessage(messageHandler.obtainMessage(1, e.getMessage()));
                                            e.printStackTrace();
                                        }
                                        if (!signAndSubmit(tradeInfo, rawData)) {
                                            return;
                                        }
                                    }
                                }
                                // The confirmed flag is set only when the request is actually
                                // built and submitted.
                                isConfirmed = true;
                                String req = TradeRequestBuilder.buildW9101Request(OrderConfirmView.this.userGroup.getCurrentUser(),
                                        tradeInfo, OrderConfirmView.this.branchNo, OrderConfirmView.this.accountNo,
                                        OrderConfirmView.this.requestId, OrderConfirmView.this.channelId);
                                submitAlterRequest(prepareRequest(req), null);
                            }
                        }
                )
                .setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }


    private String loadStyleSheet() {
        // An empty name falls back to the default stylesheet, and the fallback is stored in the
        // field for later calls.
        if (TextUtils.isEmpty(this.cssFileName)) {
            this.cssFileName = "ACCOUNTS.css";
        }
        return new String(FileStorage.readFile(this.activity9, this.cssFileName));
    }

    /**
     * Returns true when no certificate is installed or the first user has no stored serial; the
     * check passes then. It fails only when both serials, with leading zeros stripped and
     * upper-cased, differ; for example "00AB12" matches "ab12".
     */
    private boolean checkCertificate() {
        if (!CertSignFacade.checkCertAvailable(this.activity9, this.brokerId, this.userGroup.getCurrentUser().getDecodedId())) {
            return true;
        }

        UserInfo userInfo = this.userGroup.getUserAt(0);
        if (userInfo.getCaSerial().equals("")) {
            return true;
        }

        String sCaSerial = PrefStore.stripLeading(CertSignFacade.getCertSerial(this.activity9, this.brokerId, this.userGroup.getCurrentUser().getDecodedId()), '0').toUpperCase();
        String cid2Ca = PrefStore.stripLeading(userInfo.getCaSerial(), '0').toUpperCase();


        // Both broker branches behave the same: on a mismatch they show CA_STOP2 and return false.
        if (this.brokerId.toUpperCase(Locale.US).equals("SKIS")) {
            if (!cid2Ca.equals(sCaSerial)) {
                this.messageHandler.sendMessage(this.messageHandler.obtainMessage(1, ACCInfo.getMessage("CA_STOP2")));
                return false;
            } else {
                return true;
            }
        } else {
            if (!cid2Ca.equals(sCaSerial)) {
                this.messageHandler.sendMessage(this.messageHandler.obtainMessage(1, ACCInfo.getMessage("CA_STOP2")));
                return false;
            }
        }

        return true;
    }

    private void callJavascript(String jsString) {
        // An empty string calls nothing. Otherwise part 0 is the function name and the rest are
        // arguments; with a null web view nothing is loaded.
        if (jsString.equals("")) return;
        String[] parts = jsString.split(",");
        String js = parts[0];
        String[] jsArr = null;
        if (parts.length > 1) {
            jsArr = new String[parts.length - 1];
            for (int i = 1; i < parts.length; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                parts[i] = fillTemplate(parts[i], map).trim();
                // The EBID and EAC tokens, bare or wrapped in %02, are replaced with the current
                // user's option bid or account; other arguments are passed on after template
                // filling.
                if (parts[i].equals("EBID") || parts[i].equals("%02EBID%02")) {
                    jsArr[i - 1] = userGroup.getCurrentUser().getOptionDetail().getBid();
                } else if (parts[i].equals("EAC") || parts[i].equals("%02EAC%02")) {
                    jsArr[i - 1] = userGroup.getCurrentUser().getOptionDetail().getAc();
                } else {
                    jsArr[i - 1] = parts[i];
                }
            }
        }
        if (webView != null) {
            StringBuffer url = new StringBuffer();
            url.append("javascript:");
            url.append(js);
            url.append("(");
            if (jsArr != null) {
                // Each argument is wrapped in single quotes and separated by commas, giving for
                // example "javascript:f('a','b')".
                for (int i = 0; i < jsArr.length; i++) {
                    if (i == 0) {
                        url.append("'");
                        url.append(escapeJsString(jsArr[i]));
                        url.append("'");
                    } else {
                        url.append(",");
                        url.append("'");
                        url.append(escapeJsString(jsArr[i]));
                        url.append("'");
                    }
                }
            }
            url.append(")");
            this.webView.loadUrl(url.toString());
        }
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '_' || c == '.' || c == '-') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private void updateOrderItems(String[] queryResult, String[] menuItems) {
        ArrayList<View> items = new ArrayList<View>();
        this.orderFrame.showActionMenu(menuItems, items, queryResult, Boolean.TRUE);
        this.orderFrame.setOrderData(queryResult);
    }

    private View createCheckView(String[] webQuery, boolean showTitle) {
        View checkView = LayoutInflater.from(getHostContext()).inflate(LayoutIds.accounts_web_check, null);
        checkView.<TextView>findViewById(ViewIds.TV_Data).setText(webQuery[0]);
        checkView.<TextView>findViewById(ViewIds.TV_Data).setVisibility(View.INVISIBLE);

        String tpwdVal = PrefStore.getUserValue("TWPD", this.userGroup.getCurrentUser().getDecodedId());
        CheckBox checkBox = (CheckBox) checkView.findViewById(ViewIds.CB_TPWD);
        EditText tpwdEditText;
        if (this.accInfo.isLongTouchShowPw) {
            checkView.findViewById(ViewIds.ET_TPWD).setVisibility(View.GONE);
            checkView.findViewById(ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
            tpwdEditText = checkView.findViewById(ViewIds.et_show_mp);
            setupPasswordToggle(checkView);
        } else {
            tpwdEditText = checkView.findViewById(ViewIds.ET_TPWD);
        }
        setupPasswordFields(checkView, tpwdVal, true);

        TPLoginDialog.lastActivityTime = 0;
        checkView.<TextView>findViewById(ViewIds.TV_Data).setVisibility(View.GONE);
        checkView.<TextView>findViewById(ViewIds.TV_Data2).setVisibility(View.GONE);

        return checkView;
    }

    private void showOrderMenu(String[] queryItems, String[] params, boolean isMatchedPwd) {
        boolean isAlertPriceMenu = false;
        List<View> viewList = new ArrayList<View>();
        List<String> titleList = new ArrayList<String>();
        // The Chinese tokens pick the delete and change-quantity views; for a matched password the
        // quantity view gets trimmed fields. The alert price entry adds no view and only sets a
        // flag.
        for (String param : params) {
            if (param.equals("\u522a\u55ae")) {
                viewList.add(buildConfirmView(queryItems, isMatchedPwd));
            }
            else if (param.equals("\u6539\u91cf")) {
                if (isMatchedPwd)
                    viewList.add(createModifyQuantityView(trimOrderFields(queryItems)));
                else
                    viewList.add(createModifyQuantityView(queryItems));
            }
            else if (param.equals(ACCInfo.getMessage("ORDER_ALERTPRICE_MENU"))) {
                isAlertPriceMenu = true;
            }
        }
        showActionPopup(params, viewList, queryItems);

        // The alert price menu both queries and requests the stock info; otherwise the info is
        // requested only when stock matching is open.
        if (isAlertPriceMenu) {
            queryStock(queryItems);
            requestStockInfo(queryItems);
        }
        else if (accInfo.isOpenStockMatching()) {
            requestStockInfo(queryItems);
        }
    }
}
