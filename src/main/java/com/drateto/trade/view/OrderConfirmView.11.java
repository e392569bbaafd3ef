package com.drateto.trade.view;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.order.NewOrderFrame;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import com.drateto.function.ViewIds;
import app.prefs2.FileStorage;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;

/**
 * Confirmation screen that validates the trade or certificate password, builds a TradeInfo from a
 * row of order fields (strData), signs it when the selected account requires a certificate
 * signature, and submits the new-order or alter-order request. strData is positional: index 1 hid,
 * 2 stock id, 3 order quantity, 4 share unit, 6 and 7 dt/db. Indices 8 to 13 mean different things
 * per broker id.
 */
public class OrderConfirmView extends BaseFragment {

    // -------------------- UI components --------------------
    private ProgressBar progressBar;

    // -------------------- Data & context --------------------
    private Activity activity9;
    private NewOrderFrame.OrderCallback orderFrame;
    private String funResponse = "";

    private UserGroup userGroup;
    private String branchNo;

    // -------------------- Trade / flow state --------------------
    private long requestId;
    private String channelId;
    private String deviceId;
    private ACCInfo accInfo;
    private String brokerId;
    private boolean isConfirmed;
    private String accountNo;

    private Handler messageHandler;

    /**
     * Handler "what" codes. MESSAGE_TOAST shows a message only; MESSAGE_TOAST_SHOW_PROGRESS is
     * used when the password field was left empty.
     */
    private static final int MESSAGE_TOAST = 1;
    private static final int MESSAGE_TOAST_SHOW_PROGRESS = 2;

    /**
     * 送出委託單
     *
     * @param strData       委託資料
     * @param viewAlterText 密碼輸入畫面
     */
    public void submitOrder2(String[] strData, View viewAlterText) {
        // Every password key in this method is built from the current user's uid, so a stored
        // password belongs to one uid only.
        String strUid = userGroup.getCurrentUser().getUid();
        String tpwdKey = PrefStore.buildKey("TWPD", strUid);

        // 交易密碼
        EditText etTPWD;
        if (accInfo.isLongTouchShowPw) {
            etTPWD = (EditText) viewAlterText.findViewById(ViewIds.et_show_mp);
        } else {
            etTPWD = (EditText) viewAlterText.findViewById(ViewIds.ET_TPWD);
        }

        // 是否記錄密碼
        CheckBox checkBox = (CheckBox) viewAlterText.findViewById(ViewIds.CB_TPWD);
        // 是否已有記錄的密碼
        boolean isPINHidden = CertificateUtils.hasStoredPassword(activity9, strUid);

        // 檢查是否需要交易密碼
        int isNeedTPWD = (TPParameters.getInstance().getTradePasswordMode() != 0 && !isPINHidden) ? 1 : 0;
        // 檢查是否需要憑證密碼
        int isNeedCAPWD = (TPParameters.getInstance().getCaPasswordMode() != 0) ? 1 : 0;

        // 如果不需要密碼或是密碼欄位不為空值才執行
        if ((isNeedTPWD == 0 && isNeedCAPWD == 0) || etTPWD.getText().length() > 0) {
            // When both modes are on and no password is stored, only this branch runs. The typed
            // text is then handled as a trade password and never compared with the certificate
            // password.
            if (isNeedTPWD != 0) {
                // 記錄密碼
                if (checkBox != null && checkBox.isChecked()) {
                    // 儲存交易密碼
                    byte[] tpwdData = etTPWD.getText().toString().getBytes();
                    // Saved under tpwdKey as the platform-default bytes of the typed text.
                    // Unchecking the box clears any earlier saved value.
                    CertificateUtils.savePassword(activity9, tpwdKey, tpwdData);
                } else {
                    // 清除交易密碼
                    CertificateUtils.clearPassword(activity9, tpwdKey);
                }
            } else if (isNeedCAPWD != 0) {
                // 檢查憑證密碼是否正確
                String strCAPWD = CertificateUtils.getCaPassword(activity9, brokerId, userGroup.getCurrentUser().getUid());
                // Compared untrimmed, so leading or trailing spaces make the check fail.
                boolean isCAPWDMatch = etTPWD.getText().toString().equals(strCAPWD);
                if (!isCAPWDMatch) {
                    // 密碼若是不正確,則顯示錯誤訊息
                    messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TOAST, ACCInfo.getMessage("A_CAPWD_W")));
                    return;
                }

                // 記錄密碼
                if (checkBox != null && checkBox.isChecked()) {
                    // 儲存憑證密碼
                    userGroup.getCurrentUser().setCaPassword(etTPWD.getText().toString());
                }
            }

            TradeInfo item = new TradeInfo();
            item.setHid(strData[1]);
            item.setStockId(strData[2]);
            item.setOrderQty(strData[3]);
            item.setClientQty(strData[3]);
            item.setShareUnit(strData[4]);
            item.setDt(strData[6]);
            item.setDb(strData[7]);

            // With qty mode 0 the quantity goes out in shares. Otherwise it is converted to lots,
            // except an odd-lot amount below one unit is sent unchanged.
            if (TPParameters.getInstance().getQtyMode() == 0) {
                item.setQty(strData[3]);
            } else {
                if (Integer.parseInt(strData[3]) < Integer.parseInt(strData[4])) {
                    item.setQty(strData[3]);
                } else {
                    // Integer division drops any remainder: 2500 shares with unit 1000 gives "2".
                    // A unit of 0 throws ArithmeticException, and a non-numeric field throws
                    // NumberFormatException.
                    item.setQty(String.valueOf(Integer.parseInt(strData[3]) / Integer.parseInt(strData[4])));
                }
            }

            if (etTPWD != null) {
                item.setPassword(etTPWD.getText().toString().trim());
            }
            // Runs after the typed password is set, so a stored password always wins over whatever
            // is in the field.
            if (isPINHidden) {
                item.setPassword(FileStorage.encode(CertificateUtils.loadPassword(activity9, PrefStore.buildKey("TWPD", strUid))));
            }
            if (TPParameters.getInstance().isAccountFilterEnabled()) {
                item.setFilter(AccountFilterHelper.getFilter(activity9, userGroup.getCurrentUser()));
            }

            item.setAccount(CertHelper.getAccount(activity9, brokerId, strUid));

            // Only accounts flagged for certificate signing get a signature. All other accounts go
            // straight to building the request with the password alone.
            if (userGroup.getCurrentUser().getSelectedAccount().isCaSignRequired()) {
                CertHelper.loadCertificate(activity9, brokerId, strUid);
                Hashtable<String, String> certData = TPParameters.getInstance().getOrderCertTemplate();
                // If building the XML throws, xml stays "" and is still passed to signAndSubmit.
                // Only its false result stops the order.
                String xml = "";

                // A missing or empty order template selects the per-broker OrderRequestBuilder
                // path below instead of the XML path.
                if (certData != null &&
                        !TPParameters.getInstance().getOrderCertTemplate().isEmpty()) {
                    certData = TPParameters.getInstance().getOrderCertTemplate();

                    // fillCertData returns the map that is used from here on. Its result replaces
                    // certData.
                    certData = PrefStore.fillCertData(activity9,
                            certData,
                            item,
                            userGroup.getCurrentUser(),
                            brokerId,
                            channelId,
                            branchNo,
                            deviceId,
                            accountNo,
                            requestId);

                    try {
                        xml = TPParameters.getInstance().buildOrderCertXml(certData);
                    } catch (Exception e) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TOAST, e.getMessage()));
                        e.printStackTrace();
                    }

                    // A failed signature returns without submitting. signAndSubmit is expected to
                    // report the failure itself.
                    boolean isSigned = signAndSubmit(item, xml);
                    if (!isSigned) {
                        return;
                    }
                } else {
                    OrderParams item3 = new OrderParams();
                    item3.setHid(userGroup.getCurrentUser().getSelectedAccount().getHid());
                    item3.setAccountNumber(userGroup.getCurrentUser().getSelectedAccount().getAccountNumber());
                    item3.setAccountId(userGroup.getCurrentUser().getSelectedAccount().getAccountId());
                    item3.setUid(userGroup.getCurrentUser().getUid());
                    item3.setUpBid(userGroup.getCurrentUser().getUpBid());

                    item3.setDt(strData[6]);
                    item3.setDb(strData[7]);

                    if (brokerId.toUpperCase(Locale.US).equals("PLS")) {
                        // Action 3 is used for a new order here; the alter path uses action 2.
                        item3.setAction(3);
                        item3.setOrderId(item.getOrderId());

                        // 委託方向
                        item3.setDirection(strData[12].equals("B") ? 65 : 66);

                        // 市場別
                        item3.setMarketCategory(strData[9].equals("0") ? 33 : strData[9].equals("3") ? 34 : 35);

                        item3.setMarketType(strData[8]);
                        item3.setStockType(strData[13]);

                        // 價格註記
                        String strPRC_FLG = strData[10];
                        // Only an empty flag sends the entered price. "L", "-" and "H" send price
                        // "0" with their own flag. Any other flag sends price "0" and leaves the
                        // price flag unset.
                        if (strPRC_FLG.equals("")) {
                            item3.setPriceFlag(52);
                            item3.setPrice(strData[11]);// 價格
                        } else {
                            if (strPRC_FLG.equals("L")) {
                                item3.setPriceFlag(51);
                            } else if (strPRC_FLG.equals("-")) {
                                item3.setPriceFlag(50);
                            } else if (strPRC_FLG.equals("H")) {
                                item3.setPriceFlag(49);
                            }
                            item3.setPrice("0");// 價格
                        }
                        if (item3.getMarketType().equals("S_MARKET_SHARE")) {
                            item3.setQuantity(Integer.parseInt(item.getQty()));
                        } else {
                            item3.setQuantity(Integer.parseInt(item.getQty()));
                        }
                    } else if (brokerId.toUpperCase(Locale.US).equals("TCS")) {
                        item3.setMarketType(strData[8]);
                        item3.setQuantity(Integer.parseInt(item.getQty()));
                        item3.setLotSize(strData[4]);
                        item3.setMarketId(userGroup.getCurrentUser().getSelectedAccount().getMarketId());
                    } else if (brokerId.toUpperCase(Locale.US).equals("DCN")) {
                        item3.setMarketType(strData[8]);
                        item3.setStockType(strData[9]);
                    } else if (brokerId.toUpperCase(Locale.US).equals("MLS")) {
                        item3.setPhone(userGroup.getCurrentUser().getPhone());
                        item3.setParam2(strData[8]);
                        item3.setParam3(strData[9]);
                        item3.setParam4(strData[10]);

                        // 委託單類別
                        if (strData[12].equals("3")) {
                            item3.setOrderCategory("06");
                        } else {
                            item3.setOrderCategory("01");
                        }

                        // 交易市場別
                        if (strData[13].equals("1")) {
                            item3.setMarketType("S_MARKET_NORMAL");
                        } else if (strData[13].equals("2")) {
                            item3.setMarketType("S_MARKET_SHARE");
                        } else if (strData[13].equals("3")) {
                            item3.setMarketType("S_MARKET_AFTER");
                        }
                    } else if (brokerId.toUpperCase(Locale.US).equals("SKIS")) {
                        item3.setPrice(strData[9]);
                        item3.setDt(strData[6]);
                        item3.setDb(strData[8]);
                        // For this broker the quantity sent is the lot quantity plus strData[10].
                        // For example, 2 and "5" give 7.
                        item3.setQuantity(Integer.parseInt(item.getQty()) + Integer.parseInt(strData[10]));
                    } else if (brokerId.toUpperCase(Locale.US).equals("SLS")) {
                        item3.setDt(strData[8]);
                        item3.setDb(strData[9]);
                    } else if (brokerId.toUpperCase(Locale.US).equals("KTDS")) {
                        item3.setMarketType(strData[8]);
                        item3.setStockType(strData[9]);
                        item3.setDb(strData[10]);
                        item3.setDt(strData[11]);
                    } else if (brokerId.toUpperCase(Locale.US).equals("FSC")) {
                        item3.setMarketType(strData[8]);
                        item3.setStockType(strData[9]);
                        item3.setDb(strData[10]);
                        item3.setDt(strData[11]);
                    }

                    // OrderRequestBuilder reads its input from this static field, so it must be
                    // assigned right before build. Another build in between would change what is
                    // signed.
                    OrderRequestBuilder.orderParams = item3;
                    // ret[0] is the text to sign; the DCN branch also reads ret[1] as encoded
                    // certificate data. "2" selects the new-order form; the alter path passes "3".
                    String[] ret = OrderRequestBuilder.build(activity9,
                            brokerId,
                            "2",
                            requestId);

                    Base64Codec myBase64Codec = new Base64Codec();
                    item.setCn(CertSignFacade.getCn(activity9, brokerId, userGroup.getCurrentUser().getUid())); // CN
                    item.setSerialNumber(CertSignFacade.getSerialNumber(activity9, brokerId, userGroup.getCurrentUser().getUid())); // serialNumber
                    item.setAccount(CertHelper.getAccount(activity9, brokerId, userGroup.getCurrentUser().getUid()));
                    // This comparison is case-sensitive, unlike the toUpperCase checks above. Only
                    // an exact "DCN" takes this branch.
                    if (brokerId.equals("DCN")) {
                        // This changes the shared TPParameters singleton, so the cert type stays 0
                        // for later orders too.
                        TPParameters.getInstance().setCertType(0);
                        // For DCN the serial number is stored as Cn and the CN goes into the cert
                        // name, overriding the values set just above.
                        item.setCn(CertSignFacade.getSerialNumber(activity9, brokerId, userGroup.getCurrentUser().getUid()));
                        item.setCertName(CertSignFacade.getCn(activity9, brokerId, userGroup.getCurrentUser().getUid()));

                        // The certificate is decoded from the FileStorage form and re-encoded with
                        // Base64Codec before being attached.
                        byte[] baDer = FileStorage.decode(ret[1]);
                        item.setCert(myBase64Codec.encode(baDer));

                        CertHelper.loadCertificate(activity9, brokerId, userGroup.getCurrentUser().getUid());

                        try {
                            item.setSign(CertSignFacade.javaSign(activity9, brokerId, userGroup.getCurrentUser().getUid(),
                                    ret[0]));
                        } catch (Exception e) {
                            e.printStackTrace();
                            DebugLog.log("S2=pid==" + brokerId + "\n" +
                                    "uid==" +
                                    "\n" +
                                    "data==" + ret[0] +
                                    "\n" + requestId + "\n" +
                                    e.getMessage());
                            messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TOAST, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                            return;
                        }
                    } else {
                        // The text is replaced before signing, so the signature covers the
                        // converted text, not what the builder produced.
                        ret[0] = app.util.BaseFragment.applyRawDecode(item, ret);

                        CertHelper.loadCertificate(activity9, brokerId, userGroup.getCurrentUser().getUid());
                        try {
                            item.setSign(CertSignFacade.sign(activity9,
                                    brokerId,
                                    userGroup.getCurrentUser().getUid(),
                                    ret[0],
                                    TPParameters.getInstance().getSignType() == 1));

                            DebugLog.log("S2=pid==" + brokerId +
                                    "\n" +
                                    "uid==" + userGroup.getCurrentUser().getUid() +
                                    "\n" +
                                    "data==" + ret[0] +
                                    "\n" +
                                    "sign==" + item.getSign() +
                                    "\n" + requestId);
                        } catch (Exception e) {
                            DebugLog.log("S2=pid==" + brokerId +
                                    "\n" +
                                    "uid==" + userGroup.getCurrentUser().getUid() +
                                    "\n" +
                                    "data==" + ret[0] +
                                    "\n" + requestId +
                                    "\n" + e.getMessage());
                            messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TOAST, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                            return;
                        }
                    }
                }
            }

            // 產生委託資料
            String strMsg = TradeRequestBuilder.buildOrderRequest(userGroup.getCurrentUser(),
                    item,
                    branchNo,
                    accountNo,
                    requestId,
                    channelId);
            // The request text is converted only once, right before it is sent.
            strMsg = convertText(strMsg);
            submitAlterRequest(strMsg, null);
        } else {
            // Shown when a password is required but the field is empty; nothing is submitted.
            messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TOAST_SHOW_PROGRESS, ACCInfo.getMessage("A_TPPWD_W")));
        }
    }

    /**
     * Safe to call before the bar exists or while it is hidden. INVISIBLE keeps the layout space.
     */
    public void hideProgress() {
        if (progressBar != null && progressBar.isShown()) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    // -------------------- Message handling --------------------
    public void dispatchMessage(String response, String str_function) {
        // Checked in order: a "FUN=" command runs in the order frame, a "$" script command is
        // handled locally, and only a plain function with a non-empty response reaches
        // processValue. An empty response with any other prefix is dropped.
        if (str_function.startsWith("FUN=")) {
            str_function = fillTemplate(str_function, new HashMap<>());
            // The filled command is kept so it can be read after runFunction returns.
            funResponse = str_function;
            orderFrame.runFunction(str_function, "\u8655\u7406\u4e2d...");
        } else if (str_function.startsWith("$")) {
            // Only commands starting with "$INFO" pass false; every other "$" command passes true.
            handleScriptCommand(str_function, str_function.startsWith("$INFO") ? false : true);
        } else if (!TextUtils.isEmpty(response)) {
            processValue(response, str_function);
        }
    }

    // -------------------- Networking --------------------
    public void submitAlterOrder(View view, String[] strData) {
        int nLNTLQ = Integer.parseInt(strData[4]);
        // A remaining quantity below one unit is an odd-lot order. Its count is then taken as
        // shares and never multiplied by the unit.
        boolean is_PartialCancel = (Integer.parseInt(strData[3]) < nLNTLQ) ? true
                : false;

        int nLimit = adjustPageIndex(Integer.parseInt(strData[3]),
                nLNTLQ);
        String strUid = userGroup.getCurrentUser().getUid();
        String tpwdKey = PrefStore.buildKey("TWPD", strUid);

        // 是否記錄密碼
        CheckBox checkBox = (CheckBox) view.findViewById(ViewIds.CB_TPWD);
        // 交易密碼
        EditText etTPWD;
        // In long-touch mode the plain field is hidden and the eye-toggle field is read instead.
        // Both paths must read the same view that was shown to the user.
        if (accInfo.isLongTouchShowPw) {
            view.findViewById(ViewIds.ET_TPWD).setVisibility(View.GONE);
            view.findViewById(ViewIds.et_show_mp_eye).setVisibility(View.VISIBLE);
            etTPWD = (EditText) view.findViewById(ViewIds.et_show_mp);
            setupPasswordToggle(view);
        } else {
            etTPWD = (EditText) view.findViewById(ViewIds.ET_TPWD);
        }

        boolean isPINHidden = CertificateUtils.hasStoredPassword(activity9, strUid);
        // 需要密碼時,密碼欄位不可為空值
        if (((TPParameters.getInstance().getTradePasswordMode() != 0 && !isPINHidden))
                || TPParameters.getInstance().getCaPasswordMode() != 0) {
            // Unlike submitOrder2, an empty field is rejected before any password is saved or
            // cleared.
            if (etTPWD.getText().length() <= 0) {
                messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TOAST_SHOW_PROGRESS, ACCInfo.getMessage("A_TPPWD_W")));
                return;
            }
        }

        // 檢查是否需要交易密碼
        if (TPParameters.getInstance().getTradePasswordMode() != 0 && !isPINHidden) {
            // 記錄密碼
            if (checkBox != null && checkBox.isChecked()) {
                // 儲存交易密碼
                CertificateUtils.savePassword(activity9, tpwdKey, etTPWD.getText().toString().getBytes());
            } else {
                // 清除交易密碼
                CertificateUtils.clearPassword(activity9, tpwdKey);
            }
        } else if (TPParameters.getInstance().getCaPasswordMode() != 0) {
            // 檢查憑證密碼是否正確
            String strCAPWD = CertificateUtils.getCaPassword(activity9, brokerId, userGroup.getCurrentUser().getUid());
            boolean isCAPWDMatch = etTPWD.getText().toString().equals(strCAPWD);
            if (!isCAPWDMatch) {
                // 密碼若是不正確,則顯示錯誤訊息
                messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TOAST, ACCInfo.getMessage("A_CAPWD_W")));
                return;
            }
            // 記錄密碼
            if (checkBox != null && checkBox.isChecked()) {
                // 儲存憑證密碼
                userGroup.getCurrentUser().setCaPassword(etTPWD.getText().toString());
            }
        }

        EditText etAltertCount = (EditText) view.findViewById(ViewIds.ET_Alter);
        String strAlterCount = etAltertCount.getText().toString().trim();
        // The empty check comes first so parseInt never sees "". Non-numeric text still throws
        // NumberFormatException.
        if (strAlterCount.equals("") ||
                Integer.parseInt(strAlterCount) <= 0 ||
                Integer.parseInt(strAlterCount) > nLimit) {
            Toast.makeText(activity9, ACCInfo.getMessage("A_FIX_Q_OUT_OF_RANGE"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        TradeInfo item = new TradeInfo();
        item.setHid(strData[1]);
        item.setStockId(strData[2]);
        item.setOrderQty(strData[3]);
        item.setShareUnit(strData[4]);
        item.setDt(strData[6]);
        item.setDb(strData[7]);

        if (etTPWD != null) {
            item.setPassword(etTPWD.getText().toString().trim());
        }
        if (isPINHidden) {
            item.setPassword(FileStorage.encode(CertificateUtils.loadPassword(activity9, PrefStore.buildKey("TWPD", strUid))));
        }

        // Odd-lot: the count is sent as shares unchanged.
        if (is_PartialCancel) {
            item.setQty(String.valueOf(Integer.parseInt(strAlterCount)));
            item.setClientQty(String.valueOf(Integer.parseInt(strAlterCount)));
        } else {
            int __cnt = Integer.parseInt(strAlterCount);
            if (TPParameters.getInstance().getQtyMode() == 0) {
                // With qty mode 0, lots are turned into shares: 3 lots with unit 1000 send 3000.
                __cnt = Integer.parseInt(strAlterCount) * Integer.parseInt(strData[4]);
            }
            item.setQty(String.valueOf(__cnt));
            item.setClientQty(String.valueOf(__cnt));
        }
        if (TPParameters.getInstance().isAccountFilterEnabled()) {
            item.setFilter(AccountFilterHelper.getFilter(activity9, userGroup.getCurrentUser()));
        }

        item.setAccount(CertHelper.getAccount(activity9, brokerId, strUid));

        String xml = "";
        // strPKCS7 is never assigned here, so the success log always prints "null".
        String strPKCS7 = null;
        if (userGroup.getCurrentUser().getSelectedAccount().isCaSignRequired()) {
            // Unlike the new-order path, a missing or empty template here selects the
            // OrderRequestBuilder branch, and a present one selects XML.
            if (TPParameters.getInstance().getAlterCertTemplate() == null ||
                    TPParameters.getInstance().getAlterCertTemplate().isEmpty()) {
                OrderParams orderParams = new OrderParams();
                orderParams.setHid(userGroup.getCurrentUser().getSelectedAccount().getHid());
                orderParams.setAccountNumber(userGroup.getCurrentUser().getSelectedAccount().getAccountNumber());
                orderParams.setAccountId(userGroup.getCurrentUser().getSelectedAccount().getAccountId());
                orderParams.setUid(userGroup.getCurrentUser().getUid());
                orderParams.setUpBid(userGroup.getCurrentUser().getUpBid());
                orderParams.setDt(strData[6]);
                orderParams.setDb(strData[7]);

                if (brokerId.toUpperCase(Locale.US).equals("PLS")) {
                    // 改單
                    orderParams.setAction(2);
                    orderParams.setOrderId(item.getOrderId());

                    // 委託方向
                    orderParams.setDirection(strData[12].equals("B") ? 65 : 66);

                    // 市場別
                    orderParams.setMarketCategory(strData[9].equals("0") ? 33 : strData[9].equals("3") ? 34 : 35);

                    orderParams.setMarketType(strData[8]);
                    orderParams.setStockType(strData[13]);

                    // 價格註記
                    String strPRC_FLG = strData[10];
                    if (strPRC_FLG.equals("")) {
                        orderParams.setPriceFlag(52);
                        orderParams.setPrice(strData[11]);// 價格
                    } else {
                        if (strPRC_FLG.equals("L")) {
                            orderParams.setPriceFlag(51);
                        } else if (strPRC_FLG.equals("-")) {
                            orderParams.setPriceFlag(50);
                        } else if (strPRC_FLG.equals("H")) {
                            orderParams.setPriceFlag(49);
                        }
                        orderParams.setPrice("0");// 價格
                    }

                    if (orderParams.getMarketType().equals("S_MARKET_SHARE")) {
                        // Only the share market sets a market id; both branches send the same
                        // quantity.
                        orderParams.setMarketId(item.getClientNumerator());
                        orderParams.setQuantity(Integer.parseInt(item.getQty()));
                    } else {
                        orderParams.setQuantity(Integer.parseInt(item.getQty()));
                    }
                } else if (brokerId.toUpperCase(Locale.US).equals("TCS")) {
                    orderParams.setMarketType(strData[8]);
                    orderParams.setQuantity(Integer.parseInt(item.getQty()));
                    orderParams.setLotSize(strData[4]);
                    orderParams.setMarketId(userGroup.getCurrentUser().getSelectedAccount().getMarketId());
                } else if (brokerId.toUpperCase(Locale.US).equals("CSC")) {
                    orderParams.setQuantity(Integer.parseInt(item.getQty()));
                } else if (brokerId.toUpperCase(Locale.US).equals("DCN")) {
                    // DCN replaces the item quantity with remaining minus entered plus
                    // strData[10]. For example, 5000 - 2000 + 0 = 3000. Because item is changed,
                    // the submitted request carries this value too.
                    item.setQty(String.valueOf((Integer.parseInt(strData[3]) - Integer
                            .parseInt(item.getQty())) + Integer.parseInt(strData[10])));
                    orderParams.setMarketType(strData[8]);
                    orderParams.setStockType(strData[9]);
                    orderParams.setQuantity(Integer.parseInt(item.getQty()));
                } else if (brokerId.toUpperCase(Locale.US).equals("MLS")) {
                    orderParams.setPhone(userGroup.getCurrentUser().getPhone());
                    orderParams.setParam2(strData[8]);
                    orderParams.setParam3(strData[9]);
                    orderParams.setParam4(strData[10]);
                    orderParams.setQuantity(Integer.parseInt(item.getQty()));
                    // 委託單類別
                    if (strData[12].equals("3")) {
                        orderParams.setOrderCategory("06");
                    } else {
                        orderParams.setOrderCategory("01");
                    }

                    // 交易市場別
                    if (strData[13].equals("1")) {
                        orderParams.setMarketType("S_MARKET_NORMAL");
                    } else if (strData[13].equals("2")) {
                        orderParams.setMarketType("S_MARKET_SHARE");
                    } else if (strData[13].equals("3")) {
                        orderParams.setMarketType("S_MARKET_AFTER");
                    }
                } else if (brokerId.toUpperCase(Locale.US).equals("SKIS")) {
                    orderParams.setDt(strData[6]);
                    orderParams.setDb(strData[8]);
                    orderParams.setPrice(strData[9]);
                    orderParams.setQuantity(Integer.parseInt(item.getQty()) + Integer.parseInt(strData[10]));
                } else if (brokerId.toUpperCase(Locale.US).equals("SLS")) {
                    orderParams.setDt(strData[8]);
                    orderParams.setDb(strData[9]);
                    orderParams.setQuantity(Integer.parseInt(item.getQty()));
                } else if (brokerId.toUpperCase(Locale.US).equals("KTDS")) {
                    orderParams.setMarketType(strData[8]);
                    orderParams.setStockType(strData[9]);
                    orderParams.setDb(strData[10]);
                    orderParams.setDt(strData[11]);
                    // Same formula with strData[12], but only the signed parameters change; item
                    // keeps the entered quantity. For example, 5000 - 2000 + 0 = 3000.
                    orderParams.setQuantity(Integer.parseInt(strData[3]) - Integer.parseInt(item.getQty()) + Integer.parseInt(strData[12]));
                } else if (brokerId.toUpperCase(Locale.US).equals("FSC")) {
                    orderParams.setMarketType(strData[8]);
                    orderParams.setStockType(strData[9]);
                    orderParams.setDb(strData[10]);
                    orderParams.setDt(strData[11]);
                    orderParams.setQuantity(Integer.parseInt(strData[3]) - Integer.parseInt(item.getQty()) + Integer.parseInt(strData[12]));
                }

                // Static input for build, as in submitOrder2. "3" selects the alter form.
                OrderRequestBuilder.orderParams = orderParams;
                String[] ret = OrderRequestBuilder.build(activity9,
                        brokerId,
                        "3",
                        requestId);

                Base64Codec myBase64Codec = new Base64Codec();
                item.setCn(CertSignFacade.getCn(activity9, brokerId, userGroup.getCurrentUser().getUid())); // CN
                item.setSerialNumber(CertSignFacade.getSerialNumber(activity9, brokerId, userGroup.getCurrentUser().getUid())); // serialNumber
                item.setAccount(CertHelper.getAccount(activity9, brokerId, userGroup.getCurrentUser().getUid()));

                // Exact-case comparison; the same DCN handling as in submitOrder2, including the
                // shared cert type change.
                if (brokerId.equals("DCN")) {
                    TPParameters.getInstance().setCertType(0);
                    item.setCn(CertSignFacade.getSerialNumber(activity9, brokerId, userGroup.getCurrentUser().getUid()));
                    item.setCertName(CertSignFacade.getCn(activity9, brokerId, userGroup.getCurrentUser().getUid()));

                    byte[] baDer = FileStorage.decode(ret[1]);
                    item.setCert(myBase64Codec.encode(baDer));
                    CertHelper.loadCertificate(activity9, brokerId, userGroup.getCurrentUser().getUid());
                    try {
                        item.setSign(CertSignFacade.javaSign(activity9, brokerId, userGroup.getCurrentUser().getUid(),
                                ret[0]));
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.log("S2=pid==" + brokerId + "\n" + "uid==" + "\n"
                                + "rawData==" + ret[0] + "\r\n" + requestId
                                + "\r\n" + e.getMessage());
                        messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TOAST, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                        return;
                    }

                } else {
                    // Unlike submitOrder2, this converts and signs from the caller's strData and
                    // overwrites its element 0, not the builder output ret. The caller's array is
                    // changed.
                    strData[0] = app.util.BaseFragment.applyRawDecode(item, strData);
                    CertHelper.loadCertificate(activity9, brokerId, userGroup.getCurrentUser().getUid());
                    try {
                        item.setSign(CertSignFacade.sign(activity9,
                                brokerId,
                                userGroup.getCurrentUser().getUid(),
                                strData[0],
                                TPParameters.getInstance().getSignType() == 1));

                        DebugLog.log("S2=pid==" + brokerId
                                + "\n"
                                + "uid==" + userGroup.getCurrentUser().getUid()
                                + "\n"
                                + "rawData==" + strData[0]
                                + "\n"
                                + "sign==" + item.getSign()
                                + "\r\n"
                                + requestId
                                + "\r\n"
                                + strPKCS7);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.log("S2=pid==" + brokerId
                                + "\n"
                                + "uid==" + userGroup.getCurrentUser().getUid()
                                + "\n"
                                + "rawData==" + strData[0]
                                + "\r\n"
                                + requestId
                                + "\r\n"
                                + e.getMessage());
                        messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TOAST, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                        return;
                    }
                }
            } else {
                // xml方式
                Hashtable<String, String> certData = TPParameters.getInstance().getAlterCertTemplate();
                // The XML path always fills the template, with no per-broker branching.
                certData = PrefStore.fillCertData(activity9,
                        certData,
                        item,
                        userGroup.getCurrentUser(),
                        brokerId,
                        channelId,
                        branchNo,
                        deviceId,
                        accountNo,
                        requestId);
                try {
                    xml = TPParameters.getInstance().buildAlterCertXml(certData);
                } catch (Exception e) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TOAST, e.getMessage()));
                    e.printStackTrace();
                }

                // When signing fails nothing is submitted; a failed XML build still reaches this
                // call with xml "".
                boolean isSigned = signAndSubmit(item, xml);
                if (!isSigned) {
                    return;
                }
            }
        }

        // 產生委託資料
        String strMsg = TradeRequestBuilder.buildAlterRequest(userGroup.getCurrentUser(),
                item,
                branchNo,
                accountNo,
                requestId,
                channelId);
        // Converted the same way as new orders before sending.
        submitAlterRequest(convertText(strMsg), null);
    }
}
