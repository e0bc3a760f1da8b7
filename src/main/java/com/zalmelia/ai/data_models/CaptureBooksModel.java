/*
 * Holds one captured page as a bitmap with a page name and an integer position. The constructor
 * and setters reject a null bitmap or name, so those getters never return null.
 */
package com.zalmelia.ai.data_models;

import java.util.Objects;

import android.graphics.Bitmap;

public final class CaptureBooksModel {

    private Bitmap bitmap;

    private String page_name;

    private int pos;

    /**
     * Both null checks run before any field is set, so a null argument throws NullPointerException
     * naming that parameter. The position is stored with no range check.
     */
    public CaptureBooksModel(Bitmap bitmap, String page_name, int pos) {
        Objects.requireNonNull(bitmap, "bitmap");
        Objects.requireNonNull(page_name, "page_name");
        this.bitmap = bitmap;
        this.page_name = page_name;
        this.pos = pos;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final String getPage_name() {
        return this.page_name;
    }

    public final int getPos() {
        return this.pos;
    }

    /**
     * The check comes before the assignment, so a null argument throws and the previous bitmap
     * stays in place.
     */
    public final void setBitmap(Bitmap bitmap) {
        Objects.requireNonNull(bitmap, "bitmap");
        this.bitmap = bitmap;
    }

    public final void setPage_name(String page_name) {
        Objects.requireNonNull(page_name, "page_name");
        this.page_name = page_name;
    }

    public final void setPos(int pos) {
        this.pos = pos;
    }
}
