/*
 * Turns typed input into a QR code image, shows it, writes it as a JPEG under the public Downloads
 * directory and can share the file written last. bindViews fetches the views and sets the default
 * encodeType, and the spinner listener later replaces encodeType, the hint and the keyboard type
 * for each kind of entry. onClick dispatches by view id: the save and download actions both run
 * generateQrCode, which encodes through ZXing's QRCodeEncoder and then calls saveQrToFile.
 * saveQrToFile records savedFile, which the share action sends. Clear resets the input and swaps
 * the buttons back.
 */
package com.zalmelia.ai.screen

import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.zalmelia.ai.R
import com.google.zxing.client.android.encode.QRCodeEncoder
import databinding.QrGenerateBinding
import java.io.File
import java.io.FileOutputStream

class ActQRGenerate : ActBase(), View.OnClickListener {
    private lateinit var backButton: ImageView
    private lateinit var clearButton: TextView
    private lateinit var qrImage: ImageView
    private lateinit var saveButton: TextView
    private lateinit var typeSpinner: Spinner
    private lateinit var inputText: EditText
    /**
     * Passed unchanged as the ENCODE_TYPE extra; it starts as "TEXT_TYPE" in bindViews and is then
     * replaced by the spinner selection.
     */
    private lateinit var encodeType: String
    private var binding: QrGenerateBinding? = null
    /**
     * Last bitmap returned by the encoder; saveQrToFile compresses whatever is held here, so it
     * must be set before that call.
     */
    private var qrBitmap: Bitmap? = null
    private lateinit var inputValue: String
    /**
     * The most recently written JPEG; the share action sends this file, so it follows whichever
     * save or download ran last.
     */
    private var savedFile: File? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = QrGenerateBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        bindViews()
    }

    private fun setupTypeSpinner() {
        // Positions in this list drive the when branch below, so reordering or inserting an entry
        // changes which encode type each label gets.
        val types = arrayListOf("Text", "E-mail", "Phone", "Sms", "URL")

        val adapter = ArrayAdapter(this, R.layout.item_dropdown_custom, types)
        typeSpinner.setAdapter(adapter)
        typeSpinner.setPopupBackgroundDrawable(ColorDrawable(resources.getColor(R.color.white)))

        typeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // Each branch sets the ENCODE_TYPE string, the hint and the soft keyboard class
                // together; with five entries, positions 0 to 4 are all covered and the else
                // branch only runs if the list grows.
                when (position) {
                    0 -> {
                        setEncodeType("TEXT_TYPE")
                        inputText.hint = "Enter your text"
                        inputText.inputType = InputType.TYPE_CLASS_TEXT
                    }

                    1 -> {
                        setEncodeType("EMAIL_TYPE")
                        inputText.hint = "Enter your e-mail"
                        inputText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    }

                    2 -> {
                        setEncodeType("PHONE_TYPE")
                        inputText.hint = "Enter your phone"
                        inputText.inputType = InputType.TYPE_CLASS_PHONE
                    }

                    3 -> {
                        setEncodeType("SMS_TYPE")
                        inputText.hint = "Enter your sms"
                        inputText.inputType = InputType.TYPE_CLASS_TEXT
                    }

                    4 -> {
                        // The string goes unchanged into the ENCODE_TYPE extra, so it must match
                        // what QRCodeEncoder expects: a URL is encoded as text.
                        setEncodeType("TEXT_TYPE")
                        inputText.hint = "Enter your URL"
                        inputText.inputType = InputType.TYPE_CLASS_TEXT
                    }

                    else -> {
                        setEncodeType("TEXT_TYPE")
                        inputText.hint = "Enter your text"
                        inputText.inputType = InputType.TYPE_CLASS_TEXT
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    private fun bindViews() {
        backButton = findViewById(R.id.imgBack)
        typeSpinner = findViewById(R.id.even_types)
        inputText = findViewById(R.id.etInputData)
        qrImage = findViewById(R.id.imgQRCode)
        saveButton = findViewById(R.id.tvSave)
        clearButton = findViewById(R.id.tvClear)
        // Default type
        encodeType = "TEXT_TYPE"
        // Spinner setup is posted to run after the spinner is attached; until it runs, encodeType
        // keeps the text default set just above.
        typeSpinner.post {
            setupTypeSpinner()
        }
    }

    /**
     * Public accessor for the input field; onClick and generateQrCode read and clear the entry
     * through it.
     */
    fun getInputText(): EditText {
        return inputText
    }

    /**
     * The download branch saves under /QRCode and shows a toast, the save branch writes silently
     * under /.temp, and both leave the new file in savedFile.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.imgBack -> {
                onBackPressed()
            }

            R.id.imgDownload -> {
                generateQrCode(v, "/QRCode", true)
            }

            R.id.tvSave -> {
                generateQrCode(v, "/.temp", false)
            }

            R.id.tvClear -> {
                // Reverses the visibility changes made by generateQrCode: the image, share and
                // download are hidden, clear is hidden and save is shown again.
                getInputText().setText("")
                qrImage.visibility = View.GONE
                binding?.imgShare!!.visibility = View.GONE
                binding?.imgDownload!!.visibility = View.GONE
                clearButton.visibility = View.GONE
                saveButton.visibility = View.VISIBLE
            }

            R.id.imgShare -> {
                try {
                    // Uses savedFile from the latest save; when nothing has been saved yet, the !!
                    // throws and the catch below only prints the stack trace.
                    val file =
                        File(savedFile!!.path)
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "image/*"
                    // The authority is the package name plus ".provider"; it has to match a
                    // FileProvider declared for this app, and the file must lie under one of its
                    // configured paths, or getUriForFile throws.
                    val fileUri = FileProvider.getUriForFile(
                        this@ActQRGenerate,
                        packageName + ".provider", file
                    )
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
                    // Lets the receiving app read the content URI being shared.
                    shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    startActivity(Intent.createChooser(shareIntent, "Share image using"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun generateQrCode(view: View, subFolder: String, isShowToast: Boolean) {
        inputValue = getInputText().getText().toString()
        hideSoftKeyboard((view))
        // Empty input skips encoding and shows a "Required" error on the field instead.
        if (inputValue.length > 0) {
            // Get the dimensions of the screen
            val wm = getSystemService(WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            val point = Point()
            display.getSize(point)
            val width = point.x
            val height = point.y
            // The QR side is three quarters of the shorter screen edge in integer math: on a 1080
            // x 2340 display, 1080 * 3 / 4 = 810 pixels. Multiplying before dividing keeps the
            // precision.
            var smallestDimension = if (width < height) width else height
            smallestDimension = smallestDimension * 3 / 4

            // Encode
            try {
                // The intent is never started; it only carries format, type and data into the
                // QRCodeEncoder constructor.
                val encoderIntent = Intent("com.google.zxing.client.android.ENCODE")
                encoderIntent
                    .putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString())
                encoderIntent.putExtra("ENCODE_TYPE", encodeType)
                encoderIntent.putExtra("ENCODE_DATA", inputValue)
                val qrCodeEncoder = QRCodeEncoder(this, encoderIntent, smallestDimension, false)
                qrBitmap = qrCodeEncoder.encodeAsBitmap()
                // The views switch to the result state: the image, share and download are shown,
                // and save is replaced by clear.
                qrImage.visibility = View.VISIBLE
                binding?.imgShare!!.visibility = View.VISIBLE
                binding?.imgDownload!!.visibility = View.VISIBLE
                qrImage.setImageBitmap(qrBitmap)
                saveButton.visibility = View.GONE
                clearButton.visibility = View.VISIBLE
                // A file is written only when the encoder returned a bitmap, since saveQrToFile
                // dereferences qrBitmap with !!.
                if (qrBitmap != null) {
                    saveQrToFile(subFolder, isShowToast)
                }
            } catch (e: WriterException) {
                e.printStackTrace()
            }
        } else {
            getInputText().setError("Required")
        }
    }

    /**
     * Builds the path public Downloads directory, then app name, then the folder suffix, for
     * example .../<app name>/QRCode for the download action. It creates that directory when
     * missing and writes qrBitmap there as a JPEG.
     */
    fun saveQrToFile(folder: String, isShowToast: Boolean) {

        val folderPath: String = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
        )
            .toString() + "/" + getString(R.string.app_name) + folder
        // This local File shadows the folder parameter, so later uses of folder refer to the
        // directory object, not the suffix string.
        val folder: File = File(folderPath)

        if (!folder.exists()) {
            // If the directories cannot be created, the FileOutputStream below throws when it
            // opens the file.
            folder.mkdirs()
        }

        // The name carries the current time in milliseconds, so each save normally creates a new
        // file rather than replacing the previous one.
        val fileName = "QR_${System.currentTimeMillis()}.jpg"
        val file = File(folder.path, fileName)

        // A clash within the same millisecond replaces the older image.
        if (file.exists()) {
            file.delete()
        }
        // Recorded here so the share action sends this newest file.
        savedFile = file
        // use closes the stream whether compress returns or throws.
        FileOutputStream(savedFile).use {
            qrBitmap!!.compress(
                Bitmap.CompressFormat.JPEG,
                COMPRESSION_QUALITY,
                it
            )
        }
        if (isShowToast) {
            Toast.makeText(
                applicationContext,
                "Saved to Gallery",
                Toast.LENGTH_SHORT
            ).show()
        }

        ActBase.scanFile(savedFile!!.path, this)
    }


    fun setEncodeType(encodeType: String) {
        this.encodeType = encodeType
    }

    companion object {
        /**
         * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
         */
        private const val COMPRESSION_QUALITY = 80
    }
}
