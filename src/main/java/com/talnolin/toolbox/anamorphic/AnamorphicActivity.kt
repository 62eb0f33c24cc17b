/*
 * Locks the screen to landscape, loads OpenCV, then asks for the camera and enables the preview
 * only once it is granted; a refusal closes the screen. The OpenCV view reports start and stop
 * through this listener, and cameraStarted follows them so size and shutter taps do nothing until
 * a frame size is known. Choosing a preview size applies it to the view and updates the size
 * label. A shutter press gives the view a file path, writes the returned bytes there, then decodes
 * that file and saves the bitmap to the gallery, with a toast for either outcome.
 */
package com.talnolin.toolbox.anamorphic

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.common.base.utils.ImageStore
import com.common.base.utils.PermissionUtils
import com.common.base.utils.ToastUtils
import com.talnolin.model.Constants
import com.talnolin.toolbox.R
import com.talnolin.toolbox.analytics.AnalyticsManager
import com.talnolin.toolbox.base.BaseActivity
import com.talnolin.toolbox.widget.AnamorphicView
import kotlinx.android.synthetic.main.activity_anamorphic.*
import org.opencv.android.CameraBridgeViewBase
import org.opencv.android.OpenCVLoader
import org.opencv.core.Mat
import java.io.File

// Anamorphic camera: OpenCV preview under a guide grid, the camera's preview sizes, stills saved to the gallery.
class AnamorphicActivity : BaseActivity(), View.OnClickListener, CameraBridgeViewBase.CvCameraViewListener2 {
    // The size list and the shutter need a connected camera.
    private var cameraStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_anamorphic)
        AnalyticsManager.getInstance().trackEvent(Constants.EVENT_TOOL_ANAMORPHIC)
        // Loads OpenCV's native library here, before the permission callback enables the camera
        // view.
        OpenCVLoader.initLocal()

        av_anamorphic.setCvCameraViewListener(this)
        tv_anamorphic_size.setOnClickListener(this)
        iv_anamorphic_shutter.setOnClickListener(this)

        checkPermissions(getString(R.string.text_attention), getString(R.string.text_camera_request), object : PermissionUtils.Callback {
            override fun onRationale(result: PermissionUtils.Result?) {}

            override fun onGranted() {
                // The view is told the permission is held before enableView, so enabling can go on
                // to connect the camera.
                av_anamorphic.setCameraPermissionGranted()
                av_anamorphic.enableView()
            }

            override fun onDenied() {
                // Without the camera there is nothing to show, so the screen closes.
                finish()
            }
        }, Manifest.permission.CAMERA)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disconnects the camera, if one is connected, after the base teardown.
        av_anamorphic.disableView()
    }

    // Also called after a failed connect (OpenCV then shows its own dialog), with no frame size.
    override fun onCameraViewStarted(width: Int, height: Int) {
        // For example (0, 0) from a failed connect leaves the flag false and the label unchanged,
        // while (1920, 1080) enables taps and shows the view's preview size.
        cameraStarted = width > 0
        if (cameraStarted) showPreviewSize()
    }

    override fun onCameraViewStopped() {
        cameraStarted = false
    }

    /**
     * Each frame is shown as its RGBA image with no processing.
     */
    override fun onCameraFrame(inputFrame: CameraBridgeViewBase.CvCameraViewFrame): Mat = inputFrame.rgba()

    private fun showPreviewSize() {
        val size = av_anamorphic.cameraPreviewSize
        tv_anamorphic_size.text = "${size.width}x${size.height}"
    }

    private fun choosePreviewSize() {
        // Kept in a local so the tapped index maps back to the same size object that is shown in
        // the dialog.
        val sizes = av_anamorphic.supportedPreviewSizes
        AlertDialog.Builder(this)
            .setItems(sizes.map { "${it.width}x${it.height}" }.toTypedArray()) { _, which ->
                av_anamorphic.applyPreviewSize(sizes[which])
                showPreviewSize()
            }
            .create().show()
    }

    private fun takePicture() {
        // Same name every time, so each shot overwrites the previous file before it is saved to
        // the gallery.
        val file = File(getExternalFilesDir("temp"), "anamorphic.jpg")
        av_anamorphic.takePicture(file.absolutePath, AnamorphicView.PictureTakenListener { data ->
            file.writeBytes(data)
            if (ImageStore.saveToGallery(this, "anamorphic", BitmapFactory.decodeFile(file.absolutePath))) {
                ToastUtils.showToast(getString(R.string.text_image_save_to_gallery))
            } else {
                ToastUtils.showToast(getString(R.string.text_image_save_failed))
            }
        })
    }

    override fun onClick(v: View?) {
        // Drops taps while cameraStarted is false, that is before a connect with a frame size or
        // after onCameraViewStopped.
        if (!cameraStarted) return
        when (v?.id) {
            R.id.tv_anamorphic_size -> choosePreviewSize()
            R.id.iv_anamorphic_shutter -> takePicture()
        }
    }

    companion object Starter {
        /**
         * Starts with a plain Intent and no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AnamorphicActivity::class.java))
        }
    }
}
