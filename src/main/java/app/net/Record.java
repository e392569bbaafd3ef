/*
 * Plain mutable holder of a name, a count and a timestamp.
 */
package app.net;

public class Record {
    public String name;
    public int count;
    public long timestamp;
}
