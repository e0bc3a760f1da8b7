/*
 * Shows the image that its ActivityCropPhotos host points to in a crop view and writes the chosen
 * region to a cache JPEG. It then hands that file's uri back as the host's result. Cancel and done
 * both end the host activity, so the fragment lives exactly as long as one crop.
 */
package fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zalmelia.ai.R
import com.zalmelia.ai.screen.ActivityCropPhotos
import me.pqpo.smartcropperlib.view.CropImageView
import java.io.File
import java.io.FileOutputStream

/** Crops the image of its ActivityCropPhotos and returns the cropped file's uri. */
class CropFragment : Fragment() {

    /**
     * The host cast throws ClassCastException if this fragment is attached to any other activity.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_crop, container, false)
        val host = requireActivity() as ActivityCropPhotos
        val cropView = view.findViewById<CropImageView>(R.id.crop_view)
        // Decodes the full image from the host's uri right here, when the view is created.
        cropView.setImageToCrop(MediaStore.Images.Media.getBitmap(host.contentResolver, host.imageUri))
        view.findViewById<View>(R.id.crop_cancel).setOnClickListener { host.finishWithCancel() }
        view.findViewById<View>(R.id.crop_done).setOnClickListener {
            // When the crop view says the current corner points can't make a valid crop, the tap
            // is ignored and the screen stays open.
            if (!cropView.canRightCrop()) return@setOnClickListener
            // The millisecond timestamp keeps successive crops from overwriting each other in the
            // cache directory.
            val file = File(host.cacheDir, "crop_${System.currentTimeMillis()}.jpg")
            // Saved at JPEG quality 95. The stream is closed by use even if compress throws.
            FileOutputStream(file).use { cropView.crop()!!.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, it) }
            // The result is a file uri into this app's cache directory, set before finish so the
            // caller receives it.
            host.setResult(Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            host.finish()
        }
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance() = CropFragment()
    }
}
