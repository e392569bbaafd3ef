package com.drateto.variable.object.portfolio;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.variable.utility.AppConfigHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The user's custom stock groups as the quote server keeps them: the version number (GSN), the
 * groups and their stocks (GSTK, "code:stock,stock@code:stock@"), and the group names
 * ("name1:encoded name@name2:...@", URL-encoded UTF-8). entries holds each "code:stocks" group and
 * codes the group codes, index by index; extra is the login token the data belongs to.
 *
 * The stored form (parseContent) is the file CustomGroupManager.saveData writes: the lines
 * "GSN;...", "Gstk;..." and "GroupName;...", separated by CRLF.
 */
public class CustomStockData implements Parcelable {
    private static final String DEFAULT_NAME = "自選群組";
    private static final int DEFAULT_GROUP_COUNT = 5;

    public String gsn;
    public String gstk;
    public String extra;
    public ArrayList<String> entries = new ArrayList<String>();
    public ArrayList<String> codes = new ArrayList<String>();
    /** The group names by group number ("1" for "name1:..."), decoded. */
    public Map<String, String> numericGroupNames = new LinkedHashMap<String, String>();
    public int listCodeCount;
    public int codeCount;
    public int maxCodeLength;
    public int maxNameLength;

    private String groupName = "";

    public CustomStockData() {
    }

    public CustomStockData(Parcel in) {
        gsn = in.readString();
        gstk = in.readString();
        extra = in.readString();
        in.readStringList(entries);
        in.readStringList(codes);
        listCodeCount = in.readInt();
        codeCount = in.readInt();
        maxCodeLength = in.readInt();
        maxNameLength = in.readInt();
        updateGroupName(in.readString(), false);
    }

    /**
     * The group names as stored ("name1:encoded@..."), or with decoded true as they are shown
     * ("name1:name@...").
     */
    public String getGroupName(boolean decoded) {
        if (!decoded) {
            return groupName;
        }
        StringBuilder builder = new StringBuilder();
        for (String item : groupName.split("@")) {
            int index = item.indexOf(':');
            if (index >= 0) {
                builder.append(item.substring(0, index + 1)).append(decode(item.substring(index + 1))).append("@");
            }
        }
        return builder.toString();
    }

    public void setGroupName(String name) {
        updateGroupName(name, false);
    }

    /**
     * Takes new group names; with decoded true the names are given as shown and are encoded here.
     * numericGroupNames follows.
     */
    public void updateGroupName(String name, boolean decoded) {
        if (name == null) {
            name = "";
        }
        numericGroupNames.clear();
        StringBuilder builder = new StringBuilder();
        for (String item : name.split("@")) {
            int index = item.indexOf(':');
            if (index < 0) {
                continue;
            }
            String id = item.substring(0, index);
            String value = item.substring(index + 1);
            String shown = decoded ? value : decode(value);
            builder.append(id).append(":").append(decoded ? encode(value) : value).append("@");
            numericGroupNames.put(id.startsWith("name") ? id.substring(4) : id, shown);
        }
        groupName = builder.toString();
    }

    /** The default group names, "name1:自選群組一@..." (encoded), one for each group code. */
    public String getDefaultGroupName(Context context) {
        int count = codeCount > 0 ? codeCount : DEFAULT_GROUP_COUNT;
        // the customer groups' names of the app's settings (CUSTOMER_Name), else "自選群組" and the number
        String names = AppConfigHelper.getConfig(context).getProperty("CUSTOMER_Name");
        String[] listed = TextUtils.isEmpty(names) ? new String[0] : names.split(",");
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            builder.append("name").append(i).append(":").append(encode(i <= listed.length ? listed[i - 1] : DEFAULT_NAME + i)).append("@");
        }
        return builder.toString();
    }

    public String buildDefaultNames(Context context) {
        return getDefaultGroupName(context);
    }

    /** Starts with one empty group for each group code the app's settings list. */
    public void initDefaultCodes(Context context) {
        entries.clear();
        codes.clear();
        StringBuilder builder = new StringBuilder();
        for (String code : getAllCodes(context)) {
            codes.add(code);
            entries.add(code + ":");
            builder.append(code).append(":@");
        }
        gstk = builder.toString();
    }

    /**
     * The codes of all groups the app's settings list: the customer groups (CUSTOMER_Code, else
     * "1" to "5"), then the new-securities groups and the OSF A groups.
     */
    public static List<String> getAllCodes(Context context) {
        Properties config = AppConfigHelper.getConfig(context);
        List<String> result = new ArrayList<String>();
        String customerCode = config.getProperty("CUSTOMER_Code");
        if (!TextUtils.isEmpty(customerCode)) {
            addCodes(result, customerCode);
        } else {
            for (int i = 1; i <= DEFAULT_GROUP_COUNT; i++) {
                result.add(String.valueOf(i));
            }
        }
        addCodes(result, config.getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE"));
        addCodes(result, config.getProperty("CUSTOM_LIST_OSF_A_CODE"));
        return result;
    }

    private static void addCodes(List<String> result, String list) {
        if (TextUtils.isEmpty(list)) {
            return;
        }
        for (String code : list.split(",")) {
            if (!TextUtils.isEmpty(code) && !result.contains(code)) {
                result.add(code);
            }
        }
    }

    /**
     * Takes a version and groups (as the server sends them) and keeps exactly the groups the
     * app's settings list, in their order: a group the text lacks comes in empty, items that are
     * group names ("nameN:...") or unknown groups are dropped. gstk is rewritten to match.
     */
    public void setGsnAndGstk(Context context, String gsn, String gstk) {
        this.gsn = gsn;
        Map<String, String> given = new LinkedHashMap<String, String>();
        if (gstk != null) {
            for (String item : gstk.split("@")) {
                int index = item.indexOf(':');
                if (index > 0 && !item.startsWith("name")) {
                    given.put(item.substring(0, index), item.substring(index + 1));
                }
            }
        }
        entries.clear();
        codes.clear();
        StringBuilder builder = new StringBuilder();
        for (String code : getAllCodes(context)) {
            String stocks = given.containsKey(code) ? given.get(code) : "";
            codes.add(code);
            entries.add(code + ":" + stocks);
            builder.append(code).append(":").append(stocks).append("@");
        }
        this.gstk = builder.toString();
    }

    /** Reads the stored file; null (nothing stored) leaves everything as it is. */
    public void parseContent(Context context, byte[] data) {
        if (data == null) {
            return;
        }
        for (String line : new String(data, StandardCharsets.UTF_8).split("\r\n")) {
            int index = line.indexOf(';');
            if (index < 0) {
                continue;
            }
            String key = line.substring(0, index);
            String value = line.substring(index + 1);
            if (key.equals("GSN")) {
                gsn = value;
            } else if (key.equals("Gstk")) {
                gstk = value;
            } else if (key.equals("GroupName")) {
                updateGroupName(value, false);
            }
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gsn);
        dest.writeString(gstk);
        dest.writeString(extra);
        dest.writeStringList(entries);
        dest.writeStringList(codes);
        dest.writeInt(listCodeCount);
        dest.writeInt(codeCount);
        dest.writeInt(maxCodeLength);
        dest.writeInt(maxNameLength);
        dest.writeString(groupName);
    }

    public static final Creator<CustomStockData> CREATOR = new Creator<CustomStockData>() {
        @Override
        public CustomStockData createFromParcel(Parcel in) {
            return new CustomStockData(in);
        }

        @Override
        public CustomStockData[] newArray(int size) {
            return new CustomStockData[size];
        }
    };
}
