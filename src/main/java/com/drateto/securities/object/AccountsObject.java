/*
 * Holds the data of one account page: tables of account rows, page strings such as caption, CSS,
 * HTML and messages, reload settings, two button groups, a table from link code to command, and
 * keyed sub-tables. Callers fill it through setters, parseButtons or parseWebButtons, putParam and
 * putSubList, and read it back through getters, several of which are aliases that return the same
 * field. The object moves between components in three ways: Java serialization, a Parcel whose
 * read order in the Parcel constructor must match writeToParcel field for field, and a Bundle
 * keyed by field names through toBundle and restoreFromBundle. The fields declared after the main
 * methods are kept apart from the first set and are not written by the Parcel or Bundle paths.
 */
package com.drateto.securities.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.util.BundleUtils;
import app.util.ParcelHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Java serialization covers every non-transient field, including the fields declared near the end.
 * The Parcel and Bundle paths cover only the subsets they name explicitly.
 */
public class AccountsObject implements Serializable, Parcelable {

    /**
     * A fixed id lets Java deserialization accept streams written before compatible changes to the
     * class. Changing it makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 7313758132825851458L;

    /**
     * Created eagerly, so a default-constructed object never returns null from
     * getAccountMenuHelper. The Parcel and Bundle paths replace it with whatever was stored, and
     * the Bundle path gives null when the key is absent.
     */
    private AccountMenuHelper mAccountMenuHelper = new AccountMenuHelper();
    /**
     * Maps a link code to its command. It stays null until the first setLinkFunc call, and it
     * never holds a null value because setLinkFunc turns a null command into "".
     */
    private Hashtable<String, String> Link_Func = null;

    /**
     * Each table is a matrix of rows and stays null until set. getListByName picks among these
     * tables by their names.
     */
    private String[][] LIST;
    private String[][] NLIST;
    private String[][] NFOLIST;
    private String[][] NGLIST;
    private String[][] NELIST;
    private String[][] TLIST;
    private String[][] FOLIST;
    private String[][] GLIST;
    private String[][] ELIST;
    /**
     * Tables keyed by command. It is created lazily by putSubList and read through getSubList and
     * getSubListElements.
     */
    private Hashtable<String, String[][]> SUBLIST;
    private String[][] STKLIST;
    private String[][] BTN;
    private String[][] RBTN;
    private String[][] MENU;
    private String[][] FUND;
    private String[][] HKSTK;
    private String[][] TGLIST;
    private String[][] ILIST;
    private String[][] TILIST;
    private String[][] TFOLIST;
    private String[][] TELIST;

    private String CAP;
    private String CSS;
    /**
     * Public and set directly by callers. Only Java serialization keeps it; the Parcel and Bundle
     * paths do not.
     */
    public String PWCENTER;
    private String CODE;
    private String HTML;
    private String AGREESIGN;
    private String MSG;
    private String MSGACT;
    private String PTN;
    private String DATA;
    private String NEWPAGE;
    private String RELOAD;
    private String ACCInfo;
    private String TCOMMAND;
    private String[] DLG;
    private String HOLDFLAG;
    /**
     * These defaults hold only for the no-argument constructor. restoreFromBundle reads SHOWTYPE
     * with Bundle.getInt, which yields 0 rather than 99 when the key is absent.
     */
    private String IBT = "";
    private int SHOWTYPE = 99;
    private String STKLST;

    private String VART;
    private String VARB;
    private String ARELOAD;
    private String ARELOADURL;
    private String ARELOADSCRIPT;
    private String URL;
    private String URLMODE;
    private String DLGMODE;

    /**
     * Both groups must be ArrayList instances, because toBundle casts them to ArrayList. Every
     * assignment shown, including the Parcel and Bundle restores, produces an ArrayList.
     */
    private List<WebButton> mWebButtonGroup = new ArrayList<>();
    private List<WebButton> mWebRBtnGroup = new ArrayList<>();

    /**
     * RELOADSEC is kept as text and MSGACTSECS as a number. MSGACTSECS keeps 100 unless
     * setMsgActSecs receives a non-empty string.
     */
    private String RELOADSEC = "2500";
    private int MSGACTSECS = 100;

    /**
     * Public flags derived by setVarT and setVarB from whether the text is empty. They are
     * persisted on their own, so a restored object keeps the flags even where the text would say
     * otherwise.
     */
    public boolean showVarOnTop = false;
    public boolean showVarOnBottom = false;

    /**
     * Written only by their setters and not persisted by the Parcel or Bundle paths.
     */
    private boolean isList;
    private boolean isMenu;
    private boolean isStkList;
    private boolean isHtml;
    private boolean isPtn;


    /**
     * Android rebuilds instances from a Parcel through this field. It delegates to the Parcel
     * constructor, so that constructor's read order is the one that counts.
     */
    public static final Parcelable.Creator<AccountsObject> CREATOR = new Parcelable.Creator<AccountsObject>() {

        public AccountsObject createFromParcel(Parcel source) {
            return new AccountsObject(source);
        }

        public AccountsObject[] newArray(int size) {
            return new AccountsObject[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Inserting, removing or
     * reordering a read here without the same change there shifts every later value and corrupts
     * the object.
     */
    public AccountsObject(Parcel source) {
        // The helper's own class loader is passed so that its Parcelable creator can be found when
        // the Parcel is read in another component.
        mAccountMenuHelper = source.readParcelable(AccountMenuHelper.class.getClassLoader());
        Link_Func = ParcelHelper.readStringHashtable(source, String.class, String.class);
        // Both lists come back as new ArrayLists. If null was written, they come back null.
        mWebButtonGroup = source.createTypedArrayList(WebButton.CREATOR);
        mWebRBtnGroup = source.createTypedArrayList(WebButton.CREATOR);

        LIST = ParcelHelper.readStringArrayMatrix(source);
        NLIST = ParcelHelper.readStringArrayMatrix(source);
        NFOLIST = ParcelHelper.readStringArrayMatrix(source);
        NGLIST = ParcelHelper.readStringArrayMatrix(source);
        NELIST = ParcelHelper.readStringArrayMatrix(source);
        TLIST = ParcelHelper.readStringArrayMatrix(source);
        FOLIST = ParcelHelper.readStringArrayMatrix(source);
        GLIST = ParcelHelper.readStringArrayMatrix(source);
        ELIST = ParcelHelper.readStringArrayMatrix(source);
        // SUBLIST sits between ELIST and STKLIST in both directions. Its key and value types are
        // given so that ParcelHelper can rebuild the table.
        SUBLIST = ParcelHelper.readStringArrayMatrixHashtable(source, String.class, String.class);
        STKLIST = ParcelHelper.readStringArrayMatrix(source);
        BTN = ParcelHelper.readStringArrayMatrix(source);
        MENU = ParcelHelper.readStringArrayMatrix(source);
        FUND = ParcelHelper.readStringArrayMatrix(source);
        HKSTK = ParcelHelper.readStringArrayMatrix(source);
        TGLIST = ParcelHelper.readStringArrayMatrix(source);
        ILIST = ParcelHelper.readStringArrayMatrix(source);
        TILIST = ParcelHelper.readStringArrayMatrix(source);
        TFOLIST = ParcelHelper.readStringArrayMatrix(source);
        TELIST = ParcelHelper.readStringArrayMatrix(source);

        CAP = source.readString();
        CSS = source.readString();

        CODE = source.readString();
        HTML = source.readString();
        AGREESIGN = source.readString();
        MSG = source.readString();
        MSGACT = source.readString();
        PTN = source.readString();
        DATA = source.readString();
        NEWPAGE = source.readString();
        RELOAD = source.readString();
        ACCInfo = source.readString();
        TCOMMAND = source.readString();
        // Returns null when writeToParcel wrote a null DLG, so getDlg can return null after a
        // restore.
        DLG = source.createStringArray();

        SHOWTYPE = source.readInt();
        STKLST = source.readString();

        VART = source.readString();
        VARB = source.readString();
        ARELOAD = source.readString();
        ARELOADURL = source.readString();
        ARELOADSCRIPT = source.readString();
        URL = source.readString();
        URLMODE = source.readString();
        IBT = source.readString();

        RELOADSEC = source.readString();
        MSGACTSECS = source.readInt();

        DLGMODE = source.readString();
        // readValue returns a Boolean object and the cast unboxes it. This matches writeValue in
        // writeToParcel, which boxed the primitive.
        showVarOnTop = (boolean) source.readValue(Boolean.class.getClassLoader());
        showVarOnBottom = (boolean) source.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Leaves the field defaults in place: empty button groups, a fresh menu helper, IBT "",
     * SHOWTYPE 99, RELOADSEC "2500" and MSGACTSECS 100.
     */
    public AccountsObject() {

    }

    /**
     * Returns false for a null or empty key and whenever the table has not been created. Otherwise
     * the result is plain key membership.
     */
    public boolean hasLinkFunc(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (Link_Func != null && Link_Func.containsKey(key)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hands out the live table, not a copy, and the result is null if no link has been set yet.
     */
    public Hashtable<String, String> getLinkFunc() {
        return Link_Func;
    }

    public void setHoldFlag(String holdFlag) {
        HOLDFLAG = holdFlag;
    }

    public String getHoldFlag() {
        return HOLDFLAG;
    }

    public String[][] getBtn() {
        return BTN;
    }

    public void setBtn(String[][] btn) {
        this.BTN = btn;
    }

    public String[][] getMenu() {
        return MENU;
    }

    public void setMenu(String[][] menu) {
        this.MENU = menu;
    }

    public String getUrl() {
        return URL;
    }

    public void setUrl(String url) {
        this.URL = url;
    }

    public String getStkLst() {
        return STKLST;
    }

    public void setStkLst(String stkLst) {
        this.STKLST = stkLst;
    }

    /**
     * A null, empty or whitespace-only code is ignored, so the table is never created for it. The
     * code is stored untrimmed, so " A" and "A" are separate keys. A repeated code replaces the
     * earlier command.
     */
    public void setLinkFunc(String meth, String dest) {
        if (meth == null || meth.trim().equals("")) {
            return;
        }

        if (Link_Func == null) {
            Link_Func = new Hashtable<>();
        }

        // Hashtable rejects null values with a NullPointerException, so a missing command is
        // stored as "".
        if (dest == null) {
            dest = "";
        }

        Link_Func.put(meth, dest);
    }

    public AccountMenuHelper getAccountMenuHelper() {
        return mAccountMenuHelper;
    }

    public String getCode() {
        return CODE;
    }

    public void setCode(String code) {
        this.CODE = code;
    }

    public String getUrlMode() {
        return URLMODE;
    }

    public void setUrlMode(String urlMode) {
        this.URLMODE = urlMode;
    }

    public String[][] getList() {
        return LIST;
    }

    /**
     * Hashtable rejects a null key or a null array with a NullPointerException. A repeated key
     * replaces the earlier table.
     */
    public void putSubList(String key, String[][] array) {
        if (SUBLIST == null) {
            SUBLIST = new Hashtable<>();
        }
        SUBLIST.put(key, array);
    }

    /**
     * Null becomes "" so that callers can concatenate the result without a null check. getHtml and
     * getCap follow the same rule.
     */
    public String getCss() {
        return CSS == null ? "" : CSS;
    }

    public void setCss(String css) {
        this.CSS = css;
    }

    /**
     * The flag picks the group: true appends to the right-hand group, false to the left. Existing
     * entries are kept, so repeated calls accumulate buttons.
     */
    public void addWebButton(WebButton button, boolean isRbtn) {
        if (isRbtn) {
            mWebRBtnGroup.add(button);
        } else {
            mWebButtonGroup.add(button);
        }
    }

    /**
     * Falls back to a new empty list when a Parcel or Bundle restore left the group null. Anything
     * added to that fallback list is not kept by this object.
     */
    public List<WebButton> getWebButtonGroup() {
        return mWebButtonGroup == null ? new ArrayList<>() : mWebButtonGroup;
    }

    public String[][] getTelist() {
        return TELIST;
    }

    public void setTelist(String[][] telist) {
        this.TELIST = telist;
    }

    public String getData() {
        return DATA;
    }

    public void setData(String data) {
        this.DATA = data;
    }

    public String getReloadSec() {
        return RELOADSEC;
    }

    public void setReloadSec(String secs) {
        this.RELOADSEC = secs;
    }

    public String[][] getTfoList() {
        return TFOLIST;
    }

    public void setTfoList(String[][] tfolist) {
        this.TFOLIST = tfolist;
    }

    public String[] getDlg() {
        return DLG;
    }

    public void setDlg(String[] dlg) {
        this.DLG = dlg;
    }

    public String[][] getTgList() {
        return TGLIST;
    }

    public void setTgList(String[][] tglist) {
        this.TGLIST = tglist;
    }

    public String getDlgMode() {
        return DLGMODE;
    }

    public void setDlgMode(String dlgMode) {
        this.DLGMODE = dlgMode;
    }

    public String[][] getStkList() {
        return STKLIST;
    }

    public List<WebButton> getWebRBtnGroup() {
        return mWebRBtnGroup == null ? new ArrayList<>() : mWebRBtnGroup;
    }

    public void setStkList(String[][] stklist) {
        this.STKLIST = stklist;
    }

    public String[][] getTiList() {
        return TILIST;
    }

    public void setTiList(String[][] tilist) {
        this.TILIST = tilist;
    }

    public String[][] getEList() {
        return ELIST;
    }

    public void setEList(String[][] elist) {
        this.ELIST = elist;
    }

    public String getAreload() {
        return ARELOAD;
    }

    public void setAreload(String areload) {
        this.ARELOAD = areload;
    }

    public String[][] getHkStk() {
        return HKSTK;
    }

    public void setHkStk(String[][] hkstk) {
        this.HKSTK = hkstk;
    }

    public String getAreloadScript() {
        return ARELOADSCRIPT;
    }

    public void setAreloadScript(String areloadScript) {
        this.ARELOADSCRIPT = areloadScript;
    }

    public String getAreloadUrl() {
        return ARELOADURL;
    }

    public void setAreloadUrl(String areloadUrl) {
        this.ARELOADURL = areloadUrl;
    }

    public String[][] getIList() {
        return ILIST;
    }

    public void setIList(String[][] ilist) {
        this.ILIST = ilist;
    }

    public String getHtml() {
        return HTML == null ? "" : HTML;
    }

    public void setHtml(String html) {
        this.HTML = html;
    }

    /**
     * True only when the table exists and holds at least one entry.
     */
    public boolean hasSubList() {
        if (SUBLIST != null && SUBLIST.size() > 0) {
            return true;
        }
        return false;
    }

    public String getMsg() {
        return MSG;
    }

    public void setMsg(String msg) {
        this.MSG = msg;
    }

    public void setNeList(String[][] nelist) {
        this.NELIST = nelist;
    }

    /**
     * Any non-empty text sets the bottom flag, and null or "" clears it. setVarT does the same for
     * the top flag.
     */
    public void setVarB(String varb) {
        this.VARB = varb;
        showVarOnBottom = !TextUtils.isEmpty(varb);
    }

    public String getMsgAct() {
        return MSGACT;
    }

    public void setMsgAct(String msgAct) {
        this.MSGACT = msgAct;
    }

    public String[][] getNeList() {
        return NELIST;
    }

    public void setNfoList(String[][] nfolist) {
        this.NFOLIST = nfolist;
    }

    public void setVarT(String vart) {
        this.VART = vart;
        showVarOnTop = !TextUtils.isEmpty(vart);
    }

    /**
     * Null or "" keeps the current value. Otherwise the text must be a decimal integer: "30" gives
     * 30, while "abc" throws NumberFormatException.
     */
    public void setMsgActSecs(String msgActSecs) {
        if (!TextUtils.isEmpty(msgActSecs)) {
            MSGACTSECS = Integer.valueOf(msgActSecs);
        }
    }

    public String getNewPage() {
        return NEWPAGE;
    }

    public void setNewPage(String newPage) {
        this.NEWPAGE = newPage;
    }

    public String[][] getNfoList() {
        return NFOLIST;
    }

    public void setIsHtml(boolean isHtml) {
        this.isHtml = isHtml;
    }

    public void setNgList(String[][] nglist) {
        this.NGLIST = nglist;
    }

    public void setList(String[][] list) {
        this.LIST = list;
    }

    public String[][] getNgList() {
        return NGLIST;
    }

    public void setIsList(boolean isList) {
        this.isList = isList;
    }

    public String getCap() {
        return CAP == null ? "" : CAP;
    }

    public void setCap(String cap) {
        this.CAP = cap;
    }

    public String[][] getNList() {
        return NLIST;
    }

    public void setIsPtn(boolean isPtn) {
        this.isPtn = isPtn;
    }

    public void setPtn(String ptn) {
        this.PTN = ptn;
    }

    public void setRbtn(String[][] rbtn) {
        this.RBTN = rbtn;
    }

    public void setIsMenu(boolean isMenu) {
        this.isMenu = isMenu;
    }

    public String[][] getTList() {
        return TLIST;
    }

    public void setTList(String[][] tlist) {
        this.TLIST = tlist;
    }

    public String[][] getFoList() {
        return FOLIST;
    }

    public String[][] getFund() {
        return FUND;
    }

    public void setIsStkList(boolean isStkList) {
        this.isStkList = isStkList;
    }

    public void setFoList(String[][] folist) {
        this.FOLIST = folist;
    }

    public String[][] getGList() {
        return GLIST;
    }

    public void setFund(String[][] fund) {
        this.FUND = fund;
    }

    public void setNList(String[][] nlist) {
        this.NLIST = nlist;
    }

    /**
     * Returns null, not an empty enumeration, when no sub-table exists. The order of the
     * enumeration follows Hashtable and is not the insertion order.
     */
    public Enumeration<String[][]> getSubListElements() {
        if (SUBLIST != null) {
            return SUBLIST.elements();
        }
        return null;
    }

    /**
     * Returns null both when the table is missing and when the key is absent. cmd must not be null
     * once the table exists, because Hashtable.containsKey throws on a null key.
     */
    public String[][] getSubList(String cmd) {
        if (SUBLIST != null && SUBLIST.containsKey(cmd)) {
            return SUBLIST.get(cmd);
        }
        return null;
    }

    public String[][] getRbtn() {
        return RBTN;
    }

    public void setGList(String[][] glist) {
        this.GLIST = glist;
    }

    public void setReload(String reload) {
        this.RELOAD = reload;
    }

    public String getReload() {
        return RELOAD;
    }

    /**
     * Returns an empty matrix for a null, empty or unknown name. For a known name it returns the
     * field as is, which can still be null if that table was never set.
     */
    public String[][] getListByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return new String[0][];
        }

        // Only "LIST" is matched without regard to case, so "list" returns LIST while "tlist"
        // falls through to the empty result.
        if (name.equalsIgnoreCase("LIST")) {
            return LIST;
        }
        if (name.equals("TLIST")) {
            return TLIST;
        }
        if (name.equals("FOLIST")) {
            return FOLIST;
        }
        if (name.equals("TFOLIST")) {
            return TFOLIST;
        }
        if (name.equals("GLIST")) {
            return GLIST;
        }
        if (name.equals("TGLIST")) {
            return TGLIST;
        }
        if (name.equals("ELIST")) {
            return ELIST;
        }
        if (name.equals("TELIST")) {
            return TELIST;
        }
        if (name.equals("ILIST")) {
            return ILIST;
        }
        if (name.equals("TILIST")) {
            return TILIST;
        }
        if (name.equals("FUND")) {
            return FUND;
        }
        // The name "HKLIST" returns the HKSTK table.
        if (name.equals("HKLIST")) {
            return HKSTK;
        }
        if (name.equals("STKLIST")) {
            return STKLIST;
        }
        if (name.equals("NLIST")) {
            return NLIST;
        }
        if (name.equals("NFOLIST")) {
            return NFOLIST;
        }
        if (name.equals("NGLIST")) {
            return NGLIST;
        }
        if (name.equals("NELIST")) {
            return NELIST;
        }
        return new String[0][];
    }

    /**
     * Reads by key, so the order of the calls does not matter here, unlike the Parcel constructor.
     * Any field missing from the Bundle becomes null, 0 or false, replacing the defaults the
     * no-argument constructor set.
     */
    public void restoreFromBundle(Bundle b) {
        Link_Func = BundleUtils.getStringHashtable(b, "Link_Func");
        LIST = BundleUtils.getStringArrayMatrix(b, "LIST");
        NLIST = BundleUtils.getStringArrayMatrix(b, "NLIST");
        NFOLIST = BundleUtils.getStringArrayMatrix(b, "NFOLIST");
        TLIST = BundleUtils.getStringArrayMatrix(b, "TLIST");
        FOLIST = BundleUtils.getStringArrayMatrix(b, "FOLIST");
        GLIST = BundleUtils.getStringArrayMatrix(b, "GLIST");
        ELIST = BundleUtils.getStringArrayMatrix(b, "ELIST");
        SUBLIST = BundleUtils.getStringArrayMatrixHashtable(b, "SUBLIST");
        STKLIST = BundleUtils.getStringArrayMatrix(b, "STKLIST");
        BTN = BundleUtils.getStringArrayMatrix(b, "BTN");
        MENU = BundleUtils.getStringArrayMatrix(b, "MENU");
        FUND = BundleUtils.getStringArrayMatrix(b, "FUND");
        HKSTK = BundleUtils.getStringArrayMatrix(b, "HKSTK");
        TGLIST = BundleUtils.getStringArrayMatrix(b, "TGLIST");

        CAP = b.getString("CAP");
        CSS = b.getString("CSS");
        CODE = b.getString("CODE");
        HTML = b.getString("HTML");
        AGREESIGN = b.getString("AGREESIGN");
        MSG = b.getString("MSG");
        MSGACT = b.getString("MSGACT");
        PTN = b.getString("PTN");
        DATA = b.getString("DATA");
        NEWPAGE = b.getString("NEWPAGE");
        RELOAD = b.getString("RELOAD");
        ACCInfo = b.getString("ACCInfo");
        TCOMMAND = b.getString("TCOMMAND");
        DLG = b.getStringArray("DLG");
        // Bundle.getInt returns 0 when the key is absent, and the same holds for MSGACTSECS below.
        SHOWTYPE = b.getInt("SHOWTYPE");
        STKLST = b.getString("STKLST");

        VART = b.getString("VART");
        VARB = b.getString("VARB");
        ARELOAD = b.getString("ARELOAD");
        ARELOADURL = b.getString("ARELOADURL");
        ARELOADSCRIPT = b.getString("ARELOADSCRIPT");
        URL = b.getString("URL");
        URLMODE = b.getString("URLMODE");
        IBT = b.getString("IBT");
        // getParcelable returns null when the key is absent, so getAccountMenuHelper can then
        // return null.
        mAccountMenuHelper = b.getParcelable("mAccountMenuHelper");

        // If the key is missing the group becomes null. The null-guarded getters cover that case,
        // but getWebButtons and getRWebButtons call toArray on the field directly.
        mWebButtonGroup = b.getParcelableArrayList("mWebButtonGroup");
        mWebRBtnGroup = b.getParcelableArrayList("mWebRBtnGroup");

        ILIST = BundleUtils.getStringArrayMatrix(b, "ILIST");
        TILIST = BundleUtils.getStringArrayMatrix(b, "TILIST");
        TFOLIST = BundleUtils.getStringArrayMatrix(b, "TFOLIST");
        TELIST = BundleUtils.getStringArrayMatrix(b, "TELIST");
        NGLIST = BundleUtils.getStringArrayMatrix(b, "NGLIST");
        NELIST = BundleUtils.getStringArrayMatrix(b, "NELIST");

        RELOADSEC = b.getString("RELOADSEC");
        MSGACTSECS = b.getInt("MSGACTSECS");

        DLGMODE = b.getString("DLGMODE");

        // The explicit default false matches what these public flags hold on a fresh object.
        showVarOnTop = b.getBoolean("showVarOnTop", false);
        showVarOnBottom = b.getBoolean("showVarOnBottom", false);
    }

    /**
     * RBTN, HOLDFLAG, PWCENTER and the isList, isMenu, isStkList, isHtml and isPtn flags are not
     * written here, and restoreFromBundle does not set them.
     */
    public Bundle toBundle() {
        // Writes each field under a key equal to its name, which is the key restoreFromBundle
        // reads back. Renaming a key on one side only makes that field come back as null or 0.
        Bundle b = new Bundle();
        BundleUtils.putStringHashtable(b, "Link_Func", Link_Func);
        BundleUtils.putStringArrayMatrix(b, "LIST", LIST);
        BundleUtils.putStringArrayMatrix(b, "NLIST", NLIST);
        BundleUtils.putStringArrayMatrix(b, "NFOLIST", NFOLIST);
        BundleUtils.putStringArrayMatrix(b, "TLIST", TLIST);
        BundleUtils.putStringArrayMatrix(b, "FOLIST", FOLIST);
        BundleUtils.putStringArrayMatrix(b, "GLIST", GLIST);
        BundleUtils.putStringArrayMatrix(b, "ELIST", ELIST);
        BundleUtils.putStringArrayMatrixHashtable(b, "SUBLIST", SUBLIST);
        BundleUtils.putStringArrayMatrix(b, "STKLIST", STKLIST);
        BundleUtils.putStringArrayMatrix(b, "BTN", BTN);
        BundleUtils.putStringArrayMatrix(b, "MENU", MENU);
        BundleUtils.putStringArrayMatrix(b, "FUND", FUND);
        BundleUtils.putStringArrayMatrix(b, "HKSTK", HKSTK);
        BundleUtils.putStringArrayMatrix(b, "TGLIST", TGLIST);

        BundleUtils.putWebButtonList(b, "mWebButtonGroup", mWebButtonGroup);
        BundleUtils.putWebButtonList(b, "mWebRBtnGroup", mWebRBtnGroup);

        b.putString("CAP", CAP);
        b.putString("CSS", CSS);
        b.putString("CODE", CODE);
        b.putString("HTML", HTML);
        b.putString("AGREESIGN", AGREESIGN);
        b.putString("MSG", MSG);
        b.putString("MSGACT", MSGACT);
        b.putString("PTN", PTN);
        b.putString("DATA", DATA);
        b.putString("NEWPAGE", NEWPAGE);
        b.putString("RELOAD", RELOAD);
        b.putString("ACCInfo", ACCInfo);
        b.putString("TCOMMAND", TCOMMAND);
        b.putStringArray("DLG", DLG);
        b.putInt("SHOWTYPE", SHOWTYPE);
        b.putString("STKLST", STKLST);

        b.putString("VART", VART);
        b.putString("VARB", VARB);
        b.putString("ARELOAD", ARELOAD);
        b.putString("ARELOADURL", ARELOADURL);
        b.putString("ARELOADSCRIPT", ARELOADSCRIPT);
        b.putString("URL", URL);
        b.putString("URLMODE", URLMODE);
        b.putString("IBT", IBT);
        b.putParcelable("mAccountMenuHelper", mAccountMenuHelper);
        // The cast relies on the group being an ArrayList and on WebButton being Parcelable. Both
        // hold for the shown code, since WebButton exposes a CREATOR.
        b.putParcelableArrayList("mWebButtonGroup", (ArrayList<? extends Parcelable>) mWebButtonGroup);
        b.putParcelableArrayList("mWebRBtnGroup", (ArrayList<? extends Parcelable>) mWebRBtnGroup);

        BundleUtils.putStringArrayMatrix(b, "ILIST", ILIST);
        BundleUtils.putStringArrayMatrix(b, "TILIST", TILIST);
        BundleUtils.putStringArrayMatrix(b, "TFOLIST", TFOLIST);
        BundleUtils.putStringArrayMatrix(b, "TELIST", TELIST);
        BundleUtils.putStringArrayMatrix(b, "NGLIST", NGLIST);
        BundleUtils.putStringArrayMatrix(b, "NELIST", NELIST);


        b.putString("RELOADSEC", RELOADSEC);
        b.putInt("MSGACTSECS", MSGACTSECS);
        b.putString("DLGMODE", DLGMODE);

        b.putBoolean("showVarOnTop", showVarOnTop);
        b.putBoolean("showVarOnBottom", showVarOnBottom);
        return b;
    }

    public void setAccInfo(String ACCInfo) {
        this.ACCInfo = ACCInfo;
    }

    public void setAgreeSign(String agreesign) {
        this.AGREESIGN = agreesign;
    }

    public String getIbt() {
        return IBT;
    }

    public void setIbt(String ibt) {
        IBT = ibt;
    }

    /**
     * Always clears the chosen group first, so null or blank input leaves that group empty rather
     * than unchanged.
     */
    public void parseButtons(String btns, boolean isRbtn) {
        if (isRbtn) {
            mWebRBtnGroup.clear();
        } else {
            mWebButtonGroup.clear();
        }

        if (btns == null || btns.trim().equals("")) {
            return;
        }

        // Strip a leading "BTN=" or "RBTN=" prefix
        if (btns.startsWith("BTN=") || btns.startsWith("RBTN=")) {
            // Keeps only the text between the first and second '=': "BTN=A,go,Y" gives "A,go,Y".
            // For "BTN=", split drops the trailing empty part, leaving one element, so the method
            // returns with the group empty.
            String[] strs = btns.split("=");
            if (strs.length > 1) {
                btns = strs[1];
            } else {
                return;
            }
        }

        if (btns == null || btns.trim().equals("")) {
            return;
        }

        // Each ';' segment becomes one button: "A,go,Y;B,back,N" gives two. split drops trailing
        // empty segments, but an inner empty segment such as the one in "A;;B" still produces a
        // WebButton built from "".
        String[] strs = btns.split(";");
        for (String str : strs) {
            WebButton btn = new WebButton(str);
            addWebButton(btn, isRbtn);
        }
    }


    /**
     * Zero declares that the Parcel form carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract the Parcel constructor reads by. Any change must be
     * mirrored there, in the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mAccountMenuHelper, flags);
        ParcelHelper.writeStringHashtable(dest, flags, Link_Func);
        dest.writeTypedList(mWebButtonGroup);
        dest.writeTypedList(mWebRBtnGroup);

        ParcelHelper.writeStringArrayMatrix(dest, LIST);
        ParcelHelper.writeStringArrayMatrix(dest, NLIST);
        ParcelHelper.writeStringArrayMatrix(dest, NFOLIST);
        ParcelHelper.writeStringArrayMatrix(dest, NGLIST);
        ParcelHelper.writeStringArrayMatrix(dest, NELIST);
        ParcelHelper.writeStringArrayMatrix(dest, TLIST);
        ParcelHelper.writeStringArrayMatrix(dest, FOLIST);
        ParcelHelper.writeStringArrayMatrix(dest, GLIST);
        ParcelHelper.writeStringArrayMatrix(dest, ELIST);
        ParcelHelper.writeStringArrayMatrixHashtable(dest, flags, SUBLIST);
        ParcelHelper.writeStringArrayMatrix(dest, STKLIST);
        ParcelHelper.writeStringArrayMatrix(dest, BTN);
        ParcelHelper.writeStringArrayMatrix(dest, MENU);
        ParcelHelper.writeStringArrayMatrix(dest, FUND);
        ParcelHelper.writeStringArrayMatrix(dest, HKSTK);
        ParcelHelper.writeStringArrayMatrix(dest, TGLIST);
        ParcelHelper.writeStringArrayMatrix(dest, ILIST);
        ParcelHelper.writeStringArrayMatrix(dest, TILIST);
        ParcelHelper.writeStringArrayMatrix(dest, TFOLIST);
        ParcelHelper.writeStringArrayMatrix(dest, TELIST);

        dest.writeString(CAP);
        dest.writeString(CSS);
        dest.writeString(CODE);
        dest.writeString(HTML);
        dest.writeString(AGREESIGN);
        dest.writeString(MSG);
        dest.writeString(MSGACT);
        dest.writeString(PTN);
        dest.writeString(DATA);
        dest.writeString(NEWPAGE);
        dest.writeString(RELOAD);
        dest.writeString(ACCInfo);
        dest.writeString(TCOMMAND);
        dest.writeStringArray(DLG);
        dest.writeInt(SHOWTYPE);
        dest.writeString(STKLST);
        dest.writeString(VART);
        dest.writeString(VARB);
        dest.writeString(ARELOAD);
        dest.writeString(ARELOADURL);
        dest.writeString(ARELOADSCRIPT);
        dest.writeString(URL);
        dest.writeString(URLMODE);
        dest.writeString(IBT);

        dest.writeString(RELOADSEC);
        dest.writeInt(MSGACTSECS);
        dest.writeString(DLGMODE);
        // writeValue boxes each flag as a Boolean, which the constructor reads back with readValue
        // and unboxes.
        dest.writeValue(showVarOnTop);
        dest.writeValue(showVarOnBottom);
    }

    // Accessors under the names the callers use.
    private String[][] buttons;
    /**
     * These fields are separate from the similarly named ones above: setButtons, for example,
     * fills `buttons`, not BTN. Neither writeToParcel nor toBundle writes them, so only Java
     * serialization keeps them.
     */
    private String[][] found;
    private String fundTradeAccounts = "";
    /**
     * Created eagerly, so hasNamedLists and getNamedLists never see null.
     */
    private java.util.Hashtable<String, String[][]> namedLists = new java.util.Hashtable<String, String[][]>();
    private String optionAccounts = "";
    private String[][] rButtons;
    private String[][] tEListValue;
    private String[][] tFoListValue;
    private String[][] tGListValue;
    private String[][] tIListValue;
    private String aReloadValue = "";
    private String aReloadScriptValue = "";
    private String aReloadUrlValue = "";
    private boolean hasHtml;
    private boolean hasList;
    private boolean hasMenu;
    private boolean hasPtn;
    private boolean hasStkList;
    private String[][] nEListValue;
    private String[][] nFoListValue;
    private String[][] nGListValue;
    private String w3116 = "";

    public String[][] getButtons() {
        return buttons;
    }

    /**
     * Returns the same GLIST table as getGList and getOverseasFuturesAccounts.
     */
    public String[][] getForeignFuturesAccounts() {
        return getGList();
    }

    /**
     * Returns the same ELIST table as getEList and getSubBrokerageAccounts.
     */
    public String[][] getForeignStockAccounts() {
        return getEList();
    }

    public String[][] getFound() {
        return found;
    }

    /**
     * getFundAccounts, getFuturesAccounts and getStockAccounts return the FUND, FOLIST and LIST
     * tables unchanged.
     */
    public String[][] getFundAccounts() {
        return getFund();
    }

    public String getFundTradeAccounts() {
        return fundTradeAccounts;
    }

    public String[][] getFuturesAccounts() {
        return getFoList();
    }

    public AccountMenuHelper getMenuHelper() {
        return getAccountMenuHelper();
    }

    public String getMessage() {
        return getMsg();
    }

    /** The '%' lists by name; the arrays handed out are the ones this object keeps. */
    public java.util.Enumeration<String[][]> getNamedLists() {
        return namedLists.elements();
    }

    public String getOptionAccounts() {
        return optionAccounts;
    }

    public String[][] getOverseasFuturesAccounts() {
        return getGList();
    }

    public String[][] getRButtons() {
        return rButtons;
    }

    /**
     * Gives a new array on each call. Later changes to the group do not show in that array, but
     * the WebButton objects are shared with it.
     */
    public WebButton[] getRWebButtons() {
        return mWebRBtnGroup.toArray(new WebButton[0]);
    }

    public String getResultMessage() {
        return getMsg();
    }

    public String[][] getStockAccounts() {
        return getList();
    }

    public String[][] getSubBrokerageAccounts() {
        return getEList();
    }

    /**
     * getTEList, getTeList and getTelist all return the same TELIST field. getTFoList, getTGList
     * and getTIList likewise match getTfoList, getTgList and getTiList.
     */
    public String[][] getTEList() {
        return TELIST;
    }

    public String[][] getTFoList() {
        return TFOLIST;
    }

    public String[][] getTGList() {
        return TGLIST;
    }

    public String[][] getTIList() {
        return TILIST;
    }

    public String[][] getTeList() {
        return TELIST;
    }

    public WebButton[] getWebButtons() {
        return mWebButtonGroup.toArray(new WebButton[0]);
    }

    /**
     * Reads a "BTN=" (or, with right, "RBTN=") line: buttons "text,command,Y/N" separated by ';'
     * replace the left (right) button group.
     */
    public void parseWebButtons(String line, boolean right) {
        // Clears the chosen group before parsing, so a line with no buttons empties it. A null
        // line throws NullPointerException here.
        List<WebButton> group = right ? mWebRBtnGroup : mWebButtonGroup;
        group.clear();
        // Takes everything after the first '=', so '=' inside the body is kept, unlike in
        // parseButtons. With no '=', indexOf gives -1 and the whole line is parsed.
        String body = line.substring(line.indexOf('=') + 1);
        for (String row : body.split(";")) {
            // Blank segments are skipped: "RBTN=OK,submit,Y;;Back,back,N" yields two buttons,
            // where parseButtons would add a button built from "".
            if (row.trim().length() > 0) {
                group.add(new WebButton(row));
            }
        }
    }

    public boolean hasNamedLists() {
        return !namedLists.isEmpty();
    }

    /**
     * Hashtable throws NullPointerException on a null name or list. A repeated name replaces the
     * earlier list.
     */
    public void putNamedList(String name, String[][] list) {
        namedLists.put(name, list);
    }

    /** A "@code=command" line of the account telegram: the command of that link, in the link table. */
    public void putParam(String key, String value) {
        // Goes through setLinkFunc, so a blank key is ignored and a null value is stored as "".
        setLinkFunc(key, value);
    }

    /**
     * Null when no link table exists or the key is absent. A key stored with a null value reads
     * back as "".
     */
    public String getParam(String key) {
        return Link_Func == null ? null : Link_Func.get(key);
    }

    /**
     * Writes the same ARELOAD field as setAreload. setAReloadScript and setAReloadUrl likewise
     * share their fields with setAreloadScript and setAreloadUrl.
     */
    public void setAReload(String value) {
        this.ARELOAD = value;
    }

    public void setAReloadScript(String value) {
        this.ARELOADSCRIPT = value;
    }

    public void setAReloadUrl(String value) {
        this.ARELOADURL = value;
    }

    /**
     * Fills `buttons`, which getButtons reads. This is not BTN, which getBtn and the Parcel and
     * Bundle paths use.
     */
    public void setButtons(String[][] value) {
        this.buttons = value;
    }

    public void setFound(String[][] value) {
        this.found = value;
    }

    public void setHasHtml(boolean value) {
        this.hasHtml = value;
    }

    public void setHasList(boolean value) {
        this.hasList = value;
    }

    public void setHasMenu(boolean value) {
        this.hasMenu = value;
    }

    public void setHasPtn(boolean value) {
        this.hasPtn = value;
    }

    public void setHasStkList(boolean value) {
        this.hasStkList = value;
    }

    /** The page's HTML ("HTML=" / "HTMLMSG=" lines), as getHtml gives it. */
    public void setHtmlMsg(String value) {
        // A null value is stored as is, and getHtml then returns "".
        this.HTML = value;
    }

    public void setNEList(String[][] value) {
        this.NELIST = value;
    }

    public void setNFoList(String[][] value) {
        this.NFOLIST = value;
    }

    public void setNGList(String[][] value) {
        this.NGLIST = value;
    }

    public void setRButtons(String[][] value) {
        this.rButtons = value;
    }

    public void setTEList(String[][] value) {
        this.TELIST = value;
    }

    public void setTFoList(String[][] value) {
        this.TFOLIST = value;
    }

    public void setTGList(String[][] value) {
        this.TGLIST = value;
    }

    public void setTIList(String[][] value) {
        this.TILIST = value;
    }

    public void setW3116(String value) {
        this.w3116 = value;
    }
    // End of accessors.
}
