package com.drateto.trade.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountList;
import com.drateto.securities.accounts.AccountWebController;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.order.NewOrderFrame;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.widget.BestFiveOrderView;
import java.util.Hashtable;
import java.util.Locale;
import app.prefs2.FileStorage;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;

public class OrderConfirmView extends BaseFragment {

    private AccountList accountBook;
    private TPLibAdapter libAdapter;
    private UserGroup userGroup;
    private int accountIndex;
    private IFunction function2;
    private ACCInfo sessionKey;
    private String brokerName;
    private Activity activity9;
    private String brokerId;
    private String branchNo;
    private String accountNo;
    private long requestId;
    private String deviceId;
    private String channelId;
    private boolean autoRefresh2;
    private NewOrderFrame.OrderCallback orderFrame;
    public AccountWebController.WebCallback webCallback;
    public Hashtable<String, String> extraParams;
    private boolean isConfirmed;
    public AccountDialog accountDialog;
    private ImageView statusIcon;
    private TextView titleView;
    private TextView balanceText;
    private TextView accountTextAlt;
    private BestFiveOrderView bestFiveView;
    private BestFiveOrderView altBestFiveView;
    private STKItem stockItem;
    private PopupWindow actionPopup;
    private String alterValue = "";
    private String confirmMessage = "";
    private String btnMessage = "";
    public boolean autoOrderEnabled = true;
    private final String defaultText;
    private final int defaultCount;
    private final int defaultSize;
    private Handler messageHandler;

    private void showLotAlterDialog(String[] gridData) {
        // Lots still open on the order come from gridData[2], passed through adjustPageIndex with
        // offset 0; the entered quantity is checked against this bound when OK is pressed.
        final int remainingLots = adjustPageIndex(Integer.parseInt(gridData[2]), 0);

        LayoutInflater inflater = LayoutInflater.from(activity9);
        View view = inflater.inflate(LayoutIds.accounts_web_alter, null);
        String msg = "";
        msg = gridData[0] + "\n\n可變更數量:" + remainingLots + "口\n";
        ((TextView) view.findViewById(ViewIds.TV_Data)).setText(msg);

        String titleInfo = "欲減量";
        if (TPParameters.getInstance().getFSUBVOL() == 1) {
            titleInfo = "保留量";
        }
        ((TextView) view.findViewById(ViewIds.TV_AlterTitle)).setText(titleInfo);
        ((TextView) view.findViewById(ViewIds.TV_Unit)).setText("口");

        final String pwdStoreKey = PrefStore.getPref("TWPD", userGroup.getCurrentUser().getUserId());
        final CheckBox cbTpwd = (CheckBox) view.findViewById(ViewIds.CB_TPWD);
        final EditText passwordInput;

        if (sessionKey.isLongTouchShowPw) {
            View tvTpwd = view.findViewById(ViewIds.ET_TPWD);
            tvTpwd.setVisibility(View.GONE);
            View v = view.findViewById(ViewIds.et_show_mp_eye);
            v.setVisibility(View.VISIBLE);
            passwordInput = (EditText) view.findViewById(ViewIds.et_show_mp);
            setupPasswordToggle(view);
        } else {
            passwordInput = (EditText) view.findViewById(ViewIds.ET_TPWD);
        }

        if (brokerId.equals("ESUN")) {
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }

        setupPasswordFields(view, pwdStoreKey, true);
        createDialogBuilder(activity9)
                .setTitle(sessionKey.getMessage("DIALOG_ALTER_TITLE"))
                .setView(view)
                .setPositiveButton(sessionKey.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean hasKey = CertificateUtils.isTradeDialogHidden(activity9, userGroup.getCurrentUser().getUserId());
                        // The password is required when the trade password is on and no stored key
                        // exists, or whenever the certificate password is on. Because && binds
                        // tighter than ||, a CAPWD setting alone forces this check even when
                        // hasKey is true.
                        if ((TPParameters.getInstance().getTPWD() != 0) && (!hasKey) || TPParameters.getInstance().getCAPWD() != 0) {
                            if (passwordInput.getText().length() <= 0) {
                                messageHandler.sendMessage(messageHandler.obtainMessage(2, sessionKey.getMessage("A_TPPWD_W")));
                                return;
                            }
                        }

                        // With a trade password and no stored key, the checkbox decides
                        // persistence. Unchecked or absent clears the saved bytes under
                        // pwdStoreKey, and checked stores the typed text under that key.
                        if ((TPParameters.getInstance().getTPWD() != 0) && (!hasKey)) {
                            if (cbTpwd == null || !cbTpwd.isChecked()) {
                                CertificateUtils.clearCertData(activity9, pwdStoreKey);
                            } else {
                                CertificateUtils.saveCertData(activity9, pwdStoreKey, passwordInput.getText().toString().getBytes());
                            }
                        } else if (TPParameters.getInstance().getCAPWD() != 0) {
                            if (!passwordInput.getText().toString().equals(CertificateUtils.getCertId(activity9, brokerId, userGroup.getCurrentUser().getUserId()))) {
                                messageHandler.sendMessage(messageHandler.obtainMessage(1, sessionKey.getMessage("A_CAPWD_W")));
                                return;
                            }
                            if (cbTpwd != null && cbTpwd.isChecked()) {
                                userGroup.getCurrentUser().setPassword(passwordInput.getText().toString());
                            }
                        }

                        String alterStr = ((EditText) view.findViewById(ViewIds.ET_Alter)).getText().toString().trim();
                        String caString = "";
                        // The check covers both ends: 0 and anything above remainingLots are
                        // rejected. Example: with 5 lots open, 1 to 5 pass and 6 shows the
                        // out-of-range toast. Non-numeric text throws NumberFormatException here,
                        // because only the empty string is screened first.
                        if (alterStr.equals("") || Integer.parseInt(alterStr) <= 0 || Integer.
                                parseInt(alterStr) > remainingLots) {
                            Toast.makeText(activity9, sessionKey.getMessage("A_FIX_Q_OUT_OF_RANGE"), Toast.LENGTH_SHORT).show();
                        } else {
                            TradeInfo requestData = new TradeInfo();
                            requestData.setCode(gridData[1]);
                            requestData.setOrderQty(gridData[2]);
                            requestData.setPriceText(gridData[4]);
                            requestData.setOrderType(gridData[5]);

                            if (passwordInput != null) {
                                requestData.setPin(passwordInput.getText().toString().trim());
                            }

                            // A stored key overrides the typed PIN set just above. The saved bytes
                            // under the same TWPD key are decoded and become the request PIN.
                            if (hasKey) {
                                byte[] encrypted = CertificateUtils.loadCertBytes(activity9, PrefStore.getPref("TWPD", userGroup.getCurrentUser().getUserId()));
                                requestData.setPin(FileStorage.decodeUtf8Trimmed(encrypted));
                            }

                            // Parsing and re-stringifying normalizes the quantity, so leading
                            // zeros are dropped; "03" is sent as "3".
                            requestData.setAlterQty(String.valueOf(Integer.parseInt(alterStr)));

                            if (TPParameters.getInstance().isCERT64()) {
                                String certPem = AccountFilterHelper.fetchCertificate(activity9,
                                        userGroup.getCurrentUser());
                                requestData.setCertificate(certPem);
                            }

                            String certOu = CertHelper.getOu(activity9, brokerId, userGroup.getCurrentUser().getUserId());
                            requestData.setOrgCode(certOu);

                            // Signing only happens when trading is enabled for the user. A
                            // non-empty RAWFS template takes the template path, and otherwise
                            // per-broker OrderParams are built. When trading is disabled, the
                            // request goes out unsigned through buildOrderRequest below.
                            if (userGroup.getCurrentUser().getDetail().isTradeEnabled()) {
                                if (!(TPParameters.getInstance().getRAWFS() == null ||
                                        TPParameters.getInstance().getRAWFS().isEmpty())) {
                                    Hashtable<String, String> rowData = TPParameters.getInstance()
                                            .getRAWFS();
                                    Hashtable<String, String> dataMap = PrefStore.buildRequestParams(
                                            activity9,
                                            rowData,
                                            requestData,
                                            userGroup.getCurrentUser(),
                                            brokerId,
                                            channelId,
                                            branchNo,
                                            deviceId,
                                            accountNo,
                                            requestId
                                    );
                                    // If the template fails to format, the error is reported but
                                    // caString stays "". signAndSubmit is still called with that
                                    // empty string.
                                    try {
                                        String content = TPParameters.getInstance()
                                                .formatRAWFS(dataMap);
                                        caString = content;

                                    } catch (Exception e) {
                                        messageHandler.sendMessage(messageHandler.obtainMessage(1, e.getMessage()));
                                        e.printStackTrace();
                                    }
                                    // A false result from signAndSubmit ends the click handler, so
                                    // no second request is built or sent.
                                    if (!signAndSubmit(requestData, caString))
                                        return;
                                } else {
                                    OrderParams orderParams = new OrderParams();

                                    orderParams.setBranchNo(userGroup.getCurrentUser().getDetail().getBranchNo());
                                    orderParams.setAccountType(userGroup.getCurrentUser().getDetail().getAccountType());
                                    orderParams.setTimeInForce(userGroup.getCurrentUser().getDetail().getTimeInForce());
                                    orderParams.setUserId(userGroup.getCurrentUser().getUserId());

                                    // Broker ids are compared in upper case here. The DCN branch
                                    // further down and the ESUN check compare case-sensitively.
                                    if (brokerId.toUpperCase(Locale.US).equals("CSC")) {
                                        orderParams.setSeqNo(userGroup.getCurrentUser().getSeqNo());
                                        orderParams.setOrderId(requestData.getAccountNo());
                                        orderParams.setClientId(requestData.getBranchCode());
                                        orderParams.setQuantity(alterStr);
                                    }

                                    if (brokerId.toUpperCase(Locale.US).equals("DCN")) {
                                        // For DCN the value sent is not the user's entry but the
                                        // resulting lot count: open lots minus the entered amount
                                        // plus gridData[8]. Example: 10 open, entered 3 and 2 in
                                        // gridData[8] give 9. The new value replaces both alterStr
                                        // and the request's alter quantity.
                                        int lots = Integer.parseInt(gridData[2]) -
                                                Integer.parseInt(alterStr) +
                                                Integer.parseInt(gridData[8]);
                                        alterStr = String.valueOf(lots);
                                        requestData.setAlterQty(String.valueOf(lots));
                                        orderParams.setOrderId(requestData.getBranchCode());
                                        orderParams.setClientId(requestData.getAccountNo());
                                        orderParams.setQuantity(alterStr);
                                        orderParams.setBranchNo(gridData[10]);
                                    } else if (brokerId.toUpperCase(Locale.US).equals("HNS")) {
                                        orderParams.setQuantity(alterStr);
                                        orderParams.setOrderId(requestData.getAccountNo());
                                        orderParams.setClientId(requestData.getBranchCode());
                                    } else if (brokerId.toUpperCase(Locale.US).equals("TCS")) {
                                        orderParams.setSeqNo(userGroup.getCurrentUser().getSeqNo());
                                        orderParams.setOrderId(requestData.getBranchCode());
                                        orderParams.setClientId(requestData.getAccountNo());
                                        orderParams.setQuantity(alterStr);
                                    } else if (brokerId.toUpperCase(Locale.US).equals("SKIS")) {
                                        orderParams.setOrderId(gridData[4]);
                                        orderParams.setClientId(gridData[10]);
                                        orderParams.setBranchNo(gridData[11]);
                                        // For SKIS the quantity sent is the entered amount plus
                                        // gridData[8]. Example: entering 2 with 1 in gridData[8]
                                        // sends 3.
                                        orderParams.setQuantity(String.valueOf(Integer.parseInt(alterStr) + Integer.parseInt(gridData[8])));
                                    } else if (brokerId.toUpperCase(Locale.US).equals("PLS")) {
                                        orderParams.setTradeType(userGroup.getCurrentUser().getDetail().getTradeType());
                                        orderParams.setOrderType(2);
                                        orderParams.setSubAccount(gridData[10]);
                                        orderParams.setQuantity(requestData.getQuantityText());

                                        // gridData[12] must split into at least four "_" parts.
                                        // String.split never returns an empty array, so the length
                                        // test always passes, and fewer parts throw
                                        // ArrayIndexOutOfBoundsException.
                                        String[] tempA = gridData[12].split("_");
                                        if (tempA.length > 0) {
                                            orderParams.setPartA(tempA[0]);
                                            orderParams.setPartB(tempA[1]);
                                            orderParams.setPartC(tempA[2]);
                                            orderParams.setPartD(tempA[3]);
                                        }

                                        String[] tempB = gridData[13].split("_");
                                        // gridData[13] is used only when it has at least two
                                        // parts, though indexes up to 3 are read. Otherwise all
                                        // four fields are sent as empty strings.
                                        if (tempB.length > 1) {
                                            orderParams.setPartE(tempB[0]);
                                            orderParams.setPartF(tempB[1]);
                                            orderParams.setPartG(tempB[2]);
                                            orderParams.setPartH(tempB[3]);
                                        } else {
                                            orderParams.setPartE("");
                                            orderParams.setPartF("");
                                            orderParams.setPartG("");
                                            orderParams.setPartH("");
                                        }

                                        orderParams.setExtra1(gridData[14]);
                                        orderParams.setExtra2(gridData[15]);
                                        orderParams.setExtra3(gridData[7]);
                                        orderParams.setExtra4(gridData[16]);
                                        orderParams.setExtra5(gridData[17]);

                                        orderParams.setClientId(requestData.getBranchCode());
                                        orderParams.setOrderId(requestData.getAccountNo());

                                        // The time-in-force text maps to a code: ROD becomes a
                                        // single space, FOK becomes "1", and IOC becomes "2". Any
                                        // other value leaves the time condition unset.
                                        if (gridData[6].equals("ROD")) {
                                            orderParams.setTimeCondition(" ");
                                        } else if (gridData[6].equals("FOK")) {
                                            orderParams.setTimeCondition("1");
                                        } else if (gridData[6].equals("IOC")) {
                                            orderParams.setTimeCondition("2");
                                        }
                                    }else if(brokerId.toUpperCase(Locale.US).equals("MLS")){
                                        orderParams.setLastKey(userGroup.getCurrentUser().getLastKey());
                                        // For MLS, an "N" in gridData[9] turns on auto-adjust; any
                                        // other value leaves it at its default.
                                        if(gridData[9].equals("N")){
                                            orderParams.setAutoAdjust(true);
                                        }
                                        orderParams.setOrderId(gridData[10]);
                                        orderParams.setSeqNo(userGroup.getCurrentUser().getSeqNo());
                                        orderParams.setQuantity(requestData.getQuantityText());
                                    }

                                    if (brokerId.toUpperCase(Locale.US).equals("TCS")) {
                                        orderParams.setSettleDate(userGroup.getCurrentUser()
                                                .getSettleInfo().getSettleDate());
                                    }

                                    // buildRequests reads the order from this static field, so it
                                    // must be assigned before the call on the next line.
                                    // finalInfo[0] is then used as the data to sign.
                                    OrderRequestBuilder.currentOrder = orderParams;

                                    String[] finalInfo = OrderRequestBuilder.buildRequests(activity9,
                                            brokerId, "6", requestId);
                                    Base64Codec caDecoder = new Base64Codec();

                                    requestData.setCertInfo(CertSignFacade.getCertSerial(
                                            activity9,
                                            brokerId,
                                            userGroup.getCurrentUser().getUserId()));
                                    requestData.setCertSubject(CertSignFacade.getCertSubject(
                                            activity9,
                                            brokerId,
                                            userGroup.getCurrentUser().getUserId()));
                                    requestData.setOrgCode(
                                            CertHelper.getOu(activity9,
                                                    brokerId,
                                                    userGroup.getCurrentUser().getUserId())
                                    );

                                    // For DCN the MD5 setting is switched off globally for every
                                    // later request. The cert subject is placed in the certInfo
                                    // slot and the serial in certSerial, and finalInfo[1] is
                                    // encoded as UTF-8 then Base64. Other brokers replace
                                    // finalInfo[0] via applyRawDecode instead.
                                    if (brokerId.equals("DCN")) {
                                        TPParameters.getInstance().setMD5(0);

                                        requestData.setCertInfo(CertSignFacade.getCertSubject(activity9
                                                , brokerId, userGroup.getCurrentUser().getUserId()));
                                        requestData.setCertSerial(CertSignFacade.getCertSerial(activity9
                                                , brokerId, userGroup.getCurrentUser().getUserId()));
                                        requestData.setEncodedData(caDecoder.encode(FileStorage.getUtf8Bytes(finalInfo[1])));
                                    } else {
                                        finalInfo[0] = app.util.BaseFragment.applyRawDecode(requestData, finalInfo);
                                    }

                                    // The old-CA flag is updated before signing, so it is updated
                                    // even if the signing below fails.
                                    CertHelper.updateOldCaFlag(activity9, brokerId, userGroup.getCurrentUser().getUserId());
                                    try {
                                        String requestString = finalInfo[0];
                                        // P7 equal to 1 selects the signature format passed to
                                        // signData. Any signing failure is logged with the broker,
                                        // user, data and request id, and the submission stops.
                                        requestData.setSignature(CertSignFacade.signData(activity9, brokerId,
                                                userGroup.getCurrentUser()
                                                        .getUserId(), requestString,
                                                TPParameters.getInstance().getP7() == 1));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        String certLog = "S2=pid=="
                                                + brokerId
                                                + "\nuid=="
                                                + userGroup.getCurrentUser().getUserId()
                                                + "\ndata=="
                                                + finalInfo[0] + "\n" + requestId + "\n" + e.getMessage();
                                        DebugLog.log(certLog);
                                        messageHandler.sendMessage(messageHandler.obtainMessage(1, sessionKey.getMessage("SNP_CASIGN_MSG")));
                                        return;
                                    }
                                }
                            }

                            // Every path that reaches here builds the final request from
                            // requestData. This includes the signed paths that returned true and
                            // the unsigned path taken when trading is disabled.
                            String first = TradeRequestBuilder.buildOrderRequest(userGroup.getCurrentUser(),
                                    requestData,
                                    branchNo,
                                    accountNo,
                                    requestId,
                                    channelId
                            );
                            caString = first;

                            // The built request is sent through convertText without encoded data.
                            // The boolean result is ignored.
                            submitAlterRequest(convertText(caString), null);
                        }
                    }
                })
                .setNegativeButton(sessionKey.getMessage("CANCEL"), null).show();
    }

    /**
     * 送出改刪單
     */
    private boolean submitAlterRequest(String data, String encodedData) {
        // With autoRefresh2 set, the request is marked for auto-fill before it is handed to
        // forwardResult, and forwardResult's result is returned.
        AccountWebController.AccountViewCallback.AccountRequest arr = new
                AccountWebController.AccountViewCallback.AccountRequest(data, encodedData);
        if(autoRefresh2)
            arr.autoFill = true;

        return forwardResult(arr);
    }

    private void showShareAlterDialog(String[] gridData) {
        // For shares the open quantity comes from gridData[3] unadjusted. Field positions differ
        // from the lot dialog: market code is at [1], code at [2], price at [5] and type at [6].
        int remainingUnits = Integer.parseInt(gridData[3]);

        LayoutInflater inflater = LayoutInflater.from(activity9);
        View view = inflater.inflate(LayoutIds.accounts_web_alter, null);

        String msg = gridData[0] + "\n可變更數量:" + remainingUnits + "股\n";
        // For KGI, an extra unit line is appended, but only when gridData has an index 7.
        if (brokerId.toUpperCase(Locale.US).equals("KGI") && gridData.length > 7) {
            msg += sessionKey.getMessage("GO_UNIT_SHOW") + gridData[7] + "股\n";
        }

        ((TextView) view.findViewById(ViewIds.TV_Data)).setText(msg);

        String unitLabel = "欲減量";
        // The label switches to 保留量 when GSUBVOL is any non-zero value. The lot dialog switches
        // only when FSUBVOL equals 1.
        if (TPParameters.getInstance().getGSUBVOL() != 0) {
            unitLabel = "保留量";
        }

        ((TextView) view.findViewById(ViewIds.TV_AlterTitle)).setText(unitLabel);
        ((TextView) view.findViewById(ViewIds.TV_Unit)).setText("股");

        final String pwdStoreKey = PrefStore.getPref("TWPD", userGroup.getCurrentUser().getUserId());
        final CheckBox cbTpwd = (CheckBox) view.findViewById(ViewIds.CB_TPWD);
        final EditText passwordInput;

        if (sessionKey.isLongTouchShowPw) {
            View tvTpwd = view.findViewById(ViewIds.ET_TPWD);
            tvTpwd.setVisibility(View.GONE);
            View v = view.findViewById(ViewIds.et_show_mp_eye);
            v.setVisibility(View.VISIBLE);
            passwordInput = (EditText) view.findViewById(ViewIds.et_show_mp);
            setupPasswordToggle(view);
        } else {
            passwordInput = (EditText) view.findViewById(ViewIds.ET_TPWD);
        }

        if (brokerId.equals("ESUN")) {
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        setupPasswordFields(view, pwdStoreKey, true);
        createDialogBuilder(activity9)
                .setTitle(sessionKey.getMessage("DIALOG_ALTER_TITLE"))
                .setView(view)
                .setPositiveButton(sessionKey.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean hasKey = CertificateUtils.isTradeDialogHidden(activity9, userGroup.getCurrentUser().getUserId());
                        // The same password rule as the lot dialog applies: CAPWD alone forces
                        // input even when a stored key exists.
                        if ((TPParameters.getInstance().getTPWD() != 0) && (!hasKey) || TPParameters.getInstance().getCAPWD() != 0) {
                            if (passwordInput.getText().length() <= 0) {
                                messageHandler.sendMessage(messageHandler.obtainMessage(2, sessionKey.getMessage("A_TPPWD_W")));
                                return;
                            }
                        }

                        if ((TPParameters.getInstance().getTPWD() != 0) && (!hasKey)) {
                            if (cbTpwd == null || !cbTpwd.isChecked()) {
                                CertificateUtils.clearCertData(activity9, pwdStoreKey);
                            } else {
                                CertificateUtils.saveCertData(activity9, pwdStoreKey, passwordInput.getText().toString().getBytes());
                            }
                        } else if (TPParameters.getInstance().getCAPWD() != 0) {
                            if (!passwordInput.getText().toString().equals(CertificateUtils.getCertId(activity9, brokerId, userGroup.getCurrentUser().getUserId()))) {
                                messageHandler.sendMessage(messageHandler.obtainMessage(1, sessionKey.getMessage("A_CAPWD_W")));
                                return;
                            }
                            if (cbTpwd != null && cbTpwd.isChecked()) {
                                userGroup.getCurrentUser().setPassword(passwordInput.getText().toString());
                            }
                        }

                        String alterStr = ((EditText) view.findViewById(ViewIds.ET_Alter)).getText().toString().trim();
                        String caString = "";
                        // The quantity must be from 1 to remainingUnits shares. Example: with 1000
                        // open, 1000 passes and 1001 is rejected. Non-numeric input throws.
                        if (alterStr.equals("") || Integer.parseInt(alterStr) <= 0 || Integer.
                                parseInt(alterStr) > remainingUnits) {
                            Toast.makeText(activity9, sessionKey.getMessage("A_FIX_Q_OUT_OF_RANGE"), Toast.LENGTH_SHORT).show();
                        } else {
                            TradeInfo requestData = new TradeInfo();
                            requestData.setMarketCode(gridData[1]);
                            requestData.setCode(gridData[2]);
                            requestData.setOrderType(gridData[6]);
                            requestData.setPriceText(gridData[5]);
                            if (passwordInput != null) {
                                requestData.setPin(passwordInput.getText().toString().trim());
                            }
                            if (hasKey) {
                                byte[] encrypted = CertificateUtils.loadCertBytes(activity9, PrefStore.getPref("TWPD", userGroup.getCurrentUser().getUserId()));
                                requestData.setPin(FileStorage.decodeUtf8Trimmed(encrypted));
                            }

                            requestData.setAlterQty(String.valueOf(Integer.parseInt(alterStr)));

                            if (TPParameters.getInstance().isCERT64()) {
                                String certPem = AccountFilterHelper.fetchCertificate(activity9,
                                        userGroup.getCurrentUser());
                                requestData.setCertificate(certPem);
                            }

                            requestData.setOrgCode(CertHelper.getOu(activity9,
                                    brokerId,
                                    userGroup.getCurrentUser().getUserId()));

                            // The share path signs only when trading is enabled on the alternate
                            // detail and RAWGS is non-empty. There is no per-broker fallback, so
                            // every other case goes straight to the unsigned build below.
                            if (userGroup.getCurrentUser().getDetailAlt().isTradeEnabled() &&
                                    !(TPParameters.getInstance().getRAWGS() == null ||
                                            TPParameters.getInstance().getRAWGS().isEmpty())) {
                                Hashtable<String, String> rowData = TPParameters.getInstance()
                                        .getRAWGS();
                                Hashtable<String, String> dataMap = PrefStore.buildRequestParams(
                                        activity9,
                                        rowData,
                                        requestData,
                                        userGroup.getCurrentUser(),
                                        brokerId,
                                        channelId,
                                        branchNo,
                                        deviceId,
                                        accountNo,
                                        requestId
                                );
                                // A formatting error is reported but still falls through to
                                // signAndSubmit with an empty caString.
                                try {
                                    String content = TPParameters.getInstance()
                                            .formatRAWGS(dataMap);
                                    caString = content;

                                } catch (Exception e) {
                                    messageHandler.sendMessage(messageHandler.obtainMessage(1, e.getMessage()));
                                    e.printStackTrace();
                                }

                                if (!signAndSubmit(requestData, caString))
                                    return;
                            }

                            String first = TradeRequestBuilder.buildShareOrderRequest(userGroup.getCurrentUser(),
                                    requestData,
                                    branchNo,
                                    accountNo,
                                    requestId,
                                    channelId
                            );
                            caString = first;

                            submitAlterRequest(convertText(caString), null);
                        }
                    }
                })
                .setNegativeButton(sessionKey.getMessage("CANCEL"), null).show();
    }

    private void updateStockItem(final STKItem item) {
        // The held item is created lazily on the first update and then merged in place from the
        // incoming item. Message 33 tells the handler to refresh the view.
        if (this.stockItem == null) {
            this.stockItem = new STKItem();
        }

        StockItemHelper.updateItem(this.stockItem, item);
        messageHandler.sendEmptyMessage(33);
    }
}
