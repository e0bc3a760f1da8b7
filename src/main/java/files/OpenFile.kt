package files

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** Opens a file just written (a PDF) in a viewer, through the app's FileProvider uri. */
fun openFile(uri: Uri, activity: Activity) {
    val view = Intent(Intent.ACTION_VIEW).setDataAndType(uri, activity.contentResolver.getType(uri) ?: "application/pdf")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    activity.startActivity(Intent.createChooser(view, null))
}
