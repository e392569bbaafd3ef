package app.plugin;

import com.drateto.securities.object.ACCInfo;

/**
 * Base that ignores put; subclasses implement the rest of StockService. The trade library's
 * product code (also the service name; set when the user switches broker), order-voice switch,
 * order-setup lists, the pending order of a deep link (its type, cleared with setUrl, and data),
 * the multi-broker switch and the voice-order telephone numbers are read from ACCInfo here, as
 * the subclass reads its other values.
 */
public abstract class EmptyStockListener implements StockService {
    @Override
    public void put(String key, String value) {
    }

    @Override
    public String getCompanyCode() {
        return ACCInfo.getInstance().getCompanyCode();
    }

    @Override
    public String getBrokerCode() {
        return ACCInfo.getInstance().getBrokerCode();
    }

    @Override
    public String getServerName() {
        return ACCInfo.getInstance().getServerName();
    }

    @Override
    public boolean isOrderVoiceOn() {
        return ACCInfo.getInstance().isOrderVoice();
    }

    @Override
    public String[] getOrderSetupFlags() {
        return ACCInfo.getInstance().getOrderSetupEnable();
    }

    @Override
    public String[] getOrderSetupDefaults() {
        return ACCInfo.getInstance().getOrderSetupDefaults();
    }

    @Override
    public String getOrderType() {
        return ACCInfo.getInstance().getUrlOrderType();
    }

    @Override
    public String[] getOrderParams() {
        return ACCInfo.getInstance().getUrlOrderData();
    }

    @Override
    public boolean isMultiBroker() {
        return ACCInfo.getInstance().isMultiSecurities();
    }

    @Override
    public String[] getOrderTels() {
        return ACCInfo.getInstance().getVoiceOrderTel();
    }

    @Override
    public String getServiceName() {
        return ACCInfo.getInstance().getServiceId();
    }

    @Override
    public void setBrokerCode(String code) {
        ACCInfo.getInstance().setTPProdID(code);
    }
}
