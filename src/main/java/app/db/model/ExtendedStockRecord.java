/*
 * Holds one stock entry with product, user and group ids, stock code, name, type and market type,
 * plus descriptive text fields, and implements DualValue without any cipher step. first() builds a
 * separate object holding the same id, the three state flags and every string field, while
 * second() hands back this same instance untouched, so neither direction alters the text. No
 * string field has a default, so each is null until its setter runs, unlike StockRecord and
 * StockGroupRecord, which start their strings as "".
 */
package app.db.model;

import app.model.DualValue;

public class ExtendedStockRecord implements DualValue<ExtendedStockRecord> {

    /**
     * State flags that first() carries over to the new object; this class offers no getter or
     * setter for them, so a fresh instance keeps false in all three.
     */
    private boolean deleted = false;
    private boolean inserted = false;
    private boolean updated = false;

    /**
     * Numeric row id, written straight into the copy by first(); only a setter is offered here,
     * with no getter.
     */
    private int id;

    private String productId;
    private String userId;
    private String groupId;
    private String stkCode;
    private String stkName;
    private String stkType;
    private String stkMarketType;
    private String soundFlag;

    private String alias;

    private String region;

    private String source;

    private String category;

    private String note;

    private String memo;

    private String tag;

    /**
     * Like every string field here, sortKey is stored exactly as given: no trimming, null check or
     * validation happens in the setter, and first() copies it as-is.
     */
    private String sortKey;

    public void setStkType(String stkType) {
        this.stkType = stkType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStkCode(String stkCode) {
        this.stkCode = stkCode;
    }

    public void setSoundFlag(String soundFlag) {
        this.soundFlag = soundFlag;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setStkName(String stkName) {
        this.stkName = stkName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public ExtendedStockRecord second() {
        return this;
    }

    @Override
    public ExtendedStockRecord first() {
        ExtendedStockRecord record = new ExtendedStockRecord();
        record.id = id;
        record.deleted = deleted;
        record.inserted = inserted;
        record.updated = updated;

        // copy fields unchanged, without encryption
        record.setProductId(productId);
        record.setAlias(alias);
        record.setRegion(region);
        record.setSource(source);
        record.setCategory(category);
        record.setStkMarketType(stkMarketType);
        record.setStkType(stkType);
        record.setMemo(memo);
        record.setGroupId(groupId);
        record.setUserId(userId);
        record.setStkCode(stkCode);
        record.setSoundFlag(soundFlag);
        record.setNote(note);
        record.setStkName(stkName);
        record.setTag(tag);
        record.setSortKey(sortKey);

        return record;
    }

    public String getProductId() {
        return productId;
    }

    public String getAlias() {
        return alias;
    }

    public String getCategory() {
        return category;
    }

    public String getRegion() {
        return region;
    }

    public String getSource() {
        return source;
    }

    public String getStkMarketType() {
        return stkMarketType;
    }

    public String getStkType() {
        return stkType;
    }

    public String getMemo() {
        return memo;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUserId() {
        return userId;
    }

    public String getStkCode() {
        return stkCode;
    }

    public String getSoundFlag() {
        return soundFlag;
    }

    public String getNote() {
        return note;
    }

    public String getStkName() {
        return stkName;
    }

    public String getTag() {
        return tag;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStkMarketType(String stkMarketType) {
        this.stkMarketType = stkMarketType;
    }

}
