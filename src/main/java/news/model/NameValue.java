/*
 * Plain holder for a name string and a value string.
 */
package news.model;

public class NameValue {
    public String name;
    public String value;
}
