/*
 * Pairs a bitmap with a mutable selection flag. The bitmap stays non-null because both the
 * constructor and setBitmap reject null before assigning.
 */
package com.zalmelia.ai.data_models;

import java.util.Objects;

import android.graphics.Bitmap;

public final class PdfThumbnail {
    private Bitmap bitmap;
    /**
     * Has no default of its own, since the only constructor takes the initial value.
     */
    private boolean isSelected;

    public PdfThumbnail(Bitmap bitmap, boolean isSelected) {
        Objects.requireNonNull(bitmap, "bitmap");
        this.bitmap = bitmap;
        this.isSelected = isSelected;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final boolean isSelected() {
        return this.isSelected;
    }

    public final void setBitmap(Bitmap bitmap) {
        Objects.requireNonNull(bitmap, "bitmap");
        this.bitmap = bitmap;
    }

    public final void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
