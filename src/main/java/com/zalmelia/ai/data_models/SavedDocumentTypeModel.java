package com.zalmelia.ai.data_models;

/**
 * Reordering the constants changes their ordinal().
 */
public enum SavedDocumentTypeModel {
    EDIT,
    OPENPDF,
    NAME,
    ROTATE,
    NOTE,
    ImageToText,
    SHARE,
    DELETE
}
