/*
 * Collects the values sent with a login request as plain public strings, from app and device
 * details through profile fields to key-exchange values. Every field starts as an empty string, so
 * a field the caller never sets is "" and not null. Unlike the reply classes it is neither
 * Parcelable nor annotated, so it carries no parcel ordering rules.
 */
package com.drateto.telegram.object.mtf;

public class PutLogin {

    /*
     * 產品代碼
     */
    public String pid = "";

    /*
     * 應用程式代碼
     */
    public String app_key = "";

    /*
     * 應用程式版本
     */
    public String app_ver = "";

    /*
     * 作業系統平台名稱
     */
    public String platform = "";

    /*
     * 裝置廠牌型號
     */
    public String device = "";

    /*
     * 唯一碼
     */
    public String hid = "";

    /*
     * 登入選擇
     */
    public String type ="";

    /*
     * 授權生物辨識後所取得的唯一碼
     */
    public String uid = "";

    /*
     * 授權的輔助類型
     */
    public String acc = "";

    /*
     * 作業系統版本
     */
    public String platform_os = "";

    /*
     * 網路類型
     */
    public String conn_type = "";

    /*
     * 裝置模式(平板為1/空值手機裝置)
     */
    public String device_mode = "";

    /*
     * 顯示應用程式版本
     */
    public String app_ver_name = "";

    /*
     * 真實姓名
     */
    public String name = "";

    /*
     * 姓
     */
    public String first_name = "";

    /*
     * 名
     */
    public String last_name = "";

    /*
     * 生理性別
     */
    public String sex = "";

    /*
     * 電子郵件
     */
    public String email = "";

    /*
     * 現在年歲
     */
    public String age = "";

    /*
     * 圖片連結
     */
    public String pic = "";

    /*
     * GSN
     */
    public String gsn = "";

    /*
     * RSN
     */
    public String rsn = "";

    /*
     * 金鑰交換有效時間（分鐘）
     */
    public String ktime = "";

    /*
     * 金鑰交換識別碼
     */
    public String kid = "";

    /*
     * 金鑰
     */
    public String ak = "";

    /**
     * Builds a single line listing all twenty-five fields in declaration order, each as
     * name='value' separated by commas; a field that a caller has set to null prints as 'null',
     * and a field left at its default prints as ''.
     */
    @Override
    public String toString() {
        return "PutLogin{" +
                "pid='" + pid + '\'' +
                ", app_key='" + app_key + '\'' +
                ", app_ver='" + app_ver + '\'' +
                ", platform='" + platform + '\'' +
                ", device='" + device + '\'' +
                ", hid='" + hid + '\'' +
                ", type='" + type + '\'' +
                ", uid='" + uid + '\'' +
                ", acc='" + acc + '\'' +
                ", platform_os='" + platform_os + '\'' +
                ", conn_type='" + conn_type + '\'' +
                ", device_mode='" + device_mode + '\'' +
                ", app_ver_name='" + app_ver_name + '\'' +
                ", name='" + name + '\'' +
                ", first_name='" + first_name + '\'' +
                ", last_name='" + last_name + '\'' +
                ", sex='" + sex + '\'' +
                ", email='" + email + '\'' +
                ", age='" + age + '\'' +
                ", pic='" + pic + '\'' +
                ", gsn='" + gsn + '\'' +
                ", rsn='" + rsn + '\'' +
                ", ktime='" + ktime + '\'' +
                ", kid='" + kid + '\'' +
                ", ak='" + ak + '\'' +
                '}';
    }
}
