/*
 * Couples an integer tool icon and a name with an EditDocumentTypeModel constant. Neither the
 * constant nor the name can become null after construction, because each setter checks them again.
 */
package com.zalmelia.ai.data_models;

import java.util.Objects;

public final class EditDocumentModel {

    private EditDocumentTypeModel editToolType;

    private String icon_name;

    private int tool_icon;

    /**
     * Parameter order is icon, type, name. Swapping the two object arguments fails to compile
     * because their types differ, and both checks run before any assignment, so a null leaves
     * nothing half-set.
     */
    public EditDocumentModel(int tool_icon, EditDocumentTypeModel editToolType, String icon_name) {
        Objects.requireNonNull(editToolType, "editToolType");
        Objects.requireNonNull(icon_name, "icon_name");
        this.tool_icon = tool_icon;
        this.editToolType = editToolType;
        this.icon_name = icon_name;
    }

    public final EditDocumentTypeModel getEditToolType() {
        return this.editToolType;
    }

    public final String getIcon_name() {
        return this.icon_name;
    }

    public final int getTool_icon() {
        return this.tool_icon;
    }

    /**
     * The message names the parameter editDocumentTypeModel, not the field editToolType, so a
     * NullPointerException here reads differently from the constructor's.
     */
    public final void setEditToolType(EditDocumentTypeModel editDocumentTypeModel) {
        Objects.requireNonNull(editDocumentTypeModel, "editDocumentTypeModel");
        this.editToolType = editDocumentTypeModel;
    }

    public final void setIcon_name(String icon_name) {
        Objects.requireNonNull(icon_name, "icon_name");
        this.icon_name = icon_name;
    }

    public final void setTool_icon(int tool_icon) {
        this.tool_icon = tool_icon;
    }
}
