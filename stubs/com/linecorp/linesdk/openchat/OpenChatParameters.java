// Stand-in for the LINE SDK's OpenChatParameters: what a new open chat room is created with (name,
// description, the creator's display name, category, whether it can be searched).
package com.linecorp.linesdk.openchat;

public class OpenChatParameters {
    private final String name;
    private final String description;
    private final String creatorDisplayName;
    private final int category;
    private final boolean searchable;

    public OpenChatParameters(String name, String description, String creatorDisplayName, int category, boolean searchable) {
        this.name = name;
        this.description = description;
        this.creatorDisplayName = creatorDisplayName;
        this.category = category;
        this.searchable = searchable;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatorDisplayName() {
        return creatorDisplayName;
    }

    public int getCategory() {
        return category;
    }

    public boolean isSearchable() {
        return searchable;
    }
}
