/*
 * Turns a get-server reply into typed fields. parseFromText splits segments on "@#%%" and key from
 * value on "@#~", while parseFromBytes reads tag pairs; both fill a Bundle, pull out the
 * EncryptKey indexes and hand the Bundle to parseServerData. That method splits the ServerIP entry
 * into named fields, lists and tlsIpMap. Some entries are not kept on this object but written to
 * EncryptedPreferences or to the shared FlowSettings from FlowManager.getInstance(), so parsing
 * has effects beyond this object. The object is Parcelable, and writeToParcel and the Parcel
 * constructor must list the fields in the same order.
 */
package com.drateto.loginflow;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Hashtable;

import app.auth.CarrierSession;
import app.auth.StorageFacade;
import app.prefs2.EncryptedPreferences;

public class GetServerBackData implements Parcelable {
    private Bundle bundle;
    private String clientIp;
    private int[] encryptIndexes;
    private String encryptSuffix;
    /**
     * Keyed by the header exactly as written in the reply; it holds TLSIP headers and every
     * unrecognized header. It is null when ServerIP is missing or "N".
     */
    private Hashtable<String, ArrayList<String>> tlsIpMap;
    private String rawData;
    private String proxyIp;
    private String debug;
    private String pd;
    private String wvUrl;
    private String hhtml;
    private String mhtml;
    private String mhtmlT;
    private String mUrl;
    private boolean mClose;
    private String smap;
    private String smap1;
    private String aalogEnc;
    private String adServer;
    private String qacValue;
    private String news;
    private String cryKey;
    private String cryKeyIdx;
    private String cryFunc;
    private ArrayList<String> mtfList;
    private ArrayList<String> bcdList;
    private ArrayList<String> bcrList;

    /**
     * Required by Parcelable; it rebuilds an instance through the protected Parcel constructor.
     */
    public static final Creator<GetServerBackData> CREATOR = new Creator<GetServerBackData>() {
        @Override
        public GetServerBackData createFromParcel(Parcel parcel) {
            return new GetServerBackData(parcel);
        }

        @Override
        public GetServerBackData[] newArray(int size) {
            return new GetServerBackData[size];
        }
    };

    public GetServerBackData() {}

    // ServerIP holds entries of the form "KEY$value@#$"
    private boolean parseServerData(Bundle bundle) {
        // Every path that finishes returns true, including a missing or "N" ServerIP.
        clientIp = bundle.getString("ClientIP");
        proxyIp = bundle.getString("ProxyIP");
        debug = bundle.getString("Debug");
        String serverIp = bundle.getString("ServerIP");
        if (serverIp != null && !serverIp.equals("N")) {
            tlsIpMap = new Hashtable<>();
            StringBuilder qacBuilder = null;
            while (true) {
                // Each pass consumes one entry from the front of serverIp: the header is the text
                // before the first "$" and the value runs up to the first "@#$". For
                // "MHTML$a@#$qac$b@#$qac$c@#$", the passes give mhtml "a", then qac "b" and "c",
                // and the loop ends when no "@#$" remains.
                int idx = serverIp.indexOf("@#$");
                if (idx > -1) {
                    String substr = serverIp.substring(0, serverIp.indexOf("@#$"));
                    // Whitespace-only entries count as empty here too, e.g. "  @#$".
                    if (substr != null && substr.trim().length() > 0) {
                        String header = serverIp.substring(0, serverIp.indexOf("$"));
                        String raw = serverIp.substring(serverIp.indexOf("$") + 1,
                                serverIp.indexOf("@#$"));
                        int endIdx = serverIp.indexOf("@#$");
                        serverIp = serverIp.substring(endIdx + 3);
                        if (header.equals("MHTML")) {
                            mhtml = raw;
                        } else if (header.equals("MHTMLT")) {
                            mhtmlT = raw;
                        } else if (header.equals("HHTML")) {
                            hhtml = raw;
                        } else if (header.equals("M")) {
                            mUrl = raw;
                        } else if (header.equals("MCLOSE")) {
                            // Only the exact value "Y" sets mClose; anything else clears it, and a
                            // later MCLOSE entry overrides an earlier one.
                            mClose = (raw != null && raw.equals("Y"));
                        } else if (header.equals("CRYKEYIDX")) {
                            cryKeyIdx = raw;
                        } else if (header.equals("CRYKEY")) {
                            cryKey = raw;
                        } else if (header.equals("CRYFUN")) {
                            cryFunc = raw;
                        } else if (header.equals("F")) {
                            FlowManager.getInstance().getSettings().fileParam = raw;
                        } else if (header.equals("SMAP")) {
                            smap = raw;
                        } else if (header.trim().equals("AALOG_ENC")) {
                            aalogEnc = raw;
                        } else if (header.trim().equals("AALOG_SEC") || header.trim().equals("AALOG_PKG")) {
                            // known key, value not kept
                        } else if (header.trim().equals("ad")) {
                            adServer = raw;
                        } else if (header.trim().equals("WVURL")) {
                            wvUrl = raw;
                        } else if (header.trim().equals("cdn")) {
                            // The comma-split list replaces cdnList on the shared settings, and
                            // the whole unsplit value is saved as "cdn" in preferences.
                            String[] parts = raw.split(",");
                            FlowManager.getInstance().getSettings().cdnList = parts;

                            FlowSettings settings = FlowManager.getInstance().getSettings();
                            EncryptedPreferences prefs = new EncryptedPreferences(settings.activity);
                            prefs.initDefault();
                            prefs.putString("cdn", raw);
                        } else if (header.trim().equals("pd")) {
                            pd = raw;
                        } else if (header.trim().equals("BC")) {
                            // known key, value not kept
                        } else if (header.trim().equals("BCD")) {
                            if (bcdList == null) {
                                bcdList = new ArrayList<>();
                            }
                            bcdList.add(raw);
                        } else if (header.trim().equals("BCR")) {
                            if (bcrList == null) {
                                bcrList = new ArrayList<>();
                            }
                            bcrList.add(raw);
                        } else if (header.trim().equals("GS")) {
                            FlowSettings settings = FlowManager.getInstance().getSettings();
                            EncryptedPreferences prefs = new EncryptedPreferences(settings.activity);
                            prefs.initDefault();
                            // The list is saved per carrier type, e.g. under "GS_ServerList_0" for
                            // carrier 0, and GS_SameIpCount is reset to 0 each time.
                            prefs.putString("GS_ServerList_" + CarrierSession.getCarrierType(),
                                    raw);
                            prefs.putInt("GS_SameIpCount", 0);
                        } else if (header.equals("SMAP1")) {
                            smap1 = raw;
                        } else if (header.trim().equals("mtf")) {
                            if (mtfList == null) {
                                mtfList = new ArrayList<>();
                            }
                            mtfList.add(raw);
                        } else if (header.trim().equals("qac")) {
                            // qac values are joined with commas in the order they appear; the
                            // result reaches qacValue only once the end of input is reached.
                            if (qacBuilder == null) {
                                qacBuilder = new StringBuilder();
                                qacBuilder.append(raw);
                            } else {
                                qacBuilder.append(",");
                                qacBuilder.append(raw);
                            }
                        } else if (header.trim().equals("news")) {
                            news = raw;
                        } else if (header.trim().matches("^TLSIP[A-Za-z0-9]")) {
                            if (!tlsIpMap.containsKey(header)) {
                                tlsIpMap.put(header, new ArrayList<>());
                            }
                            ArrayList<String> list = tlsIpMap.get(header);
                            list.add(raw);
                            tlsIpMap.put(header, list);
                        } else if (header.trim().equals("GetServerTime")) {
                            FlowSettings settings = FlowManager.getInstance().getSettings();
                            EncryptedPreferences prefs = new EncryptedPreferences(settings.activity);
                            prefs.initDefault();
                            // This and the next two timing values must be integers; a value such
                            // as "abc" throws NumberFormatException out of parsing.
                            prefs.putInt("GetServerTime", Integer.parseInt(raw));
                        } else if (header.trim().equals("FileUpdateTime")) {
                            FlowSettings settings = FlowManager.getInstance().getSettings();
                            EncryptedPreferences prefs = new EncryptedPreferences(settings.activity);
                            prefs.initDefault();
                            prefs.putInt("FileUpdateTime", Integer.parseInt(raw));
                        } else if (header.trim().equals("ReConnectTime")) {
                            FlowSettings settings = FlowManager.getInstance().getSettings();
                            EncryptedPreferences prefs = new EncryptedPreferences(settings.activity);
                            prefs.initDefault();
                            prefs.putInt("ReConnectTime", Integer.parseInt(raw));
                        } else {
                            // A TLS entry turns the stored tls flag on only when it is 0 or
                            // absent, so a nonzero value already stored is left as it is. The TLS
                            // entry itself is then also kept in tlsIpMap.
                            if (header.trim().equals("TLS")) {
                                FlowSettings settings = FlowManager.getInstance().getSettings();
                                EncryptedPreferences prefs = new EncryptedPreferences(settings.activity);
                                prefs.initDefault();
                                int tlsVal = prefs.getInt("tls", 0);
                                if (tlsVal == 0) {
                                    prefs.putInt("tls", 1);
                                }
                            }

                            // any other key is kept in the map as is
                            if (!tlsIpMap.containsKey(header)) {
                                tlsIpMap.put(header, new ArrayList<>());
                            }
                            tlsIpMap.get(header).add(raw);
                        }
                    } else {
                        // skip an empty entry
                        serverIp = serverIp.substring(idx + 3);
                    }
                } else {
                    // End of input. The tls preference is removed unless tlsIpMap holds a key that
                    // is exactly "TLS", so it follows only the latest reply.
                    FlowSettings settings = FlowManager.getInstance().getSettings();
                    EncryptedPreferences prefs = new EncryptedPreferences(settings.activity);
                    prefs.initDefault();
                    if (tlsIpMap.containsKey("TLS")) {
                        int tlsVal = prefs.getInt("tls", 0);
                        if (tlsVal == 0) {
                            prefs.putInt("tls", 1);
                        }
                    } else {
                        prefs.remove("tls");
                    }

                    if (qacBuilder != null) {
                        qacValue = String.valueOf(qacBuilder);
                    }

                    // A non-empty ad server address stored under appVersion + "_ADSERVER_IP" takes
                    // precedence over the "ad" entry from the reply.
                    byte[] adBytes = StorageFacade.getBytes(settings.activity, settings.appVersion + "_ADSERVER_IP");
                    String adIp = adBytes != null ? StorageFacade.encodeBase64(adBytes) : null;
                    if (adIp != null && !adIp.equals("")) {
                        adServer = adIp;
                    }

                    return true;
                }
            }
        } else {
            return true;
        }
    }

    public void setEncryptIndexes(int[] indexes) {
        this.encryptIndexes = indexes;
    }

    public void setEncryptSuffix(String suffix) {
        this.encryptSuffix = suffix;
    }

    public String getAdServer() {
        return this.adServer;
    }

    public String getAalogEnc() {
        return this.aalogEnc;
    }

    public Bundle getBundle() {
        return this.bundle;
    }

    public String getClientIp() {
        return this.clientIp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCryFunc() {
        return this.cryFunc;
    }

    public String getCryKey() {
        return this.cryKey;
    }

    public String getCryKeyIdx() {
        return this.cryKeyIdx;
    }

    public String getHhtml() {
        return this.hhtml;
    }

    public ArrayList<String> getMtfList() {
        return mtfList;
    }

    public String getNews() {
        return news;
    }

    public String getPd() {
        return this.pd;
    }

    public String getProxyIp() {
        return this.proxyIp;
    }

    public String getQac() {
        return this.qacValue;
    }

    public ArrayList<String> getBcd() {
        return this.bcdList;
    }

    public String getWvUrl() {
        return this.wvUrl;
    }

    public Hashtable<String, ArrayList<String>> getTlsIpMap() {
        return this.tlsIpMap;
    }

    public String getMUrl() {
        return this.mUrl;
    }

    public boolean isMClose() {
        return this.mClose;
    }

    public String getMhtml() {
        return this.mhtml;
    }

    public String getMhtmlT() {
        return mhtmlT;
    }

    public String getSmap() {
        return this.smap;
    }

    public String getSmap1() {
        return smap1;
    }

    public String getRawData() {
        return this.rawData;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The Parcel constructor reads in this same order field by field, so a new field must go
        // at the same position in both.
        parcel.writeString(rawData);
        parcel.writeBundle(bundle);
        parcel.writeString(encryptSuffix);
        parcel.writeIntArray(encryptIndexes);
        parcel.writeString(cryKeyIdx);
        parcel.writeString(cryKey);
        parcel.writeString(cryFunc);
        parcel.writeString(mhtml);
        parcel.writeString(mhtmlT);
        parcel.writeString(mUrl);
        parcel.writeByte(mClose ? (byte) 1 : (byte) 0);
        parcel.writeString(hhtml);
        parcel.writeString(clientIp);
        parcel.writeString(proxyIp);
        // tlsIpMap is written as a Serializable and read back with an unchecked cast to Hashtable.
        parcel.writeSerializable(tlsIpMap);
        parcel.writeString(debug);
        parcel.writeString(smap);
        parcel.writeString(aalogEnc);
        parcel.writeString(adServer);
        parcel.writeString(wvUrl);
        parcel.writeString(pd);
        parcel.writeStringList(bcdList);
        parcel.writeStringList(bcrList);
        parcel.writeString(smap1);
        parcel.writeString(news);
        parcel.writeString(qacValue);
        parcel.writeStringList(mtfList);
    }

    public ArrayList<String> getBcr() {
        return this.bcrList;
    }

    /**
     * Returns false for null or empty text and otherwise the result of parseServerData. Segments
     * without "@#~" are skipped, and because String.split drops trailing empty strings, "Debug@#~"
     * also has one part and is skipped.
     */
    public boolean parseFromText(FlowSettings settings, String rawText) {
        if (rawText != null && rawText.length() > 0) {
            rawData = rawText;
            bundle = new Bundle();
            String[] segments = rawText.split("@#%%");

            for (int i = 0; i < segments.length; i++) {
                String[] kv = segments[i].split("@#~");
                // The value is split on "@@" and parts 1 to 3 become the indexes, while part 0 is
                // ignored. For "x@@4@@7@@9" the indexes are {4, 7, 9}; fewer than four parts throw
                // ArrayIndexOutOfBoundsException.
                if (kv[0].equals("EncryptKey")) {
                    String encKey = kv[1];
                    // The suffix is the last three characters of imei, e.g. "123456" gives "456".
                    // A null imei, or one of three characters or fewer, gives "999".
                    if (settings.imei != null && settings.imei.length() > 3) {
                        setEncryptSuffix(settings.imei.substring(
                                settings.imei.length() - 3, settings.imei.length()));
                    } else {
                        setEncryptSuffix("999");
                    }

                    int[] indexes = new int[3];
                    String[] indexStrings = encKey.split("@@");
                    indexes[0] = Integer.parseInt(indexStrings[1]);
                    indexes[1] = Integer.parseInt(indexStrings[2]);
                    indexes[2] = Integer.parseInt(indexStrings[3]);
                    setEncryptIndexes(indexes);
                } else if (kv.length > 1) {
                    bundle.putString(kv[0], kv[1]);
                }
            }

            return parseServerData(bundle);
        }
        return false;
    }

    // Scans "<Tag>value</Tag>" pairs from the raw bytes
    public boolean parseFromBytes(FlowSettings settings, byte[] data) {
        // Returns false for null or empty data. Bytes 60, 47 and 62 are ASCII '<', '/' and '>'.
        // tagStart marks where the current tag name or value begins, and currentTag holds the last
        // opened tag, so only innermost pairs are captured.
        if (data != null && data.length > 0) {
            rawData = StorageFacade.encodeBase64(data);
            bundle = new Bundle();
            int tagStart = 0;
            String currentTag = null;

            for (int i = 0; i < data.length; i++) {
                if (data[i] == 60) {
                    int offset = i + 1;
                    // A closing tag stores the bytes from tagStart up to this '<' under
                    // currentTag. For "<Debug>Y</Debug>", '<' at 0 sets tagStart to 1, '>' at 6
                    // names the tag "Debug" and moves tagStart to 7, and '<' at 8 followed by '/'
                    // stores "Y". A closing tag with no open tag falls through and only resets
                    // tagStart.
                    if (data[offset] == 47 && currentTag != null) {
                        if (currentTag.equals("EncryptKey")) {
                            // Unlike other tags, the EncryptKey value is read from two bytes past
                            // tagStart.
                            String encKey = StorageFacade.encodeBase64Range(
                                    data, tagStart + 2, i - (tagStart + 2));
                            if (settings.imei != null && settings.imei.length() > 3) {
                                setEncryptSuffix(settings.imei.substring(
                                        settings.imei.length() - 3, settings.imei.length()));
                            } else {
                                setEncryptSuffix("999");
                            }

                            int[] indexes = new int[3];
                            int idx = 0;

                            // Each number in front of an "@@" fills the next index, and text after
                            // the last "@@" is ignored, so "4@@7@@9@@" gives {4, 7, 9}.
                            while (encKey.indexOf("@@") > -1) {
                                int posEnd = encKey.indexOf("@@");
                                indexes[idx] = Integer.parseInt(encKey.substring(0, posEnd));
                                encKey = encKey.substring(
                                        encKey.indexOf("@@") + 2, encKey.length());
                                idx++;
                            }

                            setEncryptIndexes(indexes);
                        } else {
                            bundle.putString(currentTag, StorageFacade.encodeBase64Range(
                                    data, tagStart, i - tagStart));
                        }

                        currentTag = null;
                        continue;
                    }
                    tagStart = offset;
                } else if (data[i] == 62) {
                    int nextIdx = i + 1;
                    // A '>' that ends the data or is followed directly by '<' names no tag.
                    // Wrapper tags, such as the outer one in "<A><B>x</B></A>", and empty elements
                    // therefore leave no entry.
                    if (nextIdx == data.length || data[nextIdx] == 60) {
                        continue;
                    }

                    int tagLen = i - tagStart;
                    String tagText = StorageFacade.encodeBase64Range(data, tagStart, tagLen);
                    currentTag = tagText;
                    tagStart = i + 1;
                }
            }

            return parseServerData(bundle);
        }
        return false;
    }

    protected GetServerBackData(Parcel in) {
        rawData = in.readString();
        bundle = in.readBundle();
        encryptSuffix = in.readString();
        encryptIndexes = in.createIntArray();
        cryKeyIdx = in.readString();
        cryKey = in.readString();
        cryFunc = in.readString();
        mhtml = in.readString();
        mhtmlT = in.readString();
        mUrl = in.readString();
        mClose = in.readByte() != 0;
        hhtml = in.readString();
        clientIp = in.readString();
        proxyIp = in.readString();
        tlsIpMap = (Hashtable) in.readSerializable();
        debug = in.readString();
        smap = in.readString();
        aalogEnc = in.readString();
        adServer = in.readString();
        wvUrl = in.readString();
        pd = in.readString();
        bcdList = in.createStringArrayList();
        bcrList = in.createStringArrayList();
        smap1 = in.readString();
        news = in.readString();
        qacValue = in.readString();
        mtfList = in.createStringArrayList();
    }
}
