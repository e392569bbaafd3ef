/*
 * Mutable result holder for a status, two texts, raw bytes, a string table and one extra object.
 */
package app.net;

public class Reply {
    public int status;
    public String text;
    public String detail;

    public byte[] payload;
    public String[][] rows;
    public Object extra;
}
