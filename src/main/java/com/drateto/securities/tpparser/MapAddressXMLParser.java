package com.drateto.securities.tpparser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.net.AppLog;

/**
 * Loads the branch list from the XML at the given address, on its own thread, and hands the
 * branches to the listener. Each branch is an element named after the type
 * ({@code <branch id="..." name="..."/>}); elements without an id are skipped. A failed
 * download or parse reports an empty list.
 */
public class MapAddressXMLParser {

    public enum BranchType {
        BRANCH("branch");

        final String tag;

        BranchType(String tag) {
            this.tag = tag;
        }
    }

    public interface BranchCallback {
        void onBranchesLoaded(List<Branch> list);
    }

    public static class Branch {
        public String bankId;
        public String bankName;
    }

    private final String url;
    private final BranchType type;

    public MapAddressXMLParser(String url, BranchType type) {
        this.url = url;
        this.type = type;
    }

    /**
     * Starts loading; the callback runs on the loading thread.
     */
    public MapAddressXMLParser setListener(final BranchCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onBranchesLoaded(load());
            }
        }).start();
        return this;
    }

    private List<Branch> load() {
        List<Branch> branches = new ArrayList<>();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream input = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && type.tag.equalsIgnoreCase(parser.getName())) {
                    Branch branch = new Branch();
                    branch.bankId = parser.getAttributeValue(null, "id");
                    branch.bankName = parser.getAttributeValue(null, "name");
                    if (branch.bankId != null) {
                        if (branch.bankName == null) {
                            branch.bankName = "";
                        }
                        branches.add(branch);
                    }
                }
            }
            input.close();
        } catch (Exception e) {
            AppLog.log("MapAddressXMLParser(" + url + ") failed: " + e.getMessage());
            branches.clear();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return branches;
    }
}
