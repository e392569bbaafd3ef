// Stand-in quote/trade server: the server list host that the login flow asks over HTTP
// (FlowManager.requestGetServer, "GET /M/s2.asp?p=G:<product>&h=..&u=..&v=.."). The settings name
// the host (the stored server list group, "GS_ServerList_<carrier>", pointed at this machine), and
// QuoteTradeServer answers it on its own port: a connection that starts with "GET " is HTTP.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ServerListHttp {

    /**
     * Reads one request and answers it in the form GetServerBackData.parseFromBytes reads: the
     * asking client's address (ClientIP) and, for a product named in "p" (G:code), the quote (S),
     * push (P) and trade (p) servers, all at this server's address; without a product "N" (no list).
     */
    static void serve(InputStream in, OutputStream out, String address, String client) throws IOException {
        StringBuilder head = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0 && !head.toString().endsWith("\r\n\r\n")) {
            head.append((char) b);
            if (head.toString().endsWith("\r\n\r\n")) {
                break;
            }
        }
        String line = head.toString().split("\r\n")[0];
        String target = line.split(" ").length > 1 ? line.split(" ")[1] : "";
        String product = "";
        int query = target.indexOf('?');
        for (String pair : query < 0 ? new String[0] : target.substring(query + 1).split("&")) {
            if (pair.startsWith("p=")) {
                product = URLDecoder.decode(pair.substring(2), "UTF-8");
            }
        }
        if (line.startsWith("POST /evote/tdcc")) { // the e-voting service: a JSON body of Content-Length bytes
            java.util.regex.Matcher length = java.util.regex.Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
            byte[] body = in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0);
            if (System.getProperty("standin.VOTE_BUSY") != null) { // the service too busy to answer (as this machine's setting asks): 408
                out.write("HTTP/1.1 408 Request Timeout\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                return;
            }
            reply(out, Answers.tdcc(target.substring("/evote/tdcc".length()), new String(body, StandardCharsets.UTF_8)));
            return;
        }
        if (target.startsWith("/evote/page/")) { // the e-voting service's pages the native vote menu opens (Answers.votePage)
            byte[] page = Answers.votePage(target).getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + page.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(page);
            out.flush();
            return;
        }
        if (target.startsWith("/SpStks_mtk?")) { // the home-screen widgets' quote host (Answers.widgetQuotes)
            reply(out, Answers.widgetQuotes(target));
            return;
        }
        if (target.startsWith("/AAstrends?")) { // the chart widgets' day chart (Answers.widgetChart)
            reply(out, Answers.widgetChart(target));
            return;
        }
        if (target.startsWith("/GetSoundmap?")) { // the voice widgets' sound map (Answers.widgetSoundMap)
            reply(out, Answers.widgetSoundMap());
            return;
        }
        if (target.startsWith("/public/v1/uss/form")) { // the broker's sub-brokerage form page (Answers.subBrokerageForm), a page
            byte[] page = Answers.subBrokerageForm().getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + page.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(page);
            out.flush();
            return;
        }
        if (target.startsWith("/v1/")) { // the ad service (the list's "ad" host): its list, its ad's file, its event log (Answers.ads)
            java.util.regex.Matcher length = java.util.regex.Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
            in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0); // the event log's gzipped events, read and let go
            byte[] body = Answers.ads(target.substring("/v1/".length()), address);
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
            return;
        }
        String servers = "N";
        if (product.startsWith("G:") && product.length() > 2) {
            servers = "S$" + address + "@#$P$" + address + "@#$p$" + address + "@#$";
            servers += "E$" + address + "@#$"; // the overseas futures server ("E": FuturesOptionOrderPage, the overseas lists)
            servers += "qac$http://" + address + "/@#$"; // the sub-brokerage form host (SubBrokerageOrder: <host>public/v1/uss/form)
            // the "braum" server (the fund profit calculator's records, BraumFrames): this server, over TLS
            // (QuoteTradeServer), its certificate's key pinned by the login download PCOMS/<PID>/pk.txt
            servers += "braum$" + address + "@#$";
            // the member login open ("mtf", GetServerBackData: each entry one name, LoginManager keeps them comma-ended as
            // NM-CORE-10001 and sets MTF_ENABLE): the app's login then logs the member in on that braum server
            // (LoginHandler.startBraumLogin, telegram 104) and keeps the member id it answers (CommonInfo.locale)
            servers += "mtf$braum@#$";
            servers += "ad$http://" + address + "/@#$"; // the ad service (AdReporter, AdsFileManager: <host>v1/...), this server
            // the chart hosts of the watch list's 走勢 tiles, delayed (BCD) and real-time (BCR): StockListFragment asks
            // <host>/AAstrends?cmd=code,start;... there, as the chart widgets do (Answers.widgetChart)
            servers += "BCD$http://" + address + "@#$BCR$http://" + address + "@#$";
        }
        byte[] body = ("<ClientIP>" + client + "</ClientIP><ServerIP>" + servers + "</ServerIP>").getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static void reply(OutputStream out, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
