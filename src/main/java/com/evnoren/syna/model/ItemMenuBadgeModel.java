package com.evnoren.syna.model;

/**
 * A menu entry with a badge text ("xray", "native", "new" or none).
 */
public class ItemMenuBadgeModel {

    private final int id;

    private final String title;

    private final String badge;

    public ItemMenuBadgeModel(int id, String title, String badge) {
        this.id = id;
        this.title = title;
        this.badge = badge;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBadge() {
        return badge;
    }
}
