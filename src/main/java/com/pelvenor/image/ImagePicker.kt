/*
 * Lets a screen get image Uris from the camera, the system photo picker or a document picker, and
 * passes them to the result callback. All launchers are registered when the object is built, on
 * the activity if one is given and otherwise on the fragment, so the picker must be built before
 * that host starts. The camera path checks the permission and asks for it if needed, creates a
 * temp file in rawImage, and launches the capture with a FileProvider Uri for that file. The
 * gallery path picks one image with pickMedia, or several through an intent from
 * createMultipleMediaIntent, whose result fetchUri checks against maxItems. showChooserDialog
 * offers both paths, and any of them can also be called directly.
 */
package com.pelvenor.image

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import product.customer.alfa.R

/**
 * @param result any file picked
 */
class ImagePicker(
    private val activity: FragmentActivity?,
    private val fragment: Fragment?,
    private val result: (List<Uri>) -> Unit
) {

    companion object {
        /**
         * Held in the companion, so every ImagePicker shares it: the latest openCamera call
         * replaces it, and a capture result in any instance reports that file.
         */
        private var rawImage: File? = null
    }

    /** Set max items in Multiple [PickVisualMedia] */
    private var maxItems = 1

    /** Choose dialog popup photo capture or gallery*/
    private var dialog: Dialog? = null

    /**
     * Null when both hosts are null; the safe-call launches then do nothing.
     */
    private var captureImage: ActivityResultLauncher<Intent>? =
        activity?.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                // With EXTRA_OUTPUT set, the photo is written to rawImage and the result carries
                // no image data. The callback gets the file Uri of rawImage, not the FileProvider
                // Uri handed to the camera. After the process was recreated rawImage is null and
                // nothing is delivered.
                rawImage?.let { result(listOf(it.toUri())) }
            }
        } ?: fragment?.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                rawImage?.let { result(listOf(it.toUri())) }
            }
        }

    /**
     * The picker returns a null Uri on cancel, so the callback is not called.
     */
    private val pickMedia =
        activity?.registerForActivityResult(ActivityResultContracts.PickVisualMedia()) {
            it?.let {
                result(listOf(it))
            }
        } ?: fragment?.registerForActivityResult(ActivityResultContracts.PickVisualMedia()) {
            it?.let {
                result(listOf(it))
            }
        }

    /**
     * A plain StartActivityForResult launcher accepts either intent built by
     * createMultipleMediaIntent. An empty list, from a cancel or too many items, is never
     * delivered.
     */
    private val pickMultipleMedia =
        activity?.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val resultData = this@ImagePicker.fetchUri(it)
            if (resultData.isNotEmpty()) {
                result(resultData)
            }
        } ?: fragment?.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val resultData = this@ImagePicker.fetchUri(it)
            if (resultData.isNotEmpty()) {
                result(resultData)
            }
        }

    /**
     * On grant it calls openCamera again, which now passes the permission check. On denial it
     * shows a snackbar in the host's content view.
     */
    private val requestPermission =
        activity?.registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) {
                openCamera()
            } else {
                popupSnackbarAlert(
                    activity?.findViewById(android.R.id.content)!!, activity.resources.getString(
                        R.string.image_picker_screen_alert_permission_not_granted_by_the_user
                    )
                )
            }
        } ?: fragment?.registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) {
                openCamera()
            } else {
                popupSnackbarAlert(
                    fragment?.requireActivity()?.findViewById(android.R.id.content)!!,
                    fragment.getString(R.string.image_picker_screen_alert_permission_not_granted_by_the_user)
                )
            }
        }

    /**
     * Check for camera permission
     */
    private fun cameraPermissionGranted(): Boolean? {
        // Unlike most methods here, this one prefers the fragment's context. It returns null when
        // both hosts are null, and openCamera treats that as not granted.
        val context = fragment?.requireContext() ?: activity
        return context?.let {
            ContextCompat.checkSelfPermission(it, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Create tem image file to save image
     */
    private fun createImageFile(): File {
        // createTempFile adds its own random digits to the prefix, so two captures in the same
        // second still get distinct files.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmm_ss", Locale.getDefault()).format(Date())
        val storageDir = activity?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?: fragment?.requireActivity()?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?: File("")

        return File.createTempFile("JPEG_${timeStamp}_", ".jpeg", storageDir)
    }

    /**
     * Create a Multiple Media Intent and check if is possible to use [MediaStore.ACTION_PICK_IMAGES]
     */
    @SuppressLint("InlinedApi")
    private fun createMultipleMediaIntent(maxItems: Int): Intent {

        // With the photo picker, the limit goes in EXTRA_PICK_IMAGES_MAX. Without it, the document
        // picker allows multiple selection but takes no count, so only fetchUri enforces maxItems.
        return if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable()) {
            Intent(MediaStore.ACTION_PICK_IMAGES).apply {
                type = "image/*"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // On API 33 and above, require throws IllegalArgumentException, which reaches
                    // the caller of openGallery.
                    require(maxItems <= MediaStore.getPickImagesMaxLimit()) {
                        "Max items must be less or equals MediaStore.getPickImagesMaxLimit()"
                    }
                }
                putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxItems)
            }
        } else {
            Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                type = "image/*"
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

                if (type == null) {
                    type = "*/*"
                    putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
                }
            }
        }
    }

    /**
     * Get all [Uri]s picked by the user
     */
    private fun fetchUri(activityResult: ActivityResult): List<Uri> {
        val intent: Intent? = activityResult.data
        val clipData: ClipData? = intent?.clipData

        // Multiple selections arrive in clipData. With maxItems 3, picking 3 returns those 3 Uris
        // in order, while picking 4 shows the alert and returns an empty list, so nothing is
        // delivered.
        if (intent != null && clipData != null) {
            return if (clipData.itemCount <= this@ImagePicker.maxItems) {
                (0 until clipData.itemCount).map {
                    clipData.getItemAt(it).uri
                }
            } else {
                // The host activity gives the content view that the snackbar attaches to.
                val context = fragment?.requireActivity() ?: activity
                context?.let {
                    popupSnackbarAlert(
                        it.findViewById(android.R.id.content),
                        it.resources.getString(
                            R.string.image_picker_screen_alert_cannot_pick_more_than, maxItems
                        )
                    )
                }
                emptyList()
            }
        } else {
            // A single selection arrives in data.data rather than clipData. With neither, for
            // example on cancel, the list is empty.
            return activityResult.data?.data?.let {
                listOf(it)
            } ?: emptyList()
        }
    }

    /**
     * Popup SnackbarAlert with your custom [message]
     */
    private fun popupSnackbarAlert(view: View, message: String) {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT).apply {
            // The text colour comes from the white colour resource.
            setTextColor(ContextCompat.getColor(view.context, R.color.white))
        }
        snackbar.show()
    }

    /**
     * Open camera captures image
     */
    fun openCamera() {
        // Only true counts as granted; null, meaning no host, goes to the permission request.
        if (cameraPermissionGranted() == true) {
            try {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // resolveActivity is null when no app handles image capture; then nothing launches
                // and no message is shown.
                val packageManager = activity?.packageManager ?: fragment?.requireActivity()?.packageManager
                if (packageManager != null && intent.resolveActivity(packageManager) != null) {
                    // On IOException rawImage becomes null, which drops the earlier file and skips
                    // the launch.
                    rawImage = try {
                        createImageFile()
                    } catch (ex: IOException) {
                        null
                    }
                    rawImage?.let {
                        // The FileProvider authority comes from a string resource. getUriForFile
                        // throws if the file lies outside the provider's paths, and the outer
                        // catch only prints that.
                        val photoURI: Uri? = if (activity == null) {
                            fragment?.let { frag ->
                                FileProvider.getUriForFile(
                                    frag.requireContext(),
                                    frag.getString(R.string.file_provider_name), it
                                )
                            }
                        } else {
                            FileProvider.getUriForFile(
                                activity,
                                activity.resources.getString(R.string.file_provider_name), it
                            )
                        }
                        // The camera writes the photo to this Uri, which is why the capture
                        // callback reads rawImage instead of result data.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                        captureImage?.launch(intent)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // If permission is granted, the launcher's callback calls openCamera again.
            requestPermission?.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Open gallery or file browsers
     * @param maxItems by [Normal gallery] [PickVisualMedia] is only set 1 and ignored this parameter
     * @param maxItems in Multiple mode [PickVisualMedia] only set max items
     */
    fun openGallery(maxItems: Int = 1) {
        // The limit is stored before launching, so fetchUri checks the same value. A value of 0 or
        // less opens the single picker and keeps the old limit.
        updateMaxItems(maxItems)
        if (maxItems > 1) {
            pickMultipleMedia?.launch(createMultipleMediaIntent(maxItems))
        } else {
            pickMedia?.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
            )
        }
    }

    /**
     * Show chooser dialog popup photo capture or gallery
     * @param maxItems max items passed to the gallery when it is chosen
     */
    fun showChooserDialog(maxItems: Int = 1) {
        // A second call while the dialog is showing closes it and returns, so the call acts as a
        // toggle.
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
            return
        }

        updateMaxItems(maxItems)

        // A new Dialog is built on each opening call and replaces the earlier reference.
        dialog = if (activity != null) {
            Dialog(activity, android.R.style.Theme_Dialog)
        } else {
            fragment?.requireContext()?.let { Dialog(it, android.R.style.Theme_Dialog) }
        }
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.picker_dialog_choose_app)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The window fills the screen width, and the transparent background lets the layout draw
        // its own frame.
        dialog?.window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog?.setCancelable(true)

        dialog?.findViewById<LinearLayout>(R.id.lytCameraPick)?.setOnClickListener {
            dialog?.dismiss()
            openCamera()
        }

        dialog?.findViewById<LinearLayout>(R.id.lytGalleryPick)?.setOnClickListener {
            dialog?.dismiss()
            // The gallery gets the value passed to showChooserDialog, not the stored one; with 0,
            // for example, it opens the single picker.
            openGallery(maxItems)
        }

        dialog?.show()
    }

    /** update max items for Multiple [PickVisualMedia] */
    private fun updateMaxItems(maxItems: Int) {
        // Zero or negative values are ignored, keeping the previous limit, which starts at 1.
        if (maxItems > 0) {
            this.maxItems = maxItems
        }
    }
}
