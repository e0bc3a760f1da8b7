package com.zalmelia.ai.data_models;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.graphics.Bitmap;

/**
 * A bitmap tagged with its filter position. bitmap is null-checked in the constructor and setter;
 * filterPos takes any int.
 */
public final class FilterModel {
    private Bitmap bitmap;
    private int filterPos;

    public FilterModel(int filterPos, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        this.filterPos = filterPos;
        this.bitmap = bitmap;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final int getFilterPos() {
        return this.filterPos;
    }

    public final void setBitmap(Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "<set-?>");
        this.bitmap = bitmap;
    }

    public final void setFilterPos(int filterPos) {
        this.filterPos = filterPos;
    }

    // Default-argument constructor: filterPos falls back to 1 when bit 0 of the mask is set.
    public FilterModel(int filterPos, Bitmap bitmap, int mask, DefaultConstructorMarker marker) {
        // Example: mask 1 with filterPos 5 gives filterPos 1, while mask 0 keeps 5.
        this((mask & 1) != 0 ? 1 : filterPos, bitmap);
    }
}
