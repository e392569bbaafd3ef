package app.auth;

import com.drateto.loginflow.FlowSettings;
import com.drateto.loginflow.NetworkUtils;

/**
 * Addresses of the RDX start-up server: its base URL, the paths of the server list, the file
 * parameters and the user id service, what the queries say about the client, and the names of
 * the page and menu file groups the flow fetches in turn.
 */
public class ServerConfig2 {
    public static String baseUrl = "https://rdx.example";
    public static final String serverPath = "/api/getserver";
    public static final String fileParamsPath = "/api/fileparams";
    public static final String userIdPath = "/api/userid";
    public static final String platform = "android";
    public static final String deviceType = "phone";
    public static final String[] pageNames = {"PAGE"};
    public static final String[] menuNames = {"MENU"};

    private ServerConfig2() {
    }

    /**
     * The URL of path on the server with the client query (product, name, version, platform,
     * device, device id); more parameters are appended with "&".
     */
    public static StringBuilder buildQueryUrl(String path, FlowSettings settings) {
        StringBuilder builder = new StringBuilder(baseUrl).append(path);
        builder.append("?pid=").append(NetworkUtils.urlEncode(settings.appVersion));
        builder.append("&name=").append(NetworkUtils.urlEncode(settings.appName));
        builder.append("&ver=").append(NetworkUtils.urlEncode(settings.appVersion));
        builder.append("&platform=").append(platform);
        builder.append("&device=").append(deviceType);
        builder.append("&hid=").append(NetworkUtils.urlEncode(settings.imei));
        return builder;
    }
}
