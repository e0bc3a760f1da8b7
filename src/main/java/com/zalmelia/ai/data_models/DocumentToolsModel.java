/*
 * Pairs an integer icon value and a display name with a SavedDocumentTypeModel constant to
 * describe one tool entry. The type and name stay non-null through the constructor and setters,
 * while the int icon accepts any value.
 */
package com.zalmelia.ai.data_models;

import java.util.Objects;

public final class DocumentToolsModel {
    private String icon_name;
    private int saved_tool_icon;
    private SavedDocumentTypeModel savedToolType;

    /**
     * Arguments arrive as icon, type, name, an order unlike the field declarations. A null type or
     * name throws NullPointerException before any field is assigned.
     */
    public DocumentToolsModel(int saved_tool_icon, SavedDocumentTypeModel savedToolType, String icon_name) {
        Objects.requireNonNull(savedToolType, "savedToolType");
        Objects.requireNonNull(icon_name, "icon_name");
        this.saved_tool_icon = saved_tool_icon;
        this.savedToolType = savedToolType;
        this.icon_name = icon_name;
    }

    public final String getIcon_name() {
        return this.icon_name;
    }

    public final SavedDocumentTypeModel getSavedToolType() {
        return this.savedToolType;
    }

    public final int getSaved_tool_icon() {
        return this.saved_tool_icon;
    }

    public final void setIcon_name(String icon_name) {
        Objects.requireNonNull(icon_name, "icon_name");
        this.icon_name = icon_name;
    }

    /**
     * Because requireNonNull runs first, a null argument leaves the old type unchanged.
     */
    public final void setSavedToolType(SavedDocumentTypeModel savedToolType) {
        Objects.requireNonNull(savedToolType, "savedToolType");
        this.savedToolType = savedToolType;
    }

    public final void setSaved_tool_icon(int saved_tool_icon) {
        this.saved_tool_icon = saved_tool_icon;
    }
}
