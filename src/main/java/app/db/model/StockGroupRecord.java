/*
 * Holds one stock-to-group entry keyed by product, user and group ids with the stock's code, name,
 * type and market type, an int id and three state flags. first() returns a new object with all
 * seven strings passed through encryptStringIfEnabled and id and flags copied; second() replaces
 * the same seven strings on this instance with decryptStringIfEnabled results and returns it.
 * Every string field starts as "" rather than null, so an unset field reaches the cipher calls as
 * an empty string.
 */
package app.db.model;

import static app.prefs2.CipherUtils.decryptStringIfEnabled;
import static app.prefs2.CipherUtils.encryptStringIfEnabled;

import app.model.DualValue;

public class StockGroupRecord implements DualValue<StockGroupRecord> {

    /**
     * State flags that first() copies to the new object; no other method in this class sets or
     * reads them.
     */
    private boolean deleted = false;
    private boolean inserted = false;
    private boolean updated = false;
    private int id;
    private String productId = "";
    private String userId = "";
    private String groupId = "";
    private String stkCode = "";
    private String stkName = "";
    private String stkType = "";
    private String stkMarketType = "";

    @Override
    public StockGroupRecord second() {
        productId = decryptStringIfEnabled(productId);
        userId = decryptStringIfEnabled(userId);
        groupId = decryptStringIfEnabled(groupId);
        stkCode = decryptStringIfEnabled(stkCode);
        stkName = decryptStringIfEnabled(stkName);
        stkType = decryptStringIfEnabled(stkType);
        stkMarketType = decryptStringIfEnabled(stkMarketType);
        return this;
    }

    @Override
    public StockGroupRecord first() {
        StockGroupRecord record = new StockGroupRecord();
        record.id = id;
        record.deleted = deleted;
        record.inserted = inserted;
        record.updated = updated;
        record.productId = encryptStringIfEnabled(productId);
        record.userId = encryptStringIfEnabled(userId);
        record.groupId = encryptStringIfEnabled(groupId);
        record.stkCode = encryptStringIfEnabled(stkCode);
        record.stkName = encryptStringIfEnabled(stkName);
        record.stkType = encryptStringIfEnabled(stkType);
        record.stkMarketType = encryptStringIfEnabled(stkMarketType);
        return record;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getId() {
        return id;
    }

    public String getStkType() {
        return stkType;
    }

    public String getStkName() {
        return stkName;
    }

    public String getStkMarketType() {
        return stkMarketType;
    }

    public String getProductId() {
        return productId;
    }

    public String getStkCode() {
        return stkCode;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Setters accept any value, including null, which replaces the empty-string default and is
     * then what the cipher calls receive.
     */
    public void setGroupId(final String groupId) {
        this.groupId = groupId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStkType(final String stkType) {
        this.stkType = stkType;
    }

    public void setStkName(final String stkName) {
        this.stkName = stkName;
    }

    public void setStkMarketType(final String stkMarketType) {
        this.stkMarketType = stkMarketType;
    }

    public void setProductId(final String productId) {
        this.productId = productId;
    }

    public void setStkCode(final String stkCode) {
        this.stkCode = stkCode;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }
}
