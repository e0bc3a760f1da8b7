/*
 * Mutable record of a file or directory entry: name, size, creation text, modification time, item
 * count, star state and two URIs. Nothing is validated, so any reference field may be null.
 */
package com.zalmelia.ai.data_models;

import android.net.Uri;

public final class PDFTypeModel {
    private String absolutePath;
    private String createdAt;
    private boolean isDirectory;
    private boolean isStarred;
    /**
     * Both this field and length are boxed Long, not long, so a caller that unboxes
     * getLastModified() or getLength() into a primitive gets a NullPointerException while the
     * value is unset.
     */
    private Long lastModified;
    private Long length;
    private String name;
    private int numItems;
    private Uri pdfUri;
    private int starPost;
    private Uri thumbUri;

    /**
     * Sets only name, length and createdAt. The other reference fields stay null, the ints stay 0
     * and the flags stay false until their setters are called.
     */
    public PDFTypeModel(String name, Long length, String createdAt) {
        this.name = name;
        this.length = length;
        this.createdAt = createdAt;
    }

    /**
     * Every field starts at its default: null references, 0 for numItems and starPost, and false
     * for both flags.
     */
    public PDFTypeModel() {
    }

    public final String getAbsolutePath() {
        return this.absolutePath;
    }

    public final String getCreatedAt() {
        return this.createdAt;
    }

    public final Long getLastModified() {
        return this.lastModified;
    }

    public final Long getLength() {
        return this.length;
    }

    public final String getName() {
        return this.name;
    }

    public final int getNumItems() {
        return this.numItems;
    }

    public final Uri getPdfUri() {
        return this.pdfUri;
    }

    public final int getStarPost() {
        return this.starPost;
    }

    public final Uri getThumbUri() {
        return this.thumbUri;
    }

    public final boolean isDirectory() {
        return this.isDirectory;
    }

    public final boolean isStarred() {
        return this.isStarred;
    }

    public final void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public final void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * The setter drops the field's is prefix: setDirectory writes isDirectory, and setStarred
     * below writes isStarred.
     */
    public final void setDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public final void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public final void setLength(Long length) {
        this.length = length;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNumItems(int numItems) {
        this.numItems = numItems;
    }

    public final void setPdfUri(Uri pdfUri) {
        this.pdfUri = pdfUri;
    }

    public final void setStarPost(int starPost) {
        this.starPost = starPost;
    }

    public final void setStarred(boolean isStarred) {
        this.isStarred = isStarred;
    }

    public final void setThumbUri(Uri thumbUri) {
        this.thumbUri = thumbUri;
    }
}
