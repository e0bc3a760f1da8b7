/*
 * Associates an integer filter position with a bitmap. The bitmap must be non-null at construction
 * and on each set, while filterPos takes any int.
 */
package com.zalmelia.ai.data_models;

import java.util.Objects;

import android.graphics.Bitmap;

public final class FilterModel {
    private Bitmap bitmap;
    private int filterPos;

    /**
     * Position comes first and bitmap second, the reverse of the field order.
     */
    public FilterModel(int filterPos, Bitmap bitmap) {
        Objects.requireNonNull(bitmap, "bitmap");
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
        Objects.requireNonNull(bitmap, "bitmap");
        this.bitmap = bitmap;
    }

    public final void setFilterPos(int filterPos) {
        this.filterPos = filterPos;
    }
}
