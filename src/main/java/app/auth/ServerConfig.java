package app.auth;

/**
 * The server addresses chosen by hand on the test-server screen of LoginManager ("" when none):
 * the plain and TLS quote servers (server-list keys "p" and "TLS"), the IPA and IPB servers, and
 * the query and push servers of each overseas market. ServerListLoader puts a chosen address in
 * place of the ones the server list sends.
 */
public class ServerConfig {
    public static String pIp = "";
    public static String tlsIp = "";
    public static String ipaIp = "";
    public static String ipbIp = "";
    public static String osfQuery = "";
    public static String osfPush = "";
    public static String hkQuery = "";
    public static String hkPush = "";
    public static String hkDelayQuery = "";
    public static String hkDelayPush = "";
    public static String cnQuery = "";
    public static String cnPush = "";
    public static String cnDelayQuery = "";
    public static String cnDelayPush = "";
    public static String usQuery = "";
    public static String usPush = "";
    public static String usDelayQuery = "";
    public static String usDelayPush = "";
    public static String wsIp = "";

    private ServerConfig() {
    }
}
