/*
 * Holds the fields shared by every list entry. Gson maps them from short JSON keys, and
 * PagedResult.parseFrom also sets them directly; the class also builds the entry's display label.
 */
package pagedata;

import com.google.gson.annotations.SerializedName;

public abstract class BaseItem implements BannerImages {

    @SerializedName("idx")
    public String index = "";

    @SerializedName("id")
    public String itemId = "";

    @SerializedName("n")
    public String name = "";

    @SerializedName("c1")
    public String category = "";

    @Override
    public String getDisplayText() {
        // For an index of "7" and a name of "Alpha", the label is "07 Alpha".
        return getIndexText() + " " + name;
    }

    protected String getIndexText() {
        // A one-character index is padded to two characters, and longer indexes pass through
        // unchanged, so "7" becomes "07" and "12" stays "12".
        if (this.index.length() < 2) {
            return "0" + this.index;
        }
        return index;
    }
}
