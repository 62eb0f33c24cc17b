/*
 * Runs a landscape camera viewfinder that crops the live preview to a chosen height/width ratio
 * and zooms it to mimic a chosen focal length. Permission results, the activity lifecycle and the
 * SurfaceHolder callbacks share the camera, cameraGranted and surfaceReady fields. Whichever of
 * "camera opened" and "surface created" happens second starts the preview. Each ratio or focal
 * change reruns fitFrame. The shutter writes the JPEG to a temp file, then passes the ratio, focal
 * length, time and last location fix to EVFPreviewActivity, which uses them to export the photo.
 */
package com.talnolin.toolbox.evf

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.common.base.utils.DateUtils
import com.common.base.utils.DisplayUtils
import com.common.base.utils.PermissionUtils
import com.talnolin.model.Constants
import com.talnolin.model.bean.EvfPreviewBean
import com.talnolin.toolbox.R
import com.talnolin.toolbox.analytics.AnalyticsManager
import com.talnolin.toolbox.base.BaseActivity
import kotlinx.android.synthetic.main.activity_evf.*
import java.io.File

// Camera viewfinder: frame ratio, focal length, flash and location; a photo opens EVFPreviewActivity.
class EVFActivity : BaseActivity(), View.OnClickListener, RadioGroup.OnCheckedChangeListener, SurfaceHolder.Callback {

    private var camera: Camera? = null
    private var cameraGranted = false
    private var surfaceReady = false
    private var locationClient: AMapLocationClient? = null
    private var location: AMapLocation? = null

    /**
     * Height/width ratio of the frame; 0.5625 is 9/16, which is why onCheckedChanged can replace
     * it with a radio button's numeric tag.
     */
    private var scale = 0.5625
    private var focus = "24mm"
    /**
     * Equals BASE_FOCAL divided by the focal length, so the default 24mm gives 1.0, meaning no
     * zoom.
     */
    private var focusScale = 1.0
    // The camera's preview width / height, once it is open.
    private var previewAspect = 4.0 / 3
    /**
     * An index that onClick cycles through 0..4; flashModeName turns it into a Camera.Parameters
     * mode string.
     */
    private var flashMode = Constants.CAMERA_FLASH_OFF

    companion object {
        // The widest focal length; a longer one keeps the centre fraction BASE_FOCAL / focal.
        private const val BASE_FOCAL = 24.0

        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, EVFActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_evf)
        AnalyticsManager.getInstance().trackEvent(Constants.EVENT_TOOL_EVF)

        sv_evf_preview.holder.addCallback(this)
        rg_evf_ratio.setOnCheckedChangeListener(this)
        rg_evf_focus.setOnCheckedChangeListener(this)
        tv_evf_flash.setOnClickListener(this)
        iv_evf_shutter.setOnClickListener(this)
        iv_evf_back.setOnClickListener(this)
        // Sizes the frame before any camera exists, using the default 4:3 previewAspect; onResume
        // sizes it again once the real preview size is known.
        fitFrame()

        checkPermissions(getString(R.string.text_attention), "需要相机和定位权限，用于取景和记录拍摄位置", object : PermissionUtils.Callback {
            override fun onRationale(result: PermissionUtils.Result?) {}

            override fun onGranted() {
                // Only records the grant; the camera itself is opened by onResume, which runs
                // while cameraGranted is true and no camera is held.
                cameraGranted = true
                startLocation()
            }

            override fun onDenied() {}
        }, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    override fun onResume() {
        super.onResume()
        // The null check stops a second open while a camera is already held; onPause releases the
        // camera and clears the field, so every resume opens a fresh one.
        if (cameraGranted && camera == null) {
            camera = Camera.open()
            camera?.parameters?.previewSize?.let {
                // For example, a 1920x1080 preview gives 1.777…, and fitFrame then makes the
                // preview 1080 / 1.777 = 607 px tall on a 1080 px wide screen.
                previewAspect = it.width.toDouble() / it.height
                fitFrame()
            }
            applyFlash()
            // If the surface was created before the camera opened, surfaceCreated found no camera,
            // so the preview has to start here.
            if (surfaceReady) startPreview()
        }
    }

    override fun onPause() {
        super.onPause()
        // Releasing on every pause frees the camera for other apps; setting the field to null lets
        // onResume open it again.
        camera?.release()
        camera = null
    }

    override fun onDestroy() {
        super.onDestroy()
        locationClient?.onDestroy()
    }

    private fun startLocation() {
        val option = AMapLocationClientOption()
        option.setNeedAddress(true)
        // Requests a single fix; setNeedAddress asks for an address, which onPictureTaken later
        // reads through location.description.
        option.setOnceLocation(true)
        locationClient = AMapLocationClient(applicationContext)
        locationClient?.setLocationOption(option)
        // A failed fix keeps the previous one, or none.
        locationClient?.setLocationListener { if (it != null && it.errorCode == 0) location = it }
        locationClient?.startLocation()
    }

    private fun startPreview() {
        camera?.setPreviewDisplay(sv_evf_preview.holder)
        camera?.startPreview()
    }

    // The frame keeps the screen's width and takes the chosen height/width ratio. As the export
    // keeps the photo's top rows, the preview keeps the camera's aspect at the frame's width, top
    // aligned and clipped by the frame; the focal length zooms on the frame's centre.
    private fun fitFrame() {
        val width = DisplayUtils.getScreenWidth(this)
        // For example, a 1080 px screen and the default 0.5625 give a frame 607 px tall.
        fl_evf_frame.layoutParams.height = (width * scale).toInt()
        fl_evf_frame.requestLayout()
        sv_evf_preview.layoutParams.height = (width / previewAspect).toInt()
        sv_evf_preview.pivotX = width / 2f
        // The pivot sits at the centre of the frame, not of the taller preview, so zooming
        // enlarges what the frame shows around its own middle.
        sv_evf_preview.pivotY = (width * scale / 2).toFloat()
        // Scaling by 1/focusScale enlarges the view: 50mm gives focusScale 24/50 = 0.48, so the
        // preview is drawn 2.08 times larger.
        sv_evf_preview.scaleX = (1 / focusScale).toFloat()
        sv_evf_preview.scaleY = (1 / focusScale).toFloat()
    }

    private fun flashModeName(mode: Int): String = when (mode) {
        Constants.CAMERA_FLASH_ON -> Camera.Parameters.FLASH_MODE_ON
        Constants.CAMERA_FLASH_TORCH -> Camera.Parameters.FLASH_MODE_TORCH
        Constants.CAMERA_FLASH_AUTO -> Camera.Parameters.FLASH_MODE_AUTO
        Constants.CAMERA_FLASH_RED_EYE -> Camera.Parameters.FLASH_MODE_RED_EYE
        else -> Camera.Parameters.FLASH_MODE_OFF
    }

    // A camera without the chosen flash mode keeps its own.
    private fun applyFlash() {
        val mode = flashModeName(flashMode)
        // The label shows the requested mode even when the camera doesn't support it or isn't open
        // yet.
        tv_evf_flash.text = mode
        // With no camera open this returns early, and onResume calls applyFlash again after it
        // opens one.
        val params = camera?.parameters ?: return
        if (params.supportedFlashModes?.contains(mode) == true) {
            params.flashMode = mode
            camera?.parameters = params
        }
    }

    private fun takePhoto() {
        camera?.takePicture(null, null, Camera.PictureCallback { data, _ ->
            val file = File(getExternalFilesDir("temp"), "evf.jpg")
            // Every shot writes to the same file name, replacing the previous photo.
            file.writeBytes(data)
            // The camera stops its preview after a picture.
            camera?.startPreview()

            val bean = EvfPreviewBean()
            bean.scale = scale
            bean.focus = focus
            bean.focusScale = focusScale
            bean.date = DateUtils.getCurrentFormatStr("yyyy年MM月dd日 HH:mm:ss")
            // If no successful fix has arrived yet, the description, latitude and longitude are
            // all null.
            bean.locationDesc = location?.description
            bean.latitude = location?.latitude?.toString()
            bean.longitude = location?.longitude?.toString()
            bean.photoPath = file.absolutePath
            EVFPreviewActivity.start(this, bean)
        })
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        val button: RadioButton = group?.findViewById(checkedId) ?: return
        if (group.id == R.id.rg_evf_ratio) {
            scale = button.tag.toString().toDouble()
        } else {
            focus = button.text.toString()
            // The button text has to be a number followed by "mm"; "35mm" gives 24 / 35 ≈ 0.686.
            focusScale = BASE_FOCAL / focus.removeSuffix("mm").toDouble()
        }
        fitFrame()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_evf_flash -> {
                // Steps 0,1,2,3,4 and then back to 0; flashModeName maps any value that none of
                // its four branches names to FLASH_MODE_OFF.
                flashMode = (flashMode + 1) % 5
                applyFlash()
            }
            R.id.iv_evf_shutter -> takePhoto()
            R.id.iv_evf_back -> finish()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        // If the camera isn't open yet, the null-safe calls do nothing here, and onResume starts
        // the preview later.
        startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        // Stops drawing into a surface that is going away; the camera itself stays open until
        // onPause.
        camera?.stopPreview()
    }
}
