package server;

/**
 * One news server of the list that BaseNewsRequest loads: its address and its level.
 */
public class ServerInfo {
    public String ip;
    public String sl;
}
