/*
 * Stand-in for MediaStore.Images.Media.getBitmap under Robolectric (registered in
 * robolectric.properties), whose own shadow answers a blank 100x100 bitmap for any Uri. As on
 * Android, the bitmap is decoded from the bytes the resolver opens for the Uri.
 */
package robolectric

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.FileNotFoundException
import java.io.IOException

@Implements(MediaStore.Images.Media::class)
class ShadowImagesMedia {
    companion object {
        @JvmStatic
        @Implementation
        fun getBitmap(resolver: ContentResolver, uri: Uri): Bitmap =
            (resolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())).use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("Cannot decode $uri")
    }
}
