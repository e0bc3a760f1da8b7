package com.zalmelia.ai.data_models;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Reordering constants changes ordinal() and the order returned by getEntries().
 */
public enum SavedDocumentTypeModel {
    EDIT,
    OPENPDF,
    NAME,
    ROTATE,
    NOTE,
    ImageToText,
    SHARE,
    DELETE;

    private static final EnumEntries<SavedDocumentTypeModel> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SavedDocumentTypeModel> getEntries() {
        return $ENTRIES;
    }
}
