package com.zalmelia.ai.data_models;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Reordering constants changes ordinal() and getEntries() order. ImageToText here is distinct from
 * SavedDocumentTypeModel.ImageToText.
 */
public enum EditDocumentTypeModel {
    COLORFILTER,
    ADJUST,
    HIGHLIGHT,
    PICTURE,
    BACK,
    ImageToText,
    SIGNATURE,
    WATERMARK,
    TEXT,
    OVERLAY,
    COLOREFFECT;

    private static final EnumEntries<EditDocumentTypeModel> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<EditDocumentTypeModel> getEntries() {
        return $ENTRIES;
    }
}
