/*
 * A plain data holder with public mutable fields and no behavior; fields start as null or 0.
 */
package app.ca.model;

public class KeyRecord {
    public String token;
    public String alias;
    public String label;
    public String hint;
    public String secret;
    public long timestamp;
    public long serverTime;
    public String brokerCode;
    public String brokerId;
    public String appCode;
}
