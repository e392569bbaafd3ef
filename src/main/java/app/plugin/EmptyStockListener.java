package app.plugin;

import com.drateto.securities.object.ACCInfo;

/**
 * Base that ignores put; subclasses implement the rest of StockService. The pending order data of
 * a deep link, the multi-broker switch and the service name (the trade product code, checked
 * against "MTK") are read from ACCInfo here, as the subclass reads its other values; the kept
 * IP-server ids (the IPX map, read back through getHistory) are replaced here too.
 */
public abstract class EmptyStockListener implements StockService {
    @Override
    public void put(String key, String value) {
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
    public String getServiceName() {
        return ACCInfo.getInstance().getServiceId();
    }

    @Override
    public void setPreferredServerIds(String[] ids) {
        ACCInfo.getInstance().setIpxMap(ids);
    }
}
