package com.drateto.securities.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.util.DebugLog;
import app.util.ParcelHelper;
import app.util.PrefStore;

import com.drateto.securities.utility.RawDataHelper;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * 解析 key=value 格式的原始資料，並依 rawMap 將 value 中的欄位置換、格式化
 */
public class RawData implements Serializable, Parcelable {

    private static final long serialVersionUID = -6009411860536749540L;
    public final String source;
    public String key;
    public String value;
    public Map<String, String> rawMap;

    public RawData(String s) {

        this.source = s;
        try {
            parse(s);
        } catch (Exception e) {
            DebugLog.log("  !!!!! initial RawData failed {" + s + "} !!!!!");
            e.printStackTrace();
        }
    }

    private void parse(String input) {
        this.key = input.substring(0, input.indexOf("=")).trim();
        this.value = input.substring(input.indexOf("=") + 1);
        rawMap = RawDataHelper.parseSegments(key, value);
    }

    public String render(Context ctx, TradeInfo ti, UserInfo ui, String acc, String stkNO, String odType, String no, String orderStatus, long qty)
        throws Exception {

        rawMap = PrefStore.fillRawMap(
                                 ctx,
                                 (Hashtable<String, String>) rawMap,
                                 ti,
                                 ui,
                                 acc,
                                 stkNO,
                                 odType,
                                 no,
                                 orderStatus,
                                 qty);

        String source = value;
        String[] rawSource = { null };

        // raw的規格：[\u0002XXX,XXX,S]
        int start = source.indexOf((char) 2);
        int end = -1;

        StringBuffer sb = new StringBuffer();

        // 完全沒有就整個是raw，不replace也不用格式化
        if (start == -1) {
            sb.append(source);
        } else {
            while (start != -1) {
                // 前項有內容才附加
                if (start != 0) {
                    sb.append(source.substring(end + 1, start));
                }
                end = source.indexOf((char) 2, start + 1);

                if (end != -1) {
                    rawSource = source.substring(start + 1, end).split(",");
                    String value = TextUtils.isEmpty(rawMap.get(rawSource[0])) ? "" : rawMap.get(rawSource[0]);

                    if (rawMap.containsKey(rawSource[0])) {
                        if (rawSource[2].equals("S")) {
                            sb.append(String.format(rawSource[1], value));

                        } else if (rawSource[2].equals("I")) {
                            if (!value.equals("")) {
                                try {
                                    sb.append(String.format(rawSource[1], Integer.parseInt(value)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    sb.append("0");
                                }
                            } else {
                                sb.append("0");
                            }

                        } else if (rawSource[2].equals("F")) {

                            if (!value.equals("")) {
                                try {
                                    sb.append(String.format(rawSource[1], Float.parseFloat(value)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    sb.append("0");
                                }
                            } else {
                                sb.append("0");
                            }
                        }
                    } else {
                        // KEY沒有
                        throw new Exception("KEY::" + rawSource[0] + " 無法置換!");
                    }
                    start = source.indexOf((char) 2, end + 1);
                    if (start == -1) {
                        sb.append(source.substring(end + 1));
                    }
                } else {
                    sb.append(source.substring(start + 1));
                    start = source.indexOf((char) 2, start + 1);
                }
            }
        }
        return sb.toString();
    }

    public int describeContents() {
        return 0;
    }

    public RawData(Parcel in) {
        this.source = in.readString();
        this.key = in.readString();
        this.value = in.readString();
        this.rawMap = ParcelHelper.readMap(in, String.class, String.class);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.source);
        dest.writeString(this.key);
        dest.writeString(this.value);
        ParcelHelper.writeMap(dest, flags, rawMap);
    }

    public static final Creator<RawData> CREATOR = new Creator<RawData>() {
        public RawData createFromParcel(Parcel in) {
            return new RawData(in);
        }

        public RawData[] newArray(int size) {
            return new RawData[size];
        }
    };
}
