/*
 * Keeps app settings and saved JSON lists behind typed properties and functions that read and
 * write a key-value store fetched from AppPreferences.holder on every access. It also holds
 * helpers for runtime permissions and a connectivity check. Each property maps to one fixed key
 * with its own default, so a setter and its getter must share the same key string. The permission
 * helpers work as a pair: for a given SDK level, hasStoragePermissions checks the same set that
 * requestStoragePermissions asks for. showPermissionDialog offers a route to the app's system
 * settings page.
 */
package app.dialogs

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zalmelia.ai.R

/**
 * Every accessor calls holder.get()!!, so it throws NullPointerException if the holder yields
 * null. Nothing is cached in this object; each read goes back to the store.
 */
object AppPrefs {

    /**
     * Reads false until the setter has stored a value.
     */
    var isTagsAdded: Boolean
        set(isTagsAdded) {
            AppPreferences.holder.get()!!.putBoolean("tags_added", isTagsAdded)
        }
        get() = AppPreferences.holder.get()!!.getBoolean("tags_added", false)


    /**
     * Reads true until false has been stored.
     */
    var isShowSplashButton: Boolean
        set(isShow) {
            AppPreferences.holder.get()!!.putBoolean("is_show_splash_button", isShow)
        }
        get() = AppPreferences.holder.get()!!.getBoolean("is_show_splash_button", true)


    /**
     * Reads true until false is stored, so a store with no entry counts as a first user.
     */
    var isFirstUser: Boolean
        set(first) {
            AppPreferences.holder.get()!!.putBoolean("first_user", first)
        }
        get() = AppPreferences.holder.get()!!.getBoolean("first_user", true)


    var isShowTools: Boolean
        set(isShowTools) {
            AppPreferences.holder.get()!!.putBoolean("show_tools", isShowTools)
        }
        get() = AppPreferences.holder.get()!!.getBoolean("show_tools", true)

    /**
     * Reads false until set; TourOverlay.hideOverlay sets it to true once its last step has been
     * passed.
     */
    var isShowCase: Boolean
        set(isShow) {
            AppPreferences.holder.get()!!.putBoolean("show_case", isShow)
        }
        get() = AppPreferences.holder.get()!!.getBoolean("show_case", false)

    /**
     * Stored under "rate_permenent". The key must keep exactly this spelling, or values already
     * stored will no longer be found.
     */
    var isRatePermanent: Boolean
        set(rate) {
            AppPreferences.holder.get()!!.putBoolean("rate_permenent", rate)
        }
        get() = AppPreferences.holder.get()!!.getBoolean("rate_permenent", false)

    /**
     * Reads an empty string when nothing is stored. The !! depends on the store returning that
     * default rather than null.
     */
    var watermarkText: String
        set(key) {
            AppPreferences.holder.get()!!.putString("watermarkTxt", key)
        }
        get() = AppPreferences.holder.get()!!.getString("watermarkTxt", "")!!

    /**
     * Defaults to Color.BLACK, the opaque black ARGB int.
     */
    var waterTextColor: Int
        set(color) {
            AppPreferences.holder.get()!!.putInt("waterTextColor", color)
        }
        get() = AppPreferences.holder.get()!!.getInt("waterTextColor", Color.BLACK)

    var watermarkFont: Int
        set(font) {
            AppPreferences.holder.get()!!.putInt("watermarkFont", font)
        }
        get() = AppPreferences.holder.get()!!.getInt("watermarkFont", 0)

    /**
     * Defaults to 255, fully opaque on a 0-255 alpha scale. The setter does not clamp, so values
     * outside that range are stored as given.
     */
    var watermarkOpacity: Int
        set(opacity) {
            AppPreferences.holder.get()!!.putInt("watermarkOpacity", opacity)
        }
        get() = AppPreferences.holder.get()!!.getInt("watermarkOpacity", 255)

    /**
     * json!! throws NullPointerException on null even though the parameter type allows it, so
     * callers must pass a serialized string.
     */
    @JvmStatic
    fun saveTagsList(json: String?) {
        AppPreferences.holder.get()!!.putString("tags_list_data", json!!)
    }

    @JvmStatic
    fun saveFavoriteList(json: String?) {
        AppPreferences.holder.get()!!.putString("favorite_list_data", json!!)
    }

    /**
     * Returns "[]" when no list has been saved. TagDialogs.loadTags parses that as an empty list.
     */
    @JvmStatic
    fun getTagsList(): String? {
        val json: String? =
            AppPreferences.holder.get()!!.getString("tags_list_data", "[]")

        return json
    }

    @JvmStatic
    fun getFavoriteList(): String? {
        val json: String? =
            AppPreferences.holder.get()!!.getString("favorite_list_data", "[]")

        return json
    }

    /**
     * Builds a full-width, untitled dialog with a transparent window background. It cannot be
     * cancelled by the back key or by an outside tap, so only the two buttons close it. act!!
     * throws NullPointerException on null.
     */
    fun showPermissionDialog(act: Activity?) {
        val dialog = Dialog(act!!, R.style.CustomDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_permission)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val btnAllow = dialog.findViewById<View>(R.id.txt_allow) as TextView
        // Dismisses first, then builds a package: URI from the activity's package name, so the
        // settings screen opens on this app's details page.
        btnAllow.setOnClickListener { v ->
            dialog.dismiss()
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", act.packageName, null)
            intent.data = uri
            act.startActivity(intent)
        }
        val btnBack = dialog.findViewById<View>(R.id.btn_back) as ImageView
        btnBack.setOnClickListener { v -> dialog.dismiss() }

        dialog.show()
    }

    /**
     * Picks the permission set by SDK level. API 33 and up asks only for CAMERA and
     * READ_MEDIA_IMAGES. Lower levels ask for read, write and camera in both branches. The answer
     * is delivered to the activity's onRequestPermissionsResult with the given requestCode.
     */
    fun requestStoragePermissions(activity: Activity?, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(
                activity!!,
                arrayOf(
                    Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES
                ),
                requestCode
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(
                activity!!,
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ),
                requestCode
            )
        } else {
            ActivityCompat.requestPermissions(
                activity!!,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ),
                requestCode
            )
        }
    }

    /**
     * Returns true only when every permission in this SDK level's set is granted. For example, on
     * API 33 with camera granted and READ_MEDIA_IMAGES denied, it returns false. activity!! throws
     * NullPointerException on null.
     */
    fun hasStoragePermissions(activity: Activity?): Boolean {
        var hasReadPermission: Boolean = false
        var hasWritePermission: Boolean = false
        var hasCameraPermission: Boolean = false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hasCameraPermission =
                ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
            hasReadPermission = ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_MEDIA_IMAGES
            ) == PackageManager.PERMISSION_GRANTED

            return hasCameraPermission && hasReadPermission
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hasReadPermission = ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            hasWritePermission = ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            hasCameraPermission =
                ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

            return hasReadPermission && hasWritePermission && hasCameraPermission
        } else {
            hasReadPermission = ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            hasWritePermission = ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            hasCameraPermission =
                ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

            return hasReadPermission && hasWritePermission && hasCameraPermission
        }
    }

    @JvmStatic
    fun isNetworkConnected(activity: Activity): Boolean {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns false when there is no active network; otherwise returns whether that network
        // reports being connected.
        return cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected
    }
}
