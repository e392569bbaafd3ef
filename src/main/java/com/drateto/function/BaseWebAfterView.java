/*
 * Loads a server-supplied function page for a stock screen and hands the result to subclasses to
 * store and render. The function identity (item, name, id, stock id, query type) comes from the
 * config bundle on first creation and from saved state after recreation. Once the activity exists
 * and the "S" connection is up, a progress overlay is shown and either an Rdx query (VIP users) or
 * a trade-detail query is sent. A good reply goes to saveResponse, then readLstFile loads
 * "<functionItem>.lst"; if that yields text, the base URL is set and a handler message triggers
 * showLocalPage. Each failure branch instead shows a toast from layoutProperties and dismisses the
 * progress overlay.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.net.Message2;
import app.net.NetworkManager;
import app.net.PacketCodec2;
import app.net.Listener;
import app.net.TelegramResponse;
import app.telegram.QueryBuilder;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.ToastUtil;

import java.util.HashMap;

/**
 * Subclasses supply storage, list-file reading and rendering through the three abstract hooks,
 * while this class decides when they are called and in what order.
 */
public abstract class BaseWebAfterView extends BaseStockFragment {

    private final boolean isOfflineMode = false;
    private final String logTag = "BaseWebAferView";
    /**
     * Stays null until a reply succeeds and the list file is read; only the response handlers
     * assign it, through setBaseUrl.
     */
    private String baseUrl;
    /**
     * Defers rendering from the network listener to the thread that constructed the fragment.
     */
    private Handler handler;
    protected String functionId;
    protected String functionItem, functionName;
    protected final String mimeType = "text/html";
    protected final String encoding = "utf-8";
    protected HashMap<String, String> params = new HashMap<String, String>();
    protected String queryType = "";
    protected String stockId = "";
    /**
     * Written by the listener callback and read later by the handler callback, so it carries the
     * page text between the two threads of control.
     */
    protected String lstContent;

    public BaseWebAfterView() {
        super();

        // A Handler built with only a Callback binds to the Looper of the constructing thread, so
        // showLocalPage and dismissProgressDialog run there whichever thread delivers the listener
        // callback. The message's what value is ignored.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Reads lstContent when the message is handled, so it renders whatever the latest
                // successful reply stored.
                showLocalPage(lstContent);
                functionHost.dismissProgressDialog();
                return true;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate ("functionID", "stkID", "type");
        // renaming either side loses the values after recreation.
        outState.putString("functionItem", functionItem);
        outState.putString("functionName", functionName);
        outState.putString("functionID", functionId);
        outState.putString("stkID", stockId);
        outState.putString("type", queryType);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the "S" connection is down, nothing is requested and no progress overlay is shown
        // by this class.
        if (NetworkManager.getInstance().isConnected("S")) {
            // The overlay is raised before the request so each completion branch of the listener
            // can dismiss it.
            functionHost.showFullScreenProgress(null);

            requestFunctionPage(stockId, queryType, functionId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence, so the values survive recreation; the config bundle is
        // consulted only on a fresh creation.
        if (savedInstanceState != null) {
            functionItem = savedInstanceState.getString("functionItem");
            functionName = savedInstanceState.getString("functionName");
            functionId = savedInstanceState.getString("functionID");
            stockId = savedInstanceState.getString("stkID");
            queryType = savedInstanceState.getString("type");
        } else {
            functionItem = configBundle.getString("functionItem");
            functionName = configBundle.getString("functionName");
            functionId = configBundle.getString("functionID");
            stockId = configBundle.getString("stkID");
            // Only the type is read with an empty-string fallback; the other keys have none.
            queryType = configBundle.getString("type", "");
        }
    }

    /**
     * Called through the handler with the text returned by readLstFile, after getBaseUrl has been
     * set.
     */
    protected abstract void showLocalPage(String filePath);

    /**
     * A null return is treated as failure: the GetLstError toast is shown and nothing is rendered.
     */
    protected abstract String readLstFile(String lstFileName);

    /**
     * Called on every successful reply, before readLstFile, with the reply body as a string.
     */
    protected abstract void saveResponse(String content);

    /**
     * Returns null until the first successful load.
     */
    protected String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The functionId parameter shadows the field, so reassigning it in the VIP branch leaves the
     * field unchanged. The branch is chosen by CommonInfo.isVip at call time.
     */
    protected void requestFunctionPage(String id, String type, String functionId) {
        if (CommonInfo.isVip()){
            // Translates the function ID into a query string; an unmatched ID yields the
            // empty-name query.
            functionId = resolveFunctionKey(functionId);
            handleResultCode(PublishTelegram.getInstance().sendRdxGetQuery(functionId, new Listener() {
                @Override
                public void onMessage(TelegramResponse response) {
                    // Success needs both codes to be zero and a non-null body; any other
                    // combination falls to the GetStockInfoError toast.
                    if (response.errorCode == 0 && response.resultCode == 0 && response.content != null) {
                        saveResponse(response.content);
                        // The file name is derived by appending ".lst": functionItem "abc" gives
                        // "abc.lst", and a null functionItem gives "null.lst" under Java string
                        // concatenation.
                        lstContent = readLstFile(functionItem + ".lst");
                        if (lstContent == null) {
                            // The "[M0]" placeholder in the message is replaced by functionItem,
                            // so for "abc" the toast names "abc".
                            ToastUtil.showMessage(activity, layoutProperties.getProperty("GetLstError").replace("[M0]", functionItem));
                            functionHost.dismissProgressDialog();
                        } else {
                            setBaseUrl(("file://" + activity.getFilesDir().getPath() + "/web/"));

                            // Rendering and dismissal of the overlay are both done in the handler
                            // callback.
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        ToastUtil.showMessage(activity, layoutProperties.getProperty("GetStockInfoError"));
                        functionHost.dismissProgressDialog();
                    }
                }
                @Override
                public void onDisconnect() {
                    // A disconnect reports a timeout rather than an error and also dismisses the
                    // overlay.
                    ToastUtil.showMessage(activity, layoutProperties.getProperty("GetStockInfoTimeout"));
                    functionHost.dismissProgressDialog();
                }
            }));
        }else {
            // The non-VIP path passes functionId untranslated and replaces a null stock id with an
            // empty string.
            handleResultCode(PublishTelegram.getInstance().sendQuery(
                    "S",
                    QueryBuilder.getInstance().buildTradeDetail(
                            id == null
                                    ? ""
                                    : id,
                            type,
                            "00000000000000",
                            "",
                            functionId,
                            "Y"),
                    "TDATA",
                    new Listener() {
                        @Override
                        public void onMessage(TelegramResponse response) {
                            // Unlike the VIP branch, this one checks rawData and decodes it with
                            // PacketCodec2.decodeString before saving.
                            if (response.errorCode == 0 && response.resultCode == 0 && response.rawData != null) {
                                saveResponse(PacketCodec2.decodeString(response.rawData));
                                // From here the flow mirrors the VIP branch step for step, so a
                                // change to one branch likely needs the same change in the other.
                                lstContent = readLstFile(functionItem + ".lst");
                                if (lstContent == null) {
                                    ToastUtil.showMessage(activity, layoutProperties.getProperty("GetLstError").replace("[M0]", functionItem));
                                    functionHost.dismissProgressDialog();
                                } else {
                                    setBaseUrl(("file://" + activity.getFilesDir().getPath() + "/web/"));

                                    handler.sendEmptyMessage(0);
                                }
                            } else {
                                ToastUtil.showMessage(activity, layoutProperties.getProperty("GetStockInfoError"));
                                functionHost.dismissProgressDialog();
                            }
                        }

                        @Override
                        public void onDisconnect() {
                            ToastUtil.showMessage(activity, layoutProperties.getProperty("GetStockInfoTimeout"));
                            functionHost.dismissProgressDialog();
                        }
                    }, Message2.counter));
        }
    }

    // Maps a function ID to its query; unknown IDs get a query with an empty name.
    private String resolveFunctionKey(String functionKey){
            // Each branch compares the property value, not the key name, against functionKey in
            // order, so if two properties share a value the earlier branch wins.
            if (stringProperties.getProperty("AHD_1_11").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADTwAnaly");
            } else if (stringProperties.getProperty("AHD_1_12").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADRank1");
            } else if (stringProperties.getProperty("AHD_1_13").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADCorpRank");
            } else if (stringProperties.getProperty("AHD_1_14").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADCorpHold");
            } else if (stringProperties.getProperty("AHD_1_15").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADLoanMkt");
            } else if (stringProperties.getProperty("AHD_1_16").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADLoanRank");
            } else if (stringProperties.getProperty("AHD_1_17").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADCorpPK");
            } else if (stringProperties.getProperty("AHD_1_18").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADRank10");
            } else if (stringProperties.getProperty("AHD_2_19").equals(functionKey)) {
                // These four IDs build a cross query with the index "1" to "4" instead of a named
                // query.
                return QueryBuilder.getInstance().buildCrossQuery("1");
            } else if (stringProperties.getProperty("AHD_2_20").equals(functionKey)) {
                return QueryBuilder.getInstance().buildCrossQuery("2");
            } else if (stringProperties.getProperty("AHD_2_21").equals(functionKey)) {
                return QueryBuilder.getInstance().buildCrossQuery("3");
            } else if (stringProperties.getProperty("AHD_2_22").equals(functionKey)) {
                return QueryBuilder.getInstance().buildCrossQuery("4");
            } else if (stringProperties.getProperty("AHD_2_23").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADPeRatio");
            } else if (stringProperties.getProperty("AHD_2_24").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADNetRatio");
            } else if (stringProperties.getProperty("AHD_2_25").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADRateRatio");
            } else if (stringProperties.getProperty("AHD_2_26").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADToRatio");
            } else if (stringProperties.getProperty("AHD_4_27").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADJornal");
            } else if (stringProperties.getProperty("AHD_4_28").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADStkRemark");
            } else if (stringProperties.getProperty("AHD_4_29").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADShrTribt");
            } else if (stringProperties.getProperty("AHD_4_30").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADShrMtg");
            } else if (stringProperties.getProperty("AHD_4_31").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADApply");
            } else if (stringProperties.getProperty("AHD_4_32").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADTransfer");
            } else if (stringProperties.getProperty("AHD_4_33").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADPledge");
            } else if (stringProperties.getProperty("AHD_4_34").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADTreasury");
            } else if (stringProperties.getProperty("AHD_3_35").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADFutCorp");
            } else if (stringProperties.getProperty("AHD_3_36").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADFutTrader");
            } else if (stringProperties.getProperty("AHD_3_37").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADOptCorp");
            } else if (stringProperties.getProperty("AHD_3_38").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADOptTrader");
            } else if (stringProperties.getProperty("AHD_3_40").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADFutOptOI");
            } else if (stringProperties.getProperty("AHD_3_41").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADFORes");
            } else if (stringProperties.getProperty("NSW_1_40").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADTShortBull");
            } else if (stringProperties.getProperty("NSW_1_41").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADTShortBear");
            } else if (stringProperties.getProperty("NSW_1_42").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADTBullback");
            } else if (stringProperties.getProperty("NSW_1_43").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADTBRebound");
            } else if (stringProperties.getProperty("NSW_1_44").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADTLongBull");
            } else if (stringProperties.getProperty("NSW_1_45").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADTLongBear");
            } else if (stringProperties.getProperty("NSW_2_46").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADFinAllBlue");
            } else if (stringProperties.getProperty("NSW_2_47").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADFinMBlue");
            } else if (stringProperties.getProperty("NSW_2_48").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADFinRWarn");
            } else if (stringProperties.getProperty("NSW_2_49").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADFinOBlue");
            } else if (stringProperties.getProperty("NSW_2_50").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADFinOStrong");
            } else if (stringProperties.getProperty("NSW_2_51").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADFinRBlue");
            } else if (stringProperties.getProperty("NSW_2_52").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADFinEpsRank");
            } else if (stringProperties.getProperty("NSW_2_53").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADFinNetRank");
            } else if (stringProperties.getProperty("NSW_2_54").equals(functionKey)) {
                return QueryBuilder.getInstance().withQuery("ADFinLowerNet");
            } else {
                return QueryBuilder.getInstance().withQuery("");
            }
        }

    /**
     * Private so that only a successful response path sets the base URL.
     */
    private void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
