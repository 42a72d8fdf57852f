/*
 * Plain holder of four public string fields, all null until assigned.
 */
package indexing;

/**
 * What a screen shows, for app indexing.
 */
public class AppIndexObject {
    public String name;
    public String url;
    public String description;
    public String image;
}
