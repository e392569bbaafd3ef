/*
 * Plain holder for a key string and a value string.
 */
package news.model;

public class NewsEntry {
    public String key;
    public String value;
}
