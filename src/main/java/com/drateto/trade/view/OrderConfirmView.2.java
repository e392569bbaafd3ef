package com.drateto.trade.view;

import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.net.ByteConverter;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;
import app.util.TradeUtility;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountService;
import com.drateto.securities.accounts.AccountWebController;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.CertificateLoader;
import com.drateto.securities.object.OrderParams;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.order.NewOrderFrame;
import com.drateto.variable.object.IFunction;
import com.drateto.widget.BestFiveOrderView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

public class OrderConfirmView extends BaseFragment {

    private AccountWebController webController;
    private TPLibAdapter libAdapter;
    private UserGroup userGroup;
    private IFunction function2;
    private ACCInfo accInfo;
    private String alterNote;
    private Activity fragmentActivity;
    private String brokerId;
    private String branchNo;
    private String accountNo;
    private long requestId;
    private String deviceId;
    private String channelId;
    private NewOrderFrame.OrderCallback orderFrame;
    private boolean isConfirmed;
    private String exchangeCode;
    private BestFiveOrderView bestFiveView;
    private BestFiveOrderView altBestFiveView;
    private String emptyText = "";
    private final String sessionKey;
    private final int cacheSize;
    private Handler messageHandler;

    // Replaces every placeholder wrapped in \u0002 characters with the value it names.
    private String fillTemplate(String sourceText, HashMap<String, String> params) {
        this.exchangeCode = AccountHelper.extractBracketValue(sourceText);
        int delimIndex = sourceText.indexOf(2);
        String[] parts = new String[2];
        StringBuffer result = new StringBuffer();
        int startIdx;
        int blankMissing;
        if (TPParameters.getInstance().getEmptyValueMode() == 2) {
            startIdx = 0;
            blankMissing = 1;
        } else {
            startIdx = 0;
            blankMissing = 0;
        }
        while (delimIndex != -1) {
            int keyStart = delimIndex + 1;
            int keyEnd = sourceText.indexOf(2, keyStart);
            if (keyEnd != -1) {
                parts[0] = sourceText.substring(startIdx, delimIndex);
                if ((parts[1] = sourceText.substring(keyStart, keyEnd)).equals("ID")) {
                    parts[1] = userGroup.getCurrentUser().getDecodedId();
                } else if (parts[1].equals("PWD")) {
                    parts[1] = userGroup.getCurrentUser().getMp();
                } else if (parts[1].equals("PWDU")) {
                    parts[1] = URLEncoder.encode(userGroup.getCurrentUser().getMp());
                } else if (parts[1].equals("BID")) {
                    parts[1] = userGroup.getCurrentUser().getStockDetail().getBid();
                } else if (parts[1].equals("FBID")) {
                    parts[1] = userGroup.getCurrentUser().getFuturesDetail().getBid();
                } else if (parts[1].equals("GBID")) {
                    parts[1] = userGroup.getCurrentUser().getGDetail().getBid();
                } else if (parts[1].equals("EBID")) {
                    parts[1] = userGroup.getCurrentUser().getNetDetail().getBid();
                } else if (parts[1].equals("IBID")) {
                    parts[1] = userGroup.getCurrentUser().getIDetail().getBid();
                } else if (parts[1].equals("AC")) {
                    parts[1] = userGroup.getCurrentUser().getStockDetail().getAc();
                } else if (parts[1].equals("FAC")) {
                    parts[1] = userGroup.getCurrentUser().getFuturesDetail().getAc();
                } else if (parts[1].equals("GAC")) {
                    parts[1] = userGroup.getCurrentUser().getGDetail().getAc();
                } else if (parts[1].equals("EAC")) {
                    parts[1] = userGroup.getCurrentUser().getNetDetail().getAc();
                } else if (parts[1].equals("IAC")) {
                    parts[1] = userGroup.getCurrentUser().getIDetail().getAc();
                } else if (parts[1].equals("MID")) {
                    parts[1] = userGroup.getUser(0).getDecodedId();
                } else {
                    boolean isQType = parts[1].equals("QTYPE");
                    String suffix = "0";
                    String certText = "";
                    if (isQType) {
                        if (params.get("QTYPE") == null) {
                            parts[1] = "";
                        } else {
                            if (this.exchangeCode.indexOf(".") != -1) {
                                String code = this.exchangeCode;
                                suffix = code.substring(code.indexOf(".") + 1);
                            }
                            parts[1] = (String) TPParameters.getInstance().getQTypeMap(suffix).get(params.get("QTYPE").toString());
                        }
                    } else if (parts[1].equals("QDATA")) {
                        if (params.get("QDATA") == null) {
                            parts[1] = "00";
                        } else {
                            if (this.exchangeCode.indexOf(".") != -1) {
                                String code = this.exchangeCode;
                                suffix = code.substring(code.indexOf(".") + 1);
                            }
                            parts[1] = (String) TPParameters.getInstance().getQDataMap(suffix).get(params.get("QDATA").toString());
                        }
                    } else if (parts[1].equals("EMARK")) {
                        parts[1] = TPParameters.getInstance().getEMark();
                    } else if (parts[1].equals("_BID")) {
                        parts[1] = ((UserDetailInfo) userGroup.getCurrentUser().getDetailList().get(0)).getBid();
                    } else if (parts[1].equals("_AC")) {
                        parts[1] = ((UserDetailInfo) userGroup.getCurrentUser().getDetailList().get(0)).getAc();
                    } else if (parts[1].equals("ACTYPE")) {
                        parts[1] = ((UserDetailInfo) userGroup.getCurrentUser().getDetailList().get(0)).getType();
                    } else if (parts[1].equals("SDATE")) {
                        String value = parts[1] = params.get("SDATE");
                        if (blankMissing != 0 && value == null) {
                            parts[1] = "";
                        }
                    } else if (parts[1].equals("EDATE")) {
                        String value = parts[1] = params.get("EDATE");
                        if (blankMissing != 0 && value == null) {
                            parts[1] = "";
                        }
                    } else if (parts[1].equals("STKID")) {
                        String value = parts[1] = params.get("STKID");
                        if (blankMissing != 0 && value == null) {
                            parts[1] = "";
                        }
                    } else if (parts[1].equals("STYPE")) {
                        parts[1] = params.get("STYPE");
                    } else if (parts[1].equals("MT")) {
                        parts[1] = params.get("MT");
                    } else if (parts[1].equals("STKTYPE")) {
                        parts[1] = params.get("STKTYPE");
                    } else if (parts[1].equals("MARK")) {
                        parts[1] = params.get("MARK");
                    } else if (parts[1].equals("VOL")) {
                        parts[1] = params.get("VOL");
                    } else if (parts[1].equals("SUBVOL")) {
                        parts[1] = params.get("SUBVOL");
                    } else if (parts[1].equals("ONO")) {
                        parts[1] = params.get("ONO");
                    } else if (parts[1].equals("ORDERNO")) {
                        parts[1] = params.get("ORDERNO");
                    } else if (parts[1].equals("CASRC")) {
                        parts[1] = userGroup.getCurrentUser().getCaSource();
                    } else if (parts[1].equals("BS")) {
                        parts[1] = params.get("BS");
                    } else if (parts[1].equals("BS2")) {
                        parts[1] = params.get("BS2");
                    } else if (parts[1].equals("TRADEUNIT")) {
                        parts[1] = params.get("TRADEUNIT");
                    } else if (parts[1].equals("MARKET")) {
                        parts[1] = params.get("MARKET");
                    } else if (parts[1].equals("ORDERPRICE")) {
                        parts[1] = params.get("ORDERPRICE");
                    } else if (parts[1].equals("CN")) {
                        if (sourceText.substring(sourceText.indexOf("FUN=")).substring(4, sourceText.indexOf(",")).equals("W3333")) {
                            parts[1] = CertHelper.getCertSerial(fragmentActivity, brokerId, userGroup.getCurrentUser().getDecodedId());
                        } else if (params.get("CN") != null) {
                            parts[1] = params.get("CN");
                        } else {
                            parts[1] = CertHelper.getCertSubject(fragmentActivity, brokerId, userGroup.getCurrentUser().getDecodedId());
                        }
                    } else if (parts[1].equals("RAWDATA")) {
                        parts[1] = params.get("RAWDATA");
                    } else if (parts[1].equals("SIGN")) {
                        parts[1] = params.get("SIGN");
                    } else if (parts[1].equals("ORG")) {
                        parts[1] = "GPHONE";
                    } else if (parts[1].equals("VER")) {
                        parts[1] = branchNo;
                    } else if (parts[1].equals("UCODE")) {
                        parts[1] = accountNo;
                    } else if (parts[1].equals("OSVER")) {
                        parts[1] = deviceId;
                    } else if (parts[1].equals("SDATE")) {
                        parts[1] = params.get("SDATE");
                    } else if (parts[1].equals("EDATE")) {
                        parts[1] = params.get("EDATE");
                    } else if (parts[1].equals("TIME")) {
                        parts[1] = TradeUtility.formatTime(requestId);
                    } else if (parts[1].equals("TPWD")) {
                        parts[1] = params.get("TPWD");
                    } else if (parts[1].equals("PID")) {
                        parts[1] = channelId;
                    } else if (parts[1].equals("IP")) {
                        parts[1] = userGroup.getCurrentUser().getIp();
                    } else if (parts[1].equals("STOCKID")) {
                        parts[1] = params.get("STOCKID");
                    } else if (parts[1].equals("GSTOCKID")) {
                        parts[1] = params.get("GSTOCKID");
                    } else if (parts[1].equals("ESTOCKID")) {
                        parts[1] = params.get("ESTOCKID");
                    } else if (parts[1].equals("POS")) {
                        parts[1] = params.get("POS");
                    } else if (parts[1].equals("OTRADE")) {
                        parts[1] = params.get("OTRADE");
                    } else if (parts[1].equals("DATE")) {
                        parts[1] = params.get("DATE");
                    } else if (parts[1].equals("DATE2")) {
                        parts[1] = params.get("DATE2");
                    } else if (parts[1].equals("STPRICE")) {
                        parts[1] = params.get("STPRICE");
                    } else if (parts[1].equals("STPRICE2")) {
                        parts[1] = params.get("STPRICE2");
                    } else if (parts[1].equals("CAPU")) {
                        parts[1] = params.get("CAPU");
                    } else if (parts[1].equals("CAPU2")) {
                        parts[1] = params.get("CAPU2");
                    } else if (parts[1].equals("ORCN")) {
                        parts[1] = params.get("ORCN");
                    } else if (parts[1].equals("DAYTRADE")) {
                        parts[1] = params.get("DAYTRADE");
                    } else if (parts[1].equals("CURRTPWD")) {
                        parts[1] = params.get("CURRTPWD");
                    } else if (parts[1].equals("CURR")) {
                        parts[1] = params.get("CURR");
                    } else if (parts[1].equals("AMT")) {
                        parts[1] = params.get("AMT");
                    } else if (parts[1].equals("KEY")) {
                        UserInfo user = userGroup.getCurrentUser();
                        if (!user.getKey().equals("")) {
                            parts[1] = user.getKey();
                        } else if (user.getKey().equals("")) {
                            // fall back to the main account's key
                            UserInfo mainUser = UserGroup.getInstance().getUser(0);
                            if (!mainUser.getKey().equals("")) {
                                parts[1] = mainUser.getKey();
                            }
                        }
                    } else if (parts[1].contains("{")) {
                        parts[1] = params.get(parts[1]);
                    } else if (parts[1].equals("DATA")) {
                        parts[1] = params.get("DATA");
                    } else if (parts[1].equals("FTIME")) {
                        parts[1] = ACCInfo.getInstance().getFTime();
                    } else if (parts[1].equals("CSKEY")) {
                        parts[1] = userGroup.getCurrentUser().getIDetail().CSKEY;
                    } else if (parts[1].equals("MKEY")) {
                        parts[1] = userGroup.getMKey();
                    } else if (parts[1].equals("CERT")) {
                        byte[] certBytes = CertificateUtils.getCertBytes(fragmentActivity, brokerId, userGroup.getCurrentUser().getDecodedId());
                        if (certBytes != null) {
                            String encoded = CertificateUtils.getCertType(fragmentActivity, brokerId, userGroup.getCurrentUser().getDecodedId()).equals("FSCA")
                                    ? new Base64Codec().encode(certBytes)
                                    : ByteConverter.bytesToString(certBytes);
                            try {
                                certText = URLEncoder.encode(encoded, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            parts[1] = certText;
                        } else {
                            parts[1] = "";
                        }
                    } else if (parts[1].equals("ISMID")) {
                        parts[1] = userGroup.getCurrentUser().equals(userGroup.getUser(0)) ? "Y" : "N";
                    }
                }
                result.append(parts[0]);
                result.append(parts[1]);
                startIdx = keyEnd + 1;
                delimIndex = sourceText.indexOf(2, startIdx);
                continue;
            }
            // a marker without its closing partner: keep the text around it
            result.append(sourceText.substring(startIdx, delimIndex));
            result.append(sourceText.substring(keyStart));
            startIdx = sourceText.length();
            delimIndex = sourceText.indexOf(2, startIdx);
        }
        if (startIdx < sourceText.length()) {
            result.append(sourceText.substring(startIdx));
        }
        return result.toString();
    }

    private void showAlterDialog(final String[] data) {

        final int maxQty = Integer.parseInt(data[2]) - 1;

        LayoutInflater mInflater = LayoutInflater.from(fragmentActivity);
        final View textEntryView = mInflater.inflate(LayoutIds.accounts_web_alter, null);

        String changeQty = data[0] + "\n\n" + "可變更數量:"
                + maxQty + "口" + "\n";
        TextView com1 = (TextView) textEntryView
                .findViewById(ViewIds.TV_Data);
        com1.setText(changeQty);

        String title2 = "欲減量";
        if (TPParameters.getInstance().getEASUBVOL() == 1) {
            title2 = "保留量";
        }

        ((TextView)textEntryView.findViewById(ViewIds.TV_AlterTitle)).setText(title2);

        TextView unitTv = (TextView)textEntryView.findViewById(ViewIds.TV_Unit);
        unitTv.setText("口");

        final String data2 = TradeUtility.getPrefKey("TWPD", userGroup.getCurrentUser().getDecodedId());
        final CheckBox cb4Eo = (CheckBox) textEntryView.findViewById(ViewIds.CB_TPWD);
        EditText ed5;
        if (accInfo.isLongTouchShowPw) {
            textEntryView.findViewById(ViewIds.ET_TPWD).setVisibility(
                    View.GONE);
            textEntryView.findViewById(ViewIds.et_show_mp_eye)
                    .setVisibility(View.VISIBLE);
            ed5 = (EditText) textEntryView.findViewById(ViewIds.et_show_mp);
            setupPasswordToggle(textEntryView);
        } else {
            ed5 = (EditText)textEntryView.findViewById(ViewIds.ET_TPWD);
        }

        final EditText edTPWD = ed5;

        if (brokerId.equals("ESUN"))
            edTPWD.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

        setupPasswordFields(textEntryView, data2,
                accInfo.isEOUseTPWD());

        createDialogBuilder(fragmentActivity)
                .setTitle(ACCInfo.getLabel("DIALOG_ALTER_TITLE"))
                .setView(textEntryView)
                .setPositiveButton(ACCInfo.getLabel("OK"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                boolean use7key = PrefStore.use7Key(
                                        fragmentActivity,
                                        userGroup.getCurrentUser().getDecodedId());

                                if (((TPParameters.getInstance().getTPWD() != 0 && !use7key)
                                        || TPParameters.getInstance().getCAPWD() != 0)
                                        && edTPWD.getText().length() <= 0) {

                                    messageHandler
                                            .sendMessage(messageHandler
                                                    .obtainMessage(2,
                                                            ACCInfo.getLabel("A_TPPWD_W")));

                                } else {

                                    if (TPParameters.getInstance().getTPWD() != 0
                                            && !use7key) {
                                        if (cb4Eo != null && cb4Eo.isChecked()) {
                                            PrefStore.writePreferences(fragmentActivity, data2, edTPWD.getText()
                                                    .toString().getBytes());
                                        } else {
                                            PrefStore.clearCertData(fragmentActivity, data2);
                                        }
                                    } else if (TPParameters.getInstance().getCAPWD() != 0) {

                                        if (!edTPWD.getText().toString()
                                                .equals(PrefStore.getCertId(
                                                        fragmentActivity, brokerId,
                                                        userGroup.getCurrentUser().getDecodedId()))) {

                                            messageHandler
                                                    .sendMessage(messageHandler
                                                            .obtainMessage(1,
                                                                    ACCInfo.getLabel("A_CAPWD_W")));

                                            return;
                                        } else {
                                            if (cb4Eo != null
                                                    && cb4Eo.isChecked()) {
                                                userGroup.getCurrentUser().setCaMp(edTPWD.getText()
                                                        .toString());
                                            }
                                        }
                                    }

                                    EditText ed1 = (EditText) textEntryView.findViewById(ViewIds.ET_Alter);

                                    String q1 = ed1.getText().toString().trim();
                                    String certificate = "";

                                    if (!q1.equals("")
                                            && Integer.parseInt(q1) > 0
                                            && Integer.parseInt(q1) <= maxQty) {

                                        TradeInfo tradeInfo = new TradeInfo();
                                        tradeInfo.setStockCode(data[1]);
                                        tradeInfo.setQuantity(data[2]);
                                        tradeInfo.setPrice(data[4]);
                                        tradeInfo.setMarket(data[5]);
                                        if(edTPWD!=null)
                                            tradeInfo.setPinCode(edTPWD.getText().toString().trim());

                                        if (use7key) {
                                            tradeInfo.setPinCode(ByteConverter.bytesToString(
                                                    PrefStore.readBytes(
                                                            fragmentActivity,
                                                            TradeUtility.getPrefKey(
                                                                    "TWPD",
                                                                    userGroup.getCurrentUser().getDecodedId()))));
                                        }
                                        tradeInfo.setTradeQuantity(String
                                                .valueOf(Integer.parseInt(q1)));

                                        if (TPParameters.getInstance().isCERT64()) {
                                            tradeInfo.setCertificate(CertificateLoader.fetchCertificate(
                                                    fragmentActivity, userGroup.getCurrentUser()));
                                        }

                                        tradeInfo.setOu(CertificateUtils.getOu(fragmentActivity,
                                                brokerId, userGroup.getCurrentUser().getDecodedId()));

                                        if ((userGroup.getCurrentUser().getFuturesDetail()
                                                .isNeedCA())) {

                                            if (TPParameters.getInstance()
                                                    .getRAWES() != null
                                                    && !TPParameters
                                                    .getInstance().getRAWES()
                                                    .isEmpty()) {

                                                Hashtable<String, String> rawES = TPParameters
                                                        .getInstance().getRAWES();
                                                Hashtable<String, String> esLog = TradeUtility
                                                        .getParams(fragmentActivity,
                                                                rawES,
                                                                tradeInfo, userGroup.getCurrentUser(),
                                                                brokerId, channelId,
                                                                branchNo,
                                                                deviceId, accountNo,
                                                                requestId);
                                                try {
                                                    certificate = TPParameters
                                                            .getInstance().joinES(esLog);
                                                } catch (Exception e) {
                                                    messageHandler.sendMessage(messageHandler
                                                            .obtainMessage(
                                                                    1,
                                                                    e.getMessage()));
                                                    e.printStackTrace();
                                                }

                                                if (!signAndSubmitBoolean(tradeInfo, certificate))
                                                    return;

                                            } else {
                                                OrderParams orderParams = new OrderParams();
                                                orderParams.setAccountType(userGroup.getCurrentUser()
                                                        .getNetDetail().getType());
                                                orderParams.setBid(userGroup.getCurrentUser()
                                                        .getNetDetail().getBid());
                                                orderParams.setAccountNo(userGroup.getCurrentUser()
                                                        .getNetDetail().getAc());
                                                orderParams.setUserId(userGroup.getCurrentUser()
                                                        .getDecodedId());
                                                if (brokerId.toUpperCase(Locale.US).equals("MLS")) {
                                                    orderParams.setMp(userGroup.getCurrentUser()
                                                            .getMp());
                                                    orderParams
                                                            .setStockCode(data[6]);
                                                    orderParams.setIpAddress(userGroup.getCurrentUser()
                                                            .getIp());
                                                    orderParams.setPinCode(tradeInfo.getPinCode());
                                                }
                                                OrderRequestBuilder.currentOrder = orderParams;

                                                String[] cas = OrderRequestBuilder
                                                        .buildRequests(
                                                                fragmentActivity,
                                                                brokerId,
                                                                "13",
                                                                requestId);
                                                Base64Codec b = new Base64Codec();
                                                tradeInfo.setCertSerial(CertHelper.getCertSerial(
                                                        fragmentActivity, brokerId,
                                                        userGroup.getCurrentUser().getDecodedId()));
                                                tradeInfo.setCertSubject(CertHelper
                                                        .getCertSubject(
                                                                fragmentActivity,
                                                                brokerId,
                                                                userGroup.getCurrentUser()
                                                                        .getDecodedId()));
                                                tradeInfo.setOu(CertificateUtils.getOu(
                                                        fragmentActivity, brokerId,
                                                        userGroup.getCurrentUser().getDecodedId()));

                                                if (brokerId.equals("DCN")) {
                                                    TPParameters.getInstance().setMD5(0);
                                                    tradeInfo.setCertSerial(CertHelper
                                                            .getCertSubject(
                                                                    fragmentActivity,
                                                                    brokerId,
                                                                    userGroup.getCurrentUser()
                                                                            .getDecodedId()));
                                                    tradeInfo.setCertInfo(CertHelper
                                                            .getCertSerial(fragmentActivity,
                                                                    brokerId, userGroup.getCurrentUser()
                                                                            .getDecodedId()));
                                                    tradeInfo.setSignedPayload(b
                                                            .encode(ByteConverter.stringToBytes(cas[1])));
                                                } else {
                                                    cas[0] = CertSignFacade.applyRawDecode(
                                                            tradeInfo, cas);
                                                }

                                                CertificateUtils.updateOldCaFlag(
                                                        fragmentActivity, brokerId,
                                                        userGroup.getCurrentUser().getDecodedId());

                                                try {
                                                    String signature = CertHelper.signData(
                                                            fragmentActivity, brokerId,
                                                            userGroup.getCurrentUser().getDecodedId(),
                                                            cas[0],
                                                            TPParameters.getInstance().getP7() == 1);
                                                    tradeInfo.setSignature(signature);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    DebugLog.log("S2=pid=="
                                                            + brokerId
                                                            + "\n"
                                                            + "uid=="
                                                            + userGroup.getCurrentUser()
                                                            .getDecodedId()
                                                            + "\n" + "data=="
                                                            + cas[0] + "\n"
                                                            + requestId + "\n"
                                                            + e.getMessage());
                                                    messageHandler
                                                            .sendMessage(messageHandler
                                                                    .obtainMessage(
                                                                            1,
                                                                            ACCInfo.getLabel("SNP_CASIGN_MSG")));
                                                    return;
                                                }

                                            }

                                        }

                                        String faFun = TradeRequestBuilder
                                                .buildW2702Request(
                                                        userGroup.getCurrentUser(),
                                                        tradeInfo, branchNo,
                                                        accountNo, requestId,
                                                        channelId);
                                        faFun = convertText(faFun);
                                        submitAlterRequest(faFun, null);

                                    } else {
                                        Toast.makeText(
                                                fragmentActivity,
                                                ACCInfo.getLabel("A_FIX_Q_OUT_OF_RANGE"),
                                                Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }
                        })
                .setNegativeButton(ACCInfo.getLabel("CANCEL"),
                        null).show();
    }

    private boolean handleTask(AccountService.RequestTask.AccountRequest request) {
        if(orderFrame!=null) {
            showProgress();
            return orderFrame.handleRequest(request);
        }
        return false;
    }

}
