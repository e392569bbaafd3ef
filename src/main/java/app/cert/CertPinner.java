/*
 * Checks the TLS public keys of selected WebView origins and keeps the last outcome for status
 * display. loadLists fills three static lists from text files: origin prefixes with a status flag,
 * key hashes, and status-to-message pairs. shouldInterceptRequest tests each request's origin
 * against the prefixes. On a match it opens a separate OkHttp connection to that origin, using a
 * CertificatePinner that holds every loaded hash. recordResult then stores the URL and any error,
 * and the callback is told the outcome. getCertStatus reads the stored URL back through the same
 * lists, so it reflects whichever request was checked last, and all of this state is static and
 * shared by every caller.
 */
package app.cert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import app.net.AppLog;
import app.net.NetworkManager;

public class CertPinner {
    /**
     * Normalized URL of the most recent checked request, written only by recordResult;
     * getCertStatus derives its status and masked host from it.
     */
    private static String lastUrl;
    /**
     * Error from that same check, or null when the pinned connection completed.
     */
    private static Exception lastError;
    /**
     * Entries from dname.txt, each exactly three comma-separated fields; field 0 is compared as a
     * prefix of URLs and origins, and field 1 equal to Y in any case gives status Y.
     */
    private static ArrayList<String[]> domainNames = new ArrayList<String[]>();
    /**
     * One-element entries from pkey.txt; buildPinner prefixes each line and pins it to the host.
     */
    private static ArrayList<String[]> pinnedKeys = new ArrayList<String[]>();
    /**
     * Entries from block.txt, each exactly two colon-separated fields used as a status-to-message
     * table: field 0 is matched against the status and field 1 becomes the message.
     */
    private static ArrayList<String[]> blockedHosts = new ArrayList<String[]>();
    /**
     * Folder under the app's files directory that loadListFile searches first; it must be set
     * before loadLists to take effect.
     */
    public static String certDirName = "cert";

    /**
     * Receives the outcome of shouldInterceptRequest on the thread that called it: onAllowed after
     * the pinned connection completes, onBlocked after any failure.
     */
    public interface CertCallback {
        public void onAllowed();
        public void onBlocked();
    }

    /**
     * Removes the first dname entry whose field 0 equals the URL cut down to scheme and host; the
     * match is exact, not by prefix, and a later loadLists brings the entry back.
     */
    public static void unregisterDomain(String url) {
        int start = url.indexOf('/', "https://".length());
        if (start > 0)
            url = url.substring(0, start);

        for (int i = 0; i < domainNames.size(); ++i) {
            String[] names = domainNames.get(i);
            if (url.equals(names[0])) {
                domainNames.remove(i);
                break;
            }
        }
    }

    /**
     * Tests one request's origin against every loaded hash without touching the recorded state or
     * consulting the domain list, so it pins unlisted origins too. It returns false both on a key
     * mismatch and on any other failure, such as no network, so false alone does not tell the two
     * apart.
     */
    @SuppressLint("NewApi")
    public static boolean verifyRequest(WebView view, WebResourceRequest request) {
        String origin = originOf(request.getUrl());
        try {
            Request.Builder builder = new Request.Builder().url(origin);
            // execute() blocks until the server answers, so this must run off the main thread; the
            // response is closed at once because only the call's success matters.
            new OkHttpClient.Builder().certificatePinner(buildPinner(origin, "sha256/"))
                    .build().newCall(builder.build()).execute().close();
            return true;

        } catch (SSLPeerUnverifiedException e) {
            return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces all three lists with fresh ones before reading, so entries from an earlier load,
     * and removals by unregisterDomain, are discarded; a file that cannot be read leaves its list
     * empty or partly filled.
     */
    public static void loadLists(Context context) {
        domainNames = new ArrayList<String[]>();
        pinnedKeys = new ArrayList<String[]>();
        blockedHosts = new ArrayList<String[]>();

        // The field counts given here are enforced per line: a dname line needs exactly three
        // comma fields and a block line exactly two colon fields, or the line is skipped.
        loadListFile(context, domainNames, "dname.txt", ",", 3);
        loadListFile(context, pinnedKeys, "pkey.txt", null, 1);
        loadListFile(context, blockedHosts, "block.txt", ":", 2);
    }

    /**
     * True when the host starts with field 0 of any dname entry; a null host always gives false.
     */
    public static boolean isDomainListed(String host) {
        for (String[] names : domainNames) {
            if (host != null && host.startsWith(names[0])) {
                return true;
            }
        }
        return false;
    }

    private static boolean isIpAddress(String host){

        Pattern r = Pattern.compile("((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})(\\.((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})){3}");
        return r.matcher(host).matches();
    }

    /**
     * Builds the status pair for lastUrl: element 0 is "Y" or "N", and element 1 is the block.txt
     * message for that status followed by a line with the masked host. Nothing is looked up unless
     * block.txt gave at least two entries, and then the result is ["N", ""].
     */
    public static String[] getCertStatus(){

        String status = "N";
        String message = "";
        if(blockedHosts!=null && blockedHosts.size() >= 2) {

            //取得憑證狀態
            for (String[] names : domainNames) {
                // Only the first dname entry whose prefix matches decides: if its field 1 is not
                // Y, later entries are not consulted and the status stays N.
                if (lastUrl != null && lastUrl.startsWith(names[0])) {
                    if (names[1].equalsIgnoreCase("Y")) {
                        status = "Y";
                    }

                    break;
                }
            }

            //取得憑證狀態描述
            for (String[] keys : blockedHosts) {
                // There is no break, so when several entries share a status the last one's message
                // wins; with no match the message stays empty.
                if (status.equalsIgnoreCase(keys[0])) {
                    message = keys[1];
                }
            }

            //網域
            try{
                StringBuilder builder = new StringBuilder();
                // A value shaped like an IP address skips the masking below and goes to
                // NetworkManager.extractShortHost instead.
                if(lastUrl != null && isIpAddress(lastUrl)){
                    ////ip
                    builder.append(NetworkManager.getInstance().extractShortHost(lastUrl));
                }else{

                     URL url = new URL(lastUrl);
                     String host = url.getHost();
                     String[] splitStr = host.split("\\.");
                    for (int i = 0; i < splitStr.length; i++) {
                        if (i == 1 && i < splitStr.length - 1) {
                            builder.append("**");
                            builder.append(".");
                        } else if(i == splitStr.length -1 ){
                            builder.append(splitStr[i]);
                        } else {
                            builder.append(splitStr[i]);
                            builder.append(".");
                        }
                    }
                }

                // A MalformedURLException skips this line, leaving the message without a host
                // part.
                message =  message + "\n" + builder.toString();

            }catch (MalformedURLException ex){
                ex.printStackTrace();
            }
        }

        String[] data = new String[2];
        data[0] = status;
        data[1] = message;
        return data;

    }


    /**
     * Same status and message lookup as getCertStatus, but for the given URL and without the host
     * line; a null URL never matches, so it yields N with N's message.
     */
    public static String[] getCertStatusFor(String url) {

        String status = "N";
        String message = "";
        if(blockedHosts != null && blockedHosts.size() >= 2) {

            //取得憑證狀態
            for (String[] names : domainNames) {
                if (url != null && url.startsWith(names[0])) {
                    if (names[1].equalsIgnoreCase("Y")) {
                        status = "Y";
                    }

                    break;
                }
            }

            //取得憑證狀態描述
            for (String[] keys : blockedHosts) {
                if (status.equalsIgnoreCase(keys[0])) {
                    message = keys[1];
                }
            }
        }

        String[] data = new String[2];
        data[0] = status;
        data[1] = message;
        return data;

    }

    public static CertificatePinner buildPinner(String origin, String prefix) {
        String hostname = origin.replace("https://", "");
        int start = hostname.indexOf('/');
        if (start > 0)
            hostname = hostname.substring(0, hostname.indexOf('/'));

        CertificatePinner.Builder builder = new CertificatePinner.Builder();
        for (String[] keys : pinnedKeys) {
            String publicKeyHash = prefix + keys[0];
            builder.add(hostname, publicKeyHash);
        }
        return builder.build();
    }

    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url) || (!url.startsWith("http:") && !url.startsWith("https:")))
            return url;

        try {
            URI uri = new URI(url);
            url = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String originOf(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.getHost()))
            return null;

        StringBuilder origin = new StringBuilder();
        try {
            String scheme = uri.getScheme();
            String host = uri.getAuthority();

            origin.append(scheme);
            origin.append("://");
            origin.append(host);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return origin.toString();
    }

    public static Exception getLastError() {
        return lastError;
    }

    public static String getLastUrl() {
        return lastUrl;
    }

    /**
     * Reads one list file from the first place it exists: the certDirName folder under the files
     * directory, then a Cert folder there, then the bundled asset of the same name. Empty lines
     * and lines starting with # are skipped. With no separator, each line becomes a one-element
     * entry; otherwise the line is split and kept only if it has exactly length fields. Any
     * failure is printed, and the list keeps whatever was read before it.
     */
    private static void loadListFile(Context context, ArrayList<String[]> list, String listName, String separator, int length) {
        //try loading from saved folder
        try {
            String certFileName = context.getFilesDir().getPath() + "/"+certDirName+"/" + listName;
            File inFile = new File(certFileName);

            InputStream inputStream;
            if (inFile.exists()) {
                inputStream = new FileInputStream(inFile);
            }
            else {
                //check alternate cert folder path
                certFileName = context.getFilesDir().getPath() + "/Cert/" + listName;
                inFile = new File(certFileName);

                if (inFile.exists())
                    inputStream = new FileInputStream(inFile);
                else
                    inputStream = context.getAssets().open(listName);
            }

            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = reader.readLine()) != null) {
                //if line not a comment or empty, save to list
                if (!line.startsWith("#") && !line.isEmpty()) {
                    if (separator == null || separator.length() <= 0) {
                        list.add(new String[]{line});
                    }
                    else  {
                        // split treats the separator as a regular expression and drops trailing
                        // empty fields, so "a,b," gives two fields and fails a length of three; a
                        // block.txt message that itself contains ':' gives too many fields.
                        String[] data = line.split(separator);
                        if (data.length == length)
                            list.add(data);
                    }
                }
            }
            reader.close();

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // For pkey.txt and dname.txt the bundled asset is read a second time and merged in, adding
        // its entries to any already loaded from the files directory.
        if (listName.equals("pkey.txt") || listName.equals("dname.txt")){
            //try loading from assets
            try {
                InputStream inputStream = context.getAssets().open(listName);

                String line;
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                while ((line = reader.readLine()) != null) {
                    //if line not a comment or empty, save to list
                    if (!line.startsWith("#") && !line.isEmpty()) {
                        //if not using a data separator, ensure there is no duplicates
                        if (separator == null || separator.length() <= 0) {
                            // Single-field lines, the pkey.txt case, are added only when no entry
                            // with the same text is present yet.
                            String[] data = new String[] {line};
                            boolean isExists = false;
                            for (String[] item : list) {
                                if (item[0].equals(data[0]))
                                    isExists = true;
                            }

                            if (!isExists)
                                list.add(data);
                        }
                        else {
                            // Split lines, the dname.txt case, are appended with no duplicate
                            // check.
                            String[] data = line.split(separator);
                            if (data.length == length)
                                list.add(data);
                        }
                    }
                }
                reader.close();

            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public static boolean matchesDomain(String finalOrigin) {
        //check if requesting url matches domain-pin list
        for (String[] names : domainNames) {
            if (finalOrigin.startsWith(names[0]) || names[0].startsWith(finalOrigin))
                return true;
        }
        return false;
    }

    /**
     * Stores the URL and outcome that getCertStatus, getLastUrl and getLastError read; a null
     * error records a passed check.
     */
    public static void recordResult(String url, Exception error) {
        lastUrl = url;
        lastError = error;
    }

    /**
     * Follows WebViewClient.shouldInterceptRequest's contract, where a null return lets the
     * WebView load the resource itself. Requests whose origin is not listed pass through without a
     * check or a record. Each request to a listed origin costs one extra blocking connection to
     * the origin root, not to the requested path.
     */
    @SuppressLint("NewApi")
    public static WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request, CertCallback callback) {
        String finalOrigin = originOf(request.getUrl());
        // The recorded URL is the full request URL without query or fragment, so getCertStatus can
        // match it by prefix and mask its host.
        String lastHost = normalizeUrl(request.getUrl().toString());

        AppLog.d("Certs::shouldInterceptRequest() == " + finalOrigin);

        try {
            if (!matchesDomain(finalOrigin))
                return null;

            Request.Builder builder = new Request.Builder().url(finalOrigin);
            new OkHttpClient.Builder().certificatePinner(buildPinner(finalOrigin, "sha256/"))
                    .build().newCall(builder.build()).execute().close();

            recordResult(lastHost, null);

            if (callback != null)
                callback.onAllowed();

            return null;

        } catch (SSLPeerUnverifiedException e) {
            recordResult(lastHost, e);

            if (callback != null)
                callback.onBlocked();

            // An empty response with no MIME type, encoding or data is returned in place of the
            // real resource, so the WebView does not fetch it.
            return new WebResourceResponse(null, null, null);  //return invalid resource to load

        } catch (Exception e) {
            // Any other failure, such as no network or a null origin, is recorded and treated as
            // blocked as well.
            recordResult(lastHost, e);
            e.printStackTrace();

            if (callback != null)
                callback.onBlocked();

            return new WebResourceResponse(null, null, null);
        }
    }
}
