/*
 * Holds a tag's name, date and ID as strings. The date is plain text, with no parsing or format
 * check.
 */
package com.zalmelia.ai.data_models;

import java.util.Objects;

public final class TagsModel {
    /**
     * The empty-string initializers mean the no-argument constructor still yields non-null fields.
     * Since the other constructor and every setter reject null, the getters never return null.
     */
    private String tagDate = "";
    private String tagID = "";
    private String tagName = "";

    public TagsModel() {
    }

    /**
     * Parameter order is name, date, ID, which differs from the field order. All three are
     * strings, so swapped arguments compile without error.
     */
    public TagsModel(String tagname, String tagdate, String tagId) {
        Objects.requireNonNull(tagname, "tagname");
        Objects.requireNonNull(tagdate, "tagdate");
        Objects.requireNonNull(tagId, "tagId");
        this.tagName = tagname;
        this.tagDate = tagdate;
        this.tagID = tagId;
    }

    public final String getTagDate() {
        return this.tagDate;
    }

    public final String getTagID() {
        return this.tagID;
    }

    public final String getTagName() {
        return this.tagName;
    }

    public final void setTagDate(String tagDate) {
        Objects.requireNonNull(tagDate, "tagDate");
        this.tagDate = tagDate;
    }

    public final void setTagID(String tagID) {
        Objects.requireNonNull(tagID, "tagID");
        this.tagID = tagID;
    }

    public final void setTagName(String tagName) {
        Objects.requireNonNull(tagName, "tagName");
        this.tagName = tagName;
    }
}
