/*
 * Gson maps a reply into a title and a list of records whose sixteen fields are all strings. The
 * field names (detailA to detailP) say nothing about their content. Each getter returns the field
 * whose annotation key matches the getter's own name, so the annotations are the only reliable
 * guide when adding or renaming fields.
 */
package pagedata;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The realized-profit list reply, filled by Gson: {"fusn": ..., "item": [{...}, ...]}. No
 * constructor or setter assigns title or items, so both stay null when the reply lacks them.
 */
public class ItemPage {

    /**
     * The list holds ItemDetail records in the order they appear in the reply's "item" array.
     */
    @SerializedName("item")
    private List<ItemDetail> items;

    @SerializedName("fusn")
    private String title;

    public String getTitle() {
        return title;
    }

    public List<ItemDetail> getItems() {
        return items;
    }

    /**
     * One realized record: sixteen string fields under the reply's keys, each read only through
     * its getter and null when the record lacks the key.
     */
    public static class ItemDetail {

        /**
         * The field letters follow the alphabetical order of the keys, from buyDate as detailA to
         * sellUnit as detailP, so a new key inserted alphabetically would not match the existing
         * letters.
         */
        @SerializedName("buyDate")
        private String detailA;
        @SerializedName("buyFee")
        private String detailB;
        @SerializedName("buyPrice")
        private String detailC;
        @SerializedName("buyUnit")
        private String detailD;
        @SerializedName("companyID")
        private String detailE;
        @SerializedName("companyName")
        private String detailF;
        @SerializedName("currency")
        private String detailG;
        @SerializedName("fundID")
        private String detailH;
        @SerializedName("fundName")
        private String detailI;
        @SerializedName("gainLost")
        private String detailJ;
        @SerializedName("idx")
        private String detailK;
        @SerializedName("reward")
        private String detailL;
        @SerializedName("sellDate")
        private String detailM;
        @SerializedName("sellFee")
        private String detailN;
        @SerializedName("sellPrice")
        private String detailO;
        @SerializedName("sellUnit")
        private String detailP;

        /**
         * The getters are not in field order; pair each getter with a field by its annotation key,
         * for example getCompanyID returns detailE, which is mapped from "companyID".
         */
        public String getCompanyID() {
            return detailE;
        }

        /**
         * Prices, fees, units and gain/loss all arrive as strings, so callers parse them
         * themselves; Gson stores a JSON number for these keys as its text.
         */
        public String getBuyPrice() {
            return detailC;
        }

        public String getBuyDate() {
            return detailA;
        }

        public String getCurrency() {
            return detailG;
        }

        public String getFundName() {
            return detailI;
        }

        public String getBuyUnit() {
            return detailD;
        }

        public String getReward() {
            return detailL;
        }

        public String getFundID() {
            return detailH;
        }

        public String getSellPrice() {
            return detailO;
        }

        public String getIdx() {
            return detailK;
        }

        public String getSellFee() {
            return detailN;
        }

        public String getBuyFee() {
            return detailB;
        }

        public String getSellDate() {
            return detailM;
        }

        public String getSellUnit() {
            return detailP;
        }

        public String getCompanyName() {
            return detailF;
        }

        public String getGainLost() {
            return detailJ;
        }

    }

}
