/*
 * Holds an array of NewsEntry records, null until assigned.
 */
package news.model;

public class NewsResponse {
    public NewsEntry[] entries;
}
