/*
 * Describes a listed file by name, size, modification time and URI, with a list of bitmaps and a
 * selection flag. The name and the list are kept non-null, while the URI is not checked and may be
 * null.
 */
package com.zalmelia.ai.data_models;

import java.util.Objects;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;

public final class PdfFile {
    private boolean isSelected;
    private long lastModified;
    private String name;
    private long size;
    /**
     * The list is stored and returned by reference. Adding or removing bitmaps through
     * getThumbnail() or through the caller's original list changes this object's contents.
     */
    private ArrayList<Bitmap> thumbnail;
    private Uri uri;

    /**
     * Both null checks run before any assignment. Size and lastModified are kept as given with no
     * range check, so 0 or negative values are accepted.
     */
    public PdfFile(String name, ArrayList<Bitmap> thumbnail, long size, long lastModified, Uri uri, boolean isSelected) {
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(thumbnail, "thumbnail");
        this.name = name;
        this.thumbnail = thumbnail;
        this.size = size;
        this.lastModified = lastModified;
        this.uri = uri;
        this.isSelected = isSelected;
    }

    public final long getLastModified() {
        return this.lastModified;
    }

    public final String getName() {
        return this.name;
    }

    public final long getSize() {
        return this.size;
    }

    public final ArrayList<Bitmap> getThumbnail() {
        return this.thumbnail;
    }

    public final Uri getUri() {
        return this.uri;
    }

    public final boolean isSelected() {
        return this.isSelected;
    }

    public final void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public final void setName(String name) {
        Objects.requireNonNull(name, "name");
        this.name = name;
    }

    public final void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    /**
     * Replaces the list reference rather than copying its elements, so later changes to the passed
     * list show through getThumbnail().
     */
    public final void setThumbnail(ArrayList<Bitmap> thumbnail) {
        Objects.requireNonNull(thumbnail, "thumbnail");
        this.thumbnail = thumbnail;
    }

    public final void setUri(Uri uri) {
        this.uri = uri;
    }
}
