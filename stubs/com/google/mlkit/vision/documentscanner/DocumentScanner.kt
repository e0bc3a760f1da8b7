/*
 * Stand-in for ML Kit's document scanner (it needs Google Play services). Its scanner screen
 * (ScannerActivity, declared in the manifest) returns as pages the image files named by the
 * system property "scanner.pages" (comma-separated paths), as a gallery pick would give them.
 */
package com.google.mlkit.vision.documentscanner

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Bundle
import java.io.File

object GmsDocumentScanning {
    @JvmStatic
    fun getClient(options: GmsDocumentScannerOptions) = GmsDocumentScanner(options)
}

class GmsDocumentScanner(private val options: GmsDocumentScannerOptions) {
    fun getStartScanIntent(activity: Activity): ScanTask {
        val intent = Intent(activity, ScannerActivity::class.java).putExtra("page_limit", options.pageLimit)
        return ScanTask(PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE).intentSender)
    }
}

/** The asynchronous answer of getStartScanIntent; here it is ready at once. */
class ScanTask(private val sender: IntentSender) {
    fun addOnSuccessListener(listener: (IntentSender?) -> Unit) = apply { listener(sender) }
    fun addOnFailureListener(listener: (Exception) -> Unit) = this
}

class GmsDocumentScanningResult(val pages: List<Page>?) {
    class Page(val imageUri: Uri)

    companion object {
        @JvmStatic
        fun fromActivityResultIntent(data: Intent?): GmsDocumentScanningResult? =
            data?.getStringArrayListExtra("pages")?.let { uris -> GmsDocumentScanningResult(uris.map { Page(Uri.parse(it)) }) }
    }
}

/** The scanner's screen: answers at once with the pages named by "scanner.pages". */
class ScannerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val limit = intent.getIntExtra("page_limit", Int.MAX_VALUE)
        val pages = System.getProperty("scanner.pages").orEmpty().split(',').filter { it.isNotBlank() && File(it).exists() }
        if (pages.isEmpty()) {
            setResult(RESULT_CANCELED)
        } else {
            setResult(RESULT_OK, Intent().putStringArrayListExtra("pages",
                ArrayList(pages.take(limit).map { Uri.fromFile(File(it)).toString() })))
        }
        finish()
    }
}
