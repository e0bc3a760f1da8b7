package com.zalmelia.ai.data_models;

/**
 * Reordering the constants changes their ordinal(). ImageToText here is distinct from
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
    COLOREFFECT
}
