package com.drateto.loginflow;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Properties;

/**
 * The settings of the start-up flow: what the host (LoginManager.applyFlowSettings) hands in
 * about the app, the device and the user, the messages the flow shows, and what the server's
 * answers set (file parameters, CDN hosts). The flow's classes read them; the activity is not
 * kept across a parcel.
 */
public class FlowSettings implements Parcelable {
    /** The activity the flow runs in; its dialogs and files go through it. */
    public Activity activity;
    /** The app's product code, as the host gives it; cached server addresses are kept under it. */
    public String appVersion = "";
    public String region = "";
    public String proxyPort = "";
    public String setting02 = "";
    public String setting03 = "";
    public String setting04 = "";
    /** One account per device ("single" of the server queries). */
    public boolean singleAccount;
    /** The product key ("p" of the server queries). */
    public String groupKey = "";
    /** The device id ("h" of the server queries). */
    public String imei = "";
    /** The user key ("u" of the server queries). */
    public String accountKey = "";
    /** The version and session key ("v" of the server queries). */
    public String sessionKey = "";
    /** The app build ("app_ver" of the server queries). */
    public int screenWidth;
    public String appCode = "";
    /** Text size of the flow's own dialogs, in pixels. */
    public int fontSize;
    /** The app's messages; read through getMessage and formatMessage. */
    public Properties messages;
    /** Test mode: the server list comes from the test address (test_getserver_ip). */
    public boolean alwaysConnectTestIp;

    /** Server name of the file list, from the server's "F" answer. */
    public String fileParam;
    /** The CDN hosts the server's "cdn" answer names. */
    public String[] cdnList;
    /** Skips the version list and asks for the files straight away. */
    public boolean skipVersionFiles;
    /** Overrides the version sent with file requests; "" for the app's own. */
    public String overrideVersion = "";
    /** Version sent with file requests when the app gives none. */
    public String fallbackVersion = "";
    /** Folder of the version files on the file server. */
    public String versionFolder = "";
    /** The file server for offline mode, and the hosts to try first. */
    public String fileServerUrl = "";
    public String[] fileHosts;
    /** Replaces the product code in the server-list query when set. */
    public String partnerCodeOverride = "";
    public String appName = "";

    public FlowSettings() {
    }

    protected FlowSettings(Parcel in) {
        appVersion = in.readString();
        region = in.readString();
        proxyPort = in.readString();
        setting02 = in.readString();
        setting03 = in.readString();
        setting04 = in.readString();
        singleAccount = in.readByte() != 0;
        groupKey = in.readString();
        imei = in.readString();
        accountKey = in.readString();
        sessionKey = in.readString();
        screenWidth = in.readInt();
        appCode = in.readString();
        fontSize = in.readInt();
        messages = (Properties) in.readSerializable();
        alwaysConnectTestIp = in.readByte() != 0;
        fileParam = in.readString();
        cdnList = in.createStringArray();
        skipVersionFiles = in.readByte() != 0;
        overrideVersion = in.readString();
        fallbackVersion = in.readString();
        versionFolder = in.readString();
        fileServerUrl = in.readString();
        fileHosts = in.createStringArray();
        partnerCodeOverride = in.readString();
        appName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appVersion);
        dest.writeString(region);
        dest.writeString(proxyPort);
        dest.writeString(setting02);
        dest.writeString(setting03);
        dest.writeString(setting04);
        dest.writeByte((byte) (singleAccount ? 1 : 0));
        dest.writeString(groupKey);
        dest.writeString(imei);
        dest.writeString(accountKey);
        dest.writeString(sessionKey);
        dest.writeInt(screenWidth);
        dest.writeString(appCode);
        dest.writeInt(fontSize);
        dest.writeSerializable(messages);
        dest.writeByte((byte) (alwaysConnectTestIp ? 1 : 0));
        dest.writeString(fileParam);
        dest.writeStringArray(cdnList);
        dest.writeByte((byte) (skipVersionFiles ? 1 : 0));
        dest.writeString(overrideVersion);
        dest.writeString(fallbackVersion);
        dest.writeString(versionFolder);
        dest.writeString(fileServerUrl);
        dest.writeStringArray(fileHosts);
        dest.writeString(partnerCodeOverride);
        dest.writeString(appName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FlowSettings> CREATOR = new Creator<FlowSettings>() {
        @Override
        public FlowSettings createFromParcel(Parcel in) {
            return new FlowSettings(in);
        }

        @Override
        public FlowSettings[] newArray(int size) {
            return new FlowSettings[size];
        }
    };

    /**
     * The message of key, with each %s filled by the next arg in turn; "" for an unknown key.
     */
    public String getMessage(String key, Object... args) {
        String message = messages == null ? null : messages.getProperty(key);
        if (message == null)
            return "";
        for (Object arg : args) {
            int at = message.indexOf("%s");
            if (at < 0)
                break;
            message = message.substring(0, at) + arg + message.substring(at + 2);
        }
        return message;
    }

    /**
     * Same as getMessage with one argument.
     */
    public String formatMessage(String key, Object arg) {
        return getMessage(key, arg);
    }
}
