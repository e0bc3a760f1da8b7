package com.zalmelia.ai.screen

import android.content.DialogInterface
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment

class ActClickNewDocument222 {
    private class PermissionRationaleDialog private constructor() : DialogFragment() {
        // Keys of the dialog's argument bundle
        companion object {
            private fun getRequestCodeKey(): String {
                return "requestCode"
            }
            private fun getPermissionsKey(): String {
                return "permissions"
            }
        }
        class DialogClickListener(
            private val bundle: Bundle,
            private val dialog: PermissionRationaleDialog
        ) : DialogInterface.OnClickListener {
            /**
             * Requests the permissions stored under the "permissions" key, using the stored
             * request code. A missing request code reads as 0. The dialog must still be attached
             * to an activity when the click arrives.
             */
            override fun onClick(dialogInterface: DialogInterface, which: Int) {
                val permissions = bundle.getStringArray(getPermissionsKey())
                // With no permissions array there is nothing to request, so the click fails with
                // IllegalArgumentException.
                if (permissions == null) {
                    throw IllegalArgumentException()
                } else {
                    ActivityCompat.requestPermissions(
                        this.dialog.activity!!,
                        permissions,
                        bundle.getInt(getRequestCodeKey())
                    )
                }
            }
        }
    }
    class OutOfMemoryCopyTask(
        private val document: ActClickNewDocument222,
        private val error: OutOfMemoryError
    ) : Runnable {
        /**
         * After an OutOfMemoryError the original bitmap becomes the cropped result and is shown,
         * so later reads of the cropped bitmap get the original. The error is only logged.
         */
        override fun run() {
            document.setCroppedBitmap(document.getOriginalBitmap())
            document.getPhotoView()!!.setImageBitmap(document.getOriginalBitmap())
            error.printStackTrace()
        }
    }
    class FallbackImageTask(
        private val document: ActClickNewDocument222
    ) : Runnable {
        override fun run() {
            // The photo view must already exist here; the !! throws otherwise.
            document.getPhotoView()!!.setImageBitmap(document.getCroppedBitmap())
        }
    }
    class OutOfMemoryCopyTask2(
        private val document: ActClickNewDocument222,
        private val error: OutOfMemoryError
    ) : Runnable {
        override fun run() {
            document.setCroppedBitmap(document.getOriginalBitmap())
            document.getPhotoView()!!.setImageBitmap(document.getOriginalBitmap())
            error.printStackTrace()
        }
    }
    class FallbackImageTask2(
        private val document: ActClickNewDocument222
    ) : Runnable {
        override fun run() {
            document.getPhotoView()!!.setImageBitmap(document.getCroppedBitmap())
        }
    }
    class OutOfMemoryCopyTask3(
        private val document: ActClickNewDocument222,
        private val error: OutOfMemoryError
    ) : Runnable {
        override fun run() {
            document.setCroppedBitmap(document.getOriginalBitmap())
            document.getPhotoView()!!.setImageBitmap(document.getOriginalBitmap())
            error.printStackTrace()
        }
    }
    class FallbackImageTask3(
        private val document: ActClickNewDocument222
    ) : Runnable {
        override fun run() {
            document.getPhotoView()!!.setImageBitmap(document.getCroppedBitmap())
        }
    }
}
