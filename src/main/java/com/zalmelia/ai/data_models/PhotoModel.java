/*
 * Immutable pairing of a page number with an image Uri: both fields are final, set once, and have
 * no setters.
 */
package com.zalmelia.ai.data_models;

import java.util.Objects;

import android.net.Uri;

public final class PhotoModel {
    private final Uri imageUri;
    private final int pageNumber;

    /**
     * A null Uri throws NullPointerException. pageNumber is stored unchecked, so 0 or negative
     * values pass.
     */
    public PhotoModel(int pageNumber, Uri imageUri) {
        Objects.requireNonNull(imageUri, "imageUri");
        this.pageNumber = pageNumber;
        this.imageUri = imageUri;
    }

    public final Uri getImageUri() {
        return this.imageUri;
    }

    public final int getPageNumber() {
        return this.pageNumber;
    }
}
