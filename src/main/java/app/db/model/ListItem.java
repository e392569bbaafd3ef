/*
 * Holds a display list entry with numeric level, flags, ordering, position and version fields plus
 * title, icon URL, description and colour text. The DualValue methods apply no transformation:
 * first() returns a field-by-field copy as a new object and second() returns this. getDescription
 * is the only getter that replaces null, returning an empty string instead.
 */
package app.db.model;

import app.model.DualValue;

public class ListItem implements DualValue<ListItem> {

    private int id;
    private int level;
    private int flags;
    private int sortOrder;
    private int position;

    /**
     * New instances start with version 4; first() copies the current value, so a copy of an item
     * set to another version keeps that value rather than resetting to 4.
     */
    private int version = 4;

    private String title;
    private String iconUrl;
    private String description;
    private String color;

    @Override
    public ListItem second() {
        return this;
    }

    @Override
    public ListItem first() {
        ListItem item = new ListItem();
        item.id = id;
        item.sortOrder = sortOrder;
        item.level = level;
        item.position = position;
        item.flags = flags;
        item.version = version;

        item.title = title;
        item.iconUrl = iconUrl;
        item.description = description;
        item.color = color;

        return item;
    }

    public int getLevel() {
        return level;
    }

    public int getVersion() {
        return version;
    }

    public String getDescription() {
        // Example: with description never set, this returns "" rather than null, so callers can
        // concatenate or take its length without a null check; the title, colour and iconUrl
        // getters give no such guarantee.
        return (null != (description)) ? description : "";
    }

    public int getFlags() {
        return flags;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getPosition() {
        return position;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    // Setters
    public void setLevel(int level) {
        this.level = level;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
