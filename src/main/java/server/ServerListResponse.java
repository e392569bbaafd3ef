package server;

import com.google.gson.annotations.SerializedName;

/**
 * The news server list as JSON gives it: {"news":[{"ip":..,"sl":..}],"code":"00000"}.
 */
public class ServerListResponse {
    @SerializedName("news")
    public ServerInfo[] servers;
    public String code;
}
