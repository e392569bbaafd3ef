package com.drateto.appwidget.sqlite.object;

/**
 * A custom stock group that a widget shows; its id is the group_id of the group's stock rows.
 */
public class Group {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
