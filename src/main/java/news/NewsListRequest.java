/*
 * Requests a page of news for a client command, optionally continuing after a given news id.
 */
package news;

import android.content.Context;

import com.drateto.variable.object.CommonInfo;

import app.net.Listener;

import java.net.URLEncoder;

public class NewsListRequest extends BaseNewsRequest {

    public NewsListRequest(Context ctx) {
        super(ctx);
    }

    public void requestNewsList(String cmd, String lastId, Listener l) {
        callback = l;
        command = "news_getnewslist";
        // Only clientCmd is URL-encoded, with the platform default charset; the lastNewsID pair is
        // left out entirely when lastId is null.
        params = "ver=2" +
                "&pid=" + CommonInfo.appVersion +
                "&platform=" + platform +
                "&device=" + device +
                "&mem=" + (CommonInfo.locale != null ? CommonInfo.locale : "") +
                "&clientCmd=" + URLEncoder.encode(cmd) +
                (lastId != null ? "&lastNewsID=" + lastId : "");
        send();
    }

    /**
     * Prefixes the stock code, so code "2330" gives "GetLongTermStkNewsList::2330", sent as
     * "GetLongTermStkNewsList%3A%3A2330".
     */
    public void requestLongTermStkNewsList(String code, String last, Listener l) {
        String cmd = "GetLongTermStkNewsList::" + code;
        requestNewsList(cmd, last, l);
    }
}
