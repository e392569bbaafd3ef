/*
 * Holds one watched stock entry: product, user and group ids, the stock's code, name, type and
 * market type, a sound flag kept as text, an int id and three state flags. first() returns a new
 * object whose eight strings were passed through encryptStringIfEnabled, and second() decodes
 * those strings in place and returns this. The matching helpers compare key fields with exact,
 * case-sensitive String.equals, and toString prints every field in a fixed brace-delimited layout.
 */
package app.db.model;

import static android.text.TextUtils.isEmpty;
import static app.prefs2.CipherUtils.decryptString;
import static app.prefs2.CipherUtils.decryptStringIfEnabled;
import static app.prefs2.CipherUtils.encryptStringIfEnabled;

import app.model.DualValue;

public class StockRecord implements DualValue<StockRecord> {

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
    /**
     * Stored as text, starting as "false", and carried through the cipher calls like the other
     * strings rather than as a boolean.
     */
    private String soundFlag = "false";

    @Override
    public StockRecord second() {
        productId = decryptStringIfEnabled(productId);
        userId = decryptStringIfEnabled(userId);
        groupId = decryptStringIfEnabled(groupId);
        stkCode = decryptStringIfEnabled(stkCode);
        stkName = decryptStringIfEnabled(stkName);
        stkType = decryptStringIfEnabled(stkType);
        stkMarketType = decryptStringIfEnabled(stkMarketType);
        soundFlag = decryptString(soundFlag);
        return this;
    }

    @Override
    public StockRecord first() {
        StockRecord record = new StockRecord();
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
        record.soundFlag = encryptStringIfEnabled(soundFlag);
        return record;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getProductId() {
        return productId;
    }

    public String getSoundFlag() {
        return soundFlag;
    }

    public String getStkCode() {
        return stkCode;
    }

    public String getStkMarketType() {
        return stkMarketType;
    }

    public String getStkName() {
        return stkName;
    }

    public String getStkType() {
        return stkType;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Reports the deleted flag, which this class only writes when first() copies it into a new
     * object.
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Both arguments must be non-empty; example: with stored productId "p1" and userId "u1",
     * matchesKey("p1", "u1") is true, but matchesKey("", "") is false even if both stored fields
     * are empty.
     */
    public boolean matchesKey(final String productId, final String userId) {
        return !isEmpty(productId)
                && !isEmpty(userId)
                && this.productId.equals(productId)
                && this.userId.equals(userId);
    }

    /**
     * groupId is checked for emptiness first, so an empty group returns false without comparing
     * anything; otherwise the group is compared only when product and user already match.
     */
    public boolean matchesKeyAndGroup(final String productId, final String userId, final String groupId) {
        if (isEmpty(groupId)) return false;
        return matchesKey(productId, userId)
                ? this.groupId.equals(groupId)
                : false;
    }

    /**
     * Compares product, user, group and stock code only; name, type, market type, sound flag, id
     * and flags are ignored, so two entries differing only in name count as matching. A null
     * argument gives false.
     */
    public boolean matches(StockRecord another) {
        if (another == null) return false;
        return this.productId.equals(another.getProductId())
                && this.userId.equals(another.getUserId())
                && this.groupId.equals(another.getGroupId())
                && this.stkCode.equals(another.getStkCode());
    }

    public void setGroupId(final String groupId) {
        this.groupId = groupId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProductId(final String productId) {
        this.productId = productId;
    }

    public void setSoundFlag(final String soundFlag) {
        this.soundFlag = soundFlag;
    }

    public void setStkCode(final String stkCode) {
        this.stkCode = stkCode;
    }

    public void setStkMarketType(final String stkMarketType) {
        this.stkMarketType = stkMarketType;
    }

    public void setStkName(final String stkName) {
        this.stkName = stkName;
    }

    public void setStkType(final String stkType) {
        this.stkType = stkType;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "{"
                + "id:" + id
                + ",product_id:" + productId
                + ",user_id:" + userId
                + ",group_id:" + groupId
                + ",stk_code:" + stkCode
                + ",stk_name:" + stkName
                + ",stk_type:" + stkType
                + ",stk_market_type:" + stkMarketType
                + ",sound_flag:" + soundFlag
                + ",delete:" + deleted
                + ",insert:" + inserted
                + ",update:" + updated
                + "}";
    }
}
