package com.drateto.securities.object;

import app.prefs2.FileStorage;

/**
 * Server entry whose URL and title are kept hex-encoded in memory and decoded on each read.
 */
public class ServerEntry {

    private String url;
    private String name;
    private String encodedUrl;
    private String encodedTitle;
    private String iconName;
    private boolean enabled;
    private int level;


    public ServerEntry(String encodedUrl, String name, String encodedTitle, String iconName, boolean enabled, int level) {
        setEncodedUrl(encodedUrl);
        setName(name);
        setEncodedTitle(encodedTitle);
        setIconName(iconName);
        setEnabled(enabled);
        setLevel(level);
    }

    /**
     * url is stored raw alongside the encoded copy; the two are not kept in sync.
     */
    public ServerEntry(String encodedUrl, String name, String url, String encodedTitle, String iconName, boolean enabled, int level) {
        this(encodedUrl, name, encodedTitle, iconName, enabled, level);
        setUrl(url);
    }

    private void setIconName(String iconName) {
        this.iconName = iconName;
    }

    /**
     * Stores the hex form; getDecodedUrl reverses it through FileStorage.hexToString.
     */
    private void setEncodedUrl(String url) {
        this.encodedUrl = FileStorage.stringToHex(url);
    }

    private void setName(String name) {
        this.name = name;
    }

    private void setEncodedTitle(String title) {
        this.encodedTitle = FileStorage.stringToHex(title);
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUrl() {
        return url;
    }

    public String getIconName() {
        return iconName;
    }

    public String getDecodedUrl() {
       return FileStorage.hexToString(encodedUrl);
    }

    public String getName() {
        return name;
    }

    public String getDecodedTitle() {
        return FileStorage.hexToString(encodedTitle);
    }

    public int getLevel() {
        return level;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * An account row (AccountManagerFragment) built without an account number holds the user id
     * as its title; one built with an account number (the detailed rows) has no user id.
     */
    public String getId() {
        return url == null ? getDecodedTitle() : "";
    }

    /**
     * The branch of a detailed account row, which holds the branch number as its title.
     */
    public String getBid() {
        return url == null ? "" : getDecodedTitle();
    }

    /**
     * The account number of a detailed account row.
     */
    public String getAc() {
        return url == null ? "" : url;
    }

}
